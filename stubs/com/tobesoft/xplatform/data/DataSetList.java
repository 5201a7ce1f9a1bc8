package com.tobesoft.xplatform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: the datasets in the order added.
 */
public class DataSetList implements Serializable {
	private final List<DataSet> dataSets = new ArrayList<DataSet>();

	void add(DataSet dataSet) {
		dataSets.add(dataSet);
	}

	public DataSet get(int index) {
		return dataSets.get(index);
	}

	public int size() {
		return dataSets.size();
	}
}
