/*
 * Lists print forms as PropertyItem rows, each with a value, a name, an optional icon and a print
 * button. The adapter keeps its own copy of the items given to setData and a single click listener
 * shared by every print button. getView marks each button with its row, and the shared listener
 * passes the pressed row's position to the OnPrintItemListener the caller set.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

public class PrintDocumentListAdapter extends BaseAdapter {

    public interface OnPrintItemListener {
        void onPrint(int position);
    }

    private Context _context;
    private LayoutInflater _inflater;
    private List<PropertyItem> _items;
    private OnPrintItemListener _onPrintItemListener;

    // The print button's id holds the item position
    private View.OnClickListener _onPrintClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = view.getId();
            // Clicks that arrive before a listener is set are ignored.
            if (_onPrintItemListener != null) {
                _onPrintItemListener.onPrint(position);
            }
        }
    };

    public PrintDocumentListAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(_context);
        _items = new ArrayList<>();
    }

    public void setOnPrintItemListener(OnPrintItemListener onPrintItemListener) {
        _onPrintItemListener = onPrintItemListener;
    }

    public void setData(List<PropertyItem> data) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setData; null leaves the adapter empty.
        _items.clear();
        if (data != null) {
            _items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public PropertyItem getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's id.
        return _items.get(position).id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();

            view = _inflater.inflate(R.layout.item_print_form, parent, false);

            holder.value = (TextView) view.findViewById(android.R.id.text1);
            holder.text  = (TextView) view.findViewById(android.R.id.text2);
            holder.image = (ImageView) view.findViewById(R.id.icon1);
            holder.button = (ImageButton) view.findViewById(R.id.print);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PropertyItem item = getItem(position);

        holder.value.setText(item.getValue());
        holder.text.setText(item.name());
        // Rewritten on every bind, because a recycled row's button still carries the position of
        // the row it showed before.
        holder.button.setId(position);
        holder.button.setOnClickListener(_onPrintClicked);

        holder.image.setVisibility(item.isEditable() ? View.VISIBLE : View.GONE);
        // Items that are not editable get a disabled row and no icon.
        view.setEnabled(item.isEditable());

        return view;
    }

    private class ViewHolder {
        TextView    value;
        TextView    text;
        ImageView   image;
        ImageButton button;
    }
}
