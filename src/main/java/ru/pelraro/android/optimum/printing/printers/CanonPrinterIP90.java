/*
 * Drives a Canon raster printer at 300 DPI with no pause between sends. prepare connects and
 * queues the job and page settings. Each printRaster call PackBits-compresses one row and queues
 * it behind a length header. finish queues the closing bytes, then lets the base class flush.
 * Everything goes through the base sendData buffer, so bytes leave in packages of 512 or more, or
 * at the final flush.
 */
package ru.pelraro.android.optimum.printing.printers;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.Quality;
import ru.pelraro.android.optimum.printing.connection.IConnection;

public class CanonPrinterIP90 extends PrinterRaster
{

	public CanonPrinterIP90(Quality quality)
	{
		_quality = quality; 
		
		_dpi = DPI.DPI_300;
		_timeout = 0;
	}
	
	protected void reset()
	{
	}
	
	
	protected void applySettings()
	{
		// BJL job and raster settings
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		// EnterPageSettings
		String bjlPageSettings = "";
		sendData(bjlPageSettings);
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		// Sleep
		try
		{
			// The settings may still sit in the buffer during this pause if they total under 512
			// bytes.
			Thread.sleep(100);
		}
		catch(InterruptedException e)
		{}
	}
	
	@Override
	protected boolean sendDirect(byte [] data, int length)
	{
		boolean sent = super.sendDirect(data, length);
		
		return sent;
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		
		try
		{
			// If connect returns false, the printer stays unprepared and printRaster ignores every
			// row.
			if (_connection.connect())
			{
				reset();
				applySettings();
				_prepared = true;
			}
		}
		catch(IOException e)
		{
			_prepared = false;
			throw e;
		}
	}
	
	@Override
	public void printRaster(byte[] data)
	{
		if (_prepared)
		{
			// The buffer is twice the row length, which gives compressPackBits room for output
			// longer than its input.
			byte [] buffer = new byte[data.length * 2];
			
			int newLength = compressPackBits(data, buffer);

			// Длина в байтах
			byte[] header = { ESC, (byte)'(', (byte)'F', (byte)(newLength % 256), (byte)((newLength / 256)) };
			
			// After ESC ( F come the low and high length bytes, so 300 gives 44, 1. Lengths of
			// 65536 or more lose their upper bits in the byte casts.
			sendData(header);
			
			sendData(buffer, newLength);
		}
	}
	
	@Override
	public void startRaster()
	{
	}
	
	@Override
	public void endRaster()
	{
	}
	
	@Override
	public void finish()
	{
		_prepared = false;

		byte[] bjl = {};
		
		sendData(bjl);
		try
		{
			Thread.sleep(100);
		}
		catch(InterruptedException e)
		{}
		super.finish();
	}
	
	@Override
	public double getOffsetRight()
	{
		return (double)7 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetLeft()
	{
		return (double)3 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetTop()
	{
		return (double)4 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetBottom()
	{
		return (double)17 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	private static final byte ESC = 27;
}
