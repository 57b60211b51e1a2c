/*
 * Mirrors server rows into DS_OSAGO and passes the server version and the full receive flag on to
 * the base class. Thirty-eight fields, columns 0 to 37, are registered in column order, with
 * MasterfID and AgreementID named. The active flag follows them, and column 38 is then filled with
 * the constant 15 rather than a stream value.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class OSAGOTableReceive extends TableReceive {
	public OSAGOTableReceive(int serverVersion, boolean fullReceive) {
		super("DS_OSAGO", serverVersion, fullReceive);
		ToReceive(ColumnValueType.R_int, 0, "MasterfID");
		ToReceive(ColumnValueType.R_int, 1, "AgreementID");
		ToReceive(ColumnValueType.R_string, 2);
		ToReceive(ColumnValueType.R_string, 3);
		ToReceive(ColumnValueType.R_string, 4);
		ToReceive(ColumnValueType.R_string, 5);
		ToReceive(ColumnValueType.R_time, 6);
		ToReceive(ColumnValueType.R_time, 7);
		ToReceive(ColumnValueType.R_time, 8);
		ToReceive(ColumnValueType.R_time, 9);
		ToReceive(ColumnValueType.R_time, 10);
		ToReceive(ColumnValueType.R_int, 11);
		ToReceive(ColumnValueType.R_int, 12);
		ToReceive(ColumnValueType.R_int, 13);
		ToReceive(ColumnValueType.R_string, 14);
		ToReceive(ColumnValueType.R_string, 15);
		ToReceive(ColumnValueType.R_string, 16);
		ToReceive(ColumnValueType.R_string, 17);
		ToReceive(ColumnValueType.R_string, 18);
		ToReceive(ColumnValueType.R_string, 19);
		// Columns 20 and 37 are the only doubles; the other fields are ints, strings or times.
		ToReceive(ColumnValueType.R_double, 20);
		ToReceive(ColumnValueType.R_int, 21);
		ToReceive(ColumnValueType.R_string, 22);
		ToReceive(ColumnValueType.R_string, 23);
		ToReceive(ColumnValueType.R_string, 24);
		ToReceive(ColumnValueType.R_string, 25);
		ToReceive(ColumnValueType.R_string, 26);
		ToReceive(ColumnValueType.R_string, 27);
		ToReceive(ColumnValueType.R_int, 28);
		ToReceive(ColumnValueType.R_string, 29);
		ToReceive(ColumnValueType.R_string, 30);
		ToReceive(ColumnValueType.R_string, 31);
		ToReceive(ColumnValueType.R_string, 32);
		ToReceive(ColumnValueType.R_string, 33);
		ToReceive(ColumnValueType.R_string, 34);
		ToReceive(ColumnValueType.R_int, 35);
		ToReceive(ColumnValueType.R_int, 36);
		ToReceive(ColumnValueType.R_double, 37);
		ToReceiveActiveFlag();
        ToWrite(38, Integer.valueOf(15));
	}
}
