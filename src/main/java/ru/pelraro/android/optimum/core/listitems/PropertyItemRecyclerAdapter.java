/*
 * Shows property items in a RecyclerView, each either as a shared common row or as a view the item
 * builds itself. setData gives every class with unique views its own view type number, kept across
 * later calls. onCreateViewHolder finds a current item of that class to build the view.
 * onBindViewHolder either lets the item refill that view or fills the common row's value, label,
 * validity mark, edit icon and click handler. Clicks report the holder's position to the listener
 * set by setOnItemClickListener.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.property.item.PropertyItem;

public class PropertyItemRecyclerAdapter extends RecyclerView.Adapter<PropertyItemRecyclerAdapter.ViewHolder> {

    protected List<PropertyItem> _items;
    protected boolean _isReadOnly = false;
    protected LayoutInflater _inflater;
    /**
     * Maps item class to view type number; entries are only ever added.
     */
    private HashMap<Class, Integer> _viewTypes;
    private Context _context;
    private ClickListener _clickListener;

    public PropertyItemRecyclerAdapter(Activity context) {
        _inflater = LayoutInflater.from(context);
        _items = new ArrayList<PropertyItem>();
        _viewTypes = new HashMap<Class, Integer>();
    }

    public void setReadOnly(boolean readOnly) {
        _isReadOnly = readOnly;
    }

    public void setData(List<PropertyItem> data) {
        // The list is kept by reference and iterated right away, so it must not be null.
        _items = data;
        // New numbers continue after the existing ones. On the first call they start at 2, leaving
        // 1 for the common row; with classes already at 2 and 3, the next new class gets 4.
        int winSectionViewType = _viewTypes.size() + 2;

        for (PropertyItem item : data) {
            if (item.hasUniqueView()) {
                if (_viewTypes.get(item.getClass()) == null) {
                    _viewTypes.put(item.getClass(), winSectionViewType);
                    winSectionViewType++;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is the common row; a class with a unique view has the number given in setData.
        Integer viewType = _viewTypes.get(getItem(position).getClass());
        return viewType == null ? 1 : viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A unique view is built by an item of the class that has this view type.
        for (PropertyItem item : _items) {
            // Only items currently held are searched, and the view is built without a parent. If
            // no item of that class remains, the common layout is used.
            if (item.hasUniqueView() && Integer.valueOf(viewType).equals(_viewTypes.get(item.getClass())))
                return new ViewHolder(item.getView(_inflater, null));
        }
        View view = _inflater.inflate(R.layout.baseui_item_property_common, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PropertyItem item = getItem(position);
        // An item with a unique view fills the view it built; null items are left unbound.
        if (item != null && item.hasUniqueView())
            item.getView(_inflater, holder.itemView);
        if (item != null && !item.hasUniqueView()) {
            holder.value.setText(item.getValue());

            // Null clears a mask left on a recycled row that showed a password.
            PasswordTransformationMethod mask = item.isPassword() ? new PasswordTransformationMethod() : null;
            holder.value.setTransformationMethod(mask);
            // Web, email and phone links are enabled all together or not at all.
            int linkifyMask = item.isAutoLinked() ? Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS : 0;
            Linkify.addLinks(holder.value, linkifyMask);

            holder.text.setText(item.name());

            // The red mark shows only for invalid items when not read-only; 0 is transparent.
            holder.sign.setBackgroundColor(!_isReadOnly && !item.isValid() ? Color.RED : 0);

            if (item.isEditable()) {
                holder.icon.setImageResource(item.isWarning() ? R.drawable.baseui_warning : R.drawable.baseui_arrow_right);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            // Disabled rows still get the click listener below.
            holder.itemView.setEnabled(item.isEditable());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_clickListener != null) {
                        _clickListener.onClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    public PropertyItem getItem(int position) {
        // Positions outside the list give null, which onBindViewHolder skips.
        if (position >= 0 && position < getItemCount())
            return _items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        final PropertyItem item = getItem(position);
        // Positions outside the list report id -1.
        if (item != null)
            return item.id();
        else
            return -1;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        _clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView value;
        private final TextView text;
        private final View sign;
        private final ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            // Common rows use the platform text1 for the value and text2 for the name. A unique
            // view without these ids leaves the fields null, and they are only read for common
            // rows.
            value = (TextView) itemView.findViewById(android.R.id.text1);
            text = (TextView) itemView.findViewById(android.R.id.text2);

            sign = itemView.findViewById(R.id.sign);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
