/*
 * Shows UnitItem rows by inflating item_unit_row and copying the item's unit name, ratio and price
 * into its three text views. Views are recycled through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.states.IDataSource;

/**
 * List adapter to units.
 */
public class UnitListAdapter extends ItemListAdapter {
    /**
     * Caches the row's text views so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView unitName;
        TextView unitRatio;
        TextView priceForUnit;
    }

    public UnitListAdapter(Context context, IDataSource dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_unit_row, null);
            holder = new ViewHolder();
            holder.unitName = (TextView) view.findViewById(R.id.unitName);
            holder.unitRatio = (TextView) view.findViewById(R.id.unitRatio);
            holder.priceForUnit = (TextView) view.findViewById(R.id.priceForUnit);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The data source must supply UnitItem objects, or the cast fails.
        UnitItem unitItem = (UnitItem)getItem(position);
        holder.unitName.setText(unitItem.unitName);
        holder.unitRatio.setText(unitItem.unitRatio);
        holder.priceForUnit.setText(unitItem.priceForUnit);

        return view;
    }
}
