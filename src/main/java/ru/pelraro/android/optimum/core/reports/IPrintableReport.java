/*
 * Describes what printing needs from a report: its print form, single values and tables looked up
 * by index, and the caption, price list name, selected client, date range and filter used around
 * them.
 */
package ru.pelraro.android.optimum.core.reports;

import java.util.Date;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;

public interface IPrintableReport {
	IPrintForm getPrintForm();
	Value getValueSingle(int index);
	int getTableCount();
	IPrintableReportTable getTable(int index);
	
	String getReportCaption();
	String getReportPriceListName();
	Person getSelectedClient();
	Date getReportStartDate();
	Date getReportEndDate();
	CompositeFilter getFilter();
}
