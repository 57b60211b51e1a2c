/*
 * Supplies helpers for printer settings fragments that fill list preferences. Each list gets a
 * "not set" item at index 0, followed by either the given type values or the Bluetooth devices
 * that BluetoothConnection reports, with entries and entry values kept identical.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import androidx.preference.ListPreference;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.printing.printing.connection.BluetoothConnection;

public abstract class BasePrinterSettingsFragment extends BaseSettingsFragment {

    /**
     * Converts each value with toString, then uses the String overload, so both overloads produce
     * the same layout.
     */
    protected void initTypeListPreference(String key, Object[] values) {
        String strValues[] = new String[values.length];

        for (int i = 0; i < values.length; ++i) {
            strValues[i] = values[i].toString();
        }

        initTypeListPreference(key, strValues);
    }

    protected void initTypeListPreference(String key, String[] values) {
        // Add item which represents empty value
        String entries[] = new String[values.length + 1];
        entries[0] = getString(R.string.not_set);
        // Values are shifted by one so they follow the "not set" item; for example {"A","B"}
        // becomes {not set,"A","B"}.
        System.arraycopy(values, 0, entries, 1, values.length);

        ListPreference listPreference = (ListPreference) findPreference(key);
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entries);

        // Initialize default value if user hasn't chosen it yet
        if (listPreference.getEntry() == null && entries.length > 0) {
            listPreference.setDefaultValue(entries[0]);
            listPreference.setValue(entries[0]);
        }
    }

    protected void initBluetoothListPreference(String key) {
        String devices[] = BluetoothConnection.getDevices();

        // Add item which represents empty value
        String entries[] = new String[devices.length + 1];
        entries[0] = getString(R.string.not_set);

        for (int i = 0; i < devices.length; ++i) {
            entries[i + 1] = devices[i];
        }

        ListPreference listPreference = (ListPreference) findPreference(key);
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entries);

        // Initialize default value if user hasn't chosen it yet
        if (devices.length > 0) {
            listPreference.setDefaultValue(devices[0]);
        }
    }
}
