/*
 * Builds the rows of the events completeness report from a settings bundle. The constructor reads
 * the date period, the agent codes and the sort field from the bundle. It runs a query through the
 * nested mapper, which turns each cursor row into one item, and then sorts the collected list in
 * place. getReportData returns that same sorted list.
 */
package ru.pelraro.android.optimum.core.reports.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class EventsComletenessData implements IReportData
{
	/**
	 * The mapper's own list, taken without a copy and sorted once in the constructor.
	 */
	private final ArrayList<EventsCompletenessItem> _items;
	
	/**
	 * Supplies the prepared operation through getQuery and, for each result row, appends one item
	 * to list in cursor order.
	 */
	private class EventComletenessMapper extends QueryMapper
	{
		private DbOperation dbo;
		
		private ArrayList<EventsCompletenessItem> list = new ArrayList<EventsCompletenessItem>();
		
		 public EventComletenessMapper(Date start, Date end, ArrayList<Integer> agentCodes)
		 {
			 // A missing agent list is replaced by an empty one before it reaches the query
			 // builder, which decides how an empty list filters.
			 if (agentCodes == null)
				 agentCodes = new ArrayList<Integer>();
			 
			 this.dbo = DbOperations.getEventsCompletenessReportData(start, end, agentCodes);
		 }

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// Columns are read by position: 0 is the agent code resolved to a person, 1 the total
			// and 2 the completed count, matching the constructor's total-then-completed order.
			EventsCompletenessItem item = new EventsCompletenessItem(
					/* agent code */Persons.getClient(cursor.getInt(0)),  
					/* total events */cursor.getInt(1), 
					/* completed events */cursor.getInt(2));
			
			list.add(item);
			return true;
		}
		
		 public ArrayList<EventsCompletenessItem> getData()
		 {
			 return list;
		 }

		@Override
		protected DbOperation getQuery()
		{
			return dbo;
		}
	}
	
	@SuppressWarnings("unchecked")
	public EventsComletenessData(Bundle params)
	{
		DatePeriod period = null;
		// Without the period key both bounds stay null and go to the query as null.
		if (params.containsKey(EventsCompletenessFilter.KEY_DATE_PERIOD))
			period = (DatePeriod)params.getSerializable(EventsCompletenessFilter.KEY_DATE_PERIOD);
		
		Date start = period != null ? period.getStart() : null;
		Date end = period != null ? period.getEnd() : null;
		ArrayList<Integer> agentCodes = params.getIntegerArrayList(EventsCompletenessFilter.KEY_AGENT);
		
		EventComletenessMapper mapper = new EventComletenessMapper(start, end, agentCodes);
		PersistentFacade.getInstance().execQuery(mapper);
		
		_items = mapper.getData();
		
		// Defaults to -1 when the key is missing, which reaches the default branch, so rows are
		// ordered by name only.
		final int sortField = params.getInt(EventsCompletenessFilter.KEY_SORT_FIELD, -1);
		
		Collections.sort(_items, new Comparator<EventsCompletenessItem>()
		{
			@Override
			public int compare(EventsCompletenessItem item1, EventsCompletenessItem item2)
			{
				int res = 0;
				
				// Case 0 orders by completed count and case 1 by percent, both descending, each
				// breaking ties with the other. Example under 0: items with 5 of 10 and 5 of 5 tie
				// on count 5, so the 100% item comes before the 50% one.
				switch (sortField)
				{
				case 0: 
					// total completed
					res = item2.getCompletedCount() - item1.getCompletedCount();
					if (res == 0)
						res = Double.compare(item2.getPercent(), item1.getPercent());
					break;
					
				case 1:
					// percent
					res = Double.compare(item2.getPercent(), item1.getPercent());
					if (res == 0)
						res = item2.getCompletedCount() - item1.getCompletedCount();
					break;
					
				default:
					break;
				}
				
				// Any tie left, including every pair under an unhandled sort field, falls back to
				// ascending agent name.
				if (res != 0)
					return res;
				
				// sort by name
				return item1.getAgent().name().compareTo(item2.getAgent().name()); 
			}
		});
	}

	@Override
	public ArrayList<EventsCompletenessItem> getReportData()
	{
		return _items;
	}

}
