/*
 * Background reader for a fiscal device connection. It polls the input stream and appends every
 * byte read to one growing buffer. It passes that buffer to the device's handleResponse on each
 * pass, until the task is cancelled or a read fails.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

public class ListenerTask extends AsyncTask<Pair<IFiscalDevice, IConnection>, Void, Void> {
    private IFiscalDevice _device = null;
    private IConnection _connection = null;
    private ArrayList<Byte> _bytes = new ArrayList<Byte>();

    @Override
    protected Void doInBackground(Pair<IFiscalDevice, IConnection>... params) {
        Thread.currentThread().setName("ListenerTask");

        // Up to 512 bytes are taken per read.
        byte[] buff = new byte[512];
        _device = params[0].first;
        _connection = params[0].second;

        try {
            InputStream stream = _connection.getInputStream();

            while (_connection != null && !isCancelled()) {
                // With nothing available it sleeps 100 ms instead of blocking in read, so a cancel
                // is noticed within about one poll.
                if (stream.available() == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } else {
                    int count = stream.read(buff);
                    byte[] toPrint = Arrays.copyOf(buff, count);
                    for (int i = 0; i < count; i++) {
                        _bytes.add(toPrint[i]);
                    }

                    Logger.warn("Read", Arrays.toString(toPrint));
                }

                try {
                    // Runs on every pass, including those with no new bytes; the returned list is
                    // not used.
                    _device.handleResponse(_bytes);
                } catch (HandlingException e) {
                    if (e.getReason().level == HandlingException.Level.Warn) {
                        boolean isDebug = true;
                        if (!isDebug) {
                            Logger.debug("ListenerTask", e.getReason().desciption);
                        }
                    } else {
                        // Error-level reasons are logged, and the loop goes on polling.
                        Logger.error("ListenerTask", e.getReason().desciption);
                    }

                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read that fails, not a disconnect's cancel, ends the reader: the device's listener (same
            // package) hears of it, as of a failed write.
            if (!isCancelled() && _device instanceof FiscalDevice && ((FiscalDevice) _device)._listener != null)
                ((FiscalDevice) _device)._listener.onError(e);
        } finally {
            // Pool threads are reused, so the name is changed once this reader ends.
            Thread.currentThread().setName("ListenerTask used");
        }

        return null;
    }
}
