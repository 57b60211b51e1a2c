/*
 * Lets the user enter a printer's IP address and port, offers a background scan of the hotspot
 * subnet for hosts that answer, and saves the resulting "ip:port" string to shared preferences
 * when the user leaves with Back. The preference key is the text of a string resource id, by
 * default the printer connection key, which an int extra can override. FindDevicesTask scans off
 * the UI thread and pushes each reachable address into both the list adapter and _addresses. The
 * task is kept across configuration changes as the non-configuration instance and reattached in
 * onCreate, while _addresses and the initialization flag travel through the saved-instance Bundle.
 * Tapping a list row copies that address into the IP field.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.connection.WiFiConnection;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * Окно ввода ip адреса для печати в беспроводную сеть.
 */
public class WiFiPrinterActivity extends ListActivity {
	/**
	 * Intent extra key carrying the string resource id whose text is the preference key to read
	 * and write.
	 */
	public static final String KEY_PREFERENCE = "key_preference";
	private static final String KEY_INITIALIZE = "key_initialize";
	private static final String KEY_ADDRESSES = "key_addresses";
	/**
	 * Timeout in milliseconds for each isReachable probe; if no host answers, the 253 probes take
	 * at least about 2.5 seconds.
	 */
	private static final int PING_INTERVAL = 10;
	private static final String DEFAULT_HOTSPOT_IP = "192.168.43.1";
	/**
	 * Port appended when the port field is empty as the activity closes.
	 */
	private static final String PORT = "9100";

	private int _preferenceId;
	/**
	 * Set once the stored address has been copied into the edit fields; it is saved with the
	 * instance state.
	 */
	private boolean _isInitialize;
	private FindDevicesTask _task;
	private ArrayList<String> _addresses;

	public WiFiPrinterActivity() {
		_preferenceId = R.string.pref_printer_connection_params_key;

		_isInitialize = false;

		_task = null;
		_addresses = new ArrayList<String>();
	}

	/**
	 * Поиск устройств в сети хот спота, отвечающих на ping.
	 */
	private class FindDevicesTask extends AsyncTask<Void, String, Void> {
		/**
		 * Target of the task's callbacks; onCreate points it at the new instance when a running
		 * task is kept across recreation, so results reach the list on screen.
		 */
		private WiFiPrinterActivity _activity = WiFiPrinterActivity.this;

		@Override
		protected Void doInBackground(Void... arg) {
			try {
				InetAddress inet = InetAddress.getByName(DEFAULT_HOTSPOT_IP);
				// An IPv4 literal gives a 4-byte array, and only its last byte is rewritten, so
				// the scan covers hosts .2 through .254 of the same network.
				byte[] bytes = inet.getAddress();

				// ping hosts from 2 to 254
				for (int i = 2; i <= 254; i++) {
					bytes[3] = (byte)i;               
					InetAddress address = InetAddress.getByAddress(bytes);
					if (address.isReachable(PING_INTERVAL)) {
						// The address is built without a host name, so toString yields "/a.b.c.d"
						// and dropping the first character leaves the bare dotted address.
						publishProgress(address.toString().substring(1));
					}
				}
			} catch (Exception e) {
				// Any exception ends the whole scan, but hosts already found stay in the list.
				Logger.info("WiFiPrinterActivity", "Error occured during IP iteration", e);
			}

			return null;
		}    	
		

		/**
		 * Возвращает найденное устройство.
		 */
        protected void onProgressUpdate(String... values) {
        	// Runs on the UI thread, so the adapter can be changed here; the address also goes
        	// into _addresses so it can be saved in the Bundle and looked up on item clicks.
        	ArrayAdapter<String> adapter = (ArrayAdapter<String>)_activity.getListAdapter();
        	adapter.add(values[0]);
        	_activity._addresses.add(values[0]);
        }

