package ru.pelraro.android.optimum.logic.common;

import android.content.Context;

/**
 * Class for global accessing to objects, connected with Optimum logic.
 *
 */
public class LogicService {

    private static IIntegration _integration = null;

    /**
     * Must be called before reopenDatabase, which otherwise fails with a NullPointerException.
     */
    public static void init(IIntegration pIntegration) {
        _integration = pIntegration;
    }

    /**
     * Delegates to the registered integration.
     */
    public static void reopenDatabase() {
        _integration.reopenDatabase();
    }

    /**
     * The application's context, for resources.
     */
    public static Context getContext() {
        return _integration.getContext();
    }

    /**
     * A string resource of the application's context.
     */
    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Interface of integration with other packages to communicate
     * between them.
     */
    public interface IIntegration {
        /**
         * Reopen database.
         */
        void reopenDatabase();

        Context getContext();
    }
}
