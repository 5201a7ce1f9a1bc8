/*
 * Carries one request from a handler onward: its command id, data, online context, and the objects
 * it was read from and will be answered through. The protocol objects are typed Object so any
 * channel fits, and each user must cast them to what the handler was given.
 */
package brariza.framework.online.channel.core.internal;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.online.channel.core.IRequestContext;

public class DefaultRequestContext implements IRequestContext {
	private final String commandId;
	private final IDataSet requestData;
	private final IOnlineContext onlineCtx;
	private final Object readProtocol;
	private final Object writeProtocol;

	/**
	 * Every value is stored as given, with no null checks.
	 */
	public DefaultRequestContext(String commandId, IDataSet requestData, IOnlineContext onlineCtx, Object readProtocol, Object writeProtocol) {
		this.commandId = commandId;
		this.requestData = requestData;
		this.onlineCtx = onlineCtx;
		this.readProtocol = readProtocol;
		this.writeProtocol = writeProtocol;
	}

	public String getCommandId() {
		return commandId;
	}

	public IDataSet getRequestData() {
		return requestData;
	}

	public IOnlineContext getOnlineContext() {
		return onlineCtx;
	}

	public Object getReadProtocol() {
		return readProtocol;
	}

	public Object getWriteProtocol() {
		return writeProtocol;
	}
}
