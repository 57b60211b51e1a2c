/*
 * Binds one table row to ten fixed text views, filling column i from field i of the row and hiding
 * columns the data source lacks. The layout id is only stored and returned. The visible count and
 * scrollBase are unused, so the row always starts at the first field.
 */
package ru.pelraro.android.optimum.core.tables;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public class DynamicTableRow10x implements ITableRow {
	private static int TOTAL_FIELDS = 10;
	
	private int _layoutId;
	private TextView[] _fields;
	
	public DynamicTableRow10x(View view, int layoutId, int visibleFieldCount) {
		_layoutId = layoutId;
		
		_fields = new TextView[TOTAL_FIELDS];
		_fields[0] = (TextView) view.findViewById(R.id.field_1);
		_fields[1] = (TextView) view.findViewById(R.id.field_2);
		_fields[2] = (TextView) view.findViewById(R.id.field_3);
		_fields[3] = (TextView) view.findViewById(R.id.field_4);
		_fields[4] = (TextView) view.findViewById(R.id.field_5);
		_fields[5] = (TextView) view.findViewById(R.id.field_6);
		_fields[6] = (TextView) view.findViewById(R.id.field_7);
		_fields[7] = (TextView) view.findViewById(R.id.field_8);
		_fields[8] = (TextView) view.findViewById(R.id.field_9);
		_fields[9] = (TextView) view.findViewById(R.id.field_10);
	}
	
	@Override
	public int getRowLayoutId() {
		return _layoutId;
	}

	@Override
	public void setData(ITableDataSource ds, int rowIndex, int scrollBase) {
		int colCount = ds.getFieldCount();
		
		for (int i=0;i<TOTAL_FIELDS;++i) {
			// Uses the same field-count test and GONE handling as DynamicTableHeader10x, so header
			// and row columns line up for the same data source.
			if (i < colCount) {
				_fields[i].setVisibility(View.VISIBLE);
				// Fields past the tenth are not shown.
				_fields[i].setText(ds.getField(rowIndex, i));
			}
			else {
				_fields[i].setVisibility(View.GONE);
				_fields[i].setText("");
			}
		}
	}

}
