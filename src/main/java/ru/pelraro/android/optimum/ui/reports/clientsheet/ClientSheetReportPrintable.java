/*
 * Adapts ClientSheetReportData to the print interfaces as a single table, which is this object
 * itself. Column 0 holds the row name and columns 1 to getFieldCount() hold amounts per date, so
 * every data column index is shifted by one. The print form is loaded by report type id and
 * PRINT_FORM_NAME. The report date serves as both start and end date, and the selected client is
 * looked up from the stored client id.
 */
package ru.pelraro.android.optimum.ui.reports.clientsheet;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class ClientSheetReportPrintable implements IPrintableReport, 
		IPrintableReportTable {

	private final IPrintForm _form;
	
	public ClientSheetReportPrintable(String reportName, ClientSheetReportData data){
		
		_data = data;
		
		_form = new AssetPrintForm(_data.getReportTypeID(), reportName, PRINT_FORM_NAME);
	}
	
	public IPrintForm getPrintForm() {
		return _form;
	}

	public String getReportPriceListName() {
		return null;
	}

	public String getReportCaption() {
		return null;
	}

	public Date getReportStartDate() {
		return _data.getReportDate();
	}

	public Date getReportEndDate() {
		return _data.getReportDate();
	}

	public Person getSelectedClient() {
		return Persons.getClient(_data.getClientID());
	}

	public IFilter getFilter() {
		return null;
	}

	public int getTableCount() {
		return 1;
	}

	/**
	 * Every index returns this, matching a getTableCount of 1.
	 */
	public IPrintableReportTable getTable(int index) {

		return this;
	}

	public Value getValueSingle(int column) {
		return null;
	}

	public int getRowCount() {

		return _data.getItemCount();
	}

	public int getColumnCount() {

		// One name column plus the date columns; for example, 10 dates give 11 columns.
		return _data.getFieldCount() + 1;
	}

	/**
	 * Every column, in range or not, is typed as text, since getCell already returns formatted
	 * strings.
	 */
	public PrintableDataTypes getColumnType(int columnIndex) {

		PrintableDataTypes type;
		
		switch (columnIndex) {
		case 0:
			type = PrintableDataTypes.TypeString;
			break;

		default:

			type = (columnIndex > 0 && columnIndex < getColumnCount() ? 
					PrintableDataTypes.TypeString : PrintableDataTypes.TypeString);

			break;
		}
		
		return type;
	}

	public String getColumnHeader(int columnIndex) {

		Context context = OptimumApplication.app();
		
		String header;

		switch (columnIndex) {
		case 0:
			{
			int resId = _data.useBrand() ? R.string.report_client_sheet_brand_name :
					R.string.report_client_sheet_item_name;
			
			header = context.getString(resId);
			
			break;
			}
		default:
			
			if (columnIndex > 0 && columnIndex < getColumnCount()){
				
				// Header column n shows the date of data column n-1, and is blank when there are
				// fewer dates than columns.
				Date date = _data.getSalesDateAt(columnIndex - 1);
				
				header = (date == null)? "" : ToString.date(date);
				
			}else{
				header = "";				
			}
			break;
		}
		
		return header;
	}

	public Object getCell(int rowIndex, int columnIndex) {

		Object value; 
		
		switch (columnIndex) {
		case 0:
			
			value = _data.getItemName(rowIndex);

			if (value == null){
				
				value = "";
			}
			break;

		default:
				
			// Column 0 is handled above, so columnIndex - 1 starts at data column 0; an empty
			// string marks a missing amount.
			Double amount = _data.getSalesAmount(columnIndex - 1, rowIndex);
			
			value = (amount == null) ? "" : ToString.amount(amount);
			
			break;
		}
		
		return value;
	}
	
	private static final String PRINT_FORM_NAME = "report_client_sheet.opml";

	private ClientSheetReportData _data;
}
