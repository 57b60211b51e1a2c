/*
 * Shows a month calendar for editing a client's work schedule. Tapping a day applies the day
 * status and edit mode currently chosen in two header spinners. Each grid cell is coloured by the
 * colour resource the schedule data reports for its date. The fragment instance is retained, so
 * the data object is created once and filled through a loader that the host activity starts;
 * onLoadFinished then refreshes the grid, the action-bar subtitle and both spinners. Changing the
 * month stores the new month in the data and asks the activity to reload.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.fragments.filter.CalendarFragment;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.supervisor.ScheduleViewActivity;
import ru.pelraro.android.optimum.supervisor.data.ScheduleColorManager;
import ru.pelraro.android.optimum.supervisor.data.ScheduleViewData;

public class ScheduleViewFragment extends CalendarFragment implements LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Schedule model shared by the grid adapter, the date listener and both spinners. It is null
	 * until the first onActivityCreated, so the grid adapter checks for null before reading it.
	 */
	private ScheduleViewData _data;
	private ScheduleGridAdapter _adapter;
	private Spinner _statusSpinner;
	private Spinner _modeSpinner;
	/**
	 * Last chosen indexes in the status and mode spinners. They start at 0 and are reapplied with
	 * setSelection each time a spinner adapter is rebuilt, so a choice survives reloads and
	 * rotation.
	 */
	private int _selectedStatusPosition;
	private int _selectedModePosition;
	
	private AdapterView.OnItemSelectedListener _editStatusSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			_selectedStatusPosition = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private AdapterView.OnItemSelectedListener _editModeSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			_selectedModePosition = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

    private OnDateSelectedListener _onDateSelectedListener  = new  OnDateSelectedListener() {

		@Override
		public void onDateSelected(DatePeriod date) {
			// The indexes are positions in the lists the two spinners show, so they only make
			// sense while those lists keep the order the data supplied.
			_data.setDayStatus(date, _selectedStatusPosition, _selectedModePosition);
		}

		@Override
		public boolean onYearOrMonthChanged(Date dateNew) {
			// The new month is stored before the reload is requested, so the loader reads the new
			// period.
			_data.setYearAndMonth(dateNew);
			startLoader();
			return false;
		}
    };

    public static ScheduleViewFragment getInstance(Bundle bundle){
        ScheduleViewFragment fragment = new ScheduleViewFragment();
        // A null argument bundle is replaced by an empty one, so getArguments never returns null
        // for this fragment.
        fragment.setArguments((bundle == null) ? new Bundle() : bundle);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Single-date mode: each tap yields one DatePeriod to onDateSelected.
		setMultipleMode(false);
		setOnDateSelectedListener(_onDateSelectedListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// The header is added at index 0 so it sits above the calendar content. The spinners are
		// then looked up inside the combined view.
		if(view instanceof ViewGroup){
			View header = inflater.inflate(R.layout.header_schedule, null, false);
			((ViewGroup)view).addView(header, 0);	
			_statusSpinner = (Spinner) view.findViewById(R.id.spinner_status);
			_modeSpinner = (Spinner) view.findViewById(R.id.spinner_mode);
		}
		
		return view;
	}
	
	@Override
	protected GridAdapter createAdapter(Context context) {
		// The adapter is kept in a field so onLoadFinished can notify it after a load.
		_adapter = new ScheduleGridAdapter(context);
		return _adapter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // With the instance retained, _data and both positions survive rotation. The else branch
        // therefore only rebuilds the spinners for the new views and does not reload.
        setRetainInstance(true);
		setHasOptionsMenu(true);

		if (_data == null){
			_data = new ScheduleViewData();
	        startLoader();
		}
        else{
        	updateStatusSpinner();
        	updateModeSpinner();
        }
	}
	
	/**
	 * restartLoader discards any existing loader with id 0 and creates a new one through
	 * onCreateLoader with the given args.
	 */
	public void startLoader(Bundle args){
		getLoaderManager().restartLoader(0, args, ScheduleViewFragment.this);
	}

	public void startLoader(){
		// The reload is delegated to the host activity, which must be a ScheduleViewActivity.
		// Nothing happens while the fragment is detached.
		ScheduleViewActivity activity = (ScheduleViewActivity) getActivity();
		if (activity != null)
			activity.startLoader();
	}

	@Override
	public Loader<Object> onCreateLoader(int arg0, Bundle args) {
		// The loader fills this same _data instance, so results arrive by mutation; onLoadFinished
		// ignores the result object it receives.
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> arg0, Object arg1) {
		_adapter.notifyDataSetChanged();
		// The options menu is rebuilt so its items reflect the freshly loaded data.
		getActivity().supportInvalidateOptionsMenu();
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(_data.getClient().name());
		updateStatusSpinner();
		updateModeSpinner();
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {
		
	}
	
	public boolean isChanged(){
		return _data.isChanged();
	}

	private void updateStatusSpinner(){
        Resources res = getActivity().getResources();
        // The list is kept final so decorateView can map each row position back to its DayStatus.
        // Its order matches the string array built from it.
        final List<Schedule.DayStatus> statuses = _data.getAvailableDayStatuses();
        final String dayStatusRes[] = CollectionUtil.toStringArray(statuses);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, dayStatusRes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows reuse the getView layout, so the open and closed spinner rows show
                // the same icon and padding.
                return decorateView((TextView) super.getView(position, convertView, parent), position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return decorateView((TextView)super.getView(position, convertView, parent), position);
            }

            private View decorateView(TextView tv, int position){
                // mutate() gives each row its own drawable state, so the colour filter does not
                // tint other uses of the same resource.
                Drawable icon = res.getDrawable(R.drawable.ic_day_type).mutate();
	            int colorResource = ScheduleColorManager.getDayColor(statuses.get(position));
                // MULTIPLY tints the icon with the colour assigned to this row's status.
                icon.setColorFilter(res.getColor(colorResource), PorterDuff.Mode.MULTIPLY);

                tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                tv.setCompoundDrawablePadding(16);
                tv.setPadding(8, 0, 0, 0);

                return tv;
            }
        };
		_statusSpinner.setAdapter(spinnerAdapter);
		_statusSpinner.setSelection(_selectedStatusPosition);
		_statusSpinner.setOnItemSelectedListener(_editStatusSelectListener);
	}
	
	private void updateModeSpinner(){
		Resources res = getActivity().getResources();
    	// The mode labels come from the data object. Only the dropdown rows get the extra padding;
    	// the closed spinner uses the default view.
    	String dayModesS[] = _data.getEditModes(getActivity());
    	
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, dayModesS) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
              TextView tv = (TextView)super.getView(position, convertView, parent);
              tv.setPadding(8, 0, 0, 0);
              return tv;
            }
        };
        _modeSpinner.setAdapter(spinnerAdapter);
        // The previously chosen mode is restored before the listener is attached.
        _modeSpinner.setSelection(_selectedModePosition);
        _modeSpinner.setOnItemSelectedListener(_editModeSelectListener);
	}


	/**
	 * Calendar cell adapter: each cell is a TextView showing the day number, with a background
	 * taken from _data.
	 */
	public class ScheduleGridAdapter extends GridAdapter {
    	private Context _context;
    	private LayoutInflater _inflater;

    	public ScheduleGridAdapter(Context context) {
			super(context);
    		_context = context;
    		_inflater = LayoutInflater.from(_context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.fragment_calendar_cell, parent, false);
			}
			Date date = getItem(position);
			TextView cell = (TextView) convertView;
			cell.setText(ToString.day(date));

            // Before the data exists, a cell keeps the background it was inflated or recycled
            // with. Once data exists, a date without a colour resource gets a transparent
            // background, so a recycled cell does not keep another day's colour.
            if (_data != null) {
	            Integer colorRes = _data.getColorResourceForDate(date);
	            if(colorRes != null) {
                    cell.setBackgroundResource(colorRes);
                }
                else {
                    cell.setBackgroundResource(android.R.color.transparent);
                }
            }

			return convertView;
		}
    }
}
