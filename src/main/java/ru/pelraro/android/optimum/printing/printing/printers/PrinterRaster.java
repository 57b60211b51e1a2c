/*
 * Base for printers that render text as raster images. It keeps resolution, quality and
 * compression settings, and in prepare it measures the shared typeface to get the font metrics,
 * the printable raster size in dots, and how many characters and lines fit. The setters for DPI
 * and compression refuse changes once the printer is prepared, so these settings must be applied
 * before prepare. Two helpers, PackBits and Mode9, write compressed rows into a buffer the caller
 * supplies and return a byte count.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.Quality;
import ru.pelraro.android.optimum.printing.printing.compression.Mode9;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

public abstract class PrinterRaster extends PrinterBase implements IPrinterRaster
{
	protected Quality _quality = Quality.Best;
	protected DPI _dpi = DPI.DPI_300;
	protected Compression _compression = Compression.PACK_BITS;
	protected Mode9 _compressionMode9 = new Mode9();
	protected double _lineHeight = 0;
	protected double _fontAscent = 0;
	protected double _fontDescent = 0;
	protected double _rasterHeight = 0;
	protected double _rasterWidth = 0;
	
	/**
	 * Static, so each constructor call replaces the typeface used by all PrinterRaster instances,
	 * not just the new one.
	 */
	public static Typeface _typeface = null;
	
	PrinterRaster(Typeface typeface)
	{
		_typeface = typeface;
	}
	

	@Override
	public Typeface getTypeface() {return _typeface;}


	@Override
	public double getFontAscent() 
	{
		return _fontAscent;
	}
	

	@Override
	public double getFontDescent() 
	{
		return _fontDescent;
	}

	
	@Override
	public double getRasterHeight() 
	{
		return _rasterHeight;
	}


	@Override
	public double getRasterWidth() 
	{
		return _rasterWidth;
	}
	

	@Override
	public Quality getQuality() 
	{
		return _quality;
	}
		
	
	@Override
	public double getLineHeight() 
	{
		return _lineHeight;
	}
		

	@Override
	public void prepare(IConnection connection) throws IOException 
	{
		super.prepare(connection);
		
		// The working resolution is the configured DPI divided by the quality multiplier. The font
		// size and every later metric use this value, not _dpi.
		DPI newDpi = DPI.divide(_dpi, getQuality().getMultiplier());
		double fontSize = newDpi.getFontSize(_fontSize);
		
		Paint paint = new Paint();
		paint.setTypeface(_typeface);
		paint.setTextSize((float)fontSize);
		
		Rect rect = new Rect();
		String sample = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789абвгдеёжзийклмнопрстуфхцчшщьыъэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯ";
		// With tight lines only "W" is measured, instead of the broad Latin, Cyrillic and digit
		// sample that sets ascent and descent for mixed text.
		if (isTightLines()) sample = "W";
		
		paint.getTextBounds(sample, 0, sample.length(), rect);
		// rect.top is negative above the baseline, so its absolute value is the ascent, and
		// rect.bottom is the descent below it.
		_fontAscent = Math.abs(rect.top);
		_fontDescent = Math.abs(rect.bottom);
		_lineHeight = _fontAscent + _fontDescent;
		// Tight lines drop the descent, so the line height is just the ascent and lines pack
		// closer.
		if (isTightLines()) _lineHeight -= _fontDescent;
		
		double dpi = newDpi.dpi;
		// Page size and offsets are multiplied by dpi to give dots. Landscape swaps the page axes
		// and also takes one font ascent off each dimension. Any other orientation keeps the
		// raster size left from before.
		switch (_pageOrientation)
		{
			case LANDSCAPE:
				_rasterHeight = _pageSize.width * dpi - getOffsetLeft() * dpi - getOffsetRight() * dpi - _fontAscent;
				_rasterWidth = _pageSize.height * dpi - getOffsetTop() * dpi - getOffsetBottom() * dpi - _fontAscent;
				break;

			case PORTRAIT:
				_rasterHeight = _pageSize.height * dpi - getOffsetTop() * dpi - getOffsetBottom() * dpi;
				_rasterWidth = _pageSize.width * dpi - getOffsetLeft() * dpi - getOffsetRight() * dpi;
				break;

			default:
				break;
		}
		
		// Characters per line assume every glyph is as wide as "W": a 2400-dot raster with a
		// 30-dot "W" gives 80. Lines per page are truncated the same way.
		_lineWidth = (int)(_rasterWidth / paint.measureText("W"));
		_linesPerPage = (int)(_rasterHeight / _lineHeight);
	} 
	

	@Override
	public DPI getDPI() 
	{
		return _dpi;
	}
	

	@Override
	public void setDPI(DPI dpi) 
	{
		if (isPrepared()) throw new IllegalStateException("Can not change settings of Prepared Printer.");
		_dpi = dpi;
	}
	

	/**
	 * Raster printers ignore the paper type.
	 */
	@Override
	public void setPaperType(PaperType type)  throws IllegalStateException 
	{
	}
	

	@Override
	public void setCompression(Compression comp)  throws IllegalStateException 
	{
		if (isPrepared()) throw new IllegalStateException("Can not change settings of Prepared Printer.");
		_compression = comp;
	}
	

	@Override
	public Compression getCompression() 
	{
		return _compression;
	}


	/**
	 * Run-length encoder: each run of up to 128 equal bytes becomes two bytes, the signed count (1
	 * - runLength) and then the value. For example, {5,5,5,7} gives {-2,5,0,7} and returns 4.
	 * Returns -1 if either array is null. Single bytes are not merged, so dst must hold up to two
	 * bytes per input byte. An empty src still writes the pair {1,0}.
	 */
	protected int compressPackBits(byte[] src, byte[] dst)
	{
		if (src == null || dst == null) 
		{
			return -1;
		}
		
		byte temp = 0x00;
		if (src.length > 0 ) temp = src[0];
		int dstIndex = 0;
		int count = 0;
		for (int i = 0; i <= src.length; i++) 
		{
			// The extra pass at i == src.length flushes the last open run.
			if (i == src.length)
			{
				dst[dstIndex++] = (byte)(1 - count); 
				dst[dstIndex++] = temp;
				break;
			}
			// a run holds at most 128 bytes
			if (temp == src[i] && count != 128) 
			{
				count++; 
				continue;
			}
			else
			{
				dst[dstIndex++] = (byte)(1 - count); 
				dst[dstIndex++] = temp; 
				temp = src[i]; 
				count = 1;
			}
		}
		return dstIndex;
	}


	/**
	 * Delegates to the shared Mode9 encoder and copies as much of the result as fits into dst. It
	 * returns the full compressed length, which can exceed what was copied, or -1 for null arrays.
	 */
	protected int compressMode9(byte[] src, byte[] dst)
	{
		if (src == null || dst == null) 
		{
			return -1;
		}

		byte[] comp = _compressionMode9.compress(src);
		
		for (int i = 0; i < comp.length && i < dst.length; i++) 
		{
			dst[i] = comp[i];
		}
		
		return comp.length;
	}
	
}
