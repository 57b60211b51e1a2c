// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.comm;

/**
 * A link to the printer could not be opened, written or closed.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
