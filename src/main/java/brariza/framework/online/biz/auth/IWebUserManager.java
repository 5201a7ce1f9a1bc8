package brariza.framework.online.biz.auth;

import javax.servlet.http.HttpServletRequest;

import brariza.framework.core.data.user.IUserInfo;

/**
 * Tells who is behind a web request.
 */
public interface IWebUserManager {
	IUserInfo getUserInfo(HttpServletRequest request);
}
