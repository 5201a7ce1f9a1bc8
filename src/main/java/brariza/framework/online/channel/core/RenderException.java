package brariza.framework.online.channel.core;

/**
 * A response that could not be written; the message id names the failure.
 */
public class RenderException extends Exception {
	public RenderException(String messageId, String[] params, Throwable cause) {
		super(messageId, cause);
	}
}
