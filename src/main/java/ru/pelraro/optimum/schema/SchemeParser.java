/*
 * Reads an XML scheme document and turns it into database tables and rows. createParser wraps a
 * stream in a pull parser, and parseScheme then walks the scheme, table, columns and rows elements
 * in document order. Each built Table goes to the InsertProvider to be created before its rows are
 * inserted through one compiled statement per table. Each helper checks the tag it starts on with
 * require before reading. readVersion works on its own stream, using XPath to pull the major and
 * minor values from the version table's row.
 */
package ru.pelraro.optimum.schema;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.pelraro.optimum.sync.Version;

public class SchemeParser {

	private final XmlPullParser parser;
	/**
	 * require skips the namespace check when it is given null, so tags match by local name only.
	 */
	private static final String namespace = null;

	@NonNull
	public static SchemeParser createParser(@NonNull InputStream is) throws SchemeException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(is, null);
			return new SchemeParser(parser);
		} catch (XmlPullParserException ex) {
			throw new SchemeException("Cannot create XML parser", ex);
		}
	}

	@NonNull
	public static Version readVersion(@NonNull InputStream is) throws SchemeException {
		try {
			final String position =
					"/scheme/table[@name='PLAT_Project_Versions']/rows/row/column";

			XPath xPath = XPathFactory.newInstance().newXPath();
			// Each matched node is a column element in the version table's rows; its name
			// attribute becomes the key and its text the value, so a later column with the same
			// name overwrites an earlier one.
			Object evaluated = xPath.evaluate(position, new InputSource(is), XPathConstants.NODESET);
			NodeList nodes = (NodeList) evaluated;
			Map<String, String> parameters = new HashMap<>();
			for (int i = 0, n = nodes.getLength(); i < n; ++i) {
				Node current = nodes.item(i);
				NamedNodeMap atrs = current.getAttributes();
				parameters.put(atrs.getNamedItem("name").getNodeValue(),
						current.getFirstChild().getNodeValue());
			}
			// Only an empty map is reported here; a missing major or minor reaches
			// Integer.parseInt as null, throws NumberFormatException and is wrapped by the catch
			// below.
			if (parameters.isEmpty()) {
				throw new SchemeException("Malformed xml - entries for 'major' and 'minor are missed");
			}
			return Version.of(Integer.parseInt(parameters.get("major")),
					Integer.parseInt(parameters.get("minor")));
		} catch (XPathExpressionException | RuntimeException ex) {
			throw new SchemeException("Malformed xml", ex);
		}
	}

	private SchemeParser(XmlPullParser xmlPullParser) {
		parser = xmlPullParser;
	}

	public void parseScheme(@NonNull InsertProvider dataProvider) throws SchemeException, SQLiteException {
		try {
			// Moves to the root element; the loop then reads one table per pass until it reaches
			// the scheme end tag.
			if (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, namespace, "scheme");
				// Build each table, register it and insert its rows.
				Table.Builder tableBuilder = new Table.Builder();
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					parser.require(XmlPullParser.START_TAG, namespace, "table");
					Table t = parseTable(tableBuilder);
					dataProvider.createTable(t);
					// parseTable leaves the parser on the columns end tag, so the next tag is
					// either a rows start or the table end; parseRows moves past the rows end
					// itself, so the require below sees the table end in both cases.
					if (parser.nextTag() == XmlPullParser.START_TAG) {
						// The table has a rows section.
						parseRows(t, dataProvider);
					}
					parser.require(XmlPullParser.END_TAG, namespace, "table");
				}
				parser.require(XmlPullParser.END_TAG, namespace, "scheme");
			}
		} catch (SQLiteException ex) {
			// SQLiteException is a RuntimeException, so this earlier clause keeps database errors
			// unwrapped instead of letting the next clause turn them into SchemeException.
			throw ex;
		} catch (XmlPullParserException | IOException | RuntimeException ex) {
			throw new SchemeException("Cannot parse the XML scheme", ex);
		}
	}

	private Table parseTable(Table.Builder builder) throws XmlPullParserException, IOException {
		boolean addConflictResolutionColumn;

		String tableName = parser.getAttributeValue(namespace, "name");
		builder.setName(tableName).setMode(Table.Mode.MOBILE);

		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, namespace, "columns");

		// True only for a table named PLAT_Tables in any case, and it turns false once a column
		// named conflict_resolution_type appears; columns id and name leave it true, so the extra
		// integer column is added.
		addConflictResolutionColumn = "PLAT_Tables".compareToIgnoreCase(tableName) == 0;
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			Column col = parseColumn(builder);
			addConflictResolutionColumn = addConflictResolutionColumn &&
					"conflict_resolution_type".compareToIgnoreCase(col.getName()) != 0;
		}
		if (addConflictResolutionColumn) {
			// PLAT_Tables always gets a conflict_resolution_type column.
			builder.addColumn(Column.integerWithDefault("conflict_resolution_type", Table.Mode.MOBILE.getCode()));
		}
		parser.require(XmlPullParser.END_TAG, namespace, "columns");

		return builder.build();
	}

	private Column parseColumn(Table.Builder builder) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "column");

		// A pk attribute marks a primary-key column and its integer gives the key position; a
		// non-numeric value throws NumberFormatException, which parseScheme wraps.
		String ord = parser.getAttributeValue(namespace, "pk");
		String nullable = parser.getAttributeValue(namespace, "nullable");
		String dataType = parser.getAttributeValue(namespace, "type");
		// nextText returns the element's text as the column name and stops on its end tag.
		String columnName = parser.nextText();

		parser.require(XmlPullParser.END_TAG, namespace, "column");

		// Boolean.parseBoolean is true only for the text true in any case, so an absent or other
		// nullable value gives a not-null column.
		Column column = Boolean.parseBoolean(nullable)
				? Column.nullableFromTypeName(columnName, dataType)
				: Column.notNullFromTypeName(columnName, dataType);

		if (ord == null) {
			builder.addColumn(column);
		} else {
			builder.addPkColumn(column, Integer.parseInt(ord));
		}

		return column;
	}

	private void parseRows(Table table, InsertProvider dataProvider) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "rows");
		// One prepared insert serves every row of the table and is closed when the block exits,
		// even if a row fails.
		try (CompiledInsert stmt = dataProvider.prepareInsert(table)) {
			ContentValues values = new ContentValues();
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				parseRow(values);
				stmt.bindAndExecute(values);
				// Clearing lets the same ContentValues be reused without a column from one row
				// carrying into the next.
				values.clear();
			}
		}
		parser.require(XmlPullParser.END_TAG, namespace, "rows");
		//skip closing tag.
		parser.nextTag();
	}

	private void parseRow(ContentValues values) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "row");

		while (parser.nextTag() != XmlPullParser.END_TAG) {
			parser.require(XmlPullParser.START_TAG, namespace, "column");
			String field = parser.getAttributeValue(namespace, "name");
			// Every value is stored as text, whatever type the column declares.
			String value = parser.nextText();
			values.put(field, value);
			parser.require(XmlPullParser.END_TAG, namespace, "column");
		}
		parser.require(XmlPullParser.END_TAG, namespace, "row");
	}

}
