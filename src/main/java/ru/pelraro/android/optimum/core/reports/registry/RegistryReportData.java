/*
 * Loads the registry report rows for a date period and the current agent as soon as it is
 * constructed. The constructor stores the period, shifts the end date, then runs a query mapper
 * through PersistentFacade. The mapper turns each cursor row into a RegistryReportItem, and the
 * collected list is appended to _items, which every getter reads afterwards.
 */
package ru.pelraro.android.optimum.core.reports.registry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class RegistryReportData implements IReportData {

	private Date _startDate;
	private Date _endDate;
	
	private ArrayList<RegistryReportItem> _items;
	
	public RegistryReportData(Date start, Date end){
		_startDate = start;
		_endDate = end;
		// A non-null end date is moved one day forward before the query, so a period ending on day
		// N is queried up to day N+1; getReportEndDate returns this shifted value.
		if (_endDate != null)
			_endDate = DateUtils.addDays(_endDate, 1);
		_items = new ArrayList<RegistryReportItem>();
		loadData();
	}
	
	public RegistryReportItem getItem(int i){
		return _items.get(i);
	}
	
	public int getItemCount(){
		return _items.size();
	}
	
	/**
	 * Must run after _items is created, since the mapper's rows are appended to it.
	 */
	private final void loadData(){
		RegistryQueryMapper mapper = new RegistryQueryMapper(_startDate, _endDate);
		
		PersistentFacade.getInstance().execQuery(mapper);
		_items.addAll(mapper.getData());
		
	}
	
	public Date getReportStartDate(){
		return _startDate;
	}
	
	public Date getReportEndDate(){
		return _endDate;
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData(){
		return _items;
	}
	
	
	private class RegistryQueryMapper extends QueryMapper{

		/**
		 * Initialized before the constructor body runs, so the query built there gets the agent
		 * id.
		 */
		int agentId = Persons.getAgentId();
		
		public RegistryQueryMapper(Date startDate, Date endDate){
			_dbo = DbOperations.getRegistryReportData(startDate, endDate, agentId);
			_startDate = startDate;
			_endDate = endDate;
		}
		
		private DbOperation _dbo;
		private ArrayList<RegistryReportItem> _list = new ArrayList<RegistryReportItem>();
		
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			
			// Cursor column 0 is not read; docId, date, client, address and docSum come from
			// columns 1 to 5, with the date converted from a stored number.
			RegistryReportItem item = new RegistryReportItem();
			item.docId = cursor.getString(1);
			item.date = DateUtils.from(cursor.getDouble(2));
			item.client = cursor.getString(3);
			item.address = cursor.getString(4);
			item.docSum = cursor.getDouble(5);
	
			_list.add(item);
			
			return true;
		}
		
		public ArrayList<RegistryReportItem> getData(){
			return _list;
		}
	}

	public int getReportTypeID() {
		// Passed by RegistryReportPrintable as the report type id of its print form.
		return 40000120;
	}

}
