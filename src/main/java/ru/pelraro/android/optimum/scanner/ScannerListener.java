/*
 * Background task that reads raw bytes from a Bluetooth connection, turns them into barcode
 * strings with a Scanner and reports each one to a single IListener. doInBackground connects if
 * needed, then polls the input stream until the task is cancelled or an IOException occurs. Bytes
 * collect in a list that survives across reads, so a barcode split over several reads is parsed
 * once its end arrives. Barcodes pass through publishProgress to onProgressUpdate on the UI
 * thread, and a failure is returned so onPostExecute can call onIOException.
 */
package ru.pelraro.android.optimum.scanner;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;

/**
 * Barcode scan device listener. As a challenge provide bluetooth connection
 * where from data received. Task could be cancelled by 
 * {@link #cancel(boolean)}.
 * 
 */
public class ScannerListener extends AsyncTask<ScannerListener.Configuration, String, IOException>
{
	/**
	 * Listener of a {@link ScannerListener}. Used to notify clients of the
	 * scanner listener with different events happened while listening the 
	 * scanner.
	 *
	 */
	public static interface IListener
	{
		void onReceived(String barcode);
		void onIOException();
	}
	
	/**
	 * Configuration of scanner listener. Build it up before call it in
	 * {@link ScannerListener#execute(Configuration...)}.
	 * 
	 */
	public static class Configuration
	{
		public Scanner scanner;
		public BluetoothConnection connection;
		public IListener listener;
	}
	
	private static final String NAME = "Scanner Listener";
	private static final int BUFFER_SIZE = 64;
	/**
	 * Pause in milliseconds between polls when no bytes are available, so the loop does not spin.
	 */
	private static final int TIMEOUT = 250;
	private Configuration _configuration = null;
	
	/**
	 * Package-private constructor, so tasks can only be created inside this package.
	 */
	ScannerListener()
	{
		
	}
	
	@Override 
	protected IOException doInBackground(Configuration... config)
	{
		IOException ioException = null;
		
		Thread.currentThread().setName(NAME);
		
		// Without a configuration nothing runs and null is returned, so onPostExecute reports no
		// error.
		if (config == null || config.length == 0)
		{
			Logger.warn("ScannerListener", "Configuration data must be supplied");
		}
		else
		{
			_configuration = config[0];
			BluetoothConnection connection = _configuration.connection;
			if (connection != null)
			{
				InputStream in;
				try
				{
					// Prepare connection and stream
					if (!connection.isConnected()) 
						connection.connect();
					in = connection.getInputStream();
				}
				catch (IOException e)
				{
					// Return exception to be handled by method
					// onPostExecute
					return e;
				}

				List<Byte> buffer = new ArrayList<Byte>(BUFFER_SIZE);
				byte[] buf = new byte[BUFFER_SIZE];
				
				// Cancellation is only noticed here, between polls. cancel(true) interrupts the
				// sleep below, and its InterruptedException is ignored so control returns to this
				// check.
				while (isCancelled() == false)
				{
					try
					{
						// Read from the InputStream
						int bytesAvailable = in.available();
						if (bytesAvailable > 0)
						{
							// Reads what is available but never more than buf holds. For example,
							// with 100 bytes available it reads 64 now and the remaining 36 on the
							// next pass.
							int bytesRead = in.read(buf, 0, Math.min(bytesAvailable, BUFFER_SIZE));  
							
							for (int i = 0; i < bytesRead; ++i)  
								buffer.add(buf[i]);

							// In case we received some data, try to refine barcode value into 
							// barcode string value 
							Scanner scanner = _configuration.scanner;
							
							if (scanner != null)
							{
								try
								{
									// Extraction repeats while bytes remain because one read may
									// hold several barcodes. getBarcode consumes what it parses
									// and throws NotEnoughData on a partial barcode, which ends
									// this inner loop and keeps those bytes for the next read.
									while (buffer.size() > 0)
									{
										String barcode = scanner.getBarcode(buffer);
										Logger.info("ScannerListener", String.format("Barcode %s received", barcode));
										publishProgress(barcode);
									}
								}
								catch (NotEnoughData e)
								{
									// Just like shut up
									Logger.debug("ScannerListener", "Not enough data");
								}
							}
							else
							{
								Logger.warn("ScannerListener", "There is no scanner available. Who knows what does the data mean?!");
							}
						}
						else 
						{
							try
							{
								// Just sleep a while to allow any data appear over the time
								Thread.sleep(TIMEOUT);
							}
							catch (InterruptedException e)
							{
								
							}
						}
					}
					catch (IOException e)
					{
						// IO problems occurred, stop listening
						ioException = e;
						Logger.error("ScannerListener", "IO exception occured", ioException);
						break;
					}
				}
			}
			else
			{
				Logger.warn("ScannerListener", "Connection could not be null");
				ioException = new IOException("Connection did not initialized");
			}
		}
		
		return ioException;
	}
   
	@Override
	protected void onProgressUpdate(String ... value) 
	{
		IListener observer = _configuration.listener;
		if (observer != null)
		{
			observer.onReceived(value[0]);			
		}
		else
		{
			Logger.warn("ScannerListener", "There is no listener to notify");
		}
	}
	
	/**
	 * AsyncTask skips this method after cancellation, so listeners hear of an IOException only
	 * when the loop ended on its own.
	 */
	@Override
	protected void onPostExecute(IOException result)
	{
		IListener observer = _configuration != null ? _configuration.listener : null;
		if (result != null && observer != null)
		{
			observer.onIOException();
		}
	}
}
