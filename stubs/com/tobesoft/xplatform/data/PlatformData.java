package com.tobesoft.xplatform.data;

import java.io.Serializable;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: the variables and datasets of one
 * request or response.
 */
public class PlatformData implements Serializable {
	private final VariableList variables = new VariableList();
	private final DataSetList dataSets = new DataSetList();

	public VariableList getVariableList() {
		return variables;
	}

	public DataSetList getDataSetList() {
		return dataSets;
	}

	public void addDataSet(DataSet dataSet) {
		dataSets.add(dataSet);
	}
}
