/*
 * An activity implements this to be told when a ProgressFragment load fails.
 */
package ru.pelraro.android.optimum.baseui.loaders;

public interface IProgressActivity {
    void onException();
}
