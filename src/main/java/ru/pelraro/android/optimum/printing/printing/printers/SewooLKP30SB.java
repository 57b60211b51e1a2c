package ru.pelraro.android.optimum.printing.printing.printers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.printing.PrintUtils;
import ru.pelraro.android.optimum.printing.PrintUtils.CodePage;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.object.QRCode;
import ru.pelraro.android.optimum.printing.printing.object.QRCodeRasterParser;
import ru.pelraro.android.optimum.printing.printing.printers.text.PrinterText;

public class SewooLKP30SB extends PrinterText {

	// <ESC>3 n: set line spacing (0x1B 0x33 n)
	private static final byte[]  DELIMITER_NEWLINE     = new byte[] { 0x1B, 0x33, 0x0A };
	private static final byte     DELIMITER_NEWLINE_TO = 0x0A;

	private static final byte[] CHARSET_ASSIGN_855 = new byte[]{0x1B, 0x28, 0x74, 0x03, 0x00, 0x00, 0x06, 0x00};
	private static final byte[] CHARSET_ASSIGN_866 = new byte[]{0x1B, 0x28, 0x74, 0x03, 0x00, 0x00, 0x0E, 0x00};
	private static final byte[] CHARSET_ASSIGN_866_UKR = new byte[]{0x1B, 0x28, 0x74, 0x03, 0x00, 0x00, 0x0E, 0x00};
	private static final byte[] CHARSET_8859_5		= new byte[]{0x1B, 0x77, 0x35};
	private static final byte[] CHARSET_SELECT 		= "\u001Bt0".getBytes();

	private static final byte[] FONT_SMALL         = new byte[] { 0x1B, 0x4D, 0x01 }; // Font B
	private static final byte[] FONT_BIG           = new byte[] { 0x1B, 0x4D, 0x00 }; // Font A

	// initialize printer
	// /<ESC>@___________________0x1B 0x40
	private static final byte[] INIT = new byte[] { 0x1B, 0x40 };


	/**
	 * Starts with the Font A size, so sendFontSize() selects Font A and a 48-column line unless
	 * setFontSize() runs first.
	 */
	private FontSizes _fontSize = FontSizes.FontBig;
	/**
	 * Used when the constructor gets null or a name that matches no CodePage.
	 */
	private CodePage  _codePage = CodePage.CP855;
	
	
	enum FontSizes
	{
		FontBig,
		FontSmall
	}

	
	public SewooLKP30SB(String cp)
	{
		if (cp != null) {
			// The match ignores case, so "cp866" and "CP866" both select CP866.
			for (CodePage c : CodePage.values())
				if (c.name().equalsIgnoreCase(cp)) {
					_codePage = c;
					break;
				}
		} else
			Logger.warn("SewooLKP30SB", "CodePage should not be null");
	}
	
	
	public void printText(String data)
	{
		// A null line has nothing to print.
		if (data == null) return;
		try
		{
			// Non-breaking spaces become plain spaces before encoding. A null result from
			// handleQrCode ends the call and nothing is sent.
			String sendData = handleQrCode(data.replace("\u00a0", " "));
			if (sendData == null) return;
			
			if (!sendDirect(stringToBytes(sendData)))
				throw new IOException("Text was not sent");
			try
			{
				// The 100 ms pause after each send spaces out writes to the printer. An interrupt
				// only shortens the pause.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
		catch (Exception e)
		{
			Logger.error("SewooLKP30SB", "Could not print text: " + e);
			throw new RuntimeException(e);
		}
	}

	
	@Override
	public void setPaperType(PaperType paperType) throws IllegalStateException
	{
		// Для данной модели не поддерживается
	}


	private byte[] stringToBytes(String data)
	{
		if (data == null) {
			return null;
		}

		byte[] bytesTo = PrintUtils.getBytes(data, _codePage);
		// One extra byte holds the trailing LF, so "AB" encodes to three bytes.
		byte[] bytes = new byte[bytesTo.length + 1];
		for (int i = 0; i < bytesTo.length; i++) {
			bytes[i] = bytesTo[i];
		}
		// LF needed for printing
		bytes[bytes.length - 1] = DELIMITER_NEWLINE_TO;
		return bytes;
	}

	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		// The page length is set very high, which in practice treats the receipt as one long page.
		_linesPerPage = 1000;

		_connection.connect();
		// INIT (ESC @) is sent first, since it resets the font and charset.
		sendDirect(INIT);
		// The font is sent before the charset commands and after INIT, and it also sets
		// _lineWidth.
		sendFontSize();

		switch (_codePage)
		{
			case CP866:
				sendDirect(CHARSET_ASSIGN_866);
				sendDirect(CHARSET_SELECT);
				break;
			case ISO8859_5:
				sendDirect(CHARSET_8859_5);
				break;
			case CP866Ukr:
				sendDirect(CHARSET_ASSIGN_866_UKR);
				sendDirect(CHARSET_SELECT);
				break;
			case CP855:
			default:
				sendDirect(CHARSET_ASSIGN_855);
				sendDirect(CHARSET_SELECT);
				break;
		}
		
		_prepared = true;
	}

	
	public void setFontSize(double size)
	{
		// Sizes above 8 select Font A (48 columns). Sizes of 8 or less select Font B (64 columns).
		if (size > 8)
		{
			_fontSize = FontSizes.FontBig;
		}
		else
		{
			_fontSize = FontSizes.FontSmall;
		}
	}

	
	/**
	 * This only takes effect when called, and prepare() calls it. Changing the size later needs
	 * another call.
	 */
	public void sendFontSize()
	{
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
	}


	/**
	 * Prints the QRCode(data,size) markers of a line with the printer's own QR commands (GS ( k)
	 * and returns the rest of the line, or null when nothing but the codes was in it.
	 */
	private String handleQrCode(String data)
	{
		QRCode.QRCodeParseResult parsed = new QRCodeRasterParser(data, null, null).parse();
		if (parsed.getQRCodes().isEmpty())
			return data;

		for (QRCode code : parsed.getQRCodes())
		{
			byte[] text;
			try
			{
				text = code.getText().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				text = code.getText().getBytes();
			}
			// The size is taken as the module size in dots when small, else as the width of a
			// 21-module code; the printer accepts 1 to 16.
			int module = code.getSize() <= 16 ? code.getSize() : code.getSize() / 21;
			module = Math.max(1, Math.min(16, module));
			int length = text.length + 3;

			sendDirect(new byte[] { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00 }); // model 2
			sendDirect(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) module });
			sendDirect(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31 }); // error correction M
			byte[] store = new byte[8 + text.length];
			store[0] = 0x1D; store[1] = 0x28; store[2] = 0x6B;
			store[3] = (byte) (length & 0xFF); store[4] = (byte) ((length >> 8) & 0xFF);
			store[5] = 0x31; store[6] = 0x50; store[7] = 0x30;
			System.arraycopy(text, 0, store, 8, text.length);
			sendDirect(store);
			sendDirect(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 }); // print
		}

		String rest = parsed.getParsed();
		return rest.trim().length() == 0 ? null : rest;
	}


	/**
	 * Printing barcode is not working for current printer.
	 */
	@Override
	protected void printBarcode(Barcode barcode)
	{
		Logger.error("Sewoo LKP30SB", "Could not print Barcode. Operation is not supported.");
	}
}
