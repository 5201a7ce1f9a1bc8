package brariza.framework.core.data;

import java.util.List;

public class Record implements IRecord {
	private final List<IRecordHeader> headers;
	private final Object[] values;

	/** The record holds a cell for each header its record set has when it is made. */
	public Record(List<IRecordHeader> headers) {
		this.headers = headers;
		// The cell count is fixed here, so a header added to the record set later has no cell, and
		// reading at its index throws.
		this.values = new Object[headers.size()];
	}

	public void set(String name, Object value) {
		for (int i = 0; i < values.length; i++) {
			// A name no header has is ignored.
			if (headers.get(i).getName().equals(name))
				values[i] = value;
		}
	}

	public Object get(int index) {
		return values[index];
	}

	public byte[] getByteArray(int index) {
		return (byte[]) values[index];
	}
}
