/*
 * Callbacks that BaseActivityExtensionManager forwards to each registered extension; an
 * implementation has to define all eight, since the interface has no default methods.
 */
package ru.pelraro.android.optimum.baseui.activity.extension;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;

/**
 * Содержит коллбеки для {@link BaseActivity}, которые можно переопределить при помощи {@link BaseUIExtensions}
 */
public interface IBaseActivityExtension {
    void onStart(BaseActivity activity);

    void onStop(BaseActivity activity);

    void onCreate(BaseActivity activity, Bundle state);

    void onDestroy(BaseActivity activity);

    void onResume(BaseActivity activity);

    void onPause(BaseActivity activity);

    void onWindowFocusChanged(BaseActivity activity, boolean hasFocus);

    /**
     * The only callback without an activity argument.
     */
    void onResult(int requestCode, int resultCode, Intent data);
}
