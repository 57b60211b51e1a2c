/*
 * Builds the printer settings screen from printer_preferences and keeps its dependent lists in
 * step with the chosen printer model and connection type. The printer type list feeds four init
 * methods. They rebuild the code page, paper type, send speed and quality lists from the arrays
 * carried by the chosen Printers constant, and disable a list when there is no printer or nothing
 * to choose. The connection type decides what the connection-parameters item does: open
 * WiFiPrinterActivity, open a Bluetooth device chooser dialog, or nothing. Its title shows the
 * stored parameter. Both flows run once in onCreate and again from change listeners, and the
 * parameters item is refreshed in onRestart and after a Bluetooth choice.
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
import ru.pelraro.android.optimum.printing.Printers;
import ru.pelraro.android.optimum.printing.Quality;
import ru.pelraro.android.optimum.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.ui.util.Dialogs;

/**
 * Контрола настроек принтеров
 **/
public class PrinterSettingsActivity extends OptimumPreferenceActivity {
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the Bluetooth device chooser.
     */
    private static final int DIALOG_CHOOSE_BT = 1;

    /**
     * Reacts to a new printer type. The not_set entry maps to a null printer, which disables every
     * dependent list. Any other entry must be a Printers constant name, since valueOf throws
     * otherwise. Returning true lets the new value be stored.
     */
    private Preference.OnPreferenceChangeListener _listener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = (String) newValue;
            Printers printer = null;
            if (!value.equals(getString(R.string.not_set)))
                printer = Printers.valueOf(value);
            PrinterSettingsActivity.this.initPreferenceCodePage(printer);
            PrinterSettingsActivity.this.initPreferencePaperType(printer);
            PrinterSettingsActivity.this.initPreferenceSendSpeed(printer);
            PrinterSettingsActivity.this.initPreferenceQuality(printer);
            return true;
        }
    };
    /**
     * On a connection type change, clears the stored connection parameters before rebuilding the
     * parameters item, so an address saved for the old transport is not shown or kept for the new
     * one.
     */
    private Preference.OnPreferenceChangeListener _listenerConnectionType = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = (String) newValue;
            SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.pref_printer_connection_params_key), null);
            // commit writes synchronously, so initDevices below already reads the removed value
            // and titles the item not_set.
            editor.commit();
            initDevices(value);
            return true;
        }
    };

    /**
     * Fills the code page list with the printer's codePages strings, which serve as both labels
     * and stored values. The list is disabled when there is no printer or the array is null.
     */
    private void initPreferenceCodePage(Printers printer) {
        ListPreference codePage = getListPreference(R.string.pref_printer_codepage_key);
        codePage.setEnabled(true);
        if (printer == null)
            codePage.setEnabled(false);
        else {
            // Read before initListPreference, which falls back to the first code page when the
            // stored one is not in the new list. The loop below re-applies the stored value only
            // if this printer offers it.
            String currentValue = codePage.getValue();
            final String[] codePages = printer.codePages;
            if (codePages != null) {
                codePage.setEnabled(true);
                initListPreference(R.string.pref_printer_codepage_key, codePages, false);
                for (String cp : codePages) {
                    if (cp.equals(currentValue)) {
                        codePage.setValue(currentValue);
                        break;
                    }
                }
            }
            else
                codePage.setEnabled(false);
        }
    }

    /**
     * Builds the paper type list from the printer's paperTypes. Each type is labelled with the
     * printer_paper_types string at the type's ordinal, so that array must follow PaperType's
     * declaration order. A stored type that this printer does not offer falls back to the first
     * offered type.
     */
    private void initPreferencePaperType(Printers printer) {
        ListPreference lp = getListPreference(R.string.pref_printer_paper_type_key);
        lp.setEnabled(true);
        if (printer == null)
            lp.setEnabled(false);
        else {
            final PaperType[] paperTypes = printer.paperTypes;
            final String[] descriptions = getResources().getStringArray(R.array.printer_paper_types);
            String entries[] = new String[paperTypes.length];
            String values[] = new String[paperTypes.length];
            PaperType current = null;
            if (lp.getValue() == null) current = null;
            else current = PaperType.valueOf(lp.getValue());
            boolean set = false;
            for (int i = 0; i < entries.length; i++) {
                PaperType pt = paperTypes[i];
                entries[i] = descriptions[pt.ordinal()];
                values[i] = pt.name();
                if (pt == current)
                    set = true;
            }

            // With a single paper type the list still shows it but cannot be changed.
            lp.setEnabled(paperTypes.length > 1);
            lp.setEntries(entries);
            lp.setEntryValues(values);
            lp.setDefaultValue(values[0]);
            // Example: a printer offering two types, neither equal to the stored one, ends with
            // values[0] selected and the list enabled.
            lp.setValue(set ? current.name() : values[0]);
        }
    }

    /**
     * Same pattern as paper types, but each label is the Quality's toString, and a null qualities
     * array disables the list like a missing printer does.
     */
    private void initPreferenceQuality(Printers printer) {
        ListPreference lp = getListPreference(R.string.pref_printer_quality_key);
        lp.setEnabled(true);
        final Quality[] qualities;
        if (printer == null || printer.qualities == null)
            lp.setEnabled(false);
        else {
            qualities = printer.qualities;
            String entries[] = new String[qualities.length];
            String values[] = new String[qualities.length];
            Quality current = null;
            if (lp.getValue() == null) current = null;
            else current = Quality.valueOf(lp.getValue());
            boolean set = false;
            for (int i = 0; i < entries.length; i++) {
                Quality pt = qualities[i];
                entries[i] = qualities[i].toString();
                values[i] = qualities[i].name();
                if (pt == current)
                    set = true;
            }

            lp.setEnabled(qualities.length > 1);
            lp.setEntries(entries);
            lp.setEntryValues(values);
            lp.setDefaultValue(values[0]);
            lp.setValue(set ? current.name() : values[0]);
        }

    }

    /**
     * Same pattern again for send speeds, with two differences. The list is enabled only when the
     * printer offers more than four speeds. The default and fallback is the third speed,
     * values[2], so a non-null sendSpeed array needs at least three entries.
     */
    private void initPreferenceSendSpeed(Printers printer) {
        ListPreference lp = getListPreference(R.string.pref_printer_interval_key);
        lp.setEnabled(true);
        final SendSpeed[] speeds;
        if (printer == null || printer.sendSpeed == null)
            lp.setEnabled(false);
        else {
            speeds = printer.sendSpeed;
            String entries[] = new String[speeds.length];
            String values[] = new String[speeds.length];
            SendSpeed current = null;
            if (lp.getValue() == null) current = null;
            else current = SendSpeed.valueOf(lp.getValue());
            boolean set = false;
            for (int i = 0; i < entries.length; i++) {
                SendSpeed pt = speeds[i];
                entries[i] = speeds[i].toString();
                values[i] = speeds[i].name();
                if (pt == current)
                    set = true;
            }

            // Example: with exactly four speeds the list shows the stored speed, or the third one,
            // but stays disabled.
            lp.setEnabled(speeds.length > 4);
            lp.setEntries(entries);
            lp.setEntryValues(values);
            lp.setDefaultValue(values[2]);
            lp.setValue(set ? current.name() : values[2]);
        }
    }

    /**
     * Fills a list whose labels and stored values are the same strings, the toString of each
     * element. With canBeUnset, not_set is put first and the elements shift down by one. If the
     * stored value matches no entry, the first entry becomes the value. So an unknown printer type
     * ends as not_set, and an unknown connection type ends as the first constant.
     */
    private void initListPreference(int prefId, Object[] values, boolean canBeUnset) {
        String entries[] = null;
        int startIndex = 0;

        if (canBeUnset) {
            entries = new String[values.length + 1];
            entries[0] = getString(R.string.not_set);
            startIndex++;
        }
        else
            entries = new String[values.length];

        for (int i = startIndex; i < entries.length; i++) {
            // Example: three values with canBeUnset give four entries, and entry 1 takes
            // values[0].
            entries[i] = values[i - startIndex].toString();
        }
        ListPreference lp = getListPreference(prefId);
        lp.setEntries(entries);
        lp.setEntryValues(entries);
        // getEntry is null when the current value is absent or not among the new entry values.
        if (lp.getEntry() == null && entries.length > 0) {
            lp.setDefaultValue(entries[0]);
            lp.setValue(entries[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_list_content);
        // Preferences must be inflated before any getListPreference lookup below.
        addPreferencesFromResource(R.xml.printer_preferences);

        // Both lists store toString results that are later read back with valueOf, so for these
        // enums toString must return the constant name.
        initListPreference(R.string.pref_printer_type_key, Printers.values(), true);
        initListPreference(R.string.pref_printer_connection_type_key, RemoteSettings.ConnectionType.values(),
                false);

        ListPreference preferenceCT =
                getListPreference(R.string.pref_printer_connection_type_key);
        preferenceCT.setOnPreferenceChangeListener(_listenerConnectionType);
        // Sets up the parameters item for the stored connection type before the printer-dependent
        // lists are built.
        initDevices(preferenceCT.getValue());

        ListPreference preference = getListPreference(R.string.pref_printer_type_key);
        preference.setOnPreferenceChangeListener(_listener);

        String value = preference.getValue();
        Printers printer = null;
        // Same mapping as in the printer type listener, with an added null guard.
        if (value != null && !value.equals(getString(R.string.not_set)))
            printer = Printers.valueOf(value);
        initPreferenceCodePage(printer);
        initPreferencePaperType(printer);
        initPreferenceSendSpeed(printer);
        initPreferenceQuality(printer);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the parameters title when this screen comes back, so a value stored while it
        // was hidden is shown.
        initDevices();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CHOOSE_BT:
                final String[] devices = BluetoothConnection.getDevices();

                final String key = getString(R.string.pref_printer_connection_params_key);
                final SharedPreferences preferences =
                        OptimumApplication.app().getSharedPreferences();
                final ArrayList<String> deviceList = new ArrayList<String>();
                deviceList.add(getString(R.string.not_set));
                String value = preferences.getString(key, null);
                // Stays 0, the not_set row, when nothing is stored or the stored device is not in
                // the current list.
                int selected = 0;

                for (int i = 0; i < devices.length; i++) {
                    // the list starts with the "not set" item, so device i sits at position i + 1
                    if (value != null && value.equals(devices[i]))
                        selected = i + 1;
                    deviceList.add(devices[i]);
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();

                        // Row 0 is not_set and stores null; row k stores devices[k - 1]. Example:
                        // picking row 2 stores devices[1].
                        int index = which - 1;
                        String newValue = null;
                        if (index >= 0)
                            newValue = devices[index];
                        editor.putString(key, newValue);

                        editor.commit();

                        // Discards the managed dialog so the next showDialog calls onCreateDialog
                        // again and rebuilds it with a fresh device list and selection.
                        removeDialog(DIALOG_CHOOSE_BT);
                        initDevices();
                    }
                };

                dialog = Dialogs.singleChoiceDialog(this,
                        getString(R.string.pref_printer_connection_params_bluetooth),
                        deviceList, selected, listener);
                dialog.setCancelable(true);

                break;
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * Re-reads the stored connection type and applies it again to the parameters item.
     */
    private void initDevices() {
        ListPreference preference = getListPreference(R.string.pref_printer_connection_type_key);
        initDevices(preference.getValue());
    }

    /**
     * Sets what the parameters item does for a connection type string. WiFi attaches an explicit
     * intent for WiFiPrinterActivity, and Bluetooth attaches a click listener that shows the
     * chooser. Any other constant leaves both null. Intent and listener are set in every case, so
     * null clears the action of the previous type.
     */
    private void initDevices(String value) {
        RemoteSettings.ConnectionType connection = null;
        if (value != null && !value.equals(getString(R.string.not_set)))
            connection = RemoteSettings.ConnectionType.valueOf(value);

        PreferenceScreen screen = getPreferenceScreen();

        String key = getString(R.string.pref_printer_connection_params_key);
        Preference preference = screen.findPreference(key);

        Intent intent = null;
        Preference.OnPreferenceClickListener listener = null;

        switch (connection) {
            case WiFi:
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(
                        "ru.pelraro.android.optimum",
                        "ru.pelraro.android.optimum.ui.prefs.WiFiPrinterActivity"
                );
                break;
            case Bluetooth:
                listener = new Preference.OnPreferenceClickListener() {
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
        // The title is the stored parameter, or not_set when none is stored.
        String address = sp.getString(getString(R.string.pref_printer_connection_params_key),
                getString(R.string.not_set));
        preference.setTitle(address);
        preference.setIntent(intent);
        preference.setOnPreferenceClickListener(listener);
    }
}
