/*
 * Turns the single-line editor inherited from StringEditDialogFragment into a multi-line text
 * area. newInstance stores the caller's Bundle as the fragment arguments, and createEditText takes
 * the parent's EditText and changes its layout and input settings before returning it.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog with text edit area.
 */
public class TextEditDialogFragment extends StringEditDialogFragment {

	public static TextEditDialogFragment newInstance(Bundle params) {

		TextEditDialogFragment f = new TextEditDialogFragment();

        f.setArguments(params);
        return f;
    }
	protected EditText createEditText() {

		EditText text = super.createEditText();
		// A weight of 1 lets the field share the spare space of its LinearLayout parent along that
		// layout's orientation.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1
				);
		text.setLayoutParams(lp);
		
		text.setSingleLine(false);
		// With no enter action, the Enter key inserts a line break instead of firing an editor
		// action.
		text.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		text.setInputType(InputType.TYPE_CLASS_TEXT 
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE
				);
		
		text.setMinLines(5);
		text.setGravity(Gravity.TOP);
		
		return text;
	}
}
