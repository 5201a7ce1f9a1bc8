package brariza.framework.core.message;

import java.util.Locale;

/**
 * Resolves a message id to its text in a locale.
 */
public interface IMessageManager {
	IMessage getMessage(String messageId, Locale locale);
}
