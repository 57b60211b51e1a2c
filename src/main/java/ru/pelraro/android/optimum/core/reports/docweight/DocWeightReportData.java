/*
 * Loads a document weight report from the database and keeps its rows together with running totals
 * of sum and weight. Construction reads the filter values from the Bundle under the
 * DocWeightReportFilter keys and runs a query through PersistentFacade with an inner mapper. The
 * mapper turns each record it handles into a DocWeightReportItem, appending it to the list and
 * adding to the outer totals. The list and totals are therefore rebuilt only by the constructor,
 * and the accessors expose the items, count and totals to the view.
 */
package ru.pelraro.android.optimum.core.reports.docweight;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocWeightReportData implements IReportData
{
	private ArrayList<DocWeightReportItem> _items;
	private Context _context;
	/**
	 * Sum of docSumRoubles over every item added, accumulated in handleRecord.
	 */
	private double _summ;
	/**
	 * Sum of docWeight over every item added, accumulated in handleRecord.
	 */
	private double _weight;
	
	public DocWeightReportData(Context context, Bundle args)
	{
		_context = context;
		
		loadData(args);
	}
	
	public int getItemCount()
	{
		return _items.size();
	}
	
	public double getTotalSumm()
	{
		return _summ;
	}
	
	public double getTotalWeight()
	{
		return _weight;
	}
	
	/**
	 * The index must lie between 0 and getItemCount() - 1, otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public DocWeightReportItem getItem(int index)
	{
		return _items.get(index);
	}
	
    private void loadData(Bundle args)
    {
        // Totals and list are reset before the query because handleRecord appends to them; without
        // a fresh list the mapper would have nowhere to add items.
        _summ = 0;
        _weight = 0;
        _items = new ArrayList<DocWeightReportItem>();
        
        // Missing keys fall back to -1 for type and client, false for shipping and a null period,
        // and a null period passes null start and end dates to the query.
        int docType = args.getInt(DocWeightReportFilter.KEY_DOCTYPE, -1);
        int client = args.getInt(DocWeightReportFilter.KEY_CLIENT, -1);
        boolean shipping = args.getBoolean(DocWeightReportFilter.KEY_SHIPPING, false);
        DatePeriod period = args.containsKey(DocWeightReportFilter.KEY_DATE_PERIOD) ? 
        		(DatePeriod)args.getSerializable(DocWeightReportFilter.KEY_DATE_PERIOD) : null;
        
        Date start = (period != null) ? period.getStart() : null;
        Date end = (period != null) ? period.getEnd() : null;
        
        DocWeightQueryMapper mapper = new DocWeightQueryMapper(docType, client, start, end, shipping);
        PersistentFacade.getInstance().execQuery(mapper);
    }
	
    public int getReportTypeID()
    {
	    return Attributes.Value.REPORT_DOC_WEIGHT;
    }

	@Override
    public ArrayList<? extends ReportItem> getReportData()
    {
	    return _items;
    }
	
	/**
	 * Non-static so that handleRecord can write to the outer _items, _summ and _weight.
	 */
	private class DocWeightQueryMapper extends QueryMapper
	{
		// Column indexes of the report query result
		private static final int STATUS = 0;
		private static final int DOC_NUMBER = 1;
		private static final int DOC_DATE = 2;
		private static final int DOC_ROUBLES = 3;
		private static final int CLIENT_ID = 4;
		private static final int REF_TYPE = 5;
		private static final int REF_PK = 6;
		private static final int CLIENT_SHORT_NAME = 7;
		private static final int CLIENT_ADDRESS = 8;
		private static final int DOC_WEIGHT = 9;
		
		private DbOperation _dbo;
		
		public DocWeightQueryMapper(int docType, int clientId, Date start, Date end, boolean shipping)
		{
			// The query is built once here from the filter values plus the current agent id and
			// the full-name setting, and getQuery returns that same operation.
			_dbo = DbOperations.getDocWeightReport(docType, clientId, start, end, Persons.getAgentId(), 
                    shipping, Person.isShowFullName());
		}
		
		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
            DocWeightReportItem item = new DocWeightReportItem();
            
            item.docId = cursor.getInt(REF_PK);
            item.docType = cursor.getInt(REF_TYPE);
            item.docNumber = cursor.getString(DOC_NUMBER);
            // The date column is read as a double and converted through DateUtils.from.
            item.docDate = DateUtils.from(cursor.getDouble(DOC_DATE));
            item.docSumRoubles = cursor.getDouble(DOC_ROUBLES);
            item.clientID = cursor.getInt(CLIENT_ID);
            item.clientShortName = cursor.getString(CLIENT_SHORT_NAME);
            item.clientAddress = cursor.getString(CLIENT_ADDRESS);
            // State is the status symbol followed by the document type letter; for example, status
            // 5 with type 0 gives "*" followed by the order letter string, and unknown codes
            // contribute empty parts.
            item.docState = getStatusChar(cursor.getInt(STATUS)) + getDocTypeSign(item.docType);
            item.docWeight = cursor.getDouble(DOC_WEIGHT);
            
            // Totals grow with each record, so getTotalSumm and getTotalWeight cover every row in
            // _items.
            _summ += item.docSumRoubles;
            _weight += item.docWeight;
            
            _items.add(item);
            
			return true;
		}
	}
	
	/**
	 * Maps status codes to one-character markers; codes 1, 4, 7 and 22 share "+", and any code not
	 * listed yields an empty string.
	 */
	private final String getStatusChar(int status)
	{
		switch (status)
		{
		case 1:
		case 4:
		case 7:
		case 22:
			return "+";
		case 5:
			return "*";
		case 15:
			return "#";
		case 16:
			return ">";
		case 17:
			return "^";
		case 18:
			return "<";
		case 19:
			return "x";
		case 20:
			return "!";
		case 21:
			return "~";
		}
		
		return "";
	}
	
	/**
	 * Only types 0, 1 and 2 have a localized letter, so any other type adds nothing to docState.
	 */
	private final String getDocTypeSign(int docType)
	{
		switch (docType) 
		{
		case 0:
			return _context.getString(R.string.IDS_ORDER_LETTER);
		case 1:
			return _context.getString(R.string.IDS_NAKL_LETTER);
		case 2:
			return _context.getString(R.string.IDS_NAKL_KIS_LETTER);
		default:
			break;
		}
		
		return "";
	}
}
