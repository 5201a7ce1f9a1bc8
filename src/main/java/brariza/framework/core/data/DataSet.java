/*
 * Holds a request's or response's data in insertion-ordered maps, so fields and record sets come
 * back in the order they were first put; the result message is set on its own, after the business
 * call.
 */
package brariza.framework.core.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSet implements IDataSet {
	private final Map fields = new LinkedHashMap();
	/**
	 * Keyed by each record set's id: putting a second set with the same id replaces the first but
	 * keeps its original position.
	 */
	private final Map recordSets = new LinkedHashMap();
	private IResultMessage resultMessage;

	public void putField(String name, Object value) {
		fields.put(name, value);
	}

	public void putFieldMap(Map fields) {
		this.fields.putAll(fields);
	}

	/**
	 * Returns the live map, so changes a caller makes show up here.
	 */
	public Map getFieldMap() {
		return fields;
	}

	public void putRecordSet(IRecordSet recordSet) {
		recordSets.put(recordSet.getId(), recordSet);
	}

	public Iterator getRecordSetIds() {
		return recordSets.keySet().iterator();
	}

	public IRecordSet getRecordSet(String id) {
		return (IRecordSet) recordSets.get(id);
	}

	public IResultMessage getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(IResultMessage resultMessage) {
		this.resultMessage = resultMessage;
	}
}
