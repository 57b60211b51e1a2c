/*
 * Callbacks from a fiscal device for start, failure and completion.
 */
package ru.pelraro.android.optimum.printing.fiscal;

public interface IListener {
    void onError(Exception e);

    void onComplete();

    void onStart();
}
