/*
 * Callbacks for progress text and completion; completion receives the recorded exception, or null.
 */
package ru.pelraro.android.optimum.printing.printing;

public interface IPrintProgressListener {
    public void onProgress(String text);
    public void onComplete(Exception e);
}
