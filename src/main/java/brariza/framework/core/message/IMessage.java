package brariza.framework.core.message;

/**
 * A message text, filled with its params.
 */
public interface IMessage {
	/**
	 * params fill the {0}, {1} places; null gives the text unfilled.
	 */
	String getName(Object[] params);
}
