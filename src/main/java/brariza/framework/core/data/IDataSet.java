package brariza.framework.core.data;

import java.util.Iterator;
import java.util.Map;

/**
 * The data of a request or response: single-valued fields, record sets keyed by their id, and the
 * result message of the business call.
 */
public interface IDataSet {
	/**
	 * A name already present takes the new value.
	 */
	void putField(String name, Object value);

	/** Adds the map's entries to the fields already there. */
	void putFieldMap(Map fields);

	Map getFieldMap();

	/**
	 * Keyed by the record set's getId(); the same id replaces the earlier one.
	 */
	void putRecordSet(IRecordSet recordSet);

	/** The record set ids in the order they were put. */
	Iterator getRecordSetIds();

	IRecordSet getRecordSet(String id);

	IResultMessage getResultMessage();

	void setResultMessage(IResultMessage resultMessage);
}
