package brariza.framework.core.data;

import java.util.Date;

/**
 * One request's transaction: its request id, the tx id that names the business call, and when it
 * started and ended.
 */
public interface ITransaction {
	String getRequestId();

	String getTxId();

	Date getStartTime();

	/**
	 * Null until the servlet sets it after the business call.
	 */
	Date getEndTime();

	void setEndTime(Date endTime);
}
