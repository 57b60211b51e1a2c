/*
 * Shows the drawer's filters as a list with apply, clear and cancel buttons, and sends each tap to
 * the right editor. The list is read from getDrawerFilters() into _drawerFilters, which the
 * adapter and both item listeners index by position, so the list is re-read before each
 * notifyDataSetChanged. A boolean filter toggles in place, while any other Filter opens its detail
 * fragment with this fragment as target. That fragment's result comes back through
 * onActivityResult, which refreshes the rows and the clear button. Long presses hand the filter to
 * the activity for drag and drop, and the buttons report to the inherited listener.
 */
package ru.pelraro.android.optimum.baseui.filters.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.filters.base.DragAndDropFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Type;
import ru.pelraro.android.optimum.baseui.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.DateFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.MonthFilter;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;

public class FilterDrawerFragment extends FilterFragment {

    /**
     * Snapshot of the drawer filters; list positions index straight into it, so it must be
     * replaced together with an adapter refresh.
     */
    private List<IFilter> _drawerFilters;

    private FilterListAdapter _adapter;
    private ListView _listView;
    /**
     * Root container handed out by getDropableView as the drop target; null once the view is
     * destroyed.
     */
    private FrameLayout _layout;

    /**
     * Kept as a field, unlike the other two buttons, because update() re-evaluates whether it is
     * enabled.
     */
    private Button _btnClear;

