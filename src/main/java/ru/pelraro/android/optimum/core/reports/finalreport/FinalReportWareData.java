/*
 * Loads the documents shown in the final report's ware table for the current agent over a date
 * range, one item per document. The constructor stores the period and mode and queries at once, so
 * each instance is ready to read. The inner mapper builds its query from the period, agent and
 * mode and turns each cursor row into a FinalReportWareItem. For each document it also runs a
 * second query to get the print-copy count.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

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
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class FinalReportWareData implements IReportData {
	
	public FinalReportWareData (Date startDate, Date endDate, boolean extMode) {
		_extMode = extMode;
		_startDate = startDate;
		_endDate = endDate;
		// Loading comes last because loadData reads the fields set just before it.
		loadData();
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public FinalReportWareItem getItem(int position) {
		return _items.get(position);
	}
	
	private final void loadData () {
		// Items are limited to the agent returned here at load time.
		int agentId = Persons.getAgentId();
		
		WaresQueryMapper mapper = new WaresQueryMapper(_startDate, _endDate, agentId, _extMode);
		PersistentFacade.getInstance().execQuery(mapper);
		// The list is the mapper's own, filled while the query ran, and it is not copied.
		_items = mapper.getData();
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.core.reports.IReportData#getReportData()
	 */
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
	
	private class WaresQueryMapper extends QueryMapper {		
	    private int _agentId;
	    private boolean _extMode;
	    private Date _startDate;
	    private Date _afterEndDate;
	    private ArrayList<FinalReportWareItem> _list;
	    
	    public WaresQueryMapper (Date startDate, Date endDate, int agentId, boolean extMode) {	    	
	    	_extMode = extMode;
	    	_startDate = startDate;
	    	// Both queries get endDate plus one day as their upper bound instead of endDate
	    	// itself.
	    	_afterEndDate = DateUtils.addDays(endDate, 1);
	    	_agentId = agentId;
	    	_list = new ArrayList<FinalReportWareItem>();
	    }
	    
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getFinalReportWares(_startDate, _afterEndDate, _agentId, _extMode);
		}

		/* (non-Javadoc)
		 * @see ru.pelraro.android.optimum.database.persistent.QueryMapper#handleRecord(android.database.Cursor, android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			FinalReportWareItem item = new FinalReportWareItem();
			// Column positions come from the index constants below and must match the column order
			// returned by getFinalReportWares.
			int docId = cursor.getInt(DOC_ID_INDEX);
			item.orNumber = cursor.getString(DOC_NUMBER_INDEX);
			item.orDate = DateUtils.from(cursor.getDouble(DATE_INDEX));	
			int docType = cursor.getInt(DOC_TYPE_INDEX);
			DocumentType docprop= DocumentType.get(docType);
			item.orTypeName = docprop.name();
			// A stored total of 150.0 stays 150.0 for types 71 and 80 and becomes -150.0 for any
			// other type; FinalReportWarePrintable later drops the sign again with Math.abs.
			double totalSum = cursor.getDouble(TOTAL_SUM_INDEX);
			// document types 71 and 80 keep their sign, all others are negated
			if (docType == 71 || docType == 80) {
				item.orItemsAmount = totalSum;
			} else {
				item.orItemsAmount = -1 * totalSum;
			}
			// Runs one extra query per document row, using the same period, agent and mode as the
			// outer query.
			DbOperation op = DbOperations.getFinalReportWaresDocPrintCopies(_startDate, _afterEndDate, _agentId,
					docId, _extMode);
			Integer copies = PersistentFacade.getInstance().get(Integer.class, op);
			// A null count is stored as zero.
			item.printCopiesCount = copies != null ? copies : 0;

			_list.add(item);			
			return true;
		}

		
		public ArrayList<FinalReportWareItem> getData() {
			return _list;
		}
		
 	}
	
	// indexes of columns in the cursor
	private static final int DOC_ID_INDEX = 0;
	private static final int DOC_NUMBER_INDEX = 1;
	private static final int DOC_TYPE_INDEX = 2;
	private static final int DATE_INDEX = 3;
	private static final int TOTAL_SUM_INDEX = 4;

	/**
	 * Null until the constructor's loadData runs; after that, the same list backs getItem,
	 * getItemCount and getReportData.
	 */
	private ArrayList<FinalReportWareItem> _items;
	private boolean _extMode;
	private Date _startDate;
	private Date _endDate;
}
