package brariza.framework.core.data;

/**
 * A row of a record set. A value set by header name is read back by that header's index.
 */
public interface IRecord {
	void set(String name, Object value);

	Object get(int index);

	byte[] getByteArray(int index);
}
