/*
 * Adds raster output to IPrinter: DPI, font metrics, compression, and the startRaster,
 * printRaster, endRaster sequence of rows.
 */
package ru.pelraro.android.optimum.printing.printers;

import android.graphics.Typeface;

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.Quality;

public interface IPrinterRaster extends IPrinter
{
	/**
	 * Converts millimetres to inches (1/25.4), and the offset getters return inches: 5 mm gives
	 * about 0.197.
	 */
	final static double INCH_RATIO = 0.0393700787;

	DPI getDPI();
	void setDPI(DPI dpi) throws IllegalStateException;
	
	double getFontAscent();
	double getFontDescent();
	double getLineHeight() throws IllegalStateException;
	
	Typeface getTypeface();
	
    double getRasterWidth();
    double getRasterHeight();
    
	void setCompression(Compression compression) throws IllegalStateException;
	Compression getCompression();
	
	void printRaster(byte[] data);
	void startRaster();
	void endRaster();
	
	Quality getQuality();
	
	double getOffsetLeft();
	double getOffsetRight();
	double getOffsetTop();
	double getOffsetBottom();
	
}
