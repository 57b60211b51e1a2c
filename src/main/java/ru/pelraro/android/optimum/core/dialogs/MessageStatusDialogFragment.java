/*
 * Lets the user pick a status from a supplied list, a begin date and a comment, and hands the
 * choice back to the target fragment. Values come from the arguments with any saved state merged
 * over them, and the listeners keep the status, date and comment fields current as the user edits.
 * The date row shows only for a status that Message.isStatusDeferred accepts. Tapping it opens a
 * calendar dialog whose answer comes back through onActivityResult. OK writes the chosen values
 * into the argument bundle before sending it, while Cancel, back or touching outside send the
 * bundle without writing them.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Message;

public class MessageStatusDialogFragment extends BaseDialogFragment
{
	/**
	 * Request code the calendar dialog answers with; onActivityResult checks it to tell the date
	 * result apart from any other.
	 */
	public static final int DIALOG_DATE_PICKER = 1000;
	
	public static final String KEY_STATUS_LIST = "key_status_list";
	public static final String KEY_STATUS_ID = "key_status_id";
	public static final String KEY_DATE_BEGIN = "key_date_begin";
	public static final String KEY_COMMENT = "key_comment";
	
	private Spinner _statusSpinner;
	private TextView _dateLabel;
	private EditText _commentEdit;

	private ArrayList<IValue> _statuses;
	private int _statusId;
	private Date _dateBegin;
	private String _comment;
	private ArrayAdapter<IValue> _adapterStatus;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Saved values are merged into the arguments bundle itself, so they replace the originals
		// there and also travel in any later result.
		if (savedInstanceState != null)
			args.putAll(savedInstanceState);
		parseArguments(args);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.msg_message_status_caption));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_message_status, null);

		_statusSpinner = (Spinner)view.findViewById(R.id.statuses);
		_dateLabel = (TextView)view.findViewById(R.id.dateLabel);		
		_commentEdit = (EditText)view.findViewById(R.id.comment);
		
		
		_adapterStatus = new ArrayAdapter<IValue>(getActivity(), android.R.layout.simple_list_item_1, _statuses);
		_statusSpinner.setAdapter(_adapterStatus);
		// Preselects the entry whose id matches; with no match the spinner keeps its default
		// position.
		for (int i = 0; i < _statuses.size(); i ++)
		{
			if (_statuses.get(i).id() == _statusId)
			{
				_statusSpinner.setSelection(i);
				break;
			}
		}

		_statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
			{
				_statusId = _adapterStatus.getItem(position).id();
				showStatusMode();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// -1 marks no status, the same default parseArguments uses when none is given.
				_statusId = -1;
			}
		});
		
		_dateLabel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDatePicker();
			}
		});
		
		updateDatesView();
		_commentEdit.setText(_comment);
		_commentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				_comment = s.toString();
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

		showStatusMode();
		
		builder.setView(view);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(Activity.RESULT_OK);
			}
		});
		
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				sendResult(Activity.RESULT_CANCELED);
			}
		});
		
		return builder.create();
	}

	private void updateDatesView()
	{
		_dateLabel.setText(getString(R.string.message_date_label, 
				_dateBegin == null ? getString(R.string.not_set) : ToString.date(_dateBegin)));
	}
	
	public static MessageStatusDialogFragment newInstance(Bundle arguments)
	{
		final MessageStatusDialogFragment dialog = new MessageStatusDialogFragment();
		dialog.setArguments(arguments);
		return dialog;
	}

	private void showDatePicker()
	{
		Bundle args = new Bundle();
		args.putInt("title_resid", R.string.date);
		
		if (_dateBegin != null)
			args.putLong("date_value", _dateBegin.getTime());
		// The earliest selectable date is DateUtils.nowDate(), the same floor parseArguments
		// clamps to.
		args.putLong("date_min_value", DateUtils.nowDate().getTime());
		args.putBoolean("is_quick_mode", true);
		args.putBoolean("show_clear_button", true);
		DialogsFragment.calendarDialog(this, DIALOG_DATE_PICKER, args);
	}
	
   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a confirmed date result is handled here: a date_value of 0 or less, or a missing
		// one, clears the date, and the date row's visibility is then refreshed.
		if (resultCode == Activity.RESULT_OK && requestCode == DIALOG_DATE_PICKER)
		{
        	Bundle args = data.getBundleExtra("KEY_BUNDLE");
        	long value = args.getLong("date_value");
        	_dateBegin = value > 0 ? new Date(value) : null;
        	updateDatesView();
    		showStatusMode(); 
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
   	
	private void showStatusMode()
	{
		boolean isDeferred = Message.isStatusDeferred(_statusId); 
		_dateLabel.setVisibility(isDeferred ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_DATE_BEGIN, _dateBegin == null ? -1 : _dateBegin.getTime());
		outState.putString(KEY_COMMENT, _comment);
		outState.putInt(KEY_STATUS_ID, _statusId);
	}

	/**
	 * Back or touching outside reports RESULT_CANCELED without calling dismiss, since the dialog
	 * is already being cancelled.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		setResult(Activity.RESULT_CANCELED);
	}
	
	protected void parseArguments(Bundle args)
	{
		if (args.containsKey(KEY_STATUS_LIST))
			_statuses = (ArrayList<IValue>) args.getSerializable(KEY_STATUS_LIST);
		else
			_statuses = new ArrayList<IValue>();

		_statusId = args.getInt(KEY_STATUS_ID, -1);

		if (args.containsKey(KEY_DATE_BEGIN))
		{
			long value = args.getLong(KEY_DATE_BEGIN);
			// A value of zero or less, such as the -1 sent back for no date, means no date.
			_dateBegin = value > 0 ? new Date(value) : null;
		}
		
		Date minDate = DateUtils.nowDate();
		// A begin date earlier than DateUtils.nowDate() is moved up to it, so a past date never
		// reaches the label or the result.
		if (_dateBegin != null && _dateBegin.before(minDate))
			_dateBegin = minDate;

		_comment = args.getString(KEY_COMMENT);
	}

	/**
	 * Sends the arguments bundle to the target's onActivityResult; only RESULT_OK first writes the
	 * chosen date (-1 for none), comment and status id into it. Without a target nothing is sent.
	 */
	protected void setResult(int result)
	{
		if (getTargetFragment() == null)
			return;

		Intent intent = new Intent();
		Bundle bundle = getArguments();
		
		if (result == Activity.RESULT_OK)
		{
			bundle.putLong(KEY_DATE_BEGIN, _dateBegin == null ? -1 : _dateBegin.getTime());
			bundle.putString(KEY_COMMENT, _comment);
			bundle.putInt(KEY_STATUS_ID, _statusId);
		}
		
		intent.putExtra("KEY_BUNDLE", bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
	}

	
	/**
	 * Used by both buttons: reports the result and then closes the dialog.
	 */
	protected void sendResult(int result)
	{
		setResult(result);
		dismiss();
	}
}
