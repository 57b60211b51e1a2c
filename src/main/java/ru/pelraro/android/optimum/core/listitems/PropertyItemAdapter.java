/*
 * Shows property items as name and value rows, with a different row layout per item type.
 * getItemViewType maps each item to its type's ordinal, and getViewTypeCount counts every type, so
 * the list only hands back recycled rows of the same kind. getView then dispatches to a per-type
 * create method that inflates the row when needed and fills it. The create methods are protected
 * so subclasses can restyle rows. setData replaces the list, and _readOnly suppresses the red
 * invalid-value marker.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.graphics.Color;
import androidx.fragment.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.BarcodePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.BooleanPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.DetailsPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

/**
 * Adapter for list view with property items.
 */
@SuppressLint("InflateParams")
public class PropertyItemAdapter extends BaseAdapter {
	protected Fragment _parent;
	protected LayoutInflater _inflater;
	/**
	 * Starts empty. setData may set it to null, which getCount treats as an empty list.
	 */
	protected List<PropertyItem> _items;	
	protected boolean _readOnly = false;
	
	
	public PropertyItemAdapter(Fragment parent) {
		_parent = parent;
		_inflater = LayoutInflater.from(_parent.getActivity());
		_items = new ArrayList<PropertyItem>();
	}
	
	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}
	

	
	// *** Interface Adapter implementation ***	
	@Override
	public int getCount() {
		return _items != null     
				? _items.size() 
	            :0;
	}

	@Override
	public PropertyItem getItem(int position) {
		// Out-of-range positions give null, which getItemId maps to -1 and getItemViewType also
		// maps to -1.
		return (position >= 0) && (position < getCount())      
	             ? _items.get(position) 
	             : null;
	}

	@Override
	public long getItemId(int position) {
		PropertyItem item = getItem(position);
		return item != null ? item.id() : -1;
	}
	
	@Override
	public int getItemViewType(int position) {
		PropertyItem item = getItem(position);
		// getView indexes Type.values() with this result, so it must only be called for valid
		// positions.
		return item != null ? item.getType().ordinal() : -1;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per enum constant, so a row reaching a create method was inflated by that
		// same method for an item of the same type.
		return PropertyItem.Type.values().length;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropertyItem item = getItem(position);
		// File and FilesList share the file row. Any type without its own case falls to the common
		// layout.
		PropertyItem.Type type = PropertyItem.Type.values()[getItemViewType(position)];

		switch (type) {
	
		case Boolean:
			convertView = createBooleanView(item, convertView);		
			break;
		case Details:			
			convertView = createDetailsView(item, convertView);
			break;
		case File:	
		case FilesList:					
			convertView = createFileView(item, convertView);
			break;
		case Barcode:
			convertView = createBarcodeView(item, convertView);
			break;
		default:
			convertView = createDefaultView(item, convertView);		
		}
		
		return convertView;
	}
	
	protected View createDefaultView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_common, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
		View sign = convertView.findViewById(R.id.sign);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		
		// Only the common row guards against a null item. The other create methods dereference and
		// cast it directly.
		if (item != null) {				
			textView1.setText(item.getValue());
			// An important item with id 1009 shows its value in red. Every other item is reset to
			// black, because the row may be recycled from the red one.
			if (item.id() == 1009 && item.isImportant()) {
				textView1.setTextColor(Color.RED);
			} else {
				textView1.setTextColor(Color.BLACK);
			}
			// Non-password items set the transformation back to null, so a recycled row does not
			// keep masking its text.
			textView1.setTransformationMethod(item.isPassword() ? new PasswordTransformationMethod() : null);
			int linkMask = item.isAutoLinked() ? 
						   Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS : 0;
			Linkify.addLinks(textView1, linkMask);
			textView2.setText(item.name());		

			// An invalid value gets a red strip unless the adapter is read-only. In read-only mode
			// every item shows transparent.
			sign.setBackgroundColor(_readOnly || item.isValid() ? 
									Color.TRANSPARENT : Color.RED);
			
			icon.setVisibility(item.isEditable() ? 
					View.VISIBLE : View.INVISIBLE);

			// The icon uses INVISIBLE, so it keeps its space, and non-editable rows are also
			// disabled.
			convertView.setEnabled(item.isEditable());
		}

		return convertView;
	}
	
		
	protected View createBarcodeView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_barcode, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(R.id.name);
		TextView textView2 = (TextView)convertView.findViewById(R.id.value);
		View sign = convertView.findViewById(R.id.sign);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
	
				
		textView2.setText(item.getValue());
		// Barcode values are always shown in clear text.
		textView2.setTransformationMethod(null);
		textView1.setText(item.name());		

		sign.setBackgroundColor(_readOnly || item.isValid() ? 
								Color.TRANSPARENT : Color.RED);
		
		// Every Barcode-type item must be a BarcodePropertyItem; otherwise this cast throws
		// ClassCastException.
		final BarcodePropertyItem barcodeItem = (BarcodePropertyItem)item;
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the parent fragment to the item's stringDialog.
				barcodeItem.stringDialog(_parent); 
			}
		});
		
		// The icon shows only when the item is both editable and allows manual input.
		icon.setVisibility((barcodeItem.isEditable() && barcodeItem.isManualInputEnable()) ? 
				View.VISIBLE : View.INVISIBLE);

		convertView.setEnabled(item.isEditable());
		return convertView;
	}
	
	
	/**
	 * File rows show only the value and the name, with no validity marker or editability state.
	 */
	protected View createFileView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_file, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);		
		
		textView1.setText(item.getValue());
		textView2.setText(item.name());
		
		return convertView;
	}
	
	protected View createDetailsView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_details, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);		
		
		textView1.setText(item.getValue());
		textView2.setText(item.name());		
		// Every Details-type item must be a DetailsPropertyItem. Its icon is applied as the
		// background resource.
		icon.setBackgroundResource(((DetailsPropertyItem)item).getIconResId());
		
		return convertView;
	}
	
	protected View createBooleanView(PropertyItem item, View convertView) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_property_boolean, null);
		}
			
		TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
		CheckBox check = (CheckBox)convertView.findViewById(R.id.checkbox);
		
		textView1.setText(item.getValue());
		textView2.setText(item.name());
		// Only displays the stored state; no change listener is attached to the checkbox here.
		check.setChecked(((BooleanPropertyItem)item).isChecked());
				
		return convertView;
	}
		
	
	/**
	 * The list is kept by reference, and null is accepted and shows as empty.
	 */
	public void setData(List<PropertyItem> data) {
		_items = data;
		this.notifyDataSetChanged();
	}


}
