/*
 * An integer property holding zero or more values, shown in the common row as comma-separated
 * text. When getMax exceeds 1, action opens a multi-value input dialog seeded with string forms of
 * the values; otherwise it opens a single-number edit dialog. Both dialogs reply under the item
 * id.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment;

public class NumberPropertyItem extends PropertyItem {

	private final ArrayList<Integer> _values;
	
	/**
	 * Конструктор редактируемого класса целых чисел, который позволяет задавать значение <br/>
	 * вручную или изменять с помощью кнопок на диалоговом окне для изменения целого числа.
	 * 
	 * @param id Код выбранного действия (Integer).
	 * @param name Название действия (String).
	 * @param value Начальное значение.
	 */
	public NumberPropertyItem(int id, String name, Integer value) {
		super(id, name);

		_values = new ArrayList<>();
		// A null start value leaves the list empty, so getValue returns "" and the dialog gets no
		// start number.
		if (value != null) {
			_values.add(value);
		}
	}

	@Override
	public void addValue(Object value) {
		if( value == null ) {
			return;
		}

		// Null is ignored; any non-Integer argument fails the cast with ClassCastException.
		_values.add((Integer)value);
	}

	@Override
	public Object getFirstValue() {
		if( !_values.isEmpty() ) {
			return _values.get(0);
		}
		return super.getFirstValue();
	}

	@Override
	public String getValue() {
		if( _values.isEmpty() ) {
			return "";
		}

		// Example: values 3 and 7 build "3, 7, ", and the last two characters are dropped to give
		// "3, 7".
		StringBuilder sb = new StringBuilder();
		for( Integer value : _values ) {
			sb.append(value);
			sb.append(", ");
		}

		if( sb.length() >= 2 ) {
			sb.setLength(sb.length() - 2);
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
		if (getMax() > 1) {
			b.putInt("extra_attr_type", 2);
			b.putInt("selected_max_count", getMax());

			ArrayList<MultiInputDialogFragment.Value> array = new ArrayList<>(_values.size());
			for (Integer integerValue : _values) {
				array.add(new MultiInputDialogFragment.Value(String.valueOf(integerValue)));
			}
			b.putSerializable("extra_values", array);

			MultiInputDialogFragment.show(fragment, id(), b);
		}
		else {
			if (!_values.isEmpty()) {
				// Only the first value is passed on; any extra values are ignored in single mode.
				b.putInt("number_value", _values.get(0));
			}

			DialogsFragment.numberEditDialog(fragment, id(), b);
		}
	}

	@Override
	public boolean hasUniqueView() {
		return false;
	}
}
