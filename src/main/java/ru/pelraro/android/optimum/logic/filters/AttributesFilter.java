/*
 * Pairs two enumerable filters inside a composite filter, one choosing an attribute and one
 * choosing a value of it. Selecting an attribute notifies update, which refills the value filter
 * from the attribute's values, optionally narrowed by the AttributeValuesFilter callback. Both
 * filters share one default entry with id -1, which is also what the getters return while nothing
 * is chosen.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;

/**
 * Класс фильтрации типа фильтра ([атрибут], [значение атрибута]).
 */
public class AttributesFilter extends CompositeFilter implements Observer {
	/**
	 * These indexes match the order in which the constructor adds the two filters.
	 */
	private static final int ATTRIBUTE_FILTER_INDEX = 0;
	private static final int VALUE_FILTER_INDEX = 1;
	private AttributeValuesFilter _filter;
	private final EnumerableFilter.Value _default;
	
	public static interface AttributeValuesFilter{
		public List<AttributeValue> performFiltration(Attribute a);
	}
	
	public static class Parameters{
		public String attributeValueFilterCaption;
		public String attributeFilterCaption;
		public String defaultValueCaption;
		public ArrayList<Attribute> attributes;
	}

	public AttributesFilter(Parameters params) {
		this(params, null);
	}
	
	public AttributesFilter(Parameters params, AttributeValuesFilter filter) {
		_filter = filter;
		_default = new EnumerableFilter.Value(-1, params.defaultValueCaption);
		EnumerableFilter attrValueFilter = new EnumerableFilter(
				params.attributeValueFilterCaption, _default);
		EnumerableFilter attrFilter = new EnumerableFilter(params.attributeFilterCaption, _default);
		
		// The observer is attached before the attribute list is set, so a notification raised by
		// setContent already reaches update.
		attrFilter.addObserver(this);
		addFilter(attrFilter);
		addFilter(attrValueFilter);
		attrFilter.setContent(params.attributes, _default);
	}
	
	public int getAttribute(){
		return ((EnumerableFilter)getFilterAt(ATTRIBUTE_FILTER_INDEX)).getValue().id();
	}
	
	public int getAttributeValue(){
		return ((EnumerableFilter)getFilterAt(VALUE_FILTER_INDEX)).getValue().id();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		EnumerableFilter f = (EnumerableFilter)getFilterAt(VALUE_FILTER_INDEX);
		List<AttributeValue> values = null;
		// Any other data, such as the default entry, leaves values null, which is passed on to
		// setContent together with the default.
		if(data instanceof Attribute){
			Attribute attribute = (Attribute) data;
			if(_filter == null)
				values = attribute.values();
			else
				values = _filter.performFiltration(attribute);
		}
		f.setContent(values, _default);
	}
	@Override
	public boolean loadState(StringBuilder sb) {
		EnumerableFilter f1 = (EnumerableFilter)getFilterAt(ATTRIBUTE_FILTER_INDEX);
		EnumerableFilter f2 = (EnumerableFilter)getFilterAt(VALUE_FILTER_INDEX);
		
		// The value part is read only after the attribute part loads, matching the save order; if
		// the first fails, false is returned and the value part is left unread in sb.
		return	f1.loadState(sb) ? f2.loadState(sb): false;	
	}
	
	@Override
	public String toString() {
		String title = getFilterAt(ATTRIBUTE_FILTER_INDEX).getValue().toString();
		String value = getFilterAt(VALUE_FILTER_INDEX).getValue().toString();
		return title + " : " + value;
	}
}
