/*
 * An immutable outcome of a business call. The params array is kept as given rather than copied,
 * and it may be null, as EchoComponent passes it.
 */
package brariza.framework.core.data;

public class ResultMessage implements IResultMessage {
	private final int status;
	private final String messageId;
	private final String[] messageParams;

	public ResultMessage(int status, String messageId, String[] messageParams) {
		this.status = status;
		this.messageId = messageId;
		this.messageParams = messageParams;
	}

	public int getStatus() {
		return status;
	}

	public String getMessageId() {
		return messageId;
	}

	public String[] getMessageParams() {
		return messageParams;
	}
}
