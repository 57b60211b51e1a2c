/*
 * Builds an alert dialog with a status spinner and a comment field, whose values are kept in
 * _statusId and _comment as the user edits them. The state comes from the arguments and, after
 * recreation, from the saved instance state, which overrides them; onSaveInstanceState writes it
 * back under the same keys. OK, Cancel and a cancelled dialog all end in setResult, which reports
 * through the target fragment's onActivityResult. Only OK adds the chosen status and comment.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.databinding.DialogEventStatusBinding;

/**
 * Choice of an event's new status with a comment. The result goes to the target fragment as
 * "KEY_BUNDLE" with "key_status_id" and "key_comment".
 */
public class EventStatusDialogFragment extends DialogFragment {

	public static final String KEY_STATUS_LIST = "key_status_list";
	public static final String KEY_COMMENT = "key_comment";
	public static final String KEY_STATUS_ID = "key_status_id";

	private ArrayList<IValue> _statuses;
	private ArrayAdapter<IValue> _adapterStatus;
	private String _comment;
	private int _statusId;

	public static EventStatusDialogFragment newInstance(Bundle args) {
		EventStatusDialogFragment fragment = new EventStatusDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (savedInstanceState != null) {
			// Saved values are merged into the arguments bundle itself, so the restored status and
			// comment win over the initial ones.
			args.putAll(savedInstanceState);
		}
		parseArguments(args);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.event_status));

		DialogEventStatusBinding binding = DialogEventStatusBinding.inflate(getActivity().getLayoutInflater());

		_adapterStatus = new ArrayAdapter<IValue>(getActivity(),
				android.R.layout.simple_list_item_1, _statuses);
		binding.statuses.setAdapter(_adapterStatus);

		// Preselects the first status whose id equals _statusId; with -1 or an unknown id, the
		// spinner keeps its default first item.
		for (int i = 0; i < _statuses.size(); i++) {
			if (_statuses.get(i).id() == _statusId) {
				binding.statuses.setSelection(i);
				break;
			}
		}

		binding.statuses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				_statusId = _adapterStatus.getItem(pos).id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// -1 means no status is chosen.
				_statusId = -1;
			}
		});

		binding.comment.setText(_comment);
		binding.comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				// Keeps every edit, so a rotation and the OK button both see the latest text.
				_comment = c.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		builder.setView(binding.getRoot());
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendResult(Activity.RESULT_OK);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendResult(Activity.RESULT_CANCELED);
			}
		});

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_STATUS_ID, _statusId);
		outState.putString(KEY_COMMENT, _comment);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog, for example with back, bypasses the buttons, so the target still
		// hears RESULT_CANCELED; no dismiss is needed because the dialog is already closing.
		setResult(Activity.RESULT_CANCELED);
	}

	@SuppressWarnings("unchecked")
	protected void parseArguments(Bundle params) {
		if (params.containsKey(KEY_STATUS_LIST)) {
			_statuses = (ArrayList<IValue>) params.getSerializable(KEY_STATUS_LIST);
		} else {
			_statuses = new ArrayList<IValue>();
		}
		// A missing id gives -1 and a missing comment gives null; setResult later sends a null
		// comment as an empty string.
		_statusId = params.getInt(KEY_STATUS_ID, -1);
		_comment = params.getString(KEY_COMMENT);
	}

	protected void setResult(int resultCode) {
		// Without a target fragment, the result is dropped.
		if (getTargetFragment() == null)
			return;

		Intent data = new Intent();
		// The result is the arguments bundle itself, with any other keys the caller put in. A
		// cancel returns it without writing the current status and comment.
		Bundle params = getArguments();
		if (resultCode == Activity.RESULT_OK) {
			params.putString(KEY_COMMENT, _comment == null ? "" : _comment);
			params.putInt(KEY_STATUS_ID, _statusId);
		}
		data.putExtra("KEY_BUNDLE", params);

		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
	}

	protected void sendResult(int resultCode) {
		setResult(resultCode);
		// The result is delivered before the dialog is dismissed.
		dismiss();
	}
}
