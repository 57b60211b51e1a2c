/*
 * Screen model for the client sheet report. The constructor builds the client filter first and
 * then loads data, because loadData reads the selected client from _filter. update() replaces
 * _data with a fresh ClientSheetReportData when the filter reports a change. The row and field
 * getters delegate to _data with no column shift, unlike the printable version, which adds a name
 * column. getPrintable wraps the current _data, so a printable made earlier keeps the older data
 * after a reload.
 */
package ru.pelraro.android.optimum.ui.reports.clientsheet;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientSheetReportView extends Report {

	public boolean isClientsAvaliable(){
		return !Persons.getClients().isEmpty();
	}

	public ArrayList<? extends ReportItem> getReportData(){
		return _data.getReportData();
	}
	
	public ClientSheetReportView(){
		
		createFilter();
		loadData();
	}
	
	public boolean isPrintable(){
		return true;
	}
	
	public IPrintableReport getPrintable(){

		return new ClientSheetReportPrintable(getReportCaption(), _data);
	}
	
	public int getReportType() {
		return Attributes.Value.REPORT_CLIENT_KARTA;
	}

	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_CLIENT_KARTA);
	}

	public CompositeFilter getFilter() {
		return _filter;
	}

	public int getRowCount() {
		return _data.getItemCount();
	}

	public String getRowCaption(int index) {
		return _data.getItemName(index);
	}

	public String getRowCaptionHeader() {

		return _data.useBrand() ? 
				OptimumApplication.app().getString(R.string.report_client_sheet_brand_name) :
				OptimumApplication.app().getString(R.string.report_client_sheet_item_name);
	}

	public boolean isRowCaptionUsed() {
		return true;
	}

	public int getFieldCount() {
		return _data.getFieldCount();
	}

	/**
	 * The header is blank for columns past the loaded dates, since getSalesDateAt returns null
	 * there.
	 */
	public String getFieldHeader(int index) {

		Date date = _data.getSalesDateAt(index);

		return date != null ? ToString.date(date) : "";
	}

	/**
	 * Indexes pass straight through to the data, with the row and column arguments swapped to
	 * match getSalesAmount.
	 */
	public String getField(int rowIndex, int columnIndex) {

		Double amount = _data.getSalesAmount(columnIndex, rowIndex);
		
		return amount == null ? "" : ToString.amount(amount);
	}
	
	/**
	 * Reloads only after a filter change: the change flag is cleared first, then the data for the
	 * newly selected client is built from scratch.
	 */
	public void update() {
		
		if (_filter.isChanged()){
			
			_filter.setUnchanged();
			loadData();
		}
	}

	/**
	 * Returns null for an out-of-range index, but an empty string for a row whose name is null.
	 */
	public String getItemToastText(int rowIndex){
		
		String text = null; 
		
		if (rowIndex >= 0 && rowIndex < _data.getItemCount()){
			
			text = _data.getItemName(rowIndex);

			if (text == null){
				
				text = "";
			}
		}
		
		return text;
	}
	
	private void createFilter(){
		
		ArrayList<Person> clients = Persons.getClients();
		
		EnumerableFilter.Value defValue = new EnumerableFilter.Value(-1, OptimumApplication.app().getString(R.string.all));
		ClientSheetReportFilter.Parameters p = new ClientSheetReportFilter.Parameters(
				OptimumApplication.app().getString(R.string.contractor), clients, defValue);
		
		_filter = new ClientSheetReportFilter(p);
	}
	
	private void loadData(){
		
		int clientId = _filter.getClient();
		
		_data = new ClientSheetReportData(clientId);
	}
	
	private ClientSheetReportFilter _filter;
	private ClientSheetReportData _data;
}
