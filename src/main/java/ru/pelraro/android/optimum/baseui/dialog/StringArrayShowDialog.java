/*
 * Pages through a string array one entry at a time in an AlertDialog, with the title showing the
 * position as "(n/total)". The Prev and Next buttons get their click handlers in onShow, so paging
 * does not close the dialog; the neutral OK button reports the current index to the target
 * fragment and closes. The current index survives recreation through saved state and otherwise
 * starts at selected_position.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class StringArrayShowDialog extends BaseDialogFragment
{
	private String              _title;
	private String[]            _array;
	private int                 _index           = -1;
	private int                 _icon;
	private boolean             _isCancelable    = false;
	private boolean             _isMessageAsHtml = false;

	/**
	 * -1 means no saved state, so parseArguments takes the start index from the arguments instead.
	 */
	private int                 _savedIndex      = -1;
	private static final String KEY_SAVED_INDEX  = "key_saved_index";

	public static StringArrayShowDialog newInstance(Bundle arguments)
	{
		StringArrayShowDialog dialog = new StringArrayShowDialog();
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			_savedIndex = savedInstanceState.getInt(KEY_SAVED_INDEX, -1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_SAVED_INDEX, _index);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		parseArguments(getArguments());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(HtmlUtil.fromHtml(_title));
		// An empty message is set so the dialog has a message area that updateMessageAndButtons
		// fills in later.
		builder.setMessage("");
		// icon_resid defaults to -1, so only a positive resource id sets an icon.
		if (_icon > 0)
			builder.setIcon(_icon);

		setCancelable(_isCancelable);

		builder.setNeutralButton(R.string.baseui_btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(DialogInterface.BUTTON_POSITIVE);
			}
		});
		// No listeners are passed here, because a builder listener would close the dialog on
		// click; onShow replaces them with handlers that keep it open.
		builder.setNegativeButton(R.string.baseui_btn_prev, null);
		builder.setPositiveButton(R.string.baseui_btn_next, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// getButton returns the buttons only once the dialog is shown, which is why this
				// wiring happens in onShow.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The index changes only within bounds, so a click at either end
								// just redraws the same entry.
								if (hasNextMessage())
									_index++;

								updateMessageAndButtons(alertDialog);
							}
						});
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (hasPrevMessage())
									_index--;

								updateMessageAndButtons(alertDialog);
							}
						});
				updateMessageAndButtons(alertDialog);
			}
		});
		return alertDialog;
	}

	/**
	 * Back or outside-touch cancel still reports BUTTON_POSITIVE, storing the current index, just
	 * as OK does.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		setResult(DialogInterface.BUTTON_POSITIVE);
	}

	private void parseArguments(Bundle arguments)
	{
		if (arguments.containsKey("title_resid"))
			_title = getString(arguments
					.getInt("title_resid"));
		else if (arguments.containsKey("title"))
			_title = arguments.getString("title");

		if (arguments.containsKey("string_array"))
		{
			_array = arguments.getStringArray("string_array");
		}

		_icon = arguments.getInt("icon_resid", -1);

		_isCancelable = arguments.getBoolean(
				"cancelable", true);

		// A restored index takes precedence over the caller's start position, which defaults to 0.
		if (_savedIndex == -1)
			_index = arguments.getInt("selected_position", 0);
		else
			_index = _savedIndex;

		_isMessageAsHtml = arguments.getBoolean(
				"message_as_html", false);
	}

	private void sendResult(int resultCode)
	{
		setResult(resultCode);
		dismiss();
	}

	/**
	 * Only a positive result writes selected_position into the arguments bundle before it is sent.
	 */
	private void setResult(int resultCode)
	{
		Fragment targetFragment = getTargetFragment();
		if (targetFragment == null)
			return;

		Bundle bundle = getArguments();
		if (resultCode == DialogInterface.BUTTON_POSITIVE)
			bundle.putInt("selected_position", _index);

		Intent result = new Intent();
		result.putExtra("KEY_BUNDLE", bundle);
		targetFragment.onActivityResult(getTargetRequestCode(), resultCode, result);
	}

	private void updateMessageAndButtons(AlertDialog alertDialog)
	{
		// Example: _index 2 with 5 entries gives "Title (3/5)". Locale.US keeps the numbers in
		// ASCII digits.
		alertDialog.setTitle(HtmlUtil.fromHtml(String.format(Locale.US, "%s (%d/%d)", _title,
				_index + 1, _array.length)));
		if (_isMessageAsHtml)
		{
			final TextView messageTextView = ((TextView) alertDialog
					.findViewById(android.R.id.message));

			// Makes links in the HTML message clickable.
			messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
			alertDialog.setMessage(HtmlUtil.toHtml(_array[_index],
							getContext(), messageTextView, false));
		}
		else
		{
			alertDialog.setMessage(_array[_index]);
		}

		Button next = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// With 5 entries, Next is enabled for indices 0 to 3 and Prev for indices 1 to 4.
		next.setEnabled(hasNextMessage());
		Button prev = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		prev.setEnabled(hasPrevMessage());
	}

	private boolean hasNextMessage()
	{
		return _index < _array.length - 1;
	}

	private boolean hasPrevMessage()
	{
		return _index > 0;
	}
}
