/*
 * Header showing a sliding window of up to six columns, with left and right arrow buttons. The
 * window width is fixed at construction from the available width divided by the minimum field
 * width, capped at six. setData fills the slots starting at scrollBase and shows or hides the
 * arrows using the same bounds AbstractTableLayout uses for scrolling. Button clicks only call the
 * supplied callbacks, which drive the layout's scroll methods.
 */
package ru.pelraro.android.optimum.core.tables;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.states.ISimpleCallback;

public class ScrollableTableHeader6x implements ITableHeader {
	private int TOTAL_FIELDS = 6;
	private int _visibleFieldCount;
	private TextView[] _fields;
	
	private TextView _btnLeft;
	private TextView _btnRight;
	
	public ScrollableTableHeader6x(View view, int width, int height, int minFieldWidth, final ISimpleCallback leftCallback, final ISimpleCallback rightCallback) {
		// Example: width 500 with minFieldWidth 120 gives 4 slots, and width 1000 gives 8, capped
		// to 6. Integer division rounds down, a width below minFieldWidth gives 0 slots, and a
		// zero minFieldWidth throws ArithmeticException.
		_visibleFieldCount = Math.min(width / minFieldWidth, TOTAL_FIELDS);
		_fields = new TextView[TOTAL_FIELDS];
		_fields[0] = (TextView) view.findViewById(R.id.field_1);
		_fields[1] = (TextView) view.findViewById(R.id.field_2);
		_fields[2] = (TextView) view.findViewById(R.id.field_3);
		_fields[3] = (TextView) view.findViewById(R.id.field_4);
		_fields[4] = (TextView) view.findViewById(R.id.field_5);
		_fields[5] = (TextView) view.findViewById(R.id.field_6);


		_btnLeft = (TextView) view.findViewById(R.id.btn_left);
		_btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null callback leaves the button doing nothing.
				if (leftCallback != null) {
					leftCallback.callback();
				}
			}
		});

		_btnRight = (TextView) view.findViewById(R.id.btn_right);
		_btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (rightCallback != null) {
					rightCallback.callback();
				}
			}
		});
	}

	@Override
	public int getVisibleFieldCount() {
		return _visibleFieldCount;
	}

	@Override
	public void setData(ITableDataSource ds, int scrollBase) {
		int colCount = ds.getFieldCount();
	
		boolean canScrollLeft = scrollBase > 0;
		// Example: with 9 fields and 4 visible, the right arrow shows for bases 0 to 4 and hides
		// at 5, where fields 5 to 8 are displayed.
		boolean canScrollRight = scrollBase < colCount - _visibleFieldCount;
		
		// INVISIBLE keeps the arrow's space, so the field slots do not shift when an arrow hides.
		_btnLeft.setVisibility(canScrollLeft ? View.VISIBLE : View.INVISIBLE);
		_btnRight.setVisibility(canScrollRight ? View.VISIBLE : View.INVISIBLE);
		
		for (int i=0;i<_visibleFieldCount;++i) {
			int index = scrollBase + i;
			if (index < colCount) {
				_fields[i].setVisibility(View.VISIBLE);
				_fields[i].setText(ds.getFieldHeader(index));
			}
			else {
				// Window slots past the last field are INVISIBLE, so the window keeps its width.
				// The slots past the window, handled below, are GONE instead.
				_fields[i].setVisibility(View.INVISIBLE);
				_fields[i].setText("");
			}
		}
		
		// Slots the width cannot fit take no space at all.
		for (int i=_visibleFieldCount; i<TOTAL_FIELDS;++i) {
				_fields[i].setVisibility(View.GONE);
				_fields[i].setText("");
		}
	}
}
