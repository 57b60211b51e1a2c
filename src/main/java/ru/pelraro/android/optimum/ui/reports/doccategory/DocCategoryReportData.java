/*
 * Loads the rows of the document-category report for a date range and keeps them for the view. The
 * constructor stores the dates and loads at once: loadData runs an inner query mapper through
 * PersistentFacade, whose handleRecord turns each cursor row into a DocCategoryReportItem, and the
 * collected rows are then added to _items. loadData is private and called only from the
 * constructor, so a new range needs a new instance.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;

public class DocCategoryReportData implements IReportData {

	private ArrayList<DocCategoryReportItem> _items;
	private String _category;
	private Date _startDate;
	private Date _endDate;



	public DocCategoryReportData(Date startDate, Date endDate) {
		_category = "";

		_startDate = startDate;
		// The stored end date is one day after the chosen one, and the query is built with this
		// shifted value; for example, an end date of the 10th is kept as the 11th.
		_endDate = DateUtil.addDays(endDate, 1);

		_items = new ArrayList<DocCategoryReportItem>();

		loadData();
	}

	
	public int getReportTypeID() {
		return 40000120;
	}

	public DocCategoryReportItem getItem(int i) {
		return _items.get(i);
	}

	public String getCategory() {
		return _category;
	}

	public int getItemCount() {
		return _items.size();
	}

	public int getGroupingFieldCount() {
		return 4;
	}
	
	private final void loadData() {
		DocCategoryQueryMapper mapper = new DocCategoryQueryMapper(_startDate,
				_endDate);
		PersistentFacade.getInstance().execQuery(mapper);
		_items.addAll(mapper.getData());
	}

	private class DocCategoryQueryMapper extends QueryMapper {

		private ArrayList<DocCategoryReportItem> _list;
		private DbOperation _dbo;

		public DocCategoryQueryMapper(Date startDate, Date endDate) {

			_list = new ArrayList<DocCategoryReportItem>();

			_dbo = DbOperations.getDocCategoryReport(startDate, endDate);

			_startDate = startDate;
			_endDate = endDate;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			// Columns are read by position, so the query's result must list the category text
			// first and then three numeric values.
			int index = 0;
			DocCategoryReportItem item = new DocCategoryReportItem();
			item.category = c.getString(index++);
			item.unOfMeasure1 = c.getDouble(index++);
			item.unOfMeasure2 = c.getDouble(index++);
			item.unOfMeasure3 = c.getDouble(index++);
			if (item != null)
				_list.add(item);

			return true;
		}

		public ArrayList<DocCategoryReportItem> getData() {
			return _list;
		}
	}

	@Override
	public ArrayList<? extends ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem> getReportData() {
		// Returns the live list rather than a copy, so a caller's changes to it show up in getItem
		// and getItemCount.
		return _items;
	}
}
