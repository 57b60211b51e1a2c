/*
 * Shows image files as cards in a RecyclerView, each with a thumbnail and the file name, and
 * passes taps to a listener. setData copies the given items into the adapter's own list, and
 * onCreateViewHolder inflates a card. onBindViewHolder loads the file through Picasso and sets the
 * name. The holder's click handler looks up the tapped item by its current adapter position.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class ClientImagesWidgetAdapter extends RecyclerView.Adapter {

    private ArrayList<ObjectImage> _items;
    private Context _context;

    /**
     * Called from every holder's click handler, so it must be non-null whenever a row can be
     * tapped.
     */
    private OnItemClickListener _listener;
    

    public ClientImagesWidgetAdapter(Context context, OnItemClickListener listener) {
        _items = new ArrayList<>();
        _context = context;
        _listener = listener;
    }

    public void setData(ArrayList<ObjectImage> items) {
        // Clearing and refilling keeps the adapter's own list instance, so later changes to the
        // caller's list do not reach the adapter.
        _items.clear();
        _items.addAll(items);
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(_context).inflate(R.layout.card_item_images_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ObjectImage item = _items.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final File image = new File(item.getFullFileName());
        // The first load scales the file to fit the view. If that fails, onError loads the same
        // file again without fitting, with the empty drawable as the fallback image.
        Picasso.get()
                .load(image)
                .fit()
                .centerInside()
                .into(itemViewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        Picasso.get()
                                .load(image)
                                .error(R.drawable.empty)
                                .into(itemViewHolder.image);
                    }
                });
        // Only the last path segment is shown, so "/sdcard/photos/a.jpg" shows "a.jpg".
        itemViewHolder.text.setText(image.getName());
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView text;

        ItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            text = (TextView) v.findViewById(R.id.text);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while a row is being removed or before a new layout
                    // after a data reset, so the tap is dropped rather than indexing the list with
                    // -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    _listener.onItemClick(_items.get(position));
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ObjectImage item);
    }
}
