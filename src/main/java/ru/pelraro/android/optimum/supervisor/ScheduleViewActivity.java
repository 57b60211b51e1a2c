/*
 * Schedule view screen that hosts one ScheduleViewFragment in the container supplied by the filter
 * activity. The fragment is created with the filter bundle on first start and looked up again by
 * its tag after recreation. Filter changes and startLoader reload it, the search hooks do nothing,
 * and Back or Up ends with RESULT_OK when the fragment reports changes.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.FrameLayout;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseFilterActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.supervisor.filter.ScheduleViewFilter;
import ru.pelraro.android.optimum.supervisor.fragments.ScheduleViewFragment;

public class ScheduleViewActivity extends BaseFilterActivity
{
	/**
	 * Tag under which the fragment is added and later looked up; both steps must use this same
	 * value.
	 */
	public static final String CURRENT_FRAGMENT = "current_fragment";
	
	private FrameLayout _container;
	private ScheduleViewFragment _currentFragment;

	@Override
	protected void initContainerLayout(Bundle savedInstanceState, FrameLayout container)
	{
		_container = container;
		
		// After recreation the fragment manager restores the fragment itself, so adding another
		// would put two in the container; only the reference is fetched again.
		if (savedInstanceState == null) 
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			_currentFragment = ScheduleViewFragment.getInstance(getFilterBundle());
			ft.add(_container.getId(), _currentFragment, CURRENT_FRAGMENT);
			ft.commit();
		} 
		else
		{
			_currentFragment = 
					(ScheduleViewFragment) getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT);
		}
	}
	
	@Override
	protected String getName()
	{		
		return getString(R.string.schedule_tab);
	}

	@Override
	protected CompositeFilter createFilter()
	{
		return new ScheduleViewFilter(this, getActivityBundle());
	}

	@Override
	protected void notifyFilterChanged(Bundle params)
	{
		_currentFragment.startLoader(params);
	}

	@Override
	protected void notifySearchById(int clientId)
	{}

	@Override
	protected void notifySearchChanged(String searchText)
	{}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
	}
	
	@Override
	public void onBackPressed()
	{		
		// A changed fragment finishes the activity with RESULT_OK; otherwise the default back
		// handling runs and this method sets no result.
		if (_currentFragment.isChanged())
		{
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	public void startLoader()
	{
		_currentFragment.startLoader(getFilterBundle());
	}
	
	@Override
	protected boolean isMenuEnabled()
	{
		return false;
	}

	@Override
	protected boolean isSearchEnabled()
	{
		return false;
	}
}
