/*
 * Shows the cash report on screen as a three-column table built from CashReportData, and can hand
 * the same data to CashReportPrintable. Each update reloads the data for the date found in the
 * filter bundle; the cell methods then format the stored item as money or amount strings.
 */
package ru.pelraro.android.optimum.core.reports.cash;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CashReportView extends Report {

    private CashReportData _data;
    private Context _context;
    private final static int DISPLAYABLE_FIELD_COUNT = 3;

    public CashReportView(final Context context, Bundle filterValues) {
        super();
        _context = context;
        update(filterValues);
    }
    
    @Override
    public void update(Bundle filterValues) {
		// A missing key yields -1, and any non-positive value falls back to the current date and
		// time.
		long ltime = filterValues.getLong(CashReportFilter.KEY_DATE, -1);
    	Date date = ltime > 0 ? new Date(ltime) : new Date(); 
    	_data = new CashReportData(date);
    }

    @Override
    public IPrintableReport getPrintable(Bundle filterValues) {
        // The bundle passed here is not read; the printable wraps whatever data the last update
        // loaded.
        return new CashReportPrintable(_context,
                _context.getString(R.string.REPORT_KASSA), _data);
    }

    @Override
    public String getField(int loc, int column) {
        // The location is ignored, since the data holds a single item.
        CashReportItem item = _data.getItem();

        switch (column) {
            case 0:
                return RounderUtils.money(item.summRub);
            case 1:
                return RounderUtils.money(item.summUSD);
            case 2:
                // The rate is formatted as an amount, not as money, unlike the two sums.
                return ToString.amount(item.usdRate);
            default:
                return "";
        }
    }

    @Override
    public String getFieldHeader(int column) {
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
    public int getFieldCount() {
        return DISPLAYABLE_FIELD_COUNT;
    }

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_KASSA;
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public boolean isRowClickable(int location) {
        return true;
    }
    
}
