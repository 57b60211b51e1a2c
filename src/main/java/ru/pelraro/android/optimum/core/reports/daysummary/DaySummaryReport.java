/*
 * Lists the documents of one day with their number, money sum and amount, followed by a totals
 * row. loadData turns the filter's timestamp into a date, using the current time when none is set,
 * and builds a DaySummaryReportData that every row and field accessor reads. Columns 0 to 2 are
 * fixed, and any other column index yields an empty string. getDocumentId turns a row into a
 * document id for the current agent, except for the totals row.
 */
package ru.pelraro.android.optimum.core.reports.daysummary;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DaySummaryReport extends Report {
	
	private DaySummaryReportData _data;
	private Context _context;
	
	public DaySummaryReport(Context context, Bundle filters) {
		_context = context;
		loadData(filters);
	}

	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_ITOGO_DAY;
	}

	@Override
	public void update(Bundle filters) {
		loadData(filters);
	}

	private void loadData(Bundle filters) {
		final long timestamp = filters.getLong(DaySummaryReportFilter.KEY_DATE, 0);
		Date date = null;
		if (timestamp > 0) {
			date = new Date(timestamp);
		} else {
			// A missing or zero timestamp selects the current date and time.
			date = new Date();
		}
		_data = new DaySummaryReportData(_context, date);
	}

	// the last row holds the totals
	@Override
	public boolean isRowClickable(int row) {
		return row < _data.getRowCount() - 1;
	}

	@Override
	public int getRowCount() {
		return _data.getRowCount();
	}

	@Override
	public int getFieldCount() {
		return _data.getFieldCount();
	}
	
	@Override
	public String getField(int row, int columnId) {
		final DaySummaryReportItem item = _data.getItem(row);
		switch (columnId) {
			case 0:
				return item.orNumber;
			case 1:
				// Column 1 is formatted as money through RounderUtils, and column 2 as an amount.
				return RounderUtils.money(item.orSumRoubles);
			case 2:
				return ToString.amount(item.sum_amount);
		}
		return "";
	}

	@Override
	public String getFieldHeader(int columnId) {
		switch (columnId) {
			case 0:
				return _context.getString(R.string.report_day_doc_number);
			case 1:
				return _context.getString(R.string.report_day_sum);
			case 2:
				return _context.getString(R.string.report_day_count);
		}
		return "";
	}
	
	public Document.ID getDocumentId(int row) {
		final int docId = _data.getItem(row).orID;
		// The totals row carries orID -1, so it returns null. Other rows pair their id with the
		// current agent's id.
		if (docId != -1) {
			final int agentId = Persons.getAgent().id();
			return new Document.ID(docId, agentId);
		}
		return null;
	}
}
