/*
 * Appends cursor rows to a file as delimited text lines in the Cp1251 charset. The delimiter comes
 * from an agent attribute, and a semicolon is used when that attribute is absent or empty.
 */
package ru.pelraro.android.optimum.logic.unload;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CursorOutputStream extends OutputStreamWriter{
	
	private static final String DEFAULT_DELIMITER=";";
	
	private final String _delimiter;
	
	private static final Pattern PATTERN = Pattern.compile("\r\n|\r|\n");
	private static final String SPACE = " ";
	private static final String NULL  = "NULL";
	
	public CursorOutputStream(File file) throws IOException {
		// Opens in append mode, so each new instance on the same file adds rows after the earlier
		// ones.
		super(new FileOutputStream(file, true), "Cp1251");
		// agent attribute holding the field delimiter
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_FIELDS_DIVIDER);
		if (attr== null || attr.length() == 0) {
			_delimiter = DEFAULT_DELIMITER;
		} else {
			_delimiter = attr;
		}
	}
	
	public void write(Cursor cursor) throws IOException {
		StringBuilder builder = new StringBuilder();
		int length = cursor.getColumnCount();
		for (int i = 0; i < length; i++) {
			String value = cursor.getString(i);
			// A null column becomes the literal NULL, and each CRLF, CR or LF becomes one space so
			// a row never spans lines; e.g. columns "a\r\nb", null, "5" with ";" give a b;NULL;5
			// followed by CRLF.
			if (value == null)  value = NULL;
			else value = PATTERN.matcher(value).replaceAll(SPACE);
			
			if (i != 0)
				builder.append(_delimiter);
			builder.append(value);
		}
		if (length > 0) {
			this.write(builder.toString());
			this.write("\r\n");
		}
	}
}
