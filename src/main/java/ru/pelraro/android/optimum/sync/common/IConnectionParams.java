/*
 * Settings a sync connection reads: primary or secondary address lists, a protected-mode code, an
 * SSL flag and a network timeout.
 */
package ru.pelraro.android.optimum.sync.common;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;

public interface IConnectionParams {
	/**
	 * Returns network addresses.
	 */
	ArrayList<NetworkAddress> getNetworkAddresses(boolean isSecondary);
	String getProtectedModeCode();
	boolean isSSLEnabled();
	int getNetworkTimeout();
}