        /**
		 * По окончанию поиска устройств: скрыть прогрес бар, активировать кнопку 
		 * запуска поика устройств в сети.
		 */
        protected void onPostExecute(Void result) {   
        	_activity.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
    		_activity.findViewById(R.id.search).setEnabled(true);
        	
        	super.onPostExecute(result);  
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(OptimumApplication.app().getCurrentTheme());

		setContentView(R.layout.wifi_address_activity);

		_preferenceId = getIntent().getIntExtra(KEY_PREFERENCE, _preferenceId);

		// A scan started before a configuration change comes back here; if it is still running, it
		// gets this activity as its target, and the search button stays disabled with progress
		// shown.
		_task = (FindDevicesTask)getLastNonConfigurationInstance();

		Button search = (Button)findViewById(R.id.search);
		if (_task != null && _task.getStatus() != AsyncTask.Status.FINISHED) {
			_task._activity = this;
			search.setEnabled(false);
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		search.setOnClickListener(_listener);

		if (!_isInitialize) {
			SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
			String address = sp.getString(getString(_preferenceId), "");
			// Group 1 fills the IP field and group 2 the port field; a stored value that does not
			// match leaves both fields empty.
			Matcher matcher = WiFiConnection.PATTER_ADDRESS.matcher(address);
			if (matcher.find()) {
				EditText editor = (EditText)findViewById(R.id.ip);
				editor.setText(matcher.group(1));

				editor = (EditText)findViewById(R.id.port);
				editor.setText(matcher.group(2));
			}
			_isInitialize = true;
		}

		if (savedInstanceState != null) {
			// Addresses found before recreation are restored so the new adapter below can be
			// refilled from them.
			_addresses = (ArrayList<String>)savedInstanceState.get(KEY_ADDRESSES);
		}

		// A new adapter is filled from _addresses; a retained task adds later results to whichever
		// adapter is current via the activity it is attached to.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (String address : _addresses) {
			adapter.add(address);
		}
		setListAdapter(adapter);

		getListView().setOnItemClickListener(_listenerLong);
	}

    /*
     * Сохранение задачи поиска устройств при пересоздании активити.
     */
	@Override  
	public Object onRetainNonConfigurationInstance() {  
		return _task;
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
		outState.putBoolean(KEY_INITIALIZE, _isInitialize);
		outState.putSerializable(KEY_ADDRESSES, _addresses);

		super.onSaveInstanceState(outState);  
	}  

	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState) {  
		_isInitialize = savedInstanceState.getBoolean(KEY_INITIALIZE);
		_addresses = (ArrayList<String>)savedInstanceState.getSerializable(KEY_ADDRESSES);

		super.onRestoreInstanceState(savedInstanceState);  
	}

	@Override
	public void onBackPressed() {
		StringBuilder sb = new StringBuilder();
		EditText editor = (EditText)findViewById(R.id.ip);
		sb.append(editor.getText());
		sb.append(":");
		editor = (EditText)findViewById(R.id.port);
		if (editor.getText().length() > 0) {
			sb.append(editor.getText());
		} else {
			sb.append(PORT);
		}

		SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
		SharedPreferences.Editor spe = sp.edit();
		String address = sb.toString();
		Matcher matcher = WiFiConnection.PATTER_ADDRESS.matcher(address);
		// Only a string matching PATTER_ADDRESS is stored; otherwise the key is set to null and a
		// toast warns, and the activity still closes.
		if (matcher.find()) {
			spe.putString(getString(_preferenceId), address);
		} else {
			spe.putString(getString(_preferenceId), null);
			Toaster.showLongToast(this, R.string.ip_invalid);
		}
		// commit writes synchronously, so the value is stored before the activity finishes.
		spe.commit();

		super.onBackPressed();
	}

	/**
	 * Обработчик нажатия на кнопку поиск устройств по сети.
	 */
	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling the button blocks a second scan from starting while one runs;
			// onPostExecute enables it again.
			v.setEnabled(false);
			findViewById(R.id.progress).setVisibility(View.VISIBLE);

			ArrayAdapter<String> adapter = (ArrayAdapter<String>)getListAdapter();
			// Old results are cleared from both the adapter and _addresses so list positions keep
			// matching list indexes.
			adapter.clear();
			_addresses.clear();

			_task = new FindDevicesTask();	
			_task.execute();
		}
	};

	/**
	 * Возвращает найденый IP адрес из списка.
	 */
	private AdapterView.OnItemClickListener _listenerLong = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			TextView tv = (TextView)findViewById(R.id.ip);
			// The list position indexes _addresses, which holds the same entries in the same order
			// as the adapter.
			tv.setText(_addresses.get(position));
		}    	

	};

}
