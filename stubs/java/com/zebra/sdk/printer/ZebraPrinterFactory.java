// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.Charset;

/**
 * Gives the printer behind an open connection; commands go to it as text lines.
 */
public final class ZebraPrinterFactory {
    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(final Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null)
            throw new ZebraPrinterLanguageUnknownException("No connection to ask the printer");
        return new ZebraPrinter() {
            @Override
            public void sendCommand(String command) throws ConnectionException {
                // SGD commands end with a line break; ZPL takes it as white space
                connection.write((command + "\r\n").getBytes(Charset.forName("UTF-8")));
            }
        };
    }
}
