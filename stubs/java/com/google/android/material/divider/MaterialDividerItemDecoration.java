/*
 * Stand-in for MaterialDividerItemDecoration of Material Components 1.5+, which the build's
 * Material version (1.4.0, the newest whose resources the build's aapt links) does not have.
 * Written from the calls of this project only: draws a one-pixel-or-more line of the given colour
 * between the rows of a vertical (or the columns of a horizontal) RecyclerView, with the given
 * start/end insets, optionally not after the last item.
 */
package com.google.android.material.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves a gap of the line's thickness after each decorated child and paints the line into that
 * gap. Unlike the Material class, which takes its default colour and thickness from the theme,
 * this stub fixes a translucent black and a thickness of the display density rounded, at least one
 * pixel.
 */
public class MaterialDividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final Paint paint = new Paint();
    private final int orientation;
    private int thickness;
    private int insetStart;
    private int insetEnd;
    private boolean lastItemDecorated = true;

    public MaterialDividerItemDecoration(@NonNull Context context, int orientation) {
        this.orientation = orientation;
        this.thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(0x1F000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDividerColorResource(@NonNull Context context, @ColorRes int colorId) {
        paint.setColor(ContextCompat.getColor(context, colorId));
    }

    public void setLastItemDecorated(boolean lastItemDecorated) {
        this.lastItemDecorated = lastItemDecorated;
    }

    public boolean isLastItemDecorated() {
        return lastItemDecorated;
    }

    public void setDividerInsetStart(int insetStart) {
        this.insetStart = insetStart;
    }

    public int getDividerInsetStart() {
        return insetStart;
    }

    public void setDividerInsetEnd(int insetEnd) {
        this.insetEnd = insetEnd;
    }

    public int getDividerInsetEnd() {
        return insetEnd;
    }

    private boolean isDecorated(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        boolean isLast = adapter != null && position == adapter.getItemCount() - 1;
        return position != RecyclerView.NO_POSITION && (lastItemDecorated || !isLast);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (!isDecorated(view, parent))
            return;
        if (orientation == VERTICAL)
            outRect.bottom = thickness;
        else
            outRect.right = thickness;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isDecorated(child, parent))
                continue;
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == VERTICAL) {
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The start inset is always on the left here, while the Material class swaps the
                // insets for right-to-left layouts.
                canvas.drawRect(parent.getPaddingLeft() + insetStart, bottom - thickness,
                        parent.getWidth() - parent.getPaddingRight() - insetEnd, bottom, paint);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                canvas.drawRect(right - thickness, parent.getPaddingTop() + insetStart,
                        right, parent.getHeight() - parent.getPaddingBottom() - insetEnd, paint);
            }
        }
    }
}
