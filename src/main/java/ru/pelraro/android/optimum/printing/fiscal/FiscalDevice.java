/*
 * Base for fiscal printer drivers that talk to the device over a connection, one command at a
 * time. connect opens the connection and starts a ListenerTask that reads replies for the device.
 * send writes a command, or queues it while another is in flight. Once a reply matches the
 * in-flight command and is not Busy, responseReceived frees the slot and sendFromQueue writes the
 * next queued command. _command, _queue and _isDisconnectRequested are the shared state:
 * disconnect while work is pending only sets the flag, and the queue drain later finishes the
 * teardown and calls onComplete.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;
import ru.pelraro.android.optimum.printing.fiscal.exceptions.PrintingException;
import ru.pelraro.android.optimum.printing.fiscal.mini54.Commands;
import ru.pelraro.android.optimum.printing.fiscal.mini54.responses.Status;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.R;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.connection.NowhereConnection;

public abstract class FiscalDevice implements IFiscalDevice {
    /**
     * Option key under which each Ok Status reply stores goods used plus rec number.
     */
    public static final String LAST_ADDED_PRODUCT = "LastFiscalAddedProduct";
    public static final String LAST_USER_REQUEST_YARUS = "yarus_last_used_request_id_option_key";

    protected IOptionsManager _optionsManager;
    protected String TAG = getClass().getName();
    private IConnection _connection = null;
    private ListenerTask _task = null;
    private List<Pair<ICommand, byte[]>> _queue = new ArrayList<Pair<ICommand, byte[]>>();
    private boolean _isDisconnectRequested = false;
    private ICommand _command = null;
    protected IListener _listener = null;

    protected void responseReceived(Response response) {

        // A reply counts as failed if its result is Error or it carries an exception; the listener
        // gets that exception, or a CommandFailed PrintingException when there is none.
        if (response.getResult() == Response.Result.Error || response.getException() != null) {
            String debugMsg = "unknown";
            if (_command != null)
                debugMsg = _command.getName();
            byte[] data = response.getData();


            Logger.error(TAG, String.format("Error occured during execution of command %s Error code %d",
                    debugMsg, ((data != null && data.length > 0) ? data[0] : -1)));

            if (_listener != null) {
                if (response.getException() == null)
                    _listener.onError(new PrintingException(PrintingException.Reason.CommandFailed));
                else
                    _listener.onError(response.getException());
            }
        }

        if (_command != null) {
            Logger.info(TAG, String.format("Command %s is %s", _command.getName(), response.getResult()));
            byte[] id = _command.getId();


            // Updates the stored count on an Ok Status reply while any command is in flight, even
            // one other than Status.
            if (response.isCommand(Commands.Status.getId()) && response.getResult() == Response.Result.Ok) {
                Status status = Status.create(response.getData());

                int inDBgoods = (status.getGoodsUsed() + status.getRecNumber());
                _optionsManager.set(LAST_ADDED_PRODUCT, new OptionValue(inDBgoods));
                Logger.info(TAG, String.format("Products used %d", inDBgoods));
            }

            // A Busy reply keeps the command in flight, so nothing new is written until its final
            // reply; a reply for another id leaves the slot unchanged.
            if (response.isCommand(id)) {
                if (response.getResult() != Response.Result.Busy) {
                    _command = null;
                    sendFromQueue();
                }
            }
        }
    }

    @Override
    public void connect(IFiscalSettings settings, IOptionsManager optionsManager)
            throws IllegalStateException {
        // An open connection must be disconnected first; one that exists but is closed is
        // replaced.
        if (_connection != null && _connection.isConnected())
            throw new IllegalStateException("Already connected.");

        _optionsManager = optionsManager;

        RemoteSettings remoteSettings = getRemoteSettings(settings);
        NetworkAddress address = remoteSettings.address();
        _connection = PrintingManager.createConnection(remoteSettings.connectionType(), address, true);
        try {
            // A connection type that resolves to NowhereConnection is treated as a failed connect:
            // the IOException reaches the catch below, so the listener gets onError and no reader
            // task starts.
            if (_connection instanceof NowhereConnection) {
                _connection = null;
                throw new IOException();
            }

            _connection.connect();
            // The reader task starts only after connect succeeds, so it never reads from an
            // unopened stream. It runs beside the caller's own task (a script's), not after it.
            _task = new ListenerTask();
            _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<IFiscalDevice, IConnection>(this, _connection));

            if (_listener != null)
                _listener.onStart();
        } catch (IOException e) {
            Logger.error("FiscalDevice", "Could not connect to fiscal registrator");
            if (_listener != null)
                _listener.onError(e);
        }
    }

    private RemoteSettings getRemoteSettings(IFiscalSettings settings) {
        RemoteSettings.ConnectionType connection = settings.getFiscalPrinterConnection();
        String address = settings.getFiscalPrinterAddress();

        // A missing address becomes the not_set text; port 0 is passed with every address.
        if (address == null)
            address = PrintService.getContext().getString(R.string.not_set);

        return new RemoteSettings(connection, new NetworkAddress(address, 0));
    }

    @Override
    public void disconnect() {
        // Tears down only when idle; otherwise the request is remembered and sendFromQueue calls
        // back here once the queue is drained.
        if (_command == null && _queue.isEmpty()) {
            _isDisconnectRequested = false;

            _command = null;
            _queue.clear();

            // Cancelling the reader task ends its loop, and its catch then skips onError because
            // the task is cancelled.
            if (_task != null)
                _task.cancel(true);

            if (_connection != null) {
                _connection.disconnect();
                _connection = null;
            }
            _optionsManager = null;
        } else
            _isDisconnectRequested = true;
    }

    @Override
    public void sell(IFiscalItem item) {
        sell(item.getId(), item.getCost(), item.getAmount());
    }

    protected synchronized void send(ICommand cmd, byte[] data) {
        // With no open connection the command is neither written nor queued.
        if (_connection != null && _connection.isConnected()) {
            // Only one command is in flight; later ones wait in _queue in call order.
            if (_command == null) {
                _command = cmd;
                try {
                    OutputStream stream = _connection.getOutputStream();
                    stream.write(data);
                    stream.flush();

                    StringBuilder builder = new StringBuilder();
                    // Negative bytes print as their unsigned value, so -1 shows as 0xFF.
                    for (Byte b : data) {
                        builder.append(String.format("0x%02X ", b));
                    }
                    Logger.debug("Write", builder.toString());

                } catch (IOException e) {
                    // A failed write releases the current command and reports the error to the listener.
                    e.printStackTrace();
                    _command = null;
                    if (_listener != null)
                        _listener.onError(e);
                }
            } else
                _queue.add(new Pair<ICommand, byte[]>(cmd, data));
        }
    }

    /**
     * Writes the oldest queued command when the slot is free; called after each final reply.
     */
    private synchronized void sendFromQueue() {
        if (_connection != null && _connection.isConnected() && _command == null) {
            if (_queue.size() > 0) {
                Pair<ICommand, byte[]> pair = _queue.get(0);
                _queue.remove(0);
                _command = pair.first;
                try {
                    OutputStream stream = _connection.getOutputStream();
                    stream.write(pair.second);
                    stream.flush();
                    Logger.debug(TAG, "Send %s", _command.getName());
                } catch (IOException e) {
                    // On a failed write the next queued command is tried at once, so one failure
                    // does not stall the rest of the queue.
                    e.printStackTrace();
                    _command = null;
                    if (_listener != null)
                        _listener.onError(e);
                    sendFromQueue();
                }
            } else if (_queue.size() == 0) {
                // With the queue empty and a disconnect pending, disconnect now finds the device
                // idle and tears down; onComplete then tells the listener the deferred work is
                // done.
                if (_isDisconnectRequested) {
                    disconnect();
                    if (_listener != null)
                        _listener.onComplete();
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        // True while a command awaits its final reply.
        return _command != null;
    }

    @Override
    public void setListener(IListener listener) {
        _listener = listener;
    }

    @Override
    public void report(IFiscalDevice.Report report) {
        // Passes null dates to the ranged overload, which subclasses implement.
        report(report, null, null);
    }
}
