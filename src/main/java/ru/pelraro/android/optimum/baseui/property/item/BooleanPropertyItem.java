/*
 * A two-state property whose displayed text is one of two summary strings, chosen by the current
 * value, and whose row is its own checkbox layout. action leaves _value unchanged; it calls the
 * fragment's onActivityResult directly, using the item id as the request code and passing the
 * inverted value in a bundle.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;

/**
 * Редактируемый класс, который позволяет задавать значение вручную из 2-х возможных.
 */
public class BooleanPropertyItem extends PropertyItem {

	private boolean _value;
	private String _checkedSummary;
	private String _uncheckedSummary;

	/**
	 * Both summaries default to empty, so getValue returns "" in either state.
	 */
	public BooleanPropertyItem(int id, String name, boolean value) {
		super(id, name);

		_value = value;
		_checkedSummary = "";
		_uncheckedSummary = "";
	}

	public BooleanPropertyItem(int id, String name, boolean value, String checkedSummary,
			String uncheckedSummary) {
		super(id, name);

		_value = value;
		_checkedSummary = checkedSummary;
		_uncheckedSummary = uncheckedSummary;
	}

	@Override
	public String getValue() {
		return _value ? _checkedSummary : _uncheckedSummary;
	}

	@Override
	public void action(Fragment fragment) {
		if( !isEditable() ) {
			return;
		}

		Intent data = new Intent();
		Bundle b = new Bundle();
		// Sends the opposite of the current value: a checked item reports false.
		b.putBoolean("boolean_value", !isChecked());
		data.putExtra("KEY_BUNDLE", b);
		fragment.onActivityResult(id(), Activity.RESULT_OK, data);
	}

	@Override
	public View getView(LayoutInflater inflater, View itemView) {
		View view = itemView;
		if (view == null) {
			view = inflater.inflate(R.layout.baseui_item_property_boolean, null);
		}

		TextView value = view.findViewById(android.R.id.text1);
		TextView name = view.findViewById(android.R.id.text2);
		CheckBox checkbox = view.findViewById(R.id.checkbox);

		value.setText(getValue());
		name.setText(name());
		checkbox.setChecked(isChecked());
		// A non-editable item shows its state, but its checkbox cannot be toggled.
		checkbox.setEnabled(isEditable());

		return view;
	}

	public boolean isChecked() {
		return _value;
	}

	@Override
	public boolean hasUniqueView() {
		return true;
	}

}
