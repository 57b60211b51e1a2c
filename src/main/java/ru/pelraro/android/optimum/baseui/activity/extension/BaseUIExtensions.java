/*
 * Process-wide holder for a single extension manager, created on first getInstance call; get
 * returns null until set is called, and each set replaces the earlier manager.
 */
package ru.pelraro.android.optimum.baseui.activity.extension;

/**
 * Менеджер расширений GUI, предоставляет возможность встраивать в жизненный цикл
 * {@link ru.pelraro.android.optimum.baseui.activity.BaseActivity} дополнительную логику
 */
public class BaseUIExtensions {

    private BaseActivityExtensionManager _extensionManager;

    private static BaseUIExtensions _instance;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private BaseUIExtensions() {
    }

    public void set(BaseActivityExtensionManager extensionManager) {
        _extensionManager = extensionManager;
    }

    public BaseActivityExtensionManager get() {
        return _extensionManager;
    }

    public static BaseUIExtensions getInstance() {
        if (_instance == null)
            _instance = new BaseUIExtensions();

        return _instance;
    }
}
