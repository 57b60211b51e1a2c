// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.comm;

/**
 * A link to a label printer.
 */
public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;
}
