/*
 * Shows the drawer's filters as a list that has one row layout per filter type. Tapping a boolean
 * row toggles it in place. Tapping any other Filter adds its detail fragment to the drawer
 * container, with this fragment as its target. The detail fragment reports back through
 * onActivityResult, and an OK result re-reads the filters and redraws the rows. A long press hands
 * the filter to the activity for drag and drop when the activity supports it, and the Apply and
 * Clear buttons notify the inherited listener.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DragAndDropFilter.IDragAndDropActivity;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IFilter;
import ru.pelraro.android.optimum.core.filters.base.Type;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter.Value;
import ru.pelraro.android.optimum.core.filters.simple.MonthFilter;

public class FilterDrawerFragment extends FilterFragment {

	private List<IFilter> _drawerFilters;
	private FilterListAdapter _adapter;
	private ListView _listView;


	@Override
	public void update() {
		// The adapter reads the field on every call, so replacing the list and then notifying is
		// enough to show new or reordered filters.
		_drawerFilters = getDrawerFilters();
		if (_adapter != null)
			_adapter.notifyDataSetChanged();
	}

	@Override
	protected void openFilter(IFilter filter) {
		// Booleans have no detail screen, and an IFilter that is not a Filter is ignored.
		if (filter instanceof BooleanFilter) {
			((BooleanFilter) filter).toggle();
			update();
		} else if (filter instanceof Filter)
			openFilterFragment((Filter) filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result triggers a refresh; the request code and the data are not read.
		if (resultCode != Activity.RESULT_OK)
			return;
		update();
	}

	public static FilterDrawerFragment newInstance() {
		return new FilterDrawerFragment();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The super call runs first, and the inflater used below is the inherited field, not the
        // parameter.
        super.onCreateView(inflater, container, savedInstanceState);

    	_drawerFilters = getDrawerFilters();

        View root = _inflater.inflate(R.layout.filter_fragment, container, false);

        TextView textTitle = (TextView) root.findViewById(R.id.filter_title);

        _listView = (ListView) root.findViewById(R.id.filter_list);
        Button btnApply = (Button) root.findViewById(R.id.filter_btn_apply);
        Button btnClear = (Button) root.findViewById(R.id.filter_btn_clear);

        textTitle.setText(R.string.filter_header);

        _adapter = new FilterListAdapter();
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(itemClickListener);
        _listView.setOnItemLongClickListener(itemLongClickListener);

        btnApply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_listener != null)
                	_listener.OnFilterAccept();
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the values and redraws the rows without fetching the list again.
                setDefault();
                _adapter.notifyDataSetChanged();
                if (_listener != null)
        			_listener.OnFilterClear();
            }
        });

        return root;

    }

    private void openFilterFragment(Filter filter) {

    	Fragment fragment = filter.createFilterFragment();
    	// A filter type without a detail screen makes the tap do nothing.
    	if (fragment == null)
    		return;
    	FragmentTransaction t = getFragmentManager().beginTransaction();
    	// The request code is the ordinal of the filter's type, and onActivityResult does not
    	// check it.
    	fragment.setTargetFragment(this, filter.type().ordinal());
		// The detail fragment is added over the drawer, not in place of it, so this fragment stays
		// and receives the result.
		t.add(R.id.drawer_filter, fragment, "detail_filter_fragment");
		t.commit();
    }

	OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IFilter filter = _drawerFilters.get(position);
            openFilter(filter);
        }

    };

    OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

    	@Override
    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    		IFilter filter = _drawerFilters.get(position);

			FragmentActivity fa = getActivity();
			if (fa instanceof IDragAndDropActivity)
				((IDragAndDropActivity) fa).dragFilterFromDrawer(view, filter);

    		// Returning true consumes the long press, so no click follows even when the activity
    		// cannot drag.
    		return true;
    	}
    };

    /**
     * Every drawer item has to be a Filter, because getItem casts each entry.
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
        	// Using the type's ordinal as the view type makes the list recycle a row only into a
        	// row of the same layout. getViewTypeCount returns the number of types, which keeps
        	// every ordinal in range.
        	return getItem(position).type().ordinal();
        }

        @Override
		public int getViewTypeCount() {
			return Type.values().length;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		    String notSet = getString(R.string.not_set);
		    View v = convertView;

			Filter filter = getItem(position);
			Type type = Type.values()[getItemViewType(position)];

			switch (type) {
				case BooleanFilter: {
					if (v == null) {
						LayoutInflater li = _inflater;
						// Rows are inflated with no parent, so the list sizes them when they are
						// attached.
						v = li.inflate(R.layout.item_filter_boolean, null);
					}

					CheckedTextView header =
							(CheckedTextView) v.findViewById(R.id.boolean_header);

					header.setText(filter.name());

					BooleanFilter f = (BooleanFilter) filter;
					header.setChecked(f.getValue());
				}
			    break;
				case MonthFilter:
				case DateFilter: {
					if (v == null) {
						LayoutInflater li = _inflater;
						v = li.inflate(R.layout.item_filter_date, null);
					}

					TextView header = (TextView) v.findViewById(R.id.date_header);
					TextView value = (TextView) v.findViewById(R.id.date_value);

					header.setText(filter.name());

					// Month and date filters share one layout. A date filter's value is formatted
					// as a full date and a month filter's as month and year, and a null value
					// shows "not set".
					Date date = null;
					if (filter.type() == Type.DateFilter) {
					    date = ((DateFilter) filter).getValue();
					} else {
					    date = ((MonthFilter) filter).getValue();
					}

					String filterValue = notSet;
					if (date != null) {
    					if (filter.type() == Type.DateFilter) {
	                        filterValue = ToString.date(date);
    					}
    					else {
                            filterValue = ToString.monthYear(date);
    					}
					}

					value.setText(filterValue);
				}
		        break;
				case DatePeriodFilter: {
					if (v == null) {
						LayoutInflater li = _inflater;
						v = li.inflate(R.layout.item_filter_date_period, null);
					}
					TextView header = (TextView) v.findViewById(R.id.period_header);
					TextView value = (TextView) v.findViewById(R.id.period_value);

					header.setText(filter.name());
					DatePeriod period = ((DatePeriodFilter) filter).getValue();
					String filterValue = notSet;
					// The period is read without a null check, and it is shown only when both its
					// start and its end are set; a half-open period shows "not set".
					if (period.getStart() != null && period.getEnd() != null) {
						filterValue = getString(R.string.dates_period,
								ToString.date(period.getStart()),
								ToString.date(period.getEnd()));
					}

					value.setText(filterValue);
				}
				break;
				case EnumerableFilter:
				case MultiEnumerableFilter: {
					if (v == null) {
						LayoutInflater li = _inflater;
						v = li.inflate(R.layout.item_filter_enumerable, null);
					}

					TextView header = (TextView) v.findViewById(R.id.enum_header);
					TextView value = (TextView) v.findViewById(R.id.enum_value);

					header.setText(filter.name());
					String filterValue = filter.getValueString();
					// A null value string shows "not set".
					value.setText(filterValue == null ? notSet : filterValue.toString());
				}
				break;
				case ExpandableFilter: {
					if (v == null) {
						LayoutInflater li = _inflater;
						v = li.inflate(R.layout.item_filter_attribute, null);
					}

					TextView header = (TextView) v.findViewById(R.id.attr_header);
					TextView value1 = (TextView) v.findViewById(R.id.attr_value1);
					TextView value2 = (TextView) v.findViewById(R.id.attr_value2);

					header.setText(filter.name());
					Value value = ((ExpandableFilter) filter).getValue();
					// An id of -1 marks an empty part: an empty first part shows "not set", and an
					// empty second part shows blank text.
					value1.setText(value.firstId() != -1 ? value.firstName() : notSet);
					value2.setText(value.secondId() == -1 ? "" : value.secondName());
				}
				break;
			}

			return v;
		}
    }

    @Override
	public View getDropableView() {
		// The list serves as the target for filters dragged onto this panel.
		return _listView;
	}

}
