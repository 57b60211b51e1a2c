/*
 * Reads raw bytes from a Bluetooth connection on an AsyncTask worker thread, hands them to a
 * Scanner that cuts barcodes out of the accumulated bytes, and delivers each barcode to the
 * configured IListener on the UI thread through publishProgress and onProgressUpdate. The
 * Configuration given to execute supplies the scanner, connection and listener; action stores it
 * in _configuration, where the UI-thread callbacks later read it. The loop runs until the task is
 * cancelled or an IOException occurs, and that exception is returned rather than thrown so
 * onPostExecute can report it.
 */
package ru.pelraro.android.optimum.printing.scanner;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.connection.BluetoothConnection;

public class ScannerListener extends AsyncTask<ScannerListener.Configuration, String, IOException>
{
    private static final String NAME = "Scanner Listener";

    /**
     * Milliseconds to sleep between polls of available() when no bytes are waiting.
     */
    private static final int TIMEOUT = 250;
    private static final int BUFFER_SIZE = 64;

    public static interface IListener
    {
        void onReceived(String barcode);
        void onIOException();
    }

    public static class Configuration
    {
        public Scanner scanner;
        public BluetoothConnection connection;
        public IListener listener;
    }

    private Configuration _configuration = null;

    /**
     * Package-private, so tasks are created inside this package, as ScannerManager does.
     */
    ScannerListener()
    {
    }

    @Override
    protected IOException doInBackground(Configuration... params)
    {
        return action(params);
    }

    /**
     * Returns null on a normal stop by cancellation or when no configuration is given, and the
     * IOException when connecting or reading fails; only params[0] is used.
     */
    public IOException action(Configuration... params)
    {
        Thread.currentThread().setName(NAME);
        if (params == null || params.length == 0)
        {
            Logger.warn(getClass().getSimpleName(), "Configuration data must be supplied");
            return null;
        }
        _configuration = params[0];

        BluetoothConnection connection = _configuration.connection;
        if (connection == null)
        {
            Logger.warn(getClass().getSimpleName(), "Connection could not be null");
            return new IOException("Connection did not initialized");
        }

        InputStream stream;
        try
        {
            if (!connection.isConnected())
            {
                // reconnect to the executing thread.
                connection.connect();
            }

            stream = connection.getInputStream();
        } catch (IOException e)
        {
            return e;
        }

        byte[] inBuffer = new byte[BUFFER_SIZE];
        List<Byte> cachedBytes = new ArrayList<Byte>(BUFFER_SIZE);

        // Polls instead of blocking in read, so isCancelled() is checked on every pass;
        // cancel(true) interrupts a pending sleep, whose interruption is ignored, and the next
        // check ends the loop.
        while (!isCancelled())
        {
            try
            {
                int bytesToReadCount = stream.available();
                if (bytesToReadCount > 0)
                {
                    // For example, with 100 bytes available, 64 are read now and the remaining 36
                    // on the next pass.
                    int toRead = Math.min(bytesToReadCount, inBuffer.length);
                    int readCount = stream.read(inBuffer, 0, toRead);
                    for (int i = 0; i < readCount; i++)
                    {
                        // cachedBytes lives across passes, so a barcode split over several reads
                        // can still be completed later.
                        cachedBytes.add(inBuffer[i]);
                    }

                    Scanner scanner = _configuration.scanner;
                    if (scanner != null)
                    {
                        try
                        {
                            String barcode;
                            // By the Scanner contract getBarcode removes consumed or skipped bytes
                            // from the list, so a null result just means bytes were dropped and
                            // the loop tries again until the list is empty; NotEnoughData ends the
                            // loop and leaves the partial data cached for the next read.
                            while (cachedBytes.size() > 0)
                            {
                                barcode = scanner.getBarcode(cachedBytes);
                                if (barcode == null)
                                {
                                    continue;
                                }

                                Logger.info(getClass().getSimpleName(), String.format("Barcode %s received", barcode));

                                // Queues the barcode for onProgressUpdate, which runs on the UI
                                // thread.
                                publishProgress(new String[] {barcode});
                            }
                        } catch (NotEnoughData nED)
                        {
                            Logger.debug(getClass().getSimpleName(), "Not enough data");
                        }
                    } else
                    {
                        Logger.warn(getClass().getSimpleName(), "There is no scanner available. Who knows what does the data mean?!");
                    }
                }else
                {
                    try
                    {
                        Thread.sleep(TIMEOUT);
                    } catch (InterruptedException e)
                    {
                        // we does not handle a sleep interruption
                    }
                }
            } catch (IOException e)
            {
                Logger.error(getClass().getSimpleName(), "IO exception occured", e);
                // A read failure ends the task, and the returned exception reaches onPostExecute.
                return e;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        // action sets _configuration before any publishProgress, so it is non-null here; each
        // publish carries one barcode, hence only values[0].
        IListener listener = _configuration.listener;
        if (listener != null)
        {
            listener.onReceived(values[0]);
        }else
        {
            Logger.warn(getClass().getSimpleName(), "There is no listener to notify");
        }
    }

    @Override
    protected void onPostExecute(IOException e)
    {
        // _configuration is still null if action returned on missing parameters. AsyncTask does
        // not call onPostExecute for a cancelled task, so stopping through cancel never reaches
        // onIOException.
        IListener listener = _configuration != null ? _configuration.listener : null;
        if (e != null && listener != null)
        {
            listener.onIOException();
        }
    }
}
