/*
 * Callback handed to the upload body; it gets progress as an int percentage.
 */
package ru.pelraro.android.inspector.cloud.model;

public interface ProgressCallback {

        public void onProgressUpdate(int percentage);
}
