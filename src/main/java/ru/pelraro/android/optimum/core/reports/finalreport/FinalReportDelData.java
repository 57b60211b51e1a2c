/*
 * Loads the current agent's deleted order documents for a date period and folds them into one item
 * per order. The nested mapper turns each query row into an item and replaces the order date with
 * the start of a matching visit when one is found. loadData then merges neighbouring rows that
 * share an order id, counting the rows as positions and summing their amounts, and totals the
 * deleted sales. All loading happens once in the constructor.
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
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class FinalReportDelData implements IReportData
{
	private ArrayList<FinalReportDelDocItem> _items;
	private double _deletedSalesSum;
	private Date _startDate;
	private Date _endDate;

	public FinalReportDelData(Date startDate, Date endDate)
	{
		_startDate = startDate;
		_endDate = endDate;

		loadData();
	}

	private class DelQueryMapper extends QueryMapper
	{
		private ArrayList<FinalReportDelDocItem> _list;
		private DbOperation _dbo;

		public DelQueryMapper(Date startDate, Date endDate)
		{
			_list = new ArrayList<FinalReportDelDocItem>();
			int agentID = Persons.getAgentId();

			// The end date is moved one day forward before it goes to the query with the current
			// agent's id.
			_dbo = DbOperations.getFinalReportDel(startDate, DateUtils.addDays(endDate, 1), agentID);
		}

		public ArrayList<FinalReportDelDocItem> getData()
		{
			return _list;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database)
		{
			FinalReportDelDocItem item = new FinalReportDelDocItem();

			item.orID = cursor.getInt(0);
			item.orNumber = cursor.getString(1);
			// Column 2 holds the order date as a number converted by DateUtils.from.
			item.orDate = DateUtils.from(cursor.getDouble(2));

			int clientId = cursor.getInt(3);

			// TODO: optimize it
			Visit visit = Routes.visitFor(Persons.getAgent(), Persons.getClient(clientId), item.orDate); 

			if(null != visit)
			{
				item.orDate = visit.getDateBegin();
			}

			// The print date stays null when column 8 is null, and FinalReportDelTable shows that
			// as empty text.
			if (!cursor.isNull(8))
				item.printDate = DateUtils.from(cursor.getDouble(8));  
			
			item.delDate = DateUtils.from(cursor.getDouble(10));
			item.clientID = clientId;

			item.paymentID = cursor.getInt(4); 
			item.paymentName = cursor.getString(12);

			// A null price list name becomes an empty string.
			item.priceListName = cursor.isNull(13) ? "" : cursor.getString(13);
			item.totalAmount = cursor.getDouble(7);

			// Each row's sum is rounded as currency here, so merged orders add rounded values.
			item.orItemsSum = RounderUtils.roundCurrency(cursor.getDouble(6));
			item.priceListID = cursor.getInt(11);
			// Each query row counts as one position, and merging in loadData raises the count.
			item.posAmount = 1;

			_list.add(item);
			return true;
		}

		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}
	}

	public int getItemCount()
	{
		return _items.size();
	}

	public FinalReportDelDocItem getItem(int index)
	{
		return _items.get(index);
	}

	public double deletedSalesSum()
	{
		return RounderUtils.roundCurrency(_deletedSalesSum);
	}

	private final void loadData()
	{
		// query items
		DelQueryMapper mapper = new DelQueryMapper(_startDate, _endDate);
		PersistentFacade.getInstance().execQuery(mapper);
		ArrayList<FinalReportDelDocItem> orders = mapper.getData();

		// delete duplicates by orID
		_items = new ArrayList<FinalReportDelDocItem>();
		FinalReportDelDocItem lastItem = null;
		for (FinalReportDelDocItem dorder : orders)
		{
			// Only neighbouring rows merge, so the rows of one order must arrive together; an id
			// that returns after a different id starts a new item. For example, ids 5, 5, 7 give
			// two items, the first with posAmount 2 and both sums added.
			if ((lastItem == null) || (lastItem.orID != dorder.orID))
			{
				_items.add(dorder);
				lastItem = dorder;
			} 
			else
			{
				// merge the row into the same order
				lastItem.orItemsSum += dorder.orItemsSum;
				lastItem.totalAmount += dorder.totalAmount;
				lastItem.posAmount++;
			}
		}
		
		// calculate sum delete sales
		_deletedSalesSum = 0.0;
		for(FinalReportDelDocItem item: _items) {
			_deletedSalesSum += item.orItemsSum; 
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}


}
