/*
 * Lists the agent's documents for the date chosen in DaySummaryReportFilter, one row per document
 * with its number, sum and amount, followed by a totals row. loadData runs a query through
 * DaySummaryQueryMapper, which turns each cursor record into a DaySummaryItem, and then appends
 * the totals. The constructor creates the filter first because loadData reads its date. Clicking a
 * row opens its document, except on the totals row, which is marked by orID -1.
 */
package ru.pelraro.android.optimum.ui.reports.daysummary;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.data.ReportDataController;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * "Report" to print summary information by day.<br>
 * 
 */
public class DaySummaryReport extends Report {

	/**
	 * Holds the query rows in cursor order, then the totals row as the last element; getRowCount
	 * includes it.
	 */
	private ArrayList<DaySummaryItem> _items;

	private DaySummaryReportFilter _filter;
	
	public DaySummaryReport() {
		createFilter();
		loadData();		
	}
	
	@Override
	public void update() {
		loadData();
	}
	
	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}
	
	private void createFilter() {
		DaySummaryReportFilter.Parameters params = new DaySummaryReportFilter.Parameters();
		params.reportDateCaption = OptimumApplication.app().getString(R.string.ReportDateCaption);
		_filter = new DaySummaryReportFilter(params);		
	}
	
	public void handleItemClick(int position, ReportDataController dc) {
		// -1 marks the totals row, which has no document to open.
		final int orID = _items.get(position).orID;
		if (orID != -1) {
			final int masterFID = Persons.getAgent().id();
			// The document id pairs the row's document id with the current agent's id.
			Document.ID id = new Document.ID(orID, masterFID);
			dc.showDocument(id);
		}
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_ITOGO_DAY;
	}

	@Override
	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_ITOGO_DAY);
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getFieldCount() {
		// Three fixed columns: number, sum and amount, in the same index order used by getField
		// and getFieldHeader.
		return 3;
	}

	@Override
	public String getField(final int rowIndex, final int fieldIndex) {

		final DaySummaryItem item = _items.get(rowIndex);
		String text;

		switch (fieldIndex) {
		case 0:
			text = item.orNumber;
			break;
		case 1:
			text = ToString.money(item.orSumRoubles);
			break;
		case 2:
			text = ToString.amount(item.sum_amount);
			break;
		default:
			text = "";
		}

		return text;
	}

	@Override
	public String getFieldHeader(final int fieldIndex) {
		String text;
		switch (fieldIndex) {
		case 0:
			text = OptimumApplication.app().getString(R.string.report_day_doc_number);
			break;
		case 1:
			text = OptimumApplication.app().getString(R.string.report_day_sum);
			break;
		case 2:
			text = OptimumApplication.app().getString(R.string.report_day_count);
			break;
		default:
			text = "";
		}
		return text;
	}

	private void loadData() {
		// Both flags are always true and are passed straight to the query builder.
		boolean bOrder = true;
		boolean bNakl = true;
		Date date = _filter.getReportDate();

		DaySummaryQueryMapper mapper = new DaySummaryQueryMapper(bOrder, bNakl, date);
		PersistentFacade.getInstance().execQuery(mapper);

		_items = mapper.getData();

		
		// Sums the query rows before the totals row is added. For example, rows with sums 100.5
		// and 20 give a totals sum of 120.5, and with no rows the totals row holds 0 and 0.
		double m_sumAmount = 0;
		double m_sumRoubles = 0;
		for (DaySummaryItem mpi : _items) {
			m_sumAmount += mpi.sum_amount;
			m_sumRoubles += mpi.orSumRoubles;

		}
		DaySummaryItem totals = new DaySummaryItem();
		totals.orID = -1;
		totals.orNumber = OptimumApplication.app().getString(R.string.DaySummaryReportTotal);
		totals.orSumRoubles = m_sumRoubles;
		totals.sum_amount = m_sumAmount;
		_items.add(totals);
	}

	/**
	 * The mapper fills the fields from the cursor for document rows, while loadData fills them
	 * from the running sums for the totals row.
	 */
	private class DaySummaryItem extends ReportItem {
		public String orNumber;
		public Double orSumRoubles;
		public Double sum_amount;
		public int orID;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
	
	private class DaySummaryQueryMapper extends QueryMapper {
		/**
		 * handleRecord adds to this list once per record; getData returns this same list, which
		 * loadData then appends the totals to.
		 */
		private ArrayList<DaySummaryItem> list = new ArrayList<DaySummaryItem>();
		private DbOperation dbo;

		public DaySummaryQueryMapper(boolean bOrder, boolean bNakl, Date date) {
			int agentId = Persons.getAgentId();
			dbo = DbOperations.getDaySummaryReport(bOrder, bNakl, date, agentId);
		}

		@Override
		protected DbOperation getQuery() { return dbo; }

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			DaySummaryItem item = new DaySummaryItem();
			// Column positions follow the query: 0 is the number, 1 the sum, 2 the amount and 3
			// the document id.
			item.orNumber = c.getString(0);
			item.orSumRoubles = c.getDouble(1);
			item.sum_amount = c.getDouble(2);
			item.orID = c.getInt(3);

			list.add(item);

			return true;
		}

		public ArrayList<DaySummaryItem> getData() { return list; }
	}


}
