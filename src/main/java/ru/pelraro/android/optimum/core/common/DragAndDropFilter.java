/*
 * Moves a filter into or out of the quick-filter area by Android drag and drop. dragFilter stores
 * the filter and the drop target, puts the drag listener on the target and starts the drag with a
 * custom shadow. The listener highlights the target while the drag is on and toggles the filter's
 * quick flag on drop, then tells the activity. restoreView runs on both drop and end, and clears
 * the stored filter, the target and the listener. State is held in single fields, so only one drag
 * can be in progress at a time.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.IDragAndDropable;
import ru.pelraro.android.optimum.core.filters.base.IFilter;

public class DragAndDropFilter {
    private IDragAndDropActivity _activity;

    private IFilter _draggableFilter;
    private View _dropableView;

    private View.OnDragListener _dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returning true only for ACTION_DRAG_STARTED is what signs the target up for the
            // later drag events. Every other action returns false.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    // The highlight is brighter while the drag is over the target and goes back to
                    // the pale colour when it leaves.
                    v.setBackgroundColor(getColor(R.color.white_light));
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    prepareView();
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(getColor(R.color.white_pale));
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    restoreView();
                    break;
                case DragEvent.ACTION_DROP:
                    // The drop is handled before restoreView, because restoreView sets
                    // _draggableFilter to null.
                    dropFilter();
                    restoreView();
                    if(_activity != null)
                        _activity.updateAfterDrop();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public DragAndDropFilter(IDragAndDropActivity activity) {
        _activity = activity;
    }

    /**
     * Only filters that implement IDragAndDropable change, and dropping the same filter again
     * flips its flag back. Other filters are left unchanged.
     */
    protected void dropFilter() {
    	if(_draggableFilter instanceof IDragAndDropable)
    	{
    		IDragAndDropable filter = (IDragAndDropable)_draggableFilter;
    		filter.setQuickFilter(!filter.isQuickFilter());
    	}
    }

    protected void prepareView() {
        _dropableView.setBackgroundColor(getColor(R.color.white_pale));
        // 150 pixels of minimum width give an empty target enough room to be a drop spot while the
        // drag lasts.
        _dropableView.setMinimumWidth(150);
    }

    /**
     * This dereferences _dropableView, so it only works while a drag is set up through dragFilter.
     */
    private void restoreView() {
        _draggableFilter = null;
        _dropableView.setOnDragListener(null);
        _dropableView.setBackgroundColor(Color.TRANSPARENT);
        _dropableView.setMinimumWidth(0);
        _dropableView = null;
    }

    private int getColor(int k) {
        return _activity.getContext().getResources().getColor(k);
    }

    /**
     * The ClipData carries only the filter name as its label and empty text. The filter itself
     * stays in the field, not in the drag payload.
     */
    public void dragFilter(View view, IFilter filter, View dropableView) {
        _draggableFilter = filter;
        _dropableView = dropableView;
        _dropableView.setOnDragListener(_dragListener);

        view.startDrag(
                ClipData.newPlainText(filter.name(), ""),
                new FilterShadowBuilder(view),
                null,
                0);
    }

    /**
     * Draws the platform's default button background behind a snapshot of the dragged view.
     */
    private class FilterShadowBuilder extends View.DragShadowBuilder {
        private Drawable _shadow;

        public FilterShadowBuilder(View view) {
            super(view);
            _shadow = view.getResources().getDrawable(android.R.drawable.btn_default);
            _shadow.setCallback(view);
            // The bounds come from the view's size when the shadow is built, so the view should
            // already be laid out.
            _shadow.setBounds(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
            _shadow.draw(canvas);
            getView().draw(canvas);
        }
    }

    /**
     * This class itself calls only updateAfterDrop and getContext.
     */
    public static interface IDragAndDropActivity {
        public void updateAfterDrop();
        public void dragFilterFromDrawer(View view, IFilter filter);
        public void dragFilterFromQuick(View view, IFilter filter);
        public void quickNoPlace();
        public Context getContext();
    }
}
