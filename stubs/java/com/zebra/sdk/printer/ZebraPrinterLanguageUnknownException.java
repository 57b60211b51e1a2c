// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.printer;

/**
 * The printer's control language could not be told.
 */
public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
