/*
 * A single action an error dialog runs for one chosen variant.
 */
package ru.pelraro.android.optimum.ui.util;

import ru.pelraro.android.optimum.ui.states.IErrorContext;

public interface IErrorDialogCallback {
	void callback(IErrorContext dialogProvider);
}
