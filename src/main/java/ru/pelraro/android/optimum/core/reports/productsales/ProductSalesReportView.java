/*
 * Drives the sales report screen. update reads the date period and sale type from the command
 * bundle and builds either product sales data or payment-type sales data, together with the
 * matching table. That table then serves rows, headers and the status line. getPrintable pairs the
 * current table with a second table built fresh from the same bundle, using the other kind of data
 * for each sale type. It hands both tables to ProductSalesReportPrintable along with the data from
 * update. The product set from setProductTreeList limits the product rows, and it only takes
 * effect on the next update.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.ICatalogable;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;

public class ProductSalesReportView extends Report implements ICatalogable
{
	/**
	 * Data from the last update; it also goes to the printable report and supplies the totals for
	 * the status line.
	 */
	private ISalesReportData	_data;
	/**
	 * Table from the last update; getPrintable casts it to IPrintableReportTable, so every table
	 * class assigned here must implement that interface.
	 */
	private ITableDataSource	_table = null;
	private Context _context;
	private List<ProductTreeItem> _productList;

	public ProductSalesReportView(Context context, Bundle cmd)
	{
		_context = context;
		// Data is built straight away, while _productList is still null, so the first product data
		// uses an empty product set.
		update(cmd);
	}

	@Override
	public IPrintableReport getPrintable(Bundle cmd) {
		List<IPrintableReportTable> tables = new ArrayList<IPrintableReportTable>();
		// The current on-screen table goes first, and ProductSalesReportPrintable reorders the
		// pair so the product table leads.
		tables.add((IPrintableReportTable) _table);

		// A missing period leaves both dates null, and they are passed on to the data loaders as
		// such.
		DatePeriod dp = cmd.containsKey(ProductSalesReportFilter.KEY_DATE_PERIOD) ? 
				(DatePeriod) cmd.getSerializable(ProductSalesReportFilter.KEY_DATE_PERIOD) : null;
				
		Date startDate = (dp != null) ? dp.getStart() : null;
		Date endDate = (dp != null) ? dp.getEnd() : null;
		// Without a sale type in the bundle, the type defaults to ordinal 0, Regular.
		ProductSalesReportFilter.ReportTypes reportType = ProductSalesReportFilter.ReportTypes.valueOf(
				cmd.getInt(ProductSalesReportFilter.KEY_SALE_TYPE, 0));
		
		TreeSet<Long> productSet = new TreeSet<Long>();
    	if (_productList != null) {
        	for (ProductTreeItem p : _productList) {
        		// Packed the same way ProductSalesReportData packs its rows, which always use
        		// dictionary 1, so an entry matches only if dictId() is 1.
        		Long productId = Convert.packIntPairToLong(p.dictId(), p.id());
        		productSet.add(productId);
    	    }		
    	}

    	// Each branch builds the kind of data that update does not build for the same type, so the
    	// printout holds both kinds of table.
    	if (reportType == ProductSalesReportFilter.ReportTypes.Regular) {
   	    	// Build Report data
    	    PaymentTypeSalesReportData data = new PaymentTypeSalesReportData(startDate, endDate);
    	    TablePaymentType paymentTypeTable = new TablePaymentType(_context, data);
    	    tables.add(paymentTypeTable);
		}
    	else {
    	    // Build Report data
    	    ProductSalesReportData data = new ProductSalesReportData(startDate, endDate, productSet);
    	    TableProduct productTable = new TableProduct(_context, data);
    		tables.add(productTable);
    	}

		// The printable receives _data from update, not the data built here, so its report type ID
		// and period come from the on-screen data.
		return new ProductSalesReportPrintable(_context, _context.getString(R.string.REPORT_SALES), tables, _data);
	}

	@Override
	public void update(Bundle cmd)
	{
		DatePeriod dp = cmd.containsKey(ProductSalesReportFilter.KEY_DATE_PERIOD) ? 
				(DatePeriod) cmd.getSerializable(ProductSalesReportFilter.KEY_DATE_PERIOD) : null;
				
		Date startDate = (dp != null) ? dp.getStart() : null;
		Date endDate = (dp != null) ? dp.getEnd() : null;
		ProductSalesReportFilter.ReportTypes reportType = ProductSalesReportFilter.ReportTypes.valueOf(
				cmd.getInt(ProductSalesReportFilter.KEY_SALE_TYPE, 0));

		TreeSet<Long> productSet = new TreeSet<Long>();
    	if (_productList != null) {
        	for (ProductTreeItem p : _productList) {
        		Long productId = Convert.packIntPairToLong(p.dictId(), p.id());
        		productSet.add(productId);
    	    }		
    	}

        if (reportType == ProductSalesReportFilter.ReportTypes.Regular) {
    	    // Build Report data
            _data = new ProductSalesReportData(startDate, endDate, productSet);
   		    TableProduct productTable = new TableProduct(_context, _data);
    		_table = productTable;
    	}
        else {
    	    // Build Report data
            _data = new PaymentTypeSalesReportData(startDate, endDate);
    	    TablePaymentType paymentTypeTable = new TablePaymentType(_context, _data);
    	    _table = paymentTypeTable;
        }
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public int getReportType() {
		return _data.getReportTypeID();
	}

	@Override
	public int getRowCount() {
		// The row count comes from the data while fields come from the table; update builds both
		// from the same data.
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() {
		return _table.getFieldCount();
	}

	@Override
	public String getField(int row, int field) {
		return _table.getField(row, field);
	}

	@Override
	public String getFieldHeader(int field) {
		return _table.getFieldHeader(field);
	}

	@Override
	public String getReportStatus() {
		int t;
		StringBuilder s = new StringBuilder();

		t = _data.getInitialRestTotal();
		// A total of -1 marks a figure the data does not track, and it is left out; payment-type
		// data reports -1 for every total except sell.
		if (t != -1) {
			s.append(_context.getString(R.string.report_sales_short_initial_rest));
			s.append(":");
			s.append(ToString.amount(t));
			s.append(" ");
		}

		t = _data.getSellTotal(); 
		if (t != -1) {
			s.append(_context.getString(R.string.report_sales_short_sell)); 
			s.append(":");
			s.append(ToString.amount(t));
			// Initial rest and sell share the first line, and rest and loaded follow on the
			// second.
			s.append("\n");	
		}

		t = _data.getRestTotal();
		if (t != -1) {
			s.append(_context.getString(R.string.report_sales_short_rest));
			s.append(":");
			s.append(ToString.amount(t));
			s.append(" ");	
		}

		t = _data.getLoadTotal();
		if (t != -1) {
			s.append(_context.getString(R.string.report_sales_short_loaded));
			s.append(":");
			s.append(ToString.amount(t));	
		}

		return s.toString();
	}

	@Override
	public void setProductTreeList(List<ProductTreeItem> list) {
		_productList = list;
	}
}
