/*
 * Supplies sync connection settings: network addresses, timeout, protected mode code and the SSL
 * flag. Each call is passed to the database prefs object that was active when this object was
 * constructed.
 */
package ru.pelraro.android.optimum.core.sync;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.common.IConnectionParams;

public class ConnectionParams implements IConnectionParams, Serializable
{
	private static final long serialVersionUID = -1029459668703765490L;

	/**
	 * Captured once in the constructor. Every later call reads from this reference instead of
	 * asking DatabaseController again.
	 */
	private DatabaseController.DatabasePrefs _activeDb;

	public ConnectionParams()
	{
		_activeDb = DatabaseController.getActiveDatabase();
	}

	@Override
	public ArrayList<NetworkAddress> getNetworkAddresses(boolean randomize)
	{
		// The randomize flag is passed straight through, and any ordering of the addresses is done
		// by the database prefs.
		return _activeDb.getAvailableNetworkAddresses(randomize);
	}
	
	@Override
	public int getNetworkTimeout()
	{
		return _activeDb.getNetworkTimeout();
	}

	@Override
	public String getProtectedModeCode()
	{
		return _activeDb.getProtectedModeCode();
	}

	@Override
	public boolean isSSLEnabled()
	{
		return _activeDb.isSSLEnabled();
	}
}
