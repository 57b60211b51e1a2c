/*
 * Edits the attribute values chosen in one custom filter. init loads the filter by id and creates
 * one item per filter attribute with any values, seeded with the filter's saved value ids for that
 * attribute. setValue toggles a value chosen by list position, and save rewrites the whole
 * selection into the filter and stores it.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.supervisor.adapter.CustomFilterItem;

/**
 * Data class for custom filter view.
 *
 */
public class CustomFilterViewData extends InitableImpl {

	private CustomFilter _filter;
	private ArrayList<CustomFilterItem> _items;
	
	
	@Override
	public void init(Bundle args) {
		int filterId = args.getInt("key_filter_id", -1);
		_filter = PersistentFacade.getInstance().get(CustomFilter.class, filterId);
		ArrayList<Attribute> valueAttributes = Persons.getFilterAttributes();
		_items = new ArrayList<CustomFilterItem>();
		for (Attribute a : valueAttributes) {
			// Attributes with no values are left out, so item positions do not match positions in
			// the attribute list.
			if (a.values().size() > 0) {
				ArrayList<Integer> list = _filter.getValuesFor(a.id());
				CustomFilterItem item = new CustomFilterItem(a, list);
				_items.add(item);
			}
		}
	}

	public ArrayList<CustomFilterItem> getList() {
		return _items;
	}

	/**
	 * Sets new value for AttributeValue.
	 * @param attribPos position of Attribute in list _items. 
	 * @param valueIndex index of selected Attribute value.
	 */
	public void setValue(int attribPos, int valueIndex) {
		// Both arguments are list positions: attribPos 1 and valueIndex 2 toggle the third value
		// of the second item by its id.
		CustomFilterItem attribute = _items.get(attribPos);
		int valueId = attribute.getValues().get(valueIndex).id();
		attribute.switchSelection(valueId);
	}
	
	/**
	 * Saves custom filter.
	 */
	public void save() {
		if (_filter == null)
			return;
		
		// The stored values are cleared first, so after saving the filter holds exactly the
		// current selection of each item.
		_filter.clear();
		for (CustomFilterItem filterItem : _items) {
			_filter.addValues(filterItem.getAttrId(), filterItem.getSelected());
		}
		PersistentFacade.getInstance().put(_filter, null);
	}
}
