/*
 * Supplies CoreService with application state: whether synchronization is running, read from the
 * application object, and the search authority string from resources.
 */
package ru.pelraro.android.optimum.integration;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.CoreService;

/**
 * Integration for ru.pelraro.android.optimum.core.CoreService.
 */
public class CoreIntegration implements CoreService.IIntegration {

    @Override
    public boolean isSynchronizationStarted() {
        return OptimumApplication.app().isSynchronizationStarted();
    }

    @Override
    public String getSearchProvider() {
        return OptimumApplication.app().getString(R.string.search_authority);
    }
}
