/*
 * Builds a one-day report of the current agent's documents, with alcoholic and non-alcoholic money
 * sums and quantities, and shows it as a seven-column table. The constructor creates the date
 * filter and then loads data, and update reloads using whatever date the filter holds at that
 * moment. loadData runs the inner query mapper, which turns cursor rows into items, and then
 * appends a totals row whose ID is -1. getField and getFieldHeader map the same column indexes, 0
 * to 6, onto item fields and captions, and handleItemClick opens the document behind any row
 * except the totals row.
 */
package ru.pelraro.android.optimum.ui.reports.alcoholdaysummary;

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

public class AlcoholDaySummaryReport extends Report
{
	private AlcoholDaySummaryReportFilter _filter;
	
	private ArrayList<DaySummaryItem> _items;
	
	/**
	 * Column count; it must match the cases 0 to 6 handled in getField and getFieldHeader.
	 */
	private static final int _fileds_count = 7;
	
	public AlcoholDaySummaryReport()
	{
		// The filter must exist before loadData runs, because loadData reads the report date from
		// _filter.
		createFilter();
		loadData();
	}
	
    @Override
    public void update()
    {
        loadData();
    }
    
    @Override
    public CompositeFilter getFilter()
    {
        return _filter;
    }
	
    private void createFilter()
    {
        AlcoholDaySummaryReportFilter.Parameters params = new AlcoholDaySummaryReportFilter.Parameters();
        params.reportDateCaption = OptimumApplication.app().getString(R.string.ReportDateCaption);
        _filter = new AlcoholDaySummaryReportFilter(params);
    }
    
    /**
     * The row indexes _items directly, so the last row is the totals row; its orID of -1 keeps it
     * from opening anything. Every other row opens the document built from its ID and the current
     * agent's id as master.
     */
    public void handleItemClick(int row, ReportDataController dc)
    {
        DaySummaryItem item = _items.get(row);
        if (item.orID != -1)
        {
            int masterFID = Persons.getAgent().id();
            Document.ID id = new Document.ID(item.orID, masterFID);
            dc.showDocument(id);
        }
    }
    
    @Override
    public int getReportType()
    {
        return Attributes.Value.REPORT_ALCOHOL_ITOGO_DAY;
    }

    @Override
    public String getReportCaption()
    {
        return OptimumApplication.app().getString(R.string.REPORT_ITOGO_DAY);
    }

    @Override
    public int getRowCount()
    {
        // Includes the appended totals row, so the count is at least 1 even when the query returns
        // no rows.
        return _items.size();
    }

    @Override
    public int getFieldCount()
    {
        return _fileds_count;
    }

    @Override
    public String getField(int row, int fieldIndex)
    {
        // An index outside 0 to 6 leaves the empty string.
        String result = "";
        DaySummaryItem item = _items.get(row);
        switch (fieldIndex)
        {
            case 0:
                result = item.orNumber;
                break;
            case 1:
                result = ToString.money(item.orSumRoublesAlc);
                break;
            case 2:
                result = ToString.money(item.orSumRoublesNonAlc);
                break;
            case 3:
                result = ToString.money(item.orSumRoublesTotal);
                break;
            case 4:
                result = ToString.amount(item.sumAmountAlc);
                break;
            case 5:
                result = ToString.amount(item.sumAmountNonAlc);
                break;
            case 6:
                result = ToString.amount(item.sumAmountTotal);
                break;                
        }
        
        return result;
    }

    @Override
    public String getFieldHeader(int fieldIndex)
    {
        String result = "";
        // Captions repeat because columns 1 to 3 hold money and columns 4 to 6 hold quantities,
        // each split the same way into alcoholic, non-alcoholic and total.
        switch (fieldIndex)
        {
            case 0:
                result = OptimumApplication.app().getString(R.string.report_day_doc_number);
                break;
            case 1:
				result = OptimumApplication.app().getString(R.string.report_day_alcoholic);
				break;
			case 2:
				result = OptimumApplication.app().getString(R.string.report_day_non_alcoholic);
				break;
			case 3:
				result = OptimumApplication.app().getString(R.string.report_day_total);
				break;		
            case 4:
				result = OptimumApplication.app().getString(R.string.report_day_alcoholic);
				break;
			case 5:
				result = OptimumApplication.app().getString(R.string.report_day_non_alcoholic);
				break;
			case 6:
				result = OptimumApplication.app().getString(R.string.report_day_total);
				break;
        }

        return result;
    }
    
