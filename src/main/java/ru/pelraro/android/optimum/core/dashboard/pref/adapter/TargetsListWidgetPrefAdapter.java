/*
 * Supplies a ListView with one checkbox row per selectable target, with an indent marker for child
 * items and an optional title line. The adapter keeps the list object it is given. Flags changed
 * on those items elsewhere therefore show on the next bind.
 */
package ru.pelraro.android.optimum.core.dashboard.pref.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.data.TargetsListWidgetPrefData;

public class TargetsListWidgetPrefAdapter extends BaseAdapter {

    private Context _context;
    private LayoutInflater _inflater;
    private List<TargetsListWidgetPrefData.TargetItem> _list;

    public TargetsListWidgetPrefAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(_context);
        _list = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, not a copy, then redraws. The dialog toggles items fetched
     * from here and reads those same objects when saving.
     */
    public void setList(List<TargetsListWidgetPrefData.TargetItem> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers work by position.
        return 0;
    }

    @Override
    public TargetsListWidgetPrefData.TargetItem getItem(int position) {
        return _list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.dialog_targets_card_pref_item, null);

            holder = new ViewHolder();
            holder.shift = convertView.findViewById(R.id.shift);
            holder.type = (TextView) convertView.findViewById(android.R.id.text1);
            holder.name = (TextView) convertView.findViewById(android.R.id.text2);
            holder.box = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TargetsListWidgetPrefData.TargetItem target = getItem(position);

        holder.shift.setVisibility(target.isChild() ? View.VISIBLE : View.GONE);
        holder.type.setText(target.getType());
        // An empty title hides the second line and clears its text, so a recycled row never shows
        // a title left over from another item.
        if (!target.getTitle().isEmpty()) {
            holder.name.setText(target.getTitle());
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setText(null);
            holder.name.setVisibility(View.GONE);
        }
        holder.box.setChecked(target.isSelected());

        return convertView;
    }

    private static final class ViewHolder {
        View shift;
        TextView type;
        TextView name;
        CheckBox box;
    }

}
