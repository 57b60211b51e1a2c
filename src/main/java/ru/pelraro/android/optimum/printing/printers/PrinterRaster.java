/*
 * Lays out text on a raster page. The constructor picks the typeface. prepare measures that
 * typeface at a DPI reduced by the print quality, then derives the printable raster size, the
 * characters per line and the lines per page, which the getters expose afterwards. DPI and
 * compression can only be changed before prepare, since both setters throw once the printer is
 * prepared. Subclasses use the PackBits and Mode9 helpers to compress data into buffers they
 * supply.
 */
package ru.pelraro.android.optimum.printing.printers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.Quality;
import ru.pelraro.android.optimum.printing.compression.Mode9;
import ru.pelraro.android.optimum.printing.connection.IConnection;

/**
 * Растровое печатающее. Устройство. Базовый функционал.
 *
 */
public abstract class PrinterRaster extends PrinterBase implements IPrinterRaster
{
	/**
	 * Качество.
	 */
	protected Quality _quality = Quality.Best;
	/**
	 * DPI.
	 */
	protected DPI _dpi = DPI.DPI_300;
	
	/**
	 * Использовать ли сжатие и каким алгоритмом.
	 */
	protected Compression _compression = Compression.PACK_BITS;
	
	/**
	 * A single Mode9 instance, created with the printer, is reused by every compressMode9 call.
	 */
	protected Mode9 _compressionMode9 = new Mode9();

	/**
	 * Типографская высота строки
	 */
	protected double _lineHeight = 0;
	/**
	 * Both stay 0 until prepare measures the typeface, and prepare builds the line height from
	 * them.
	 */
	protected double _fontAscent = 0;
	protected double _fontDescent = 0;
	
	/**
	 * Высота растра
	 */
	protected double _rasterHeight = 0;
	
	/**
	 * Ширина растра
	 */
	protected double _rasterWidth = 0;
	
	/**
	 * Шрифт принтера
	 */
	protected Typeface _typeface = OptimumApplication.TYPEFACE_MONO;

	/**
	 * Конструктор принтера.
	 * Загружает сохраненный шрифт принтера, если таковой установлен. В противном случае используется OptimumApplication.TYPEFACE_MONO
	 */
	PrinterRaster()
	{
		// font
		ArrayList<ObjectImage> fonts = PersistentFacade.getInstance().getCollection(ObjectImage.class, DbOperations.getPrintingFont());
		// Only the first stored font is used. If the collection is empty or the stored file no
		// longer exists, the default typeface from the field initializer remains.
		if (fonts != null && fonts.size() > 0) 
		{
			String path = fonts.get(0).getFileName();
			File file = new File(path);
			if (file.exists()) 
			{
				_typeface = Typeface.createFromFile(file);
			}
		}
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

		// The effective DPI is the configured one divided by the quality multiplier. The font size
		// and every raster dimension below are computed at this reduced DPI.
		DPI dpiAdopter = DPI.divide(_dpi, getQuality().getMultiplier());
		double fontSize = dpiAdopter.getFontSize(_fontSize);
		
		// prepare paint
		final Paint p = new Paint();
		p.setTypeface(_typeface);
		p.setTextSize((float)fontSize);
		Rect rect = new Rect();
				
		// Measuring all Latin and Cyrillic letters and digits together gives the tallest ascent
		// and deepest descent any of them reaches, so one line height fits every letter.
		String allSigns = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789абвгдеёжзийклмнопрстуфхцчшщьыъэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯ"; 
		if (isTightLines())
			allSigns = "W";
		
		p.getTextBounds(allSigns, 0, allSigns.length(), rect);
		
		// rect.top is negative above the baseline, hence the absolute values.
		_fontAscent = Math.abs(rect.top);
		_fontDescent = Math.abs(rect.bottom);
		_lineHeight = _fontAscent + _fontDescent;
		// Tight lines measure only 'W' and leave the descent out, so the line height is just the
		// ascent of 'W'.
		if (isTightLines())
			_lineHeight -= _fontDescent;
		
		double dpi = dpiAdopter.dpi; 
				
		// compute raster Height and raster Width using orientation
		switch (_pageOrientation)
		{
			// In landscape, the page width runs along the raster height and the page height along
			// the raster width. The font ascent is also subtracted from each.
			case LANDSCAPE :
			{
				_rasterHeight = _pageSize.width * dpi - getOffsetLeft()*dpi - getOffsetRight()*dpi - _fontAscent;
				_rasterWidth = _pageSize.height * dpi - getOffsetTop()*dpi - getOffsetBottom()*dpi - _fontAscent;
			} 
			break;
				
			case PORTRAIT:
			{
				// Example: page width 4, DPI 150 and left and right offsets of 0.25 give a raster
				// width of 600 - 37.5 - 37.5 = 525.
				_rasterHeight = _pageSize.height * dpi - getOffsetTop()*dpi - getOffsetBottom()*dpi;
				_rasterWidth = _pageSize.width * dpi - getOffsetLeft()*dpi - getOffsetRight()*dpi;
			}
			break;
		}
		
		// Both counts are truncated. Continuing the example, if 'W' measures 12.5 the line holds
		// 525 / 12.5 = 42 characters.
		_lineWidth = (int) (_rasterWidth / p.measureText("W")); 
		_linesPerPage = (int) (_rasterHeight / _lineHeight);
	}

