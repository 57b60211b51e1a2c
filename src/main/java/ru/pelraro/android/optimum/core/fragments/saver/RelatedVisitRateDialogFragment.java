/*
 * Dialog that edits a visit rating: a free-text comment plus one grade chosen from
 * Routes.getVisitGrades(). The caller passes the starting comment and grade id in the arguments
 * bundle under COMMENT and RATE_ATTRVALUE_ID, and onCreateDialog fills the views from it. Either
 * button calls sendResult, which writes the edited values back into that same bundle and hands it
 * to the target fragment's onActivityResult.
 */
package ru.pelraro.android.optimum.core.fragments.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Routes;

public class RelatedVisitRateDialogFragment extends DialogFragment {

	private ArrayList<AttributeValue> _items;

	private EditText _editComment;
	private Spinner _spinnerRate;

	public static final String COMMENT = "comment";
	public static final String RATE_ATTRVALUE_ID = "rate_attrvalue_id";

	public static RelatedVisitRateDialogFragment getInstance(Bundle bundle) {
		RelatedVisitRateDialogFragment fragment = new RelatedVisitRateDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();

		String comment = args.getString(COMMENT, "");
		// -1 stands for no grade given; when no grade id matches, selectedPos stays 0 and the
		// first grade is preselected.
		int selectedId = args.getInt(RATE_ATTRVALUE_ID, -1);

		_items = Routes.getVisitGrades();
		int selectedPos = 0;
		// The loop doesn't stop at a match, so if two grades share the id the last one is
		// selected.
		for (int i = 0; i < _items.size(); i++) {
			AttributeValue item = _items.get(i);
			if (item.id() == selectedId) {
				selectedPos = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.correctness_activity_header);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View rootView =
				inflater.inflate(R.layout.dialog_visit_rate, null);
		_editComment = (EditText) rootView.findViewById(R.id.comment);
		_editComment.setText(comment);

		_spinnerRate = (Spinner) rootView.findViewById(R.id.spinner_rate);
		ArrayAdapter<AttributeValue> adapter = new ArrayAdapter<AttributeValue>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				_items);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		_spinnerRate.setAdapter(adapter);
		_spinnerRate.setSelection(selectedPos);

		builder.setView(rootView);

		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResult(Activity.RESULT_OK);
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResult(Activity.RESULT_CANCELED);
					}
				});

		return builder.create();
	}

	protected void sendResult(int resultCode) {

		// Without a target fragment there is no receiver, so nothing is written or sent.
		if (getTargetFragment() == null)
			return;

		Intent i = new Intent();
		// The edits go into the arguments bundle itself, so a later onCreateDialog on this
		// fragment starts from them; Cancel writes them too, and only the result code tells the
		// receiver to ignore them.
		Bundle args = getArguments();

		args.putString(COMMENT, _editComment.getText().toString());

		int pos = _spinnerRate.getSelectedItemPosition();
		// The spinner position maps back to a grade through _items, the same list given to the
		// adapter.
		int attrvalueId = _items.get(pos).id();
		args.putInt(RATE_ATTRVALUE_ID, attrvalueId);

		// The receiver reads the bundle from the extra named KEY_BUNDLE.
		i.putExtra("KEY_BUNDLE", args);

		getTargetFragment().onActivityResult(
				getTargetRequestCode(), resultCode, i);
	}
}
