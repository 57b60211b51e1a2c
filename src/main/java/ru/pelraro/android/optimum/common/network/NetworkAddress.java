/*
 * Holds one host string and port with no setters. The constructor turns a null host into an empty
 * string and a negative port into its absolute value, so -80 becomes 80. toString gives
 * "host:port", or nothing when the host is empty. equals accepts either another NetworkAddress or
 * a string compared against that text.
 */
package ru.pelraro.android.optimum.common.network;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Сетевой адрес (IP + порт)
 *
 */
public class NetworkAddress implements Serializable {
    private static final long serialVersionUID = 5108079565486620264L;

    public static final int DEFAULT_PORT = 1126;
    /**
     * Placeholder with an empty host: its toString is empty, so makeAddressesString writes nothing
     * for it.
     */
    public static final NetworkAddress Null = new NetworkAddress("", 0);

    private	String	 _ip = "";
    private	int		 _port = 0;

    public NetworkAddress(String ip, int port) {
        _ip = ip != null ? ip : "";
        _port = (port >= 0) ? port : -port;
    }
    @Override
    @NonNull
    public String toString() {
        if (_ip.isEmpty()) {
            return "";
        }
        return _ip + ":" + _port;
    }
    public int getPort() {
        return _port;
    }
    @NonNull
    public String getAddress() {
        return _ip;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != getClass()) {
            if (obj instanceof String) {
                return toString().equals( (String)obj );
            }
            return false;
        }
        NetworkAddress other = (NetworkAddress)obj;

        return this._port == other.getPort() && this._ip.equals(other.getAddress());
    }
}
