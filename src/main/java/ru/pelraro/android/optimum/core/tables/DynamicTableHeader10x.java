/*
 * Header for tables of up to ten columns. It shows each data-source field header in its own text
 * view and removes the unused views. It ignores scrollBase and the size arguments and reports all
 * ten slots as visible. Under AbstractTableLayout the right-scroll bound is therefore the field
 * count minus ten.
 */
package ru.pelraro.android.optimum.core.tables;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public class DynamicTableHeader10x implements ITableHeader {
	/**
	 * An instance field, not a static constant like the row's TOTAL_FIELDS.
	 */
	private int TOTAL_FIELDS = 10;
	private TextView[] _fields;
	
	public DynamicTableHeader10x(View view, int width, int height) {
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
	public int getVisibleFieldCount() {
		return TOTAL_FIELDS;
	}

	@Override
	public void setData(ITableDataSource ds, int scrollBase) {
		int colCount = ds.getFieldCount();
		
		for (int i=0;i<TOTAL_FIELDS;++i) {
			// Example: with 7 fields, slots 0 to 6 are shown and slots 7 to 9 are set to GONE with
			// their text cleared, so they take no space. Fields past the tenth are never shown.
			if (i < colCount) {
				_fields[i].setVisibility(View.VISIBLE);
				_fields[i].setText(ds.getFieldHeader(i));
			}
			else {
				_fields[i].setVisibility(View.GONE);
				_fields[i].setText("");
			}
		}
	}
}
