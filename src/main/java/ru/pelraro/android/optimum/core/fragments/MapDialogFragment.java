/*
 * Dialog that asks whether to open a visit, using the device position and client coordinates
 * passed in the arguments. When both coordinates are present, it shows the distance between them
 * and a button that reveals an embedded MapVisitFragment; the expanded state is saved and restored
 * on recreation. An optional checkbox lets the user ask for the client coordinates to be updated.
 * The choice goes to the target fragment's onActivityResult along with the original arguments, and
 * the embedded map fragment is removed when the dialog closes.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.gps.Coordinate;

public class MapDialogFragment extends DialogFragment {

	/**
	 * Saved-state key for whether the map has been expanded, so a recreated dialog reopens with
	 * the map visible.
	 */
	private final static String SAVED_MAP_SHOW = "SAVED_MAP_SHOW";
	
	/**
	 * Argument keys. The two title keys accept either a String or an Integer string resource id;
	 * see getString(Bundle, String).
	 */
	public static String KEY_MAP_TITLE = "key_map_title";
	public static String KEY_POSITION_COORDINATE = "key_position_coordinate";
	public static String KEY_CLIENT_COORDINATE = "key_client_coordinate";
	public static String KEY_CLIENT_TITLE = "key_client_title";
	
	public static String KEY_NEUTRAL_BUTTON = "key_neutral_button";
	public static String KEY_NEGATIVE_BUTTON = "key_negative_button";
	public static String KEY_POSITIVE_BUTTON = "key_positive_button";

	/**
	 * Missing flags read as false, through Bundle.getBoolean.
	 */
	public static String KEY_CAN_UPDATE_COORDINATES = "key_can_update_coordinates";
	public static String KEY_CAN_OPEN_VISIT = "key_can_open_visit";
	
	private boolean _canUpdateCoordinates;
	private boolean _canOpenVisit;
	private String _clientTitle;
	private String _mapTitle;
	private Coordinate _clientLatLng;
	private Coordinate _positionLatLng;

	private TextView _textHint;
	private CheckedTextView _checkUpdateCoord;
	private Button _btnShowMap;
	private View _mapView;
	private MapVisitFragment _mapFragment;
	
	private boolean _isShowMap;

	/**
	 * args must not be null, because parseArguments reads the boolean flags from it directly.
	 */
	public static MapDialogFragment getInstance(Bundle args) {

		MapDialogFragment fragment = new MapDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Parsing comes first because every step below reads the parsed fields.
		parseArguments();

        if (savedInstanceState != null) {
            _isShowMap = savedInstanceState.getBoolean(SAVED_MAP_SHOW);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null);
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.map_dialog, null);

        TextView textView = (TextView)view.findViewById(R.id.text);
        _btnShowMap = (Button)view.findViewById(R.id.btnShowMap);
		_mapView = view.findViewById(R.id.mapFragment);
		_mapView.setVisibility(View.GONE);
		
        // The map fragment is declared in the dialog layout and found by its id. It receives the
        // coordinates even when they are null.
        _mapFragment = (MapVisitFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
		_mapFragment.setCoordinates(_positionLatLng, _clientLatLng, _clientTitle);

		if (_positionLatLng != null && _clientLatLng != null) {

			// Math.round gives a whole number for the message; for example, a distance of 123.6 is
			// shown as 124.
			double distance = _positionLatLng.distanceTo(_clientLatLng);
			textView.setText(_mapTitle + "\n" + getString(R.string.map_gps_distance, Math.round(distance)));
			
			if (_isShowMap) {
                showMap();
			} else {
				_btnShowMap.setVisibility(View.VISIBLE);
				_btnShowMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMap();
					}
				});
			}
		} else {
			// Without both coordinates there is no distance and no way to reveal the map, so it
			// stays hidden.
			textView.setText(_mapTitle);
			_btnShowMap.setVisibility(View.GONE);
			_btnShowMap.setOnClickListener(null);
		}
		
		_textHint = (TextView)view.findViewById(R.id.textAction);
		_checkUpdateCoord = (CheckedTextView)view.findViewById(R.id.updateCoordinates);
		
		if (_canUpdateCoordinates) {
			_checkUpdateCoord.setVisibility(View.VISIBLE);
			
			_checkUpdateCoord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CheckedTextView does not toggle itself on click, so the checked state is
					// flipped here by hand.
					_checkUpdateCoord.setChecked(!_checkUpdateCoord.isChecked());
				}
			});
		}		
		
		if (_canOpenVisit) {
			_textHint.setText(R.string.msg_open_visit);
		} else {
			_textHint.setText(R.string.msg_cannot_open_visit);
		}
		
		builder.setView(view);		
		
		{
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
						// Result codes: 1 when the visit may be opened and a coordinate update was
						// ticked, RESULT_OK (-1) when it may be opened without an update, and
						// RESULT_CANCELED (0) when it may not be opened. 1 therefore stays
						// distinct from both platform codes.
						if (_canOpenVisit) {
							if (_canUpdateCoordinates && _checkUpdateCoord.isChecked()) {
								sendResult(1);
							} else {
								sendResult(Activity.RESULT_OK);
							}
						} else {
							sendResult(Activity.RESULT_CANCELED);
						}
				}
			});
		}
		
		// The Cancel button exists only when a visit can be opened. Otherwise the dialog offers
		// only OK, which reports RESULT_CANCELED.
		if (_canOpenVisit) {
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendResult(Activity.RESULT_CANCELED);	
				}
			});
		}	
		
		
		 return builder.create();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_MAP_SHOW, _isShowMap);
        super.onSaveInstanceState(outState);
    }

    private void showMap() {
        // Setting the flag lets onSaveInstanceState keep the map open across recreation.
        _isShowMap = true;
        _btnShowMap.setVisibility(View.GONE);
        _mapView.setVisibility(View.VISIBLE);
    }

	private void parseArguments() {

		Bundle args = getArguments();

		_positionLatLng = getCoordinate(args, KEY_POSITION_COORDINATE);
		_clientLatLng = getCoordinate(args, KEY_CLIENT_COORDINATE);
		// Falls back to the generic client header string when no client title is given. The map
		// title, by contrast, may remain null.
		_clientTitle = getString(args, KEY_CLIENT_TITLE);
		if (_clientTitle == null) {
			_clientTitle = getString(R.string.client_info_header);
		}
		_mapTitle = getString(args, KEY_MAP_TITLE);
		_canUpdateCoordinates = args.getBoolean(KEY_CAN_UPDATE_COORDINATES);
		_canOpenVisit = args.getBoolean(KEY_CAN_OPEN_VISIT);
	}

	private void sendResult(int resultCode) {

		// Without a target fragment no result is delivered and this method does not dismiss. The
		// AlertDialog's own button handling still closes the dialog.
		if (getTargetFragment() == null) {
			return;
		}

		Intent i = new Intent();
		// The whole argument bundle is sent back so the receiver can recover the coordinates and
		// titles it supplied.
		i.putExtra("KEY_BUNDLE", getArguments());
		getTargetFragment().onActivityResult(
				getTargetRequestCode(), resultCode, i);

		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Removes the map fragment declared in the layout from the fragment manager when the
		// dialog closes. commitAllowingStateLoss lets this run even after the host has saved its
		// state.
		FragmentManager fm =  getFragmentManager();
		if ( fm != null && _mapFragment != null)
			fm.beginTransaction().remove(_mapFragment).commitAllowingStateLoss();
		super.onDismiss(dialog);
	}

	@Nullable
	private static Coordinate getCoordinate(Bundle bundle, String key) {
		// Returns null when there is no bundle or the key is absent.
		if (bundle == null || !bundle.containsKey(key))
			return null;

		return (Coordinate)bundle.getSerializable(key);
	}

	@Nullable
	private String getString(Bundle bundle, String key) {
		if (bundle == null || !bundle.containsKey(key))
			return null;

		Object obj = bundle.get(key);
		// An Integer is treated as a string resource id and resolved to its text, a String is
		// returned as it is, and any other type gives null.
		if (obj instanceof Integer) {
			int resId = (int)obj;
			return getString(resId);
		}
		else if (obj instanceof String) {
			return (String)obj;
		}

		return null;
	}
}
