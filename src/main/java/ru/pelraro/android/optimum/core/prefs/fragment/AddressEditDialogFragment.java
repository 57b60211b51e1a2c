/*
 * Backs a dialog for editing a network address and port, with the values taken from the fragment
 * arguments or a saved state and the result sent to a target fragment. onCreateDialog merges any
 * saved state into the arguments, reads the title and starting values through parseArguments, and
 * builds the two edit fields. Each keystroke updates _address or _port through setAddress/setPort,
 * then checkInput re-validates both fields. Tapping either button calls sendResult, which copies
 * the current values into the argument bundle and calls the target fragment's onActivityResult
 * directly.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.annotation.SuppressLint;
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
import android.widget.EditText;

import ru.pelraro.android.optimum.common.network.NetworkAddresses;
import ru.pelraro.android.optimum.core.R;

public class AddressEditDialogFragment extends DialogFragment {

	/**
	 * Bundle keys used for the starting values, the saved state and the returned result.
	 */
	public static final String SAVED_ADDRESS = "SAVED_ADDRESS";
	public static final String SAVED_PORT = "SAVED_PORT";

	public static AddressEditDialogFragment newInstance(Bundle arguments) {
		AddressEditDialogFragment dialog = new AddressEditDialogFragment();
		dialog.setArguments(arguments);
		return dialog;
	}

	private String _address;
	private String _port;
	private String _title;
	
	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		Bundle args = getArguments();
		// Saved values are merged into the arguments bundle itself, so after recreation they
		// override the originally passed SAVED_ADDRESS and SAVED_PORT.
		if (savedInstanceState!=null) {
			args.putAll(savedInstanceState);
		}
		parseArguments(args);		

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);
		
        LayoutInflater inflater =
        		(LayoutInflater) getActivity().getSystemService(
        				Context.LAYOUT_INFLATER_SERVICE);
        View dialogView =
        		inflater.inflate(
        				R.layout.dialog_address_edit,
        				null);
        
        _editIP = (EditText) dialogView.findViewById(R.id.ip_edit);
		_editPort = (EditText) dialogView.findViewById(R.id.port_edit);
		_editIP.setText(this._address);
		_editPort.setText(this._port);
		
		// Listeners are attached only after the initial setText calls, so prefilling does not run
		// checkInput, which needs getDialog() to return the built dialog.
		_editIP.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setAddress(s.toString());
			}
			
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    
		    @Override
		    public void afterTextChanged(Editable s) {	 
		    	// The other field is read from its view, so the OK button is enabled only when
		    	// both the address and the port pass their checks.
		    	checkInput(s.toString(), _editPort.getText().toString());
		    }
		});
		
		_editPort.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setPort(s.toString());
			}
			
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		    
		    @Override
		    public void afterTextChanged(Editable s) {	 
		    	checkInput(_editIP.getText().toString(), s.toString());
		    }
		});
		
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_OK);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               sendResult(Activity.RESULT_CANCELED);
            }
        });
        
        return builder.create();
    }
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Null is stored as an empty string; on restore parseArguments reads that back as ""
		// rather than null.
		bundle.putString(SAVED_ADDRESS, _address==null ? "" : _address);
		bundle.putString(SAVED_PORT, _port==null ? "" : _port);
		super.onSaveInstanceState(bundle);
	}
	
	EditText _editIP;
	EditText _editPort;

	/**
	 * Sets or clears the error text on each field and switches the positive button to match the
	 * combined result.
	 */
	private void checkInput(String IP, String port) {
		boolean addressOk = NetworkAddresses.checkAddress(IP);
		boolean portOk = NetworkAddresses.checkPort(port);
		
		_editIP.setError(addressOk ? null : getString(R.string.pref_error_invalid_address));
		_editPort.setError(portOk ? null : getString(R.string.pref_error_invalid_port));
		
		AlertDialog dialog = (AlertDialog)getDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(addressOk && portOk);
	}

	/**
	 * Sets an address of the device; an empty value clears it.
	 * @param IP - address
	 */
	private void setAddress(String IP) {
		if (IP.length() > 0) {
			this._address = IP;
		} else {
			this._address = null;
		}
	}
	
	/**
	 * Sets a port of the device; an empty value clears it.
	 * @param port - port
	 */
	private void setPort(String port) {
		if (port.length() > 0) {
			this._port = port;
		} else {
			this._port = null;
		}
	}	
	
    /**
     * The title is chosen in priority order: the "title_resid" string resource, then the literal
     * "title", then the default caption. The address and port keep their current values when their
     * keys are absent.
     */
    protected void parseArguments(Bundle args) {
		if (args.containsKey("title_resid")) {
			_title = getString(args.getInt("title_resid"));
		} else if (args.containsKey("title")) {
			_title = args.getString("title");
		} else {
			_title = getString(R.string.pref_edit_address_caption);
		}
		
		if (args.containsKey(SAVED_ADDRESS)) {
			this._address = args.getString(SAVED_ADDRESS);
		}
		if (args.containsKey(SAVED_PORT)) {
			this._port = args.getString(SAVED_PORT);			
		}
    }
    
    protected void sendResult(int resultCode) {
    	// With no target fragment the result is dropped.
    	if (getTargetFragment() == null) {
    		return;	
    	}
    	
    	Intent i = new Intent();
    	Bundle b = getArguments();
    	// The old keys are removed first, so a field the user cleared (null) is absent from the
    	// result rather than keeping its previous value; other argument entries pass through
    	// unchanged.
    	b.remove(SAVED_ADDRESS);
    	b.remove(SAVED_PORT);
    	if (this._address!=null) {
    		b.putString(SAVED_ADDRESS, this._address);
    	}
    	if (this._port!=null) {
    		b.putString(SAVED_PORT, this._port);
    	}
    	// The target reads the values from the bundle stored under "KEY_BUNDLE" in the intent.
    	i.putExtra("KEY_BUNDLE", b);
    	getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
