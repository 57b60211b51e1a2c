/*
 * Extends the printer contract with what raster drivers need: raster size and font metrics for
 * drawing, compression, DPI, typeface and quality settings, per-edge offsets, and a row-sending
 * sequence. In the drivers here, startRaster opens a block, each printRaster call sends one
 * encoded row, and endRaster closes it.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Typeface;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.Quality;

public interface IPrinterRaster extends IPrinter{
	
	/**
	 * Equals 1/25.4, so multiplying a millimetre count by it gives inches; the drivers return
	 * their offsets as such products.
	 */
	public static final double INCH_RATIO = 0.0393700787;
	/**
	 * @return raster width in pixels
	 */
	public double getRasterWidth();
	
	/**
	 * @return raster height in pixels
	 */
	public double getRasterHeight();
	
	public double getLineHeight() throws IllegalStateException;
	public double getFontAscent();
	public double getFontDescent();
	
	
	public void setCompression(Compression comp) throws IllegalStateException;
	public Compression getCompression();
	
	public void setDPI(DPI dpi) throws IllegalStateException;
	public DPI getDPI();
	
	public Typeface getTypeface();
	
	public void printRaster(byte[] raster);
	
	public void startRaster();
	public void endRaster();
	
	
	public double getOffsetTop();
	public double getOffsetBottom();
	public double getOffsetLeft();
	public double getOffsetRight();
	
	public Quality getQuality();
}
