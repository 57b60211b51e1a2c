package ru.pelraro.android.optimum.ui.states;

/**
 * Represents an objects, which can show an error dialog.
 */
public interface IErrorDialogProvider
{
	/**
	 * Implementers decide which error is shown; the call takes no arguments.
	 */
	void showErrorDialog();
}
