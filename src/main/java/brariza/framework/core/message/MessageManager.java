package brariza.framework.core.message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the texts from the "messages" resource bundle. An id with no entry is its own text.
 */
public class MessageManager implements IMessageManager {
	public IMessage getMessage(String messageId, Locale locale) {
		// No "messages" bundle at all throws MissingResourceException, and a null locale throws
		// NullPointerException.
		ResourceBundle bundle = ResourceBundle.getBundle("messages", locale);
		String text = bundle.containsKey(messageId) ? bundle.getString(messageId) : messageId;

		return params -> params == null ? text : MessageFormat.format(text, params);
	}
}
