/*
 * Adapter that turns a list of PropertyItem objects into list rows. setData stores the list, gives
 * each item class that reports a unique view its own view-type number, and then refreshes the
 * list. getView first lets the item build its own row. If the item returns no view, it fills the
 * shared common layout, whose text colour, validity marker, arrow icon and enabled state all
 * follow the item's flags. The read-only flag only affects that validity marker.
 */
package ru.pelraro.android.optimum.baseui.property;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.property.item.PropertyItem;
import ru.pelraro.android.optimum.baseui.view.TextViewFixTouchConsume;

public class PropertyItemAdapter extends BaseAdapter {
	
	/**
	 * When true, the fallback row never shows the red validity marker, whatever isValid returns.
	 */
	protected boolean  _isReadOnly = false;
	
	protected LayoutInflater _inflater;
	
	/**
	 * May be null after setData(null); getCount then reports 0 and getItem returns null.
	 */
	protected List<PropertyItem> _items;
	
	/**
	 * Maps an item class to its view-type number. Entries are only added, never removed, so
	 * numbers assigned in earlier setData calls keep their meaning.
	 */
	private HashMap<Class, Integer> _viewTypes;

	public PropertyItemAdapter(Activity context) {
		super();
		
		_inflater = LayoutInflater.from(context);
		_items = new ArrayList<>();
		
		_viewTypes = new HashMap<>();
	}

	public void setReadOnly(boolean isReadOnly) {
		_isReadOnly = isReadOnly;
	}

	/**
	 * Numbering continues from the map size plus 2. Example: the first call with a Boolean item
	 * and a Details item maps them to 2 and 3; a later call adding a File item starts at 4 and
	 * gives it 4.
	 */
	public void setData(List<PropertyItem> properties) {
		_items = properties;
		
		// 1 - стандартное view. Начиная с 2 - специальные view.
		int viewType = _viewTypes.size() + 2;
		// A null list is iterated as an empty one, so only notifyDataSetChanged runs.
		for ( PropertyItem item : _items != null ? _items : new ArrayList<PropertyItem>() ) {
			// Only the first item of a class gets a number; later items of the same class reuse
			// it, and classes without a unique view stay out of the map.
			if( item.hasUniqueView() && _viewTypes.get(item.getClass()) == null ) {
				_viewTypes.put(item.getClass(), viewType);
				++viewType;
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _items != null ? _items.size() : 0;
	}
	
	@Override
	public PropertyItem getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getItemId turns that into -1.
		if ( position < 0 || position >= getCount() ) {
			return null;
		}
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		PropertyItem item = getItem(position);
		return item != null ? item.id() : -1;
	}
	
	@Override
	public int getItemViewType(int position) {
		PropertyItem item = getItem(position);
		Integer viewType = _viewTypes.get(item.getClass());
		// Classes absent from the map share the common layout under type 1.
		return viewType == null ? 1 : viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 30;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropertyItem item = getItem(position);
		// The item's own view wins. A null result means the item relies on the common layout.
		View view = item.getView(_inflater, convertView);
		if( view == null ) {
			view = createDefaultView(item, convertView);
		}
		
		// сделать недоступными к фокусу и нажатию дочерние элементы
		((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return view;
	}
	
	/**
	 * Reuses convertView when given; otherwise inflates the common layout without a parent.
	 */
	protected View createDefaultView(PropertyItem item, View convertView) {
		View view = convertView;
		if (view == null) {
			view = _inflater.inflate(R.layout.baseui_item_property_common, null);
		}

		TextViewFixTouchConsume value = view.findViewById(android.R.id.text1);
		TextView name = view.findViewById(android.R.id.text2);
		View sign = view.findViewById(R.id.sign);
		ImageView icon = view.findViewById(R.id.icon);

		// With no item, the view is returned as inflated or recycled, without filling its fields.
		if( item == null ) {
			return view;
		}

		if( item.isPassword() ) {
			value.setText(item.getValue());
			value.setTransformationMethod(new PasswordTransformationMethod());
		}
		else {
			// The mask must be cleared here because a recycled view may still carry it from an
			// earlier password row.
			value.setTransformationMethod(null);
			value.setTextViewHTML(item.getValue());
		}
		
		int color;
		// Required-but-unwritten takes priority over green; black is used only when neither flag
		// is set.
		if( item.isWritingRequire() ) {
			color = ContextCompat.getColor(view.getContext(), ru.pelraro.android.optimum.baseui.R.color.baseui_red);
		}
		else if( item.isGreenColor() ) {
			color = ContextCompat.getColor(view.getContext(), ru.pelraro.android.optimum.baseui.R.color.baseui_green);
		}
		else {
			color = ContextCompat.getColor(view.getContext(), ru.pelraro.android.optimum.baseui.R.color.baseui_black);
		}
		value.setTextColor(color);
		name.setTextColor(color);

		name.setText(item.name());

		// 0 is a fully transparent colour, so the marker disappears unless the adapter is editable
		// and the item is invalid.
		sign.setBackgroundColor(_isReadOnly || item.isValid() ? 0 : Color.RED);

		if( item.isEditable() ) {
			icon.setImageResource(item.isWarning() ? R.drawable.baseui_warning : R.drawable.baseui_arrow_right);
			icon.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE keeps the icon's space, so rows stay aligned whether or not they are
			// editable.
			icon.setVisibility(View.INVISIBLE);
		}

		view.setEnabled(item.isEditable());

		return view;
	}

}
