/*
 * Exposes CashReportData for printing as a single table of one row and three columns: rouble sum,
 * dollar sum and dollar rate. The object serves both as the report and as its only table, and the
 * print form comes from an asset file tied to the cash report type. Start and end dates are both
 * the data's single report date.
 */
package ru.pelraro.android.optimum.core.reports.cash;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class CashReportPrintable implements IPrintableReport, IPrintableReportTable {

    private static final String PRINT_FORM_NAME = "report_cash.opml";
    private final IPrintForm _form;
    private CashReportData _data;
    private Context _context;

    public CashReportPrintable(Context context, String reportName,
            CashReportData data) {
        _data = data;
        // The form is keyed by the data's report type ID and shown under the given report name,
        // with its layout taken from PRINT_FORM_NAME.
        _form = new AssetPrintForm(context, _data.getReportTypeID(), reportName,
                PRINT_FORM_NAME);
        _context = context;
    }

    @Override
    public IPrintForm getPrintForm() {
        return _form;
    }

    @Override
    public Date getReportStartDate() {
        return _data.getReportDate();
    }

    @Override
    public Date getReportEndDate() {
        return _data.getReportDate();
    }

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public IPrintableReportTable getTable(int index) {
		// Every index yields this object, since the report has exactly one table.
		return this;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public Value getValueSingle(int index) {
		return null;
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public Object getCell(int row, int column) {
        // The row argument is ignored because there is only one item; values are returned as raw
        // doubles, and their printed format follows getColumnType.
        CashReportItem item = _data.getItem();

        switch (column) {
            case 0:
                return item.summRub;
            case 1:
                return item.summUSD;
            case 2:
                return item.usdRate;
            default:
                return "";
        }
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnHeader(int column) {
        switch (column) {
            case 0:
                return _context.getString(R.string.report_cash_summ_rub);
            case 1:
                return _context.getString(R.string.report_cash_summ_usd);
            case 2:
                return _context.getString(R.string.report_cash_usd_rate);
            default:
                return "";
        }
	}

	@Override
	public PrintableDataTypes getColumnType(int column) {
        // The two sums print as currency and the rate as a plain number; any other column falls
        // back to a string type, matching the empty cell getCell returns there.
        switch (column) {
            case 0:
            	return PrintableDataTypes.TypeCurrency;
            case 1:
                return PrintableDataTypes.TypeCurrency;
            case 2:
                return PrintableDataTypes.TypeFloat;
            default:
                return PrintableDataTypes.TypeString;
        }
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public String getReportCaption() {
		return null;
	}

}
