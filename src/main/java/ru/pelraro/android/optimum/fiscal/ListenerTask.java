/*
 * Runs in the background while a fiscal device is connected, polling the connection's input
 * stream. It appends each chunk it reads to one growing byte list and, on every pass, hands the
 * whole list to the device's handleResponse. The task never removes bytes itself, so any trimming
 * of consumed bytes is left to the device. The loop ends when the task is cancelled or a read
 * fails.
 */
package ru.pelraro.android.optimum.fiscal;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.printing.connection.IConnection;

/**
 * Фоновый поток, запущеный во время работы с менеджером принтера, который
 * слушает и обрабатывает ответы от фискального регистратора.
 */
public class ListenerTask extends AsyncTask<Pair<IFiscalDevice, IConnection>, Void, Void> {

	private IFiscalDevice _device = null;
	private IConnection _connection = null;
	private ArrayList<Byte> _bytes = new ArrayList<Byte>();

	@Override
	protected Void doInBackground(Pair<IFiscalDevice, IConnection>... params) {
		Thread.currentThread().setName("ListenerTask");
		InputStream input;
		byte buff[] = new byte[512];
		byte[] toPrint;
		int bytes_count = 0;
		
		_device = params[0].first;
		_connection = params[0].second;

		try {
			input = _connection.getInputStream();
			while (_connection != null && !isCancelled()) {
				// Polls every 100 ms instead of blocking in read, so a cancel is noticed between
				// reads.
				if(0 == input.available()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				else{
					bytes_count = input.read(buff);
					toPrint = Arrays.copyOf(buff, bytes_count);
					
					for(int i = 0; i < bytes_count; ++i){
						_bytes.add(toPrint[i]);
					}
					
					Logger.warn("Read", Arrays.toString(toPrint));					
				}

				try {
					// Runs on every pass, even when nothing new arrived, and the list it returns
					// is ignored.
					_device.handleResponse(_bytes);
				} catch (HandlingException e) {
					// Warn-level failures are suppressed; all other levels are logged, and the
					// loop continues either way.
					if(HandlingException.Level.Warn == e.getReason().level){
						boolean TRUE = true;
						if(!TRUE)
							Logger.debug(ListenerTask.class.getSimpleName(), e.getReason().desciption);;
					}
					else{
						Logger.error(ListenerTask.class.getSimpleName(), e.getReason().desciption);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read that fails, not a disconnect's cancel, ends the reader: the device's listener (same
			// package) hears of it, as of a failed write.
			if (!isCancelled() && _device instanceof FiscalDevice && ((FiscalDevice) _device)._listener != null)
				((FiscalDevice) _device)._listener.onError(e);
		} finally{
			// The thread is renamed on exit because AsyncTask threads are reused.
			Thread.currentThread().setName("ListenerTask used");			
		}

		return null;
	}
}
