package ru.pelraro.android.optimum.ui.reports.salessummary;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

/**
 * Sales summary report; data is loaded once on construction and again only when the filter reports
 * a change.
 */
public class SalesSummaryReport extends Report {

	private static final String TAG = "SalesSummaryReport";

	protected TableData _data = null;
	protected Filter _filter = null;

	public SalesSummaryReport() {
		super();
		_filter = new Filter();
		_data = new TableData();
		// The first load runs in the constructor, so creating the report already queries the
		// database.
		_data.load(_filter);
	}

	/**
	 * Update the report in case of filter has been changed.
	 * 
	 */
	@Override
	public void update() {
		if (_filter.isChanged()) {
			Logger.info(TAG, "Filters has been changed");
			// The flag is cleared before loading, so a failing load is not retried until the
			// filter changes again.
			_filter.setUnchanged();
			_data.load(_filter);
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _data.getData().getReportData();
	}

	/**
	 * Get count information rows.
	 * 
	 * @return count rows.
	 */
	@Override
	public int getRowCount() {
		return _data.getRowCount();
	}

	/**
	 * Get count fields in each row.
	 * 
	 * @return count columns
	 */
	@Override
	public int getFieldCount() {
		return _data.getFieldCount();
	}

	/**
	 * Get field in specified position.
	 * 
	 * @param rowIndex
	 *            Row index.
	 * @param fieldIndex
	 *            Field index.
	 * @return Value in specified position.
	 */
	@Override
	public String getField(int rowIndex, int fieldIndex) {
		return _data.getField(rowIndex, fieldIndex);
	}

	/**
	 * Get caption of specified field.
	 * 
	 * @param fieldIndex
	 *            Field index.
	 * @return Caption
	 */
	@Override
	public String getFieldHeader(int fieldIndex) {
		return _data.getFieldHeader(fieldIndex);
	}

	/**
	 * @return Filter of report.
	 */
	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}

	/**
	 * @return true if the report can be printed
	 */
	@Override
	public boolean isPrintable() {
		return true;
	}
}
