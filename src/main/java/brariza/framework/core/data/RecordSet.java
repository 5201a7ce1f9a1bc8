/*
 * A named table whose records all share this set's single headers list, so each cell's index
 * matches its header's index.
 */
package brariza.framework.core.data;

import java.util.ArrayList;
import java.util.List;

public class RecordSet implements IRecordSet {
	private final String id;
	private final List<IRecordHeader> headers = new ArrayList<IRecordHeader>();
	private final List<IRecord> records = new ArrayList<IRecord>();

	public RecordSet(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addHeader(IRecordHeader header) {
		headers.add(header);
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public IRecordHeader getHeader(int index) {
		return headers.get(index);
	}

	public IRecord newRecord() {
		// Each record gets the live headers list, but its cell array is sized when the record is
		// made. A header added later gets no cell in records that already exist: setting by that
		// name does nothing, and get with its index throws ArrayIndexOutOfBoundsException.
		IRecord record = new Record(headers);
		records.add(record);
		return record;
	}

	public int getRecordCount() {
		return records.size();
	}

	public IRecord getRecord(int index) {
		return records.get(index);
	}
}
