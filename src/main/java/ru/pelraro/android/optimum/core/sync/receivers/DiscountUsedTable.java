/*
 * Maps incoming discount-usage records onto DS_DiscountUsed. Positions 0 to 7 are received, and
 * position 8 (UpdateStatus) is written as the constant 15.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DiscountUsedTable extends TableReceive {

	public DiscountUsedTable() {
		// Both position 3 and position 6 are labelled client id but go to different columns,
		// MasterFID and Mfid.
		super("DS_DiscountUsed");

		// SrId
		ToReceive(ColumnValueType.R_int, 0, "SrID");

		// ServiceId
		ToReceive(ColumnValueType.R_int, 1, "DictID");

		// ID
		ToReceive(ColumnValueType.R_int, 2, "ID");

		// ClientId
		ToReceive(ColumnValueType.R_int, 3, "MasterFID");

		// OrderId
		ToReceive(ColumnValueType.R_int, 4, "OrID");

		// OrderDate
		ToReceive(ColumnValueType.R_time, 5, "OrDate");

		// ClientId
		ToReceive(ColumnValueType.R_int, 6, "Mfid");

		// Value
		ToReceive(ColumnValueType.R_double, 7, "Value");

		// UpdateStatus
		ToWrite(8, Integer.valueOf(15));

	}
}
