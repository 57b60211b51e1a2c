/*
 * Loads deleted documents for a date range and the current agent, and keeps one item per document
 * with its summed amounts and row count. The constructor runs loadData at once, so the other
 * methods can be called right after construction and all read the same _items list. DelQueryMapper
 * turns each cursor row into an item. loadData then folds adjacent rows that share orID into the
 * first of them, and totals orItemsSum over the folded items.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportDelData implements IReportData
{
	/**
	 * One entry per document after folding. getReportData returns this list itself, so changes
	 * made through either path are seen by both.
	 */
	private ArrayList<FinalReportDelDocItem> _items;
	private Date _startDate;
	private Date _endDate;
	private double _deletedSalesSum;
	
	public FinalReportDelData(Date from, Date to)
	{
		_startDate = from;
		_endDate = to;
		
		loadData();
	}
	
	/**
	 * @return Количество документов в отчете.
	 */
	public int getItemCount()
	{
		return _items.size();
	}
	
	/**
	 * Возвращает элемент данных с указанным индексом.
	 * @param position индекс элемента (0 ... {@link #getItemCount()} - 1).
	 * @return Найденный объект.
	 */
	public FinalReportDelDocItem getItem(int position)
	{
		return _items.get(position);
	}
	
	/**
	 * @return Общая сумма удаленных продаж.
	 */
	public double deletedSalesSum()
	{
		// Each row's sum was already rounded when read, but adding many doubles can leave tiny
		// fractions, so the total is rounded again on every read.
		return MathUtils.roundCurrency(_deletedSalesSum);
	}
	
	private final void loadData()
	{
		DelQueryMapper mapper = new DelQueryMapper(_startDate, _endDate);
		PersistentFacade.getInstance().execQuery(mapper);
		ArrayList<FinalReportDelDocItem> tempItems = mapper.getData();
		
		_items = new ArrayList<FinalReportDelDocItem>();
		FinalReportDelDocItem curItem = null;
		for (FinalReportDelDocItem item : tempItems)
		{
			// Folding only joins neighbouring rows, so rows of one document must come out of the
			// query next to each other. For example, orIDs 5, 5, 7 give two items, the first with
			// posAmount 2; orIDs 5, 7, 5 would give three.
			if (curItem != null && curItem.orID == item.orID)
			{
				// Amounts are added into the first row's object, which is the one kept in _items.
				// Dates, client and price list of later rows with the same orID are dropped.
				curItem.orItemsSum += item.orItemsSum;
				curItem.totalAmount += item.totalAmount;
				curItem.posAmount++; // кол-во позиций сразу считаем здесь
			}
			else
			{
				curItem = item;
				_items.add(curItem);
			}
		}
		// сумма удаленных продаж
		_deletedSalesSum = 0;
		for (FinalReportDelDocItem item : _items)
		{
			_deletedSalesSum += item.orItemsSum;
		}
	}

	private class DelQueryMapper extends QueryMapper
	{
		private ArrayList<FinalReportDelDocItem> _list;
		private DbOperation _dbo;

		public DelQueryMapper(Date from, Date to)
		{
			_list = new ArrayList<FinalReportDelDocItem>();
			// The agent id is read when the mapper is built, so the query is limited to the agent
			// current at that moment.
			int agentId = Persons.getAgentId();
			// The day after `to` is passed as the upper bound, e.g. a `to` on the 10th becomes the
			// 11th, so that times later in the last day can still fall inside the range.
			Date dateNextTo = DateUtil.addDays(to, 1);
			
			_dbo = DbOperations.getFinalReportDel(from, dateNextTo, agentId);
		}
		
		public ArrayList<FinalReportDelDocItem> getData()
		{
			return _list;
		}

		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db)
		{
			// Columns are read by fixed position, so these indexes must match the select order of
			// getFinalReportDel; columns 5 and 9 are not read here.
			FinalReportDelDocItem item = new FinalReportDelDocItem();
			
			item.orID = c.getInt(0); 
			item.orNumber = c.getString(1);
			item.orDate = DateUtil.from(c.getDouble(2));
			int clientID = c.getInt(3);
			// The visit is looked up with the document's own date, before that date may be
			// replaced by the visit start below.
			Visit visit = Routes.visitFor(Persons.getClient(clientID), item.orDate);
			if (visit != null) // при наличии визита берём дату его начала
				item.orDate = visit.getDateBegin();
			item.printDate = DateUtil.from(c.getDouble(8));
			item.delDate = DateUtil.from(c.getDouble(10));
			item.clientID = clientID;
			item.paymentID = c.getInt(4);
			item.paymentName = c.getString(12);
			// A NULL price list name becomes an empty string, so display code always gets a
			// string.
			item.priceListName = c.isNull(13) ? "" : c.getString(13);
			item.totalAmount = c.getDouble(7);
			item.orItemsSum = MathUtils.roundCurrency(c.getDouble(6));
			item.priceListID = c.getInt(11);
			// Starts at 1 so that each later row folded into this item in loadData adds one, which
			// makes posAmount the row count of the document.
			item.posAmount = 1;
			
			_list.add(item);
			return true;
		}
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData()
	{
		return _items;
	}
}
