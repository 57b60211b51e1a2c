/*
 * Callback that runs when InitializeAsyncTask has finished its runnables.
 */
package ru.pelraro.android.optimum.ui.states.initialization;

public interface IAsyncInitializationListener {

    void onInitializationComplete();
}
