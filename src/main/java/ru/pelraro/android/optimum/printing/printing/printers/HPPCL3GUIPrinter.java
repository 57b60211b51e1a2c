/*
 * Drives an HP raster printer at 600 dpi, with the send timeout taken from the SendSpeed interval.
 * prepare connects and sends SETTING once, and skips that step when the printer is already
 * prepared. Between startRaster and endRaster, each printRaster row is encoded with compressMode9
 * and sent between a header carrying its length and a closing string. finish clears _prepared and
 * sends the job-completion bytes.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Typeface;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.SendSpeed;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

public class HPPCL3GUIPrinter extends PrinterRaster {
	
	protected static final String RASTER_DRAW_V = "";
	protected static final String RASTER_DRAW_W = "";
	
	protected static final byte SETTING[] = new byte[] {};
	
	protected static final byte RASTER_START[] = 
		"".getBytes();

	protected static final byte RASTER_END[] = 
		"".getBytes();

	protected static final byte COMPRESSION[] =
	"".getBytes();
	
	protected static final byte COMPLETE_PJL_JOB[] = 
			"".getBytes();
	
	protected static final byte RASTER_OFFSETS[] = 
			"".getBytes();
	
	public HPPCL3GUIPrinter(Typeface tp, SendSpeed speed, Quality q) {
		super(tp);
		_quality = q;
		_timeout = speed.getInterval();
		_dpi = DPI.DPI_600;
	}
	
	protected void applySettings() {

		sendDirect(SETTING);

	}
	
	protected void reset() {
		
	}
	
	@Override
	public void prepare(IConnection con) throws IOException {
		super.prepare(con);
			try {
			
				
				// A second prepare on a printer that is already prepared still connects but skips
				// reset and settings.
				if((_connection.connect()) && !_prepared) {
					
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
			// Twice the row length gives the encoder room; only the count bytes it reports are
			// sent.
			byte[] rasterEncoded = new byte[raster.length*2];
			
			int count = compressMode9(raster, rasterEncoded);
			
			// The header text carries the encoded length as decimal digits from String.valueOf.
			sendData(RASTER_DRAW_V.replace("", String.valueOf(count)).getBytes());
			sendData(rasterEncoded, count);
			sendData(RASTER_DRAW_W.replace("", "").getBytes());
		}
	}
	
	@Override
	public void startRaster() {
		sendData(RASTER_START);
		sendData(RASTER_OFFSETS);
	}
	
	@Override
	public void endRaster() {
		sendData(RASTER_END);
	}
	
	@Override
	public void finish() {
		// Cleared before the job end is sent, so later rows are dropped.
		_prepared = false;
		sendData(COMPLETE_PJL_JOB);
		super.finish();
	}

	@Override
	public double getOffsetTop() {
		return 5 * INCH_RATIO; // 0.2
	}
	
	@Override
	public double getOffsetBottom() {
		return 5 * INCH_RATIO; // 0.2
	}
	
	@Override
	public double getOffsetLeft() {
		return 5 * INCH_RATIO; // 0.2
	}
	
	@Override
	public double getOffsetRight() {
		return 5 * INCH_RATIO; // 0.2
	}
	
}
