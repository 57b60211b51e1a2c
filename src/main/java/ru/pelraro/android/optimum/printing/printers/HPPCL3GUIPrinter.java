/*
 * Drives an HP PCL3 raster printer at 600 DPI and pauses after each sent package for the SendSpeed
 * interval. prepare sends SETTING directly, ahead of anything buffered. startRaster, one
 * printRaster per compressed row and endRaster then queue through the base buffer. finish queues
 * the job end before the base flush.
 */
package ru.pelraro.android.optimum.printing.printers;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.Quality;
import ru.pelraro.android.optimum.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.connection.IConnection;

public class HPPCL3GUIPrinter extends PrinterRaster
{
	public HPPCL3GUIPrinter(SendSpeed speed, Quality quality)
	{
		_quality = quality;
		_timeout = speed.getInterval();
		
		_dpi = DPI.DPI_600;
	}
	
	protected void reset()
	{
	}

	protected void applySettings()
	{
		sendDirect(SETTING);
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		
		try
		{
			// Settings go out once. A second prepare on a prepared printer only replaces the
			// connection and the buffer.
			if (_connection.connect()  && !_prepared)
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
			byte [] buffer = new byte[data.length * 2];
			// The output buffer is twice the row length, and only the returned count of bytes is
			// sent.
			int newLength = compressMode9(data, buffer);

			// Длина в байтах
			String header = RASTER_DRAW_W.replace("", String.valueOf(newLength));
			
			// The header carries the compressed byte count as decimal text. The data and a closing
			// sequence follow it.
			sendData(header.getBytes());
			sendData(buffer, newLength);
			
			String footer = RASTER_DRAW_V.replace("", "");
			sendData(footer.getBytes());
		}
	}
	
	@Override
	public void startRaster()
	{
		sendData(RASTER_START);
		sendData(RASTER_OFFSETS);	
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
		sendData(COMPLETE_PJL_JOB);
		super.finish();
	}
	
	@Override
	public double getOffsetRight()
	{
		// 5 mm on every side, about 0.197 in.
		return (double)5 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetLeft()
	{
		return (double)5 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetTop()
	{
		return (double)5 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public double getOffsetBottom()
	{
		return (double)5 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	protected static final String RASTER_DRAW_W = "";
	protected static final String RASTER_DRAW_V = "";
	protected static final byte[] SETTING =
	{

	};
	protected static final byte[] RASTER_START = "".getBytes();
	protected static final byte[] RASTER_END = "".getBytes();
	protected static final byte[] COMPRESSION = "".getBytes();
	protected static final byte[] COMPLETE_PJL_JOB = "".getBytes();
	protected static final byte[] RASTER_OFFSETS = "".getBytes();

}
