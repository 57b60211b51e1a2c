/*
 * Keeps a full list and a filtered list of searchable items; subclasses display the filtered list
 * through getList. Both filters rebuild the filtered list from the full one and then notify. The
 * full list is registered with the search suggester provider under the subclass tag, and onDestroy
 * clears that registration.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.search.MatchFinder;
import ru.pelraro.android.optimum.core.search.SearchSuggesterProvider;
import ru.pelraro.android.optimum.logic.common.ISearchable;

public abstract class SearchableListAdapter extends BaseAdapter
{
	/**
	 * May be the caller's own list, since setList stores the reference it gets.
	 */
	private List<ISearchable> _fullList;
	/**
	 * The same list object for the adapter's lifetime; only its contents change.
	 */
	private List<ISearchable> _searchList; 
	
	public SearchableListAdapter()
	{
		super();
		
		_fullList = new ArrayList<ISearchable>();
		_searchList = new ArrayList<ISearchable>();
	}	
	
	/**
	 * this() runs first so that _searchList exists before setList copies into it.
	 */
	public SearchableListAdapter(List<ISearchable> list)
	{
		this();		
		setList(list);
	}
	
	public void onDestroy()
	{			
		clearSearchProvider();
	}
	
	/**
	 * Data assigning methods have to call initSearchProvider before call 
	 * notifyDataSetChanged
	 */
	protected abstract String getSearchProviderTag();
	
	/**
	 * Clear list (full and filtered also) of data without notification
	 */
	public void clearData()
	{
		// A new list is assigned instead of clearing, so a list that a caller passed to setList
		// earlier is not emptied.
		_fullList = new ArrayList<ISearchable>();
		_searchList.clear();
	}
		
	public void setList(List<? extends ISearchable> list)
	{
		// Unchecked cast; the list is kept by reference, not copied.
		_fullList = (List<ISearchable>) list; 		
		copyFullList();
	}
	
	private void copyFullList()
	{
		_searchList.clear();

		for (ISearchable item : _fullList)
		{				
			_searchList.add(item);
		}			
	}
	
	/**
	 * Returns filtered list
	 */
	public List<ISearchable> getList()
	{
		return _searchList;
	}
	
	/**
	 * A null query turns the filter off
	 */
	public void filterByQuery(String query)
	{
		if (query == null)			
			copyFullList();
		else
		{		
			_searchList.clear();
						
			// The query is split once, and MatchFinder checks each item against all the parts.
			ArrayList<String> splitted = MatchFinder.splitQuery(query);
			
			for (ISearchable item : _fullList)
			{				
				if (MatchFinder.check(item, splitted))
					_searchList.add(item);				
			}
		}	
		
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps every item whose search id equals id; if none match, the list is empty.
	 */
	public void filterById(int id)
	{
		_searchList.clear();
		
		for (ISearchable item : _fullList)
		{				
			if (item.searchId() == id)
				_searchList.add(item);
		}
		
		notifyDataSetChanged();
	}	
	
	/**
	 * Linear scan of the filtered list that returns the first match, or -1.
	 */
	public int searchPositionByID(int id)
	{
		for(int i = 0; i < _searchList.size(); i++)
		{
			ISearchable s = _searchList.get(i);
			if (s.searchId() == id)
				return i;
		}		
		return -1;
	}	
		
	protected void initSearchProvider()
	{		
		SearchSuggesterProvider.initSearch(getSearchProviderTag(), _fullList);		
	}
	
	protected void clearSearchProvider()
	{		
		SearchSuggesterProvider.clear(getSearchProviderTag());
	}	
}