    @Override
    public void update() {
        _drawerFilters = getDrawerFilters();
        if (_btnClear != null) {
            CompositeFilter filterToClear = getFilter();
            // Clearing is offered only when there is a filter and it differs from its defaults.
            _btnClear.setEnabled(filterToClear != null && !filterToClear.isDefault());
        }

        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void openFilter(IFilter filter) {
        // A boolean filter has no editor: a tap flips its value and refreshes at once, and an
        // IFilter that is not a Filter is ignored.
        if (filter instanceof BooleanFilter) {

            ((BooleanFilter) filter).toggle();
            update();

        } else if (filter instanceof Filter) {

            openFilterFragment((Filter) filter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called by the detail fragment with the filter type's ordinal as request code; a
        // cancelled edit leaves the filters unchanged, so only RESULT_OK triggers a refresh, and
        // the request code is not checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        update();
    }

    public static FilterDrawerFragment newInstance() {
        return new FilterDrawerFragment();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes _drawerFilters directly, which holds while the adapter counts from
            // the same list.
            IFilter filter = _drawerFilters.get(position);

            // Disabled filters are drawn greyed out and do not react to taps.
            if (!filter.isEnabled()) {
                return;
            }

            openFilter(filter);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            IFilter filter = _drawerFilters.get(position);

            FragmentActivity activity = getActivity();
            // Dragging only starts when the host activity implements the drag interface; otherwise
            // the press is still consumed.
            if (activity instanceof DragAndDropFilter.IDragAndDropActivity) {
                ((DragAndDropFilter.IDragAndDropActivity)activity).
                                dragFilterFromDrawer(view, filter);
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Loaded before the divider check and the adapter, both of which read it.
        _drawerFilters = getDrawerFilters();

        // The inherited _inflater builds this layout and every row in the adapter.
        View view = _inflater.inflate(R.layout.baseui_filter_fragment, container, false);

        _listView = (ListView) view.findViewById(R.id.filter_list);
        _layout = (FrameLayout) view.findViewById(R.id.layout);

        Button btnApply = (Button) view.findViewById(R.id.filter_btn_apply);
        _btnClear = (Button) view.findViewById(R.id.filter_btn_clear);
        Button btnCancel = (Button) view.findViewById(R.id.filter_btn_cancel);

        _adapter = new FilterListAdapter();
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(itemClickListener);
        _listView.setOnItemLongClickListener(itemLongClickListener);

        // If any filter wants its own divider, the list's divider is dropped and each row draws a
        // bottom divider as its background instead (see getView), so lines are not doubled.
        if (filtersHasSpecificDivider()) {
            _listView.setDivider(null);
        }

        btnApply.setOnClickListener(v -> {
            OnFilterAcceptListener listener = getListener();
            if (listener != null) {
                listener.OnFilterAccept();
            }
        });

        CompositeFilter filterToClear = getFilter();
        _btnClear.setEnabled(filterToClear != null && !filterToClear.isDefault());
        _btnClear.setOnClickListener(v -> {
            // Resets the filters to their defaults, redraws the rows, then tells the listener the
            // filter was cleared.
            setDefault();
            _adapter.notifyDataSetChanged();

            OnFilterAcceptListener listener = getListener();
            if (listener != null) {
                listener.OnFilterClear();
            }
        });

        btnCancel.setOnClickListener(v -> {
            OnFilterAcceptListener listener = getListener();
            if (listener != null) {
                listener.OnFilterCancel();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        _adapter = null;

        // Detaching the adapter releases the list's hold on it; the fields are nulled so update()
        // skips view work until the next onCreateView.
        _listView.setAdapter(null);
        _listView = null;

        _layout = null;

        _btnClear.setOnClickListener(null);

        _btnClear = null;
    }

    /*
     * Lookup for filters with specific dividers
     */
    private boolean filtersHasSpecificDivider() {
        // Stops at the first Filter that asks for a specific divider; entries that are not a
        // Filter never count.
        for (IFilter filter : _drawerFilters) {
            if (filter instanceof Filter) {
                if (((Filter) filter).hasSpecificDivider()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adapter over _drawerFilters with one view type per Type constant, so a recycled row always
     * comes from the layout of the same type; every entry must be a Filter, since getItem casts to
     * it.
     */
    private class FilterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _drawerFilters.size();
        }

        @Override
        public Filter getItem(int position) {
            return (Filter) _drawerFilters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Filter object = getItem(position);
            // The Type ordinal doubles as the view type, which keeps it within 0 to
            // Type.values().length - 1 as getViewTypeCount requires.
            return object.type().ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return Type.values().length;
        }

        @Override
        public View getView(int position, View old, ViewGroup viewGroup) {

            String notSet = getString(R.string.baseui_not_set);

            Filter obj = getItem(position);
            // Recovers the Type from the view-type ordinal, the same value as obj.type().
            Type type = Type.values()[getItemViewType(position)];

            View v = old;

            // When old is given it came from the same view type, so the ids looked up below exist
            // in it and only a null old needs inflating.
            switch (type) {
                case BooleanFilter: {
                    if (null == v) {
                        v = _inflater.inflate(R.layout.baseui_item_filter_boolean, null);
                    }

                    CheckedTextView header = (CheckedTextView) v.findViewById(R.id.boolean_header);

                    header.setText(obj.name());
                    header.setChecked(((BooleanFilter)obj).getValue());
                    header.setEnabled(obj.isEnabled());

                }
                break;

                case EnumerableFilter:
                case MultiEnumerableFilter:
                case ExpandableFilter:
                // The four list-based types share one layout; the trailing icon is hidden, keeping
                // its space, when the filter is disabled.
                case MultiExpandableFilter: {
                    if (null == v) {
                        v = _inflater.inflate(R.layout.baseui_item_filter_enumerable, null);
                    }

                    TextView header = (TextView) v.findViewById(R.id.enum_header);
                    TextView value = (TextView) v.findViewById(R.id.enum_value);

                    View icon = v.findViewById(R.id.icon);

                    header.setText(obj.name());

                    String valueString = obj.getValueString();
                    value.setText(valueString != null ? valueString.toString() : notSet);

                    header.setEnabled(obj.isEnabled());
                    value.setEnabled(obj.isEnabled());

                    icon.setVisibility(obj.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                case DatePeriodFilter: {
                    if (null == v) {
                        v = _inflater.inflate(R.layout.baseui_item_filter_date_period, null);
                    }

                    TextView header = (TextView) v.findViewById(R.id.period_header);
                    TextView value = (TextView) v.findViewById(R.id.period_value);

                    header.setText(obj.name());

                    DatePeriod period = ((DatePeriodFilter) obj).getValue();

                    // Both ends must be set to show a range; with only a start set, for example,
                    // the row reads as not set.
                    if (period.getStart() != null && period.getEnd() != null) {
                        value.setText(
                                getString(R.string.baseui_dates_period, ToString.date(period.getStart()), ToString.date(period.getEnd()))
                        );
                    }
                    else {
                        value.setText(notSet);
                    }

                    header.setEnabled(obj.isEnabled());
                    value.setEnabled(obj.isEnabled());
                }
                break;

                case DateFilter: {

                    if (null == v) {
                        v = _inflater.inflate(R.layout.baseui_item_filter_date, null);
                    }

                    TextView header = (TextView) v.findViewById(R.id.date_header);
                    TextView value = (TextView) v.findViewById(R.id.date_value);

                    header.setText(obj.name());

                    Date date = ((DateFilter) obj).getValue();

                    value.setText(date != null ? ToString.date(date) : notSet);

                    header.setEnabled(obj.isEnabled());
                    value.setEnabled(obj.isEnabled());
                }
                break;

                // Reuses the date row layout but keeps its own view type, and formats only month
                // and year.
                case MonthFilter: {

                    if (null == v) {
                        v = _inflater.inflate(R.layout.baseui_item_filter_date, null);
                    }

                    TextView header = (TextView) v.findViewById(R.id.date_header);
                    TextView value = (TextView) v.findViewById(R.id.date_value);

                    header.setText(obj.name());

                    Date date = ((MonthFilter) obj).getValue();

                    value.setText(date != null ? ToString.monthYear(date) : notSet);

                    header.setEnabled(obj.isEnabled());
                    value.setEnabled(obj.isEnabled());
                }
                break;

            }

            // A recycled row may carry a divider from another filter, so the background is set or
            // cleared on every bind.
            if (obj.hasSpecificDivider()) {
                v.setBackgroundResource(R.drawable.baseui_bottom_divider);
            }
            else {
                v.setBackgroundResource(0);
            }

            return v;
        }
    }

    private void openFilterFragment(Filter filter) {
        Fragment f = filter.createFilterFragment();
        // Filters without a detail fragment return null and nothing opens.
        if (f == null) {
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The type ordinal becomes the request code that the detail fragment passes back to
        // onActivityResult.
        f.setTargetFragment(this, filter.type().ordinal());

        // Added rather than replaced, so this fragment stays in the manager while the detail is
        // shown.
        ft.add(R.id.drawer_filter, f, "detail_filter_fragment");
        ft.commit();
    }

    @Override
    public ViewGroup getDropableView() {
        return _layout;
    }
}
