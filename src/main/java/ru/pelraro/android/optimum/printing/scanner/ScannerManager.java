/*
 * Process-wide singleton that owns the scanner's Bluetooth connection and its ScannerListener
 * task, and relays the task's callbacks to any number of registered listeners. connect builds the
 * connection and scanner from IScannerSettings and starts the task with this manager as the task's
 * listener; disconnect cancels the task and closes the connection. On an IOException from the task
 * it notifies the listeners first and then disconnects, so a later connect can start over.
 */
package ru.pelraro.android.optimum.printing.scanner;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.prefs.IScannerSettings;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.printing.scanner.devices.BarcodeScanners;
import ru.pelraro.android.optimum.printing.scanner.devices.MindeoMS3390;

public class ScannerManager implements ScannerListener.IListener
{
    private static ScannerManager _instance = new ScannerManager();

    /**
     * LinkedHashSet keeps listeners in registration order and ignores a listener added twice.
     */
    private Set<ScannerListener.IListener> _listeners = new LinkedHashSet<ScannerListener.IListener>();
    private BluetoothConnection _connection = null;
    private Scanner _scanner = null;
    private ScannerListener _task = null;

    public static ScannerManager getInstance()
    {
        return _instance;
    }

    public void connect(IScannerSettings scannerSettings) throws IOException
    {
        // While a task exists connect does nothing; disconnect clears _task so a later call can
        // start a new one.
        if (_task != null)
        {
            return;
        }

        _connection = (BluetoothConnection)PrintingManager.createConnection(
                RemoteSettings.ConnectionType.Bluetooth,
                scannerSettings.getScannerAddress(), false);

        BarcodeScanners scannerType = scannerSettings.getScannerType();
        // Only Mindeo_MS_3390 creates a scanner, and disconnect does not clear _scanner, so for
        // any other type a scanner from an earlier connect is reused; with none, connect returns
        // without starting a task.
        if (scannerType != null && scannerType.equals(BarcodeScanners.Mindeo_MS_3390))
        {
            _scanner = new MindeoMS3390();
        }

        if (_scanner == null)
        {
            Logger.warn(getClass().getSimpleName(), "There is no scanner initialized");
            return;
        }

        if (_connection == null)
        {
            Logger.warn(getClass().getSimpleName(), "There is no connection initialized");
            return;
        }

        ScannerListener.Configuration configuration = new ScannerListener.Configuration();
        configuration.scanner = _scanner;
        configuration.connection = _connection;
        configuration.listener = this;

        _task = new ScannerListener();
        // Runs ScannerListener.action on a background thread; barcodes and read failures come back
        // through onReceived and onIOException.
        _task.execute(configuration);

        Logger.info(getClass().getSimpleName(), "Start listen for barcode scanner...");
    }

    public void disconnect()
    {
        if (_task != null)
        {
            // cancel(true) interrupts the worker's sleep; since AsyncTask skips onPostExecute for
            // a cancelled task, this stop sends no onIOException to listeners.
            _task.cancel(true);
            _task = null;
            Logger.debug(getClass().getSimpleName(), "Listener stopped");
        }

        if (_connection != null && _connection.isConnected())
        {
            _connection.disconnect();
            Logger.debug(getClass().getSimpleName(), "Connection closed");
        }

        _connection = null;

        Logger.info(getClass().getSimpleName(), "Stop listen for barcode scanner");
    }

    private Set<ScannerListener.IListener> getListenersCopy()
    {
        // Callbacks loop over this snapshot, so a listener may add or remove listeners inside its
        // own callback without disturbing the iteration.
        Set<ScannerListener.IListener> copy = new LinkedHashSet<ScannerListener.IListener>();
        for (ScannerListener.IListener listener : _listeners)
        {
            copy.add(listener);
        }

        return copy;
    }

    @Override
    public void onReceived(String barcode)
    {
        for (ScannerListener.IListener listener : getListenersCopy())
        {
            listener.onReceived(barcode);
        }
    }

    @Override
    public void onIOException()
    {
        for (ScannerListener.IListener listener : getListenersCopy())
        {
            listener.onIOException();
        }

        // Runs only after every listener has been told, tearing down the task and connection so
        // connect can be called again.
        disconnect();
    }

    public void addListener(ScannerListener.IListener l)
    {
        _listeners.add(l);
    }

    public void removeListener(ScannerListener.IListener l)
    {
        _listeners.remove(l);
    }
}
