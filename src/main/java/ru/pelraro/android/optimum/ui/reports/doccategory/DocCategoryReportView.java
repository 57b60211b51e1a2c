/*
 * Ties the document-category report to its filter and its data, and serves the table's rows,
 * columns and headers. The constructor creates the filter, then update reads both dates from it
 * and builds a fresh DocCategoryReportData, which queries the database in its own constructor; the
 * row, field and data calls all read that object. Columns are fixed: 0 is the category, and 1 to 3
 * are the three values formatted with ToString.amount.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocCategoryReportView extends Report {
	private DocCategoryReportData _data;
	private DocCategoryReportFilter _filter;

	
	
	public DocCategoryReportView() {
		// The filter must exist before update runs, since update reads its dates; reversing these
		// calls would throw.
		createFilter();
		update();
	}
	
	@Override
	public void update() {
		Date startDate = _filter.getReportStartDate();
		Date endDate = _filter.getReportEndDate();

		// Replaces the whole data object, so rows from the previous range are dropped rather than
		// merged.
		_data = new DocCategoryReportData(startDate, endDate);
	}
	
	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}

	private void createFilter() {
		DocCategoryReportFilter.Parameters param;

		param = new DocCategoryReportFilter.Parameters();
		param.reportStartDateCaption = OptimumApplication.app().getString(R.string.report_doc_category_start_date);
		param.reportEndDateCaption = OptimumApplication.app().getString(R.string.report_doc_category_end_date);
		_filter = new DocCategoryReportFilter(param);
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_DOCS_CATEGORY;
	}

	@Override
	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_DOCS_CATEGORIES);
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() {
		// Always four for this report, matching the four cases of getField and getFieldHeader.
		return _data.getGroupingFieldCount();
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		String value;

		DocCategoryReportItem item = _data.getItem(rowIndex);

		switch (fieldIndex) {
		case 0:
			value = item.category;
			break;
		case 1:
			value = ToString.amount(item.unOfMeasure1);
			break;
		case 2:
			value = ToString.amount(item.unOfMeasure2);
			break;
		case 3:
			value = ToString.amount(item.unOfMeasure3);
			break;
		// Any other index yields an empty string instead of an error.
		default:
			value = "";
			break;
		}

		return value;
	}

	@Override
	public String getFieldHeader(int fieldIndex) {

		String value;

		switch (fieldIndex) {
		case 0:
			value = OptimumApplication.app().getString(R.string.report_doc_category_category);
			break;
		case 1:
			value = OptimumApplication.app().getString(R.string.report_doc_category_un_of_measure_1);
			break;
		case 2:
			value = OptimumApplication.app().getString(R.string.report_doc_category_un_of_measure_2);
			break;
		case 3:
			value = OptimumApplication.app().getString(R.string.report_doc_category_un_of_measure_3);
			break;
		default:
			value = "";
			break;
		}

		return value;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {

		return _data.getReportData();
	}
}
