/*
 * Adapts AlcoholDaySummaryData to the generic Report table. It reads the report date from a filter
 * bundle, rebuilds the data on each update, and formats cells and headers by column index. Columns
 * 1 to 3 hold money sums and 4 to 6 quantities, each as alcoholic, non-alcoholic and total.
 */
package ru.pelraro.android.optimum.core.reports.alcoholdaysummary;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AlcoholDaySummaryReport extends Report {

	private AlcoholDaySummaryData _data;
	private Context _context;
	
	public AlcoholDaySummaryReport(final Context context, Bundle bundle) {
		super();
		_context = context;
		loadData(bundle);
	}

	@Override
	public void update(Bundle bundle) {
		loadData(bundle);		
	}
	
	private void loadData(Bundle filterValues) {
		// The key matches the one AlcoholDaySummaryReportFilter registers; a missing or
		// non-positive value falls back to the current date and time.
		long ltime = filterValues.getLong("key_date", 0);
		Date date = ltime > 0 ? new Date(ltime) : new Date();

		// Each load builds a new data object, which runs the query again; nothing from the
		// previous date is kept.
		_data = new AlcoholDaySummaryData(_context, date);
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
	public String getField(int loc, int col) {
		
		AlcoholDaySummaryItem item = _data.getItem(loc);
		
		switch(col) {
		case 0:
			return item.orNumber;
		case 1:
			return RounderUtils.money(item.orSumRoublesAlc);
		case 2:
			return RounderUtils.money(item.orSumRoublesNonAlc);
		case 3:
			return RounderUtils.money(item.orSumRoublesTotal);
		case 4:
			return ToString.amount(item.sumAmountAlc);
		case 5:
			return ToString.amount(item.sumAmountNonAlc);
		case 6:
			return ToString.amount(item.sumAmountTotal);
		}
		return "";
	}
	
	@Override
	public String getFieldHeader(int column) {
		// Headers 1 to 3 repeat as 4 to 6, so the money and quantity groups share the same labels.
		switch(column) {
		case 0:
			return _context.getString(R.string.report_day_doc_number);
		case 1:
			return _context.getString(R.string.report_day_alcoholic);
		case 2:
			return _context.getString(R.string.report_day_non_alcoholic);
		case 3:
			return _context.getString(R.string.report_day_total);
		case 4:
			return _context.getString(R.string.report_day_alcoholic);
		case 5:
			return _context.getString(R.string.report_day_non_alcoholic);
		case 6:
			return _context.getString(R.string.report_day_total);

		}
		return "";
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY;
	}
}
