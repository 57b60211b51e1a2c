/*
 * Supplies default string-editor answers for plain text input: no masking, text keyboard, nothing
 * done when editing ends.
 */
package ru.pelraro.android.optimum.ui.common;

import android.view.inputmethod.EditorInfo;

public abstract class BaseStringEditorContext implements IStringEditorContext {
	
	public boolean isPassword() {
		return false;
	}

	public int inputTypeFlags() {
		return EditorInfo.TYPE_CLASS_TEXT;
	}

	public void onEndEdit() { }
}
