/*
 * Callback that takes no input and returns no result.
 */
package ru.pelraro.android.optimum.logic.states;

public interface ISimpleCallback {
	void callback() ;
}
