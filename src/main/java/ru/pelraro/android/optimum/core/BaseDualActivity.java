/*
 * Builds a two-pane layout inside the container passed to initContainerLayout and keeps the pane
 * mode in _currentFrameMode. initContainerLayout inflates the layout, creates or finds the two
 * fragments, and wires the dividers. It then applies the saved or default mode through
 * updateFramesVisibility. That method is the single place that changes pane visibility, stores the
 * mode and fires onFrameModeChanged. Dragging the divider resizes the left pane or collapses one
 * side, and reinitRightFragment replaces only the right pane and rebuilds the filter.
 */
package ru.pelraro.android.optimum.core;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;

import ru.pelraro.android.optimum.core.R;

/**
 * Two-pane screen of the core (core filters): a left and a right fragment side by side, split by a
 * draggable divider that can resize the panes or collapse one of them. While the screen is resumed
 * the panes are linked through {@link ILeftFragment} and {@link IRightFragment}.
 */
public abstract class BaseDualActivity extends BaseFilterActivity {

    /**
     * Left pane; it is told when the panes are shown or collapsed.
     */
    public interface ILeftFragment {
        /**
         * Receives null whenever the panes are unlinked (onPause, before a right pane swap), so
         * implementations must accept null.
         */
        void setDualListener(IRightFragment rightFragment);

        /**
         * Default no-op, so a left pane overrides it only when it cares about mode changes.
         */
        default void onViewModeChanged(FrameMode mode) {
        }
    }

    public interface IRightFragment {
        /**
         * Also receives null while the panes are unlinked.
         */
        void setDualListener(ILeftFragment leftFragment);
    }

    /**
     * The same tags are used to add the fragments and to find them after recreation, so both paths
     * depend on them staying equal.
     */
    protected static final String FRAGMENT_LEFT = "fragment_left";
    protected static final String FRAGMENT_RIGHT = "fragment_right";

    /**
     * Null before initContainerLayout runs, or after recreation if the fragment manager has no
     * fragment with the tag.
     */
    protected Fragment getRightFragment() {
        return _right;
    }

    protected Fragment getLeftFragment() {
        return _left;
    }

    /**
     * Bundle key of the saved FrameMode.
     */
    private static final String KEY_FRAME_MODE = "key_frame_mode";

    private Fragment _left = null;
    private Fragment _right = null;
    private FrameLayout _frameLeft = null;
    private FrameLayout _frameRight = null;
    /**
     * Wraps the right frame. Visibility is switched on this container, while the drag reads widths
     * from _frameRight.
     */
    private FrameLayout _containerRight = null;
    private FrameLayout _divider = null;
    /**
     * _leftDivider is visible only in RIGHT_FRAME mode and _rightDivider only in LEFT_FRAME mode.
     * Both are hidden in BOTH_FRAMES.
     */
    private FrameLayout _leftDivider = null;
    private FrameLayout _rightDivider = null;
    /**
     * Captured once in initDivider and reapplied by every mode change.
     */
    private ViewGroup.LayoutParams _defaultLeftParams;
    /**
     * Painted with the theme's colorPrimary while the divider is pressed, and LTGRAY otherwise.
     */
    private FrameLayout _dividerColor = null;

    /**
     * Reset to BOTH_FRAMES at the start of initContainerLayout. After that, only
     * updateFramesVisibility changes it.
     */
    private FrameMode _currentFrameMode = FrameMode.BOTH_FRAMES;

    @Override
    protected void initContainerLayout(Bundle savedInstanceState, FrameLayout container) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the root's layout_* attributes are not applied and addView
        // gives it FrameLayout's default params.
        container.addView(inflater.inflate(R.layout.baseui_activity_base_dual, null, false));
        _currentFrameMode = FrameMode.BOTH_FRAMES;
        // Fragments are only created on a fresh start; after recreation the fragment manager has
        // already restored them, so they are looked up by tag instead of added twice.
        if (savedInstanceState == null) {

            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

            // Both fragments are built from the same filter bundle.
            _left = createFragmentLeft(getFilterBundle());

            tran.add(R.id.left, _left, FRAGMENT_LEFT);
            _right = createFragmentRight(getFilterBundle());
            tran.add(R.id.right, _right, FRAGMENT_RIGHT);
            // commit() runs asynchronously, so the fragments are not yet attached when this method
            // returns. They are linked later in onResume.
            tran.commit();
        } else {
            // If a tag is not found, the field stays null, and the instanceof checks in
            // connectFragments and onFrameModeChanged then skip it.
            _left = getSupportFragmentManager().findFragmentByTag(FRAGMENT_LEFT);
            _right = getSupportFragmentManager().findFragmentByTag(FRAGMENT_RIGHT);

            // The pane mode survives recreation through the saved state; without the key the
            // layout starts with both panes shown.
            if (savedInstanceState.containsKey(KEY_FRAME_MODE)) {
                _currentFrameMode =
                        (FrameMode) savedInstanceState.getSerializable(KEY_FRAME_MODE);
            }
        }
        // Must run before updateFramesVisibility, which returns early while the frame fields are
        // still null.
        initDivider();

