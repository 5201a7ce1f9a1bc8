/*
 * Gathers what the framework knows about one request besides its data. The transaction, user,
 * runtime context, channel and terminal are fixed when the object is built, and only the attribute
 * map can change afterwards.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.data.user.IUserInfo;

public class OnlineContext implements IOnlineContext {
	private final ITransaction transaction;
	private final IUserInfo userInfo;
	private final IRuntimeContext runtimeContext;
	/**
	 * Channel and terminal have no getter here, so code that holds this object cannot read them.
	 */
	private final IChannel channel;
	private final ITerminal terminal;
	/**
	 * A plain HashMap: it keeps no order, is not synchronized, and accepts a null name or value.
	 */
	private final Map attributes = new HashMap();

	public OnlineContext(ITransaction transaction, IUserInfo userInfo, IRuntimeContext runtimeContext, IChannel channel, ITerminal terminal) {
		this.transaction = transaction;
		this.userInfo = userInfo;
		this.runtimeContext = runtimeContext;
		this.channel = channel;
		this.terminal = terminal;
	}

	public ITransaction getTransaction() {
		return transaction;
	}

	public IUserInfo getUserInfo() {
		return userInfo;
	}

	public IRuntimeContext getRuntimeContext() {
		return runtimeContext;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Callers get this very map, so a put on it is the same as setAttribute.
	 */
	public Map getAttributesAll() {
		return attributes;
	}
}