	@Override
	public DPI getDPI()
	{
		return _dpi;
	}
	
	@Override
	public void setDPI(DPI dpi)
	{
		// The DPI is frozen once prepared, because prepare has already derived the font size and
		// layout from it.
		if (isPrepared())
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		
		_dpi = dpi;
	}

	@Override
	public void setCompression(Compression compression) throws IllegalStateException
	{
		// Like the DPI, compression can only be chosen before prepare.
		if (isPrepared())
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		
		_compression = compression;
	}

	@Override
	public Compression getCompression()
	{
		return _compression;
	}

	/**
	 * Сжимает указанные данные по алгоритму PackBits.
	 * @param input - сжимаемые данные.
	 * @param output - выходные сжатые данные.
	 * @return Размер сжатых данных. Если один из массивов null, возвращает -1.
	 */
	protected int compressPackBits(byte[] input, byte[] output)
	{
		// output must hold up to twice the input length. Every packet takes two bytes, and with no
		// repeats each input byte becomes its own packet, so a smaller array throws
		// ArrayIndexOutOfBoundsException.
		int sourceIndex = 0;
		int destinationIndex = 0;
		byte cValue = 0;
		int runLength = 0;

		if (input == null || output == null)
			return -1;

		// prepare first symbol
		if (input.length > 0)
			cValue = (byte)input[0];

		// Each packet is a run of one repeated byte: the header 1 - runLength (0 for a single
		// byte) followed by that byte. Example: {5,5,5,7} gives three 5s and one 7, written as
		// {-2,5,0,7}, and the method returns 4.
		while (sourceIndex <= input.length)
		{
			if (sourceIndex == input.length)
			{
				// last packet
				output[destinationIndex++] = (byte)(1 - runLength);
				output[destinationIndex++] = cValue;
				break;
			}
			else if (cValue != input[sourceIndex] || runLength == 128)
			{
				// flush previous packet
				output[destinationIndex++] = (byte)(1 - runLength);
				output[destinationIndex++] = cValue;

				// prepare new packet
				cValue = (byte)input[sourceIndex];
				runLength = 1;
			}
			else
			{
				// same value, extend the current run
				runLength++;
			}
			sourceIndex++;
		}
		
		return destinationIndex;
	}
	
	/**
	 * Сжимает указанные данные по стандарту Mode9.
	 * @param inputData - сжимаемые данные.
	 * @param compressedData - выходные сжатые данные.
	 * @return Размер выходного массива. При возникновении ошибок возвращает -1.
	 */
	protected int compressMode9(byte[] inputData, byte[] compressedData) 
	{
		int result = -1;
		
		if (inputData != null && compressedData != null) 
		{
			final byte[] compressed = _compressionMode9.compress(inputData);
			int destinationIndex = 0;

			// Copying stops at the shorter array, but the full compressed length is returned. A
			// result larger than compressedData.length therefore shows that the output was
			// truncated.
			for (int i = 0; i < compressed.length && i < compressedData.length; i++) 
				compressedData[destinationIndex++] = compressed[i];
			
			result = compressed.length;
		}
		return result;
	}
	
	@Override
	public void setPaperType(PaperType paperType) throws IllegalStateException
	{
		// не на всех принтерах поддерживается.
	}

	@Override
	public Typeface getTypeface()
	{
		return _typeface;
	}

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
}
