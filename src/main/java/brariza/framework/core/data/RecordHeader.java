/*
 * An immutable column description: a name and the java.sql.Types code passed in as sqlType.
 */
package brariza.framework.core.data;

public class RecordHeader implements IRecordHeader {
	private final String name;
	private final int type;

	public RecordHeader(String name, int sqlType) {
		this.name = name;
		this.type = sqlType;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
