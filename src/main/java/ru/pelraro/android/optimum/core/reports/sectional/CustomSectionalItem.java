/*
 * One report row: either a data row of cell strings with a highlight flag, or a header row whose
 * single caption sits at index 0.
 */
package ru.pelraro.android.optimum.core.reports.sectional;

import java.util.ArrayList;

public class CustomSectionalItem
{
	private ArrayList<String> _data;
	private boolean _isHeader;
	private boolean _isHighlighted;
	
	public CustomSectionalItem(ArrayList<String> data, boolean highlighted)
	{
		// The list is kept as given; its order is the column order.
		_data = data;
		_isHeader = false;
		_isHighlighted = highlighted;
	}
	
	public CustomSectionalItem(String header)
	{
		_data = new ArrayList<String>();
		_data.add(header);
		_isHeader = true;
		_isHighlighted = false;
	}

	public boolean isHeader()
	{
		return _isHeader;
	}

	public String getHeader()
	{
		return getData(0);
	}
	
	public boolean isHighlighted()
	{
		return _isHighlighted;
	}

	/**
	 * Header rows hold one element, so any index above 0 throws IndexOutOfBoundsException.
	 */
	public String getData(int i)
	{
		return _data.get(i);
	}

}
