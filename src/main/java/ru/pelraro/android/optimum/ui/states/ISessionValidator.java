/*
 * Saves a session against an error context, calling one callback on success and another to show
 * errors; the flag tells whether a back action started the save.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.ui.common.ISaveCallback;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;

public interface ISessionValidator
{
	IErrorDialogContext getErrorContext();
	void saveSession(IErrorContext errorContext,
					 ISaveCallback savingOk,
					 ISaveCallback showErrors,
					 boolean fromBackAction);
}
