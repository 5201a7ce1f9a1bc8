package brariza.framework.online.channel.core;

/**
 * The business call's result and the protocol object it is written to.
 */
public interface IResponseContext {
	/**
	 * From ChannelServlet, the IDataSet the business call returned, or its error data set.
	 */
	Object getBizData();

	Object getWriteProtocol();
}
