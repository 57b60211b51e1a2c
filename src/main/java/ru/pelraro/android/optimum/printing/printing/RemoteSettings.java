/*
 * Holds a connection type and a network address, both fixed in the constructor and read back
 * through accessors.
 */
package ru.pelraro.android.optimum.printing.printing;

import ru.pelraro.android.optimum.common.network.NetworkAddress;

public class RemoteSettings {
    private final ConnectionType _connectionType;
    private final NetworkAddress _address;

    public RemoteSettings(ConnectionType connectionType, NetworkAddress address) {
        _connectionType = connectionType;
        _address = address;
    }

    public final ConnectionType connectionType() {
        return _connectionType;
    }

    public final NetworkAddress address() {
        return _address;
    }

    /**
     * Kinds of link the settings describe.
     */
    public enum ConnectionType {
        Bluetooth,
        WiFi,
        Local
    }
}
