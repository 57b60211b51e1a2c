// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * A label printer reached through a connection.
 */
public interface ZebraPrinter {
    /**
     * Sends a command (ZPL, or an SGD line such as "! U1 setvar ...") to the printer.
     */
    void sendCommand(String command) throws ConnectionException;
}
