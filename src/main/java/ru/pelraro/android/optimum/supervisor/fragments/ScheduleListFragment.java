/*
 * Shows a month schedule grid with one row per person, where days are painted with a status by
 * tapping or by dragging sideways across cells. ScheduleListData holds the loaded schedules, the
 * selected month, the first visible day and the column count. Each navigation action (prev/next
 * buttons, header popup) changes that state, then calls updateContentOnNavigation to refill the
 * adapter, reapply the stored search and rebuild the header. Two spinners pick the status and edit
 * mode that day taps apply. Loading starts once in onActivityCreated and onLoadFinished binds the
 * result; because the instance is retained, _data survives rotation.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.ScheduleManager;
import ru.pelraro.android.optimum.supervisor.ScheduleListActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleViewActivity;
import ru.pelraro.android.optimum.supervisor.adapter.ScheduleListAdapter;
import ru.pelraro.android.optimum.supervisor.adapter.ScheduleViewItem;
import ru.pelraro.android.optimum.supervisor.data.ScheduleColorManager;
import ru.pelraro.android.optimum.supervisor.data.ScheduleListData;

public class ScheduleListFragment extends ProgressFragment {
	
	/**
	 * Starting column count; onActivityCreated caps it by what fits on screen, so a narrow display
	 * may get fewer.
	 */
	private static final int DEFAULT_DAYS_IN_ROW = 10;
	
	private LinearLayout _headerColumns;
	private TextView _infoString;
    private ListView _listView;
    private ImageButton _columnNext;
    private ImageButton _columnPrev;

    private ScheduleListAdapter _adapter;
    /**
     * Holds all grid state and is created only on the first onActivityCreated. It is kept across
     * rotation because the instance is retained, and until then it is null.
     */
    private ScheduleListData _data;
    
    // search persistence - reapplied when content is updated on navigation
    private String _searchQuery;
    /**
     * _searchQuery and _searchId never both hold a filter: searchQuery and searchById each set one
     * and null the other.
     */
    private Integer _searchId;
    
    /**
     * Request code used when opening ScheduleViewActivity; onActivityResult reloads the list when
     * this code comes back.
     */
    public static final int EDIT_SCHEDULE_FOR_AGENT = 0;
    
    /**
     * Estimates how many day cells fit in a row: three quarters of the screen width minus two
     * minimum clickable widths, divided by one cell plus padding on both sides. Example: width
     * 1080, clickable 48, cell 40, padding 4 gives (810 - 96) / 48 = 714 / 48 = 14 by integer
     * division. The result is zero if one cell is wider than the line.
     */
    private int getMaxItemsInRow() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int lineWidth = (int) (size.x / 4f * 3f
                - getResources().getDimension(R.dimen.minSizeClickableElement) * 2f);

        int elementWidth = (int) (getResources().getDimension(R.dimen.itemScheduleSize)
                + getResources().getDimension(R.dimen.itemSchedulePadding) * 2f);

        return lineWidth / elementWidth;
    }


    // selected spinner positions
    private int _selectedStatusPosition;
    /**
     * The two stored positions survive spinner rebuilds because updateStatusSpinner and
     * updateModeSpinner reselect them, and the day listeners turn them into a status and mode on
     * every tap or hover.
     */
    private Spinner _statusSpinner;
    
    private int _selectedModePosition;
    private Spinner _modeSpinner;
    
    /**
     * Item ids in the column-count group are the column count, and in the go-to group the day of
     * month, because the header click handler adds each item with an id equal to its number. Other
     * groups return false, reporting the click as unhandled.
     */
    private PopupMenu.OnMenuItemClickListener _headerMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int groupId = item.getGroupId();
			int itemId = item.getItemId();
			switch(groupId) {
			case R.id.schedule_group_count_column:
				_data.setDaysInRow(itemId);
				updateContentOnNavigation();
				return true;
			case R.id.schedule_group_goto_column:
				_data.selectDay(itemId);
				updateContentOnNavigation();
				return true;
			default:
				return false;
			}
		}
	};
    
    /**
     * The popup is rebuilt on every open, so its choices follow the current month and screen. The
     * column-count submenu runs from 1 up to the smaller of what fits and the days in the month;
     * the go-to submenu lists every day. Example: 14 fitting cells in a 30-day month give 1..14
     * and 1..30.
     */
    private View.OnClickListener _headerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	// The action bar's themed context styles the popup like the toolbar; the cast requires
	    	// an AppCompatActivity host with a support action bar.
	    	Context themedContext = ((AppCompatActivity)getActivity()).getSupportActionBar().getThemedContext();
	    	PopupMenu popupMenu = new PopupMenu(themedContext, v);
			popupMenu.inflate(R.menu.popup_schedule_list_header);
			
			SubMenu daysInRow = popupMenu.getMenu().findItem(R.id.schedule_count_column).getSubMenu();
			int maxItemsInRow = getMaxItemsInRow();

            int daysInSelectedMonth = _data.getDaysInSelectedMonth();
            int upperBound = Math.min(maxItemsInRow, daysInSelectedMonth);
            
            for(int i = 1; i <= upperBound; i++) {
				daysInRow.add(R.id.schedule_group_count_column, i, i, String.valueOf(i));
			}
			
			SubMenu days = popupMenu.getMenu().findItem(R.id.schedule_goto_column).getSubMenu();
			for(int i = 1; i <= daysInSelectedMonth; i++) {
				days.add(R.id.schedule_group_goto_column, i, i, String.valueOf(i));
			}
			
			popupMenu.setOnMenuItemClickListener(_headerMenuClickListener);
			popupMenu.show();
		}
	};
    
    /**
     * Only records the choice; it takes effect on the next day tap or hover.
     */
    private AdapterView.OnItemSelectedListener _editStatusSelectListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			_selectedStatusPosition = position;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	private AdapterView.OnItemSelectedListener _editModeSelectListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			_selectedModePosition = position;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {		
		}
	};
    
    public static ProgressFragment getInstance(Bundle args){
    	ProgressFragment fragment = new ScheduleListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Applies the spinner choices to tapped or dragged-over days, and opens a person's own
     * schedule when their name is tapped.
     */
    private ScheduleListAdapter.OnDayClickListener _dayClickListener = new ScheduleListAdapter.OnDayClickListener() {
		
		@Override
		public void onDayClick(View view, ScheduleViewItem viewItem, int dayPosition) {
	    	
	    	ScheduleManager.EditMode mode = _data.getModeByPosition(_selectedModePosition);
			Schedule.DayStatus dayStatus = _data.getDayStatusByPosition(_selectedStatusPosition);
			
			// The view is redrawn only when setDayStatus returns true. SINGLE mode changes one
			// cell, so only that image is recoloured; other modes may change several days, so the
			// whole row is refilled.
			if (_data.setDayStatus(viewItem.getSchedule(), dayPosition, dayStatus, mode)) {
				if (mode == ScheduleManager.EditMode.SINGLE) {
					updateRowItem(view, viewItem, dayPosition);
				} else {
					updateRow(view, viewItem);
				}
			}
		}

		// Called for each cell passed while dragging. Unlike a tap, it applies only SINGLE mode,
		// so a multi-day mode is not run again at every cell.
		@Override
		public void onDayHover(View view, ScheduleViewItem viewItem, int dayPosition) {

            ScheduleManager.EditMode mode = _data.getModeByPosition(_selectedModePosition);
            Schedule.DayStatus dayStatus = _data.getDayStatusByPosition(_selectedStatusPosition);

            if (mode != ScheduleManager.EditMode.SINGLE) {
                // only single mode is applied by hovering
                return;
            }

            if (_data.setDayStatus(viewItem.getSchedule(), dayPosition, dayStatus, mode)) {
                updateRowItem(view, viewItem, dayPosition);
            }
		}

	    @Override
	    public void onPersonClick(View view, ScheduleViewItem viewItem) {
	    	Person person = viewItem.getPerson();
	    	
	    	// Packs the person id and the selected year and month into a nested bundle under
	    	// KEY_BUNDLE. The request code lets onActivityResult reload the list when that screen
	    	// returns.
	    	Intent intent = new Intent(getActivity(), ScheduleViewActivity.class);
	    	
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("person_id", person.id());
	    	bundle.putInt("year", _data.getSelectedYear());
	    	bundle.putInt("month", _data.getSelectedMonth());
	    	
	    	intent.putExtra("KEY_BUNDLE", bundle);
	    	
	        startActivityForResult(intent, EDIT_SCHEDULE_FOR_AGENT);
	    }
		
	};

	/**
	 * List that tells vertical scrolling apart from sideways painting. Once the summed sideways
	 * movement since the down event exceeds both the touch slop and the vertical movement, it
	 * takes over the gesture and sends each later move to the adapter as a hover over the cell
	 * under the finger.
	 */
	public static class ScheduleListView extends ListView {

		/**
		 * _drawing stays true from the start of painting until up or cancel; diffX and diffY sum
		 * the movement since the last down, and lastX and lastY hold the previous position.
		 */
		private boolean _drawing = false;
        private float diffX = 0;
        private float diffY = 0;
        private float lastX = 0;
        private float lastY = 0;

        private int _touchSlop;

        public ScheduleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize();
        }

        public ScheduleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public ScheduleListView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            ViewConfiguration config = ViewConfiguration.get(getContext());
            // Touch slop is the platform's density-scaled distance a finger may move before it
            // counts as a drag.
            _touchSlop = config.getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the summed movement so earlier swipes do not count
                    // toward it.
                    diffX = 0;
                    diffY = 0;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    _drawing = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (_drawing) {
						return true;
					}

                    // Movement is summed as absolute steps, so back-and-forth moves count in full.
                    // Example: x steps of +6 and -6 px with a slop of 8 give diffX 12, which
                    // starts painting if diffY is below 12.
                    diffX += Math.abs(event.getX() - lastX);
                    diffY += Math.abs(event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();

                    // Returning true takes the gesture from the row children, so later moves
                    // arrive in onTouchEvent instead.
                    if (diffX > diffY && diffX > _touchSlop) {
                        _drawing = true;
						return true;
                    }
                    break;
            }

            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (_drawing) {
                        // pointToPosition gives an adapter position; subtracting the first visible
                        // position turns it into a child index, because the list keeps child views
                        // only for visible rows.
                        View view = getChildAt(pointToPosition((int) event.getX(), (int)event.getY()) - getFirstVisiblePosition());

                        // Screen coordinates, not list coordinates, are passed to the adapter.
                        if (getAdapter() instanceof ScheduleListAdapter) {
                            ((ScheduleListAdapter)getAdapter()).onHover(view, (int)event.getRawX(), (int)event.getRawY());
                        }

                        return true;
                    } // if user is not drawing, the move falls through and resets the drawing flag
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    _drawing = false;
                    break;
            }

            return super.onTouchEvent(event);
        }

	}

	/**
	 * Builds the base view, passes the schedule layout to setContentView, and wires the prev/next
	 * column buttons; each press shifts the selected day in _data and refreshes through
	 * updateContentOnNavigation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_schedule_list);
		
		setHasOptionsMenu(true);
		
		_infoString = (TextView)v.findViewById(R.id.infoString);
        _listView = (ListView)v.findViewById(android.R.id.list);
        _headerColumns = (LinearLayout)v.findViewById(R.id.header);
        _columnPrev = (ImageButton)v.findViewById(R.id.headerPrev);
        _columnNext = (ImageButton)v.findViewById(R.id.headerNext);
        
        _statusSpinner = (Spinner)v.findViewById(R.id.spinner_status);
        _modeSpinner = (Spinner)v.findViewById(R.id.spinner_mode);
        
		_columnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        _data.selectNextDay();
		        updateContentOnNavigation();
            }
        });

        _columnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		        _data.selectPreviousDay();
		        updateContentOnNavigation();
            }
        });
		
		setEmptyViewFor(_listView);
		
		return v;
	}
	
    /**
     * Runs on first creation and after rotation. The null check tells a fresh start, which sets
     * the column window and starts loading, from a restored retained instance, which only refits
     * the columns and redraws from the kept data.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // save list state on orientation change
        setRetainInstance(true);

        registerForContextMenu(_listView);

        // A new adapter is built each time for the current activity; it must exist before
        // updateContentOnNavigation below uses it.
        _adapter = new ScheduleListAdapter(getActivity());
        _adapter.setDayListener(_dayClickListener);

        if (_data == null) {
            _data = new ScheduleListData();
            // Starts with 10 columns, or fewer if fewer fit, with day 1 as the first visible day.
            int daysInRow = Math.min(getMaxItemsInRow(), DEFAULT_DAYS_IN_ROW);
            _data.setDaysInRow(daysInRow);
            _data.selectDay(1);
            startLoader(getArguments());
        } else {
            // filter days in row according to screen size after orientation change
            int daysInRow = _data.getDaysInRow();
            // The count only shrinks. Example: 6 chosen columns stay 6 after any turn, but 14
            // become 9 on a screen that fits 9.
            int maxItemsInRow = getMaxItemsInRow();
            if (daysInRow > maxItemsInRow) {
                _data.setDaysInRow(maxItemsInRow);
            }

            updateInfoString();
            updateStatusSpinner();
            updateModeSpinner();
            updateContentOnNavigation();
        }

        _listView.setAdapter(_adapter);
	}

	@Override
	public void onDestroy() {

        // The adapter is null if the fragment is destroyed before onActivityCreated has run.
        if (_adapter != null) {
            _adapter.onDestroy();
        }

		super.onDestroy();
	}

	@Override
    protected void onLoadFinished(){
        _adapter.setData(_data.getList());
        _adapter.setHolidays(_data.getHolidayPositions());
        
        updateStatusSpinner();
        updateModeSpinner();

        updateInfoString();
        updateHeaderColumns();
    }
    
    /**
     * Rebuilds the status spinner from the statuses _data allows, each row showing the day-type
     * icon tinted with that status's colour. Reselecting the stored position relies on the status
     * list keeping the same order between rebuilds.
     */
    private void updateStatusSpinner() {
    	final Resources res = getActivity().getResources();
    	final List<Schedule.DayStatus> statuses = _data.getAvailableDayStatuses();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
												android.R.layout.simple_spinner_dropdown_item,
												android.R.id.text1,
												CollectionUtil.toStringArray(statuses)) {
	      	  		
	      	@Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	          TextView textView = (TextView) super.getView(position, convertView, parent);
	          
	          return decorateView(textView, position);
	        }
	      	
	      	@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
		      TextView textView = (TextView) super.getView(position, convertView, parent);

		      return decorateView(textView, position);
	        }
	      	
			private View decorateView(TextView textView, int position) {
		        // mutate() gives this drawable its own state, so the colour filter does not tint
		        // other uses of the same resource.
		        Drawable drawable = res.getDrawable(R.drawable.ic_day_type).mutate();
		        
		        int colorId = ScheduleColorManager.getDayColor(statuses.get(position));
		        // MULTIPLY multiplies the icon's pixels by the status colour.
		        drawable.setColorFilter(res.getColor(colorId), PorterDuff.Mode.MULTIPLY);
		        
		        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		        textView.setCompoundDrawablePadding(16);
		        textView.setPadding(8, 0, 0, 0);
		        
		        return textView;
			}
	      	
	    };
	    
	    _statusSpinner.setAdapter(adapter);
	    _statusSpinner.setSelection(_selectedStatusPosition);
	    _statusSpinner.setOnItemSelectedListener(_editStatusSelectListener);
    }
    
    /**
     * Same rebuild pattern for edit modes: the labels come from _data, and only padding is added
     * to the drop-down rows.
     */
    private void updateModeSpinner() {
    	final Resources res = getActivity().getResources();
    			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1,
				_data.getEditModes(getActivity())) {
			
	      	@Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
		          TextView textView = (TextView) super.getView(position, convertView, parent);
		          textView.setPadding(8, 0, 0, 0);

		          return textView;
	        }
	    };
	    
	    _modeSpinner.setAdapter(adapter);
	    _modeSpinner.setSelection(_selectedModePosition);
	    _modeSpinner.setOnItemSelectedListener(_editModeSelectListener);
    }
    
    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Any return from the person schedule reloads the list, whatever the result code.
    	if (requestCode == EDIT_SCHEDULE_FOR_AGENT) {
    		startLoader();
    	}
    }
    
    /**
     * Reloading is handed to the host, which must be a ScheduleListActivity; when the fragment is
     * detached, getActivity is null and nothing happens.
     */
    public void startLoader(){
    	ScheduleListActivity activity = (ScheduleListActivity)getActivity();
    	if (activity != null) {
    		activity.startLoader();
    	}
    }

    /**
     * Filters rows by text and drops any id filter; updateContentOnNavigation replays whichever
     * filter is stored after it refills the adapter.
     */
    public void searchQuery(String query){
    	_searchQuery = query;
    	_searchId = null;
        _adapter.filterByQuery(query);
    }
    
	/**
	 * Filters rows by id and drops any text filter.
	 */
	public void searchById(int id){
		_searchQuery = null;
		_searchId = id;
        _adapter.filterById(id);
    }

	/**
	 * Saving, discarding and the change check all delegate to _data, whose day statuses the day
	 * listeners change through setDayStatus.
	 */
	public boolean save() {
		return _data.save();
	}

	public void deleteChanges() {
		_data.deleteChanges();
	}
	
	public boolean isDataChanged() {
		return _data.isChanged();
	}
    
    /**
     * Refills the adapter after the visible days or column count change. After setData, the stored
     * query and id are each reapplied unless the adapter reports it already holds that filter.
     */
    private void updateContentOnNavigation() {
        _adapter.setData(_data.getList());
        _adapter.setHolidays(_data.getHolidayPositions());
        
        if (!_adapter.isAlreadySearchedQuery(_searchQuery)) {
        	searchQuery(_searchQuery);
		}
	
		if(!_adapter.isAlreadySearchedId(_searchId)){
			searchById(_searchId);
		}
        
        updateHeaderColumns();
    }
    
    /**
     * The info string also opens the header popup on tap.
     */
    private void updateInfoString() {
    	String infoString = _data.getInfoStringText();
        _infoString.setText(infoString);
        
        _infoString.setOnClickListener(_headerClickListener);
        
    }
    
    /**
     * Builds one header cell per visible column, numbered from the selected day: day 11 with 10
     * columns gives 11..20. Equal weights make the cells share the width, and each cell opens the
     * header popup. The prev/next buttons are hidden when _data reports no earlier or later day.
     */
    private void updateHeaderColumns() {
    	final Set<Integer> holidays = _data.getHolidayPositions();
    	
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        _columnNext.setVisibility(_data.hasNextDay() ? View.VISIBLE : View.GONE);
        _columnPrev.setVisibility(_data.hasPreviousDay() ? View.VISIBLE : View.GONE);
        
        _headerColumns.removeAllViews();
        for (int i = 0; i < _data.getDaysInRow(); i++) {
        	View itemRow = inflater.inflate(R.layout.item_schedule_header_cell, _headerColumns, false);
        	
        	TextView title = (TextView) itemRow.findViewById(R.id.title);
        	int dayOfTheMonth = _data.getSelectedDay() + i;
			title.setText(Integer.toString(dayOfTheMonth));
        	title.setGravity(Gravity.CENTER);
        	itemRow.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        	itemRow.setOnClickListener(_headerClickListener);
            _headerColumns.addView(itemRow);
		}

	    
    }

    /**
     * Recolours one cell after a SINGLE edit. It reads the status now stored for that day, records
     * its colour in the row item so later rebinding shows it, and tints the tapped view, which
     * must be the day's ImageView.
     */
    private void updateRowItem(View item, ScheduleViewItem viewItem, int dayPosition) {

        Schedule.DayStatus status = _data.getDayStatus(viewItem.getSchedule(), dayPosition);
        Integer colorRes = _data.getColorResourceForDayStatus(status);

        viewItem.setDayColor(dayPosition, colorRes);
        ImageView itemImageView = (ImageView) item;
        _adapter.colorImageView(itemImageView, colorRes);

    }

	/**
	 * Used after multi-day edits: copies every day colour from the item _data builds for this
	 * schedule into the row's item, then refills the tapped cell's parent container with day
	 * views.
	 */
	private void updateRow(View item, ScheduleViewItem viewItem) {
		Schedule targetSchedule = viewItem.getSchedule();

		ScheduleViewItem targetItem = _data.getScheduleViewItem(targetSchedule);
		viewItem.setDayColors(targetItem.getDayColors());

		ViewGroup container = (ViewGroup) item.getParent();
		_adapter.fillContainerWithDays(container, viewItem);
	}

}
