/*
 * Gives LogicService the application object as its Context, plus a way to reopen the database
 * through the shared database manager under the name "optimum".
 */
package ru.pelraro.android.optimum.integration;

import android.content.Context;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.common.LogicService;

/**
 * Integration for ru.pelraro.android.optimum.logic.common.LogicService.
 */
public class LogicIntegration implements LogicService.IIntegration {

    @Override
    public void reopenDatabase() {
        Services.getDatabaseManager().reopenDatabase("optimum");
    }

    @Override
    public Context getContext() {
        return OptimumApplication.app();
    }
}
