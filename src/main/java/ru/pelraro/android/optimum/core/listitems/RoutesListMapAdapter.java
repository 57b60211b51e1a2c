/*
 * Adds a single highlighted row to the route list. setSelected stores the search id of the chosen
 * item and redraws. Each bound row then gets an orange background when its item id matches and
 * highlighting is on.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.RoutesListFragment;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.common.ISearchable;

public class RoutesListMapAdapter extends RoutesListAdapter
{	
	/**
	 * -1 means nothing is selected.
	 */
	private int _selectedId = -1;
	private boolean _isHighlightEnable = true;
	
	public RoutesListMapAdapter(Context context, 
			RoutesListFragment.OnNavigationClickListener clickListener) 
	{
		super(context, clickListener);	
	}

	public void setSelected(ISearchable item)
	{
		_selectedId = item != null ? item.searchId() : -1;
		notifyDataSetChanged();
	}
	
	public int getSelectedId()
	{
		return _selectedId;
	}
	
	/**
	 * The position is counted in the filtered list; it is -1 when nothing is selected or the
	 * selected item is filtered out.
	 */
	public int getSelectedPosition()
	{
		return searchPositionByID(_selectedId);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{	
		view = super.getView(position, view, parent);
		
		RouteItem item = getItem(position);
		// The background is reset on every row that doesn't match, because rows are recycled.
		if (item.id() == getSelectedId() && isHighlightEnable())
			view.setBackgroundResource(R.color.orange_pale);
		
		else
			view.setBackgroundResource(android.R.color.transparent);

		return view;
	}

	/**
	 * Does not notify the list; the change shows on the next bind.
	 */
	public void setHighlightEnable(boolean enable)
	{
		_isHighlightEnable = enable;
	}
	
	private boolean isHighlightEnable()
	{
		return _isHighlightEnable;
	}	

}
