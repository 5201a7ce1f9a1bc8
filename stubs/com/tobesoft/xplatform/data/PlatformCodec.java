package com.tobesoft.xplatform.data;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: reads and writes PlatformData as
 * "PlatformXml", the XPlatform XML layout, or as "PlatformBinary", which in this stand-in is plain
 * Java serialization (the vendor's binary format can't be had).
 */
public final class PlatformCodec {
	/** Column type names by their type number; BLOB values are base64 in the XML. */
	private static final List<String> TYPES = Arrays.asList(null, null, "STRING", "INT", "BOOLEAN",
			"LONG", "FLOAT", "DOUBLE", "BIGDECIMAL", "DATE", "TIME", "DATETIME", "BLOB");
	private static final int BLOB = 12;

	private PlatformCodec() {
	}

	public static PlatformData read(InputStream in, String contentType) throws Exception {
		if ("PlatformBinary".equals(contentType))
			return (PlatformData) new ObjectInputStream(in).readObject();

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		PlatformData data = new PlatformData();

		NodeList params = root.getElementsByTagName("Parameter");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			data.getVariableList().add(param.getAttribute("id"), param.getTextContent());
		}

		NodeList dataSets = root.getElementsByTagName("Dataset");
		for (int i = 0; i < dataSets.getLength(); i++) {
			Element element = (Element) dataSets.item(i);
			DataSet dataSet = new DataSet(element.getAttribute("id"));

			NodeList columns = element.getElementsByTagName("Column");
			for (int j = 0; j < columns.getLength(); j++) {
				Element column = (Element) columns.item(j);
				dataSet.addColumn(column.getAttribute("id"), TYPES.indexOf(column.getAttribute("type").toUpperCase()),
						Integer.parseInt(column.getAttribute("size")));
			}

			NodeList rows = element.getElementsByTagName("Row");
			for (int j = 0; j < rows.getLength(); j++) {
				Element row = (Element) rows.item(j);
				Map<String, String> cells = new HashMap<String, String>();
				NodeList cols = row.getElementsByTagName("Col");
				for (int k = 0; k < cols.getLength(); k++)
					cells.put(((Element) cols.item(k)).getAttribute("id"), cols.item(k).getTextContent());

				Object[] values = new Object[dataSet.getColumnCount()];
				for (int c = 0; c < values.length; c++) {
					ColumnHeader column = dataSet.getColumn(c);
					String text = cells.get(column.getName());
					values[c] = column.getDataType() == BLOB && text != null ? Base64.getDecoder().decode(text) : text;
				}

				// A row with no type is "normal"; deleted rows go to the removed-row buffer.
				String type = row.getAttribute("type");
				if ("delete".equals(type)) {
					dataSet.removedRows.add(values);
				} else {
					dataSet.rows.add(values);
					dataSet.rowTypes.add(type.isEmpty() ? "normal" : type);
				}
			}
			data.addDataSet(dataSet);
		}
		return data;
	}

	public static void write(PlatformData data, OutputStream out, String contentType, String charset) throws Exception {
		if ("PlatformBinary".equals(contentType)) {
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(data);
			objectOut.flush();
			return;
		}

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = append(doc, doc, "Root", null);
		Element params = append(doc, root, "Parameters", null);
		VariableList variables = data.getVariableList();
		for (int i = 0; i < variables.size(); i++)
			append(doc, params, "Parameter", variables.get(i).getName()).setTextContent(variables.get(i).getString());

		DataSetList dataSets = data.getDataSetList();
		for (int i = 0; i < dataSets.size(); i++) {
			DataSet dataSet = dataSets.get(i);
			Element element = append(doc, root, "Dataset", dataSet.getName());
			Element info = append(doc, element, "ColumnInfo", null);
			for (ColumnHeader column : dataSet.columns) {
				Element col = append(doc, info, "Column", column.getName());
				col.setAttribute("type", TYPES.get(column.getDataType()));
				col.setAttribute("size", String.valueOf(column.size));
			}

			Element rows = append(doc, element, "Rows", null);
			for (int r = 0; r < dataSet.getRowCount(); r++) {
				Element row = append(doc, rows, "Row", null);
				if (!"normal".equals(dataSet.getRowTypeName(r)))
					row.setAttribute("type", dataSet.getRowTypeName(r));

				for (int c = 0; c < dataSet.getColumnCount(); c++) {
					ColumnHeader column = dataSet.getColumn(c);
					Object value = dataSet.rows.get(r)[c];
					if (value != null) {
						append(doc, row, "Col", column.getName()).setTextContent(column.getDataType() == BLOB
								? Base64.getEncoder().encodeToString((byte[]) value) : value.toString());
					}
				}
			}
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, charset);
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}

	private static Element append(Document doc, Node parent, String tag, String id) {
		Element element = doc.createElement(tag);
		if (id != null)
			element.setAttribute("id", id);
		parent.appendChild(element);
		return element;
	}
}
