/*
 * Source of sync connection settings, registered globally through SyncConfig.setConnectionParams;
 * the implementation decides which addresses count as primary when primaryOnly is true.
 */
package ru.pelraro.android.optimum.sync;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;

/**
 * Синхронизационные параметры
 *
 */
public interface IConnectionParams {
    /**
     * @return методанные по синхроно-серверу (порту)
     */
    public ArrayList<NetworkAddress> getNetworkAddresses(boolean primaryOnly);

    public String getProtectedModeCode();

    public int getNetworkTimeout();

    public boolean isSSLEnabled();
}
