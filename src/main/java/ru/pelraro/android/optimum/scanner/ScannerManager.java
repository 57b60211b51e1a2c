/*
 * Process-wide singleton that owns at most one ScannerListener task and passes its events on to
 * any number of registered listeners. connect reads the scanner model and device address from
 * shared preferences, builds the Bluetooth connection and the scanner, and starts the task with
 * itself as the task's listener. Barcodes and IO failures arrive on the UI thread through the
 * IListener methods. An IO failure notifies every listener and then calls disconnect, which
 * cancels the task and drops the connection so the next connect starts fresh.
 */
package ru.pelraro.android.optimum.scanner;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.scanner.devices.BarcodeScanners;
import ru.pelraro.android.optimum.scanner.devices.MindeoMS3390;
import ru.pelraro.android.optimum.sync.NetworkAddress;

/**
 * Barcode scanner devices manager. Provide connection, share and notifify
 * any clients about new received barcodes.
 * 
 */
public class ScannerManager implements ScannerListener.IListener
{
	private static ScannerManager _instance = new ScannerManager();
	/**
	 * Insertion-ordered set: adding the same listener twice keeps one entry, and notifications
	 * follow registration order.
	 */
	private Set<ScannerListener.IListener> _listeners = new LinkedHashSet<ScannerListener.IListener>();
	private BluetoothConnection _connection = null;
	private Scanner _scanner = null;
	private ScannerListener _task = null;
	
	/**
	 * Get an instance of the scanner manager.
	 * @return The manager
	 */
	public static ScannerManager getInstance()
	{
		return _instance;
	}
	
	/**
	 * Load settings from preferences values.
	 */
	private void loadSettings()
	{
		OptimumApplication app = OptimumApplication.app();
		String notSpecifiedValue = app.getString(R.string.not_set);
		
		// Open connection is allowed to specified device by mac address
		SharedPreferences prefs = app.getSharedPreferences();
		String address = prefs.getString(
				app.getString(R.string.pref_barcode_scanner_connection_params_key),
				notSpecifiedValue);
		// Wraps the preference string as the address with port 0. When the preference is absent,
		// the not_set text is passed as the address.
		NetworkAddress na = new NetworkAddress(address, 0);
		_connection = (BluetoothConnection) PrintingManager.createConnection(
				RemoteSettings.ConnectionType.Bluetooth,
				na,
				false);
		
		// Create the scanner according to device model name
		String model = prefs.getString(
				app.getString(R.string.pref_barcode_scanner_type_key),
				null);
		if (model != null)
		{
			// The stored model must equal an enum constant name exactly, e.g. "Mindeo_MS_3390".
			// Any other value leaves _scanner unchanged.
			for (BarcodeScanners scanner : BarcodeScanners.values())
			{
				if (scanner.name().equals(model))
				{
					switch (scanner)
					{
					case Mindeo_MS_3390:
						_scanner = new MindeoMS3390();
						break;
					default:	
					}
					break;
				}
			}
		}	
	}
	
	/**
	 * Connect to barcode scanner of configured type through configured
	 * type of connection.
	 * @throws IOException 
	 */
	public void connect() throws IOException
	{
		// A running task makes connect a no-op; settings are reloaded on every fresh start.
		if (_task == null)
		{
			this.loadSettings();
			if (_scanner == null)
			{
				Logger.warn("ScannerManager", "There is no scanner initialized");				
			}
			else if (_connection == null)
			{
				Logger.warn("ScannerManager", "There is no connection initialized");
			}
			else
			{
				ScannerListener.Configuration configuration = new ScannerListener.Configuration();
				configuration.scanner = _scanner;
				configuration.connection = _connection;
				configuration.listener = this;
			
				_task = new ScannerListener();
				_task.execute(configuration);
				Logger.info("ScannerManager", "Start listen for barcode scanner...");
			}
		}
	}
	
	/**
	 * Disconnect manager if connected to scanner before a moment to free
	 * all resources allocated to support barcode scanner.
	 */
	public void disconnect()
	{
		// cancel(true) interrupts the task's sleep, and nulling _task lets connect start a new
		// one.
		if (_task != null)
		{
			_task.cancel(true);
			_task = null;
			Logger.debug("ScannerManager", "Listener stopped");
		}
		
		if (_connection != null && _connection.isConnected())
		{
			_connection.disconnect();
			Logger.debug("ScannerManager", "Connection closed");
		}
		_connection = null;
		
		Logger.info("ScannerManager", "Stop listen for barcode scanner");		
	}
	
	/**
	 * Notifying over a copy lets a listener add or remove listeners from inside its own callback
	 * without breaking the iteration.
	 */
	private Set<ScannerListener.IListener> getListenersCopy()
	{
		Set<ScannerListener.IListener> targets = new LinkedHashSet<ScannerListener.IListener>();
		for (ScannerListener.IListener listener : _listeners)
		{
			targets.add(listener);
		}
		return targets;
	}
	
	@Override
	public void onReceived(String barcode) 
	{
		Set<ScannerListener.IListener> targets = getListenersCopy();
		for (ScannerListener.IListener listener : targets)
		{
			listener.onReceived(barcode);
		}
	}

	@Override
	public void onIOException() 
	{
		Set<ScannerListener.IListener> targets = getListenersCopy();
		for (ScannerListener.IListener listener : targets)
		{
			listener.onIOException();
		}
		
		// The task and connection are torn down only after listeners are told, so a later connect
		// reloads settings and reconnects.
		disconnect();
	}
	
	/**
	 * Add a listener to the scanner manager to get notifications of the 
	 * scanner events.
	 * @param listener The listener.
	 */
	public void addListener(ScannerListener.IListener listener)
	{
		_listeners.add(listener);
	}
	
	/**
	 * Remove a listener from the scanner manager.
	 * @param listener The listener.
	 */
	public void removeListener(ScannerListener.IListener listener)
	{
		_listeners.remove(listener);
	}
}
