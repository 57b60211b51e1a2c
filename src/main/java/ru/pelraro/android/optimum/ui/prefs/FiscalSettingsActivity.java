/*
 * Preference screen for the fiscal device. It fills the device-type and connection-type lists from
 * enums. The connection-params preference is then set up to match the connection type. For WiFi it
 * opens a separate activity; for Bluetooth it opens a single-choice dialog of paired devices. The
 * chosen address is kept in the shared preferences and shown as that preference's title. Changing
 * the connection type clears the stored address.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.fiscal.FiscalDevices;
import ru.pelraro.android.optimum.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class FiscalSettingsActivity extends OptimumPreferenceActivity

{
    private final static int DIALOG_CHOOSE_BT = 1;

    /**
     * Fills a list with the `toString` forms of `values`, used as both entries and entry values.
     * With `null_first`, a not-set entry takes index 0 and each value shifts by one, so three
     * values become four entries. If the stored value matches no entry, the first entry is
     * selected.
     */
    private void initListPreference(int key_id, Object[] values,
            boolean null_first) {
        int start = 0;
        String[] data;
        if (null_first) {
            data = new String[values.length + 1];
            data[0] = getString(R.string.not_set);
            start = 1;
        } else
            data = new String[values.length];

        for (int i = start; i < data.length; i++) {
            data[i] = values[i - start].toString();
        }
        ListPreference lp = getListPreference(key_id);

        lp.setEntries(data);
        lp.setEntryValues(data);

        if (lp.getEntry() == null && data.length > 0) {
            lp.setDefaultValue(data[0]);
            lp.setValue(data[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_list_content);
        addPreferencesFromResource(R.xml.fiscal_preferences);

        // The device type may be left unset; the connection type always has a concrete enum value.
        initListPreference(R.string.pref_fiscal_type_key,
                FiscalDevices.values(), true);

        initListPreference(R.string.pref_fiscal_connection_type_key,
                RemoteSettings.ConnectionType.values(), false);

        ListPreference lp = getListPreference(R.string.pref_fiscal_connection_type_key);
        lp.setOnPreferenceChangeListener(_listenerConnectionType);
        // The params preference is configured from the connection type already stored.
        initDevices(lp.getValue());
    }


	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Rerun on restart so the title picks up an address stored while another activity was in
		// front.
		initDevices();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHOOSE_BT: {
			// The dialog list starts with a not-set entry, so device i sits at position i + 1;
			// `current_pos` stays 0 unless the stored address matches a device.
			final String[] devices = BluetoothConnection.getDevices();
			final String key = getString(R.string.pref_fiscal_connection_params_key);
			final SharedPreferences preferences = OptimumApplication.app()
					.getSharedPreferences();
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.not_set));
			final String current = preferences.getString(key, null);
			int current_pos = 0;
			for (int i = 0; i < devices.length; i++) {
				if (current != null && current.equals(devices[i])) {
					current_pos = i + 1;
				}
				list.add(devices[i]);
			}

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = preferences.edit();
					String data = null;
					// Undoes the shift by one; choosing not-set (which 0) stores null, clearing
					// the address.
					int idx = which - 1;
					if (idx >= 0) {
						data = devices[idx];
					}
					editor.putString(key, data);
					editor.commit();
					// Removing the dialog makes the next `showDialog` rebuild it with a fresh
					// device list and selection; `initDevices` then refreshes the title.
					FiscalSettingsActivity.this.removeDialog(DIALOG_CHOOSE_BT);
					initDevices();
				}
			};

			dialog = Dialogs.singleChoiceDialog(this,
					getString(R.string.pref_printer_connection_params_bluetooth),
					list, current_pos, listener);
			dialog.setCancelable(true);
			return dialog;
		}

		default:
			return super.onCreateDialog(id);
		}
	}
	
	private void initDevices() {
		ListPreference lp = getListPreference(R.string.pref_fiscal_connection_type_key);
		initDevices(lp.getValue());
	}

    Preference.OnPreferenceChangeListener _listenerConnectionType = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = (String) newValue;
            SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            // The address stored for the old connection type is cleared when the type changes.
            editor.putString(getString(R.string.pref_fiscal_connection_params_key), null);
            editor.commit();
            initDevices(stringValue);
            // Returning true lets the list store the new type.
            return true;
        }
    };
    
	/**
	 * Turns the stored type name back into an enum with `valueOf` and sets up the params
	 * preference. WiFi gets an explicit intent to `WiFiPrinterActivity` carrying the preference
	 * key resource id. Bluetooth gets a click listener that opens the device dialog. Any other
	 * type leaves both null, so clicking the preference does nothing. The title shows the stored
	 * address, or the not-set text.
	 */
	private void initDevices(String value) {
		RemoteSettings.ConnectionType ct = null;
		if (value != null && !value.equals(getString(R.string.not_set))) {
			ct = RemoteSettings.ConnectionType.valueOf(value);
		}
		Intent intent = null;
		Preference.OnPreferenceClickListener listenerPreference = null;
		PreferenceScreen screen = getPreferenceScreen();
		Preference preference = screen
				.findPreference(getString(R.string.pref_fiscal_connection_params_key));
		switch (ct) {
		case WiFi:
			intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("key_preference", R.string.pref_fiscal_connection_params_key);
			intent.setClassName("ru.pelraro.android.optimum",
					"ru.pelraro.android.optimum.ui.prefs.WiFiPrinterActivity");
			break;
		case Bluetooth:
			listenerPreference = new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					showDialog(DIALOG_CHOOSE_BT);
					return true;
				}
			};
			break;

		default:
			break;
		}
		SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
		String address = sp.getString(getString(R.string.pref_fiscal_connection_params_key),
				getString(R.string.not_set));
		preference.setTitle(address);
		preference.setIntent(intent);
		preference.setOnPreferenceClickListener(listenerPreference);

	}
}
