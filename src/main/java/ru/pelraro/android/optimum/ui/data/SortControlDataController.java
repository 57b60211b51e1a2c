/*
 * Lets the user reorder the criteria of a sort comparator. initState takes a DynamicComparator
 * from the DataContainer under COMPARATOR, and init turns each of its sorter names that has a
 * description into a SortItem. moveItem changes the order of that list and tells listeners. goBack
 * writes the final order back into the comparator and saves its string form under the "SortList"
 * option before leaving the state.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.sort.DynamicComparator;
import ru.pelraro.android.optimum.logic.sort.Sorters;
import ru.pelraro.android.optimum.ui.SortControlActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class SortControlDataController extends AbstractState {

	/**
	 * Key under which the caller must put the DynamicComparator in the DataContainer; initState
	 * casts the value without checking it.
	 */
	public static final String COMPARATOR = "Comparator"; 
	
	public static class SortItem implements Item {

		/**
		 * Text shown in the list; internalName is the sorter name handed back to the comparator in
		 * goBack.
		 */
		public String caption;
		public String internalName;
		
		public SortItem(String caption, String internalName) {
			this.caption = caption;
			this.internalName = internalName;
		}
		
	}
	
	private ArrayList<SortItem> _items;
	private DynamicComparator _comparator;
	
	@Override
	protected Class<? extends Activity> activityClass() {
		return SortControlActivity.class;
	}

	@Override
	protected void initState(DataContainer data) {
		super.initState(data);
		
		_comparator = (DynamicComparator) data.get(COMPARATOR);
		init();
	}
	
	private void init() {
		_items = new ArrayList<SortItem>();
		ArrayList<String> atoms = _comparator.sorterNames();
		
		for(String atom : atoms) {
			String caption = Sorters.getSorterDescriptionByName(atom);
			// Names with no description get no item, so they are left out of the list passed to
			// reorder in goBack.
			if(caption != null)
				_items.add(new SortItem(caption, atom));
		}
		
	}

	@Override
	public void goBack() {
		ArrayList<String> newAtoms = new ArrayList<String>();
		for (SortItem item : _items)
			newAtoms.add(item.internalName);
		_comparator.reorder(newAtoms);
		Options.set("SortList", _comparator.toString());
		
		super.goBack();
	}
	
	@Override
	public int getItemCount() {
		return _items.size();
	}

	@Override
	public Item getItem(int position) {
		return _items.get(position);
	}

	public void moveItem(int from, int to) {
		SortItem item = _items.remove(from);
		// The item is removed first, so the list is one shorter. A target past the new size is
		// pulled to size - 1; for example, with 3 items left, to = 4 becomes 2. A target equal to
		// the size is kept and appends the item.
		if(to > from && to > _items.size())
			to = _items.size() - 1;
		
		_items.add(to, item);
		
		fireListChanged();
	}
}
