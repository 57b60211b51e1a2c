/*
 * Loads per-product totals for documents matching a DocumentsReportFilter and serves them as a
 * four-column table and as report data. update clears the item list and runs a query whose mapper
 * appends one item per returned row. It then sums quantities and money over those items. The
 * report mode's ordinal is the query's mode parameter, so the enum order matters. Getters reflect
 * the last update; before the first one the list is empty and the mode and filter are null.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class DocSummaryReportData implements ITableDataSource, IReportData
{

	public enum Mode
	{
		All,
		Accepted,
		Unaccepted
	}

	public void update(Mode reportMode, DocumentsReportFilter filter)
	{
		_reportMode = reportMode;
		_filter = filter;

		_items.clear();

		Person client = filter.getClient();
		// No selected client maps to -1 for the query.
		int clId = (client != null) ? client.id() : -1;

		// The mapper is an inner class, so its handleRecord fills this object's _items while
		// execQuery runs.
		QueryMapper qm = new DocSummaryQueryMapper(reportMode.ordinal(), filter.getDocumentType().id(),
				clId, filter.getReportDateFrom(), filter.getReportDateTo());
		PersistentFacade.getInstance().execQuery(qm);

		// Totals restart at zero so each update reflects only the current items; for items with
		// sums 10.5 and 4.5 the total is 15.0.
		_sumTotal = 0;
		_amountTotal = 0;
		for (DocSummaryReportItem item : _items)
		{
			_sumTotal += item.sum;
			_amountTotal += item.amount;
		}
	}

	public Mode getReportMode()
	{
		return _reportMode;
	}

	public int getItemCount()
	{
		return _items.size();
	}

	public DocSummaryReportItem getItem(int index)
	{
		return _items.get(index);
	}

	@Override
	public int getRowCount() 
	{
		return _items.size();
	}

	@Override
	public String getRowCaption(int row) 
	{
		DocSummaryReportItem item = _items.get(row);
		// Captions are numbered from one: row 0 with short name Milk gives 1.Milk.
		return Integer.toString(row+1) + "." + item.itemShortName;
	}

	@Override
	public boolean isRowCaptionUsed() 
	{
		return true;
	}

	@Override
	public String getRowCaptionHeader() 
	{
		return "";
	}

	@Override
	public int getFieldCount() 
	{
		return 4;
	}

	@Override
	public String getField(int row, int column) 
	{
		DocSummaryReportItem item = _items.get(row);
		String result = "";

		// Columns 0 to 3 are quantity, unit, price and sum; any other index yields an empty
		// string.
		switch (column)
		{
		case 0: result = ToString.amount(item.amount); break;
		case 1: result = item.unitName; break;
		case 2: result = ToString.money(item.price);  break;
		case 3: result = ToString.money(item.sum); break;
		}

		return result;
	}

	@Override
	public String getFieldHeader(int column) 
	{
		Context context = OptimumApplication.app();

		String result = "";

		switch (column)
		{
		case 0: result = context.getString(R.string.report_doc_summary_amount); break;
		case 1: result = context.getString(R.string.report_doc_summary_units); break;
		case 2: result = context.getString(R.string.report_doc_summary_price); break;
		case 3: result = context.getString(R.string.report_doc_summary_summ); break;
		}

		return result;
	}

	public double getSummRoubles()
	{
		return _sumTotal;
	}

	public double getAmount()
	{
		return _amountTotal;
	}

	public DocumentsReportFilter getFilter()
	{
		return _filter;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData()
	{
		return _items;
	}

	private class DocSummaryQueryMapper extends QueryMapper
	{    	
		public DocSummaryQueryMapper(int mode, int docType, int clientID, Date from, Date to)
		{
			int agentID = Persons.getAgentId();
			_dbo = DbOperations.getDocumentSummaryReport(mode, docType, clientID, from, to, agentID);
		}
		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) 
		{
			DocSummaryReportItem item = new DocSummaryReportItem();

			// Values are read by fixed cursor column positions of the summary query, not by name.
			item.iid = c.getInt(0);
			item.amount = c.getDouble(1);
			item.price = c.getDouble(6);
			item.sum = c.getDouble(8);

			item.itemShortName = c.getString(12);
			item.itemFullName = c.getString(11);
			item.unitID = c.getInt(13);
			// The unit name stays empty unless product units are found for the item id, in which
			// case the level 1 unit's signature is used.
			item.unitName = "";

			PersistentFacade pf = PersistentFacade.getInstance();
			ProductUnits units = pf.get(ProductUnits.class, item.iid);

			if (units != null)
			{
				Unit unit = units.getUnitByLevel(1);
				item.unitName = unit.signature();
			}

			_items.add(item);

			return true;
		}

		private DbOperation _dbo;
	}

	/**
	 * Mode passed to the last update; the printable report reads it to choose its caption.
	 */
	private Mode _reportMode;
	private ArrayList<DocSummaryReportItem> _items = new ArrayList<DocSummaryReportItem>();
	private double _sumTotal;
	private double _amountTotal;
	private DocumentsReportFilter _filter;
}
