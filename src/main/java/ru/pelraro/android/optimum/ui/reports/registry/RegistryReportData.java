/*
 * Loads the registry report rows for one date range from the database when it is constructed, and
 * hands them out by index. The constructor moves the end date forward one day, creates the item
 * list and then calls loadData. loadData builds an inner query mapper that reads the agent id and
 * gets the registry operation for the two dates. It then runs that mapper through PersistentFacade
 * and copies the mapper's collected items into _items.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

/** Defines data source for Registry report
 */
public class RegistryReportData implements IReportData {


	private Date _startDate;
	private Date _endDate;
	private ArrayList<RegistryReportItem> _items;


	public RegistryReportData(Date startDate, Date endDate)  {
		_startDate = startDate;
		// Adds one day to the given end date, so an end date of the 10th becomes the 11th; the
		// query and getReportEndDate both use this shifted value.
		_endDate = DateUtil.addDays(endDate,1);	
		_items = new ArrayList<RegistryReportItem>();
		// Must follow the creation of _items, because loadData adds into that list.
		loadData();
	}

	public int getReportTypeID(){
		return 40000120;
	}


	/**
	 * Delegates to ArrayList.get, so an index outside 0 to getItemCount()-1 throws.
	 */
	public RegistryReportItem getItem(int rowIndex) {
		return _items.get(rowIndex);
	}

	public int getItemCount() {
		return _items.size();
	}



	private final void loadData() {
		RegistryQueryMapper mapper = new RegistryQueryMapper(_startDate, _endDate);
		// Items reach _items only through the mapper's own list, which is copied after this call
		// returns.
		PersistentFacade.getInstance().execQuery(mapper);
		_items.addAll(mapper.getData());
	}

	public Date getReportStartDate() {
		return _startDate;		
	}

	public Date getReportEndDate() {
		return _endDate;
	}


	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IReportData#getReportData()
	 */
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}


	private class RegistryQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		int agentId;
		private ArrayList<RegistryReportItem> _list;

		public RegistryQueryMapper(Date startDate, Date endDate) {
			super();
			agentId = Persons.getAgentId();
			_list  = new ArrayList<RegistryReportItem>();
			_dbo = DbOperations.getRegistryReportData(startDate, endDate, agentId);
			// This inner class writes the outer report's date fields, and loadData passes them the
			// same values, so they are left unchanged.
			_startDate = startDate;
			_endDate = endDate;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}


		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			RegistryReportItem item = new RegistryReportItem();
			// Cursor column 0 is not read; columns 1 through 8 fill the item fields in order.
			item.paymentTypeServ = c.getInt(1);
			item.docId = c.getString(2);
			// The date column is read as a double and converted by DateUtil.from.
			item.date = DateUtil.from(c.getDouble(3));
			item.client = c.getString(4);
			item.address = c.getString(5);
			item.debtSum = c.getDouble(6);
			item.paymentType = c.getString(7);
			item.docSum = c.getDouble(8);

			if (item != null) _list.add(item);
			return true;
		}

		public ArrayList<RegistryReportItem> getData() {
			return _list;
		}

	}




}
