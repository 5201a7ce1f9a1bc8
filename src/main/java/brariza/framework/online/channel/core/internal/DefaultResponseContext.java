/*
 * Pairs the business result with the object the answer is written to. ChannelServlet builds one
 * from the response data set and the HttpServletResponse, then hands it to the view's render.
 */
package brariza.framework.online.channel.core.internal;

import brariza.framework.online.channel.core.IResponseContext;

public class DefaultResponseContext implements IResponseContext {
	private final Object bizData;
	private final Object writeProtocol;

	public DefaultResponseContext(Object bizData, Object writeProtocol) {
		this.bizData = bizData;
		this.writeProtocol = writeProtocol;
	}

	public Object getBizData() {
		return bizData;
	}

	public Object getWriteProtocol() {
		return writeProtocol;
	}
}
