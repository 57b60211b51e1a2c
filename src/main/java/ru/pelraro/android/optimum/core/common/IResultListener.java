package ru.pelraro.android.optimum.core.common;

/**
 * Callback for a long-running operation: zero or more progress messages, then one completion.
 */
public interface IResultListener
{
    public abstract void onProgress(String msg);
    //@param error is null on success/ exception on failure
    public abstract void onComplete(Object response, Exception error);
}
