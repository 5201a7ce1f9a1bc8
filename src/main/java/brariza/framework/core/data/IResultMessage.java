package brariza.framework.core.data;

/**
 * The outcome of a business call: status 1 is success, and the message id with its params names
 * the text shown to the user.
 */
public interface IResultMessage {
	int getStatus();

	String getMessageId();

	/**
	 * May be null, as in the echo component's success message.
	 */
	String[] getMessageParams();
}
