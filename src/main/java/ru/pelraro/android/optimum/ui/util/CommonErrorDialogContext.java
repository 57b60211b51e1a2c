/*
 * Backs an error dialog with a fixed message and a list of choices: variants holds string resource
 * ids and callbacks the matching actions, both indexed by the same position.
 */
package ru.pelraro.android.optimum.ui.util;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.ui.states.IErrorContext;

public class CommonErrorDialogContext implements IErrorDialogContext {

	private IErrorDialogCallback [] _callbacks;
	private String _message;
	private int[] _variants;
	
	public CommonErrorDialogContext(
			String message,
			int[] variants,
			IErrorDialogCallback [] callbacks) {
		_callbacks = callbacks;
		_message = message;
		_variants = variants;
	}
	
	@Override
	public String getMessage() {
		return _message;
	}

	@Override
	public int getVariantCount() {
		return _variants.length;
	}

	@Override
	public String getVariantAt(int pos) {
		return OptimumApplication.app().getString(_variants[pos]);
	}

	@Override
	public void onVariantChosen(int pos, IErrorContext dialogProvider) {
		// A null entry means choosing that variant runs nothing; pos must be a valid index into
		// callbacks.
		if (_callbacks[pos] != null)
			_callbacks[pos].callback(dialogProvider);
	}
}
