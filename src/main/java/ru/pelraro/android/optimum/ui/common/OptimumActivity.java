package ru.pelraro.android.optimum.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DayManager;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.ui.listitems.ItemListAdapter;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.IDataController;
import ru.pelraro.android.optimum.ui.states.IStateUI;
import ru.pelraro.android.optimum.ui.states.initialization.IAsyncInitializationListener;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * ListActivity that returns its data controller as
 * saved data {@link ListActivity#onRetainNonConfigurationInstance()},
 * so the data controller is reused when the screen is rotated.
 */
public abstract class OptimumActivity extends ListActivity implements IStateUI
{
	private static final String TAG_ITEMS_FITLER = "tag_item_filter";

	/**
	 * Held in a static field, so the flag is shared by every instance and subclass and outlives
	 * any single activity.
	 */
	private static boolean _isReadOnly = false;

	private TextView _leftPagesMarker;
	private TextView _rightPagesMarker;
	private TextView _title;

	private IDataController _state;

	private LinearLayout _filterLayout = null;

	private GestureDetector _gestureDetector = null;
	private OnGestureListener _gestureListener = new OnGestureListener()
	{

		// Minimum horizontal travel in pixels between the down and up events for a fling to count
		// as page navigation.
		private static final int MIN_LENGHT = 50;
		// Minimum horizontal speed in pixels per second; slower swipes are left to the list for
		// scrolling.
		private static final int MIN_VELOCITY = 1500;

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY)
		{
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			// flipping

			if (e1 == null || e2 == null)
			{
				// do nothing
			}
			else if(Math.abs(velocityX * 0.3) > Math.abs(velocityY) 
					&& Math.abs(velocityX) > MIN_VELOCITY
					&& Math.abs(e2.getX() - e1.getX()) > MIN_LENGHT)
			{
				// A negative X velocity means the finger moved right-to-left, which maps to
				// onNavigationLeft and the left slide animation.
				if (velocityX < 0) // left flip
				{
					onNavigationLeft();
					overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
				}
				else
				{
					onNavigationRight();
					overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
				}
				// The fling is consumed even when the subclass did not navigate.
				return true;
			}

			return false;
		}
		@Override
		public void onShowPress(MotionEvent e)
		{    		
		}
		@Override
		public void onLongPress(MotionEvent e)
		{    		
		}
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning false from onDown leaves the touch stream to the list, so taps and
			// scrolling keep working.
			return false;
		}
	};

	/**
	 * Called when activity starting to pause to another or finishing.
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onStop()
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onDestroy()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.debug(this.getClass().getSimpleName(), "onPause %s", toString());
	}

	/**
	 * Called when activity is stopped.
	 * 
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onPause()
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onDestroy()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		Logger.debug(this.getClass().getSimpleName(), "onStop %s", toString());
	}

	/**
	 * Called when activity gets destroyed. Removes listener which was added while
	 * asynchronous state initialization is running.
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onPause()
	 * @see ru.pelraro.android.optimum.ui.common.OptimumActivity#onStop()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The listener is removed only while initialization is running, so a destroyed activity
		// gets no completion callbacks.
		if(this instanceof IAsyncInitializationListener)
		{
			IAsyncInitializationListener listener = (IAsyncInitializationListener)this;
			if(_state instanceof AbstractState)
			{
				AbstractState state = (AbstractState)_state;
				if(state.isAsyncInitializationInProgress()){
					state.removeListener(listener);
				}
			}

		}
		
		// Cleared after unregistering; the controller survives rotation only through
		// onRetainNonConfigurationInstance.
		_state = null;
		Logger.debug(this.getClass().getSimpleName(), "onDestroy %s", toString());
	}

	/**
	 * Called on rotation. Gets Data Controller to reuse it.
	 */
	public Object onRetainNonConfigurationInstance()
	{
		return _state;
	}

	/**
	 * Gets data controller from LastNonConfigurationInstance and binds it with
	 * current activity. If data controller is not found, binds current state of
	 * the application with current activity.
	 * Shows opening toast if the state provides message or caption.
	 * @param savedInstanceState first parameter of {@link Activity#onCreate(Bundle)}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so it applies to the window being created.
		this.setTheme(OptimumApplication.app().getCurrentTheme());
		super.onCreate(savedInstanceState);
		Logger.debug(this.getClass().getSimpleName(), "onCreate %s", toString());
		
		// This is non-null only after a configuration change; then the retained controller is
		// rebound rather than fetched from the application again.
		Object state =  getLastNonConfigurationInstance();  
		if(state instanceof IDataController){
			Logger.debug(this.getClass().getSimpleName(), "Retain data controller");
			_state = (IDataController)state;
			_state.bind(this);
		}else{
			Logger.debug(this.getClass().getSimpleName(), "Bind data controller");
			// This can return null, and it is only logged; the opening-toast lines below then
			// show no toast.
			_state = OptimumApplication.app().bindCurrentState(this);
			if(_state == null){
				Logger.debug(this.getClass().getSimpleName(), "Nothing to bind");
			}
		}
		
		// custom title must be requested before setContentView
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	
		// Created here rather than as a field initializer because it needs the activity as its
		// context.
		_gestureDetector = new GestureDetector(this, _gestureListener);

		String toastMessage = _state == null ? null : _state.getOpeningToastMessage();
		String toastCaption = _state == null ? null : _state.getOpeningToastCaption();
		// The toast is shown when either part is present; a missing part becomes an empty string.
		if(toastMessage != null || toastCaption != null){
			if(toastMessage == null){
				toastMessage = "";
			}
			if(toastCaption == null){
				toastCaption = "";
			}
			Toaster.showExtendedToast(this, toastCaption, toastMessage);
		}
	}

	/**
	 * Called before activity appears on the UI. Sets touch listener to grab fling.
	 */
	@Override  
	protected void onStart()
	{
		super.onStart();
		Logger.debug(this.getClass().getSimpleName(),"onStart");
		// The list consumes touches itself, so they are forwarded to the gesture detector here to
		// make flings work over the list.
		getListView().setOnTouchListener(new OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event) {  
				return onTouchEvent(event);  
			}
		});  
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.debug(this.getClass().getSimpleName(), "onResume %s", toString());
		
		IDataController dc = getDataController();
		if(dc instanceof AbstractState){
			AbstractState state = (AbstractState) dc;
			// Views are refreshed only after asynchronous initialization has finished; before then
			// the state has no data to show.
			if(state.isAsyncInitializationComplete()){
				notifyDataChanged();
				notifyListChanged();
			}
		}
		DayManager dm = DayManager.getInstance();
		// Opening the day is attempted on every resume until it has been called and has a result.
		if(!dm.isDayOpenCalled() || !dm.isDayResultExists()){
			dm.openDay(this);
		}
	}


	/**
	 * @return current data controller associated with activity.
	 */
	protected IDataController getDataController()
	{
		return _state;
	}

	@Override
	public void beforeFinish()
	{
		// Dropping the adapter before finishing keeps it from touching data the state releases.
		setListAdapter(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Used both for the activity's own touches and, through onStart, for touches on the list
		// view.
		return _gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed()
	{
		// Back navigation is delegated to the data controller instead of simply finishing the
		// activity. It fails if no controller was bound.
		getDataController().goBack();
	}

	/**
	 * Notify list change from state on the UI thread.
	 */
	@Override
	public void notifyListChanged()
	{
		runOnUiThread(new Runnable(){
			public void run()
			{
				ListAdapter listAdapter = getListAdapter();
				// Only BaseAdapter supports notifyDataSetChanged; getListAdapter has already
				// unwrapped any striped wrapper.
				if(listAdapter != null && listAdapter instanceof BaseAdapter){
					BaseAdapter ba = (BaseAdapter) listAdapter;
					ba.notifyDataSetChanged();
				}
			}			
		});
	}
	
	/**
	 * Notify non list data change from state.
	 * If views must be refreshed from data-controller immediately,
	 * override this method.
	 */
	@Override
	public void notifyDataChanged(){
		// nothing to do
	}
	
	@Override
	public final Activity getActivity()
	{
		return this;
	}
	protected boolean onNavigationLeft()
	{
		//to override in successors
		return false;
	}

	protected boolean onNavigationRight()
	{
		//to override in successors
		return false;
	}

	/**
	 * Recreates and shows dialog.
	 * 
	 * @param dialogId {@link R#id} of dialog
	 */
	protected final void makeDialog(int dialogId)
	{
		// Removing first forces onCreateDialog to run again, so the dialog is rebuilt with current
		// data rather than reused from the cache.
		removeDialog(dialogId);
		showDialog(dialogId); 
	}

	protected LinearLayout createFilterLayout(int layoutId, IFilter filter)
	{
		LinearLayout layout = (LinearLayout)findViewById(layoutId);
		updateFilterTable(layout, filter);
		return layout;
	}

	protected void updateFilterTable(final LinearLayout layout, IFilter filter)
	{
		if(layout == null || filter == null){
			return;
		}
		// The container is built once and added to the layout; later calls only clear and refill
		// it.
		if(_filterLayout == null)
		{
			_filterLayout = new LinearLayout(this);
			_filterLayout.setOrientation(LinearLayout.VERTICAL);
			_filterLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(_filterLayout);
		}
		else
		{
			_filterLayout.removeAllViews();
		}

		for (int i = 0; i < filter.getFilterCount(); i++)
		{
			IFilter f = filter.getFilter(i);
			// Filters still at their default value are not shown.
			if (f.isDefault())
			{
				continue;
			}
			TextView tv = new TextView(this);
			tv.setSingleLine();
			tv.setEllipsize(TruncateAt.MARQUEE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(5, 0, 5, 0);
			tv.setLayoutParams(lp);
			tv.setTextAppearance(this, R.style.FilterInfo);
			tv.setText(f.toString());
			LinearLayout lay = getFilterRow(f);
			int childCount = lay.getChildCount();
			// The first cell is left-aligned. When a cell is added, the earlier last cell (if not
			// the first) becomes centered and the new one is right-aligned, giving
			// left/center/right across the row.
			if(childCount == 0){
				tv.setGravity(Gravity.LEFT);
			}else{
				if(childCount > 1){
					((TextView)lay.getChildAt(childCount - 1)).setGravity(Gravity.CENTER);
				}
				tv.setGravity(Gravity.RIGHT);
				tv.setEllipsize(TruncateAt.END);
			}
			lay.addView(tv);
		}
		// When no filter is set, a single "filters unset" line is shown so the area is never
		// empty.
		if(_filterLayout.getChildCount() == 0){
			TextView tv = new TextView(this);
			tv.setSingleLine();
			tv.setEllipsize(TruncateAt.MARQUEE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			tv.setLayoutParams(lp);
			tv.setText(getString(R.string.filters_unset));
			tv.setTextAppearance(this, R.style.FilterInfo);
			_filterLayout.addView(tv);
		}		
	}

	private LinearLayout getFilterRow(IFilter f)
	{
		LinearLayout res;
		// An items filter always gets its own row, inserted at the top.
		if(f instanceof ItemsFilter){
			res = new LinearLayout(this);
			res.setOrientation(LinearLayout.HORIZONTAL);
			res.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			res.setTag(TAG_ITEMS_FITLER);
			_filterLayout.addView(res, 0);
		}else{
			int childCount = _filterLayout.getChildCount();
			res = (LinearLayout) _filterLayout.getChildAt(childCount-1);
			// A new row is started if there is none, if the last row holds the items filter, or if
			// the last row already holds FILTERS_PER_ROW cells. The tag is compared by reference
			// to the constant.
			if(res == null || res.getTag() == TAG_ITEMS_FITLER || res.getChildCount() >= getResources().getInteger(R.integer.FILTERS_PER_ROW)){
				res = new LinearLayout(this);
				res.setOrientation(LinearLayout.HORIZONTAL);
				res.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				_filterLayout.addView(res);
			}
		}
		return res;
	}

	protected void updateFilterLayout(LinearLayout linearLayout,
			IFilter filters)
	{
		updateFilterTable(linearLayout, filters);
	}

	/**
	 * Register markers on the action bar:
	 * left and right arrows and optionally
	 * activity caption.
	 * @param newCaption caption to show.
	 * @param leftMarkers left arrows counter
	 * @param rightMarkers right arrows counter
	 */
	protected void createActivityCaption(String newCaption, final int leftMarkers, final int rightMarkers)
	{
	// нужно обязательно убрать все ненужные стандартные элементы (в том числе и
	// стандартный заголовок	
		try
		{
			// The platform's internal title container is looked up by reflection to clear the
			// default title views; any failure is ignored and the custom title is still set.
			Class<?> clazz = Class.forName("com.android.internal.R$id");
			Field field = clazz.getField("title_container");
			Integer titleContainerId = (Integer) field.get(null);
			ViewGroup titleContainer = (ViewGroup) getWindow().findViewById(titleContainerId);
			titleContainer.removeAllViews();
		}
		catch (Exception e){}

		// This needs FEATURE_CUSTOM_TITLE, which onCreate requests before setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.optimum_title_bar);
		_leftPagesMarker = (TextView)findViewById(R.id.leftPagesMarker);
		_rightPagesMarker = (TextView)findViewById(R.id.rightPagesMarker);		
		_title = (TextView) findViewById(R.id.optimumTitleBarCaption);

		updateActivityCaption(newCaption, leftMarkers, rightMarkers);
	}

	protected void updateActivityCaption(String caption, final int leftMarkers, final int rightMarkers)
	{
		if(caption != null)
			_title.setText(caption);

		if(leftMarkers > 0){
			// One arrow is drawn per page available in that direction, e.g. leftMarkers=2 gives
			// two arrows.
			StringBuilder marker = new StringBuilder(leftMarkers);
			for(int i = 0; i < leftMarkers; i++)
				marker.appendCodePoint(0x25c1);

			// The left marker runs onNavigationRight with the right slide animation, the reverse
			// of its label.
			OnClickListener handler = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Both click handlers are detached first so a second tap cannot start another
					// navigation while this one runs.
					resetMarkersHandler();
					boolean handled = onNavigationRight();
					overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
					if(!handled){
						// navigation did not happen, restore markers
						updateActivityCaption(caption, leftMarkers, rightMarkers);
					}					
				}										
			};
			_leftPagesMarker.setText(marker.toString());
			setClickListener(R.id.leftBar, handler);
		}else{
			// Only hidden here, never made visible again, so a later call with a positive count
			// still leaves the marker gone.
			_leftPagesMarker.setVisibility(View.GONE);
		}

		if(rightMarkers > 0){
			StringBuilder marker = new StringBuilder(rightMarkers);
			for(int i = 0; i < rightMarkers; i++)
				marker.appendCodePoint(0x25b7);

			OnClickListener handler = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					resetMarkersHandler();
					boolean handled = onNavigationLeft();
					overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
					if(!handled){
						// navigation did not happen, restore markers
						updateActivityCaption(caption, leftMarkers, rightMarkers);
					}
				}
			};
			_rightPagesMarker.setText(marker.toString());
			setClickListener(R.id.rightBar, handler);
		}else{
			_rightPagesMarker.setVisibility(View.GONE);
		}
	}
	protected static boolean isReadOnly(){
		return _isReadOnly;
	}
	
	protected final void setReadOnly(boolean isReadOnly){
		_isReadOnly = isReadOnly;
	}

	private void resetMarkersHandler(){
		setClickListener(R.id.leftBar, null);
		setClickListener(R.id.rightBar, null);
	}

	private void setClickListener(int id, OnClickListener l)
	{
		View v = findViewById(id);
		if(v != null){
			v.setOnClickListener(l);			
		}
	}

	/**
	 * Creates wait dialog. if dialogId equals {@link R#id#DIALOG_WAIT}.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		if(dialogId == R.id.DIALOG_WAIT){
			return Dialogs.createWaitDialog(this);
		}
		return super.onCreateDialog(dialogId);
	}

	/**
	 * Wraps adapter to {@link StripedListAdapterWrapper} if passed adapter implements {@link ItemListAdapter} interface and NOT implements {@link StripedListAdapter}
	 */
	@Override
	public void setListAdapter(ListAdapter adapter)
	{
		// Adapters that already stripe themselves are passed through unchanged, so they are never
		// wrapped twice.
		if(!(adapter instanceof StripedListAdapter) && adapter instanceof ItemListAdapter){
			adapter = new StripedListAdapterWrapper((ItemListAdapter) adapter, this);
		}
		super.setListAdapter(adapter);
	}

	/**
	 * @return base adapter if list adapter is {@link StripedListAdapterWrapper} or adapter itself.
	 */
	@Override
	public ListAdapter getListAdapter()
	{
		ListAdapter listAdapter = super.getListAdapter();
	    // Unwraps the striped wrapper so callers always see the adapter they passed to
	    // setListAdapter.
	    return listAdapter instanceof StripedListAdapterWrapper ? ((StripedListAdapterWrapper)listAdapter).getBaseAdapter() : listAdapter;
	}
}
