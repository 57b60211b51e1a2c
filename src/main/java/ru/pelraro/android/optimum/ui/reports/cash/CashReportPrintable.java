/*
 * Adapts CashReportData for printing. It serves as both the printable report and its only table,
 * so getTable returns this for any index. The print form is built once from the report type ID,
 * the caption and an asset form file name. Start and end dates are both the report date, so the
 * printout covers a single day. The table has one row and three columns (rubles, dollars, rate),
 * and one shared column index picks each column's type, header and cell.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class CashReportPrintable implements IPrintableReport, IPrintableReportTable
{
	private static final String PRINT_FORM_NAME = "report_cash.opml";
	private final IPrintForm _form;
	
	private CashReportData _data;
	
	public CashReportPrintable(String reportCaption, CashReportData data)
	{
		_data = data;
		_form = new AssetPrintForm(_data.getReportTypeID(), reportCaption, PRINT_FORM_NAME);
	}

	///////////////////
	// IPrintableReport
	///////////////////

	@Override
	public IPrintForm getPrintForm()
	{
		return _form;
	}

	@Override
	public Date getReportStartDate()
	{
		return _data.getReportDate();
	}

	@Override
	public Date getReportEndDate()
	{
		return _data.getReportDate();
	}

	@Override
	public int getTableCount()
	{
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int index)
	{
		return this;
	}

	@Override
	public Value getValueSingle(int index)
	{
		// Single values, caption, selected client and filter are returned as null. The caption
		// reaches the print form through the constructor instead.
		return null;
	}

	@Override
	public String getReportCaption()
	{
		return null;
	}

	@Override
	public Person getSelectedClient()
	{
		return null;
	}

	@Override
	public IFilter getFilter()
	{
		return null;
	}

	//////////////////////////////
	// IPrintableReportTable
	//////////////////////////////
	
	@Override
	public int getRowCount()
	{
		return 1;
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public PrintableDataTypes getColumnType(int index)
	{
		// Columns 0 and 1 are currency and column 2 is a float. Any other index falls back to the
		// string type.
		PrintableDataTypes type = PrintableDataTypes.TypeString;
		switch(index)
		{
		case 0:
			type = PrintableDataTypes.TypeCurrency;
			break;
		case 1:
			type = PrintableDataTypes.TypeCurrency;
			break;
		case 2:
			type = PrintableDataTypes.TypeFloat;
			break;
		}
		
		return type;
	}

	@Override
	public String getColumnHeader(int index)
	{
		Context context = OptimumApplication.app();
		
		String header = "";
		switch(index)
		{
		case 0:
			header = context.getString(R.string.report_cash_summ_rub);
			break;
		case 1:
			header = context.getString(R.string.report_cash_summ_usd);
			break;
		case 2:
			header = context.getString(R.string.report_cash_usd_rate);
			break;
		}
		
		return header;
	}

	@Override
	public Object getCell(int row, int col)
	{
		// The row argument is ignored because there is only one row. Cells are boxed doubles, and
		// an unknown column gives the empty string.
		CashReportItem item = _data.getItem();
		
		Object result = "";
		switch(col)
		{
		case 0:
			result = item.summRub;
			break;
		case 1:
			result = item.summUSD;
			break;
		case 2:
			result = item.usdRate;
			break;
		}
		
		return result;
	}
}
