package brariza.framework.core.data;

/**
 * A table of records whose cells stand at the index of their header.
 */
public interface IRecordSet {
	String getId();

	/**
	 * Add every header before the first newRecord; a record's cell count is fixed when it is made.
	 */
	void addHeader(IRecordHeader header);

	int getHeaderCount();

	IRecordHeader getHeader(int index);

	/** Appends a new, empty record and returns it. */
	IRecord newRecord();

	int getRecordCount();

	IRecord getRecord(int index);
}
