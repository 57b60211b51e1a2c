/*
 * Drives an HP raster printer whose resolution and page size come from the base-class settings and
 * whose send timeout comes from the SendSpeed interval. prepare connects, resets, sends
 * orientation, paper size, resolution and raster format, then marks the printer prepared.
 * startRaster opens a raster block and announces compression. Each printRaster row is
 * PackBits-encoded behind a header with its byte count, endRaster closes the block, and finish
 * resets the printer.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

/**
 * class for printing images with HP printers 
 *
 */
public class HPPrinter  extends PrinterRaster {
	
	protected static final String RASTER_DRAW = "";

	protected static final byte RESET[] =
			"".getBytes();
	
	protected static final byte ORIENTATION_PORTRAIT[] = 
			"".getBytes();

	protected static final byte ORIENTATION_LANDSCAPE[] = 
			"".getBytes();
	
	protected static final byte ORIENTATION_REVERSE_LANDSCAPE[] = 
			"".getBytes();
	
	protected static final byte ORIENTATION_REVERSE_PORTRAIT[] = 
			"".getBytes();
	

	protected static final byte RASTER_START[] = 
	"".getBytes();

	protected static final byte RASTER_END[] = 
	"".getBytes();

	
	protected static final byte RASTER_RESOLUTION_75[] =
			"".getBytes();
	
	protected static final byte RASTER_RESOLUTION_100[] =
			"".getBytes();
	
	protected static final byte RASTER_RESOLUTION_150[] =
			"".getBytes();

	protected static final byte RASTER_RESOLUTION_300[] =
			"".getBytes();
	
	protected static final byte RASTER_FORMAT_SIMPLE[] =
			"".getBytes();

	protected static final byte RASTER_FORMAT_CMY[] =
			"".getBytes();
	
	protected static final byte RASTER_FORMAT_RGB[] =
			"".getBytes();
	
	protected static final byte PAPAER_SIZE_A4[] =
			"".getBytes();

	protected static final byte COMPRESSION[] =
	"".getBytes();
	
	/**
	 * HPPrinter constructor
	 * @param tp - typeface that used for printing
	 * @param speed - speed that could need for some printers
	 */
	public HPPrinter(Typeface tp, SendSpeed speed) {
		super(tp);
		
		// Only the timeout is set here; DPI and quality keep the values given by the base class.
		_timeout = speed.getInterval();
	}
	
	protected void reset() {
		sendData(RESET);
	}
	
	/**
	 * Portrait orientation is sent in every case, and a page-size command is sent only for A4.
	 */
	protected void applySettings() {
		sendData(ORIENTATION_PORTRAIT);
		
		switch (_pageSize) {
		case A4:
			sendData(PAPAER_SIZE_A4);
			break;

		default:
			break;
		}
		
		switch (_dpi) {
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
		// 600 dpi has no resolution command here; only a log entry is written, so the printer
		// receives no resolution setting.
		case DPI_600:
			Log.w("","");
			break;
		}
		
		sendData(RASTER_FORMAT_SIMPLE);
	
	}
	

	
	@Override
	public void prepare(IConnection con) throws IOException {
		super.prepare(con);
			try {
			
				// If connect returns false, nothing is sent and _prepared keeps its previous
				// value; on IOException it becomes false and the exception propagates.
				if((_connection.connect())) {
					reset();
					applySettings();
					_prepared = true;
				}
				 
			} catch (IOException e) {
				_prepared = false;
				throw e;
			}
		
	}
	
	@Override
	public void printRaster(byte[] raster) {
		if (_prepared) {
			// Twice the row length is room for the encoder; count is the number of encoded bytes,
			// and only those are sent.
			byte[] rasterEncoded = new byte[raster.length*2];
			
			int count = compressPackBits(raster, rasterEncoded);
			
			// The row's byte count goes into the header as decimal digits, ahead of the data.
			sendData(RASTER_DRAW.replace("", String.valueOf(count)).getBytes());
			sendData(rasterEncoded, count);
		}
	}
	
	@Override
	public void startRaster() {
		sendData(RASTER_START);
		// Compression is announced once per block, so every row between startRaster and endRaster
		// is PackBits-encoded by printRaster.
		sendData(COMPRESSION);
	}
	
	@Override
	public void endRaster() {
		sendData(RASTER_END);
	}
	
	@Override
	public void finish() {
		// Cleared before the reset, so late rows are ignored.
		_prepared = false;
		sendData(RESET);
		super.finish();
	}

	@Override
	public double getOffsetTop() {
		// Offsets are 17, 20, 6 and 7 times INCH_RATIO for top, bottom, left and right.
		return 17 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetBottom() {
		return 20 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetLeft() {
		return 6 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetRight() {
		return 7 * INCH_RATIO;
	}
	
}
