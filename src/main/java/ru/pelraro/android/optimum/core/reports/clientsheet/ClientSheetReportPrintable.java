/*
 * Adapts ClientSheetReportData for printing as a single table in the asset print form named by
 * PRINT_FORM_NAME. Column 0 holds the item or brand name, the next COLUMNS_COUNT columns hold sale
 * dates, and every cell is returned as a string. Caption, filter, price list name and single
 * values are all returned as null. The report period starts and ends on the date the data was
 * loaded.
 */
package ru.pelraro.android.optimum.core.reports.clientsheet;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class ClientSheetReportPrintable implements IPrintableReport, IPrintableReportTable {

	private static final String PRINT_FORM_NAME = "report_client_sheet.opml";

	private ClientSheetReportData _data;
	private final IPrintForm _form;
	private Context _context;

	/**
	 * ctor
	 */
	public ClientSheetReportPrintable(Context context, String reportName, ClientSheetReportData data) {
		super();
		_data = data;

		_context = context;
		// The print form is keyed by the data's report type id and titled with reportName.
		_form = new AssetPrintForm(context, data.getReportTypeID(), reportName, PRINT_FORM_NAME);
	}

	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public IPrintableReportTable getTable(int tableIndex) {
		// This object is the only table, whatever index is requested.
		return this;
	}

	@Override
	public Value getValueSingle(int key) {
		return null;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public Date getReportStartDate() {
		return _data.getReportDate();
	}

	@Override
	public Date getReportEndDate() {
		return _data.getReportDate();
	}

	@Override
	public Person getSelectedClient() {
		// Looks up the client again by the id the data was built for.
		return Persons.getClient(_data.getClientID());
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	// //////////////////////////////////////////////////////
	// interface IPrintableReportTable
	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public int getColumnCount() {
		// 10 dates + item name
		return _data.getFieldCount() + 1;
	}

	@Override
	public PrintableDataTypes getColumnType(int columnIndex) {
		// Every column, name and date alike, is typed as a string because amounts are returned as
		// preformatted text.
		if (columnIndex == 0)
			return PrintableDataTypes.TypeString;

		if (columnIndex > 0 && columnIndex < getColumnCount())
			return PrintableDataTypes.TypeString;

		return PrintableDataTypes.TypeString;
	}

	@Override
	public String getColumnHeader(int columnIndex) {
		if (columnIndex == 0)
			return _data.useBrand() ? 
					_context.getString(R.string.report_client_sheet_brand_name) : 
					_context.getString(R.string.report_client_sheet_item_name);

		if (columnIndex > 0 && columnIndex < getColumnCount()) {
			// Column 1 shows the earliest date because the dates are sorted ascending. Columns
			// past the dates found get an empty header; e.g. with 7 dates, columns 8 to 10 are
			// blank.
			Date dt = _data.getSalesDateAt(columnIndex - 1);

			return dt == null ? "" : ToString.date(dt);
		}

		return "";
	}

	@Override
	public Object getCell(int rowIndex, int columnIndex) {
		// Null names and missing amounts become empty strings, and present amounts are formatted
		// with ToString.amount.
		if(columnIndex == 0){
			String str = _data.getItemName(rowIndex);
			return str == null ? "" : str;
		}
		else{
			// The column index is shifted down by one to get a date index, and the row index
			// selects the item.
			Double value = _data.getSalesAmount(columnIndex - 1, rowIndex);
			return value == null ? "" : ToString.amount(value.doubleValue());
		}
	}
}
