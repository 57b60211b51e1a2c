/*
 * Describes an error dialog: its message, its indexed choices, and what happens when one is
 * chosen.
 */
package ru.pelraro.android.optimum.logic.states;

public interface IErrorDialogContext {
	String getMessage() ;
	int getVariantCount() ;
	String getVariantAt(int index) ;
	void onVariantChosen(int index, IErrorContext dialogProvider) ;
}
