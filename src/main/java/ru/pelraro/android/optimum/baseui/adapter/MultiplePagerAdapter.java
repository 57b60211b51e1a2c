/*
 * Hosts a ViewPager whose pages each show either one fragment or a left/right pair of fragments
 * split by a draggable divider. initializeViews inflates and adds one container view per page up
 * front, giving its frames ids derived from the position. instantiateItem later finds that view by
 * child index and queues fragment replace and attach steps into one shared transaction, which
 * finishUpdate commits. Fragments are cached per position across destroy and instantiate, and
 * saveState/restoreState carry them through the fragment manager. Dragging or collapsing the
 * divider switches a page between FrameMode values, which are recorded and reported through
 * notifyFrameModeChanged.
 */
package ru.pelraro.android.optimum.baseui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.activity.DualFragmentManager;
import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;

/**
 * Changeable scenario page adapter impl.
 */
public abstract class MultiplePagerAdapter extends PagerAdapter
{

    /**
     * Prefixes of the fragment tags; instantiateItem appends the position, so page 2 gets
     * left_fragment2 and right_fragment2.
     */
    public static final String TAG_LEFT = "left_fragment";
    public static final String TAG_RIGHT = "right_fragment";

    /**
     * Which frames of a dual page are visible: both with the divider between them, or only one
     * with an edge strip that brings the other back.
     */
    public enum FrameMode
    {
        BOTH_FRAMES,
        LEFT_FRAME,
        RIGHT_FRAME;

        /**
         * Maps a stored ordinal back to a mode, e.g. 1 gives LEFT_FRAME; any number outside 0..2,
         * negatives included, falls back to BOTH_FRAMES.
         */
        public static FrameMode findBy(int ordinal)
        {
            for (FrameMode mode : FrameMode.values())
            {
                if (ordinal == mode.ordinal())
                {
                    return mode;
                }
            }
            return BOTH_FRAMES;
        }
    }

    private LayoutInflater _layoutInflater;
    /**
     * Fragment manager.
     */
    private final FragmentManager _fragmentManager;
    /**
     * Pending fragment transaction of the current update.
     */
    private FragmentTransaction _transaction = null;
    /**
     * Used to inflate, to resolve theme colours and dimensions, and to refresh the options menu
     * when it is an Activity.
     */
    private Context _context;
    private ExtendedViewPager _relatedViewPager;
    /**
     * Page whose fragments currently have their menus shown; -1 before the first setPrimaryItem,
     * and no fragment is cached under -1.
     */
    private int _currentPosition = -1;

    /**
     * Related fragments.
     */
    private SparseArray<Fragment> _leftFragments;
    /**
     * Keyed by page position; filled lazily in instantiateItem or by restoreState, and kept after
     * destroyItem so the same instances are attached again.
     */
    private SparseArray<Fragment> _rightFragments;
    /**
     * Layout params of each dual page's left frame as inflated, captured in initDivider so any
     * mode change can undo a width set by dragging.
     */
    private SparseArray<ViewGroup.LayoutParams> _defaultLeftParams;

    /**
     * Configuration state.
     */
    private SparseArray<FrameMode> _frameModes;
    /**
     * Modes applied once by initializeViews; _frameModes instead tracks the mode each page
     * currently shows.
     */
    private SparseArray<FrameMode> _defaultFrameModes = new SparseArray<FrameMode>();

    /**
     * Creates adapter instance.
     *
     * @param context current context for views creation
     * @param fm      The {@link androidx.fragment.app.FragmentManager} this adapter will use.
     */
    public MultiplePagerAdapter(Context context, FragmentManager fm, ExtendedViewPager owner)
    {
        _fragmentManager = fm;
        _context = context;
        _layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The owner is both the pager that initializeViews fills with pages and the pager whose
        // swiping is suspended while a divider is dragged.
        _relatedViewPager = owner;
        _leftFragments = new SparseArray<Fragment>();
        _rightFragments = new SparseArray<Fragment>();
        _defaultLeftParams = new SparseArray<ViewGroup.LayoutParams>();
        _frameModes = new SparseArray<FrameMode>();
    }

