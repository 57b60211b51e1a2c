/*
 * Shows the barcode scanner settings screen, loaded from the pref_barcode XML, with two list
 * preferences: the scanner type and the Bluetooth device it connects through. Both lists start
 * with a "not set" item at index 0. The connection list is filled when the activity is created and
 * filled again each time the preference is clicked, so it lists the devices that
 * BluetoothConnection reports at that moment. Summaries come from updatePreferenceSummary, which
 * shows the chosen entry, or for the connection the value stored in SettingsManager.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.os.Bundle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.printing.scanner.devices.BarcodeScanners;

public class BarcodePrefsFragment extends BaseSettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.pref_barcode);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        SettingsManager m = new SettingsManager(getActivity());

        initTypeListPreference();
        initConnectionListPreference();

        // The listener returns false, so the preference still opens its usual selection dialog
        // after the list has been refreshed.
        final Preference connectionPref = findPreference(m.getBarcodeScannerConnectionKey());
        connectionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                initConnectionListPreference();
                return false;
            }
        });

        // Summaries are set before the base class's onActivityCreated runs.
        updateSummaryForAll(getPreferenceScreen());
        super.onActivityCreated(savedInstanceState);
	}

    /**
     * Entries and entry values are the same strings. For example, two scanner types give three
     * items: the "not set" label followed by the two type names.
     */
    private void initTypeListPreference() {
        BarcodeScanners values[] = BarcodeScanners.values();

        // Add item which represents empty value
        String entries[] = new String[values.length + 1];
        entries[0] = getString(R.string.not_set);

        for (int i = 1; i < entries.length; ++i) {
            entries[i] = values[i - 1].toString();
        }

        SettingsManager m = new SettingsManager(getActivity());
        String key = m.getBarcodeScannerTypeKey();

        ListPreference listPreference = (ListPreference) findPreference(key);
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entries);

        // Initialize default value if user hasn't chosen it yet
        if (listPreference.getEntry() == null && entries.length > 0) {
            listPreference.setDefaultValue(entries[0]);
            listPreference.setValue(entries[0]);
        }
    }

    private void initConnectionListPreference() {
    	String devices[] = BluetoothConnection.getDevices();

        // Add item which represents empty value
        String entries[] = new String[devices.length + 1];
        entries[0] = getString(R.string.not_set);

        for (int i = 0; i < devices.length; ++i) {
            entries[i + 1] = devices[i];
        }

        SettingsManager m = new SettingsManager(getActivity());
        String selectedDevice = m.getBarcodeScannerConnection();

        ListPreference listPreference = (ListPreference) findPreference(m.getBarcodeScannerConnectionKey());
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entries);

        // Initialize default value if user hasn't chosen it yet
        if (selectedDevice == null && devices.length > 0) {
            listPreference.setDefaultValue(devices[0]);
        }
    }

	@Override
    protected void updatePreferenceSummary(Preference pref) {
        SettingsManager m = new SettingsManager(getActivity());

		// A list preference first shows the label of its selected entry.
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}

        boolean isConnection = pref.getKey().equals(m.getBarcodeScannerConnectionKey());

		// For the connection preference, that label is replaced by the value stored in
		// SettingsManager, or by the "not set" label when none is stored.
		if (isConnection) {
            String device = m.getBarcodeScannerConnection();
            pref.setSummary(device == null ? getString(R.string.not_set) : device);
		}
	}
}
