/*
 * Builds the client sheet table: one row per focus item or brand, chosen by an attribute flag, and
 * up to COLUMNS_COUNT sale dates as columns, with each cell holding the amount for that row and
 * date. The constructor runs all queries at once. FocusedObjectsQuery fills the row ids and names.
 * LocalSalesData collects dates and amounts, and HistorySalesDateQuery adds dates from sales
 * history when fewer than COLUMNS_COUNT were found. The results end up in index-aligned lists that
 * ClientSheetReportView and ClientSheetReportPrintable read by row and column index.
 */
package ru.pelraro.android.optimum.core.reports.clientsheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientSheetReportData implements IReportData {

	/**
	 * Maximum number of date columns. getFieldCount reports this number even when fewer dates were
	 * found, and the extra columns then read as null dates.
	 */
	private static final int COLUMNS_COUNT = 10;

	private int _clientId;

	// General object
	private Date _reportDate;

	// Header dates
	private ArrayList<Date> _dates;

	// Left column
	private ArrayList<Integer> _ids;
	/**
	 * Keyed by item id, while _ids keeps query order. Row i's name is _names.get(_ids.get(i)), and
	 * _items is built in the same order as _ids.
	 */
	private TreeMap<Integer, String> _names;

	// Report values
	private ArrayList<ClientSheetReportItem> _items;

	// Flag. Brand or item names is uses.
	private boolean _useBrand;

	/**
	 * Constructor of class, creates and prepare report data
	 * 
	 * @param clientId
	 */
	public ClientSheetReportData(int clientId) {
		_clientId = clientId;
		// All loading happens here, so every getter sees fully populated data; the view makes a
		// new instance to reload.
		loadData(clientId);
	}

	public Date getReportDate() {
		return _reportDate;
	}

	public int getClientID() {
		return _clientId;
	}

	public boolean useBrand() {
		return _useBrand;
	}

	/**
	 * The row index is resolved first, so an out-of-range itemIdx throws from ArrayList.get, while
	 * an out-of-range dateIdx yields null through getSalesDateAt. Null also means the item has no
	 * amount on that date.
	 */
	public Double getSalesAmount(int dateIdx, int itemIdx) {
		ClientSheetReportItem reportItem = _items.get(itemIdx);
		Date date = getSalesDateAt(dateIdx);
		return date != null ? reportItem.getAmountAtDate(date) : null;
	}

	/**
	 * Returns null for any index outside the dates found, e.g. index 8 when only 7 dates exist;
	 * callers show that as an empty header or cell.
	 */
	public Date getSalesDateAt(int idx) {
		if (idx >= 0 && idx < _dates.size())
			return _dates.get(idx);

		return null;
	}

	/**
	 * Goes through the row's id to its name; the result is null if the focus query returned a null
	 * name.
	 */
	public String getItemName(int index) {
		Integer id = _ids.get(index);
		return _names.get(id.intValue());
	}

	public int getItemCount() {
		return _items.size();
	}

	private final void loadData(int clientId) {
		Date currentDate = DateUtils.nowDate();
		_reportDate = currentDate;

		_items = new ArrayList<ClientSheetReportItem>();
		_dates = new ArrayList<Date>();

		_names = new TreeMap<Integer, String>();
		_ids = new ArrayList<Integer>();

		// The flag decides whether rows are brands or items. It is passed to both the focus query
		// and the local sales query so that their ids refer to the same kind of object.
		_useBrand = PersistentFacade.getInstance().get(Attribute.class, 1331).isAttributeValueAttribute();

		// Populate Focus objects
		FocusedObjectsQuery challengeQuery = 
			new FocusedObjectsQuery(_useBrand, _ids, _names);

		// Fills _ids and _names; the order of the query's records becomes the row order.
		PersistentFacade.getInstance().execQuery(challengeQuery);

		// execute another query
		DbOperation dbo = DbOperations.getSalesHistoryDates(clientId);
		ArrayList<Date> historyDates = PersistentFacade.getInstance().getCollection(Date.class, dbo);

		Date lastDate = null;
		// The first history date, if there is one, is passed to the local sales query as lastDate;
		// with no history it stays null.
		if(historyDates.size() > 0)
			lastDate = historyDates.get(0);

		// Load local data
		TreeSet<Date> dates = new TreeSet<Date>();
		// Shared accumulators. The TreeSet keeps dates unique and sorted ascending, the map holds
		// one report item per id, and both queries below write into them.
		TreeMap<Integer, ClientSheetReportItem> data = new TreeMap<Integer, ClientSheetReportItem>();

		LocalSalesData salesQuery = 
			new LocalSalesData(_useBrand, lastDate, clientId, dates, data);

		PersistentFacade.getInstance().execQuery(salesQuery);

		// Check counts. Load from the history if is too short
		while (dates.size() > COLUMNS_COUNT)
			dates.remove(COLUMNS_COUNT);

		// History dates are added in list order until there are COLUMNS_COUNT distinct dates, and
		// the set ignores dates already found locally. E.g. with 7 local dates and history [h1,
		// h2, h3, h4, h5], where h2 is already present, h1, h3 and h4 are added to reach 10 and h5
		// is skipped.
		if (dates.size() < COLUMNS_COUNT) {
			for (Date historyDate : historyDates) {
				if (dates.size() >= COLUMNS_COUNT)
					break;

				dates.add(historyDate);
			}

			HistorySalesDateQuery histQuery =
				new HistorySalesDateQuery(clientId, dates, data);

			// Runs only in this branch. It writes amounts for every date now in the set, local
			// dates included, and a later write for the same id and date replaces the earlier one.
			PersistentFacade.getInstance().execQuery(histQuery);
		}

		// Copy dates to array
		for (Date value : dates)
			_dates.add(value);

		// Copy data
		for (Integer id : _ids) {
			// Rows follow _ids order, not map order. Ids with no sales get an empty item, so each
			// index in _items matches the same index in _ids.
			ClientSheetReportItem dataItem = data.get(id);
			if (dataItem != null) {
				_items.add(dataItem);
			} else {
				dataItem = new ClientSheetReportItem();
				_items.add(dataItem);
			}
		}
	}
	//==================================================================================================================
	private final class FocusedObjectsQuery extends QueryMapper {

		private DbOperation _dbo;

		private ArrayList<Integer> _ids;
		private TreeMap<Integer, String> _names;

		public FocusedObjectsQuery(boolean useBrands, 
				ArrayList<Integer> ids, TreeMap<Integer, String> names) {
			_dbo = DbOperations.getFocusObjects(useBrands);
			_ids = ids;
			_names = names;
		}

		/**
		 * Reads the id from column 0 and the name from column 2. A repeated id adds another row,
		 * but only the last name for that id is kept.
		 */
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			int id = cursor.getInt(0);
			String name = cursor.getString(2);

			_ids.add(id);
			_names.put(id, name);
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

	}
	//==================================================================================================================
	private final class LocalSalesData extends QueryMapper {

		private DbOperation _dbo;

		private TreeSet<Date> _dates;
		private TreeMap<Integer, ClientSheetReportItem> _reportData;

		public LocalSalesData(boolean useBrand, Date lastDate, int clientID,
				TreeSet<Date> dates, TreeMap<Integer, ClientSheetReportItem> reportData) {

			_dbo = DbOperations.getLocalSalesData(useBrand, lastDate, clientID);
			_reportData = reportData;
			_dates = dates;

		}

		/**
		 * Once COLUMNS_COUNT distinct dates are collected, records on any other date are
		 * skipped; records on collected dates are still read.
		 */
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {

			// Columns are id, amount, then the date stored as a number. The date is converted by
			// DateUtils.from and truncated to the day, so sales at different times of one day
			// share a column.
			int id = cursor.getInt(0);
			double amount = cursor.getDouble(1);
			Date docDt = DateUtils.dateOnly(DateUtils.from(cursor.getDouble(2)));

			if (_dates.size() >= COLUMNS_COUNT && !_dates.contains(docDt))
				return true;

			ClientSheetReportItem item = _reportData.get(id);
			if (item == null) {
				item = new ClientSheetReportItem();
				_reportData.put(id, item);
			}

			// The date is added only after the check above, so a new date gets in only while fewer
			// than COLUMNS_COUNT are held, and the set never grows past that count.
			item.setAmountAtDate(docDt, amount);
			_dates.add(docDt);
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
	}
	//==================================================================================================================
	private final class HistorySalesDateQuery extends QueryMapper {

		private DbOperation _dbo;

		private TreeSet<Date> _dates;
		private TreeMap<Integer, ClientSheetReportItem> _reportData;

		public HistorySalesDateQuery(int clientId, 
				TreeSet<Date> dates, TreeMap<Integer, ClientSheetReportItem> reportData) {
			_dbo = DbOperations.getSalesHistory(clientId);

			_dates = dates;
			_reportData = reportData;
		}

		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {

			// The column order differs from the local query: id, then date, then amount.
			int id = cursor.getInt(0);
			Date docDt =
				DateUtils.dateOnly(DateUtils.from(cursor.getDouble(1)));

			double amount = cursor.getDouble(2);

			// Only dates that were already chosen are used, so this query never adds columns;
			// records on other dates are dropped.
			if (_dates.contains(docDt)) {
				ClientSheetReportItem item = _reportData.get(id);
				if (item == null) {
					item = new ClientSheetReportItem();
					_reportData.put(id, item);
				}
				item.setAmountAtDate(docDt, amount);
			}

			return true;
		}

		protected DbOperation getQuery() {
			return _dbo;
		}
	}
	//==================================================================================================================
	public int getReportTypeID() {
		// The view returns the same constant as its report type.
		return Attributes.Value.REPORT_CLIENT_KARTA;
	}

	public int getFieldCount() {
		return COLUMNS_COUNT;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		// Rows in row-index order, one per focus id.
		return _items;
	}
}
