/*
 * Holds one report row. A data row keeps its cell strings and highlight flag, while a header row
 * keeps only its title as the single element at index 0, which getHeader reads.
 */
package ru.pelraro.android.optimum.ui.reports.sectional;

import java.util.ArrayList;

/**
 * Row of the custom sectional report: either a data row or a section header.
 */
public class CustomSectionalItem {
	
	private ArrayList<String> _data;
	private boolean _isHeader;
	private boolean _isHighlighted;
	
	public CustomSectionalItem(ArrayList<String> data, boolean isHighlighted) {
		// The list is stored as given, so later changes to it show in the row.
		_data = data;
		_isHeader = false;
		_isHighlighted = isHighlighted;
	}
	
	public CustomSectionalItem(String title) {
		_data = new ArrayList<String>();
		_data.add(title);
		_isHeader = true;
		_isHighlighted = false;
	}
	
	public boolean isHeader() {
		return _isHeader;
	}
	
	public String getHeader() {
		return getData(0);
	}
	
	public boolean isHighlighted() {
		return _isHighlighted;
	}
	
	public String getData(int index) {
		return _data.get(index);
	}
}