    /**
     * Must run before the pager first asks for pages, because instantiateItem and
     * updateFramesVisibility look up a page's view by child index.
     */
    public void initializeViews()
    {
        initializeViews(_relatedViewPager);
    }

    protected void initializeViews(ViewPager container)
    {
        // Adds exactly one child per position, in order, so child index equals page position.
        for (int position = 0; position < getCount(); ++position)
        {
            if (isDualTab(position))
            {
                View baseView = _layoutInflater.inflate(
                        R.layout.baseui_activity_base_dual, container, false);

                // The layout's shared ids are replaced with per-page ids so fragment transactions
                // target the right page; e.g. page 2 gets 102 and 1002.
                baseView.findViewById(R.id.left).setId(leftViewId(position));
                baseView.findViewById(R.id.right).setId(rightViewId(position));

                initDivider(baseView, position);
                // Applies the default mode and also records it as the page's current mode.
                updateFramesVisibility(baseView, getDefaultFrameMode(position), position);

                container.addView(baseView);
            }
            else
            {
                View baseView = _layoutInflater.inflate(
                        R.layout.baseui_activity_base_dual_single, container, false);
                // Single pages use the root itself as the only frame, so the lone fragment goes
                // into the left id.
                baseView.setId(leftViewId(position));

                container.addView(baseView);
            }
        }
    }

    /**
     * Only pages inflated after this call are affected, so set defaults before initializeViews; a
     * second call for the same position replaces the first.
     */
    public void setDefaultFrameMode(int position, FrameMode defaultMode)
    {
        _defaultFrameModes.append(position, defaultMode);
    }

    private FrameMode getDefaultFrameMode(int position)
    {
        return _defaultFrameModes.get(position, FrameMode.BOTH_FRAMES);
    }

    /**
     * Returns page abstract tabs count.
     * @return tabs count
     */
    protected abstract int getTabCount();

    /**
     * Returns a specific dual tab state.
     * @param position specific page position
     * @return is dual tab
     */
    protected abstract boolean isDualTab(int position);

    /**
     * Returns current fragment for desired position. It will be display by
     * the left frame.
     * @param position specific page position
     * @return current left fragment
     */
    protected abstract Fragment createLeftFragment(int position);

    /**
     * Returns fragment that will help to display some objects from the left frame.
     * It will be display by the right frame.
     * @param position specific page position
     * @return related right frame fragment
     */
    protected abstract Fragment createRightFragment(int position);

    protected abstract String getTabTitle(int position);

