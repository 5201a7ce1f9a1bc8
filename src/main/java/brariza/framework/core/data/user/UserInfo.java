/*
 * An immutable pair of client address and locale; WebUserManager fills it from the servlet
 * request's remote address and locale.
 */
package brariza.framework.core.data.user;

import java.util.Locale;

public class UserInfo implements IUserInfo {
	private final String ip;
	private final Locale locale;

	public UserInfo(String ip, Locale locale) {
		this.ip = ip;
		this.locale = locale;
	}

	public String getIp() {
		return ip;
	}

	public Locale getLocale() {
		return locale;
	}
}
