/*
 * Base for fiscal registrator drivers that sends commands one at a time over a single connection
 * and turns device replies into listener events. connect opens the connection described by the
 * remote settings and starts a ListenerTask that reads replies. send writes a command at once only
 * when none is pending, and queues it otherwise. responseReceived takes a parsed reply, releases
 * the pending command and calls sendFromQueue to write the next one. disconnect tears down at once
 * only when idle; otherwise it waits until the queue drains, and then onComplete fires.
 */
package ru.pelraro.android.optimum.fiscal;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.fiscal.exceptions.PrintingException;
import ru.pelraro.android.optimum.fiscal.mini54.Commands;
import ru.pelraro.android.optimum.fiscal.mini54.responses.Status;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.RemoteSettings;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.sync.NetworkAddress;

/**
 * Базовый класс для фискального регистратора.
 */
public abstract class FiscalDevice implements IFiscalDevice {
	/**
	 * Holds the runtime class name, so log lines name the concrete subclass.
	 */
	protected String TAG = getClass().getName();

	private IConnection _connection = null;
	private ListenerTask _task = null;
	/**
	 * Commands waiting, in order, each with its prepared bytes, until the pending command
	 * finishes.
	 */
	private List<Pair<ICommand, byte[]>> _queue = new ArrayList<Pair<ICommand, byte[]>>();

	/**
	 * Set when disconnect is called while work is pending; sendFromQueue acts on it once the queue
	 * is empty.
	 */
	private boolean _isDisconnectRequested = false;

	/**
	 * The command that was written and still awaits its reply; null means the line is free.
	 */
	private ICommand _command = null;
	protected IListener _listener = null;

	/**
	 * Метод обрабатывает ответы от фискального регистратора, в соответствии с
	 * наследуемым типом регистратора.
	 * 
	 * @param response ответ, который пришел от регистратора.
	 */
	protected void responseReceived(Response response) {
		if (Response.Result.Error == response.getResult() || response.getException() != null) {
			String cmdName = "unknown";
			if (_command != null) {
				cmdName = _command.getName();
			}
			byte[] data = response.getData();
			int code = -1;
			if (data != null && data.length > 0) {
				// The byte is signed, so a first data byte of 0xF0 is logged as code -16.
				code = data[0];
			}
			Logger.error(TAG, String.format("Error occured during execution of command %s Error code %d", cmdName, code));
			if (_listener != null) {
				if (response.getException() == null) {
					_listener.onError(new PrintingException(PrintingException.Reason.CommandFailed));
				}
				else{
					_listener.onError(response.getException());
				}
			}
		}
		if (_command != null) {
			Logger.info(TAG, String.format("Command %s is %s", _command.getName(), response.getResult()));
			byte[] id = _command.getId();
			// On an Ok Status reply, the goods used plus the record number are stored, e.g. 10 + 2
			// stores 12.
			if (response.isCommand(Commands.Status.getId()) && Response.Result.Ok == response.getResult()) {
				Status status = Status.create(response.getData());
				int inDBgoods = status.getGoodsUsed() + status.getRecNumber();
				Options.set("LastFiscalAddedProduct", inDBgoods);
				Logger.info(TAG, String.format("Products used %d", inDBgoods));
			}

			if (response.isCommand(id)) {
				// A Busy reply keeps the command pending without resending it. Ok and Error
				// replies both release it and start the next queued command.
				if (response.getResult() != Response.Result.Busy) {
					_command = null;
					sendFromQueue();
				}
			}
		}
	}

	@Override
	public void connect() throws IllegalStateException {
		// An old connection that is no longer connected is replaced rather than rejected.
		if (_connection != null && _connection.isConnected()) {
			throw new IllegalStateException("Already connected.");
		}

		RemoteSettings settings = OptimumApplication.app().getRemouteSettings();
		NetworkAddress address = settings.address();
		_connection = PrintingManager.createConnection(settings.connectionType(), address, true);

		try {
			_connection.connect();
			// The reader starts, and onStart fires, only after connect succeeds. On failure the
			// unconnected connection stays set, so later sends return without doing anything.
			_task = new ListenerTask();
			_task.execute(new Pair<IFiscalDevice, IConnection>(this, _connection));
			if (_listener != null) {
				_listener.onStart();
			}
		} catch (IOException e) {
			Logger.error("DocumentsDataController",
			             "Could not connect to fiscal registrator");
			if (_listener != null) {
				_listener.onError(e);
			}
		}
	}

	@Override
	public void disconnect() {
		if (_command == null && _queue.isEmpty()) {
			_isDisconnectRequested = false;
			_command = null;
			_queue.clear();
			if (_task != null) {
				// Cancelling ends the reader loop, which checks isCancelled on each pass.
				_task.cancel(true);
			}
			if (_connection != null) {
				_connection.disconnect();
				_connection = null;
			}
		} else {
			_isDisconnectRequested = true;
		}
	}

	@Override
	public void sell(DocumentItem item) {
		sell(item.getItemId(), item.getCostRoubles(), item.getAmount());
	}

	/**
	 * Отправляет команду фискальному регистратору для исполнения.
	 * 
	 * @param cmd команда, байты которой находятся в параметре bytes.
	 * @param bytes данные, которые нужно отправить фискальному регистратору.
	 */
	protected synchronized void send(ICommand cmd, byte[] bytes) {
		// When there is no live connection, the command is dropped without queueing it and without
		// reporting an error.
		if (_connection == null || !_connection.isConnected()) {
			return;
		}

		if (_command == null) {
			_command = cmd;
			try {
				OutputStream output = _connection.getOutputStream();

				output.write(bytes);
				output.flush();

				StringBuilder sb = new StringBuilder();

				// Each byte is printed unsigned, e.g. -1 prints as "0xFF ".
				for (Byte b : bytes) {
					sb.append(String.format("0x%02X ", b));
				}

				Logger.debug("Write", sb.toString());
			} catch (IOException e) {
				// A write failure releases the current command and reports the error to the listener.
				e.printStackTrace();
				_command = null;
				if (_listener != null) {
					_listener.onError(e);
				}
			}
		} else {
			_queue.add(new Pair<ICommand, byte[]>(cmd, bytes));
		}
	}

	private synchronized void sendFromQueue() {
		if (_connection == null || !_connection.isConnected()) {
			return;
		}

		if (_command == null) {
			if (_queue.size() > 0) {
				Pair<ICommand, byte[]> pair = _queue.get(0);
				// Removes the head item first, so a failed write drops that command for good; the
				// recursive call then moves on to the next one.
				_queue.remove(0);
				_command = pair.first;

				try {
					OutputStream output = _connection.getOutputStream();
					output.write(pair.second);
					output.flush();
					Logger.debug(TAG, "Send %s", _command.getName());
				} catch (IOException e) {
					e.printStackTrace();
					_command = null;
					if (_listener != null) {
						_listener.onError(e);
					}
					sendFromQueue();
				}
			} else if (_queue.size() == 0 && _isDisconnectRequested) {
				disconnect();
				if (_listener != null) {
					_listener.onComplete();
				}
			}
		}
	}

	@Override
	public boolean isRunning() {
		return _command != null;
	}

	@Override
	public void setListener(IListener listener) {
		_listener = listener;
	}
	
	@Override
	public void report(Report report) {
		// Passes null dates for reports that need no period.
		report(report, null, null);
	}
	
}
