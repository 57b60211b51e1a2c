/*
 * Binds the three TextViews of a cash report row view to fields 0, 1 and 2 of the table data
 * source for the given row index.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

public class CashReportRow implements ITableRow
{
	private int _layoutId;
	
	private TextView summRub, summUSD, usdRate;
	
	public CashReportRow(View view, int id)
	{
		// Stored only so that getRowLayoutId can report it back.
		_layoutId = id; 
		
		summRub = (TextView) 
			view.findViewById(R.id.summ_rub);
		summUSD = (TextView) 
			view.findViewById(R.id.summ_usd);
		usdRate = (TextView) 
			view.findViewById(R.id.usd_rate);
	}
	
	@Override
	public int getRowLayoutId()
	{
		return _layoutId;
	}

	@Override
	public void setData(ITableDataSource source, int rowIndex, int scrollBase)
	{
		// Field order must match CashReportView.getField: rubles, dollars, rate.
		summRub.setText(source.getField(rowIndex, 0));
		summUSD.setText(source.getField(rowIndex, 1));
		usdRate.setText(source.getField(rowIndex, 2));
	}
}
