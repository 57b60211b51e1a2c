/*
 * Loads payments for a date range and the current agent, with one item per cursor row and no
 * folding. It also totals their sums. The constructor runs loadData immediately. The
 * showAllPayments flag goes both to the query and to the mapper, where it decides whether a
 * shipping type column is read. The printable report uses the same flag to choose its columns.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportPayData implements IReportData
{
	private ArrayList<FinalReportPayDocItem> _items;
	private Date _startDate;
	private Date _endDate;
	/**
	 * Fixed at construction. It affects both which rows the query selects and whether each item
	 * gets a shipping type.
	 */
	private boolean _showAllPayments;
	private double _printedPaymentsSum;
	
	public FinalReportPayData(Date from, Date to, boolean showAllPayments)
	{
		_showAllPayments = showAllPayments;
		_startDate = from;
		_endDate = to;
		
		loadData();
	}
	
	/**
	 * @return Количество оплат.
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
	public FinalReportPayDocItem getItem(int position)
	{
		return _items.get(position);
	}
	
	/**
	 * @return true если включен режим "все оплаты".
	 */
	public boolean isShowAllPayments()
	{
		return _showAllPayments;
	}
	
	/**
	 * @return Сумма выведенных оплат.
	 */
	public double printedPaymentsSum()
	{
		return MathUtils.roundCurrency(_printedPaymentsSum);
	}
	
	private final void loadData()
	{
		PaymentsQueryMapper mapper = new PaymentsQueryMapper(_startDate, _endDate, _showAllPayments);
		PersistentFacade.getInstance().execQuery(mapper);
		// The mapper's list becomes _items directly, so getReportData, getItem and the total all
		// see the same rows.
		_items = mapper.getData();
		
		// считаем сумму выведенных оплат
		_printedPaymentsSum = 0;
		for (FinalReportPayDocItem item : _items)
		{
			// Each row was rounded when read. printedPaymentsSum rounds the total again to remove
			// leftover floating-point fractions.
			_printedPaymentsSum += item.orItemsSum;
		}
	}

	private class PaymentsQueryMapper extends QueryMapper
	{
		private ArrayList<FinalReportPayDocItem> _list;
		private DbOperation _dbo;
		/**
		 * Kept so that handleRecord knows whether column 6 is present to read.
		 */
		private boolean _showAllPayments = false;

		public PaymentsQueryMapper(Date from, Date to, boolean showAllPayments)
		{
			_list = new ArrayList<FinalReportPayDocItem>();
			int agentId = Persons.getAgentId();
			// The day after `to` is the upper bound, e.g. a `to` on the 10th is passed as the
			// 11th, so times later in the last day can still fall inside the range.
			Date dateTo = DateUtil.addDays(to, 1);
			
			_dbo = DbOperations.getFinalReportPayments(from, dateTo, showAllPayments, agentId);
			_showAllPayments = showAllPayments;			
		}
		
		public ArrayList<FinalReportPayDocItem> getData()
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
			FinalReportPayDocItem item = new FinalReportPayDocItem();
			item.orMasterNumber = c.getString(0);
			item.orNumber = c.getString(1);
			item.orDate = DateUtil.from(c.getDouble(2));
			item.clientID = c.getInt(3);
			// Columns 0–4 are read by fixed position and must follow the select order of
			// getFinalReportPayments; column 5 is not read.
			item.orItemsSum = MathUtils.roundCurrency(c.getDouble(4));
			if (_showAllPayments)
			{
				item.shippingType = c.getString(6);
			}
			else
			{
				// In standard mode the shipping type is an empty string rather than null.
				item.shippingType = "";
			}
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
