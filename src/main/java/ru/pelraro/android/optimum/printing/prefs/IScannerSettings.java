/*
 * Read-only barcode scanner configuration: which scanner model is used and its network address.
 */
package ru.pelraro.android.optimum.printing.prefs;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.printing.scanner.devices.BarcodeScanners;

public interface IScannerSettings {
	BarcodeScanners getScannerType();
    NetworkAddress getScannerAddress();
}
