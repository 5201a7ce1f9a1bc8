package com.tobesoft.xplatform.data;

import java.io.Serializable;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: a column's name, type number (2
 * STRING to 12 BLOB) and size.
 */
public class ColumnHeader implements Serializable {
	private final String name;
	private final int dataType;
	final int size;

	ColumnHeader(String name, int dataType, int size) {
		this.name = name;
		this.dataType = dataType;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}
}
