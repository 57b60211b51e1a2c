/*
 * Wraps one or two sales report tables and their data as a printable report. One table selects the
 * plain print form and two select the extended one, both built with the data's report type ID and
 * the given dictionary name. Any other table count throws InvalidParameterException. With two
 * tables, the list is reordered in place so that the product table comes first. Period dates come
 * from the data object, while caption, price list name, client and single values are all null.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.content.Context;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;

public class ProductSalesReportPrintable implements IPrintableReport {

	private static final String PRINT_FORM_NAME = "report_productsales.opml";
	private static final String PRINT_FORM_NAME_EX = "report_productsales_ex.opml";

	private final IPrintForm _form;
	/**
	 * Holds the caller's list itself, so the reorder in the constructor also changes the caller's
	 * list.
	 */
	List<IPrintableReportTable> _tables = null;
	private ISalesReportData _data;

	public ProductSalesReportPrintable(Context context, String dictionaryName, List<IPrintableReportTable> tables, ISalesReportData data) {
		_tables = tables;
		_data = data;
		if (_tables.size() == 1) {
			_form = new AssetPrintForm(context, data.getReportTypeID(), dictionaryName, PRINT_FORM_NAME);
		}
		else if (_tables.size() == 2) {
			_form = new AssetPrintForm(context, data.getReportTypeID(), dictionaryName, PRINT_FORM_NAME_EX);
			// Only the first table's type is checked; moving the first entry to the end of a
			// two-entry list exchanges the pair.
			if (_tables.get(0) instanceof TableProduct)
				Logger.info("ProductSalesReportPrintable", "Going to print extended report. Tables has valid order.");
			else {
				// Flip tables
				IPrintableReportTable table = _tables.remove(0);
				_tables.add(table);
				Logger.info("ProductSalesReportPrintable", "Going to print extended report. Tables has invalid order. Tables swapped.");
			}
		}
		else {
			Logger.error("ProductSalesReportPrintable", "Incorrect Tables amount");
			// Logged first, then thrown, so construction fails for zero or more than two tables.
			throw new InvalidParameterException("Incorrect Tables amount");
		}
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public Date getReportStartDate() {
		return _data.startDate();
	}

	@Override
	public Date getReportEndDate() {
		return _data.endDate();
	}

	@Override
	public IPrintableReportTable getTable(int index) {
		// Indexes follow the order settled in the constructor, with the product table at 0 when
		// there are two tables.
		return _tables.get(index);
	}

	@Override
	public int getTableCount() {
		return _tables.size();
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public Value getValueSingle(int index) {
		return null;
	}
}
