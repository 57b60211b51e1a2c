/*
 * Gives reports empty defaults for row data and the item list, and makes a cell item's data fall
 * back to the data of its whole row.
 */
package ru.pelraro.android.optimum.core.reports;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class AbstractReport extends Report {
	public Bundle getRowData(int rowIndex) {
		return null;
	}

	public Bundle getCellItemData(int rowIndex, int columnIndex, int itemIndex) {
		return getRowData(rowIndex);
	}

	public ArrayList<? extends ReportItem> getReportData() {
		return new ArrayList<ReportItem>();
	}

}
