/*
 * Shows a dialog with the current date and a PIN field and checks the PIN against a code derived
 * from the agent's exId and that date. A valid PIN stores the check time in Options under
 * "LastPinCodeInserted" and reports RESULT_OK to the target fragment; anything else reports
 * RESULT_CANCELED.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.zip.CRC32;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;

/**
 * The dialog to fill pin inside
 *
 */
public class PinInsertDialogFragment extends BaseDialogFragment {

	/**
	 * Number of trailing CRC32 digits that make up the expected PIN.
	 */
	private static final int PIN_WIDTH = 6;
		
	private Date _now = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Taken once so the displayed date, the checked date and the stored timestamp all agree.
		_now = DateUtils.nowDate();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.pin_code_title));

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View container = inflater.inflate(R.layout.dialog_pin_insert, null);
		TextView dateText = (TextView) container.findViewById(R.id.date);
		dateText.setText(ToString.date(_now));
		builder.setView(container);


		builder.setPositiveButton(R.string.btn_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					EditText pinEdit = (EditText)PinInsertDialogFragment.this
							.getDialog().findViewById(R.id.pin);
					Editable pinEditable = pinEdit.getText();
					if (isPinValid(pinEditable.toString())) {
						Options.getInstance().set("LastPinCodeInserted", String.valueOf(_now.getTime()));
						sendResult(Activity.RESULT_OK);
					} else {
						sendResult(Activity.RESULT_CANCELED);
					}					
				}
		});

		return builder.create();
	}

	/**
	 * Sends an empty intent; only the result code matters to the receiver.
	 */
	protected void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
	        return;
		}
		
		Intent intent = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(),
        		resultCode, intent);
		}
	
	private boolean isPinValid(String smsString) {
		boolean isDebug = (getActivity().getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		if (isDebug) {
			 return true;
		}
		
		Person agent = Persons.getAgent();	
		
		// Without a current agent no PIN can be checked, so validation fails.
		if (agent == null || smsString == null) {
			return false;
		}
		
		// Builds the agent's exId followed by the dialog's date as four-digit year, month and day,
		// joined by dashes.
		String checkString = String.format("%1$s%2$tY-%2$tm-%2$td", agent.exId(), _now);

		return checkPinCode(checkString, smsString);
	}

	
	private boolean checkPinCode(String checkString, String smsString) {
		byte[] b = checkString.getBytes(Charset.forName("windows-1251"));

		CRC32 crc32 = new CRC32();
		crc32.update(b);
		
		// getValue() is the unsigned checksum, so the string holds only digits, up to ten of them.
		String cs2sd = String.valueOf(crc32.getValue());

		// берем 6 последних символов из crc32
		if (cs2sd.length() > PIN_WIDTH) {
			cs2sd = cs2sd.substring(cs2sd.length() - PIN_WIDTH);
		}
		
		try {
			int checksum = Integer.parseInt(smsString);
			
			// The comparison is numeric, so leading zeros do not matter. Example: checksum
			// 1234005678 keeps "005678", and typing 5678 or 005678 both match.
			if (checksum == Integer.parseInt(cs2sd)) {
				return true;
			} 
			
		} catch (NumberFormatException ex) {
			// не число
		}
		
		return false;
	}	
}
