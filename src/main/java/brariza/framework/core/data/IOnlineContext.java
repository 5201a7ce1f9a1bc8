package brariza.framework.core.data;

import java.util.Map;

import brariza.framework.core.data.user.IUserInfo;

/**
 * Everything known about a request beside its data, with named attributes such as the client's
 * CONTENT_TYPE and PROTOCOL_TYPE.
 */
public interface IOnlineContext {
	/**
	 * The servlet sets its end time after the business call and before the view renders.
	 */
	ITransaction getTransaction();

	IUserInfo getUserInfo();

	IRuntimeContext getRuntimeContext();

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	/** The attributes themselves, not a copy. */
	Map getAttributesAll();
}
