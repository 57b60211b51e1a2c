/*
 * Adds a category property to the event view. generateAdditionLists builds, for each responsible
 * person, the categories that person may pick. buildItemList inserts one category item built from
 * that map, and setValue turns the user's ticks back into category attribute values on the event.
 * While the map stays null, no category item is added.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.data.EventViewData;
import ru.pelraro.android.optimum.core.propertyitem.MultiChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.ContactPerson;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Class SVEventViewData implements logic of SVEventViewData only. For other data use {@link EventViewData}.
 */
public class SVEventViewData extends EventViewData {

	public final static int PROP_CATEGORY = 1014;
	/**
	 * Maps a responsible person's id to the categories offered to that person; it stays null when
	 * attribute 522 yields no values.
	 */
	private SparseArray<ArrayList<AttributeValue>> _categoryMap = null;

	@Override
	protected void generateAdditionLists() {
		
		super.generateAdditionLists();
		
		Attribute attrCategory = PersistentFacade.getInstance().get(
				Attribute.class, 522);
		ArrayList<AttributeValue> categoryList;
		if (attrCategory != null) {
			// Categories available for events
			categoryList = (ArrayList<AttributeValue>) attrCategory.values();
			
		} else {
			Logger.warn("SVEventViewData", "No categories in event. "
					+ "Check attribute %d", 522);
			categoryList = new ArrayList<AttributeValue>();
		}
		
		if (categoryList.size() > 0) {
			
			// categories for each responsible person
			int agentId = Persons.getAgentId();
			// The current agent gets every category. Any other person gets only those categories
			// whose ids appear among that person's own event-category attribute values. Example:
			// categories 3, 5 and 7 and a person holding 5 and 9 give that person a list with 5
			// only, since 9 is not in categoryList.
			_categoryMap = new SparseArray<ArrayList<AttributeValue>>();
			for (IValue person : _responsibleList) {
				if (person.id() == agentId) {
					_categoryMap.put(person.id(), categoryList);
				} else {
					ArrayList<AttributeValue> list = new ArrayList<AttributeValue>();
					Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator;
					// Entries other than the agent are cast to Person, so those entries of
					// _responsibleList must be Person objects.
					iterator = ((Person) person).attributes().iteratorValuesOf(
							Attributes.ID.ATTR_EVENT_CATEGORY);
					
					while (iterator.hasNext()) {
						final int attrValueId = iterator.next().getValue().id();
						AttributeValue value = CollectionUtil.find(categoryList,
								new IPredicate<AttributeValue>() {

									@Override
									public boolean match(AttributeValue value) {
										return value.id() == attrValueId;
									}
						});
						
						if (value != null) {
							list.add(value);
						}
					}
					
					_categoryMap.put(person.id(), list);
				}
			}
		}
	}
	
	protected int getDefaultResponsibleId() {
		return -1;
	}
	
	@Override
	public void buildItemList() {

		super.buildItemList();
		
		// The category item goes at index 6. It moves one place down when the event has a real
		// contact person, and one more when that event uses email or phone communication; a
		// contact with phone communication puts it at index 8.
		int position = 6;
		ContactPerson contact = _event.getContactPerson();
		if (contact != null && contact != ContactPerson.Null) {
			position++;
			if (_event.isEmailCommunication() || _event.isPhoneCommunication()) {
				position++;
			}
		}

		if (_categoryMap != null && _categoryMap.size() > 0) {
			PropertyItem item = getCategoryItem();
			_items.add(position, item);
		}
	}

	/**
	 * An editable event with a responsible person gets a multi-choice over that person's
	 * categories, or an empty read-only item if the person has none. A read-only event, or one
	 * with no responsible person, shows only the saved categories.
	 */
	private PropertyItem getCategoryItem() {
		final Person respPerson = _event.getResponsiblePerson();
		
		PropertyItem item;
		if (respPerson != null && !respPerson.equals(Person.Null)
				&& _isEditable) {
			
			ArrayList<AttributeValue> values = _categoryMap.get(respPerson
					.id());
			
			if (values == null || values.size() == 0) {
				item = getEmptyCategoryItem();
			} else {
				ArrayList<AttributeValue> selectedValues = _event
						.getAttributesValues(Attributes.ID.ATTR_EVENT_CATEGORY);
				// With nothing chosen yet, every offered category is preselected and also stored
				// on the event, so this item never starts empty.
				if (selectedValues.isEmpty()) {
					selectedValues = values;
					_event.setAttributesValues(Attributes.ID.ATTR_EVENT_CATEGORY, values);
				}
				
				item = new MultiChoicePropertyItem(PROP_CATEGORY, 
						getString(R.string.event_category), 
						values, selectedValues);
				item.setEditable(_isEditable);
				// The item counts as invalid only when it is editable and no category is selected.
				item.setValid(_isEditable && selectedValues.size() <= 0 ? false : true);
			}
		} else {
			// Read-only or no responsible person: show saved categories
			item = getSavedCategoryItem();
		}
		
		return item;
	}
	
	private PropertyItem getSavedCategoryItem() {
	
		ArrayList<AttributeValue> selectedValues = _event
				.getAttributesValues(Attributes.ID.ATTR_EVENT_CATEGORY);
		PropertyItem item = new MultiChoicePropertyItem(PROP_CATEGORY, 
				getString(R.string.event_category), selectedValues,
				selectedValues);
		item.setEditable(false);
		item.setValid(_isEditable && selectedValues.size() <= 0 ? false : true);
		return item;
	}
	
	private PropertyItem getEmptyCategoryItem() {
		PropertyItem item = new StringPropertyItem(PROP_CATEGORY,
				getString(R.string.event_category), null);
		item.setEditable(false);
		// An empty category field is accepted only for read-only events.
		item.setValid(!_isEditable);
		return item;
	}

	@Override
	public void setValue(int propId, Bundle value) {
		
		switch (propId) {
		case PROP_CATEGORY: {
			
			// The boolean array runs parallel to the responsible person's category list. It must
			// be at least as long as that list, and the person must have an entry in _categoryMap.
			boolean[] choosed = value.getBooleanArray("selected_list");
			Person respPerson = _event.getResponsiblePerson();
			ArrayList<AttributeValue> values = _categoryMap.get(respPerson
					.id());
			List<AttributeValue> selectedValues = new ArrayList<AttributeValue>();
			for (int i = 0; i < values.size(); ++i) {
				if (choosed[i]) {
					selectedValues.add(values.get(i));
				}
			}
			_event.removeAttributesValues(Attributes.ID.ATTR_EVENT_CATEGORY);
			_event.setAttributesValues(Attributes.ID.ATTR_EVENT_CATEGORY, selectedValues);			
			break;
		}
		default:
			super.setValue(propId, value);
		}
	}
	
}
