/*
 * Loads sales order rows for a date range and the current agent, merges rows of the same order
 * into one entry, and splits the entries into lists by payment type, with cash, credit and overall
 * totals. The constructor calls loadData at once, so every getter reads finished lists.
 * SalesQueryMapper turns each cursor row into a FinalReportSalesDocItem. loadData then walks those
 * rows in order, folding consecutive rows with the same orID into the first one and adding each
 * order's sum only once. The sales printables read the per-type lists through getItemCount and
 * getItem.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Данные для печатной формы "Итоговый отчет" (продажи).
 * <br / >сценарий: <i>
 * <ul>
 * <li>по условиям отбора (интервал дат, торговый представитель) получаем данные о соответствующих продажах. Список позиций (строк) полученного набора представляет собой с коллекцию распечатываемых позиций (строк).</li>
 * <li>в завершении отчет разбивает список на части согласно видам продаж и формирует набор переменных (посчитанных итогов), которые потом отображаются в заголовке.</li>
 * </ul>
 * </i>
 */

public class FinalReportSalesData implements IReportData{

	/**
	 * SalesQueryMapper fills this field, because it has no list field of its own. It keeps every
	 * fetched row before merging, and it is what getReportData returns.
	 */
	private ArrayList<FinalReportSalesDocItem> _list;
	private ArrayList<FinalReportSalesDocItem> _salesCashItems;
	private ArrayList<FinalReportSalesDocItem> _salesCreditCashItems;
	private ArrayList<FinalReportSalesDocItem> _salesCreditCashlessItems;
	private ArrayList<FinalReportSalesDocItem> _salesCreditItems;

	private double m_salesSum = 0;
	private double m_salesSumCash = 0;
	private double m_salesSumCredit = 0;
	/**
	 * During loadData this holds the count of fetched rows; afterwards it holds the average number
	 * of rows per merged order.
	 */
	private double m_meanVisitDistribution = 0.0;
	private boolean _showAllPayments;
	private Date _startDate;
	private Date _endDate;

	public FinalReportSalesData(Date startDate, Date endDate, boolean showAllPayments) {
		_showAllPayments = showAllPayments;
		_startDate = startDate;
		_endDate = endDate;
		loadData();
	}

	/**
	 * loadData creates all four lists, so counts can be taken right after construction. A type
	 * outside the four cases gives 0.
	 */
	public int getItemCount(SalesTypes type)
	{
		switch (type){
		case SalesCash:
			return _salesCashItems.size();
		case SalesCreditCash:
			return _salesCreditCashItems.size();
		case SalesCreditCashless:
			return _salesCreditCashlessItems.size();
		case SalesCredit:
			return _salesCreditItems.size();
		default:
			return 0;
		}
	}

	/**
	 * A type outside the four cases returns null. An index out of range throws from ArrayList.get.
	 */
	public FinalReportSalesDocItem getItem(SalesTypes type, int index)
	{
		switch (type){
		case SalesCash:
			return _salesCashItems.get(index);
		case SalesCreditCash:
			return _salesCreditCashItems.get(index);
		case SalesCreditCashless:
			return _salesCreditCashlessItems.get(index);
		case SalesCredit:
			return _salesCreditItems.get(index);
		default:
			return null;
		}
	}

	public boolean isShowAllPayments() {
		return _showAllPayments;
	}

	/**
	 * Общая сумма по продажам.
	 * */
	public double salesSumm() {
		return RounderUtils.roundCurrency(m_salesSum);
	}

	/**
	 * Сумма по продажам с оплатой наличными.
	 * */
	public double salesSumCash() {
		return RounderUtils.roundCurrency(m_salesSumCash);
	}

	/**
	 * Сумма по продажам с кредитом.
	 * */
	public double salesSumCredit() {
		return RounderUtils.roundCurrency(m_salesSumCredit);
	}

	/**
	 * Среднее количество полученных строк на один заказ.
	 * */
	public double meanVisitDistribution() {
		// The value is not rounded: for example, 3 rows over 2 orders gives 1.5.
		return m_meanVisitDistribution;
	}

