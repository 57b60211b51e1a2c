/*
 * Supplies an error dialog's message and indexed variants, and handles the chosen index.
 */
package ru.pelraro.android.optimum.ui.util;

import ru.pelraro.android.optimum.ui.states.IErrorContext;

public interface IErrorDialogContext {
	String getMessage();
	int getVariantCount();
	String getVariantAt(int pos);
	void onVariantChosen(int pos, IErrorContext dialogProvider);
}
