/*
 * RecyclerView adapter that interleaves section header rows with the file rows of the base
 * attachments adapter. setData sorts the sections, works out the row each header lands on once
 * headers are counted, and stores them keyed by that row. Every other method uses this map to tell
 * header rows from file rows and to translate a row back to the base adapter's index. When no
 * sections are stored, each call passes straight to the base adapter.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;

public class SectionedAttachmentsListAdapter extends AttachmentsListAdapter {

    protected static final int SECTION_TYPE = 1000;
    protected static final int CARD_TYPE = 2000;

    /**
     * Keyed by sectioned (row) position; setData appends keys in ascending order, and the offset
     * loop in sectionedPositionToPosition relies on that order.
     */
    private SparseArray<SectionAttachment> _sections = new SparseArray<SectionAttachment>();

    public SectionedAttachmentsListAdapter(Context context, IItemClickListener listener, LoaderManager manager) {
        super(context, listener, manager);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!useSections()) {
            return super.onCreateViewHolder(parent, viewType);
        }
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(_context).inflate(R.layout.baseui_item_section_attachments, parent, false);
            return new SectionViewHolder(view);
        } else {
            // Card rows are built by the base adapter with the view type given here.
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    protected boolean useSections() {
        return _sections.size() > 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows show the section title; file rows are bound by the base adapter at their
        // unsectioned index.
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(_sections.get(position).name());
        } else {
            super.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!useSections())
            return CARD_TYPE;
        return isSectionHeaderPosition(position) ? SECTION_TYPE : CARD_TYPE;
    }

    public void setData(List<IFileItem> files, List<SectionAttachment> sections) {
        _sections.clear();
        if (sections == null || sections.isEmpty()) {
            // nothing to do
        } else {
            // Sorts the caller's list in place by first position; ties keep their input order
            // because the sort is stable.
            Collections.sort(sections, new Comparator<SectionAttachment>() {
                @Override
                public int compare(SectionAttachment s1, SectionAttachment s2) {
                    int sp1 = s1.getFirstPosition();
                    int sp2 = s2.getFirstPosition();
                    return sp1 == sp2 ? 0 : (sp1 < sp2 ? -1 : 1);
                }
            });
            // Each earlier header pushes the next one down by one row, so first positions 0 and 3
            // give header rows 0 and 4.
            int offset = 0;
            for (SectionAttachment section : sections) {
                section.setSectionedPosition(section.getFirstPosition() + offset);
                _sections.append(section.getSectionedPosition(), section);
                offset++;
            }
        }
        setFiles(files);
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        // Subtracts one for each header at or before the row: with headers at 0 and 4, row 5 gives
        // 5 - 2 = 3.
        int offset = 0;
        for (int i = 0; i < _sections.size(); i++) {
            if (_sections.valueAt(i).getSectionedPosition() > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return _sections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        if (!useSections()) {
            return super.getItemId(position);
        }

        // Header ids count down from Integer.MAX_VALUE by header index, so each header gets its
        // own id.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - _sections.indexOfKey(position)
                : super.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        if (!useSections()) {
            return super.getItemCount();
        }

        int origCount = super.getItemCount();
        // Headers are hidden when there are no files, so an empty file list shows nothing.
        return origCount > 0 ? origCount + _sections.size() : 0;
    }

    public SparseArray<SectionAttachment> getSections() {
        return _sections;
    }

    public boolean isHeaderPosition(int position) {
        return isSectionHeaderPosition(position);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.section);
        }
    }
}
