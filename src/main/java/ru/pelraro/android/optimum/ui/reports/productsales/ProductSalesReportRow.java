/*
 * Row binder for the product sales report. The constructor resolves seven text views once, so
 * setData only has to write text. Each call fills them with fields 0 to 6 of the record at the
 * given index.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableRow;

public class ProductSalesReportRow implements ITableRow
{
	private TextView group;
	private TextView code;
	private TextView name;
	private TextView initialRest;
	private TextView soldGoods;
	private TextView rest;
	private TextView reload;
	private int _layoutId; 
	
	/**
	 * layoutID is stored as given and returned by getRowLayoutId; the view must contain every id
	 * looked up below.
	 */
	public ProductSalesReportRow(View view, int layoutID)
	{
		_layoutId = layoutID;
		group = (TextView)view.findViewById(R.id.group);
		code = (TextView)view.findViewById(R.id.code);
		name = (TextView)view.findViewById(R.id.name);
		initialRest = (TextView)view.findViewById(R.id.initialRest);
		soldGoods = (TextView)view.findViewById(R.id.soldGoods);
		rest = (TextView)view.findViewById(R.id.rest);
		reload = (TextView)view.findViewById(R.id.reload);
	}
	
	@Override
	public int getRowLayoutId() 
	{
		return _layoutId;
	}
	
	@Override
	public void setData(ITableDataSource data, int index, int offset) 
	{
		// Column order: group, code, name, initial rest, sold, rest, reload, matching the
		// seven-column header.
		group.setText(data.getField(index, 0));
		code.setText(data.getField(index, 1));
		name.setText(data.getField(index, 2));
		initialRest.setText(data.getField(index, 3));
		soldGoods.setText(data.getField(index, 4));
		rest.setText(data.getField(index, 5));
		reload.setText(data.getField(index, 6));
	}

}
