/*
 * Something that can show an error dialog when asked.
 */
package ru.pelraro.android.optimum.logic.states;

public interface IErrorContext {
	void showErrorDialog() ;
}