    private void loadData()
    {
        Date date = _filter.getReportDate();
        DaySummaryQueryMapper mapper = new DaySummaryQueryMapper(date);
        PersistentFacade.getInstance().execQuery(mapper);
        
        // Each call replaces _items with the mapper's new list, so repeated updates do not stack
        // up extra totals rows.
        _items = mapper.getData();
        
        // Quantities are summed as int and money as double. For example, rows with (alc 100.50,
        // non-alc 20.00) and (alc 50.00, non-alc 0) give a totals row with alc 150.50, non-alc
        // 20.00 and total 170.50.
        int m_sumAmountTotal = 0;
        int m_sumAmountAlch = 0;
        int m_sumAmountNonAlch = 0;
        double m_sumRoublesTotal = 0;
        double m_sumRoublesAlch = 0;
        double m_sumRoublesNonAlch = 0;
        
        for (DaySummaryItem item : _items)
        {
            m_sumAmountTotal += item.sumAmountTotal;
            m_sumAmountAlch += item.sumAmountAlc;
            m_sumAmountNonAlch += item.sumAmountNonAlc;
            m_sumRoublesTotal += item.orSumRoublesTotal;
            m_sumRoublesAlch += item.orSumRoublesAlc;
            m_sumRoublesNonAlch += item.orSumRoublesNonAlc;
        }
        
        // Add total
        DaySummaryItem total = new DaySummaryItem();
        // -1 marks the totals row so that handleItemClick will not try to open a document for it.
        total.orID = -1;
        total.orNumber = OptimumApplication.app().getString(R.string.DaySummaryReportTotal);
        total.orSumRoublesTotal = m_sumRoublesTotal;
        total.orSumRoublesAlc = m_sumRoublesAlch;
        total.orSumRoublesNonAlc = m_sumRoublesNonAlch;
        total.sumAmountAlc = m_sumAmountAlch;
        total.sumAmountNonAlc = m_sumAmountNonAlch;
        total.sumAmountTotal = m_sumAmountTotal;
        // The totals row is appended after the query rows, so it shows as the last row.
        _items.add(total);
    }

    @Override
    public ArrayList<? extends ReportItem> getReportData()
    {
        return _items;
    }
	
	/**
	 * Money fields are boxed Doubles and quantities are ints. Each total field is the sum of its
	 * alcoholic and non-alcoholic parts, not a separate value read from the query.
	 */
	private class DaySummaryItem extends ReportItem
	{
		public int orID; // keeps order ID, not a printable field
		public String orNumber;
		public Double orSumRoublesTotal;
		public Double orSumRoublesAlc;
		public Double orSumRoublesNonAlc;
		public int sumAmountTotal;
		public int sumAmountAlc;
		public int sumAmountNonAlc;
	}
	
	/**
	 * The constructor builds the query for the given date and the current agent. handleRecord
	 * turns one cursor row into an item and appends it to list, which getData returns to loadData.
	 */
	private class DaySummaryQueryMapper extends QueryMapper
	{
		private ArrayList<DaySummaryItem> list = new ArrayList<DaySummaryItem>();
		
		private DbOperation dbo;
		
		public DaySummaryQueryMapper(Date date)
		{
			int agentId = Persons.getAgentId();
			dbo = DbOperations.getAlcoholDaySummaryReport(date, agentId);
		}

		public ArrayList<DaySummaryItem> getData()
		{
			return list;
		}

		@Override
		protected DbOperation getQuery()
		{
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// Cursor columns are read by position: 0 number, 1 alcoholic money, 2 non-alcoholic
			// money, 3 alcoholic quantity, 4 non-alcoholic quantity, 5 document ID.
			DaySummaryItem item = new DaySummaryItem();
			item.orNumber = cursor.getString(0);
			item.orSumRoublesAlc = cursor.getDouble(1);
			item.orSumRoublesNonAlc = cursor.getDouble(2);
			// The total is computed here, not read from the query; for example, 100.5 + 20.0 gives
			// 120.5.
			item.orSumRoublesTotal = item.orSumRoublesAlc + item.orSumRoublesNonAlc;
			
			item.sumAmountAlc = cursor.getInt(3);
			item.sumAmountNonAlc = cursor.getInt(4);
			item.sumAmountTotal = item.sumAmountAlc + item.sumAmountNonAlc;
			item.orID = cursor.getInt(5);
			
			list.add(item);
			
			return true;
		}		
	}
}
