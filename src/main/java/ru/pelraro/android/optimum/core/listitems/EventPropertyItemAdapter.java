/*
 * Feeds a list of property items, letting each item build its own row and falling back to a shared
 * layout that shows the value, the name, a validity marker and an edit icon. setData gives each
 * item class with a unique view its own view-type number, so a recycled row is handed back only to
 * an item of the same class. Read-only mode hides the invalid marker.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.property.item.PropertyItem;
import ru.pelraro.android.optimum.core.common.LinkifiedTextView;

public class EventPropertyItemAdapter extends BaseAdapter {

    protected List<PropertyItem> _items;
    /**
     * Maps item classes that have a unique view to their view-type number. Entries survive later
     * setData calls, so a class keeps its number.
     */
    private HashMap<Class, Integer> _viewTypes;
    protected boolean _isReadOnly = false;
    protected LayoutInflater _inflater;

    public EventPropertyItemAdapter(Activity activity) {
        _inflater = LayoutInflater.from(activity);
        _items = new ArrayList<>();
        _viewTypes = new HashMap<>();
    }

    public void setReadOnly(boolean readOnly){
        _isReadOnly = readOnly;
    }

    public void setData(List<PropertyItem> items) {
        _items = items;
        // Numbers start at 2 because 1 is the type for items without a unique view. With three
        // classes already registered, the next new class gets 5.
        int viewTypeNumber =_viewTypes.size() + 2;

        for (PropertyItem item: items) {
            if (item.hasUniqueView() && _viewTypes.get(item.getClass()) == null) {
                _viewTypes.put(item.getClass(), viewTypeNumber++);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public PropertyItem getItem(int i) {
        return i >= 0 && i < getCount() ? _items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        PropertyItem item = getItem(i);
        return item != null ? item.id() : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed bound on view types. Types must stay below it, so unique-view classes can use
        // types 2 to 29, which is 28 classes.
        return 30;
    }

    @Override
    public int getItemViewType(int position) {
        PropertyItem item = getItem(position);

        Integer viewType = _viewTypes.get(item.getClass());

        return viewType == null ? 1 : viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        PropertyItem item = getItem(position);

        // The item gets first choice. A null result selects the common layout. The convertView
        // passed in was built for the same view type.
        View view = item.getView(_inflater, convertView);
        if (view != null) {
            return view;
        } else {
            return createDefaultView(item, convertView);
        }
    }

    protected View createDefaultView(PropertyItem item, View convertView) {
        View v = convertView;

        if (convertView == null) {
            // Inflated without a parent, so the list supplies layout params when it attaches the
            // row.
            v =  _inflater.inflate(R.layout.item_property_common, null);
        }

        LinkifiedTextView text1View = (LinkifiedTextView) v.findViewById(android.R.id.text1);
        TextView text2View = (TextView) v.findViewById(android.R.id.text2);
        View signView = v.findViewById(R.id.sign);
        ImageView iconView = v.findViewById(R.id.icon);

        if (item == null) {
            return v;
        }

        // Text1 field
        int autoLinkMask = item.isAutoLinked()
                ? Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS
                : 0;
        // The mask is nonzero only for auto-linked items. Those get linkified HTML plus a movement
        // method so that taps open the links.
        if (autoLinkMask > 0) {
            text1View.setLinkifiedHtml(item.getValue(), autoLinkMask);
            text1View.setMovementMethod(BetterLinkMovementMethod.getInstance());
        } else {
            text1View.setText(item.getValue());
        }

        // Passing null for other items clears a password mask a recycled row may still carry.
        text1View.setTransformationMethod(item.isPassword() ? new PasswordTransformationMethod() : null);

        // Text2 field
        text2View.setText(item.name());

        // Color 0 is transparent. The red marker shows only when the adapter is editable and the
        // item fails validation.
        int signViewColor = _isReadOnly || item.isValid() ? 0 : Color.RED;

        signView.setBackgroundColor(signViewColor);

        if (item.isEditable()) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so text columns line up across rows.
            iconView.setVisibility(View.INVISIBLE);
        }

        v.setEnabled(item.isEditable());

        return v;
    }




}
