/*
 * Reads the base class's FrameMode as a ViewMode: LEFT_FRAME is the list, RIGHT_FRAME is the map,
 * and BOTH_FRAMES is both. Every mode change goes to the panes that implement IViewModeListener
 * and then rebuilds the options menu.
 */
package ru.pelraro.android.optimum.core;

import androidx.fragment.app.Fragment;

/**
 * Two-pane screen with a list on the left and a map on the right. The pane mode of
 * {@link BaseDualActivity} is read as a view mode: the list alone, the map alone, or both.
 */
public abstract class AbstractListMapActivity extends BaseDualActivity {

    /**
     * A pane that wants to know when the list or the map is shown or collapsed.
     */
    public interface IViewModeListener {
        /**
         * Receives the raw FrameMode, not ViewMode. It is called on every mode change, including
         * the first one during setup.
         */
        void onViewModeChanged(BaseDualActivity.FrameMode mode);
    }

    public enum ViewMode {
        LIST, MAP, LIST_MAP
    }

    public ViewMode getViewMode() {
        // BOTH_FRAMES falls through to default and gives LIST_MAP.
        switch (getFrameMode()) {
            case LEFT_FRAME:
                return ViewMode.LIST;
            case RIGHT_FRAME:
                return ViewMode.MAP;
            default:
                return ViewMode.LIST_MAP;
        }
    }

    /**
     * @return true when the map pane is collapsed and only the list is shown
     */
    public boolean isOnlyListVisible() {
        return getViewMode() == ViewMode.LIST;
    }

    @Override
    protected void onFrameModeChanged(FrameMode frameMode) {
        // A left pane that listens to view modes is told once, here; any other left pane is told
        // by the base class.
        Fragment left = getLeftFragment();
        if (left instanceof IViewModeListener) {
            ((IViewModeListener) left).onViewModeChanged(frameMode);
        } else {
            super.onFrameModeChanged(frameMode);
        }
        // The right pane is told only through IViewModeListener, because the base class never
        // notifies it.
        Fragment right = getRightFragment();
        if (right instanceof IViewModeListener) {
            ((IViewModeListener) right).onViewModeChanged(frameMode);
        }
        // The map's menu items depend on whether the map is visible.
        invalidateOptionsMenu();
    }
}
