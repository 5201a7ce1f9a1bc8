/*
 * One request's transaction. The ids and start time are fixed at construction, while the end time
 * stays null until it is set.
 */
package brariza.framework.core.data;

import java.util.Date;

public class Transaction implements ITransaction {
	private final String requestId;
	private final String txId;
	/** Passed as false by both handlers; nothing here reads it. */
	private final boolean flag;
	private final Date startTime;
	/**
	 * ChannelServlet sets this after the business call returns or fails, and before the view
	 * renders, so the view can report it.
	 */
	private Date endTime;

	public Transaction(String requestId, String txId, boolean flag, Date startTime) {
		this.requestId = requestId;
		this.txId = txId;
		this.flag = flag;
		this.startTime = startTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTxId() {
		return txId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
