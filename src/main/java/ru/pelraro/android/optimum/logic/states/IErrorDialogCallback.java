/*
 * Action run when an error dialog choice is picked, given the dialog provider.
 */
package ru.pelraro.android.optimum.logic.states;

public interface IErrorDialogCallback {
	void callback(IErrorContext dialogProvider) ;
}
