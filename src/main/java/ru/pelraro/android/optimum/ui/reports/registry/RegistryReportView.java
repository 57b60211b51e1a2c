/*
 * Shows the registry report on screen. The constructor builds the date filter with its two
 * captions, and update then reads the filter's dates and loads a fresh RegistryReportData that
 * every row accessor reads from. Column headers come from a string array resource. getField maps
 * indexes 0 to 5 to the formatted date, client, address, debt amount, payment type and document
 * amount, and the document id is shown as the row caption. getPrintable wraps the current data for
 * printing.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/** Defines interface for Registry report view
 */
public class RegistryReportView extends Report {
	
	private final String[] _columns = OptimumApplication.app().getResources().getStringArray(
			R.array.registry_report_columns);
	
	
	private RegistryReportData _data;
	private RegistryReportFilter _filter;
	
	public RegistryReportView() {
		// createFilter must run first, because update reads the filter's dates.
		createFilter();
		update();
	}
	
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_REGISTRY_REPORT;
	}
	
	public boolean isPrintable() {
		return true;
	}

	public IPrintableReport getPrintable() {
		// Creates a new printable on each call, and each one runs its payment-sum query again.
		return new RegistryReportPrintable(getReportCaption(), _data);
	}

	public void update() {
		Date startDate = _filter.getReportStartDate();
		Date endDate = _filter.getReportEndDate();
		
		// Replaces the previous data, so each call runs the registry query again with the filter's
		// current dates.
		_data = new RegistryReportData(startDate, endDate);

	}

	public CompositeFilter getFilter() {
		return _filter;
	}
	

	
	private void createFilter() {
		RegistryReportFilter.Parameters params = new RegistryReportFilter.Parameters();
		params.reportStartDateCaption = OptimumApplication.app().getString(R.string.report_registry_start_date);
		params.reportEndDateCaption = OptimumApplication.app().getString(R.string.report_registry_end_date);
		_filter = new RegistryReportFilter(params);
	}

	
	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_REGISTRY_REPORT);
	}

	
	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	
	@Override
	public int getFieldCount() {
		// The count comes from the resource array length, and getField returns an empty string for
		// any index past 5.
		return _columns.length;
	}

	
	@Override
	public String getField(int rowIndex, int fieldIndex) {
		
		String resField = "";
		RegistryReportItem repItem = _data.getItem(rowIndex);
		
        switch (fieldIndex)
        {
            case 0:  resField = ToString.date(repItem.date); break;
            case 1:  resField = repItem.client; break;
            case 2:  resField = repItem.address; break;
            case 3:  resField = ToString.amount(repItem.debtSum); break;
            case 4:  resField = repItem.paymentType; break;
            case 5:  resField = ToString.amount(repItem.docSum); break;
            default: resField = "";
        }
		
		return resField;
		
	}

	
	@Override
	public String getFieldHeader(int fieldIndex) {
		// An index beyond the resource array's length throws.
		return _columns[fieldIndex]; 
	}

	
	@Override
	public String getRowCaption(int rowIndex) {
		return _data.getItem(rowIndex).docId;
	}

	@Override
	public boolean isRowCaptionUsed() {
		return true;
	}


	public ArrayList<? extends ReportItem> getReportData() {
		return _data.getReportData();
	}

}
