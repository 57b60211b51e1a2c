/*
 * Drives a Canon raster printer at 300 dpi with a zero send timeout. prepare connects and, only
 * when connect succeeds, runs reset and then applySettings before marking the printer prepared.
 * printRaster then PackBits-encodes each row and sends it behind a five-byte header. Rows arriving
 * before a successful prepare or after finish are dropped, since both cases read _prepared.
 * startRaster and endRaster send nothing, so every row stands on its own.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Typeface;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

public class CanonPrinterIP90 extends PrinterRaster {
	public CanonPrinterIP90(Typeface tp, Quality q) {
		super(tp);
		_quality = q;
		_dpi = DPI.DPI_300;
		_timeout = 0;
		
	}
	/**
	 * Sends fifteen fixed strings in order, then pauses 100 ms; an interrupt ends the pause early
	 * and is swallowed.
	 */
	protected void applySettings() {
		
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
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		sendData("");
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			
		}
	}

	
	@Override
	protected boolean sendDirect(byte[] data, int size) {
		return super.sendDirect(data, size);
	}
	@Override
	public void prepare(IConnection con) throws IOException {
		super.prepare(con);
			try {
			
				// If connect returns false, nothing is sent and _prepared keeps its previous
				// value; on IOException it becomes false and the exception propagates.
				if(_connection.connect()) {
					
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
			// Twice the row length gives the encoder room for output longer than its input; count
			// is the number of bytes actually written, and only that many are sent.
			byte[] rasterEncoded = new byte[raster.length*2];
			
			int count = compressPackBits(raster, rasterEncoded);
		
			
			
			// The length follows as two bytes, low then high: a count of 300 gives 44 then 1, so
			// one header can describe at most 65535 bytes.
			sendData(new byte[] { 0x1B, 0x28, 0x46, 
					(byte) (count % 256), (byte) (count / 256) });
			sendData(rasterEncoded, count);
			
		}
	}
	
	@Override
	public void startRaster() {
		
	}
	
	@Override
	public void endRaster() {
	}
	
	@Override
	public void finish() {
		// Cleared first, so rows arriving during shutdown are ignored by printRaster.
		_prepared = false;
		sendData(new byte[] { });
		
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			
		}
		
		super.finish();
	}
	
	
	/**
	 * Empty hook that prepare calls before applySettings.
	 */
	protected void reset() {
		
		
		
	}
	@Override
	public double getOffsetTop() {
		// INCH_RATIO is 1/25.4, so 4 here gives about 0.157 in.
		return 4 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetBottom() {
		return 17 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetLeft() {
		return 3 * INCH_RATIO;
	}
	
	@Override
	public double getOffsetRight() {
		return 7 * INCH_RATIO;
	}
	
}
