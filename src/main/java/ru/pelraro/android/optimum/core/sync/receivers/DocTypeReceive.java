/*
 * Maps incoming document-type records onto DocTypes. The fields it registers depend on the server
 * version: ExportCode is received from version 180 on, and NoClosingRequired from 212 on, while
 * older servers get the constant 1 in that column.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocTypeReceive extends TableReceive {

	public DocTypeReceive(int version) {

		super("DocTypes");

		// DocTypeID
		ToReceive(ColumnValueType.R_int, 0, "DocTypeID");

		// DocTypeCode
		ToReceive(ColumnValueType.R_string, 1);

		// DocTypeName
		ToReceive(ColumnValueType.R_string, 2);

		// MainType
		ToReceive(ColumnValueType.R_int, 3);

		// UseJP
		ToReceive(ColumnValueType.R_int, 4);

		// UseAutoSend
		ToReceive(ColumnValueType.R_int, 5);

		// ActiveFlag
		ToReceiveActiveFlag();

		// UseDeliv
		ToReceive(ColumnValueType.R_int, 6);

		// UsePay
		ToReceive(ColumnValueType.R_int, 7);

		// Tag
		ToReceive(ColumnValueType.R_int, 8);

		// ExportCode at position 10 is registered before position 9, so registration order differs
		// from index order here.
		if (version >= 180) {
			// ExportCode
			ToReceive(ColumnValueType.R_string, 10);
		}
		// Example: version 200 receives ExportCode and writes 1 at position 9; version 212
		// receives both.
		if (version >= 212) {
			// NoClosingRequired
			ToReceive(ColumnValueType.R_int, 9);
		} else {
			// Default value for older servers
			ToWrite(9, 1);
		}

	}

	@Override
	protected boolean OnReceiveRow(boolean allOK, ArrayList<Object> row) {

		// Accepts every row unchanged.
		return true;
	}

}