	private final void loadData(){
		SalesQueryMapper m = new SalesQueryMapper(_startDate, _endDate, _showAllPayments);
		PersistentFacade.getInstance().execQuery(m);

		ArrayList<FinalReportSalesDocItem> data = m.getData();

		ArrayList<FinalReportSalesDocItem> list = new ArrayList<FinalReportSalesDocItem>();

		FinalReportSalesDocItem lastitem = null; 
		// Rows of one order must arrive next to each other. Rows with orID 5, 5, 7 become two
		// entries: the second row's totalAmount is added to the first and posAmount becomes 2.
		// Rows 5, 7, 5 would give three entries.
		for (FinalReportSalesDocItem it : data) {
			m_meanVisitDistribution++;
			if (lastitem != null && lastitem.orID == it.orID) {
				lastitem.totalAmount += it.totalAmount;
				lastitem.posAmount++;
				continue;
			}
			
				// Each order's sum comes from its first row only, so later rows of the same order
				// do not add to the totals.
				m_salesSum += it.orItemsSum;
			if (it.paymentType == 0) {
				m_salesSumCash += it.orItemsSum;
			} else {
				// Any non-zero payment type counts as credit here. That includes types other than
				// 1 and 2, which land in none of the lists below.
				m_salesSumCredit += it.orItemsSum;
			}

			list.add(it);
			lastitem = it;
		}

		// With no rows the average stays 0 and no division happens.
		if (list.size()>0)
			m_meanVisitDistribution = m_meanVisitDistribution / list.size();

		_salesCashItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditCashItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditCashlessItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditItems = new ArrayList<FinalReportSalesDocItem>();

		// Разделение данных на типы продаж по типу оплаты привязанной к
		// заказу.
		for (FinalReportSalesDocItem item : list)
		{
			int paymentType = item.paymentType;
			if (paymentType == 0){
				_salesCashItems.add(item);
			}
			if (paymentType == 1){
				_salesCreditCashItems.add(item);
			}
			if (paymentType == 2){
				_salesCreditCashlessItems.add(item);
			}
			// The credit list repeats the items of both credit lists, so one order can appear in
			// two lists.
			if (paymentType == 1||
					paymentType == 2){
				_salesCreditItems.add(item);
			}
		}
	}

	private class SalesQueryMapper extends QueryMapper
	{
		private boolean _showAllPayments;

		public SalesQueryMapper(Date begin, Date end, boolean showAllPayments) 
		{
			// This assigns the enclosing object's _list field.
			_list = new ArrayList<FinalReportSalesDocItem>();
			int agentId = Persons.getAgentId();
			_dbo = DbOperations.getFinalReportSales(begin, DateUtils.addDays(end, 1), agentId,
					showAllPayments);
			_showAllPayments = showAllPayments;
		}

		private DbOperation _dbo;

		public ArrayList<FinalReportSalesDocItem> getData() {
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
			int productId = c.getInt(5);
			// taxCoeff removes VAT from a gross amount. With 20 percent tax it is 100 / 120 ≈
			// 0.8333, so a sum of 120 gives 100 without tax.
			final double taxPercent = Products.getProduct(productId).getValueAddedTax();
			final double taxCoeff = 100.0 / (taxPercent + 100.0);

			FinalReportSalesDocItem it = new FinalReportSalesDocItem();
			it.orID = c.getInt(0);
			it.orNumber = c.getString(1);
			it.orDate = DateUtils.from(c.getDouble(2));
			it.clientID = c.getInt(3);
			// When a visit is found for the agent, the client and the order date, the visit's
			// start time replaces the order date.
			Visit visit = Routes.visitFor(Persons.getAgent(), Persons.getClient(it.clientID), it.orDate);
			if (visit!= null){
				it.orDate = visit.getDateBegin();
			}
			it.paymentID = c.getInt(4);
			it.paymentType = c.getInt(14);
			it.paymentName = c.getString(15);
			it.paymentDate = c.getString(9);
			// creditDays counts the days from today to the day of the payment date. A payment date
			// that fails to parse gives 0.
			try {
				Date paymentDate = DateUtils.dbDate(it.paymentDate);
				Date now = DateUtils.nowDate();
				it.creditDays = DateUtils.daysBetween(now, DateUtils.dateOnly(paymentDate));
			} catch (ParseException e) {
				it.creditDays = 0;
			}
			double orItemsSum = c.getDouble(13);
			it.orItemsSum = RounderUtils.roundCurrency(orItemsSum);
			it.orItemsSumNoTax = RounderUtils.roundCurrency(orItemsSum * taxCoeff);
			it.printCount = c.getInt(7);
			it.totalAmount = c.getDouble(8);
			// A null print date column leaves printDate null.
			if (!c.isNull(10)){
				it.printDate = DateUtils.from(c.getDouble(10));
			}
			it.priceListID = c.getInt(12);
			it.priceListName = c.isNull(16) ? "" : c.getString(16);
			it.posAmount = 1;
			// Outside all-payments mode shippingType stays null. Payment items, by contrast, get
			// an empty string.
			if (_showAllPayments) {
				it.shippingType = c.getString(17);
			}
			_list.add(it);

			return true;
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _list;
	}
}
