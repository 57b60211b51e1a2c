/*
 * Persisted user filter: a named row whose value column holds a list of (ruid, comma-separated
 * ids) pairs. setFilterValue splits the column text on ";" into "ruid:ids" entries, addValues
 * appends new pairs, and getValuesFor reads the ids back for one ruid. Change tracking uses two
 * flags: renaming sets the changed flag and delete() sets the deleted flag. isChanged reports
 * either one, and setUnchanged clears only the rename flag.
 */
package ru.pelraro.android.optimum.logic.filters;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.IPersistent;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.IChangeable;

@PersistentObject(table = "DS_CustomFilters")
public class CustomFilter implements IValue, IPersistent, IChangeable {

	/**
	 * Stays -1 until an id is assigned through setId or loaded from the FilterID column.
	 */
	@DatabaseField(name = "FilterID")
	private int _id = -1;
	@DatabaseField(name = "FilterName")
	protected String _name;
	
	private List<Pair<Integer,String>> _values;
	private boolean _isChanged;
	private boolean _isDeleted;
	
	private final static String SEPARATOR = ";";
	
	/**
	 * Receives the stored column text and replaces any current pairs. Example: "5:1,2;7:4" gives
	 * (5,"1,2") and (7,"4"). Entries not of the form number:text are dropped, so an empty string
	 * leaves the list empty.
	 */
	@PersistentObjectMethod(column = "FilterValue", type = String.class)
	private void setFilterValue(String value) {
		if (_values == null) {
			_values = new ArrayList<Pair<Integer, String>>();
		}
		else {
			_values.clear();
		}
		
		for (String str : value.split(SEPARATOR)) {
			Value v = Value.parse(str);
			if (v != null) {
				_values.add(v);
			}
		}
	}

	public CustomFilter() {
		this("");
	}
	
	public CustomFilter(String name) {
		super();
		_name = name;
		_values = new ArrayList<Pair<Integer, String>>();
	}

	public void setName(String name) {
		// Compares against the current name before overwriting, so setting an equal name leaves
		// the flag false.
		_isChanged = !name().equals(name);
		_name = name;
	}

	public void setId(int id) {
		_id = id;
	}
	
	public List<Pair<Integer, String>> getValue() {
		return _values;
	}
	
	@Override
	public String toString() {
		return name();
	}

	@Override
	public boolean isChanged() {
		// A deleted filter still counts as changed after setUnchanged, because that method clears
		// only the rename flag.
		return _isChanged || isDeleted();
	}
	
	@Override
	public boolean isDeleted() {
		return _isDeleted;
	}
	
	public String getAllValues() {
		return CollectionUtil.join(_values, SEPARATOR);
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}

	@Override
	public int id() {
		return _id;
	}

	@Override
	public String name() {
		return _name;
	}
	
	public void delete() {
		_isDeleted = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		else {
			CustomFilter rhs = (CustomFilter) obj;
			return _id == rhs._id;
		}
	}

	public void clear() {		
		_values.clear();
	}

	public void addValues(int ruid, List<Integer> values) {
		
		final String valuesIds = makeString(values);
		// An empty id list makes an empty string, so no pair is added at all.
		final Value value = valuesIds.isEmpty() ? null : new Value(ruid, valuesIds);
		if(value != null) {
			_values.add(value);
		}
	}

	private String makeString(List<Integer> values) {		
		final StringBuilder sb = new StringBuilder();
			
		for (Integer value : values) {
			
			if(sb.length() > 0) {
				sb.append(",");
			}			
			sb.append(value);
		}
		
		return sb.toString();
	}
	
	public ArrayList<Integer> getValuesFor(int ruid) {
		ArrayList<Integer> result = new ArrayList<Integer>();

		// Several pairs may share a ruid, and ids from all of them are gathered in list order.
		// Pieces that are not integers are skipped. Example: pairs (5,"1,2") and (5,"x,3") give
		// [1,2,3].
		for (Pair<Integer, String> removeBy : _values) {
			if (removeBy.first == ruid) {
				final String[] ids = removeBy.second.split(",");
				for (String id : ids) {
					try {
						result.add(Integer.parseInt(id));
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		return result;
	}

	public static class Value extends Pair<Integer,String> {

		public Value(Integer f, String s) {
			super(f, s);
		}
		
		@Override
		public String toString() {
			// Produces the "ruid:ids" form that parse reads back; for example, 5 and "1,2" give
			// "5:1,2".
			return String.valueOf(first) + ":" + second;
		}
		
		static Value parse(String str) {
			// Ids are joined with ",", so a single ":" splits an entry cleanly. Any other number
			// of parts, or a non-integer prefix, yields null.
			String[] r = str.split(":");
			try {
				if (r.length == 2) {
					return new Value(Integer.parseInt(r[0]), r[1]);
				}
				
			}
			catch(Exception ex) {
				// REVIEW log about incorrect data
			}
			
			return null; 
		}
	}
}
