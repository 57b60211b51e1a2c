/*
 * Text-mode driver that sends each line as encoded bytes followed by a newline. Box-drawing
 * characters are first mapped to ASCII, and barcodes found by the base class are sent as raw
 * barcode commands. The remaining text is encoded with windows-1251, or with a code page a
 * subclass sets. The font size chosen before prepare selects one of two printer fonts and the
 * matching line width, and each text send pauses 100 ms.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.PrintUtils;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;

public class DatecsCMP30Printer extends PrinterText
{	
	private static final byte DELIMITER_NEWLINE = 0xa;

	private static final char COLUMN_DELIMETER = '\u2502'; 
	private static final char ROW_DELIMETER = '\u2500'; 

	private static final char PLUS = '+'; 

	private static final byte[] FONT_SMALL = {0x1B, 0x4D, 0x1};
	private static final byte[] FONT_BIG = {0x1B, 0x4D, 0x0};
	private static final String DEFAULT_ENCODING = "windows-1251";
	private static final byte BARCODE = 0x1d;
	private static final byte CHARACTER_K = 0x6b;
	
	/**
	 * Null until a subclass calls setCodePage; while it is null, text is encoded with
	 * DEFAULT_ENCODING.
	 */
	private PrintUtils.CodePage _codePage = null;
	private FontSizes _fontSize = FontSizes.FontBig;
	
	private static final char[] unsupported = {
			(char)0x253c,
			(char)0x2524,
			(char)0x251c,
			(char)0x252c,
			(char)0x2534,
			(char)0x250c,
			(char)0x2510,
			(char)0x2514,
			(char)0x2518
	}; 
	

	@Override
	public void printText(String text)
	{
		// A null line has nothing to print.
		if (text == null)
			return;
		try 
		{
			if (text != null)
			{
				for (int i = 0; i < unsupported.length; i++)
				{
					text = text.replace(unsupported[i], PLUS);
				}
				text = text.replace(COLUMN_DELIMETER, '|');
				text = text.replace(ROW_DELIMETER, '-');
			}
			
			// Barcodes in the line are sent before the remaining text is encoded.
			text = handleBarcode(text);
			final byte[] bytes = stringToBytes(text);
			// A failed send becomes an IOException, so it is logged and rethrown below like any
			// other error.
			if (!sendDirect(bytes))
				throw new IOException("Text was not sent");
			
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ex)
			{}
		}
		catch (Exception e)
		{
			Logger.warn("Datecs CMP 10", "Text was not printed: %s", e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Encodes the text and appends a line feed, so each call prints one line; for example, "AB" in
	 * windows-1251 gives {0x41, 0x42, 0x0A}. Returns null for null text.
	 */
	private byte[] stringToBytes(String text)
	{
		if (text == null)
		{
			return null;
		}
		byte[] bt = null;
		if (_codePage == null)
		{
			try
			{
				bt = text.getBytes(DEFAULT_ENCODING);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			bt = PrintUtils.getBytes(text, _codePage);
		}
		
		byte[] data = new byte[bt.length + 1];
		
		for (int i = 0; i < bt.length; i++)
		{
			data[i] = bt[i];
		}
		
		data[data.length - 1] = DELIMITER_NEWLINE;
		return data;
	}

	
	@Override
	public void prepare(IConnection connection) throws IOException 
	{
		super.prepare(connection);
		// The font is read here, so setFontSize has effect only if called before prepare. The
		// small font fits 64 characters per line, the big one 48.
		if (_fontSize == FontSizes.FontSmall)
		{
			sendDirect(FONT_SMALL);
			_lineWidth = 64;
		}
		else
		{
			sendDirect(FONT_BIG);
			_lineWidth = 48;
		}
		_linesPerPage = 1000;
		_connection.connect();
		_prepared = true;
	}
	
	enum FontSizes{
		FontBig,
		FontSmall
	}


	@Override
	public void setFontSize(double fontSize) 
	{
		// Sizes above 8 choose the big font. 8 and below, including zero and negative values,
		// choose the small one.
		if (fontSize > 8)
		{
			_fontSize = FontSizes.FontBig;
		}
		else
		{
			_fontSize = FontSizes.FontSmall;
		}
	}


	@Override
	public void setPaperType(PaperType type)  throws IllegalStateException 
	{
	}
	
	
	/**
	 * Maps a barcode encoding to the mode byte of the barcode command: 0x02 for EAN13, 'I' (0x49)
	 * for Code128, and null for a null or any other encoding.
	 */
	public Byte getEncodingCode(Barcode.Encoding encoding)
	{
		if (encoding == null)
		{
			return null;
		}
		switch (encoding)
		{
		case EAN13:
			return (byte)0x02;
		case Code128:
			return (byte)'I';
		}
		
		return null;
	}

	@Override
	protected void printBarcode(Barcode barcode)
	{
		// The command is 0x1D and 'k', then the mode byte and the data. For example, EAN13 "123"
		// yields 1D 6B 02 31 32 33 00, and Code128 "AB" yields 1D 6B 49 02 41 42.
		List<Byte> list = new ArrayList<Byte>();
		list.add(BARCODE);
		list.add(CHARACTER_K);
		
		Byte encoding = getEncodingCode(barcode.getEncoding());
		if (encoding == null)
		{
			if (barcode.getEncoding() == null)
			{
				Logger.warn("Datecs CMP 10", "Encoding is not specified");
			}
			else
			{
				Logger.warn("Datecs CMP 10", "Unsupporeted encoding %d", barcode.getEncoding());
			}
			return;
		}
		// Only a known code reaches this point.
		list.add(encoding);
		if (barcode.getEncoding() == Barcode.Encoding.Code128)
			list.add((byte)barcode.getText().length());
		
		for (int i = 0; i < barcode.getText().length(); i++)
		{
			list.add((byte)barcode.getText().charAt(i));
		}
		
		// Outside Code128, the barcode data is terminated with a zero byte.
		if (barcode.getEncoding() != Barcode.Encoding.Code128)
			list.add((byte)0);
		
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = list.get(i);
		}
		
		// Sent at once, so the barcode comes before the rest of its line, not with the buffer at finish.
		sendDirect(bytes);
	}

	

	/**
	 * Lets subclasses replace windows-1251 with another code page for all later text.
	 */
	protected void setCodePage(PrintUtils.CodePage codePage)
	{
		_codePage = codePage;
	}
}
