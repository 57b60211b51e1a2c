/*
 * A Window.Callback that passes every window event, menu, panel, search and action-mode callback
 * straight to the wrapped Dialog and returns the Dialog's answer unchanged. A subclass can be set
 * as a dialog window's callback, override only the callbacks it needs, and keep the Dialog's
 * normal behaviour for all the others. The class keeps no state of its own apart from the dialog
 * reference.
 */
package ru.pelraro.android.optimum.core.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import androidx.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class BaseDialogWindowCallback implements Window.Callback {
    /**
     * Every callback is called on this dialog with no null check, so the dialog must not be null.
     */
    private final Dialog _dialog;

    public BaseDialogWindowCallback(Dialog dialog) {
        _dialog = dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The boolean from the dialog means the key event was consumed, and it is passed back to
        // the window as is.
        return _dialog.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return _dialog.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events go through Dialog.dispatchTouchEvent, so the dialog's own outside-touch
        // handling still applies.
        return _dialog.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return _dialog.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return _dialog.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return _dialog.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * The dialog may return null, which lets the window create its default panel view.
     */
    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return _dialog.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false from the dialog means the panel menu is not shown.
        return _dialog.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return _dialog.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return _dialog.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return _dialog.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // Layout changes reach the dialog, which can then react to new window attributes.
        _dialog.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        _dialog.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        _dialog.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        _dialog.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        _dialog.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        _dialog.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return _dialog.onSearchRequested();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return _dialog.onSearchRequested(searchEvent);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // A null result lets the window fall back to its default handling of the action mode.
        return _dialog.onWindowStartingActionMode(callback);
    }

    /**
     * The overload with a mode type is also API 23 and newer, just like the SearchEvent overload
     * above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return _dialog.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        _dialog.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        _dialog.onActionModeFinished(mode);
    }
}
