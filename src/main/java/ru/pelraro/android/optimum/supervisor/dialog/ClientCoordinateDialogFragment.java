/*
 * Shows a dialog with one client's permanent and temporary map coordinates, as text lines with
 * per-line action buttons. Each delete or accept button first opens a two-button confirmation
 * under its own request code. onActivityResult applies the confirmed change to the Person and
 * redraws through reloadView. The OK and position buttons instead report to the target fragment
 * and close. The reply carries the original arguments under "KEY_BUNDLE", so the receiver can read
 * KEY_CLIENT_ID back.
 */
package ru.pelraro.android.optimum.supervisor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientCoordinateDialogFragment extends DialogFragment {
	/**
	 * These three request codes are distinct, so onActivityResult can tell which confirmation is
	 * being answered.
	 */
	private static final int DIALOG_ACCEPT_TEMPORARY = 102;
	private static final int DIALOG_DELETE_PERMANENT = 100;
	private static final int DIALOG_DELETE_TEMPORARY = 101;
	public static final String KEY_CLIENT_ID = "KEY_CLIENT_ID";
	
	private TextView _permText;
	private TextView _tempText;
	ImageButton _btnPositionTemp;
	ImageButton _btnDeletePerm;
	ImageButton _btnDeleteTemp;
	ImageButton _btnAcceptTemp;
	
	private Person _client;
		
	public static ClientCoordinateDialogFragment newInstance(Bundle arguments) {
		ClientCoordinateDialogFragment fragment = new ClientCoordinateDialogFragment();
		
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing id becomes -1 and goes to Persons.getClient unchanged; the null check below
		// handles a failed lookup.
		final int clientId = getArguments().getInt(KEY_CLIENT_ID, -1);
		_client = Persons.getClient(clientId);
		
		// dismiss() does not leave this method, so a null client returns a plain dialog here
		// instead of reaching the name lookup below.
		if (_client == null) {
			Logger.error("ClientCoordinateDialogFragment", "Could't open ClientCoordinateDialogFragment. Client is null");
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(_client.name());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_client_coordinates, null);
        
        _permText = (TextView) layout.findViewById(R.id.permanent_coords);
        _tempText = (TextView) layout.findViewById(R.id.temporary_coords);
        
        _btnPositionTemp = (ImageButton) layout.findViewById(R.id.permanent_coords_position);
        
        _btnDeletePerm = (ImageButton) layout.findViewById(R.id.permanent_coords_remove);
        _btnDeleteTemp = (ImageButton) layout.findViewById(R.id.temporary_coords_remove);
        _btnAcceptTemp = (ImageButton) layout.findViewById(R.id.temporary_coords_accept);
        
        // This runs only after all view fields are assigned, because reloadView writes to each of
        // them.
        reloadView();
        
        _btnDeletePerm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePermanentCoordinate();	
			}
		});
        
        _btnDeleteTemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteTemporaryCoordinate();
			}
		});
        
        _btnAcceptTemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				acceptTemporaryCoordinate();
			}
		});
        
        _btnPositionTemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				positionPermanentCoordinate();
			}
		});
        
        builder.setView(layout);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResult(Activity.RESULT_OK);
				dismiss();
			}
		});
        
        return builder.create();
	}

	/**
	 * Sends result code 1 (Activity.RESULT_FIRST_USER), unlike the OK button's RESULT_OK (-1), so
	 * the target can tell the two exits apart.
	 */
	protected void positionPermanentCoordinate() {
		sendResult(1);
		dismiss();
	}

	/**
	 * Does nothing when no target fragment is set. Otherwise it calls the target's
	 * onActivityResult directly with this fragment's target request code.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
            return;
        
        Intent i = new Intent();
        
        i.putExtra("KEY_BUNDLE", getArguments());
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}

	/**
	 * The change happens only if the confirmation returns RESULT_OK with DIALOG_ACCEPT_TEMPORARY
	 * to onActivityResult.
	 */
	protected void acceptTemporaryCoordinate() {
		Bundle args = new Bundle();
    	args.putInt("message_resid", R.string.accept_temporary_coords);
    	
    	DialogsFragment.twoButtonDialog(this, DIALOG_ACCEPT_TEMPORARY, args);
	}

	protected void deleteTemporaryCoordinate() {
		Bundle args = new Bundle();
    	args.putInt("message_resid", R.string.delete_temporary_coords);
    	
    	DialogsFragment.twoButtonDialog(this, DIALOG_DELETE_TEMPORARY, args);
		
	}

	protected void deletePermanentCoordinate() {
    	Bundle args = new Bundle();
    	args.putInt("message_resid", R.string.delete_permanent_coords);
    	
    	DialogsFragment.twoButtonDialog(this, DIALOG_DELETE_PERMANENT, args);
    }

	
	/**
	 * Prints six decimals in the default locale; for example 55.75, 37.62 becomes "55.750000,
	 * 37.620000". A null coordinate shows the not_set string.
	 */
	private String latLngToString(LatLng latLng) {
		if (latLng == null) return getString(R.string.not_set);
		
		return String.format("%f, %f", latLng.latitude, latLng.longitude);
		
	}
	
	/**
	 * Any result other than RESULT_OK, or an unknown request code, changes nothing and skips the
	 * redraw.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DIALOG_DELETE_PERMANENT:
				_client.deletePermanentCoordinates();
				reloadView();
				break;
			case DIALOG_DELETE_TEMPORARY:
				_client.deleteTemporaryCoordinates();
				reloadView();
				break;
			case DIALOG_ACCEPT_TEMPORARY:
				_client.acceptTemporaryCoordinates();
				reloadView();
				break;

			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each delete button shows only when its coordinate exists, and accept shows only when a
	 * temporary coordinate exists. The position button is always visible.
	 */
	private void reloadView() {
		
		LatLng permanent = _client.getPermanentCoordinates();
		LatLng temporary = _client.getTemporaryCoordinates();
		
		_permText.setText(latLngToString(permanent));
		_tempText.setText(latLngToString(temporary));
		
		_btnDeletePerm.setVisibility(permanent == null 
				? View.GONE : View.VISIBLE);
		
		_btnDeleteTemp.setVisibility(temporary == null 
				? View.GONE : View.VISIBLE);
		
		_btnAcceptTemp.setVisibility(temporary != null 
				? View.VISIBLE : View.GONE);
		
		_btnPositionTemp.setVisibility(View.VISIBLE);
	}

}
