/*
 * Builds the printer settings screen from an XML preference resource and keeps its dependent
 * options in line with the chosen printer model and connection type. When the activity is created,
 * it fills the printer-type list and hooks the Bluetooth address item so that a click refreshes
 * its device list. It then runs initPreferences and a summary pass over the whole screen, and
 * every later shared-preference change runs initPreferences again before the base class handles
 * it. Each init method reads the stored printer type through a fresh SettingsManager. It rebuilds
 * one list from that model's supported options, keeps the current value if the model still allows
 * it, and otherwise falls back to a default.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings.ConnectionType;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;

public class PrinterPrefsFragment extends BasePrinterSettingsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree must exist before onActivityCreated, because its findPreference
        // lookups and casts depend on the items this resource defines.
        addPreferencesFromResource(R.xml.pref_printer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final SettingsManager sm = new SettingsManager(getActivity());
        initTypeListPreference(sm.getPrinterTypeKey(),Printers.values());

        final String address=sm.getPrinterAddressBluetoothKey();
        Preference bp=findPreference(address);
        bp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Reloads the list of Bluetooth devices on each click. Returning false leaves the
                // click unhandled here, so the preference's normal click behaviour still runs.
                initBluetoothListPreference(address);
                return false;
            }
        });

        updateAddressVisibility();

        initPreferences();
        updateSummaryForAll(getPreferenceScreen());
        // The base call comes only after the lists and summaries have been filled from the stored
        // values.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // Rebuilds every dependent list on any key change, so switching the printer type at once
        // narrows code pages, paper types, speeds and qualities to the new model.
        initPreferences();
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    private void initPreferences() {
        initPreferenceConnectionType();
        initPreferenceCodePage();
        initPreferencePaperType();
        initPreferenceSendSpeed();
        initPreferenceQuality();
        initPreferenceSecurityKey();
        SettingsManager sm = new SettingsManager(getActivity());
        // The Bluetooth device list is reloaded only when the connection type resolves to
        // Bluetooth.
        if (getPrinterConnection(sm) == ConnectionType.Bluetooth) {
            initBluetoothListPreference(sm.getPrinterAddressBluetoothKey());
        }
    }

    /**
     * Returns null both when no type is stored and when the stored string names no Printers
     * constant. Callers treat null as "not set" and disable the options that depend on it.
     */
    private Printers getPrinterType(SettingsManager sm) {
        Printers p = null;
        final String pType = sm.getPrinterType();
        if (pType != null) {
            try {
                p = Printers.valueOf(pType);
            } catch (IllegalArgumentException e) {
                p = null;
            }
        }
        return p;
    }

    private void initPreferenceConnectionType() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        ListPreference lp = (ListPreference) findPreference(sm
                .getPrinterConnectionKey());
        lp.setEnabled(true);
        // A PDF or unset printer has no connection, so the list is locked and its value is forced
        // to the "not set" string.
        if (p == null || p == Printers.PDF) {
            lp.setEnabled(false);
            lp.setValue(getString(R.string.pref_not_set));
        }
    }

    private void initPreferenceSecurityKey() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        final CheckBoxPreference cbp = (CheckBoxPreference) findPreference(sm
                .getPrinterSecurityKey());
        cbp.setEnabled(true);
        // Security is turned off and locked for PDF or unset printers, matching the
        // connection-type rule.
        if (p == null || p == Printers.PDF) {
            cbp.setEnabled(false);
            cbp.setChecked(false);
        }
    }

    private void initPreferenceCodePage() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        ListPreference lp = (ListPreference) findPreference(sm
                .getPrinterCodepageKey());
        lp.setEnabled(true);
        if (p == null) {
            lp.setEnabled(false);
            lp.setSummary(R.string.not_set);
            return;
        }

        // The old value is captured before the entries are replaced, so a selection the new model
        // still supports can be put back afterwards.
        final String value = lp.getValue();

        final String[] vals = p.codePages;
        // A null codePages array means the model offers no code page choice, so the list stays
        // disabled and shows "not set".
        if (vals == null) {
            lp.setEnabled(false);
            lp.setSummary(R.string.not_set);
            return;
        } else {
            lp.setEnabled(true);
        }
        lp.setEntries(vals);
        lp.setEntryValues(vals);

        // getEntry returns null when the current value is not among the new entry values. In that
        // case the first code page of the model is selected.
        if (lp.getEntry() == null && vals.length > 0) {
            lp.setDefaultValue(vals[0]);
            lp.setValue(vals[0]);
        }
        lp.setSummary(lp.getEntry());

        // Puts back the earlier value only if it appears in this model's code pages.
        for (String val : vals) {
            if (val.equals(value)) {
                lp.setValue(value);
                break;
            }
        }
    }

    private void initPreferencePaperType() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        ListPreference lp = (ListPreference) findPreference(sm
                .getPrinterPaperTypeKey());
        lp.setEnabled(true);
        if (p == null) {
            lp.setEnabled(false);
            lp.setSummary(R.string.not_set);
            return;
        }

        // Labels are looked up by PaperType ordinal, so this array must follow the enum's
        // declaration order. For example, a model that lists only the third constant shows
        // types[2].
        final String[] types = getResources().getStringArray(
                R.array.printer_paper_types);

        final String[] entries = new String[p.paperTypes.length];
        final String[] values = new String[p.paperTypes.length];

        boolean found = false;

        PaperType pt = null;

        // The stored value is parsed back into the enum. An unknown name becomes null and so never
        // counts as found.
        if (lp.getValue() != null) {
            try {
                pt = PaperType.valueOf(lp.getValue());
            } catch (IllegalArgumentException e) {
                pt = null;
            }
        }

        for (int i = 0; i < entries.length; i++) {
            PaperType t = p.paperTypes[i];
            entries[i] = types[t.ordinal()];
            values[i] = t.name();
            if (t == pt) {
                found = true;
            }
        }

        // The list is editable only when the model offers more than one paper type. Each model
        // needs at least one, because values[0] is used as the default.
        lp.setEnabled(p.paperTypes.length > 1);
        lp.setEntries(entries);
        lp.setEntryValues(values);
        lp.setDefaultValue(values[0]);
        lp.setValue(found ? pt.name() : values[0]);

        lp.setSummary(lp.getEntry());
    }

    private void initPreferenceSendSpeed() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        ListPreference lp = (ListPreference) findPreference(sm
                .getPrinterIntervalKey());
        lp.setEnabled(true);
        // A model without a sendSpeed array gets a disabled list with a "not set" summary.
        if (p == null || p.sendSpeed == null) {
            lp.setEnabled(false);
            lp.setSummary(R.string.not_set);
            return;
        }
        final SendSpeed[] vals = p.sendSpeed;
        final String[] entries = new String[vals.length];
        final String[] values = new String[vals.length];
        SendSpeed ss = null;
        boolean found = false;

        if (lp.getValue() != null) {
            try {
                ss = SendSpeed.valueOf(lp.getValue());
            } catch (IllegalArgumentException e) {
                ss = null;
            }
        }

        for (int i = 0; i < entries.length; i++) {
            SendSpeed s = vals[i];
            entries[i] = getString(vals[i].getTextId());
            values[i] = vals[i].name();
            if (s == ss) {
                found = true;
            }
        }

        // The list is editable only with more than four speeds, and the default is the third
        // entry, so each speed array needs at least three items. For example, a model with three
        // speeds gets a locked list set to its third speed unless the stored speed matches one of
        // them.
        lp.setEnabled(vals.length > 4);
        lp.setEntries(entries);
        lp.setEntryValues(values);
        lp.setDefaultValue(values[2]);
        lp.setValue(found ? ss.name() : values[2]);

        lp.setSummary(lp.getEntry());
    }

    private void initPreferenceQuality() {
        SettingsManager sm = new SettingsManager(getActivity());
        Printers p = getPrinterType(sm);
        ListPreference lp = (ListPreference) findPreference(sm
                .getPrinterQualityKey());
        lp.setEnabled(true);
        // A model without a qualities array gets a disabled list with a "not set" summary.
        if (p == null || p.qualities == null) {
            lp.setEnabled(false);
            lp.setSummary(R.string.not_set);
            return;
        }
        final Quality[] vals = p.qualities;
        final String[] entries = new String[vals.length];
        final String[] values = new String[vals.length];
        Quality Q = null;
        boolean found = false;

        if (lp.getValue() != null) {
            try {
                Q = Quality.valueOf(lp.getValue());
            } catch (IllegalArgumentException e) {
                Q = null;
            }
        }

        for (int i = 0; i < entries.length; i++) {
            Quality q = vals[i];
            entries[i] = getString(vals[i].getTextId());
            values[i] = vals[i].name();
            if (q == Q) {
                found = true;
            }
        }

        // Quality is editable only when there are two or more options, and it falls back to the
        // first one.
        lp.setEnabled(vals.length > 1);
        lp.setEntries(entries);
        lp.setEntryValues(values);
        lp.setDefaultValue(values[0]);
        lp.setValue(found ? Q.name() : values[0]);

        lp.setSummary(lp.getEntry());
    }

    @Override
    protected void updatePreferenceSummary(Preference pref) {
        SettingsManager sm = new SettingsManager(getActivity());
        if (pref instanceof ListPreference) {
            final ListPreference listPreference = (ListPreference) pref;
            final CharSequence entry = listPreference.getEntry();
            listPreference.setSummary(entry == null ? getString(R.string.not_set) : entry);
        }
        final String key = pref.getKey();
        if (key.equals(sm.getPrinterSecurityKey())) {
            // The cast requires the security key to be bound to a CheckBoxPreference in the XML.
            final CheckBoxPreference cbp = (CheckBoxPreference) pref;
            final int resId = cbp.isChecked() ? R.string.pref_printer_security_enable
                    : R.string.pref_printer_security_disable;
            cbp.setSummary(resId);
        }
        if (key.equals(sm.getPrinterConnectionKey())) {
            // A change of connection type re-enables the matching address field and clears the
            // other one.
            updateAddressVisibility();
        }
        if (key.equals(sm.getPrinterAddressBluetoothKey())) {
            final String address = sm.getPrinterAddressBluetooth();
            pref.setSummary(address == null ? getString(R.string.not_set) : address);
        }
        if (key.equals(sm.getPrinterAddressWifiKey())) {
            final String address = sm.getPrinterAddressWifi();
            pref.setSummary(address == null ? getString(R.string.not_set) : address);
        }
    }

    private void updateAddressVisibility() {
        SettingsManager sm = new SettingsManager(getActivity());
        final Preference pb = findPreference(sm.getPrinterAddressBluetoothKey());
        final Preference pw = findPreference(sm.getPrinterAddressWifiKey());
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Local, and any connection string that cannot be recognised, falls into the default
        // branch, which disables both address fields.
        switch (getPrinterConnection(sm)) {
            case WiFi:
                // Switching to WiFi removes the stored Bluetooth address. apply() writes the
                // change in the background without blocking.
                sp.edit().remove(sm.getPrinterAddressBluetoothKey()).apply();
                pb.setEnabled(false);
                pw.setEnabled(true);
                break;
            case Bluetooth:
                sp.edit().remove(sm.getPrinterAddressWifiKey()).apply();
                pb.setEnabled(true);
                pw.setEnabled(false);
                break;
            default:
                pb.setEnabled(false);
                pw.setEnabled(false);
                break;
        }
    }

    private ConnectionType getPrinterConnection(SettingsManager sm) {
        // Local is the fallback. The stored string must equal a constant name exactly, for example
        // "WiFi", to select WiFi; anything else, including null, yields Local.
        ConnectionType result = ConnectionType.Local;
        final String ctStr = sm.getPrinterConnection();
        if (ctStr != null) {
            if (ctStr.equals(ConnectionType.WiFi.name())) {
                result = ConnectionType.WiFi;
            } else if (ctStr.equals(ConnectionType.Bluetooth.name())) {
                result = ConnectionType.Bluetooth;
            }
        }
        return result;
    }

}
