/*
 * Binds one row of the merchandising report. It looks up four text views once, and on each setData
 * copies fields 0 to 3 of the given row into them. The column positions are fixed and scrollBase
 * is not applied, so the data source has to supply the sales rep, point, document type and
 * document count in that order.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.merch;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.core.tables.ITableRow;

public class SupervisorMerchReportRow implements ITableRow {
	private TextView tvSalesRepName;
	private TextView tvPointName;
	private TextView tvDocTypeName;
	private TextView tvDocsAmount;
	
	public SupervisorMerchReportRow(View view, int layoutId) {
		tvSalesRepName = (TextView) view.findViewById(R.id.tvSalesRepName);
		tvPointName = (TextView) view.findViewById(R.id.tvPointName);
		tvDocTypeName = (TextView) view.findViewById(R.id.tvDocTypeName);
		tvDocsAmount = (TextView) view.findViewById(R.id.tvDocsAmount);
	}
	
	@Override
	public int getRowLayoutId() {
		// Returns 0 regardless of the layoutId passed to the constructor.
		return 0;
	}

	@Override
	public void setData(ITableDataSource ds, int rowIndex, int scrollBase) {
		tvSalesRepName.setText(ds.getField(rowIndex, 0));
		tvPointName.setText(ds.getField(rowIndex, 1));
		tvDocTypeName.setText(ds.getField(rowIndex, 2));
		tvDocsAmount.setText(ds.getField(rowIndex, 3));
	}

}
