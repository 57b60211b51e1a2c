/*
 * RecyclerView adapter for the assembly list. Each row shows a product name, its amount and a
 * checkbox for the item's chosen state. Rows come from the MarkingAssemblyListData given to
 * setData, and setData redraws the whole list. Checkbox clicks pass the row's item to the listener
 * supplied at construction.
 */
package ru.pelraro.android.optimum.core.marking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.assembly.AssemblyMarkingObject;
import ru.pelraro.android.optimum.core.marking.data.MarkingAssemblyListData;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;

public class MarkingAssemblyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to resolve the text color resource.
     */
    private Context context;
    private MarkingAssemblyListData data;
    private AssemblyMarkingObject.AssemblyMarkingClickListener listener;
    private ProductGraphicalAttributesProvider visualisation;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assembly_page, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final AssemblyMarkingObject item = getItems().get(position);
        viewHolder.text.setText(item.getProductName());
        int color = getColor(item.getProductId());
        viewHolder.text.setTextColor(color);
        viewHolder.amount.setText(String.valueOf(item.getAmount()));
        // The checkbox shows item.isChoosed() on every bind. A click is reported to the listener,
        // and the box is redrawn from the item's state on the next bind.
        viewHolder.assemblyChoose.setChecked(item.isChoosed());
        // A new click listener is set on each bind, so a recycled holder always reports the item
        // it currently shows.
        viewHolder.assemblyChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseClick(item);
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public TextView amount;
        public AppCompatCheckBox assemblyChoose;

        public ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.productName);
            amount = view.findViewById(R.id.amount);
            assemblyChoose = view.findViewById(R.id.assemblyChoose);
        }
    }

    /**
     * The listener and context are used directly on bind and click, so they are expected to be
     * non-null.
     */
    public MarkingAssemblyListAdapter(Context _context, AssemblyMarkingObject.AssemblyMarkingClickListener listener, ProductGraphicalAttributesProvider visualisation) {
        super();
        this.context = _context;
        this.listener = listener;
        this.visualisation = visualisation;
    }

    /**
     * Replaces the data object and redraws every row, with no per-item change animation.
     */
    public void setData(MarkingAssemblyListData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product id of the item at that position.
        return getItems().get(position).getProductId();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    private ArrayList<AssemblyMarkingObject> getItems() {
        // Null data yields an empty list, so getItemCount() returns 0 before setData is called.
        return this.data != null
                ? this.data.getItems()
                : new ArrayList<>();
    }

    private Integer getColor(int id) {
        // The id argument is not read, so every product name gets the same color,
        // R.color.design_default_color_primary.
        return context.getResources().getColor(R.color.design_default_color_primary);
    }
}
