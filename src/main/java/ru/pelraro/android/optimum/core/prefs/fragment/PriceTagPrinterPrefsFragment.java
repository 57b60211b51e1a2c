/*
 * Shows the price-tag printer settings screen and runs a printer setup job over Bluetooth.
 * initPreferences enables the calibrate entry only when a printer value is stored. It is re-run on
 * every preference change, so the click listener always captures the current value. A click starts
 * AsyncCalibrate on a background thread and shows a waiting dialog, which the task's onPostExecute
 * dismisses while clearing _task. A non-null _task blocks a second run. updatePreferenceSummary
 * fills list summaries with the chosen entry and the printer entry with the stored value.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.print.BluetoothConnectionQuickClose;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class PriceTagPrinterPrefsFragment extends BasePrinterSettingsFragment {

    private static final int DIALOG_WAIT = 1;

    /**
     * Non-null from the click that starts a run until onPostExecute; while it is set, further
     * calibrate clicks are ignored.
     */
    private AsyncCalibrate _task = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_price_tag_printer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Keeps this fragment instance across configuration changes, so a running AsyncCalibrate
        // still clears _task and dismisses the dialog on the fragment that started it.
        setRetainInstance(true);

        final SettingsManager sm = new SettingsManager(getActivity());

        findPreference(
                sm.getPriceTagPrinterAddressBluetoothKey()).
                setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Re-initializes the list preference on each click before it opens;
                        // returning false leaves the click to the preference's default handling.
                        initBluetoothListPreference(sm.getPriceTagPrinterAddressBluetoothKey());
                        return false;
                    }
                });

        initPreferences();
        updateSummaryForAll(getPreferenceScreen());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          final String key)
    {
        // Re-run on every change so the calibrate entry's enabled state and captured value follow
        // a newly chosen printer.
        initPreferences();
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    private void initPreferences()
    {
        final SettingsManager manager = new SettingsManager(getActivity());

        initBluetoothListPreference(manager.getPriceTagPrinterAddressBluetoothKey());

        final String address = manager.getPriceTagPrinterAddressBluetooth();
        Preference pref = findPreference(
                            getString(R.string.pref_price_tag_printer_calibrate_key));

        // Null, empty and the localized not_set placeholder all disable calibration.
        if (address != null
                && !address.isEmpty()
                && !getString(R.string.not_set).equals(address))
        {
            pref.setEnabled(true);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Ignores clicks while an earlier run is still in progress and reports the
                    // click as unhandled.
                    if (_task != null)
                        return false;
                    _task = new AsyncCalibrate();
                    // address is the value captured when initPreferences last ran; AsyncCalibrate
                    // compares it with bonded device names.
                    _task.execute(address);

                    Bundle args = new Bundle();
                    args.putInt(
                        "title_resid",
                        R.string.pref_price_tag_calibrate_title);

                    // The dialog is shown under DIALOG_WAIT, the same id onPostExecute uses to
                    // dismiss it.
                    DialogsFragment.waitingDialog(
                            PriceTagPrinterPrefsFragment.this,
                            DIALOG_WAIT,
                            args);
                    return true;
                }
            });
        }
        else
        {
            pref.setEnabled(false);
        }
    }


    @Override
    protected void updatePreferenceSummary(Preference pref) {

        final SettingsManager manager = new SettingsManager(getActivity());

        // A list preference shows the label of its selected entry, or not_set when the stored
        // value matches no entry.
        if (pref instanceof ListPreference) {
            ListPreference lPref = (ListPreference) pref;
            CharSequence summary = lPref.getEntry();
            if (summary == null){
                summary = getString(R.string.not_set);
            }
            lPref.setSummary(summary);
        }

        // The printer entry then gets the raw stored value as summary, replacing the one set above
        // if it is itself a list; only null becomes not_set, an empty value is shown as is.
        if (pref.getKey().equals(
                manager.getPriceTagPrinterAddressBluetoothKey()))
        {
            String address = manager.getPriceTagPrinterAddressBluetooth();
            if (address == null){
                address = getString(R.string.not_set);
            }

            pref.setSummary(address);
        }
    }

    /**
     * Finds the bonded device whose name equals the given string and opens a connection to its
     * address. It sends the printer setup commands and a blank label, then closes the connection
     * in finally. Every failure is only printed, so the job always reaches onPostExecute.
     */
    private class AsyncCalibrate extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {

            String bluetoothDeviceName = params[0];

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            // No Bluetooth adapter or no matching device ends the job early; onPostExecute still
            // runs and dismisses the dialog.
            if (adapter == null)
                return null;

            BluetoothDevice device = null;
            for(BluetoothDevice test: adapter.getBondedDevices())
            {
                if (bluetoothDeviceName.equals(test.getName()))
                {
                    device = test;
                    break;
                }
            }

            if (device == null)
                return null;

            BluetoothConnectionQuickClose connection;
            connection = new BluetoothConnectionQuickClose(
                    device.getAddress());
            try
            {
                connection.open();

                try
                {
                    // Switches the printer to ZPL, label media and gap sensing through setvar
                    // commands, then sends a further ZPL command string; the blank label follows
                    // on the same open connection.
                    ZebraPrinter zebra = ZebraPrinterFactory.getInstance(connection);
                    zebra.sendCommand("! U1 setvar \"device.languages\" \"zpl\"");
                    zebra.sendCommand("! U1 setvar \"media.type\" \"label\"");
                    zebra.sendCommand("! U1 setvar \"media.sense_mode\" \"gap\"");
                    zebra.sendCommand("~jc^xa^jus^xz");

                    sendTestLabel(connection);
                }
                catch (ZebraPrinterLanguageUnknownException e)
                {
                    e.printStackTrace();
                }
            }
            catch (ConnectionException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    connection.close();
                }
                catch (ConnectionException e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Writes an empty ZPL format, then waits 2000 ms so the connection is not closed in
         * doInBackground's finally until after that pause; a write failure skips the wait
         * silently.
         */
        private void sendTestLabel(Connection con)
        {
            String label = "^XA ^XZ";
            byte[] configLabel = label.getBytes();
            try
            {
                con.write(configLabel);
                sleep(2000);
            }
            catch (ConnectionException e1) {
            }
        }

        private void sleep(int milliseconds) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Cleared before the dialog is dismissed so the calibrate entry accepts a new click as
            // soon as this run is over.
            _task = null;

            DialogsFragment.dismissWaitingDialog(
                    PriceTagPrinterPrefsFragment.this,
                    DIALOG_WAIT);
        }
    }
}
