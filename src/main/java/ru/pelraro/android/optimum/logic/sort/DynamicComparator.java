/*
 * Builds an ordered list of named sorters from requested names, an attribute filter and an
 * optional tree node id. Products are ordered by dictionary id first and, on a tie, only by the
 * single sorter currently selected. Callers can reorder the list by name and pick the active
 * sorter by index. They can also poll a changed flag that reorder sets and setUnchanged clears.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.util.ArrayList;
import java.util.TreeSet;

import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DynamicComparator implements Products.IProductComparator
{
	private int _selected = 0;
	private ArrayList<IAtomarSorter> _atoms = new ArrayList<IAtomarSorter>();
	private DictIDSorter _dictIdSorter = new DictIDSorter();
	private boolean _changed = false;
	
	/**
	 * attrFilter is modified here: ids taken up by requested attribute sorters are removed from
	 * it.
	 */
	public DynamicComparator(ArrayList<String> atoms, TreeSet<Integer> attrFilter, int nblID, boolean fullNameSort)
	{
		init(atoms, attrFilter, nblID, fullNameSort);
	}

	private final void init(ArrayList<String> atoms, TreeSet<Integer> attrFilter, int nblID, boolean fullNameSort)
	{
		boolean sortIndexAdded = false;
		boolean nameAdded = false;
		boolean tsAdded = false;
		
		for (String atomName : atoms)
		{
			IAtomarSorter s = Sorters.getSorterByName(atomName, nblID, fullNameSort);
			if (s != null)
			{
				// An attribute sorter is kept only if its id is in attrFilter, and removing the id
				// stops the loop below from adding it a second time.
				if (s instanceof AttributeSorter)
				{
					AttributeSorter attr = ((AttributeSorter) s);
					int attrID = attr.getAttrID();
					if (attrFilter.contains(attrID))
					{
						attrFilter.remove(attrID);
						addLast(attr);
					}
				} else
				{
					sortIndexAdded |= (s instanceof SortIndexSorter);
					nameAdded |= (s instanceof NameSorter);
					tsAdded |= (s instanceof NBLTreeSorter);
					addLast(s);
				}
			}
		}
		
		// Missing defaults are filled in after the requested sorters. E.g. a request yielding a
		// name sorter and attribute 7, with filter {7, 9} and nblID 3, ends as TreeSort, Sort,
		// Name, Attr7, Attr9.
		if (!sortIndexAdded) addFirst(new SortIndexSorter());
		if (!nameAdded) addLast(new NameSorter(fullNameSort));
		for (Integer attrID : attrFilter)
		{
			addLast(new AttributeSorter(attrID));
		}
		
		if (!tsAdded && nblID > 0)
			addFirst(new NBLTreeSorter(nblID));
		
	}
	
	
		
	private void addFirst(IAtomarSorter sorter)
	{
		// The lookup goes through each sorter's equals, so an equal sorter already in the list is
		// moved rather than duplicated.
		if (_atoms.contains(sorter))
			_atoms.remove(sorter);	
		_atoms.add(0, sorter);
	}
	
	private void addLast(IAtomarSorter sorter)
	{
		if (_atoms.contains(sorter))
			_atoms.remove(sorter);
		_atoms.add(sorter);
	}
	
	private IAtomarSorter find(String name)
	{
		for (IAtomarSorter s : _atoms)
		{
			if (s.name().equalsIgnoreCase(name))
				return s;
		}
		return null;
	}

	/**
	 * Reorders sorters in correspondence with incoming list
	 * @param newOrder incoming sortable fields
	 */
	public void reorder(ArrayList<String> newOrder)
	{
		ArrayList<IAtomarSorter> reordered = new ArrayList<IAtomarSorter>();
		for (String name : newOrder)
		{
			IAtomarSorter sort = find(name);
			if (sort != null)
				reordered.add(sort);
		}
		// Names that match no sorter are dropped, and so are sorters left out of newOrder.
		// _selected is reset to the first sorter when it would point past the end of the new list.
		_atoms = reordered;
		if (_selected >= _atoms.size()) _selected = 0;
		_changed = true;
	}
	
	public ArrayList<String> sorterNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (IAtomarSorter s : _atoms)
		{
			names.add(s.name());
		}
		return names;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (IAtomarSorter s : _atoms)
		{
			sb.append(s.name());
			sb.append(";");
		}
		return sb.toString();
	}

	@Override
	public int compare(ProductTreeItem lhs, ProductTreeItem rhs)
	{
		int dict = _dictIdSorter.compare(lhs, rhs);
		if (dict != 0)
			return dict;

		// Only the selected sorter breaks ties; an out-of-range selection leaves items with the
		// same dictionary id equal.
		IAtomarSorter s = _selected < _atoms.size() ? _atoms.get(_selected) : null;
		int result = 0;
		if (s != null)	result = s.compare(lhs, rhs);

		return result;
	}

	@Override
	public boolean isChanged()
	{
		return _changed;
	}

	@Override
	public void setUnchanged()
	{
		_changed = false;
	}

	public void chooseSorter(int i)
	{
		if (i >= 0 && i < _atoms.size())
			_selected = i;
	}

	public int getCurrentIndex()
	{
		return _selected;
	}
}
