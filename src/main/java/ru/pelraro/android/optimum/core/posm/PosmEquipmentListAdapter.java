/*
 * Binds a list of PosmDocumentDialogItem to rows showing each document's date, name and status,
 * for the ListView in PosmEquipmentListDialogFragment. Each row view is inflated once, and its
 * three TextViews are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package ru.pelraro.android.optimum.core.posm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.posm.PosmDocumentDialogItem;

public class PosmEquipmentListAdapter extends ArrayAdapter<PosmDocumentDialogItem> {
    private final Context _context;
    private final ArrayList<PosmDocumentDialogItem> _docs;

    /**
     * The superclass gets only the row layout and no data; the list is kept in _docs, and the
     * overridden getCount and getItem read from it.
     */
    public PosmEquipmentListAdapter(Context context, ArrayList<PosmDocumentDialogItem> values) {
        super(context, R.layout.dialog_posm_equipment_docs_item);
        _context = context;
        _docs = values;
    }

    public int getCount() {
        return _docs.size();
    }

    public PosmDocumentDialogItem getItem(int position) {
        return _docs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView != null) {
            v = convertView;
        } else{
            LayoutInflater vi = LayoutInflater.from(_context);
            // The view is inflated without a parent, so root layout parameters from the XML are
            // not applied from a parent here.
            v = vi.inflate(R.layout.dialog_posm_equipment_docs_item, null);
            ViewHolder holder = new ViewHolder();
            holder.textDate = v.findViewById(R.id.text_date);
            holder.textDocName = v.findViewById(R.id.text_doc_name);
            holder.textStatus = v.findViewById(R.id.text_status);
            v.setTag(holder);
        }

        final PosmDocumentDialogItem item = getItem(position);
        // Both fresh and recycled views carry a holder, because the tag is set when the view is
        // inflated above.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.textDate.setText(ToString.dateTimeShort(item.getDate()));
        holder.textDocName.setText(item.getDocName());
        holder.textStatus.setText(item.getStatus());
        return v;
    }

    /**
     * Caches the row's three TextViews so getView only sets their text.
     */
    class ViewHolder {
        TextView textDate;
        TextView textDocName;
        TextView textStatus;
    }
}
