/*
 * Lets attachment rows and section headers be highlighted while dragged. Both holder types
 * implement the touch callback interface: they turn light grey when picked up and take fixed
 * colours when released. View creation follows the sectioned adapter's view types, with 1000 as
 * the section header.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.gallery.AttachmentsListAdapter;
import ru.pelraro.android.optimum.baseui.gallery.SectionedAttachmentsListAdapter;
import ru.pelraro.android.optimum.core.common.ItemTouchCallback;

public class MerchandisingAttachmentsListAdapter extends SectionedAttachmentsListAdapter {

    public MerchandisingAttachmentsListAdapter(Context context,
                                               AttachmentsListAdapter.IItemClickListener subscriber,
                                               LoaderManager loaderManager) {
        super(context, subscriber, loaderManager);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // section view type
            case 1000:
                // When sections are off, this case falls through to default and builds a normal
                // attachment row.
                if (useSections()) {
                    // The header is inflated from the adapter's context, while the row below uses
                    // the parent's context.
                    View v = LayoutInflater.from(_context).inflate(R.layout.baseui_item_section_attachments, parent, false);
                    return new SectionViewHolder(v);
                }
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.baseui_item_attachment, parent, false);
                return new ItemViewHolder(v);
        }
    }

    protected class ItemViewHolder extends AttachmentsListAdapter.ViewHolder implements ItemTouchCallback.ITouchViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            cardView.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Release always sets white, not whatever colour the card had before it was selected.
            cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    protected class SectionViewHolder extends SectionedAttachmentsListAdapter.SectionViewHolder implements ItemTouchCallback.ITouchViewHolder {

        public SectionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Section headers return to transparent on release.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
