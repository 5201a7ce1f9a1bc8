package brariza.framework.core.data;

/**
 * Makes request ids; a caller hands one to a request handler.
 */
public interface IIdentityGenerator {
	String generateRequestId();
}
