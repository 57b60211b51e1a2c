/*
 * Base class for report tables that pairs a row list adapter with a header view and keeps one
 * horizontal scroll offset shared by both. Subclasses supply the layout ids and create the header
 * and row binders. createHeaderLayout must run before scrollLeft, scrollRight, update or
 * getVisibleFieldCount, because all of them use the header it creates. Each scroll step moves the
 * first shown column by one and pushes the new offset to both the adapter and the header.
 */
package ru.pelraro.android.optimum.core.tables;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public abstract class AbstractTableLayout implements ITableLayout {
	private TableListAdapter _adapter;
	private ITableHeader _header;
	private ITableDataSource _datasource;
	private int _width;
	private int _height;
	/**
	 * Index of the first data column shown. It changes by one per scroll call, never drops below
	 * 0, and does not rise past field count minus visible count.
	 */
	private int _scrollBase;
	
	public AbstractTableLayout(Context context, ITableDataSource datasource, int width, int height) {
		_adapter = new TableListAdapter(context, datasource, this);
		_datasource = datasource;
		_width = width;
		_height = height;
		_scrollBase = 0;
	}

	@Override
	public View createHeaderLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// a parent; the annotation silences lint's warning about that.
		@SuppressLint("InflateParams")View reportHeaderView = inflater.inflate(getHeaderLayoutID(), null);
		// This is the only place _header is assigned.
		_header = createReportHeader(reportHeaderView);
		return reportHeaderView;
	}
	
	public abstract int getHeaderLayoutID();
	public abstract ITableHeader createReportHeader(View reportHeaderView);
	
	public abstract int getRowLayoutID();
	public abstract ITableRow createRow(View view);
	
	protected final int getWidth() {
		return _width;
	}

	protected final int getHeight() {
		return _height;
	}

	protected final int getVisibleFieldCount() {
		return _header.getVisibleFieldCount();
	}
	
	@Override
	public ListAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void scrollLeft() {
		if (_scrollBase > 0) {
			--_scrollBase;
			_adapter.setScrollBase(_scrollBase);
			_header.setData(_datasource, _scrollBase);
		}
	}

	@Override
	public void scrollRight() {
		int visCount = getVisibleFieldCount();
		int colCount = _datasource.getFieldCount();
		// Example: with 10 fields and 4 visible, scrolling stops at base 6, which shows fields 6
		// to 9. If there are fewer fields than visible slots, the bound is negative and no scroll
		// happens.
		if (_scrollBase < colCount - visCount) {
			++_scrollBase;
			_adapter.setScrollBase(_scrollBase);
			_header.setData(_datasource, _scrollBase);
		}
	}

	@Override
	public void update() {
		// Only the header is redrawn here.
		_header.setData(_datasource, _scrollBase);
	}
}
