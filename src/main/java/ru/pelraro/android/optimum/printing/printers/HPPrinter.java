/*
 * Drives an HP raster printer with sends paced by the SendSpeed interval. prepare connects, then
 * queues a reset, portrait orientation, paper size, resolution and raster format. startRaster
 * opens raster mode with compression, and each printRaster queues one PackBits row behind a length
 * header. endRaster closes raster mode, and finish queues a reset before the base flush sends
 * whatever is left.
 */
package ru.pelraro.android.optimum.printing.printers;

import android.util.Log;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.connection.IConnection;

public class HPPrinter extends PrinterRaster
{
	public HPPrinter(SendSpeed speed)
	{
		_timeout = speed.getInterval();
	}
	
	protected void reset()
	{
		sendData(RESET);
	}

	/**
	 * Portrait is sent whatever _pageOrientation holds.
	 */
	protected void applySettings()
	{
	    sendData(ORIENTATION_PORTRAIT);

		// Only A4 has a paper-size command, so any other size sends none.
		switch (_pageSize)
		{
		case A4:
			sendData(PAPAER_SIZE_A4);
			break;
		}
		
		// DPI_600 sends no resolution command, only a log warning.
		switch (_dpi)
		{
		case DPI_75:
			sendData(RASTER_RESOLUTION_75);
			break;
		case DPI_100:
			sendData(RASTER_RESOLUTION_100);
			break;
		case DPI_150:
			sendData(RASTER_RESOLUTION_150);
			break;
		case DPI_300:
			sendData(RASTER_RESOLUTION_300);
			break;
		case DPI_600:
			Log.w("", "");
			break;
		}
		sendData(RASTER_FORMAT_SIMPLE);
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		
		try
		{
			// A false connect leaves the printer unprepared, so printRaster drops every row.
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
			// Twice the row length, which gives compressPackBits room for output longer than its
			// input.
			byte [] buffer = new byte[data.length * 2];
			
			int newLength = compressPackBits(data, buffer);

			// Длина в байтах
			String header = RASTER_DRAW.replace("", String.valueOf(newLength));
			
			// The header holds the compressed length as decimal text, and only newLength bytes of
			// the buffer follow it.
			sendData(header.getBytes());
			sendData(buffer, newLength);
		}
	}
	
	@Override
	public void startRaster()
	{
		sendData(RASTER_START);
		sendData(COMPRESSION);		
	}
	
	@Override
	public void endRaster()
	{
		sendData(RASTER_END);
	}
	
	@Override
	public void finish()
	{
		_prepared = false;
		// Queued, so it leaves with the final flush in super.finish.
		sendData(RESET);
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
		return (double)6 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetTop()
	{
		// 17 mm is about 0.669 in, and the 20 mm bottom margin about 0.787 in.
		return (double)17 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetBottom()
	{
		return (double)20 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
    protected static final String RASTER_DRAW = "";
    protected static final byte[] RESET = "".getBytes();
    protected static final byte[] ORIENTATION_PORTRAIT = "".getBytes();
    protected static final byte[] ORIENTATION_LANDSCAPE = "".getBytes();
    protected static final byte[] ORIENTATION_REVERSE_LANDSCAPE = "".getBytes();
    protected static final byte[] ORIENTATION_REVERSE_PORTRAIT = "".getBytes();
    protected static final byte[] RASTER_START = "".getBytes();
    protected static final byte[] RASTER_END = "".getBytes();
    protected static final byte[] RASTER_RESOLUTION_75 = "".getBytes();
    protected static final byte[] RASTER_RESOLUTION_100 = "".getBytes();
    protected static final byte[] RASTER_RESOLUTION_150 = "".getBytes();
    protected static final byte[] RASTER_RESOLUTION_300 = "".getBytes();
    protected static final byte[] RASTER_FORMAT_SIMPLE = "".getBytes();
    protected static final byte[] RASTER_FORMAT_CMY = "".getBytes();
    protected static final byte[] RASTER_FORMAT_RGB = "".getBytes();
    protected static final byte[] PAPAER_SIZE_A4 = "".getBytes();
    protected static final byte[] COMPRESSION = "".getBytes();
}
