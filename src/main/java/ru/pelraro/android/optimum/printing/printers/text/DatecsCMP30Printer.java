/*
 * Prints text lines as raw bytes. Unsupported characters are replaced, and barcodes are extracted
 * and sent at once as separate commands. The rest of the line is encoded in cp-1251, or in a code
 * page a subclass sets, and ends in a newline byte, followed by a 100 ms pause. The size given to
 * setFontSize before prepare decides which font command prepare sends and the line width: 64
 * characters for the small font, 48 for the big one. Any exception while printing a line is
 * swallowed, and the rest of that line is not sent.
 */
package ru.pelraro.android.optimum.printing.printers.text;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.utils.Utils;

/**
 * Driver for Datecs CMP 30 Printer.
 */
public class DatecsCMP30Printer extends PrinterText {
	private static final char COLUMN_DELIMETER = 9474;
	private static final char ROW_DELIMETER = 9472;
	private static final char PLUS = '+';
	
	private static final char[] unsupported = { 9532, 9508, 9500, 9516, 9524, 9484, 9488, 9492, 9496 };

	private static final byte BARCODE = 0x1D;
	private static final byte CHARACTER_K = 0x6B;
	private static final byte DELIMITER_NEWLINE = 0x0A;
	private static final byte[] FONT_SMALL = {0x1B, 0x4D, 0x01 };
	private static final byte[] FONT_BIG = {0x1B, 0x4D, 0x00 };

	private static final String DEFAULT_ENCODING = "cp-1251";
	
	enum FontSizes {
		FontBig,
		FontSmall,
	}
	
	private Utils.CodePage _codePage = null;
	private FontSizes _fontSize = FontSizes.FontBig;
	
	public DatecsCMP30Printer() {
	}

	@Override
	public void setFontSize(double size)
	{
		// Sizes above 8 choose the big font, so 9 gives 48 characters per line. A size of 8 or
		// less gives the small font and 64 characters.
		if (size > 8) 
			_fontSize = FontSizes.FontBig;
		else
			_fontSize = FontSizes.FontSmall;
	}
	
	@Override
	public void printText(String lineText) 
	{
		try 
		{
			final byte[] outputmessage;
			
			final String str;
			
			if (null != lineText) {
				for (int i = 0; i < unsupported.length; i++)
					lineText = lineText.replace(unsupported[i], PLUS);

				lineText = lineText.replace(COLUMN_DELIMETER,'|');
				lineText = lineText.replace(ROW_DELIMETER,'-');
			}
			
			str = handleBarcode(lineText);
			outputmessage = stringToBytes(str);
			sendDirect(outputmessage);

			try {
				// pause after sending the line
				Thread.sleep(100);
			} catch (InterruptedException iex) {
			}
		} catch (Exception e) {
			;
		}
	}

	
	private byte[] stringToBytes(String string) {
		byte[] result = null;

		if (string == null)
			return result;

		byte[] tempBuff = null;

		// Without a code page from setCodePage, cp-1251 is used.
		if (_codePage == null) {
			try {
				tempBuff = string.getBytes(DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			tempBuff = Utils.getBytes(string, _codePage);

		// One extra byte holds the trailing newline, so "AB" becomes three bytes ending in 0x0A.
		result = new byte[tempBuff.length + 1];

		for (int i = 0; i < tempBuff.length; i++)
			result[i] = tempBuff[i];

		result[result.length - 1] = DELIMITER_NEWLINE;
		return result;
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException {
		
		super.prepare(connection);
		
		if (_fontSize == FontSizes.FontSmall) {
			sendDirect(FONT_SMALL);
			_lineWidth = 64;
		}
		else {
			sendDirect(FONT_BIG);
			_lineWidth = 48;
		}
		
		_linesPerPage = 1000;

		_connection.connect();
		_prepared = true;
	}

	@Override
	public void setPaperType(PaperType paperType) throws IllegalStateException {
		// не на всех принтерах поддерживается.
	}


	protected void setCodePage(Utils.CodePage codePage) {
		_codePage = codePage;
	}

	/**
	 * Only EAN13 and Code128 map to a command byte. Every other encoding, and null, gives null,
	 * which printBarcode treats as unsupported.
	 */
	public Byte getEncodingCode(ru.pelraro.android.optimum.printing.object.Barcode.Encoding encoding) {
		Byte result = null;
		if (encoding == null)
			return result;
		switch (encoding) {
		case EAN13:
			result = 0x02;
			break;
		case Code128:
			result = 0x49;
			break;
		default:
			break;
		}
		return result;
	}
	@Override
	protected void printBarcode(Barcode barcode) {
		final List<Byte> box = new ArrayList<Byte>();
		box.add(BARCODE);
		box.add(CHARACTER_K);
		final Byte encoding = getEncodingCode(barcode.getEncoding());
		// An unsupported encoding is only logged and the barcode is skipped.
		if (encoding == null) {
			if (barcode.getEncoding() == null)
				Logger.warn("Datecs CMP 10", "Encoding is not specified");
			else
				Logger.warn("Datecs CMP 10", "Unsupporeted encoding %d", barcode.getEncoding());
			return;
		}
		box.add(encoding);
		// Code128 data is prefixed with its length instead of ending in a terminator. Example:
		// Code128 "AB" is sent as 0x1D 0x6B 0x49 0x02 'A' 'B'.
		if (barcode.getEncoding() == Barcode.Encoding.Code128)
			box.add((byte) barcode.getText().length());
		
		for (int i = 0; i < barcode.getText().length(); i++) {
			// Each char is narrowed to its low 8 bits, so only single-byte characters such as
			// digits pass through unchanged.
			box.add((byte) (barcode.getText().charAt(i)));
		}
		// Outside Code128, the zero byte ends the barcode data for the GS k command.
		if (barcode.getEncoding() != Barcode.Encoding.Code128)
			box.add((byte) 0);
		final byte[] data = new byte[box.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = box.get(i);
		}
		// Sent at once, so the barcode comes before the rest of its line, not with the buffer at finish.
		sendDirect(data);
	}
}
