/*
 * Builds the single summary row of the final report. The constructor stores the sales, payment and
 * deleted-sales data objects and immediately runs loadData, so all database work happens at
 * construction. Sums are copied from those objects and visit counts come from direct queries.
 * Total time and average discount come from two query mappers whose handleRecord accumulates over
 * the returned rows. getReportData wraps the finished item in a one-element list.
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
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class FinalReportSummaryData implements IReportData
{
	private FinalReportSummaryItem _item;
	private Date _startDate;
	private Date _endDate;
	private boolean _extMode;
	private FinalReportSalesData _salesData;
	private FinalReportPayData _paymentData;
	private FinalReportDelData _delData;

	public FinalReportSummaryData(
		Date startDate, 
		Date endDate, 
		boolean extMode,
		FinalReportWareData wareData,
		FinalReportSalesData salesData, 
		FinalReportPayData paymentData, 
		FinalReportDelData delData
	) {
		_startDate = startDate;
		_endDate = endDate;
		_extMode = extMode;
		_salesData = salesData;
		_paymentData = paymentData;
		_delData = delData;
		
		// Must run after the assignments above, since it reads all three data objects and both
		// dates.
		loadData();
	}

	public boolean isExtMode() {
		return _extMode;
	}

	public FinalReportSummaryItem getItem() {
		return _item;
	}

	private class InvoiceWastedTimeQueryMapper extends QueryMapper
	{
		private DbOperation _dbo;
		private long _totalWastedTime = 0;
		
		public InvoiceWastedTimeQueryMapper(Date startDate, Date endDate) {
			_dbo = DbOperations.getFinalReportSummaryInvoiceWastedTime(startDate, endDate);
		}
		
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
		
		@Override
		protected boolean handleRecord(Cursor curs, SQLiteDatabase db) {
			Date docStartTime = DateUtils.from(curs.getDouble(0));
			Date docEndTime = DateUtils.from(curs.getDouble(1));
			// Subtracts column 1's time from column 0's and truncates each row to whole minutes
			// before adding. For example, 10:30 against 10:00 gives 1,800,000 ms / 60,000 = 30,
			// and a 90-second gap adds 1. If column 0 is the earlier time, the row adds a negative
			// amount.
			_totalWastedTime += (docStartTime.getTime() - docEndTime.getTime()) / (60 * 1000);
			return true; 
		}
		
		public int getTotalInvoiceWastedTime() {
			return (int)_totalWastedTime;
		}
	}
	
	private class AverageValuesQueryMapper extends QueryMapper
	{
		/**
		 * Tolerance below which a price-to-sum gap or a price sum is treated as zero; it also
		 * keeps the percent division off a near-zero price sum.
		 */
		static private final double DISCOUNT_THRESHOLD = 0.001; 
		private DbOperation _dbo;
		private int count = 0; 
		private double orderSum = 0;
		private double orderPriceSum = 0;
		private double allOrdersSum = 0;
		private double discOrdersSum = 0;
		private double discounts = 0;
		private double averageDiscount = 0;
		
		public AverageValuesQueryMapper(Date startDate, Date endDate) {
			_dbo = DbOperations.getFinalReportSummaryAverageValues(startDate, endDate);
		}
		
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
		
		@Override
		protected boolean handleRecord(Cursor curs, SQLiteDatabase db) {
			count++;
			// Column 2 is the sum at price and column 3 the order sum; these two fields hold only
			// the current row.
			orderPriceSum = curs.getDouble(2);
			orderSum = curs.getDouble(3);
			allOrdersSum += orderSum;
			// An order counts as discounted only when both the gap and its price sum exceed the
			// threshold. Its discount percent is then added: price 100 with sum 90 adds 10.
			if ((Math.abs(orderPriceSum - orderSum) > DISCOUNT_THRESHOLD)
					&&(Math.abs(orderPriceSum) > DISCOUNT_THRESHOLD)) {
				discOrdersSum += orderSum;
				discounts += (orderPriceSum - orderSum)*100/orderPriceSum;
			}
			return true; 
		}
		
		public double getAverageDiscountPercent() {
			if ((count > 0)&&(allOrdersSum > DISCOUNT_THRESHOLD)) {
				// Weights the mean percent, taken over every row and not only discounted ones, by
				// the discounted share of the total. Example: rows (100, 90) and (50, 50) give
				// count 2, discounts 10 and share 90/140, so 0.643 × 5 ≈ 3.21. With no rows or a
				// near-zero total, a single call returns 0.
				averageDiscount = (discOrdersSum/allOrdersSum)*(discounts/count);
			}
			return averageDiscount;
		}
	}
	
	private final void loadData()
	{
		int agentID = Persons.getAgentId();
		
		_item = new FinalReportSummaryItem();
		
		_item.salesSumm = _salesData.salesSumm();
		_item.salesSumCash = _salesData.salesSumCash();
		_item.salesSumCredit = _salesData.salesSumCredit();
		_item.meanVisitDistribution = _salesData.meanVisitDistribution();
		
		_item.deletedSalesSum = _delData.deletedSalesSum();
		
		_item.printedPaymentsSum = _paymentData.printedPaymentsSum();
		
		//Visits
		Date end = DateUtils.addDays(_endDate, 1);
		// Visits, time and discount are all queried with the day after _endDate as the upper
		// bound. Only the two visit counts are filtered by the agent ID.
		_item.visitsCount = PersistentFacade.getInstance().get(
				Integer.class, DbOperations.getFinalReportSummaryVisitsCount(
						_startDate, end, agentID));
		_item.visitsWithOrderCount = PersistentFacade.getInstance().get(
				Integer.class, DbOperations.getFinalReportSummaryVisitsWithOrdersCount(
						_startDate, end, agentID));
		
		InvoiceWastedTimeQueryMapper iwtDBO = new InvoiceWastedTimeQueryMapper(_startDate, end);
		PersistentFacade.getInstance().execQuery(iwtDBO);
		_item.totalWastedTimeMinutes = iwtDBO.getTotalInvoiceWastedTime();

		AverageValuesQueryMapper avgDbo = new AverageValuesQueryMapper(_startDate, end);
		PersistentFacade.getInstance().execQuery(avgDbo);
		_item.averageDiscountPercent = avgDbo.getAverageDiscountPercent();
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() 
	{
		// A new list is built on each call, but it always holds the same _item instance.
		ArrayList<FinalReportSummaryItem> lst = new ArrayList<FinalReportSummaryItem>(); 
		lst.add(_item);
		return lst;
	}
}
