/*
 * Merges several IStorage instances into one, asking them in the order they were added. A
 * condition holds if any member reports it. A value comes from the first member that returns a
 * non-empty string, or is the empty string otherwise.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.List;

//**************************************************************************

public class StorageComposition extends Storage<Object> {
	
	/**
	 * When two storages supply the same tag, the one added earlier wins.
	 */
	private List<IStorage> _storages 
		= new ArrayList<IStorage>();
	
	public void add(IStorage storage) {
		_storages.add(storage);
	}

	//**************************************************************************
	
	@Override
	public boolean checkConditions(String[] tagAndParams) 
	{
		for (IStorage storage : _storages) 
		{
			if (storage.checkConditions(tagAndParams)) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	//**************************************************************************
	
	@Override
	public String getValue(String tag, String[] params) 
	{
		for (IStorage storage : _storages) 
		{
			String res = storage.getValue(tag, params);
			if (res != null && res.length() > 0)
			{
				return res;
			}
		}
		
		return "";
	}

	/**
	 * Returns null because both public lookups are overridden here and do not use the base item
	 * search.
	 */
	@Override
	public EvaluableField<Object>[] createItems() 
	{
		return null;
	}

	@Override
	public Object createParams(String[] data) 
	{
		return null;
	}

	//**************************************************************************
}
