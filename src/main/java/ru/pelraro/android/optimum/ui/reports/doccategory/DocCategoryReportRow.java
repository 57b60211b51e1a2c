/*
 * Binds one table row's layout to the four text views of a document-category line. The constructor
 * looks up the views once and keeps them, and setData later fills them with fields 0 to 3 of the
 * given row, in the order the report view numbers its fields.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

public class DocCategoryReportRow implements ITableRow {

	private int _layoutId;

	private TextView category;
	private TextView unOfMeasure1;
	private TextView unOfMeasure2;
	private TextView unOfMeasure3;

	public DocCategoryReportRow(View view, int layoutId) {
		_layoutId = layoutId;

		// The passed view must contain all four ids, since findViewById returns null for a missing
		// one and setData would then fail.
		category = (TextView)view.findViewById(R.id.category);
		unOfMeasure1 = (TextView)view.findViewById(R.id.un_of_measure_1);
		unOfMeasure2 = (TextView)view.findViewById(R.id.un_of_measure_2);
		unOfMeasure3 = (TextView)view.findViewById(R.id.un_of_measure_3);
	}

	@Override
	public int getRowLayoutId() {
		return _layoutId;
	}

	@Override
	public void setData(ITableDataSource tableDataSource, int rowIndex, int base) {

		int index = 0;
		category.setText(tableDataSource.getField(rowIndex, index++));
		unOfMeasure1.setText(tableDataSource.getField(rowIndex, index++));
		unOfMeasure2.setText(tableDataSource.getField(rowIndex, index++));
		unOfMeasure3.setText(tableDataSource.getField(rowIndex, index++));
	}
}
