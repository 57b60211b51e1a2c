/*
 * Callback that receives progress messages and one completion call carrying an Exception.
 */
package ru.pelraro.android.optimum.sync.common;

public interface IProgressListener {
	
	void onProgress(String message);
	void onComplete(Exception e);
}
