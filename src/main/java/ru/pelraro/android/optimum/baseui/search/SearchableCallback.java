/*
 * Notifications sent when a search starts and when it completes.
 */
package ru.pelraro.android.optimum.baseui.search;

public interface SearchableCallback {
	
	public void onSearchStarted();
	public void onSearchCompleted();	
}
