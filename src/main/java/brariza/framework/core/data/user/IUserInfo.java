package brariza.framework.core.data.user;

import java.util.Locale;

/**
 * The user behind a request: the client's address and locale.
 */
public interface IUserInfo {
	String getIp();

	Locale getLocale();
}
