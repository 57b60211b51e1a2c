/*
 * Base class for expandable target lists. It passes data setting and filtering on to a
 * TargetSearchableData and notifies the list after each change; subclasses supply the groups and
 * children.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

import ru.pelraro.android.optimum.core.data.TargetItem;
import ru.pelraro.android.optimum.core.data.TargetSearchableData;

public abstract class TargetExpandableAdapter extends BaseExpandableListAdapter
{
	private TargetSearchableData _data = new TargetSearchableData();
		
	public void setData(List<TargetItem> list)
	{		
		_data.setData(list);
		notifyDataSetChanged();		
	}
	
	public void filterByQuery(String query)
	{
		_data.filterByQuery(query);
		notifyDataSetChanged();
	}
	
	public void filterById(int id)
	{
		_data.filterById(id);
		notifyDataSetChanged();
	}
	
	public List<TargetItem> getList()
	{
		return _data.getList();
	}
	
	public void onDestroy()
	{
		// Releases the search data when the owner is destroyed.
		if (_data != null)
			_data.onDestroy();
	}

}
