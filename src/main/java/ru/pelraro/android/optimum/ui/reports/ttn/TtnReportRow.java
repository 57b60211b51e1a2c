/*
 * Binds one TTN table row. The constructor looks up the five text views once, and setData fills
 * them from the data source at the given position.
 */
package ru.pelraro.android.optimum.ui.reports.ttn;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

public class TtnReportRow implements ITableRow{

	private TextView name;
	private TextView amount;
	private TextView unit;
	private TextView cost;
	private TextView sum;
	
	private int _layoutId;
	
	public TtnReportRow(View view, int layoutId) {
		// The layout id is kept only to be returned from getRowLayoutId.
		_layoutId = layoutId;
		name = (TextView) view.findViewById(R.id.name);
		amount = (TextView) view.findViewById(R.id.amount);
		unit = (TextView) view.findViewById(R.id.unit);
		cost = (TextView) view.findViewById(R.id.cost);
		sum = (TextView) view.findViewById(R.id.sum);
	}

	@Override
	public int getRowLayoutId() {
		return _layoutId;
	}	

	@Override
	public void setData(ITableDataSource dataSource, int position, int scrollBase) {
		this.name.setText(dataSource.getField(position, 0));
		this.amount.setText(dataSource.getField(position, 1));
		this.unit.setText(dataSource.getField(position, 2));
		this.cost.setText(dataSource.getField(position, 3));
		this.sum.setText(dataSource.getField(position, 4));
	}
	
}
