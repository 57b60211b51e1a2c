/*
 * Opens an RFCOMM socket to a paired device and exposes its streams through IConnection. The
 * constructor only stores settings. connect takes the MAC from the stored text, creates a secure
 * or insecure socket, stops discovery and connects, keeping the socket only on success. The
 * streams are available between connect and disconnect, which closes and forgets the socket.
 */
package ru.pelraro.android.optimum.printing.printing.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serial port (SPP) link to a paired Bluetooth device. A device is named as getDevices lists it,
 * "name (MAC)", or by its MAC alone.
 */
public class BluetoothConnection implements IConnection {
    /**
     * Serial Port Profile service UUID from the Bluetooth standard; the socket opens the service
     * the device lists under it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Six two-digit hex pairs joined by colons, in either case; group 1 is the whole MAC.
     */
    private static final Pattern PATTERN_MAC = Pattern.compile("([0-9A-Fa-f]{2}(?::[0-9A-Fa-f]{2}){5})");

    private final BluetoothAdapter _adapter;
    private final String _device;
    private final boolean _security;
    /**
     * Set only after a successful connect and cleared by disconnect.
     */
    private BluetoothSocket _socket = null;

    /**
     * @param adapter  adapter to use; null takes the default one.
     * @param device   the device as getDevices lists it, or its MAC.
     * @param security true for an authenticated (secure) RFCOMM channel.
     */
    public BluetoothConnection(BluetoothAdapter adapter, String device, boolean security) {
        // getDefaultAdapter gives null on hardware without Bluetooth, and connect then reports
        // that as an IOException.
        _adapter = adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
        _device = device;
        _security = security;
    }

    /**
     * @return the paired devices as "name (MAC)"; empty when there is no Bluetooth.
     */
    public static String[] getDevices() {
        List<String> result = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    // The constructor and getMac accept this format; connect uses only the MAC in
                    // brackets.
                    result.add(device.getName() + " (" + device.getAddress() + ")");
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    public boolean connect() throws IOException {
        // An open socket is reused, so a repeated connect opens nothing new.
        if (isConnected())
            return true;
        if (_adapter == null)
            throw new IOException("Bluetooth is not available");
        // A null device, or text with no MAC, ends here with an IOException before any socket
        // exists.
        String mac = getMac(_device);
        if (mac == null)
            throw new IOException("Bluetooth device is not set: " + _device);

        BluetoothDevice device = _adapter.getRemoteDevice(mac);
        BluetoothSocket socket = _security
                ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        // An ongoing discovery slows the connection, so it is stopped before the blocking
        // socket.connect.
        _adapter.cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException e) {
            // A failed socket is closed before the exception is rethrown, and _socket is left as
            // it was, so isConnected stays false.
            socket.close();
            throw e;
        }
        _socket = socket;
        return true;
    }

    @Override
    public void disconnect() {
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            _socket = null;
        }
    }

    @Override
    public boolean isConnected() {
        return _socket != null && _socket.isConnected();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // This only checks that a socket exists, so after disconnect it throws.
        if (_socket == null)
            throw new IOException("Not connected");
        return _socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (_socket == null)
            throw new IOException("Not connected");
        return _socket.getInputStream();
    }

    /**
     * Returns the MAC in upper case, or null for null text or text without a MAC; a bare MAC
     * matches as well as "name (MAC)".
     */
    private static String getMac(String device) {
        if (device == null)
            return null;
        Matcher matcher = PATTERN_MAC.matcher(device);
        String mac = null;
        // the last MAC in the text, as a name may hold something alike
        while (matcher.find())
            mac = matcher.group(1).toUpperCase();
        return mac;
    }
}
