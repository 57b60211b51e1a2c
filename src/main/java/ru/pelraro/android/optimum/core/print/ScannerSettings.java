/*
 * Reads barcode scanner preferences from SettingsManager and returns them as the typed values
 * IScannerSettings asks for.
 */
package ru.pelraro.android.optimum.core.print;

import android.content.Context;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.prefs.IScannerSettings;
import ru.pelraro.android.optimum.printing.scanner.devices.BarcodeScanners;

/**
 * Implementation of scanner settings
 * specific for optimum application
 */
public class ScannerSettings implements IScannerSettings {
    private SettingsManager _manager;
    private Context _ctx;

    public ScannerSettings(Context ctx){
        _manager = new SettingsManager(ctx);
        _ctx = ctx;
    }

    @Override
    public NetworkAddress getScannerAddress() {
        String address = _manager.getBarcodeScannerConnection();
        // A missing connection becomes the localized not_set text, so callers always get a
        // non-null address string, with port 0.
        if(address == null){
            address = _ctx.getString(R.string.not_set);
        }
        return new NetworkAddress(address, 0);
    }

    @Override
    public BarcodeScanners getScannerType() {
        String scanner = _manager.getBarcodeScannerType();
        if(scanner != null){
            // Names are matched exactly, so a null or unknown stored value returns null.
            for(BarcodeScanners s : BarcodeScanners.values()){
                if(s.name().equals(scanner)){
                    return s;
                }
            }
        }

        return null;
    }
}
