package brariza.framework.core.data;

/**
 * Both handlers make it with the channel id "host:port", the client's address as system id, and
 * the numbers 4 and 0, whose meaning nothing here reads.
 */
public class Channel implements IChannel {
	private final String channelId;
	private final String systemId;
	private final int type;
	private final int status;

	/**
	 * All four values are kept as given, with no check on null or range.
	 */
	public Channel(String channelId, String systemId, int type, int status) {
		this.channelId = channelId;
		this.systemId = systemId;
		this.type = type;
		this.status = status;
	}
}
