/*
 * A row with a value, a name and an icon in its own layout. Selecting it starts the stored intent
 * for a result using the stored request code. Unlike the editable items, action does not check
 * isEditable.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;

public class DetailsPropertyItem extends PropertyItem {

	private String _value;
	private int _iconResId;
	private Intent _intent;
	private int _code;
	
	public DetailsPropertyItem(int id, String name, String value, int iconResId, Intent i, int code) {
		super(id, name);
		
		// A null value is stored as "", so getValue never returns null.
		_value = (value == null) ? "" : value;
		_iconResId = iconResId;
		_intent = i;
		_code = code;
	}
	
	@Override
	public String getValue() {
		return _value;
	}

	@Override
	public void action(Fragment fragment) {
		// The result arrives back at the fragment under _code, not under the item id.
		fragment.startActivityForResult(_intent, _code);
	}

	@Override
	public View getView(LayoutInflater inflater, View itemView) {
		View view = itemView;
		if (view == null) {
			view = inflater.inflate(R.layout.baseui_item_property_details, null);
		}

		TextView value = view.findViewById(android.R.id.text1);
		TextView name = view.findViewById(android.R.id.text2);
		ImageView icon = view.findViewById(R.id.icon);

		value.setText(getValue());
		name.setText(name());
		// The icon is applied as a background resource, not as the image source.
		icon.setBackgroundResource(getIconResId());

		return view;
	}
	
	public int getIconResId() {
		return _iconResId;
	}

	@Override
	public boolean hasUniqueView() {
		return true;
	}
}
