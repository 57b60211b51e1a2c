/*
 * Pages through a movable window of absolutely numbered pages, from a first to a last index, with
 * one fragment per page that the subclass builds in getPage. Pager positions are relative to the
 * window's first index, and _fragments maps each absolute page number to its live fragment. Adds
 * and removes are collected into one fragment transaction, which finishUpdate commits and runs at
 * once before it promotes the pending window bounds to the current ones. To move the window,
 * callers set the new bounds with setFirstItem and setLastItem and then notify the pager, so that
 * getItemPosition can keep, shift or drop the existing pages.
 */
package ru.pelraro.android.optimum.core.listitems;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class EducationPagerAdapter extends PagerAdapter {

    private final FragmentManager _manager;
    private FragmentTransaction _transaction;
    private Fragment _currentFragment;

    /**
     * The current bounds describe the window the pager is showing now, and the new bounds describe
     * the window it is moving to; -1 means unset.
     */
    private int _currentFirstItem = -1;
    private int _currentLastItem = -1;

    private int _newFirstItem = -1;
    private int _newLastItem = -1;

    private SparseArray<Fragment> _fragments = new SparseArray<>();

    public EducationPagerAdapter(FragmentManager manager) {
        _manager = manager;
    }

    /**
     * When the first index is unchanged, every page keeps its position. Otherwise pages that left
     * the window at its start or end return POSITION_NONE, and the rest are shifted. For example,
     * moving from 10..14 to 12..16 drops page 11 and moves page 13 to position 1. The fragment is
     * found by identity in _fragments.
     */
    public int getItemPosition(Object object) {
        if(_currentFirstItem == _newFirstItem) {
            return POSITION_UNCHANGED;
        }

        Fragment fragment = (Fragment) object;
        int index = _fragments.indexOfValue(fragment);
        int pageIndex = _fragments.keyAt(index);

        if((pageIndex >= _currentFirstItem && pageIndex < _newFirstItem)
                || (pageIndex <= _currentLastItem && pageIndex > _newLastItem)) {
            return POSITION_NONE;
        } else {
            return pageIndex - _newFirstItem;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions count from the pending first index; for example, position 2 with a first index
        // of 12 is page 14.
        int realPosition = position + _newFirstItem;
        Fragment fragment = _fragments.get(realPosition);
        // An existing fragment is returned without being added again.
        if (fragment != null) {
            return fragment;
        }

        if (_transaction == null) {
            _transaction = _manager.beginTransaction();
        }

        fragment = getPage(realPosition);
        // New pages start with their menu and visibility hint off; setPrimaryItem turns them on
        // for the page in front.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        _fragments.put(realPosition, fragment);
        _transaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager still refers to the old window here, so the position is counted from the
        // current first index rather than the pending one.
        int realPosition = position + _currentFirstItem;
        Fragment fragment = (Fragment) object;

        if (_transaction == null) {
            _transaction = _manager.beginTransaction();
        }

        _fragments.remove(realPosition);

        _transaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_transaction != null) {
            // The commit is allowed after the state is saved, and the pending transactions are
            // then run at once, so added fragments have their views before isViewFromObject
            // compares them.
            _transaction.commitAllowingStateLoss();
            _transaction = null;
            _manager.executePendingTransactions();
        }

        // The pending bounds become the current bounds only after this batch of adds and removes
        // has been applied.
        _currentFirstItem = _newFirstItem;
        _currentLastItem = _newLastItem;
    }

    public int getCount() {

        // If either bound is unset the pager has no pages; otherwise the count is inclusive, so a
        // window of 12..16 gives 5 pages.
        if((getFirstItem() == -1) || (getLastItem() == -1)) {
            return 0;
        } else {
            return getLastItem() - getFirstItem() + 1;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    /**
     * Only the page in front has its menu and visibility hint on; the previous front page is
     * switched off first.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != _currentFragment) {
            if (_currentFragment != null) {
                _currentFragment.setMenuVisibility(false);
                _currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            _currentFragment = fragment;
        }
    }

    abstract public Fragment getPage(int position);

    public void setFirstItem(int index) {
        // The earlier pending value becomes the current bound, so each bound is meant to be set
        // once per update, before notifying the pager.
        _currentFirstItem = _newFirstItem;
        _newFirstItem = index;
    }

    public void setLastItem(int index) {
        _currentLastItem = _newLastItem;
        _newLastItem = index;
    }

    public int getFirstItem() {
        return _newFirstItem;
    }

    public int getLastItem() {
        return _newLastItem;
    }
}
