/*
 * Immutable pair of connection type, Bluetooth or Wi-Fi, and network address, read through final
 * accessors; Settings extends it with the printer options.
 */
package ru.pelraro.android.optimum.printing;

import ru.pelraro.android.optimum.sync.NetworkAddress;

public class RemoteSettings
{
    public enum ConnectionType
    {
        Bluetooth, WiFi
    }

    private final ConnectionType _connectionType;
    private final NetworkAddress _address;

    public RemoteSettings(ConnectionType connectionType, NetworkAddress address)
    {
        _connectionType = connectionType;
        _address = address;
    }

    public final ConnectionType connectionType()
    {
        return _connectionType;
    }

    public final NetworkAddress address()
    {
        return _address;
    }
}
