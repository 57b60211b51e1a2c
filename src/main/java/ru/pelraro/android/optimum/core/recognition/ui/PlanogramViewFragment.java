/*
 * Shows each planogram on its own page of a ViewPager, with one zoom slider shared by all pages.
 * onActivityCreated creates the data holder and starts the loader with the fragment arguments.
 * When loading ends, onLoadFinished builds the pager adapter and moves to the saved or requested
 * page. Each page is a PlanogramViewPageFragment given one planogram value. The adapter tracks
 * live pages so the slider can push a new scale to all of them and store it. The menu's zoom item
 * is shown only when the current page reports zoom controls.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class PlanogramViewFragment extends ProgressFragment
{
	private static final String STATE_VIEW_PAGER_POSITION = "ViewPagerPosition";
	/**
	 * Lower bound of the zoom scale; slider progress p maps to scale p / 100 + 0.25, so progress
	 * 75 gives 1.0.
	 */
	private static final float MIN_SCALE = 0.25f;

	private ViewPager _viewPager;
	private PagesAdapter _adapter;
	private PlanogramViewData _data;
	private View zoomPanel;

	private int _position = 0;
	/**
	 * Current zoom scale, initialised from PlanogramViewPageData.getScale in onCreateView and
	 * updated by the slider.
	 */
	private float scale = 1.0f;

	public static Fragment getInstance(Bundle extras) {
		Fragment result = new PlanogramViewFragment();
		result.setArguments(extras);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// A non-null _data means this instance has already started loading; if loading has
		// finished, the loaded planograms are bound to the rebuilt pager instead of loading again.
		if (_data == null) {
			_data = new PlanogramViewData();
			startLoader(getArguments());
		} else {
			if (!isLoading()) {
				_adapter.setPlanograms(_data.getPlanograms());
				_viewPager.setAdapter(_adapter);
			}
		}

		// A saved pager position takes precedence over the extra_position argument; onLoadFinished
		// applies it only when it is above 0.
		if (savedInstanceState != null) {
			_position = savedInstanceState.getInt(STATE_VIEW_PAGER_POSITION, _position);
		} else {
			_position = getArguments().getInt("extra_position", _position);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_viewPager != null) {
			outState.putInt(STATE_VIEW_PAGER_POSITION, _viewPager.getCurrentItem());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.planogram_view);
		_viewPager = (ViewPager) root.findViewById(R.id.pager);

		final Resources resources = getResources();
		// 20dp gap between pages, converted to pixels for the current screen density.
		int imageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
		_viewPager.setPageMargin(imageMargin);
		_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Tracks the visible page and rebuilds the menu, so the zoom item follows that
				// page's isShowZoomControls.
				_position = position;
				getActivity().invalidateOptionsMenu();
			}
		});

		// The zoom panel starts hidden; tapping it hides it again, and the menu zoom item toggles
		// it.
		zoomPanel = root.findViewById(R.id.zoom_panel);
		zoomPanel.setVisibility(View.GONE);
		zoomPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomPanel.setVisibility(View.GONE);
			}
		});
		scale = PlanogramViewPageData.getScale(getContext());
		SeekBar zoomProgress = (SeekBar) root.findViewById(R.id.zoom_progress);
		// Inverse of the slider mapping: scale 1.0 gives progress (1.0 - 0.25) * 100 = 75.
		zoomProgress.setProgress((int)((scale - MIN_SCALE) * 100));

		zoomProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Recomputes the scale from progress and pushes it to all live pages; the
				// setProgress above runs before this listener is attached, so the initial value
				// does not trigger applyZoom.
				scale = (float) progress / 100 + MIN_SCALE;
				applyZoom();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		return root;
	}

	@Override
	protected void onLoadFinished()
	{
		// The adapter exists only from here on; onPrepareOptionsMenu treats a null adapter as
		// having no page.
		_adapter = new PagesAdapter(getChildFragmentManager(), _data.getPlanograms());
		_viewPager.setAdapter(_adapter);
		// Position 0 is the pager's default, so only a later page needs to be set.
		if (_position > 0) {
			_viewPager.setCurrentItem(_position);
		}
	}

	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}
	
	/**
	 * Child-fragment pager adapter over the planogram list; it keeps a map from position to
	 * instantiated page so the zoom and menu code can reach pages.
	 */
	private class PagesAdapter extends FragmentStatePagerAdapter {

		/**
		 * Holds only pages the pager has instantiated; destroyItem removes them, so getPage
		 * returns null for pages destroyed or not yet created.
		 */
		private final SparseArray<PlanogramViewPageFragment> fragments = new SparseArray<>();
		private ArrayList<AttributeValue> _planograms;

		public PagesAdapter(FragmentManager fm, ArrayList<AttributeValue> planograms) {
			super(fm);
			_planograms = planograms;
		}

		public void setPlanograms(ArrayList<AttributeValue> values) {
			_planograms = values;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			fragments.put(position, (PlanogramViewPageFragment) fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fragments.remove(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each page gets a copy of this fragment's arguments in which the key that held the
			// whole list now holds that page's single planogram value.
			Bundle args = new Bundle(getArguments());
			args.putSerializable(PlanogramViewData.EXTRA_ATTRIBUTE_VALUE_PLANOGRAMS, _planograms.get(position));
			return PlanogramViewPageFragment.getInstance(args);
		}

		@Override
		public int getCount()
		{
			return _planograms.size();
		}

		public PlanogramViewPageFragment getPage(int position) {
			return fragments.get(position);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_planogram_view, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Looks up the page at _position; a page not yet instantiated hides the zoom item.
		final PlanogramViewPageFragment page = (_adapter != null) ? _adapter.getPage(_position) : null;
		boolean showZoomControls = (page != null && page.isShowZoomControls());
		menu.findItem(R.id.action_zoom_reset).setVisible(showZoomControls);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.action_zoom_reset) {
			// Toggles the zoom panel between visible and gone; the selection is still passed on to
			// the superclass.
			zoomPanel.setVisibility(zoomPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the scale to each live page, skipping positions with no instantiated page, then
	 * stores it through PlanogramViewPageData.saveScale.
	 */
	private void applyZoom() {
		for (int i = 0; i < _adapter.getCount(); i++) {
			PlanogramViewPageFragment fragment = _adapter.getPage(i);
			if (fragment != null) {
				fragment.applyZoom(scale);
			}
		}
		PlanogramViewPageData.saveScale(getContext(), scale);
	}
}
