/*
 * Loads the visits report rows from the database for the current agent, with an optional date
 * period and client taken from the filter arguments. The constructor reads those arguments and
 * builds a private QueryMapper whose database operation is fixed when the mapper is created. It
 * then runs the mapper through PersistentFacade and keeps the list the mapper filled. The view
 * reads rows by index and uses the column count of four.
 */
package ru.pelraro.android.optimum.core.reports.visits;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VisitsReportData implements IReportData{
	
	private class VisitsReportQueryMapper extends QueryMapper{

		/**
		 * The query captures the agent id and the full-name setting at construction time, so later
		 * changes to them need a new mapper.
		 */
		private DbOperation dbo;
		private ArrayList<VisitsReportItem> list = new ArrayList<VisitsReportItem>();
		
		public VisitsReportQueryMapper(Date begin, Date end, int clientId) {
			dbo = DbOperations.getVisitsReport(begin, end, Persons.getAgentId(), clientId, Person.isShowFullName());
		}
		
		@Override
		protected DbOperation getQuery(){
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			int column = 0;
			// The date is stored as a double and converted by DateUtils.from.
			Date visit_date = DateUtils.from(cursor.getDouble(column++));
			int visitTime = cursor.getInt(column++);
			String clientName = cursor.getString(column++);
			String clientAddress = cursor.getString(column++);
			String result = cursor.getString(column++);
			
			VisitsReportItem data  = new VisitsReportItem(visit_date, visitTime, clientName, clientAddress, result);
			
			list.add(data);
			
			return true;
		}
		
		public ArrayList<VisitsReportItem> getData(){
			return list;
		}
	}
	
	private ArrayList<VisitsReportItem> _items;
	
	public VisitsReportData(Context context, Bundle args){
		
		boolean containsDatePeriodFilter = args.containsKey(VisitsReportFilter.KEY_DATE_PERIOD);
		// With no date period in the arguments, both begin and end are passed to the query as
		// null.
		DatePeriod datePeriod = containsDatePeriodFilter ? (DatePeriod) args.getSerializable(VisitsReportFilter.KEY_DATE_PERIOD) : null;
		Date begin = datePeriod != null ? datePeriod.getStart() : null;
		Date end = datePeriod != null ? datePeriod.getEnd() : null;
		
		// -1 is passed on when no client is chosen.
		int clientId = args.getInt(VisitsReportFilter.KEY_CLIENT_ID, -1);
		
		_items = new ArrayList<VisitsReportItem>();
		
		VisitsReportQueryMapper queryLoader = new VisitsReportQueryMapper(begin, end, clientId);
		PersistentFacade.getInstance().execQuery(queryLoader);
		// Replaces the empty list with the rows the mapper collected during execQuery.
		_items = queryLoader.getData();
	}
	
	public ArrayList<? extends ReportItem> getReportData(){
		return _items;
	}
	
	public VisitsReportItem getItem(int index) {
		return _items.get(index);
	}
	
	public int getRowCount(){
		return _items.size();
	}
	
	// получение количеста колонок в отчете
	public int getFieldCount(){
		// Matches the four cases handled by VisitsReportView.getField and getFieldHeader.
		return 4;
	}
	
	// получение идентификатора отчета
	public int getReportTypeID(){
		return Attributes.Value.REPORT_VIZIT;
	}
}
