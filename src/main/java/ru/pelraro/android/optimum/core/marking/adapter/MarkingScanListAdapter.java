/*
 * RecyclerView adapter for the marking scan list. Each row shows a product's name, info, how many
 * markings are needed and how many have been scanned. Rows come from MarkingScanData given to
 * setData. The row that the data reports as chosen gets a gray background.
 */
package ru.pelraro.android.optimum.core.marking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.data.MarkingScanData;
import ru.pelraro.android.optimum.core.marking.data.ScanMarkingObject;

public class MarkingScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MarkingScanData data;
    private Context _context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marking_scan, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Looked up through getItems(), which is empty when data is null, so binding depends on
        // the count reported earlier.
        final ScanMarkingObject row = getItems().get(position);
        // highlight the chosen row
        if (data != null && data.isChoosenRow(row)) {
            viewHolder.itemView.setBackgroundColor(_context.getResources().getColor(R.color.gray_medium));
        } else {
            // Holders are reused, so a non-chosen row must reset its background; otherwise a
            // highlight from an earlier row would remain.
            viewHolder.itemView.setBackgroundResource(android.R.color.transparent);
        }
        viewHolder.productName.setText(row.getProductName());
        viewHolder.productInfo.setText(row.getProductInfo());
        // Counts are converted with String.valueOf so setText takes text, not an int that would be
        // read as a resource id.
        viewHolder.markingNeed.setText(String.valueOf(row.getNeedToScan()));
        viewHolder.markingScanned.setText(String.valueOf(row.getMarkingScanned()));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView productName;
        public TextView productInfo;
        public TextView markingNeed;
        public TextView markingScanned;

        public ViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.productName);
            productInfo = view.findViewById(R.id.productInfo);
            markingNeed = view.findViewById(R.id.markingNeed);
            markingScanned = view.findViewById(R.id.markingScanned);
        }
    }

    /**
     * The context is kept for resolving the highlight color on bind.
     */
    public MarkingScanListAdapter(Context context) {
        super();
        this._context = context;
    }

    /**
     * Swaps in new data and redraws every row, including the highlight for the chosen row.
     */
    public void setData(MarkingScanData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the product id of the item at the position.
        return getItems().get(position).getProductId();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private ArrayList<ScanMarkingObject> getItems() {
        // Returns a fresh empty list when no data has been set, so the list shows zero rows.
        return this.data != null
                ? this.data.getItems()
                : new ArrayList<>();
    }
}
