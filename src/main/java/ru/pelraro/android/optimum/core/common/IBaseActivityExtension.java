package ru.pelraro.android.optimum.core.common;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.BaseActivity;

/**
 * Extension of BaseActivity. Its methods are called with the
 * lifecycle callbacks of the activity it belongs to.
 */
public interface IBaseActivityExtension
{
    /**
     * Every method receives the owning activity, so one extension can serve several activities.
     */
    public void onCreate(BaseActivity activity, Bundle savedInstances);
    public void onStart(BaseActivity activity);
    public void onResume(BaseActivity activity);
    public void onPause(BaseActivity activity);
    public void onStop(BaseActivity activity);
    public void onDestroy(BaseActivity activity);
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus);
}
