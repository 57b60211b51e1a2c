/*
 * Contract for a scrollable report table. It builds the header view, creates row binders for a row
 * layout, exposes the list adapter, and moves or refreshes the window of columns shown.
 */
package ru.pelraro.android.optimum.core.tables;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

public interface ITableLayout {
	public View createHeaderLayout(Context context);
	
	public int getRowLayoutID();
	public ITableRow createRow(View rowView);
	
	public ListAdapter getAdapter();
	public void scrollLeft();
	public void scrollRight();

	public void update();
}
