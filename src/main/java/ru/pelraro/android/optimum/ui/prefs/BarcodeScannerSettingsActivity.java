/*
 * Preference screen for the barcode scanner. The type list is filled from BarcodeScanners.values()
 * with a not-set entry first. The connection preference shows the stored Bluetooth device and
 * opens a single-choice dialog of the devices BluetoothConnection reports. A choice is committed
 * to the application's shared preferences. The dialog is then removed, so the next showDialog
 * rebuilds it with a fresh device list and selection. initDevices then refreshes the preference
 * title, and onRestart calls it again after returning to the screen.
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
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.scanner.devices.BarcodeScanners;
import ru.pelraro.android.optimum.ui.util.Dialogs;

public class BarcodeScannerSettingsActivity
        extends OptimumPreferenceActivity
{   

    /**
     * Entries double as entry values, so the stored value is the displayed text. With a default
     * item, values [A, B] become ["not set", A, B] and the loop starts at 1, reading values[i -
     * 1].
     */
    private void initListPreference(int key, Object[] values, boolean hasDefaultItem) {
        
        String[] entries;
        int i = 0;
        if (hasDefaultItem) {
            entries = new String[values.length + 1];
            entries[0] = getString(R.string.not_set);
            i = 1;
        } else { 
            entries = new String[values.length];
        }
        
        for(; i < entries.length; ++i)
            entries[i] = values[i - (hasDefaultItem ? 1 : 0)].toString();
        
        ListPreference lp = getListPreference(key);
        lp.setEntries(entries);
        lp.setEntryValues(entries);
        
        // If the saved value matches no entry, the first entry is selected, which is the not-set
        // item when hasDefaultItem is true.
        if (lp.getEntry() == null && entries.length > 0) {
            lp.setDefaultValue(entries[0]);
            lp.setValue(entries[0]);            
        }
    }
    
    private final static int DIALOG_CHOOSE_BT = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.preference_list_content);
        addPreferencesFromResource(R.xml.barcode_scanner_preferences);

        // real device types
        initListPreference(R.string.pref_barcode_scanner_type_key, BarcodeScanners.values(), true);
        
        initDevices();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        initDevices();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case DIALOG_CHOOSE_BT: {
            final String[] devices = BluetoothConnection.getDevices();
            final String key = getString(R.string.pref_barcode_scanner_connection_params_key);
            final SharedPreferences preferences = OptimumApplication.app().getSharedPreferences(); 
            
            ArrayList<String> deviceList = new ArrayList<String>();
            // Index 0 is the not-set choice, so device i sits at dialog position i + 1.
            deviceList.add(getString(R.string.not_set));
            
            String value = preferences.getString(key, null);
            int selected = 0;            
            for(int i = 0; i < devices.length; ++i) {
                // A stored address matching no device leaves selection at 0, the not-set item.
                if (value != null && value.equals(devices[i]))
                    selected = i + 1;
                deviceList.add(devices[i]);
            }
            
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
    
                    SharedPreferences.Editor editor= preferences.edit();
                    // Maps the dialog position back to a device index; position 0 gives -1 and
                    // stores null, so initDevices falls back to the not-set title.
                    int index = which - 1;
                    String newValue = null;                
                    if (index >= 0) {
                        newValue = devices[index];
                    }
                    
                    editor.putString(key, newValue);
                    editor.commit();
                    
                    // Removing rather than dismissing makes onCreateDialog run again next time, so
                    // newly reported devices and the new selection appear.
                    BarcodeScannerSettingsActivity.this.removeDialog(DIALOG_CHOOSE_BT);
                    initDevices();
                }
            };
            
            dialog = Dialogs.singleChoiceDialog(this,
                    getString(R.string.pref_printer_connection_params_bluetooth), deviceList,
                    selected, listener);
            dialog.setCancelable(true);
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    
    private void initDevices() {
        
        PreferenceScreen screen = getPreferenceScreen();
        String key = getString(R.string.pref_barcode_scanner_connection_params_key);
        Preference preference = screen.findPreference(key);
        
        Intent intent = null;
        
        Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BarcodeScannerSettingsActivity.this.showDialog(DIALOG_CHOOSE_BT);
                return true;
            }
        };
        
        SharedPreferences sp = OptimumApplication.app().getSharedPreferences();        
        String address = sp.getString(getString(R.string.pref_barcode_scanner_connection_params_key), getString(R.string.not_set));
        preference.setTitle(address);
        // The intent is cleared so that a click runs only the listener, which opens the device
        // dialog.
        preference.setIntent(intent);
        preference.setOnPreferenceClickListener(listener);
    }
}
