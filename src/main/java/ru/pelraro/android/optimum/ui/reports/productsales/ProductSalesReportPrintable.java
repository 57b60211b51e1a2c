/*
 * Wraps sales report data and one or two printable tables into a printable report. The constructor
 * chooses the print form by table count: one table gets the regular form, and two get the extended
 * form with the TableProduct table moved to the front if needed. Any other count throws. The dates
 * come from the data, while client, price list name, filter and caption are null.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;

public class ProductSalesReportPrintable implements IPrintableReport
{
	private final static String PRINT_FORM_NAME = "report_productsales.opml";
	private final static String PRINT_FORM_NAME_EX = "report_productsales_ex.opml";
	List<IPrintableReportTable> _tables = null;
	private ISalesReportData _data;
	private final IPrintForm _form;
	
	public ProductSalesReportPrintable(String reportName, List<IPrintableReportTable> list, ISalesReportData data)
	{
		_tables = list;
		_data = data;
		if (_tables.size() == 1)
		{
			_form = new AssetPrintForm(_data.getReportTypeID(), reportName, PRINT_FORM_NAME);
		}
		else if (_tables.size() == 2)
		{
			_form = new AssetPrintForm(_data.getReportTypeID(), reportName, PRINT_FORM_NAME_EX);
			if (_tables.get(0) instanceof TableProduct)
			{
				Logger.info("ProductSalesReportPrintable", "Going to print extended report. Tables has valid order.");
			}
			else
			{
				// Reorders the caller's list in place, so it must support remove and add; for
				// example, [X, TableProduct] becomes [TableProduct, X].
				IPrintableReportTable table = _tables.remove(0);
				_tables.add(table);
				Logger.info("ProductSalesReportPrintable", "Going to print extended report. Tables has invalid order. Tables swapped.");
			}
		}
		else
		{
			Logger.error("ProductSalesReportPrintable", "Incorrect Tables amount");
			throw new InvalidParameterException("Incorrect Tables amount");
		}
	}

	@Override
	public IPrintForm getPrintForm()
	{
		return _form;
	}

	@Override
	public Date getReportStartDate()
	{
		return _data.startDate();
	}

	@Override
	public Date getReportEndDate()
	{
		return _data.endDate();
	}

	@Override
	public Person getSelectedClient()
	{		
		return null;
	}

	@Override
	public Value getValueSingle(int column)
	{
		return null;
	}

	@Override
	public int getTableCount()
	{
		return _tables.size();
	}

	@Override
	public IPrintableReportTable getTable(int tableIndex)
	{
		// The index goes straight to List.get, so anything outside 0 to getTableCount minus 1
		// throws.
		return _tables.get(tableIndex);
	}
	
	@Override
	public String getReportPriceListName()
	{
		return null;
	}

	@Override
	public IFilter getFilter()
	{
		return null;
	}

	@Override
	public String getReportCaption()
	{
		return null;
	}
}
