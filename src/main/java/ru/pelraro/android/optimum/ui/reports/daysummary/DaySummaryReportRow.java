/*
 * Row binder for the day summary report that looks up three text views once in the constructor.
 * setData then copies fields 0, 1 and 2 of the requested record into them.
 */
package ru.pelraro.android.optimum.ui.reports.daysummary;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

public class DaySummaryReportRow  implements ITableRow
{
	private TextView ndocum;
	private TextView summ;
	private TextView kolvo;
	private int _layoutId; 
	
	public DaySummaryReportRow(View view, int layoutID)
	{
		_layoutId = layoutID;
		ndocum = (TextView)view.findViewById(R.id.ndocum);
		summ = (TextView)view.findViewById(R.id.summ);
		kolvo = (TextView)view.findViewById(R.id.kolvo);
	}
	
	@Override
	public int getRowLayoutId() 
	{
		return _layoutId;
	}
	
	@Override
	public void setData(ITableDataSource data, int index, int offset) 
	{
		// The column order here must match the three-field count declared by
		// DaySummaryReportLayout.
		ndocum.setText(data.getField(index, 0));
		summ.setText(data.getField(index, 1));
		kolvo.setText(data.getField(index, 2));
	}

}
