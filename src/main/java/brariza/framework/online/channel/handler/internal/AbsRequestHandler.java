package brariza.framework.online.channel.handler.internal;

import brariza.framework.online.channel.core.IRequestContext;

/**
 * The base of the request handlers: each turns a channel's request into a request context.
 */
public abstract class AbsRequestHandler {
	/**
	 * Reads the request from the read protocol; the write protocol is what the response is later
	 * written to.
	 */
	public abstract IRequestContext getRequestContext(Object readProtocol, Object writeProtocol);
}
