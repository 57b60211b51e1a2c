/*
 * Each lifecycle callback appears twice, once for each activity type, and overload resolution on
 * the activity's static type decides which one a caller reaches. A subclass that wants the same
 * behaviour on both kinds of screen has to override both overloads, since overriding one leaves
 * the other empty.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.BaseActivity;

/**
 * Extension with empty callbacks, to override only the ones needed. It serves both kinds of
 * screens: the base UI activities (through BaseUIExtensions) and the core activities (through
 * the core extension manager).
 */
public abstract class BaseActivityExtension implements IBaseActivityExtension,
        ru.pelraro.android.optimum.baseui.activity.extension.IBaseActivityExtension {

    // --- core activities ---

    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstances) {
    }

    /**
     * The core and base UI onStart overloads are separate methods, so code added to one does not
     * run for the other kind of activity.
     */
    @Override
    public void onStart(BaseActivity activity) {
    }

    @Override
    public void onResume(BaseActivity activity) {
    }

    @Override
    public void onPause(BaseActivity activity) {
    }

    @Override
    public void onStop(BaseActivity activity) {
    }

    @Override
    public void onDestroy(BaseActivity activity) {
    }

    /**
     * Focus changes arrive through the same extension as the lifecycle steps and, like them, do
     * nothing until overridden.
     */
    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus) {
    }

    // --- base UI activities ---

    @Override
    public void onCreate(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity, Bundle state) {
    }

    @Override
    public void onStart(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity) {
    }

    @Override
    public void onResume(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity) {
    }

    @Override
    public void onPause(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity) {
    }

    @Override
    public void onStop(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity) {
    }

    @Override
    public void onDestroy(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity) {
    }

    @Override
    public void onWindowFocusChanged(ru.pelraro.android.optimum.baseui.activity.BaseActivity activity, boolean hasFocus) {
    }

    /**
     * It has no activity parameter and is declared once, so a result from either kind of screen
     * reaches the same empty body.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }
}
