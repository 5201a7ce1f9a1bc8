package brariza.framework.online.channel.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for web requests.
 */
public final class WebUtils {
	private WebUtils() {
	}

	/** The last segment of the request path without its extension: "/xp/echo.do" gives "echo". */
	public static String getCommandId(HttpServletRequest request) {
		String path = request.getRequestURI();
		path = path.substring(path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		// "/xp/echo" gives "echo", "/a.b.do" gives "a.b", and "/xp/" gives an empty id.
		return dot < 0 ? path : path.substring(0, dot);
	}
}
