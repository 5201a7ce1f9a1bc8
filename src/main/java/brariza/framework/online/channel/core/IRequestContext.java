package brariza.framework.online.channel.core;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;

/**
 * A request as a handler hands it on: its command, data and context, and the protocol objects it
 * was read from and is answered through.
 */
public interface IRequestContext {
	String getCommandId();

	IDataSet getRequestData();

	IOnlineContext getOnlineContext();

	Object getReadProtocol();

	/**
	 * ChannelServlet hands the HttpServletResponse to the handler as the write protocol.
	 */
	Object getWriteProtocol();
}