        // Also fires the first onFrameModeChanged, so listeners hear the initial mode during
        // setup.
        updateFramesVisibility(_currentFrameMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever mode is current, including a collapse made by dragging the divider.
        outState.putSerializable(KEY_FRAME_MODE, _currentFrameMode);
    }

    private void initDivider() {

        // All of these views must exist in the inflated layout, or the listener setup and later
        // visibility calls throw NullPointerException.
        _divider = findViewById(R.id.divider);
        _leftDivider = findViewById(R.id.leftDivider);
        _rightDivider = findViewById(R.id.rightDivider);
        _dividerColor = findViewById(R.id.dividerColor);

        _frameLeft = findViewById(R.id.left);
        _frameRight = findViewById(R.id.right);
        _containerRight = findViewById(R.id.right_container);
        // Keeps the layout's own params so every mode change can undo a width set by dragging.
        _defaultLeftParams = _frameLeft.getLayoutParams();
        // Left and right dividers only show while one pane is collapsed; tapping either one
        // restores both panes.
        _leftDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFramesVisibility(FrameMode.BOTH_FRAMES);
            }
        });
        _rightDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFramesVisibility(FrameMode.BOTH_FRAMES);
            }
        });

        // event.getX() is relative to the divider, so during a move it is the offset to add to the
        // left width and subtract from the right width. For example, with a left width of 300, a
        // right width of 500 and a move of 40, the widths become 340 and 460.
        _divider.setOnTouchListener(new View.OnTouchListener() {
            private boolean startMoving = false;
            // Read once, in pixels, when the listener is created. Half of it is the collapse
            // threshold.
            private final int MIN_WIDTH = (int) getResources()
                    .getDimension(R.dimen.baseUIMinSizeClickableElement);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startMoving = true;
                        TypedValue typedValue = new TypedValue();
                        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        _dividerColor.setBackgroundColor(typedValue.data);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (startMoving) {
                            int newLeftFrameWidth = (int) event.getX() + _frameLeft
                                    .getMeasuredWidth();
                            int newRightFrameWidth = _frameRight.getMeasuredWidth()
                                    - (int) event.getX();
                            // Both panes must stay at least MIN_WIDTH wide to resize. Going below
                            // half of it on one side collapses that pane and ends the drag;
                            // between half and the full minimum nothing changes.
                            if (newLeftFrameWidth >= MIN_WIDTH && newRightFrameWidth >= MIN_WIDTH) {
                                // A fixed pixel width replaces the left frame's layout params
                                // until the next mode change restores _defaultLeftParams. The
                                // right pane's width is not set here.
                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(newLeftFrameWidth,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                _frameLeft.setLayoutParams(layoutParams);
                            } else if (newLeftFrameWidth < MIN_WIDTH / 2) {
                                // Clearing the flag makes the rest of this gesture's MOVE events
                                // do nothing after a collapse.
                                startMoving = false;
                                _dividerColor.setBackgroundColor(Color.LTGRAY);
                                updateFramesVisibility(FrameMode.RIGHT_FRAME);
                            } else if (newRightFrameWidth < MIN_WIDTH / 2) {
                                startMoving = false;
                                _dividerColor.setBackgroundColor(Color.LTGRAY);
                                updateFramesVisibility(FrameMode.LEFT_FRAME);
                            }
                        }
                        break;
                    // Ends the drag and restores the idle divider color.
                    case MotionEvent.ACTION_UP:
                        startMoving = false;
                        _dividerColor.setBackgroundColor(Color.LTGRAY);
                }
                // Always consumes the event so the divider keeps getting the MOVE and UP events of
                // the gesture.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The two fragments are linked only while the activity is resumed and are unlinked again
        // in onPause.
        connectFragments(_left, _right);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unlinks both sides by handing each a null partner.
        disconnectFragments(_left, _right);
    }

    /**
     * Called only on a fresh start, with getFilterBundle().
     */
    protected abstract Fragment createFragmentLeft(Bundle args);

    /**
     * Called on a fresh start and by reinitRightFragment, each time with getFilterBundle().
     */
    protected abstract Fragment createFragmentRight(Bundle args);

    /**
     * Swaps in a new right fragment built from the current filter bundle. The old pair is unlinked
     * before the swap and the new pair is linked after it, and then the filter, filter layout and
     * menu are rebuilt.
     */
    protected void reinitRightFragment() {
        disconnectFragments(_left, _right);

        _right = createFragmentRight(getFilterBundle());

        FragmentTransaction tran =
                getSupportFragmentManager().beginTransaction();
        // replace removes the old right fragment from R.id.right. The commit is asynchronous, so
        // the new fragment is linked before it is attached.
        tran.replace(R.id.right, _right, FRAGMENT_RIGHT);
        tran.commit();

        connectFragments(_left, _right);


        setFilter(createFilter());
        updateFilterLayout();
        invalidateOptionsMenu();
    }

    /**
     * Does nothing before initDivider has run. Every mode resets the left width to the layout
     * default, and the chosen mode is stored for saved state.
     */
    protected void updateFramesVisibility(FrameMode makeMode) {
        if (_frameLeft == null || _divider == null || _containerRight == null) {
            return;
        }
        switch (makeMode) {
            case BOTH_FRAMES:
                _frameLeft.setVisibility(View.VISIBLE);
                _frameLeft.setLayoutParams(_defaultLeftParams);
                _divider.setVisibility(View.VISIBLE);
                _containerRight.setVisibility(View.VISIBLE);
                _leftDivider.setVisibility(View.GONE);
                _rightDivider.setVisibility(View.GONE);
                break;
            case LEFT_FRAME:
                _frameLeft.setVisibility(View.VISIBLE);
                _frameLeft.setLayoutParams(_defaultLeftParams);
                _divider.setVisibility(View.GONE);
                _containerRight.setVisibility(View.GONE);
                _leftDivider.setVisibility(View.GONE);
                _rightDivider.setVisibility(View.VISIBLE);
                break;
            case RIGHT_FRAME:
                _frameLeft.setVisibility(View.GONE);
                // The width is reset even while the left pane is hidden, so it reappears at its
                // default width.
                _frameLeft.setLayoutParams(_defaultLeftParams);
                _divider.setVisibility(View.GONE);
                _containerRight.setVisibility(View.VISIBLE);
                _leftDivider.setVisibility(View.VISIBLE);
                _rightDivider.setVisibility(View.GONE);
                break;

        }
        // Stored before notifying, so listeners that call getFrameMode, such as
        // AbstractListMapActivity's getViewMode, already see the new mode.
        _currentFrameMode = makeMode;
        // Notifies on every call, even when makeMode equals the current mode.
        onFrameModeChanged(makeMode);
    }

    /**
     * Called after each mode change, including the first one during setup; tells the left pane.
     */
    protected void onFrameModeChanged(FrameMode frameMode) {
        // A subclass that overrides this must call super or tell the left pane itself, as
        // AbstractListMapActivity does.
        if (_left instanceof ILeftFragment) {
            ((ILeftFragment) _left).onViewModeChanged(frameMode);
        }
    }

    private static void connectFragments(Fragment left, Fragment right) {
        // Links only when both sides implement their interfaces. Otherwise neither side gets a
        // partner.
        if ((left instanceof ILeftFragment) && (right instanceof IRightFragment)) {
            ((ILeftFragment) left).setDualListener((IRightFragment) right);
            ((IRightFragment) right).setDualListener((ILeftFragment) left);
        }
    }

    private static void disconnectFragments(Fragment left, Fragment right) {
        // Each side is unlinked on its own, so a pane that implements its interface is cleared
        // even when the other pane does not.
        if (left instanceof ILeftFragment) {
            ((ILeftFragment) left).setDualListener(null);
        }
        if (right instanceof IRightFragment) {
            ((IRightFragment) right).setDualListener(null);
        }
    }

    /**
     * Opens the synchronisation screen.
     */
    public void startSync() {
        Intent intent = new Intent("cdc.intent.action.SYNC_LIST");
        // Limited to this app's package, so only one of its own activities can handle the action.
        // startActivity throws ActivityNotFoundException when none does.
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    /**
     * Final, and kept current by updateFramesVisibility.
     */
    protected final FrameMode getFrameMode() {
        return _currentFrameMode;
    }

    /**
     * findById relies on declaration order, so 0 is BOTH_FRAMES, 1 is LEFT_FRAME and 2 is
     * RIGHT_FRAME. Reordering the constants changes what stored ids mean.
     */
    public enum FrameMode {
        BOTH_FRAMES, LEFT_FRAME, RIGHT_FRAME;

        /**
         * Looks a mode up by its ordinal; an id out of range falls back to BOTH_FRAMES.
         */
        public static FrameMode findById(int id){
            // For example, findById(2) gives RIGHT_FRAME, and findById(5) or findById(-1) gives
            // BOTH_FRAMES.
            FrameMode result = BOTH_FRAMES;

            for (FrameMode mode : FrameMode.values()){
                if (id == mode.ordinal()){
                    result = mode;
                    break;
                }
            }

            return result;
        }
    }

}
