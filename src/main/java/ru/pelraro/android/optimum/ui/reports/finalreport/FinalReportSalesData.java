/*
 * Loads one agent's sales documents for a date range and prepares them for the final report.
 * loadData runs SalesQueryMapper through PersistentFacade, which yields one item per query row.
 * Consecutive rows with the same document id are then merged into a single item, totals are summed
 * per document, and the items are split into lists by payment type. Everything is computed once in
 * the constructor, so the getters only read these lists and sums.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportSalesData implements IReportData {

	/**
	 * Sums of orItemsSum, taken once per document rather than per row, and rounded only when read
	 * through the getters.
	 */
	private double m_salesSum = 0.0;
	private double m_salesSumCash = 0.0;
	private double m_salesSumCredit = 0.0;
	/**
	 * This first counts every query row and is then divided by the document count, giving mean
	 * rows per document. For example, 10 rows in 4 documents give 2.5.
	 */
	private double m_meanVisitDistribution = 0.0;
	private boolean _showAllPayments;

	/**
	 * Raw per-row items filled by SalesQueryMapper, and reset each time a mapper is constructed.
	 */
	private ArrayList<FinalReportSalesDocItem> _list;

	private ArrayList<FinalReportSalesDocItem> _salesCashItems;
	private ArrayList<FinalReportSalesDocItem> _salesCreditCashItems;
	private ArrayList<FinalReportSalesDocItem> _salesCreditCashlessItems;
	/**
	 * Holds types 1 and 2 together, so each credit document also appears in one of the two lists
	 * above.
	 */
	private ArrayList<FinalReportSalesDocItem> _salesCreditItems;

	private Date _startDate;
	private Date _endDate;

	public FinalReportSalesData(Date start, Date end, boolean showAllPayments) {

		_showAllPayments = showAllPayments;

		_startDate = start;
		_endDate = end;

		loadData();
	}

	public int getItemCount(SalesTypes type) {

		switch (type) {

		case SalesCash:
			return _salesCashItems.size();

		case SalesCreditCash:
			return _salesCreditCashItems.size();

		case SalesCreditCashless:
			return _salesCreditCashlessItems.size();

		case SalesCredit:
			return _salesCreditItems.size();

		}

		return 0;
	}

	/**
	 * An index outside the chosen list throws IndexOutOfBoundsException from ArrayList.
	 */
	public FinalReportSalesDocItem getItem(SalesTypes type, int index) {

		switch (type) {

		case SalesCash:
			return _salesCashItems.get(index);

		case SalesCreditCash:
			return _salesCreditCashItems.get(index);

		case SalesCreditCashless:
			return _salesCreditCashlessItems.get(index);

		case SalesCredit:
			return _salesCreditItems.get(index);

		}

		return null;
	}

	public boolean isShowAllPayments() {
		return _showAllPayments;
	}

	public double salesSumm() {
		return MathUtils.roundCurrency(m_salesSum);
	}

	public double salesSumCash() {
		return MathUtils.roundCurrency(m_salesSumCash);
	}

	public double salesSumCredit() {
		return MathUtils.roundCurrency(m_salesSumCredit);
	}

	public double meanVisitDistribution() {
		return m_meanVisitDistribution;
	}

	private final void loadData() {

		SalesQueryMapper sqm = new SalesQueryMapper(_startDate, _endDate, _showAllPayments);

		PersistentFacade.getInstance().execQuery(sqm);
		ArrayList<FinalReportSalesDocItem> tmpList = sqm.getData();

		ArrayList<FinalReportSalesDocItem> itemsList = new ArrayList<FinalReportSalesDocItem>();

		FinalReportSalesDocItem lastItem = null;

		// rows of the same document follow each other; merge them into one item
		for (FinalReportSalesDocItem item : tmpList) {
			m_meanVisitDistribution++;

			// A document whose rows are not adjacent becomes two items. Only totalAmount and
			// posAmount accumulate; the sums, dates and payment fields stay those of the first
			// row.
			if (lastItem != null && lastItem.orID == item.orID) {

				lastItem.totalAmount += item.totalAmount;
				lastItem.posAmount++;

			} else {

				m_salesSum += item.orItemsSum;

				// Any nonzero payment type counts as credit here, while the lists below take only
				// types 0, 1 and 2.
				if (item.paymentType == 0)
					m_salesSumCash += item.orItemsSum;
				else
					m_salesSumCredit += item.orItemsSum;

				lastItem = item;
				itemsList.add(lastItem);
			}
		}

		// With no rows, the mean stays 0 and no division happens.
		if (itemsList.size() > 0)
			m_meanVisitDistribution /= itemsList.size();

		_salesCashItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditCashItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditCashlessItems = new ArrayList<FinalReportSalesDocItem>();
		_salesCreditItems = new ArrayList<FinalReportSalesDocItem>();

		// payment types: 0 - cash, 1 - credit cash, 2 - credit cashless
		for (FinalReportSalesDocItem order : itemsList) {

			int pType = order.paymentType;

			if (pType == 0) {
				_salesCashItems.add(order);
			}

			if (pType == 1) {
				_salesCreditCashItems.add(order);
			}

			if (pType == 2) {
				_salesCreditCashlessItems.add(order);
			}

			if (pType == 1 || pType == 2) {
				_salesCreditItems.add(order);
			}
		}

	}

	private class SalesQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private boolean _showAllPayments;

		public SalesQueryMapper(Date start, Date end, boolean showAllPayments) {
			// Writes the outer class's _list, so getData and getReportData return the same list.
			_list = new ArrayList<FinalReportSalesDocItem>();

			int agentID = Persons.getAgentId();
			end = DateUtil.addDays(end, 1); // inclusive end date

			_dbo = DbOperations.getFinalReportSales(start, end, agentID, showAllPayments);
			_showAllPayments = showAllPayments;
		}

		public ArrayList<FinalReportSalesDocItem> getData() {
			return _list;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			FinalReportSalesDocItem item;

			// count tax
			final int PRODUCT_ID_FIELD_NUM = 5;
			// Column positions are fixed by the query from DbOperations.getFinalReportSales, so
			// reordering its select list changes every read below.
			int productId = cursor.getInt(PRODUCT_ID_FIELD_NUM);
			double tax = Products.getProduct(productId).getValueAddedTax();
			// The share of the gross sum without tax. With 20 percent tax this is 100/120, about
			// 0.833, so a sum of 120.00 gives 100.00 without tax. The rate comes from this row's
			// product only.
			double taxAmount = 100.0 / (100.0 + tax);

			item = new FinalReportSalesDocItem();

			item.orID = cursor.getInt(0);
			item.orNumber = cursor.getString(1);
			item.orDate = DateUtil.from(cursor.getDouble(2));

			item.clientID = cursor.getInt(3);
			// When a visit to the client matches the order date, the visit's start time replaces
			// the document date.
			Visit v = Routes.visitFor(Persons.getClient(item.clientID), item.orDate);
			if (v != null) {
				item.orDate = v.getDateBegin();
			}
			item.paymentID = cursor.getInt(4);
			item.paymentType = cursor.getInt(14);
			item.paymentName = cursor.getString(15);
			item.paymentDate = cursor.getString(9);

			int creditDays = 0;
			// A payment date that cannot be parsed gives zero credit days instead of failing the
			// whole record.
			try {
				Date d = DateUtil.dbDate(item.paymentDate);
				creditDays = DateUtil.daysBetween(DateUtil.nowDate(), DateUtil.dateOnly(d));
			} catch (ParseException ex) {
				creditDays = 0;
			}
			item.creditDays = creditDays;

			double sumWithTax = cursor.getDouble(13);
			double sumWithoutTax = sumWithTax * taxAmount;

			item.orItemsSum = MathUtils.roundCurrency(sumWithTax);
			item.orItemsSumNoTax = MathUtils.roundCurrency(sumWithoutTax);

			item.printCount = cursor.getInt(7);
			item.totalAmount = cursor.getDouble(8);
			item.printDate = DateUtil.from(cursor.getDouble(10));
			item.priceListID = cursor.getInt(12);
			// A missing price list name becomes an empty string.
			item.priceListName = cursor.isNull(16) ? "" : cursor.getString(16);

			item.posAmount = 1;

			// Column 17 is read only in all-payments mode; otherwise shippingType stays null.
			if (_showAllPayments) {
				item.shippingType = cursor.getString(17);
			}

			_list.add(item);
			return true;
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _list;
	}

}
