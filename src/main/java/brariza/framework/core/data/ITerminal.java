package brariza.framework.core.data;

/**
 * The client terminal a request came from.
 */
public interface ITerminal {
}
