/*
 * Binds one on-screen table row. The constructor looks up seven TextViews by id in the given view,
 * and setData fills them in order with fields 0 to 6 of the requested row from the data source.
 * Which text lands in each view depends on the data source's field order, and the layout id is
 * returned as it was given.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

/** Defines one row in Registry report table
 */
public class RegistryReportRow implements ITableRow {
	private int _layoutId;
	private TextView docId;
	private TextView date;
	private TextView client;
	private TextView address;
	private TextView debtSum;
	private TextView paymentType;
	private TextView docSum;

	
	public RegistryReportRow(View view, int layoutId) {
		_layoutId = layoutId;
		// findViewById returns null when the view lacks the id, and setData would then throw on
		// that field.
		docId = (TextView)view.findViewById(R.id.docId);
		date  = (TextView)view.findViewById(R.id.date);
		client= (TextView)view.findViewById(R.id.client);
		address= (TextView)view.findViewById(R.id.address);
		debtSum = (TextView)view.findViewById(R.id.debtSum);
		paymentType = (TextView)view.findViewById(R.id.paymentType);
		docSum = (TextView)view.findViewById(R.id.docSum);
	}
	
	public int getRowLayoutId() {
		return _layoutId;
	}

	/**
	 * Field indexes are fixed by position, so changing the source's field order changes what each
	 * TextView shows.
	 */
	public void setData(ITableDataSource ds, int rowNum, int scrollBase) {
		docId.setText(ds.getField(rowNum, 0));
		date.setText(ds.getField(rowNum, 1));
		client.setText(ds.getField(rowNum, 2));
		address.setText(ds.getField(rowNum, 3));
		debtSum.setText(ds.getField(rowNum, 4));
		paymentType.setText(ds.getField(rowNum, 5));
		docSum.setText(ds.getField(rowNum, 6));
	}

}
