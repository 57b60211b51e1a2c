/*
 * Narrows the base string-edit dialog to a multi-line editor. Only the EditText built by the
 * parent is adjusted; everything else comes from StringEditDialogFragment.
 */
package ru.pelraro.android.optimum.core.dialogs;

import ru.pelraro.android.optimum.baseui.dialog.StringEditDialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * This will show a text edit dialog to get a string value
 */
public class TextEditDialogFragment extends StringEditDialogFragment {

	public static TextEditDialogFragment newInstance(Bundle args) {
		TextEditDialogFragment dialog = new TextEditDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	protected EditText createEditText() {
		EditText edittext = super.createEditText();
		
		// Weight 1.0 lets the field take the spare space of its LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		
		edittext.setLayoutParams(params);
		edittext.setSingleLine(false);
		// With no enter action, the Enter key inserts a line break instead of triggering an IME
		// action.
		edittext.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edittext.setMinLines(5);
	    edittext.setGravity(Gravity.TOP);
	    return edittext;
	}
}
