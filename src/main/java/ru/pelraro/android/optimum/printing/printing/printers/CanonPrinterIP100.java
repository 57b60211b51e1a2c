/*
 * Canon raster driver that reuses the IP90 protocol but runs at 600 dpi with a timeout of 1, a
 * larger bottom offset, and a longer wait before finishing.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Typeface;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.Quality;

public class CanonPrinterIP100 extends CanonPrinterIP90 {

	public CanonPrinterIP100(Typeface tp, Quality q) {
		super(tp, q);
		
		_dpi = DPI.DPI_600;
		_timeout = 1;
	}
	
	@Override
	public double getOffsetBottom() {
		return 24 * INCH_RATIO;
	}
	
	@Override
	public void finish() {
		
		
		try {
			// The one-second wait comes before the IP90 finish, which adds its own 100 ms pause,
			// so finishing takes at least 1.1 s.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			
		}
		super.finish();
		
	}
	
}
