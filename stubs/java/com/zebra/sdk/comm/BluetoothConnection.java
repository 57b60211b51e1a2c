// Stand-in for the Zebra printer SDK (com.zebra.sdk, not served by any registry): only what the
// project calls, written from its callers.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port (SPP) link to a paired printer, given its MAC address. The fields are open to
 * subclasses, which may close the link their own way.
 */
public class BluetoothConnection implements Connection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected final String macAddress;
    protected String friendlyName = "";
    protected boolean isConnected = false;
    protected BluetoothSocket commLink = null;
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    public BluetoothConnection(String address) {
        macAddress = address;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected)
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            throw new ConnectionException("Bluetooth is not available");
        try {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            friendlyName = device.getName();
            // This stub always opens an insecure RFCOMM socket, whereas the Zebra SDK offers
            // insecure links through a separate class, BluetoothConnectionInsecure.
            commLink = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            commLink.connect();
            inputStream = commLink.getInputStream();
            outputStream = commLink.getOutputStream();
            isConnected = true;
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectionException("Could not connect to device: " + e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        friendlyName = "";
        if (isConnected) {
            isConnected = false;
            try {
                inputStream.close();
                outputStream.close();
                commLink.close();
            } catch (IOException e) {
                throw new ConnectionException("Could not disconnect from device: " + e.getMessage());
            }
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!isConnected)
            throw new ConnectionException("The connection is not open");
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new ConnectionException("Could not write to device: " + e.getMessage());
        }
    }
}
