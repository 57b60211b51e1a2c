/*
 * Forwards each lifecycle callback, and window focus changes, to the core's extension manager from
 * Services. The call is skipped when none is returned. Start-up callbacks (onCreate, onStart,
 * onResume, onWindowFocusChanged) call super first and the extensions after. Tear-down callbacks
 * (onPause, onStop, onDestroy) call the extensions first and super last. Extensions therefore
 * always see an activity whose base class has already started and has not yet been torn down.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.states.BaseActivityExtensionManager;
import ru.pelraro.android.optimum.core.states.Services;

/**
 * Базовая активность экранов ядра: к поведению {@link ru.pelraro.android.optimum.baseui.activity.BaseActivity}
 * добавляет вызовы расширений ядра (таймеры рабочего времени, блокировки GPS), которые
 * приложение регистрирует в сервисе "base_activity_extension_manager".
 */
public abstract class BaseActivity extends ru.pelraro.android.optimum.baseui.activity.BaseActivity {

    /**
     * Looked up on every callback instead of being kept in a field, so each call uses whatever
     * Services returns at that moment.
     */
    private static BaseActivityExtensionManager getExtensionManager() {
        return Services.getBaseActivityExtensionManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onResume(this);
    }

    @Override
    protected void onPause() {
        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onPause(this);

        super.onPause();
    }

    @Override
    protected void onStop() {
        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onStop(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onDestroy(this);

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        BaseActivityExtensionManager extensions = getExtensionManager();
        if (extensions != null)
            extensions.onWindowFocusChanged(this, hasFocus);
    }
}
