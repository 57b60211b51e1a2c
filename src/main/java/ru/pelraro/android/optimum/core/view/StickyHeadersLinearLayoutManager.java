/*
 * Attaches its own decoration to the RecyclerView while the list is attached to a window. On each
 * frame the decoration finds the header at or above the first child and binds a private view
 * holder to it. It then lays the header out at the list's width and draws it at the top, shifted
 * upward when the next header comes close.
 */
package ru.pelraro.android.optimum.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical linear layout manager that keeps the header of the section at the top of the list
 * drawn over the list, pushed up by the next header as it arrives. The adapter marks headers by
 * implementing {@link StickyHeaders}; with any other adapter the list behaves as a plain linear one.
 */
public class StickyHeadersLinearLayoutManager extends LinearLayoutManager {

    private final StickyHeaderDecoration _decoration = new StickyHeaderDecoration();

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Removing the decoration first keeps a second attach from adding it twice, which would
        // draw the header twice.
        view.removeItemDecoration(_decoration);
        view.addItemDecoration(_decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(_decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    /**
     * Draws the pinned header from a view holder of its own, bound to the current header position.
     */
    private static class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        /**
         * The holder belongs to the decoration, not to the list; it is not added as a child and is
         * only drawn.
         */
        private RecyclerView.ViewHolder _holder;
        private int _holderType = -1;
        /**
         * The position the holder was last bound to. It is reset when a new holder is made, so the
         * next frame binds that holder.
         */
        private int _boundPosition = RecyclerView.NO_POSITION;

        @Override
        @SuppressWarnings("unchecked")
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (!(adapter instanceof StickyHeaders) || parent.getChildCount() == 0)
                return;
            StickyHeaders headers = (StickyHeaders) adapter;

            View first = parent.getChildAt(0);
            int firstPosition = parent.getChildAdapterPosition(first);
            if (firstPosition == RecyclerView.NO_POSITION)
                return;

            int headerPosition = firstPosition;
            // Walks back from the top row to the nearest header; with no header at or above it,
            // nothing is pinned.
            while (headerPosition >= 0 && !headers.isStickyHeader(headerPosition))
                headerPosition--;
            if (headerPosition < 0)
                return;

            int type = adapter.getItemViewType(headerPosition);
            // A header of another view type needs a holder of that type; a holder of the same type
            // is reused.
            if (_holder == null || _holderType != type) {
                _holder = adapter.createViewHolder(parent, type);
                _holderType = type;
                _boundPosition = RecyclerView.NO_POSITION;
            }
            // Binding only when the header position changes keeps scrolling within one section
            // from rebinding on every frame.
            if (_boundPosition != headerPosition) {
                adapter.bindViewHolder(_holder, headerPosition);
                _boundPosition = headerPosition;
            }
            View header = _holder.itemView;
            measure(header, parent);

            // the next header pushes the pinned one up
            int top = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > headerPosition && position != RecyclerView.NO_POSITION
                        && headers.isStickyHeader(position)) {
                    // With a header 48 high and the next header's top at 30, top becomes -18 and
                    // the pinned header is drawn 18 pixels above the list top. A next header lower
                    // down leaves top at 0.
                    if (child.getTop() < header.getHeight())
                        top = child.getTop() - header.getHeight();
                    break;
                }
            }

            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }

        private static void measure(View header, RecyclerView parent) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed positive layout height is kept exactly; otherwise the header takes the
            // height its content wants.
            int heightSpec = (lp != null && lp.height > 0)
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }
}
