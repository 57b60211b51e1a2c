/*
 * Fiscal printer settings: loads pref_fiscal, fills the printer-type list from FiscalDevices and
 * the Bluetooth device list, and rebuilds that list each time its preference is clicked.
 * updateAddressVisibility keeps exactly one address preference enabled, according to the stored
 * connection type, and deletes the stored address of the other kind. updatePreferenceSummary is
 * the base class's summary hook, run here over the whole screen once setup is done.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.fiscal.FiscalDevices;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;

public class FiscalPrefsFragment extends BasePrinterSettingsFragment
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_fiscal);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		final SettingsManager settings = new SettingsManager(getActivity());
		// Типы принтера
		initTypeListPreference(settings.getFiscalPrinterTypeKey(), FiscalDevices.values());

		// Список обнаруженных bluetooth-устройств
		initBluetoothListPreference(settings.getFiscalPrinterAddressBluetoothKey());

		Preference prefBluetooth =
				findPreference(settings.getFiscalPrinterAddressBluetoothKey());

		// Returning false leaves the click unconsumed, so the default handling still runs after
		// the device list has been rebuilt.
		prefBluetooth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				initBluetoothListPreference(settings.getFiscalPrinterAddressBluetoothKey());
				return false;
			}
		});

		// Runs before the summaries, so they already read the address that was just removed.
		updateAddressVisibility();

		updateSummaryForAll(getPreferenceScreen());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void updatePreferenceSummary(Preference pref)
	{
		final SettingsManager settings = new SettingsManager(getActivity());
		if (pref instanceof ListPreference)
		{
			ListPreference lpref = (ListPreference) pref;
			// A list preference shows the label of its selected entry as its summary.
			lpref.setSummary(lpref.getEntry());
		}

		// A change of connection type re-runs the visibility rule, which also clears the other
		// kind's address.
		if (pref.getKey().equals(settings.getFiscalPrinterConnectionKey()))
		{
			updateAddressVisibility();
		}

		if (pref.getKey().equals(settings.getFiscalPrinterAddressBluetoothKey()))
		{
			String address = settings.getFiscalPrinterAddressBluetooth();
			// A null stored address is shown as the not_set text, and the same applies to the
			// Wi-Fi address below.
			if (address == null)
				address = getString(R.string.not_set);

			pref.setSummary(address);
		}
		if (pref.getKey().equals(settings.getFiscalPrinterAddressWifiKey()))
		{
			String address = settings.getFiscalPrinterAddressWifi();
			if (address == null)
				address = getString(R.string.not_set);

			pref.setSummary(address);
		}
	}

	private void updateAddressVisibility()
	{
		final SettingsManager settings = new SettingsManager(getActivity());
		Preference prefBluetooth =
				findPreference(settings.getFiscalPrinterAddressBluetoothKey());
		Preference prefWifi =
				findPreference(settings.getFiscalPrinterAddressWifiKey());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String value = settings.getFiscalPrinterConnection();
		// Only the exact name WiFi selects Wi-Fi. Any other value, including null, keeps Bluetooth
		// enabled and removes the stored Wi-Fi address; for example, "WiFi" clears the Bluetooth
		// address and disables its field.
		if (value != null && value.equals(RemoteSettings.ConnectionType.WiFi.name()))
		{
			prefs.edit().remove(settings.getFiscalPrinterAddressBluetoothKey()).apply();
			prefBluetooth.setEnabled(false);
			prefWifi.setEnabled(true);
		}
		else
		{
			prefs.edit().remove(settings.getFiscalPrinterAddressWifiKey()).apply();
			prefBluetooth.setEnabled(true);
			prefWifi.setEnabled(false);
		}
	}
}
