/*
 * Filter over one attribute that keeps the set of selected value ids; an empty set means no
 * restriction and counts as default. Instances come from the public constructor with an empty
 * selection, or from newInstance, which looks the attribute up by id and parses a comma-separated
 * id list. saveState writes the attribute id, a colon and the selected ids, then the filter
 * delimiter. loadState parses nothing and reports failure.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.common.IEnumerator;

public class AttributeFilter implements IFilter, IEnumerableFilter, IValue {
	private static final String DELIMITER = ",";
	private final Attribute _attribute;
	private HashSet<Integer> _values;
	
	/**
	 * Returns null when no attribute exists for value.first. For example, a second part of "3,7"
	 * yields the set {3, 7}, and repeated ids collapse into one.
	 */
	public static AttributeFilter newInstance(CustomFilter.Value value) {
		Attribute attribute = PersistentFacade.getInstance().get(Attribute.class, value.first);
		AttributeFilter filter;
		if (attribute == null) {
			filter = null;
		} else {
			HashSet<Integer> values = new HashSet<Integer>();
			for (String string : value.second.split(DELIMITER)) {
				values.add(Convert.toInteger(string));
			}
			filter = new AttributeFilter(attribute, values);
		}
		return filter;
	}
	
	public AttributeFilter(Attribute attribute) {
		this(attribute, new HashSet<Integer>());
	}
	
	private AttributeFilter(Attribute attribute, HashSet<Integer> values) {
		_attribute = attribute;
		_values = values;
	}
	
	@Override
	public void accept(IEnumerator enumerator) {
		enumerator.enumerate(this);
	}
	
	@Override
	public int id() {
		return _attribute.id();
	}
	
	@Override
	public String name() {
		return _attribute.name();
	}

	@Override
	public List<AttributeValue> getValues() {
		return _attribute.values();
	}
	
	@Override
	public boolean isDefault() {
		return _values.isEmpty();
	}
	
	@Override
	public boolean isEmpty() {
		return getValues().isEmpty();
	}

	@Override
	public HashSet<Integer> getValue() {
		return _values;
	}
	
	@Override
	public void setValue(Object value) {
		// Values of any other type are ignored, and the given set itself becomes the selection.
		if (value instanceof HashSet<?>) {
			_values = (HashSet<Integer>) value;
		}
	}

	@Override
	public boolean setDefault() {
		_values.clear();
		return true;
	}

	@Override
	public boolean loadState(StringBuilder sb) {
		return false;
	}

	@Override
	public void saveState(StringBuilder sb) {
		sb.append(id()).append(':');
		// Counts down so a comma goes only between entries. For id 12 and {3, 7} this appends
		// "12:3,7" and then the delimiter, in set iteration order. An empty set gives "12:".
		int i = _values.size();
		for (Integer value : _values) {
			sb.append(value);
			if (--i > 0) {
				sb.append(',');
			}
		}
		sb.append(IFilter.DELIMITER);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i = _values.size();
		for (Integer id : _values) {
			// Each selected id is looked up among the attribute's values to get its display text.
			AttributeValue v = CollectionUtil.find(getValues(), id);
			sb.append(v.toString());
			if (--i > 0) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
