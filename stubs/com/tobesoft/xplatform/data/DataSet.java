package com.tobesoft.xplatform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: a named table whose rows each have
 * a type name ("normal", "insert", "update"); deleted rows are kept apart in the removed-row
 * buffer.
 */
public class DataSet implements Serializable {
	private final String name;
	final List<ColumnHeader> columns = new ArrayList<ColumnHeader>();
	final List<Object[]> rows = new ArrayList<Object[]>();
	final List<String> rowTypes = new ArrayList<String>();
	final List<Object[]> removedRows = new ArrayList<Object[]>();

	public DataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(String name, int dataType, int size) {
		columns.add(new ColumnHeader(name, dataType, size));
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnHeader getColumn(int index) {
		return columns.get(index);
	}

	/** Appends an empty row of type "normal" and returns its index. */
	public int newRow() {
		rows.add(new Object[columns.size()]);
		rowTypes.add("normal");
		return rows.size() - 1;
	}

	public void set(int row, String columnName, Object value) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equals(columnName))
				rows.get(row)[i] = value;
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getRowTypeName(int row) {
		return rowTypes.get(row);
	}

	public String getString(int row, int column) {
		return toString(rows.get(row)[column]);
	}

	public byte[] getBlob(int row, int column) {
		return (byte[]) rows.get(row)[column];
	}

	public int getRemovedRowCount() {
		return removedRows.size();
	}

	public String getRemovedStringData(int row, int column) {
		return toString(removedRows.get(row)[column]);
	}

	public byte[] getRemovedBlobData(int row, int column) {
		return (byte[]) removedRows.get(row)[column];
	}

	private static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
