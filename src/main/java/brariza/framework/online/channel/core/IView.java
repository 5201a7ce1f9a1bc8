package brariza.framework.online.channel.core;

/**
 * Writes a response back to the client.
 */
public interface IView {
	/**
	 * Called once per request, after the transaction's end time is set.
	 */
	void render(IRequestContext requestCtx, IResponseContext responseCtx) throws RenderException;
}
