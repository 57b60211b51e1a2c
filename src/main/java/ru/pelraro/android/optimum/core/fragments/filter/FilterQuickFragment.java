/*
 * Builds the row of quick filter items inside `_layout` and handles taps, long presses and dialog
 * results for them. `update` rebuilds the row from `getQuickFilters`, using a checkbox item for a
 * `BooleanFilter` and a title/value item for any other filter, with the filter stored as the
 * view's tag. A tap either toggles a boolean filter and accepts it at once, or stores the filter
 * in `_choosedFilter` and shows its detail dialog with this fragment as target. `onActivityResult`
 * then clears that filter and accepts on `RESULT_OK`. A layout-change listener drops items
 * measured narrower than `filterMinWidth` and tells a drag-and-drop activity that the row is out
 * of room.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DragAndDropFilter;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IDragAndDropable;
import ru.pelraro.android.optimum.core.filters.base.IFilter;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;

/**
 * Class shows quick buttons for filters
 */
public class FilterQuickFragment extends FilterFragment {

    /**
     * Stays null until `onCreateView` runs, so `update` does nothing if it is called before the
     * view exists.
     */
    private LinearLayout _layout;
    private static final String DIALOG_TAG = "dialog_tag";
    /**
     * Set only by `openFilter` for a non-boolean filter. It is read by `openFilterFragment` and
     * cleared in `onActivityResult` whatever the result code.
     */
    private Filter _choosedFilter;

    /**
     * Update quick filters buttons
     */
    @Override
    @SuppressLint("InflateParams")
    public void update() {
        if(_layout == null)
            return;

        // Clears the old items first so that repeated updates do not stack duplicates; each item
        // is rebuilt with the filter's current value.
        _layout.removeAllViews();
        for (IFilter filter : getQuickFilters()) {
            View item = generateView(filter);
            item.setOnClickListener(itemClickListener);
            item.setOnLongClickListener(itemLongClickListener);
            _layout.addView(item);
        }
    }

    /**
     * Generate item view depending on filter type
     */
    @SuppressLint("InflateParams")
    private View generateView(IFilter filter) {
        View itemView;
        // Any filter that is not a `BooleanFilter` is cast to `Filter` in the else branch, so
        // every quick filter must be one of the two.
        if (filter instanceof BooleanFilter) {
            itemView = _inflater.inflate(R.layout.item_quick_filter_checkbox, null);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            checkBox.setText(filter.name());
            checkBox.setChecked(((BooleanFilter) filter).getValue());
            // The tag carries the filter to the click and long-click listeners, which read it back
            // with `getTag`.
            itemView.setTag(filter);
        } else {
            itemView = _inflater.inflate(R.layout.item_quick_filter_spinner, null);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView value = (TextView) itemView.findViewById(R.id.value);
            title.setText(filter.name());
            value.setText(((Filter) filter).getValueString());
            itemView.setTag(filter);
        }
        return itemView;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IFilter filter = (IFilter) view.getTag();
            openFilter(filter);
        }
    };

    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            IFilter filter = (IFilter) view.getTag();
            Activity activity = getActivity();
            // Returning true consumes the long press and starts dragging through the activity.
            // Without a drag-capable activity it returns false, leaving the long press unhandled.
            if (activity instanceof DragAndDropFilter.IDragAndDropActivity) {
                DragAndDropFilter.IDragAndDropActivity dad = (DragAndDropFilter.IDragAndDropActivity) activity;
                dad.dragFilterFromQuick(view, filter);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the result code is checked, so a cancelled dialog also forgets the chosen
        // filter.
        _choosedFilter = null;
        if(_listener != null && resultCode == Activity.RESULT_OK) {
            _listener.OnFilterAccept();
        }
    }

    public static FilterQuickFragment newInstance() {
        return new FilterQuickFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the container but not attached, so the fragment framework adds it. The
        // view from `super.onCreateView` is not used.
        View view = _inflater.inflate(R.layout.filter_quick_fragment, container, false);
        _layout = (LinearLayout) view.findViewById(R.id.layout);

        // Runs after every layout pass, so items only become visible as too narrow once they have
        // been measured.
        _layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Activity activity = getActivity();
                // Narrow children are collected first and removed after the loop, so removal does
                // not shift the indices being walked.
                ArrayList<View> removedChildren = new ArrayList<View>();
                for(int i = 0; i< _layout.getChildCount(); i++) {
                    View child = _layout.getChildAt(i);
                    // Only a narrow child tagged with an IDragAndDropable filter is marked as not
                    // fitting.
                    if(child.getMeasuredWidth() < activity.getResources().getDimension(R.dimen.filterMinWidth)) {
                        if (child.getTag() instanceof IDragAndDropable) {
                            ((IDragAndDropable) child.getTag()).setFitToQuick(false);
                        }
                        removedChildren.add(child);
                    }
                }
                // `quickNoPlace` is called at most once per layout pass, and only when at least
                // one item was removed.
                if(removedChildren.size()>0) {
                    for (View child : removedChildren) {
                        _layout.removeView(child);
                    }

                    if (activity instanceof DragAndDropFilter.IDragAndDropActivity) {
                        ((DragAndDropFilter.IDragAndDropActivity) activity).quickNoPlace();
                    }
                }
            }
        });

        // Fills the row here because `_layout` has just been assigned.
        update();
        return view;
    }

    private void openFilterFragment() {
        if(_choosedFilter == null) {
            return;
        }

        DialogFragment fragment = _choosedFilter.createFilterFragment();
        // A filter with no detail dialog returns null here, and then the tap does nothing.
        if(fragment == null) {
            return;
        }
        // Making this fragment the target with request code 0 routes the dialog's result back to
        // `onActivityResult`.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "detail_filter_fragment");
    }

    @Override
    protected void openFilter(IFilter filter) {
        // A disabled filter never toggles or opens; the listener's `clickDisabledFilter` is told
        // instead.
        if (filter instanceof Filter) {
            Filter f = (Filter) filter;
            if (!f.isEnabled()) {
                if (_listener != null) {
                    _listener.clickDisabledFilter(f);
                }
                return;
            }
        }

        // A boolean filter changes in place and is accepted immediately, without a dialog or a
        // stored `_choosedFilter`.
        if (filter instanceof BooleanFilter) {
            ((BooleanFilter) filter).toggle();
            if(_listener != null) {
                _listener.OnFilterAccept();
            }
            return;
        }
        if (filter instanceof Filter) {
            _choosedFilter = (Filter) filter;
            openFilterFragment();
        }
    }

    @Override
    public View getDropableView() {
        // The whole quick row acts as the drop target for dragged filters.
        return _layout;
    }

}
