/*
 * Holds a fixed error dialog: a message, choices given as string resource ids, and a callback for
 * each choice, matched by index.
 */
package ru.pelraro.android.optimum.logic.states;

import ru.pelraro.android.optimum.logic.common.LogicService;

public class CommonErrorDialogContext implements IErrorDialogContext {
	private IErrorDialogCallback[] _callbacks ;
	private String _message ;
	private int[] _variants ;
	
	public CommonErrorDialogContext(String message, 
			int[] variants, 
			IErrorDialogCallback[] callbacks) {
		_callbacks = callbacks ;
		_message = message ;
		_variants = variants ;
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
	public String getVariantAt(int index) {
		// Each choice label is resolved to text through LogicService's context on every call.
		int resId = _variants[index] ;
		return LogicService.getContext().getString(resId) ;
	}

	@Override
	public void onVariantChosen(int index, IErrorContext dialogProvider) {
		// A null entry makes that choice do nothing, and a callbacks array shorter than variants
		// throws for the missing indexes.
		if (_callbacks[index] != null){
			_callbacks[index].callback(dialogProvider);
		}
	}
	
}
