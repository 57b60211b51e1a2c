/*
 * Maps the stored fiscal-printer connection string to a RemoteSettings.ConnectionType and reads
 * the stored address that matches it. getFiscalPrinterAddress calls getFiscalPrinterConnection to
 * decide which of the two address settings to read.
 */
package ru.pelraro.android.optimum.core.print;

import android.content.Context;

import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;

public class FiscalSettings implements IFiscalSettings {
	private SettingsManager _manager;
	
	public FiscalSettings(Context ctx) {
		_manager = new SettingsManager(ctx);
	}

	@Override
	public RemoteSettings.ConnectionType getFiscalPrinterConnection() {
		final String type = _manager.getFiscalPrinterConnection();
		// Matches exact enum constant names only. A null value, an unknown string or a different
		// letter case falls through to Local.
		if(type!=null) {
			if (type.equals(RemoteSettings.ConnectionType.WiFi.name()))
				return RemoteSettings.ConnectionType.WiFi;
			else if (type.equals(RemoteSettings.ConnectionType.Bluetooth.name()))
				return RemoteSettings.ConnectionType.Bluetooth;
		}
		return RemoteSettings.ConnectionType.Local;
	}

	@Override
	public String getFiscalPrinterAddress() {
		String addr = "";
		
		// Local has no case here, so it returns the empty string the method started with.
		switch(getFiscalPrinterConnection()) {
		case WiFi:{
			addr = _manager.getFiscalPrinterAddressWifi();
			break;
		}
		case Bluetooth:{
			addr = _manager.getFiscalPrinterAddressBluetooth();
			break;
		}
			
		}
		return addr;
	}
}