    @Override
    public int getCount()
    {
        return getTabCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // All instantiate and destroy calls of one pager update share this transaction until
        // finishUpdate commits it.
        if (_transaction == null)
        {
            _transaction = _fragmentManager.beginTransaction();
        }
        View currentView;
        if (isDualTab(position))
        {
            Fragment leftFragment = _leftFragments.get(position);
            if (leftFragment == null)
            {
                leftFragment = createLeftFragment(position);
                // Menus stay hidden until setPrimaryItem makes this page the current one.
                leftFragment.setMenuVisibility(false);
                _leftFragments.append(position, leftFragment);
            }
            Fragment rightFragment = _rightFragments.get(position);
            if (rightFragment == null)
            {
                rightFragment = createRightFragment(position);
                rightFragment.setMenuVisibility(false);
                _rightFragments.append(position, rightFragment);
            }
            //always check fragments connection
            DualFragmentManager.connectFragments(leftFragment, rightFragment);

            // The view was built by initializeViews; it is returned as the page object and matched
            // by identity in isViewFromObject.
            currentView = container.getChildAt(position);

            // Replace puts the cached fragment into its frame; the attach that follows brings back
            // the views of a fragment that destroyItem detached.
            _transaction.replace(leftViewId(position), leftFragment, TAG_LEFT + position);
            _transaction.replace(rightViewId(position), rightFragment, TAG_RIGHT + position);
            _transaction.attach(leftFragment);
            _transaction.attach(rightFragment);
        }
        else
        {
            Fragment leftFragment = _leftFragments.get(position);
            if (leftFragment == null)
            {
                leftFragment = createLeftFragment(position);
                leftFragment.setMenuVisibility(false);
                _leftFragments.append(position, leftFragment);
            }
            currentView = container.getChildAt(position);

            // The root's id was set to the left id by initializeViews, so this targets the same
            // frame as a dual page's left fragment.
            _transaction.replace(currentView.getId(), leftFragment, TAG_LEFT + position);
            _transaction.attach(leftFragment);
        }
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if (_transaction == null)
        {
            _transaction = _fragmentManager.beginTransaction();
        }

        // Either lookup may be null, e.g. the right one for a single page or a position never
        // instantiated.
        Fragment leftFragment = _leftFragments.get(position);
        Fragment rightFragment = _rightFragments.get(position);

        DualFragmentManager.disconnectFragments(leftFragment, rightFragment);

        // Detach, not remove, keeps the instances and their state so instantiateItem can attach
        // them again; the page view itself stays in the pager.
        if (leftFragment != null)
        {
            _transaction.detach(leftFragment);
        }
        if (rightFragment != null)
        {
            _transaction.detach(rightFragment);
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object)
    {
        // Acts only when the page changes, so repeated calls for the same page don't rebuild the
        // menu.
        if (position != _currentPosition)
        {
            // On the first call _currentPosition is -1, both lookups return null and the helper
            // skips them.
            setMenuVisibility(_leftFragments.get(_currentPosition), false);
            setMenuVisibility(_rightFragments.get(_currentPosition), false);

            setMenuVisibility(_leftFragments.get(position), true);
            setMenuVisibility(_rightFragments.get(position), true);
            _currentPosition = position;
            // The options menu is rebuilt so it reflects the menus of the newly current fragments.
            if (_context instanceof Activity)
            {
                ((Activity) _context).invalidateOptionsMenu();
            }
        }
    }

    private void setMenuVisibility(Fragment fragment, boolean menuVisible)
    {
        if (fragment != null)
        {
            fragment.setMenuVisibility(menuVisible);
        }
    }

    @Override
    public void finishUpdate(View container)
    {
        // The null check makes an update with no instantiate or destroy call do nothing.
        if (_transaction != null)
        {
            _transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Allowing state loss lets paging commit even after the activity has saved its state.
            _transaction.commitAllowingStateLoss();
            // Cleared before executing so the next update begins a fresh transaction.
            _transaction = null;
            // Running pending transactions now gives the fragments their views before the pager
            // continues.
            _fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (View) object == view;
    }

    private static final String KEY_LEFT_FRAGMENT = "pager_left_fragment";
    private static final String KEY_RIGHT_FRAGMENT = "pager_right_fragment";

    @Override
    public Parcelable saveState()
    {
        // The PagerAdapter base returns null, so normally a new Bundle carries the fragments.
        Parcelable p = super.saveState();
        Bundle bundle;

        if(p == null)
        {
            bundle = new Bundle();
        }
        else
        {
            bundle = (Bundle) p;
        }

        // Only fragments added to the fragment manager are stored; the key ends with the position,
        // e.g. pager_left_fragment3.
        for (int i = 0; i < _leftFragments.size(); i++)
        {
            Fragment leftFragment = _leftFragments.valueAt(i);
            if(leftFragment != null)
            {
                if(leftFragment.isAdded())
                {
                    String leftFragmentKey = KEY_LEFT_FRAGMENT+_leftFragments.keyAt(i);
                    _fragmentManager.putFragment(bundle,
                            leftFragmentKey, leftFragment);
                }
            }
        }

        for (int i = 0; i < _rightFragments.size(); i++)
        {
            Fragment rightFragment = _rightFragments.valueAt(i);
            if(rightFragment != null)
            {
                if(rightFragment.isAdded())
                {
                    String leftFragmentKey = KEY_RIGHT_FRAGMENT+_rightFragments.keyAt(i);
                    _fragmentManager.putFragment(bundle,
                            leftFragmentKey, rightFragment);
                }
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        if (state != null)
        {
            if(state instanceof Bundle)
            {
                Bundle bundle = (Bundle) state;
                // Neither prefix starts the other, so each key matches at most one branch, and
                // keys of other kinds are skipped; the rest of a matching key must be a decimal
                // position.
                for (String key : bundle.keySet())
                {
                    if (key.startsWith(KEY_LEFT_FRAGMENT))
                    {
                        int pos = Integer.parseInt(key.substring(KEY_LEFT_FRAGMENT.length()));
                        // The recreated instance is cached so instantiateItem reuses it rather
                        // than creating a new fragment.
                        Fragment f = _fragmentManager.getFragment(bundle, key);
                        if (f != null)
                        {
                            _leftFragments.append(pos, f);
                        }
                    }
                    if (key.startsWith(KEY_RIGHT_FRAGMENT))
                    {
                        int pos = Integer.parseInt(key.substring(KEY_RIGHT_FRAGMENT.length()));
                        Fragment f = _fragmentManager.getFragment(bundle, key);
                        if (f != null)
                        {
                            _rightFragments.append(pos, f);
                        }
                    }
                }
            }
        }
        super.restoreState(state, loader);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return getTabTitle(position);
    }

    /**
     * Wires one dual page: the edge strips restore both frames, and touches on the divider resize
     * or collapse the frames.
     */
    private void initDivider(final View baseView, final int position)
    {
        final FrameLayout divider = (FrameLayout) baseView.findViewById(R.id.divider);
        final FrameLayout leftDivider = (FrameLayout) baseView.findViewById(R.id.leftDivider);
        final FrameLayout rightDivider = (FrameLayout) baseView.findViewById(R.id.rightDivider);
        final FrameLayout dividerColor = (FrameLayout) baseView.findViewById(R.id.dividerColor);
        final FrameLayout frameLeft = (FrameLayout) baseView.findViewById(leftViewId(position));
        final FrameLayout frameRight = (FrameLayout) baseView.findViewById(rightViewId(position));
        // Captured before any drag so every mode can restore the inflated width.
        _defaultLeftParams.append(position, frameLeft.getLayoutParams());

        leftDivider.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateFramesVisibility(baseView, FrameMode.BOTH_FRAMES, position);
            }
        });
        rightDivider.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateFramesVisibility(baseView, FrameMode.BOTH_FRAMES, position);
            }
        });

        divider.setOnTouchListener(new View.OnTouchListener()
        {
            private boolean startMoving = false;
            // Smallest allowed frame width in pixels, read once per page from a dimension
            // resource.
            private final int MIN_WIDTH = (int) _context.getResources().getDimension(R.dimen.baseUIMinSizeClickableElement);

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                int event_action = event.getAction();

                switch (event_action)
                {
                    // Highlights the divider with the theme primary colour and stops the pager
                    // swiping so the drag isn't taken as a page change.
                    case MotionEvent.ACTION_DOWN:
                        startMoving = true;

                        TypedValue typedValue = new TypedValue();
                        _context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        dividerColor.setBackgroundColor(typedValue.data);
                        if (_relatedViewPager != null)
                        {
                            _relatedViewPager.setSwipeable(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (startMoving)
                        {
                            // X is relative to the divider, so it is the step's offset, added to
                            // the left width and taken from the right.
                            int curPos = (int) event.getX();

                            int lWidth = (frameLeft.getMeasuredWidth() + curPos);
                            int rWidth = (frameRight.getMeasuredWidth() - curPos);

                            // With MIN_WIDTH 48, left 300 and right 400: x -270 gives lWidth 30,
                            // too narrow to resize but not below 24, so nothing changes; x -280
                            // gives 20, below 24, so the left frame collapses.
                            if ((lWidth < MIN_WIDTH) || (rWidth < MIN_WIDTH))
                            {
                                if (lWidth < (MIN_WIDTH / 2))
                                {
                                    // Stops the rest of this gesture from resizing after the
                                    // collapse.
                                    startMoving = false;
                                    dividerColor.setBackgroundColor(0xFFCCCCCC);
                                    updateFramesVisibility(baseView, FrameMode.RIGHT_FRAME, position);
                                }
                                else if (rWidth < (MIN_WIDTH / 2))
                                {
                                    startMoving = false;
                                    dividerColor.setBackgroundColor(0xFFCCCCCC);
                                    updateFramesVisibility(baseView, FrameMode.LEFT_FRAME, position);
                                }
                            }
                            else
                            {
                                LinearLayout.LayoutParams leftParams =
                                        new LinearLayout.LayoutParams(lWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                                frameLeft.setLayoutParams(leftParams);
                            }
                        }
                        break;
                    // Swiping and the grey divider colour come back whether or not the drag
                    // collapsed a frame.
                    case MotionEvent.ACTION_UP:
                        startMoving = false;
                        if (_relatedViewPager != null)
                        {
                            _relatedViewPager.setSwipeable(true);
                        }
                        dividerColor.setBackgroundColor(0xFFCCCCCC);
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    public void updateFramesVisibility(FrameMode newMode, int position)
    {
        // Finds the page by child index, which holds only after initializeViews.
        updateFramesVisibility(_relatedViewPager.getChildAt(position), newMode, position);
    }

    public final void updateFramesVisibility(View view, FrameMode newMode, int position)
    {
        FrameLayout divider = (FrameLayout) view.findViewById(R.id.divider);
        FrameLayout leftDivider = (FrameLayout) view.findViewById(R.id.leftDivider);
        FrameLayout rightDivider = (FrameLayout) view.findViewById(R.id.rightDivider);
        FrameLayout frameLeft = (FrameLayout) view.findViewById(leftViewId(position));
        // The right frame is found by its container id, not by rightViewId.
        FrameLayout frameRight = (FrameLayout) view.findViewById(R.id.right_container);

        // Single pages have no divider, so the call returns here and records no mode.
        if ((frameLeft == null) || (divider == null) || (frameRight == null))
        {
            return;
        }

        switch (newMode)
        {
            case BOTH_FRAMES:
                frameLeft.setVisibility(View.VISIBLE);
                // Every mode resets the left params, dropping any dragged width; RIGHT_FRAME does
                // so too, so a later reveal shows the inflated size.
                frameLeft.setLayoutParams(_defaultLeftParams.get(position));
                divider.setVisibility(View.VISIBLE);
                frameRight.setVisibility(View.VISIBLE);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
                break;
            case LEFT_FRAME:
                frameLeft.setVisibility(View.VISIBLE);
                frameLeft.setLayoutParams(_defaultLeftParams.get(position));
                divider.setVisibility(View.GONE);
                frameRight.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.VISIBLE);
                break;
            case RIGHT_FRAME:
                frameLeft.setVisibility(View.GONE);
                frameLeft.setLayoutParams(_defaultLeftParams.get(position)); //reset for using later
                divider.setVisibility(View.GONE);
                frameRight.setVisibility(View.VISIBLE);
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.GONE);
                break;
        }
        // Recorded before the hook, so an override already sees getFrameMode return newMode.
        _frameModes.append(position, newMode);
        notifyFrameModeChanged(position, newMode);
    }

    /**
     * Hook for subclasses, called after each applied mode change, including the defaults set by
     * initializeViews.
     */
    protected void notifyFrameModeChanged(int position, FrameMode frameMode)
    {

    }

    public final FrameMode getFrameMode(int position)
    {
        // Pages never updated, including single pages, report BOTH_FRAMES.
        return _frameModes.get(position, FrameMode.BOTH_FRAMES);
    }

    public Fragment getLeftFragment(int position)
    {
        return _leftFragments.get(position);
    }

    public Fragment getRightFragment(int position)
    {
        return _rightFragments.get(position);
    }

    /**
     * Page 5 gets 105 here and 1005 from rightViewId.
     */
    private int leftViewId(int position)
    {
        return 100 + position;
    }

    private int rightViewId(int position)
    {
        return 1000 + position;
    }

}
