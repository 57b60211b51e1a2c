/*
 * Receives each lifecycle callback and activity result and passes it on to every registered
 * extension in registration order, so a single manager stored in BaseUIExtensions can stand for
 * any number of extensions. Register and unregister change the same list that every callback
 * walks.
 */
package ru.pelraro.android.optimum.baseui.activity.extension;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;

/**
 * Передаёт события жизненного цикла всем зарегистрированным расширениям, предназначен для {@link BaseUIExtensions}
 */
public class BaseActivityExtensionManager implements IBaseActivityExtension {
    /**
     * ArrayList keeps insertion order and allows duplicates, so an extension registered twice gets
     * each callback twice.
     */
    private List<IBaseActivityExtension> _extensions = new ArrayList<IBaseActivityExtension>();

    public void registerExtension(IBaseActivityExtension extension) {
        _extensions.add(extension);
    }

    public void unregisterExtension(IBaseActivityExtension extension) {
        // Removes only the first entry equal to the argument; an extension that is not registered
        // leaves the list unchanged.
        _extensions.remove(extension);
    }

    @Override
    public void onStart(BaseActivity activity) {
        // Extensions must not register or unregister from inside a callback, because changing the
        // list during this loop makes the for-each throw ConcurrentModificationException.
        for (IBaseActivityExtension ext : _extensions)
            ext.onStart(activity);
    }

    @Override
    public void onStop(BaseActivity activity) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onStop(activity);
    }

    @Override
    public void onCreate(BaseActivity activity, Bundle state) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onCreate(activity, state);
    }

    @Override
    public void onDestroy(BaseActivity activity) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onDestroy(activity);
    }

    @Override
    public void onResume(BaseActivity activity) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onResume(activity);
    }

    @Override
    public void onPause(BaseActivity activity) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onPause(activity);

    }

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * Unlike the other callbacks, this one receives no activity, only the request code, result
     * code and intent.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        for (IBaseActivityExtension ext : _extensions)
            ext.onResult(requestCode, resultCode, data);
    }

}
