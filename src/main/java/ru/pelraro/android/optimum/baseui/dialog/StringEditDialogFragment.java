/*
 * Edits one string in a single EditText inside an AlertDialog, set up from arguments: title,
 * initial string_value, password, HTML, long-text mode and max_length. Every text change is copied
 * into _value, serialized to HTML in HTML mode. Saved state stores _value under
 * SAVED_STRING_VALUE, and on recreation it is merged into the arguments. OK sends
 * DialogInterface.BUTTON_POSITIVE and cancel or back sends 0; both return the arguments with
 * string_value replaced by the current text under "KEY_BUNDLE" to the target fragment.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class StringEditDialogFragment extends BaseDialogFragment
{
	private String _title;
	private String _value;
	private boolean _isPassword;
	private boolean _isHtml;
	private int		_maxLength;
	private boolean isLongTextMode;

	public static final String SAVED_STRING_VALUE   = "SAVED_STRING_VALUE";

	public static final String IS_PASSWORD          = "IS_PASSWORD";
	public static final String IS_HTML              = "IS_HTML";
	public static final String IS_LONG_TEXT_MODE    = "IS_LONG_TEXT_MODE";

	public static StringEditDialogFragment newInstance(Bundle arguments)
	{
		StringEditDialogFragment dialog = new StringEditDialogFragment();
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();

		// Merging saved state into the arguments makes parseArguments find SAVED_STRING_VALUE, so
		// the edited text is restored instead of the original string_value.
		if (savedInstanceState != null)
			arguments.putAll(savedInstanceState);

		parseArguments(arguments);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(HtmlUtil.fromHtml(_title));

		EditText view = createEditText();

		// In HTML mode the stored HTML is shown as styled text, matching the conversion back in
		// the watcher below.
		if (_isHtml)
			view.setText(HtmlUtil.fromHtmlWithoutTrailingNewline(getValue()));
		else
			view.setText(getValue());

		view.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// In HTML mode the whole styled text is serialized, not just the plain characters
				// in s.
				if (_isHtml)
					setValue(HtmlUtil.toHtmlWithoutTrailingNewline(view.getText()));
				else
					setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		builder.setView(view);

		builder.setPositiveButton(R.string.baseui_btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(DialogInterface.BUTTON_POSITIVE);
			}
		});

		builder.setNegativeButton(R.string.baseui_btn_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(0);
			}
		});

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		sendResult(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// A null value is saved as an empty string.
		outState.putString(SAVED_STRING_VALUE, _value == null ? "" : _value);
		super.onSaveInstanceState(outState);
	}

	protected String getValue()
	{
		return _value;
	}

	protected void setValue(String value)
	{
		_value = value == null ? "" : value;
	}

	protected EditText createEditText()
	{
		EditText view = new EditText(getActivity());
		// Long-text mode fills the remaining height, allows several lines with at least 10 shown,
		// starts text at the top and scrolls inside the field.
		if (isLongTextMode)
		{
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
			view.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			view.setMinLines(10);
			view.setGravity(Gravity.TOP);
			view.setVerticalScrollBarEnabled(true);
			view.setMovementMethod(new ScrollingMovementMethod());
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		// Setting the password type replaces the whole input type, so the multi-line flag from
		// long-text mode is dropped when both are set.
		if (_isPassword)
			view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// A limit of 0 or less means no length filter.
		if (_maxLength > 0)
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(_maxLength) });
		return view;
	}

	protected void parseArguments(Bundle arguments)
	{
		if (arguments.containsKey("title_resid"))
			_title = getString(arguments
					.getInt("title_resid"));
		else if (arguments.containsKey("title"))
			_title = arguments.getString("title");

		if (arguments.containsKey(SAVED_STRING_VALUE))
			_value = arguments.getString(SAVED_STRING_VALUE);
		else
			_value = arguments.getString("string_value", "");

		_isPassword = arguments.getBoolean(IS_PASSWORD, false);
		_isHtml = arguments.getBoolean(IS_HTML, false);

		isLongTextMode = arguments.getBoolean(IS_LONG_TEXT_MODE, false);
		// The default limit is 250 characters, or no limit in long-text mode.
		_maxLength = arguments.getInt("max_length",
				isLongTextMode ? 0 : 250);
	}

	/**
	 * Cancel also sends the current text, so the receiver must check resultCode. BUTTON_POSITIVE
	 * is -1, which equals Activity.RESULT_OK. With no target fragment, nothing is sent.
	 */
	protected void sendResult(int resultCode)
	{
		Fragment targetFragment = getTargetFragment();
		if (targetFragment == null)
			return;

		Intent result = new Intent();
		Bundle bundle = getArguments();
		bundle.remove("string_value");
		bundle.putString("string_value", _value);

		result.putExtra("KEY_BUNDLE", bundle);
		targetFragment.onActivityResult(getTargetRequestCode(), resultCode, result);
	}

}
