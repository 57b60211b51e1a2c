/*
 * Shows a ViewPager with linked tabs whose pages are child fragments created by a subclass. The
 * view is inflated first; onActivityCreated then builds a fresh adapter via reloadTabs and
 * forwards tab selections to onTabSelected. The inner adapter asks this fragment for page count,
 * titles and fragments. The reloadFragments methods reach into the pages it has instantiated to
 * refresh their data.
 */
package ru.pelraro.android.optimum.baseui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.BaseFragmentPagerAdapter;
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;

/**
 * Just tabs with pager.<p>
 * Handles only simple viewpager with tabs, all other things
 * (loading etc) should be implemented in fragments, that 
 * are children of this fragment.
 */

public abstract class BasePagerFragment extends Fragment {

	private ViewPager _viewPager;
	private BasePagerAdapter _adapter;
	private TabLayout _tabLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baseui_fragment_pager, container, false);
		_viewPager = view.findViewById(R.id.pager);
		_tabLayout = view.findViewById(R.id.tabs);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds the adapter before the listener is attached, so the tabs exist first. _adapter
		// stays null until this runs.
		reloadTabs();

		_tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				BasePagerFragment.this.onTabSelected(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	public void clearFragments() {
		if (_adapter != null) {
			_adapter.removeAllFragments();
		}
	}

	protected void reloadTabs() {
		// Fragments of the previous adapter are removed from the child fragment manager first, so
		// the new adapter cannot pick up stale pages. The new adapter copies this fragment's
		// arguments into every page bundle.
		clearFragments();
		preloadTabs();
		_adapter = new BasePagerAdapter(getChildFragmentManager(), getArguments());
		_viewPager.setAdapter(_adapter);
		_tabLayout.setupWithViewPager(_viewPager);
	}

	// this method is called before creation of tabs adapter
	protected void preloadTabs() {
	}

	public abstract int getFragmentCount();

	public abstract String getFragmentTitle(int position);

	public abstract Fragment createFragment(Bundle bundle, int position);

	public abstract void onTabSelected(int position);


	protected int getSelectedTab() {
		return _viewPager.getCurrentItem();
	}

	public void reloadFragments(Bundle bundle) {
		// Needs reloadTabs to have run. Only pages already instantiated get the new arguments and
		// a reload; pages created later are built from this fragment's own arguments, not from
		// this bundle.
		for (int i = 0; i < _adapter.getCount(); i++) {
			Fragment fragment = _adapter.getFragment(i);
			if (fragment != null) {
				fragment.setArguments(bundle);
				if (fragment instanceof ProgressFragment) {
					((ProgressFragment) fragment).reload();
				} else if (fragment instanceof LoadingFragment) {
					((LoadingFragment) fragment).reload();
				}
			}
		}
	}

	public void reloadFragments() {
		// Like the method above, but each page keeps its current arguments. Positions not yet
		// instantiated return null and match neither type, so they are skipped.
		for (int i = 0; i < _adapter.getCount(); i++) {
			Fragment fragment = _adapter.getFragment(i);
			if (fragment instanceof ProgressFragment) {
				((ProgressFragment) fragment).reload();
			} else if (fragment instanceof LoadingFragment) {
				((LoadingFragment) fragment).reload();
			}
		}
	}

	protected TabLayout getTabLayout() {
		return _tabLayout;
	}

	protected class BasePagerAdapter extends BaseFragmentPagerAdapter {
		public BasePagerAdapter(FragmentManager fm, Bundle args) {
			super(fm, args);
		}

		@Override
		public int getCount() {
			return getFragmentCount();
		}

		@Override
		protected Fragment createFragment(Bundle bundle, int position) {
			return BasePagerFragment.this.createFragment(bundle, position);
		}

		@Override
		protected String getFragmentTitle(int position) {
			return BasePagerFragment.this.getFragmentTitle(position);
		}

		@Override
		protected CompositeFilter createFilter(int position) {
			return null;
		}
	}
}
