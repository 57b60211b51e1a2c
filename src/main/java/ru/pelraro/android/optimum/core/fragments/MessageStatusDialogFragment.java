/*
 * Dialog for setting a message's status: a spinner of statuses, a comment field, and a start date
 * that is shown only for deferred statuses and chosen through a calendar dialog. parseArguments
 * fills the fields from the arguments merged with saved state, and the widget listeners keep them
 * current. setResult writes them back into the arguments bundle and passes it to the target
 * fragment's onActivityResult. OK and Cancel both go through sendResult, which also dismisses the
 * dialog.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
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

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.filter.CalendarFragment;
import ru.pelraro.android.optimum.logic.Message;

public class MessageStatusDialogFragment extends DialogFragment {
	
	public static final String KEY_STATUS_LIST = "key_status_list";
	public static final String KEY_COMMENT = "key_comment";
	public static final String KEY_DATE_BEGIN = "key_date_begin";
	public static final String KEY_STATUS_ID = "key_status_id";
	
	/**
	 * Request code for the calendar dialog; its result comes back through this fragment's
	 * onActivityResult.
	 */
	public static final int DIALOG_DATE_PICKER = 1000;

	private ArrayList<IValue> _statuses;
	private ArrayAdapter<IValue> _adapterStatus;
	private String _comment;
	private Date _dateBegin;
	private int _statusId;

	private Spinner _statusSpinner;
	private EditText _commentEdit;
	private TextView _dateLabel;

	/**
	 * Fills the label template with the chosen date or the not-set text.
	 */
	private void updateDatesView() {
		_dateLabel.setText(getString(R.string.message_date_label,
				_dateBegin == null ? getString(R.string.not_set) : ToString.date(_dateBegin)));
	}
	
	public static MessageStatusDialogFragment newInstance(Bundle args) {
		MessageStatusDialogFragment fragment = new MessageStatusDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Saved state overrides the arguments. The old date is removed first because
		// onSaveInstanceState writes KEY_DATE_BEGIN only when a date is set, so a cleared date
		// would otherwise return from the arguments.
		if (savedInstanceState != null) {
			args.remove(KEY_DATE_BEGIN);
			args.putAll(savedInstanceState);
		}
		parseArguments(args);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.msg_message_status_caption));

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.dialog_message_status, null);

		_statusSpinner = (Spinner) dialogView.findViewById(R.id.statuses);
		_dateLabel = (TextView) dialogView.findViewById(R.id.dateLabel);
		_commentEdit = (EditText) dialogView.findViewById(R.id.comment);

		_adapterStatus = new ArrayAdapter<IValue>(getActivity(),
				android.R.layout.simple_list_item_1, _statuses);
		_statusSpinner.setAdapter(_adapterStatus);
		
		// Preselects the row whose id matches _statusId; with no match, for example -1, no
		// selection is made here.
		for (int i = 0; i < _statuses.size(); i++) {
			if (_statuses.get(i).id() == _statusId) {
				_statusSpinner.setSelection(i);
				break;
			}
		}

		_statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// Any status change re-evaluates whether the date label is shown.
				_statusId = _adapterStatus.getItem(pos).id();
				
				showStatusMode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// -1 means no status, the same default parseArguments uses.
				_statusId = -1;
			}
		});
		
		_dateLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showDatePicker();
			}
		});

		// The label, comment text and date visibility all reflect the parsed state before the
		// dialog is built.
		updateDatesView();
		_commentEdit.setText(_comment);
		_commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence c, int arg1, int arg2,
					int arg3) {
				// Keeps _comment in step with every edit, so onSaveInstanceState and setResult see
				// the current text.
				_comment = c.toString();
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
		});
		
		showStatusMode();

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendResult(Activity.RESULT_OK);
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendResult(Activity.RESULT_CANCELED);
					}
				});
		
		return builder.create();
	}

	/**
	 * Show the date picker
	 * 
	 */
	private void showDatePicker() {
		Bundle dialogBundle = new Bundle();

		dialogBundle.putInt("title_resid", R.string.date);
		if (_dateBegin != null) {
			dialogBundle.putLong("date_value", _dateBegin.getTime());
		}
		
		// set min value
		dialogBundle.putLong("date_min_value",
				DateUtils.nowDate().getTime());
		dialogBundle.putBoolean("is_quick_mode", true);
		dialogBundle.putBoolean("show_clear_button",
				true);
		DialogsFragment.calendarDialog(this, DIALOG_DATE_PICKER, dialogBundle);
	}
	CalendarFragment.OnDateSelectedListener _listener = new CalendarFragment.OnDateSelectedListener() {
		@Override
		public void onDateSelected(DatePeriod date) {}

		@Override
		public boolean onYearOrMonthChanged(Date newDate) {
			return true;
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case DIALOG_DATE_PICKER: {

			if (resultCode == Activity.RESULT_OK) {

				// The calendar returns its values in the "KEY_BUNDLE" extra. A date_value of 0 or
				// less, including a missing key, clears the date.
				Bundle resultBundle = data.getBundleExtra("KEY_BUNDLE");

				long date = resultBundle.getLong("date_value");
				_dateBegin = date > 0 ? new Date(date) : null;

				updateDatesView();
				showStatusMode();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}

			break;
		}

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private void showStatusMode() {
		_dateLabel.setVisibility(Message.isStatusDeferred(_statusId) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_dateBegin != null) {
			outState.putLong(KEY_DATE_BEGIN, _dateBegin.getTime());
		}
		outState.putString(KEY_COMMENT, _comment);
		outState.putInt(KEY_STATUS_ID, _statusId);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back-press cancel reports RESULT_CANCELED without copying the edits into the result.
		setResult(Activity.RESULT_CANCELED);
	}

	protected void parseArguments(Bundle params) {

		//statuses list
		if (params.containsKey(KEY_STATUS_LIST)) {
			_statuses = (ArrayList<IValue>) params.getSerializable(KEY_STATUS_LIST);
		} else {
			_statuses = new ArrayList<IValue>();
		}

		// status
		_statusId = params.getInt(KEY_STATUS_ID, -1);

		// A past start date is raised to DateUtils.nowDate(), for example yesterday becomes today.
		if (params.containsKey(KEY_DATE_BEGIN)) {
			_dateBegin = new Date(params.getLong(KEY_DATE_BEGIN));
		}

		Date today = DateUtils.nowDate();
		if (_dateBegin != null && _dateBegin.before(today))
			_dateBegin = today;

		_comment = params.getString(KEY_COMMENT);
	}

	protected void setResult(int resultCode) {
		// Without a target fragment, nothing is reported.
		if (getTargetFragment() == null)
			return;

		Intent data = new Intent();

		// Results are written into the fragment's own arguments bundle. On OK, the three values
		// are added; on cancel, the arguments are sent back unchanged.
		Bundle params = getArguments();

		if (resultCode == Activity.RESULT_OK) {
			// A missing date is sent as -1.
			params.putLong(KEY_DATE_BEGIN, _dateBegin == null ? -1 : _dateBegin.getTime());
			params.putString(KEY_COMMENT, _comment);
			params.putInt(KEY_STATUS_ID, _statusId);
		}

		data.putExtra("KEY_BUNDLE", params);

		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, data);
	}

	protected void sendResult(int resultCode) {
		setResult(resultCode);
		dismiss();
	}
}
