/*
 * Shows the quick filters as a row of small views (a checkbox for each BooleanFilter, a title and
 * value pair for any other filter) and routes taps and long presses back to those filters. update
 * rebuilds the row from getQuickFilters and tags each view with its filter, so the listeners can
 * recover the filter from the view. A tap on a boolean toggles it at once and notifies the accept
 * listener. Other filters open their own dialog, whose result comes back through onActivityResult.
 * A layout listener drops any view squeezed below the minimum clickable width and tells the
 * drag-and-drop activity that the row has no room.
 */
package ru.pelraro.android.optimum.baseui.filters.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.base.DragAndDropFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IDragAndDropable;
import ru.pelraro.android.optimum.baseui.filters.base.IFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.BooleanFilter;

public class FilterQuickFragment extends FilterFragment{

    /**
     * Holds the quick-filter views. It is null before onCreateView and after onDestroyView, and
     * update relies on that to skip work.
     */
    private LinearLayout _filters;
    /**
     * Root frame that getDropableView hands out as the drop target.
     */
    private FrameLayout _layout;

    @Override
    public void update() {
        // Skips calls made while no view exists, such as before onCreateView or after
        // onDestroyView.
        if (_filters == null) return;

        // Clearing first means a repeated call replaces the rows rather than adding duplicates.
        _filters.removeAllViews();

        for (IFilter filter : getQuickFilters())
        {
            View quickView = generateView(filter);
            quickView.setOnClickListener(itemClickListener);
            quickView.setOnLongClickListener(itemLongClickListener);
            _filters.addView(quickView);
        }
    }

    private View generateView(IFilter filter) {
        if (filter instanceof BooleanFilter)    {
            View quickView = _inflater.inflate(R.layout.baseui_item_quick_filter_checkbox, null);
            CheckBox checkBox = (CheckBox) quickView.findViewById(R.id.checkBox);
            checkBox.setText(filter.name());
            checkBox.setChecked(((BooleanFilter) filter).getValue());
            // The tag is how both listeners get the filter back from the view that was touched.
            quickView.setTag(filter);
            return quickView;
        }
        else    {
            View quickView = _inflater.inflate(R.layout.baseui_item_quick_filter_spinner, null);
            TextView title = (TextView) quickView.findViewById(R.id.title);
            TextView value = (TextView) quickView.findViewById(R.id.value);
            title.setText(filter.name());
            value.setText(filter.getValueString());
            // Spinner rows carry the tag too, so the click listener can hand the filter to
            // openFilter.
            quickView.setTag(filter);
            return quickView;
        }
    }

    /**
     * Taps go through openFilter, which chooses between reporting a disabled filter, toggling a
     * boolean, or opening a dialog.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IFilter filter = (IFilter) v.getTag();
            openFilter(filter);
        }
    };

    /**
     * Returns true only when the activity can take the drag. Otherwise the long press is left
     * unconsumed.
     */
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            IFilter filter = (IFilter) view.getTag();
            FragmentActivity activity = getActivity();
            if (activity instanceof DragAndDropFilter.IDragAndDropActivity)   {
                ((DragAndDropFilter.IDragAndDropActivity) activity).dragFilterFromQuick(view, filter);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen filter is cleared on every result, cancel included, so the next dialog is
        // always opened through openFilter.
        _choosedFilter = null;

        if (resultCode == Activity.RESULT_OK) {

            OnFilterAcceptListener listener = getListener();
            if (listener != null) listener.OnFilterAccept();
        }
    }

    private Filter _choosedFilter;

    public FilterQuickFragment() {
    }

    public static FilterQuickFragment newInstance() {
        return new FilterQuickFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View quick = _inflater.inflate(R.layout.baseui_filter_quick_fragment, container, false);
        _filters = (LinearLayout) quick.findViewById(R.id.filters);
        _layout = (FrameLayout) quick.findViewById(R.id.layout);
        // Runs after each layout pass of the row. A child whose measured width in pixels is below
        // the minimum clickable dimension is marked as not fitting and removed. If any child was
        // removed, the activity is told through quickNoPlace.
        _filters.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FragmentActivity activity = getActivity();
                // Views are collected first and removed after the loop, because removing inside
                // the index loop would shift later children and skip some of them.
                ArrayList<View> toRemove = new ArrayList<View>();
                for (int index = 0; index < _filters.getChildCount(); index++)   {

                    View viewSmall = _filters.getChildAt(index);
                    if (viewSmall.getMeasuredWidth() < activity.getResources().getDimension
                            (R.dimen.baseUIMinSizeClickableElement)) {
                        if (viewSmall.getTag() instanceof IDragAndDropable)
                            ((IDragAndDropable) viewSmall.getTag()).setFitToQuick(false);
                        toRemove.add(viewSmall);
                    }
                }
                if (toRemove.size() > 0){
                    for (View smallView : toRemove)
                        _filters.removeView(smallView);
                    if (activity instanceof DragAndDropFilter.IDragAndDropActivity)
                        ((DragAndDropFilter.IDragAndDropActivity) activity).quickNoPlace();
                }
            }
        });
        // Fills the row right away, now that _filters exists.
        update();

        return quick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references makes update return early until the view is recreated.
        _filters = null;
        _layout = null;
    }

    private void openFilterFragment() {
        if (_choosedFilter == null) return;

        DialogFragment df = _choosedFilter.createFilterFragment();
        // Filters with no detail dialog, such as BooleanFilter, stop here.
        if (df == null) return;

        // Targeting this fragment sends the dialog's result to onActivityResult with request code
        // 0.
        df.setTargetFragment(FilterQuickFragment.this, 0);
        df.show(getFragmentManager(), "detail_filter_fragment");
    }

    @Override
    protected void openFilter(IFilter filter) {
        if (filter instanceof Filter) {
            Filter item = (Filter)filter;

            // A disabled filter is reported to the listener instead of being changed or opened.
            if (!item.isEnabled()) {
                OnFilterAcceptListener listener = getListener();
                if (listener != null)
                    listener.clickDisabledFilter(item);

                return;
            }
        }

        // A boolean changes in place and is accepted immediately, with no dialog and no round trip
        // through onActivityResult.
        if (filter instanceof BooleanFilter) {
            ((BooleanFilter) filter).toggle();
            OnFilterAcceptListener listener = getListener();
            if (listener != null)
                listener.OnFilterAccept();
        } else if (filter instanceof Filter)    {
            // Kept in a field so that openFilterFragment and the later result handling work on the
            // same filter.
            _choosedFilter = (Filter) filter;
            openFilterFragment();
        }
    }

    @Override
    public ViewGroup getDropableView() {
        return _layout;
    }
}
