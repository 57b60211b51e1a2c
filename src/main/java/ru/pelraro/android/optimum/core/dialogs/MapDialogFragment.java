/*
 * Shows a visit confirmation dialog with the distance between the current position and a client's
 * point, an optional map, an optional "update coordinates" check box and a 20-second countdown. A
 * Timer started in the constructor ticks once a second. Each tick refreshes the countdown label on
 * the UI thread, and once the time is up it answers RESULT_CANCELED. Opening the map turns the
 * countdown off for good. Each answer goes to the target fragment's onActivityResult with the
 * arguments under "KEY_BUNDLE", and the dialog then closes. The start time, countdown flag and map
 * flag survive recreation through the saved state.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.MapVisitFragment;
import ru.pelraro.android.optimum.gps.Coordinate;

public class MapDialogFragment extends BaseDialogFragment
{

	public static String KEY_MAP_TITLE = "key_map_title";
	public static String KEY_CLIENT_TITLE = "key_client_title";
	public static String KEY_POSITION_COORDINATE = "key_position_coordinate";
	public static String KEY_CLIENT_COORDINATE = "key_client_coordinate";
	public static String KEY_POSITIVE_BUTTON = "key_positive_button";
	public static String KEY_NEGATIVE_BUTTON = "key_negative_button";
	public static String KEY_NEUTRAL_BUTTON = "key_neutral_button";
	public static String KEY_CAN_UPDATE_COORDINATES = "key_can_update_coordinates";
	public static String KEY_CAN_OPEN_VISIT = "key_can_open_visit";
	public static String KEY_IS_OPENING_VISIT = "key_is_opening_visit";
	public static String KEY_OUTDATED = "key_outdated";

	private static final String SAVED_START_TIME = "SAVED_START_TIME";
	private static final String SAVED_SHOW_TIMER = "SAVED_SHOW_TIMER";
	private static final String SAVED_MAP_SHOW =  "SAVED_MAP_SHOW";

	/**
	 * Countdown length in milliseconds; both the timeout check and the seconds label measure
	 * against it from _timeStart.
	 */
	private static final long TIME = 20 * 1000;

	private String _mapTitle;
	private String _clientTitle;
	private Coordinate _positionLatLng;
	private Coordinate _clientLatLng;
	private boolean _canUpdateCoordinates = false;
	private boolean canOpenCloseVisit = false;
	private boolean isOpeningVisit = false;
	/**
	 * Wall-clock start of the countdown, set at construction and restored from saved state so a
	 * recreated dialog does not restart it.
	 */
	private long _timeStart = 0;
	private Timer _timer = null;
	/**
	 * Cleared only when the user opens the map; while false no Timer is scheduled, the label is
	 * hidden and isTimerOut stays false.
	 */
	private boolean _isShowTimer = true;
	private boolean _isShowMap;

	private TextView _textHint;
	private TextView _textTimer;
	private CheckedTextView _checkUpdateCoord;
	private Button _btnShowMap;
	private MapVisitFragment _mapFragment;
	private View _mapView;

	/**
	 * True once more than TIME has passed since _timeStart: with a start of 1000 and now at 21001,
	 * 21000 < 21001 holds. A hidden countdown never times out. Called from the Timer thread as
	 * well as the UI thread.
	 */
	private boolean isTimerOut()
	{
		if (!_isShowTimer)
			return false;

		return _timeStart + TIME < System.currentTimeMillis();
	}

	public static MapDialogFragment getInstance(Bundle bundle)
	{
		MapDialogFragment dialog = new MapDialogFragment();
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * The countdown starts here, before the fragment is attached; until then ticks find no
	 * activity, so they neither update the label nor send a result.
	 */
	public MapDialogFragment()
	{
		super();
		_timeStart = System.currentTimeMillis();
		startTimer();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Catches a timeout that passed while paused, when no Timer was running.
		if (isTimerOut())
			sendResult(Activity.RESULT_CANCELED);
		else
		{
			startTimer();
			updateTime();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopTimer();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Saved values win over the fields' defaults; with no saved start time, the construction
		// time of this instance stays in use.
		parseArguments();

		if (savedInstanceState != null)
		{
			_isShowMap = savedInstanceState.getBoolean(SAVED_MAP_SHOW);
			_isShowTimer = savedInstanceState.getBoolean(SAVED_SHOW_TIMER);
			_timeStart = savedInstanceState.getLong(SAVED_START_TIME, _timeStart);
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(null);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.map_dialog, null);

		TextView textMess = (TextView) view.findViewById(R.id.text);
		_btnShowMap = (Button) view.findViewById(R.id.btnShowMap);
		_mapView = view.findViewById(R.id.mapFragment);
		_mapView.setVisibility(View.GONE);

		// The map is the fragment at R.id.mapFragment in the inflated layout; it gets both points
		// and the client title up front, but stays hidden until showMap.
		_mapFragment = (MapVisitFragment) getFragmentManager().findFragmentById(R.id.mapFragment);

		_mapFragment.setCoordinates(_positionLatLng, _clientLatLng, _clientTitle);

		// Distance text and map button need both points; with either missing, only the title is
		// shown and the map cannot be opened.
		if (_positionLatLng != null && _clientLatLng != null)
		{
			double distance = _positionLatLng.distanceTo(_clientLatLng);
			textMess.setText(_mapTitle + '\n' + getString(R.string.map_gps_distance, Math.round(distance)));

			if (_isShowMap)
				showMap();
			else
			{
				_btnShowMap.setVisibility(View.VISIBLE);
				_btnShowMap.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Opening the map ends the countdown permanently: the flag is saved, so a
						// recreated dialog also runs without a timer.
						_isShowTimer = false;
						stopTimer();
						updateTime();
						showMap();
					}
				});
			}
		}
		else
		{

			textMess.setText(_mapTitle);
			_btnShowMap.setVisibility(View.GONE);
			_btnShowMap.setOnClickListener(null);
		}

		_textHint = (TextView) view.findViewById(R.id.textAction);
		_textTimer = (TextView) view.findViewById(R.id.textTimer);

		_checkUpdateCoord = (CheckedTextView) view.findViewById(R.id.updateCoordinates);
		if (_canUpdateCoordinates)
		{
			_checkUpdateCoord.setVisibility(View.VISIBLE);
			_checkUpdateCoord.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_checkUpdateCoord.setChecked(!_checkUpdateCoord.isChecked());
				}
			});
		}

		// The hint picks one of four strings from the two flags, e.g. canOpenCloseVisit false with
		// isOpeningVisit true gives msg_cannot_open_visit.
		int messageId;
		if (canOpenCloseVisit)
			messageId = isOpeningVisit ? R.string.msg_open_visit : R.string.msg_visit_close;
		else
			messageId = isOpeningVisit ? R.string.msg_cannot_open_visit : R.string.msg_cannot_close_visit;

		_textHint.setText(messageId);

		updateTime();

		adb.setView(view);
		adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				stopTimer();
				// A checked update box wins over the visit flags and answers RESULT_FIRST_USER;
				// otherwise OK when the visit may be opened or closed, and CANCELED when it may
				// not.
				if (_canUpdateCoordinates && _checkUpdateCoord.isChecked())
					sendResult(Activity.RESULT_FIRST_USER);
				else
					if (canOpenCloseVisit)
						sendResult(Activity.RESULT_OK);
					else
						sendResult(Activity.RESULT_CANCELED);
			}
		});

		// Without permission to open or close, only the OK button exists, and it then answers
		// RESULT_CANCELED.
		if (canOpenCloseVisit)
		{
			adb.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					stopTimer();
					sendResult(Activity.RESULT_CANCELED);
				}
			});
		}
		return adb.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(SAVED_MAP_SHOW, _isShowMap);
		outState.putBoolean(SAVED_SHOW_TIMER, _isShowTimer);
		outState.putLong(SAVED_START_TIME, _timeStart);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets the flag saved in onSaveInstanceState, so a recreated dialog shows the map straight
	 * away.
	 */
	private void showMap()
	{
		_isShowMap = true;
		_btnShowMap.setVisibility(View.GONE);
		_mapView.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects arguments to be set, as getInstance does; coordinates and titles may be absent, and
	 * a missing client title falls back to the client_info_header string.
	 */
	private void parseArguments()
	{
		Bundle args = getArguments();
		_positionLatLng = getCoordinate(args, KEY_POSITION_COORDINATE);
		_clientLatLng = getCoordinate(args, KEY_CLIENT_COORDINATE);
		_clientTitle = getString(args, KEY_CLIENT_TITLE);
		if (_clientTitle == null)
			_clientTitle = getString(R.string.client_info_header);

		_mapTitle = getString(args, KEY_MAP_TITLE);
		_canUpdateCoordinates = args.getBoolean(KEY_CAN_UPDATE_COORDINATES);
		canOpenCloseVisit = args.getBoolean(KEY_CAN_OPEN_VISIT);
		isOpeningVisit = args.getBoolean(KEY_IS_OPENING_VISIT);
	}

	/**
	 * With no target fragment nothing is sent and the dialog stays open. Otherwise the target
	 * receives its request code, the given result and the argument bundle, and then the dialog is
	 * dismissed.
	 */
	private void sendResult(int resultCode)
	{
		if (getTargetFragment() == null)
			return;

		Intent intent = new Intent();
		intent.putExtra("KEY_BUNDLE", getArguments());

		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
		dismiss();
	}

	@Override
	public void onDestroyView()
	{
		// Removes the map fragment when the dialog's view goes away; commitAllowingStateLoss lets
		// this run even after state has been saved, where a plain commit would throw.
		FragmentManager manager = getFragmentManager();
		if (manager != null)
			if (_mapFragment != null)
			{
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(_mapFragment);
				transaction.commitAllowingStateLoss();
			}
		super.onDestroyView();
	}

	private static Coordinate getCoordinate(Bundle args, String key)
	{
		Coordinate coordinate = null;

		if (args != null && args.containsKey(key))
			coordinate = (Coordinate) args.getSerializable(key);
		return coordinate;
	}

	/**
	 * Accepts either a string resource id or a plain String under the key; any other type, a
	 * missing key or null arguments give null.
	 */
	private String getString(Bundle args, String key)
	{
		String text = null;

		if (args != null && args.containsKey(key))
		{
			Object obj = args.get(key);
			if (obj instanceof Integer)
				text = getString((Integer) obj);
			else if (obj instanceof String)
				text = (String) obj;
		}

		return text;
	}

	/**
	 * Any running Timer is cancelled first, so calls from both the constructor and onResume never
	 * leave two Timers ticking; the first tick runs at once.
	 */
	private void startTimer()
	{
		stopTimer();
		if (!_isShowTimer)
			return;

		_timer = new Timer();
		_timer.schedule(new CustomTimerTask(), 0, 1000);
	}

	private void stopTimer()
	{
		if (_timer == null)
			return;

		_timer.cancel();
		_timer = null;
	}

	/**
	 * Does nothing until the fragment is attached, since ticks from the constructor's Timer can
	 * come before the dialog exists.
	 */
	private void updateTime()
	{
		if (!this.isAdded())
			return;

		if (!_isShowTimer)
		{
			_textTimer.setVisibility(View.GONE);
			return;
		}

		_textTimer.setVisibility(View.VISIBLE);

		// Remaining whole seconds, shown one higher so the countdown ends at 1
		int time = (int) ((TIME - Math.min(System.currentTimeMillis() - _timeStart, TIME)) / 1000.0);
		// For example, 4500 ms after the start gives (20000 - 4500) / 1000.0 = 15.5, cast to 15
		// and shown as 16; at or past 20000 ms the min caps the elapsed time, giving 0 and a shown
		// 1.
		_textTimer.setText(getString(R.string.map_dialog_timer_text, time + 1));
	}

	/**
	 * Each tick posts a label refresh to the UI thread; after the timeout it cancels itself and
	 * posts RESULT_CANCELED. With no activity attached, both posts are skipped.
	 */
	private class CustomTimerTask extends TimerTask
	{
		public void run()
		{
			Activity activity = getActivity();
			if (activity != null)
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateTime();
					}
				});

			// Runs on the Timer thread; cancel() stops later ticks before the result is sent on the UI thread.
			if (isTimerOut())
			{
				cancel();
				if (activity != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							sendResult(Activity.RESULT_CANCELED);
						}
					});
			}
		}
	}
}
