/*
 * Loads the documents of the current agent within a date range. The constructor runs a query
 * mapper through the persistence facade, and the rows are then served by index and as report
 * items. The inner mapper turns each cursor row into an item and sets the amount's sign by
 * document type. It also runs a second query per document to get its print copy count. Items are
 * loaded only once, so other dates need a new instance.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportWareData implements IReportData {
	private ArrayList<FinalReportWareItem> _items;
	private boolean _extMode;
	private Date _startDate;
	private Date _endDate;
	
	public FinalReportWareData(Date startDate, Date endDate, boolean extMode) {
		_extMode = extMode;
		_startDate = startDate;
		_endDate = endDate;
		
		loadData();
	}
	
	public int getItemCount() {
		return _items.size();
	}
	
	public FinalReportWareItem getItem(int index) {
		return _items.get(index);
	}
	
	private final void loadData() {
		int agentID = Persons.getAgentId();
		WaresQueryMapper mapper = 
			new WaresQueryMapper(_startDate, _endDate, agentID, _extMode);
		
		PersistentFacade.getInstance().execQuery(mapper);
		// Items come from the mapper once execQuery has fed it every record.
		_items = mapper.getData();
	}
	
	private class WaresQueryMapper extends QueryMapper {
		private boolean _extMode;
		private Date _startDate;
		private Date _afterEndDate;
		private int _agentId;
		private ArrayList<FinalReportWareItem> _list;
		
		public WaresQueryMapper(Date startDate, Date endDate, int agentId, boolean extMode) {
			_extMode = extMode;
			_startDate = startDate;
			// Both queries get the day after endDate as their upper bound; for example, an end on
			// day N is passed as day N+1.
			_afterEndDate = DateUtil.addDays(endDate, 1);
			_agentId = agentId;
			_list = new ArrayList<FinalReportWareItem>();
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.
				getFinalReportWares(_startDate, _afterEndDate, _agentId, _extMode);
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			FinalReportWareItem item = new FinalReportWareItem();

			// Cursor columns are read by position: 0 id, 1 number, 2 type, 3 date stored as a
			// double, 4 amount. The id is used only for the copy count query.
			int orId = c.getInt(0);
			item.orNumber = c.getString(1);
			item.orDate = DateUtil.from(c.getDouble(3));
			
			int orType = c.getInt(2);
			// The type code is turned into a document type only to read its display name.
			final DocumentType dt = DocumentTypes.get(orType);
			item.orTypeName = dt.name();

			// document types 71 and 80 keep the amount positive, all others negate it
			switch (orType) {
			case 71:
			case 80:
				item.orItemsAmount = c.getDouble(4);
				break;
			default:
				// Example: an amount of 150.0 on any other type is stored as -150.0.
				item.orItemsAmount = -c.getDouble(4);
				break;
			}
			
			int copies = 0;
			DbOperation dboCopies = DbOperations.
				getFinalReportWaresDocPrintCopies(_startDate, _afterEndDate, _agentId, orId, _extMode);
			
			// One extra query per row; if it returns null, the count stays at 0.
			Integer result = PersistentFacade.getInstance().get(Integer.class, dboCopies);
			if (result != null) {
				copies = result.intValue();
			}
			
			item.printCopiesCount = copies;
			_list.add(item);
			return true;
		}
		
		public ArrayList<FinalReportWareItem> getData() {
			return _list;
		}		
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
}
