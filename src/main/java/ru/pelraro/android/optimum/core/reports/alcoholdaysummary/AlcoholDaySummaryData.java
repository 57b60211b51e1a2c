/*
 * Builds the rows of a one-day alcohol summary report for the current agent. A query mapper turns
 * each database row into an item, then loadData appends a final total row that sums all rows. The
 * constructor runs the query at once, so the object is ready for the row and field getters that
 * the report view calls by index. Each row splits money and quantities into alcoholic,
 * non-alcoholic and total parts.
 */
package ru.pelraro.android.optimum.core.reports.alcoholdaysummary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AlcoholDaySummaryData implements IReportData {

	private Date _date;
	private Context _context;
	private ArrayList<AlcoholDaySummaryItem> _items;
	
	public AlcoholDaySummaryData(Context context, Date date) {
		_date = date;
		_context = context;
		_items = new ArrayList<AlcoholDaySummaryItem>();

		// Must come after _context is set, since the total row's label is read from resources
		// during loading.
		loadData();
	}
	
	private void loadData() {
		AlcoholDaySummaryQueryMapper mapper = new AlcoholDaySummaryQueryMapper(_date);
		PersistentFacade.getInstance().execQuery(mapper);
		// The list created in the constructor is replaced by the mapper's list, so only queried
		// rows plus the total row remain.
		_items = mapper.getData();
		
		double orSumTotal = 0;
		double orSumAlc = 0;
		double orSumNonAlc = 0;
		int sumEvacAlc = 0;
		int sumEvacNonAlc = 0;
		int sumEvacTotal = 0;
		// Sums run over query rows only, before the total row is added; with no rows the total row
		// holds zeros.
		for (AlcoholDaySummaryItem item : _items) {
			sumEvacTotal += item.sumAmountTotal;
			sumEvacAlc += item.sumAmountAlc;
			sumEvacNonAlc += item.sumAmountNonAlc;

			orSumTotal += item.orSumRoublesTotal;
			orSumAlc += item.orSumRoublesAlc;
			orSumNonAlc += item.orSumRoublesNonAlc;
		}
		AlcoholDaySummaryItem totalItem = new AlcoholDaySummaryItem();
		// An ID of -1 marks the total row, which is always the last item, so getRowCount is one
		// more than the query's row count.
		totalItem.orID = -1;
		totalItem.orNumber = _context.getString(R.string.DaySummaryReportTotal);
		totalItem.orSumRoublesTotal = orSumTotal;
		totalItem.orSumRoublesAlc = orSumAlc;
		totalItem.orSumRoublesNonAlc = orSumNonAlc;
		totalItem.sumAmountAlc = sumEvacAlc;
		totalItem.sumAmountNonAlc = sumEvacNonAlc;
		totalItem.sumAmountTotal = sumEvacTotal;
		_items.add(totalItem);
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}
	
	public AlcoholDaySummaryItem getItem(int location) {
		return _items.get(location);
	}
	
	public int getRowCount() {
		return _items.size();
	}
	
	public int getFieldCount() {
		// Matches the seven columns, 0 to 6, that AlcoholDaySummaryReport.getField reads from each
		// item.
		return 7;
	}

	private class AlcoholDaySummaryQueryMapper extends QueryMapper {

		private DbOperation dbo;
		private ArrayList<AlcoholDaySummaryItem> list = 
				new ArrayList<AlcoholDaySummaryItem>();

		public AlcoholDaySummaryQueryMapper(Date date) {
			// The query is fixed at construction for the given date and the agent ID from Persons.
			dbo = DbOperations.getAlcoholDaySummaryReport(date, Persons
					.getAgentId());
		}

		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			AlcoholDaySummaryItem item = new AlcoholDaySummaryItem();
			item.orNumber = cursor.getString(0);
			item.orSumRoublesAlc = cursor.getDouble(1);
			item.orSumRoublesNonAlc = cursor.getDouble(2);
			// Only the alcoholic and non-alcoholic parts come from the cursor and totals are
			// derived here, so 100.0 alcoholic and 50.0 non-alcoholic give 150.0.
			item.orSumRoublesTotal = item.orSumRoublesAlc + item.orSumRoublesNonAlc;
			item.sumAmountAlc = cursor.getInt(3);
			item.sumAmountNonAlc = cursor.getInt(4);
			item.sumAmountTotal = item.sumAmountAlc + item.sumAmountNonAlc;
			item.orID = cursor.getInt(5);

			list.add(item);
			return true;
		}

		public ArrayList<AlcoholDaySummaryItem> getData() {
			return list;
		}
	
	}

	public int getReportTypeID() {
		return Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY;
	}
}
