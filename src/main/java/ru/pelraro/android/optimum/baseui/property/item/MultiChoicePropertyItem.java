/*
 * A property for picking a subset of IValue entries. _choosed is a flag array that runs parallel
 * to _values, index by index. getValue joins the names of the flagged entries, and action hands
 * both lists and the maximum count to a multi-choice dialog.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;

public class MultiChoicePropertyItem extends PropertyItem {
	
	private ArrayList<? extends IValue> _values;
	private boolean[] _choosed;

	public MultiChoicePropertyItem(int id, String name, ArrayList<? extends IValue> values, boolean[] choosed) {
		super(id, name);
		
		_values = values;
		if( _values == null ) {
			_values = new ArrayList<>();
		}
		// The array is taken as given. It needs at least as many entries as _values, because
		// getValue indexes it by each value position.
		_choosed = choosed;
	}

	public MultiChoicePropertyItem(int id, String name, ArrayList<? extends IValue> values,
	                               List<? extends IValue> selectedValues) {
		super(id, name);

		_values = values;
		if( _values == null ) {
			_values = new ArrayList<>();
		}
		_choosed = new boolean[_values.size()];
		for( int k = 0; k < _values.size(); k++ ) {
			// An entry is flagged when its id is found among the selected values.
			_choosed[k] = CollectionUtil.isExists(selectedValues, _values.get(k).id());
		}
	}
	
	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		for( int k = 0; k < _values.size(); k++ ) {
			if( !_choosed[k] ) {
				continue;
			}
			// The separator goes only before the second and later names. Example: entries A, B, C
			// flagged false, true, true give "B, C".
			if( sb.length() > 0 ) {
				sb.append(", ");
			}
			sb.append(_values.get(k).name());
		}
		return sb.toString();
	}

	@Override
	public void action(Fragment fragment) {
		if( !isEditable() ) {
			return;
		}

		Bundle b = new Bundle();
		b.putString("title", name());
		b.putSerializable("string_list", _values);
		b.putBooleanArray("selected_list", _choosed);
		b.putInt("selected_max_count", getMax());

		DialogsFragment.multiChoiceDialog(fragment, id(), b);
	}

	@Override
	public boolean hasUniqueView() {
		return false;
	}

}
