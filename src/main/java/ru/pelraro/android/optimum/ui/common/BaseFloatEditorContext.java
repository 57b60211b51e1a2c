/*
 * Supplies default string-editor answers for decimal input: no masking, number keyboard with
 * decimal point, nothing done when editing ends.
 */
package ru.pelraro.android.optimum.ui.common;

import android.view.inputmethod.EditorInfo;

public abstract class BaseFloatEditorContext implements IStringEditorContext {

	public boolean isPassword() {
		return false;
	}
	
	public int inputTypeFlags() {
		return EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
	}

	public void onEndEdit() { }

}
