/*
 * A Canon IP90 variant at 600 DPI with a 1 ms pause after each send, a 24 mm bottom margin and a
 * one-second wait before the IP90 finish sequence.
 */
package ru.pelraro.android.optimum.printing.printers;

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.Quality;

public class CanonPrinterIP100 extends CanonPrinterIP90
{
	public CanonPrinterIP100(Quality quality)
	{
		super(quality);
		_dpi = DPI.DPI_600;
		_timeout = 1;
	}
	
	@Override
	public double getOffsetBottom()
	{
		return (double)24 * 0.0393700787; // default value in millimeters * INCH_RATIO;
	}
	
	@Override
	public void finish()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException e)
		{}
		super.finish();
	}
	
}
