/*
 * Read-only printer configuration consumed by PrintingManager.doPrint. Type and address must be
 * non-null there, the connection type picks the transport, and typeface, code page, send speed and
 * quality go to Printers.createPrinter.
 */
package ru.pelraro.android.optimum.printing.prefs;

import android.graphics.Typeface;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;

public interface IPrinterSettings {
	PaperType getPaperType();
	Printers getPrinterType();
    NetworkAddress getPrinterAddress();
    RemoteSettings.ConnectionType getPrinterConnection(); 
    Typeface getTypeface();  
    SendSpeed getSendSpeed();
    /**
     * Passed to createConnection as the security flag, where only the Bluetooth branch uses it.
     */
    boolean isSecurity();
	String getCodePage();
	Quality getQuality();
}
