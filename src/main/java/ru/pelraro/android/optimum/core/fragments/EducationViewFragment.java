/*
 * Pager base for screens that show loaded items one page each, where only the window of pages from
 * _firstPage to _lastPage can be reached. onActivityCreated starts the loader when the data is not
 * initialized yet, and otherwise builds the adapter at once; onLoadFinished builds it after
 * loading. Subclasses set the page count first, then move the window with setFirstPage and
 * setLastPage and call notifyPagesChanged, which makes the adapter rebuild every page. Pager
 * positions are relative to _firstPage, and getCurrentPage and setCurrentPage convert between the
 * two.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.core.R;

/**
 * Base of the course and test screens: pages through the items of the loaded data. Only the pages
 * from the first to the last open page can be reached; the subclasses move these bounds (a test
 * opens its questions one by one) and say what the back key and each dialog do.
 */
public abstract class EducationViewFragment extends ProgressFragment
		implements ViewPager.OnPageChangeListener {

	protected final Handler _handler = new Handler(Looper.getMainLooper());

	private ViewPager _pager;
	private PagesAdapter _adapter;

	/**
	 * Total pages in the data; setLastPage clamps against it, so setPageCount must run before
	 * setLastPage.
	 */
	private int _pageCount;
	private int _firstPage;
	/**
	 * With _firstPage 0, a last page of -1 gives the adapter zero pages until a subclass opens
	 * some.
	 */
	private int _lastPage = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		View content = setContentView(inflater, R.layout.baseui_fragment_pager);
		content.findViewById(R.id.tabs).setVisibility(View.GONE);
		_pager = (ViewPager) content.findViewById(R.id.pager);
		_pager.addOnPageChangeListener(this);

		// Returns the base class's view, not the pager layout.
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The instance survives configuration changes, so on the next onActivityCreated the loaded
		// data and page bounds are still there.
		setRetainInstance(true);
		initLoader(getArguments());
		if (!getInitableData().isInitialized())
			startLoader(getArguments());
		else
			showPages();
	}

	@Override
	public void onDestroyView() {
		// The retained instance outlives its view, so the listener comes off the old pager here
		// and onCreateView adds it to the new one.
		_pager.removeOnPageChangeListener(this);
		super.onDestroyView();
	}

	@Override
	protected void onLoadFinished() {
		showPages();
		// Pages are shown first, so onNothingToShow runs with an empty pager already set.
		if (_pageCount <= 0)
			onNothingToShow();
	}

	private void showPages() {
		_adapter = new PagesAdapter();
		_pager.setAdapter(_adapter);
	}

	/** The page (0..page count - 1) for the given position. */
	protected abstract Fragment getPage(int position);

	/** Called when the loaded data has no page at all. */
	protected abstract void onNothingToShow();

	/** The back key of the hosting activity. */
	public abstract void onBackPressed();

	protected void onCreateDialog(int id) {
		onCreateDialog(id, new Bundle());
	}

	protected void onCreateDialog(int id, Bundle args) {
	}

	protected void setPageCount(int count) {
		_pageCount = count;
	}

	protected int getPageCount() {
		return _pageCount;
	}

	protected void setFirstPage(int page) {
		_firstPage = page;
	}

	protected int getFirstPage() {
		return _firstPage;
	}

	protected void setLastPage(int page) {
		// Example: with 10 pages, setLastPage(12) stores 9; with 0 pages it stores -1.
		_lastPage = Math.min(page, _pageCount - 1);
	}

	protected int getLastPage() {
		return _lastPage;
	}

	protected int getCurrentPage() {
		// Example: _firstPage 3 and pager item 2 give page 3 + 2 = 5; setCurrentPage(5) maps back
		// to item 2.
		return _firstPage + _pager.getCurrentItem();
	}

	protected void setCurrentPage(int page) {
		_pager.setCurrentItem(page - _firstPage);
	}

	/** Shows the pages again after the first or last open page changed. */
	protected void notifyPagesChanged() {
		if (_adapter != null)
			_adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class PagesAdapter extends FragmentStatePagerAdapter {

		PagesAdapter() {
			// Uses the child manager because the pages live inside this fragment; only the current
			// page is resumed, and the rest stay started.
			super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			return getPage(_firstPage + position);
		}

		@Override
		public int getCount() {
			// Example: bounds 2..4 give 3 pages; a last page below the first gives 0.
			return Math.max(0, _lastPage - _firstPage + 1);
		}

		@Override
		public int getItemPosition(Object object) {
			// the open pages move with the bounds, so every page is made again
			return PagerAdapter.POSITION_NONE;
		}
	}
}
