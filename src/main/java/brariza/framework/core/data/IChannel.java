package brariza.framework.core.data;

/**
 * The channel a request came in through.
 */
public interface IChannel {
}
