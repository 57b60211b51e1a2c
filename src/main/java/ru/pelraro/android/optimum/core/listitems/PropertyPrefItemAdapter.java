/*
 * A variant of the property list for preferences that overrides only the common and boolean rows.
 * Both overrides swap the two text views: the name goes to text1 and the value to text2, the
 * reverse of the base rows. The common row also hides its icon and validity marker, so neither
 * read-only mode nor validity changes its look.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.BooleanPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

/**
 * Adapter for list view with preferences properties
 */
@SuppressLint("InflateParams")
public class PropertyPrefItemAdapter extends PropertyItemAdapter {

	public PropertyPrefItemAdapter(Fragment parent) {
		super(parent);
	}

	
	@Override
	protected View createDefaultView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_common, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
		View sign = convertView.findViewById(R.id.sign);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);		
		
		// Unlike the base version there is no null check, so the item must exist. Password masking
		// and link detection apply to the value in text2.
		textView2.setText(item.getValue());
		textView2.setTransformationMethod(item.isPassword() ? new PasswordTransformationMethod() : null);
		int linkMask = item.isAutoLinked() ? 
					   Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS : 0;
		Linkify.addLinks(textView2, linkMask);
		textView1.setText(item.name());		

		// Hidden regardless of editability, while the row's enabled state still follows
		// isEditable.
		icon.setVisibility(View.INVISIBLE);
		sign.setVisibility(View.INVISIBLE);
		convertView.setEnabled(item.isEditable());
		
		return convertView;
	}
	
	@Override
	protected View createBooleanView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_boolean, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
		CheckBox check = (CheckBox)convertView.findViewById(R.id.checkbox);
		
		// Same layout as the base boolean row, with the two labels swapped.
		textView2.setText(item.getValue());
		textView1.setText(item.name());
		check.setChecked(((BooleanPropertyItem)item).isChecked());
				
		return convertView;
	}
}
