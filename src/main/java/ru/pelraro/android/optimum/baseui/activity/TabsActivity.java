package ru.pelraro.android.optimum.baseui.activity;

/**
 * Implemented by activities that host tabs which can be frozen in place.
 */
public interface TabsActivity {
	/**
	 * Freezes all tabs if this parameter is true and thaws them out if it is false
	 */
	public void freezeTab(boolean freeze);
}
