package brariza.framework.online.biz.auth;

import javax.servlet.http.HttpServletRequest;

import brariza.framework.core.data.user.IUserInfo;
import brariza.framework.core.data.user.UserInfo;

/**
 * Builds the user info from the request's remote address and locale.
 */
public class WebUserManager implements IWebUserManager {
	public IUserInfo getUserInfo(HttpServletRequest request) {
		// getRemoteAddr is the last hop, which behind a proxy is the proxy's address.
		return new UserInfo(request.getRemoteAddr(), request.getLocale());
	}
}
