/*
 * Builds a client's sales sheet: one row per focus item or brand, and up to COLUMNS_COUNT sale
 * dates as columns, with each cell holding the amount sold on that day. The constructor runs
 * loadData once. loadData reads the focus list, then local sales, then the sales history if fewer
 * than COLUMNS_COUNT dates were found. The three QueryMapper subclasses write into shared
 * collections passed to their constructors. After construction the getters only index into _items,
 * _ids, _names and _dates, whose positions line up by row and column.
 */
package ru.pelraro.android.optimum.ui.reports.clientsheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientSheetReportData implements IReportData {

	private static final int COLUMNS_COUNT = 10;

	/**
	 * Rows are in focus-list order, and every focus row has an item even when it has no sales.
	 */
	public ArrayList<? extends ReportItem> getReportData(){
		return _items;
	}
	
	public ClientSheetReportData(int clientID) {
		
		_clientId = clientID;
		loadData(clientID);
	}
	
	public Date getReportDate(){
		return _reportDate;
	}
	
	public int getReportTypeID(){
		return Attributes.Value.REPORT_CLIENT_KARTA; 
	}
	
	public int getClientID(){
		return _clientId;
	}
	
	public boolean useBrand(){
		return _useBrand;
	}
	
	/**
	 * Returns null when columnIndex is outside the loaded dates or the row has no amount for that
	 * day, so callers show an empty cell; itemIndex is not range-checked.
	 */
	public Double getSalesAmount(int columnIndex, int itemIndex){

		ClientSheetReportItem item = _items.get(itemIndex);
		
		Date date = getSalesDateAt(columnIndex);
		
		return date != null ? item.getAmountAtDate(date) : null;
	}
	
	/**
	 * Column 0 is the earliest date because _dates is copied from a sorted set. Indexes past the
	 * loaded dates give null, for example columns 6 to 9 when only six days exist.
	 */
	public Date getSalesDateAt(int columnIndex){

		return (columnIndex < 0 || columnIndex >= _dates.size() ? null : _dates.get(columnIndex));
	}

	/**
	 * The row index maps through _ids to an id and then to its name, which is whatever the focus
	 * query's third column held.
	 */
	public String getItemName(int itemIndex){

		int id = _ids.get(itemIndex);
		return _names.get(id);
	}
	
	/**
	 * Always COLUMNS_COUNT, even when fewer dates were found; the extra columns have null dates.
	 */
	public int getFieldCount(){
		return COLUMNS_COUNT;
	}
	
	public int getItemCount(){
		return _items.size();
	}
	
	@SuppressWarnings("unchecked")
	private final void loadData(int clientID){

		// The current date at load time; the printable report uses it as both its start and end
		// date.
		_reportDate = DateUtil.nowDate();
		
		_items = new ArrayList<ClientSheetReportItem>();
		_dates = new ArrayList<Date>();

		_names = new TreeMap<Integer, String>();
		_ids = new ArrayList<Integer>();

		// The attribute decides whether rows are brands or items. The same flag goes to the focus
		// and local sales queries, so both use the same grouping.
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1331); 
		
		_useBrand = attr.isAttributeValueAttribute();
		
		FocusedObjectsQuery focusedQuery = new FocusedObjectsQuery(_useBrand, _ids, _names); 
		PersistentFacade.getInstance().execQuery(focusedQuery);

		// maxDate is the first date the history query returns, or null when the client has no
		// history; it is handed to the local sales query.
		DbOperation dboHistoryDates = DbOperations.getSalesHistoryDates(clientID);
		
		ArrayList<Date> historyDates = PersistentFacade.getInstance().getCollection(Date.class, dboHistoryDates);
		
		Date maxDate = null;
		
		if (historyDates.size() > 0){
			
			maxDate = historyDates.get(0);
		}
		
		// A sorted set, so dates come out ascending and a day seen in several rows counts once;
		// reportData maps a row id to its amounts.
		TreeSet<Date> dates = new TreeSet<Date>();

		TreeMap<Integer, ClientSheetReportItem> reportData = 
				new TreeMap<Integer, ClientSheetReportItem>();
		
		LocalSalesData localSalesQuery = new LocalSalesData(_useBrand, maxDate, clientID, dates, reportData); 
		PersistentFacade.getInstance().execQuery(localSalesQuery);

		while (dates.size() > COLUMNS_COUNT){
			
			dates.remove(COLUMNS_COUNT);
		}
		
		// Fill the remaining columns with dates from the sales history
		if (dates.size() < COLUMNS_COUNT){
			
			// History dates are taken in the order the query returns them. A date already in the
			// set does not grow it, so the loop may read more entries than there are free columns.
			for (Date hd : historyDates) {

				if (dates.size() >= COLUMNS_COUNT){
					
					break;
				}
				
				dates.add(hd);
			}
			
			// This runs only when free columns remain. It fills amounts for every date in the set,
			// so a history row on a day already taken from local sales replaces the local amount
			// for that row.
			HistorySalesDateQuery historySalesMapper = new HistorySalesDateQuery(clientID, dates, reportData);
			PersistentFacade.getInstance().execQuery(historySalesMapper);
		}
		
		for (Iterator iterator = dates.iterator(); iterator.hasNext();) {
			
			Date date = (Date) iterator.next();
			
			_dates.add(date);
		}
		
		// Rows follow _ids, so row i matches getItemName(i). Sales for ids outside the focus list
		// are dropped, and ids without sales get an empty item whose amounts all read as null.
		for (Iterator iterator = _ids.iterator(); iterator.hasNext();) {
			
			Integer id = (Integer) iterator.next();
			
			ClientSheetReportItem item = reportData.get(id);
			
			if (item != null){
				
				_items.add(item);
			} else {
	
				ClientSheetReportItem newItem = new ClientSheetReportItem();
				_items.add(newItem);
			}
		}		
	}
	
	/**
	 * Reads local sales rows: column 0 is the row id, column 1 the amount, and column 2 the date,
	 * stored as a number that DateUtil.from converts and dateOnly truncates to the day.
	 */
	private final class LocalSalesData extends QueryMapper {

		private DbOperation _dbo;
		
		private TreeMap<Integer, ClientSheetReportItem> _reportData;
		
		private TreeSet<Date> _dates;
		
		public LocalSalesData(boolean useBrand, Date maxDate, int clientID, 
				TreeSet<Date> dates,
				TreeMap<Integer, ClientSheetReportItem> data){
			
			_dbo = DbOperations.getLocalSalesData(useBrand, maxDate, clientID);
			
			_reportData = data;
			_dates = dates;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			Date date = DateUtil.dateOnly(DateUtil.from(c.getDouble(2)));
			
			// Once COLUMNS_COUNT distinct dates are collected, rows on other dates are skipped;
			// rows on collected dates are still read.
			if (_dates.size() < COLUMNS_COUNT || _dates.contains(date)){

				int id = c.getInt(0);

				double amount = c.getDouble(1);
				
				ClientSheetReportItem item = _reportData.get(id);
				
				if (item == null){
					
					item = new ClientSheetReportItem();
					
					_reportData.put(id, item);
				}
				
				// A later row for the same id and day overwrites the earlier amount rather than
				// adding to it.
				item.setAmountAtDate(date, amount);
				
				_dates.add(date);
			}
			
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			
			return _dbo;
		}
	}
	
	/**
	 * Reads history rows in a different column order from local sales: 0 is the id, 1 the date, 2
	 * the amount. Only rows on a day already in the shared set are kept, so this query never adds
	 * columns.
	 */
	private final class HistorySalesDateQuery extends QueryMapper {

		private DbOperation _dbo;

		private TreeSet<Date> _dates;
		
		private TreeMap<Integer, ClientSheetReportItem> _reportData;
		
		public HistorySalesDateQuery(int clientID, 
				TreeSet<Date> dates,
				TreeMap<Integer, ClientSheetReportItem> data){
			
			_dbo = DbOperations.getSalesHistory(clientID);
			
			_dates = dates;
			_reportData = data;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
		
			int id = c.getInt(0);
			
			Date date = DateUtil.dateOnly(DateUtil.from(c.getDouble(1)));
			double amount = c.getDouble(2);
			
			if (_dates.contains(date)){
			
				ClientSheetReportItem item = _reportData.get(id);
				
				if (item == null){
					
					item = new ClientSheetReportItem();
					
					_reportData.put(id, item);
				}
				
				item.setAmountAtDate(date, amount);
			}
			
			return true;
		}

		@Override
		protected DbOperation getQuery() {

			return _dbo;
		}
	}

	/**
	 * Fills the row order and the names: column 0 is the id and column 2 the name. A repeated id
	 * adds a second row that shares the last name seen.
	 */
	private final class FocusedObjectsQuery extends QueryMapper {

		private DbOperation _dbo;
		
		private ArrayList<Integer> _ids;
		private TreeMap<Integer, String> _names;
		
		public FocusedObjectsQuery(boolean useBrand, 
				ArrayList<Integer> ids, TreeMap<Integer, String> names){
			
			_dbo = DbOperations.getFocusObjects(useBrand);
			
			this._ids = ids;
			this._names = names;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			int id = c.getInt(0);
			String name = c.getString(2);
			
			_ids.add(id);
			_names.put(id, name);
			
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
	}

	
	private ArrayList<ClientSheetReportItem> _items;
	
	private ArrayList<Date> _dates;

	private TreeMap<Integer, String> _names;
	private ArrayList<Integer> _ids;

	private int _clientId;
	private Date _reportDate;
	
	private boolean _useBrand;
}
