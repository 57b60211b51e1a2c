/*
 * Builds the single summary record of the final report for a date range. The constructor stores
 * the range, the extended-mode flag and the already built ware, sales, payment and deletion data,
 * then fills a FinalReportSummaryItem at once. Sums and mean distribution are copied from the
 * sales, deletion and payment data. Visit counts, total invoice creation time and average discount
 * are read from the database through PersistentFacade. Loading happens inside the constructor, so
 * the passed data objects must already answer their sum methods by then. getReportData wraps the
 * one item in a list for the report framework.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class FinalReportSummaryData implements IReportData {

	private Date _startDate;
	private Date _endDate;
	/**
	 * Read through isExtMode; the table and printable use it to choose between their nine-row and
	 * seven-row layouts.
	 */
	private boolean _extMode;
	
	private FinalReportWareData _wareData;
	private FinalReportSalesData _salesData;
	private FinalReportPayData _paymentData;
	private FinalReportDelData _delData;
	
	private FinalReportSummaryItem _item;
	
	public FinalReportSummaryData(Date startDate, Date endDate,
			boolean extMode, FinalReportWareData wareData,
			FinalReportSalesData salesData,
			FinalReportPayData paymentData, FinalReportDelData delData) {
		
		_startDate = startDate;
		_endDate = endDate;
		_extMode = extMode;
		_wareData = wareData;
		_salesData = salesData;
		_paymentData = paymentData;
		_delData = delData;
		
		loadData();
	}
	
	public boolean isExtMode() {
		return _extMode;
	}
	
	public FinalReportSummaryItem getItem() {
		return _item;
	}
	
	
	private final void loadData() {
		
		// The agent id filters only the two visit-count queries; the time and discount queries
		// receive dates alone.
		int agentID = Persons.getAgentId();
		
		// sums and distribution
		_item = new FinalReportSummaryItem();
		_item.salesSumm = _salesData.salesSumm();
		_item.salesSumCash = _salesData.salesSumCash();
		_item.salesSumCredit = _salesData.salesSumCredit();
		_item.meanVisitDistribution = _salesData.meanVisitDistribution();
		_item.deletedSalesSum = _delData.deletedSalesSum();
		_item.printedPaymentsSum = _paymentData.printedPaymentsSum();
		
		
		// Every query gets the day after _endDate, computed with DateUtil.addDays, as its upper
		// bound rather than _endDate itself.
		Date afterEndDate = DateUtil.addDays(_endDate, 1);
		
		// visits 
		_item.visitsCount = PersistentFacade
			.getInstance()
			.get(
				Integer.class,
				DbOperations.getFinalReportSummaryVisitsCount(_startDate,
						afterEndDate, agentID)).intValue();
		
		_item.visitsWithOrderCount = PersistentFacade
			.getInstance()
			.get(
				Integer.class,
				DbOperations.getFinalReportSummaryVisitsWithOrdersCount(_startDate,
						afterEndDate, agentID)).intValue();
		
		// create invoice wasted time
		InvoiceWastedTimeQueryMapper iwt = new InvoiceWastedTimeQueryMapper(_startDate, afterEndDate); 
		// execQuery runs the mapper's query and hands each result row to handleRecord, so the
		// total is read only after the call returns.
		PersistentFacade.getInstance().execQuery(iwt);		

		_item.totalWastedTimeMinutes = iwt.getTotalInvoiceWastedTime();

		// average discount percent
		
		AverageValuesQueryMapper av = new AverageValuesQueryMapper(_startDate, afterEndDate); 
		PersistentFacade.getInstance().execQuery(av);		

		_item.averageDiscountPercent = av.getAverageDiscountPercent();
	}
	
	private class InvoiceWastedTimeQueryMapper extends QueryMapper {
		
		private DbOperation _dbo;
		private long _totalWastedTime = 0;
		
		public InvoiceWastedTimeQueryMapper(Date startDate,	Date afterEndDate) {
			_dbo = DbOperations.getFinalReportSummaryInvoiceWastedTime(startDate,
					afterEndDate);
		}
				
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			
			// Column 0 holds the print time and column 1 the creation time, both stored as doubles
			// and converted by DateUtil.from.
			Date printDate = DateUtil.from(c.getDouble(0));
			Date creationDate = DateUtil.from(c.getDouble(1));
			
			// Each record's gap is truncated to whole minutes before it is added. For example, 90
			// seconds counts as 1 minute, and leftover seconds are not carried from one record to
			// the next.
			_totalWastedTime += (printDate.getTime() - creationDate.getTime())/(1000 * 60);		
			return true;
		}
		
		public int getTotalInvoiceWastedTime() {
			return (int) _totalWastedTime;
		}		
	}

	private class AverageValuesQueryMapper extends QueryMapper {
		
		private DbOperation _dbo;
		
		public AverageValuesQueryMapper(Date startDate,	Date afterEndDate) {
			_dbo = DbOperations.getFinalReportSummaryAverageValues(startDate,
					afterEndDate);
		}
				
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}
		
		/**
		 * This tolerance serves two purposes: it ignores tiny gaps between the list-price total
		 * and the charged total, and it guards against dividing by a near-zero list-price total.
		 */
		private static final double DISCOUNT_THRESHOLD = 0.001;
		
		private int count = 0;
		private double orderSum = 0;
		private double orderPriceSum = 0;
		private double allOrdersSum = 0;
		private double discOrdersSum = 0;
		private double discounts = 0;
		private double averageDiscount = 0;
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			
			++ count;
			// Column 2 is the order total at list price and column 3 the charged total; both
			// fields are overwritten on every record.
			orderPriceSum = c.getDouble(2);
			orderSum = c.getDouble(3);

			allOrdersSum += orderSum;
			
			// An order counts as discounted only when its two totals differ by more than the
			// threshold and its list-price total is not near zero. Its discount percent is
			// 100*(price-sum)/price.
			if (Math.abs(orderPriceSum - orderSum) > DISCOUNT_THRESHOLD && Math.abs(orderPriceSum) > DISCOUNT_THRESHOLD) {
				
				discOrdersSum += orderSum;
				discounts += 100*(orderPriceSum - orderSum)/orderPriceSum;
			}
			
			return true;
		}
		
		public double getAverageDiscountPercent() {
			
			if (count > 0 && allOrdersSum > DISCOUNT_THRESHOLD) {
				
				// The percentages are averaged over all orders, not only discounted ones, and then
				// weighted by the discounted orders' share of turnover. Example: orders with price
				// 100 and sum 90, and with price 50 and sum 50, give discounts 10, count 2,
				// discOrdersSum 90 and allOrdersSum 140, so the result is 90/140*(10/2) ≈ 3.21.
				// With no rows or a near-zero turnover the result stays 0.
				averageDiscount = discOrdersSum/allOrdersSum*(discounts/count);
			}
			return averageDiscount;
		}		
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		
		// A new one-element list is built on each call, all holding the same item object.
		ArrayList<ReportItem> _data = new ArrayList<ReportItem>();
		_data.add(_item);
		
		return _data;
	}
}
