/*
 * Drives a dot-matrix text printer by sending encoded text and control bytes directly. The
 * constructor chooses the code page, and setPaperType and setFontSize choose the layout. prepare
 * must come after them: it derives line width and page length, connects, and sends font and
 * character-set selection. printText splits text into plain and underlined segments with getLines
 * and switches underlining around them; printBarcode builds and sends one barcode command; finish
 * ends the page according to the paper type.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.PrintUtils;
import ru.pelraro.android.optimum.printing.PrintUtils.CodePage;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.form.Tags;
import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.object.Barcode.Encoding;
import ru.pelraro.android.optimum.printing.printing.printers.text.PrinterText;

public class EpsonLX300 extends PrinterText {
	private static final byte INIT[] = "".getBytes();

	private static final byte UNDERLINE_ON[] = new byte[] {};
	private static final byte UNDERLINE_OFF[] = new byte[] {};

	private static final byte CHARSET_ASSIGN_855[] = new byte[] {};

	private static final byte CHARSET_ASSIGN_866[] = new byte[] {};

	private static final byte CHARSET_ASSIGN_866_UKR[] = new byte[] {};
	private static final byte CHARSET_8859_5[] = new byte[] {};
	
	private static final byte CHARSET_SELECT[] = "".getBytes();
	
	private static final byte FONT_SMALL[] = new byte[] {};
	private static final byte FONT_BIG[] = new byte[] {};
	
	/**
	 * One segment of text: a null tag means plain, a non-null tag means underlined.
	 */
	private class StyledLine
	{
		private Tags _tag = null;
		private String _text = null;
		public StyledLine(Tags tag, String text)
		{
			_tag = tag;
			_text = text;
		}
		public Tags getTag() {
			return _tag;
		}

		public String getText() {
			return _text;
		}
	}
	
	/**
	 * width is the characters per line and height the lines per page; prepare copies them into
	 * _lineWidth and, through getHeight, _linesPerPage.
	 */
	enum FontSizes {
		Normal(132,68),
		Big(80,66),
		;
		public final int width;
		public final int height;
		
		private FontSizes(int width, int height) {
			this.width = width;
			this.height = height;
			
		}
	}
	private FontSizes _fontSize = FontSizes.Normal;
	private CodePage _codePage = CodePage.CP855;
	private PaperType _paperType = PaperType.LIST;
	
	public EpsonLX300 (String codePage)
	{
		
		// Names match case-insensitively, so "cp866" selects CP866; an unknown name, like null,
		// leaves CP855.
		if (codePage != null) {
			for(CodePage cp : CodePage.values()) {
				if (cp.name().equalsIgnoreCase(codePage)) {
					_codePage = cp;
					break;
				}
			}
		} else {
			Logger.warn("Epson LX 300", "CodePage should not be null");
		}
	}
	
	
	private static final byte LF = (byte) 0x0a;
	private static final byte CR = (byte) 0x0d;

	@Override
	public void printText(String text) {
		// Tracks whether underlining is on, so it is switched off only when a plain segment
		// follows an underlined one.
		boolean styled = false;
		if (text != null) {

			ArrayList<StyledLine> lines = getLines(handleBarcode(
				text.replaceAll("", "-")
				.replaceAll("", "-")));

			for (StyledLine line : lines) {
				
				if (line.getTag() != null) {
					// Sent before every underlined segment, even when underlining is already on
					// from the previous segment.
					sendDirect(UNDERLINE_ON);
					styled = true;
				} else {
					if (styled) {
						sendDirect(UNDERLINE_OFF);
						styled = false;
					}
				}
					
				// Each segment is converted to bytes in the chosen code page before sending.
				sendDirect(PrintUtils.getBytes(line.getText(), _codePage));
				
			}
			// A line ending underlined switches it off, so the next line starts plain.
			if (styled)
				sendDirect(UNDERLINE_OFF);
			
		}
		
		// Sent even when text is null.
		sendDirect(new byte[] { });
		
	}
	
	/**
	 * Maps a barcode type to the first parameter byte: Code128 gives 6, while EAN13 and every
	 * other type give 0.
	 */
	private Byte getEncodingCode(Encoding encoding) {
		switch (encoding) {
		case EAN13:
			return 0x00;
			
		case Code128:
			return 0x06;

		default:
			return 0x0;
		}
	}
	
	@Override
	protected void printBarcode(Barcode barcode) {
		
		List<Byte> data = new ArrayList<Byte>();
		
		
		// Leading spaces shift the barcode right by getOffset characters.
		for (int i = 0; i < barcode.getOffset(); i++) {
			data.add((byte)" ".charAt(0));
		}
		
		//CS
				data.add((byte) 0x1b);
				data.add((byte) 0x28);
				data.add((byte) 0x42);
				
				//PL
				int pl = barcode.getText().getBytes().length + 6;
				
				// pl counts every byte after the two length bytes: six parameter bytes plus the
				// text, plus the extra 0x43 byte for Code128. For ASCII text the byte length
				// equals the character count written below, so a 12-character EAN13 text gives pl
				// 18, sent as 18 then 0.
				if (barcode.getEncoding().equals(Encoding.Code128))
					pl += 1;

				data.add((byte) (pl % 256));
				data.add((byte) (pl / 256));
				
				// min bar width
				data.add(getEncodingCode(barcode.getEncoding()));
				data.add((byte) 2);
				data.add((byte) 0);
				
				// height;
				int height = (int) barcode.getLineHeight() * 16;
						 
				// The cast applies to getLineHeight before the multiply, so a line height of 3.7
				// becomes 3 and then 48, sent as 48 then 0.
				data.add((byte)(height % 256));
				data.add((byte)(height / 256));

				if (barcode.getEncoding().equals(Encoding.EAN13))
				{
					// The control byte depends on both the barcode type and whether its text is
					// printed.
					data.add(barcode.isPrintText() ? (byte) 0x04 : (byte) 0x06);
					
				} else {
				
					data.add(barcode.isPrintText() ? (byte) 0x01 : (byte) 0x02);
				}
					
				
				if (barcode.getEncoding().equals(Encoding.Code128)) 
					data.add((byte) 0x43);
				

				// Each character becomes one byte by a plain cast, with no code-page conversion.
				for (int i = 0; i < barcode.getText().length(); i++) {
					data.add((byte) barcode.getText().charAt(i));
				}

				// CS end
				data.add((byte) 0x1b);
				data.add((byte) 0x24);
				data.add((byte) 0x0);
				data.add((byte) 0x0);

				
				
				// sendDirect takes an array, so the list is copied out element by element.
				byte [] command = new byte[data.size()];
				
				for(int i = 0; i < command.length; i++) {
						command[i] = data.get(i);
				}
				
				sendDirect(command);
	}
	
	/**
	 * Splits data around Tags.UNDERLINE markers: with begin marker B and end marker E, "abBcdEe"
	 * gives plain "ab", underlined "cd" and plain "e". Text after a begin marker that has no end
	 * marker is underlined to the end, and empty data gives an empty list.
	 */
	private ArrayList<StyledLine> getLines(String data)
	{
		int prev = 0;
		ArrayList<StyledLine> lines = new ArrayList<StyledLine>();
		
			
		do {
			
			Tags currentTag = Tags.UNDERLINE;
			int startIndex = data.indexOf(currentTag.begin, prev);
			
			if (startIndex == -1) {
				break;
			}
	
			
			// add undecorated text
			if (startIndex != prev ) {
				String undecor = data.substring(prev, startIndex);
				
				lines.add(new StyledLine(null, undecor));
			}
			
			int endIndex = data.indexOf(currentTag.end, prev);

			if (endIndex == -1) {
				endIndex = data.length();
				// With no end marker the segment runs to the end of data, and the next search,
				// starting there, ends the loop.
				prev = endIndex;
			} else {
				// Resume after the end marker so the marker itself is never printed.
				prev = endIndex + currentTag.end.length();
			}
			
			String text = data.substring(startIndex + currentTag.begin.length(),
				endIndex);
			
			lines.add(new StyledLine(currentTag, text));
		
		} while (true);

		
		// Text after the last underlined segment, or the whole text if there was none, is added as
		// plain.
		if (prev != data.length()) {
			String text = data.substring(prev, data.length());
			
			
			lines.add(new StyledLine(null, text));
		}
		return lines;
}
	/**
	 * Lines per page: 1000 for ROLL and THERMO4 paper, and the font's page height for any other
	 * paper type.
	 */
	private int getHeight() {
		
		switch (_paperType) {
		case ROLL:
		case THERMO4:
			return 1000;
		default:
			return _fontSize.height;			
		}
	}
	@Override
	public void prepare(IConnection con) throws IOException {
		super.prepare(con);
	
		_lineWidth = _fontSize.width;
		
		
		// THERMO4 paper fixes the width at 80 characters, whatever the font.
		if (_paperType == PaperType.THERMO4)
				_lineWidth = 80;
		
		
		_linesPerPage = getHeight();
		
		// The printer is marked prepared after this whether or not connect reports success.
		_connection.connect();

		if (_fontSize == FontSizes.Normal)
			sendDirect(FONT_SMALL);
		else
			sendDirect(FONT_BIG);
				
		// default is written first but still only handles code pages without their own case, CP855
		// among them; ISO8859_5 sends its assignment without CHARSET_SELECT.
		switch (_codePage) {
		default:
			sendDirect(CHARSET_ASSIGN_855);
			sendDirect(CHARSET_SELECT);
			break;
		case CP866:
			sendDirect(CHARSET_ASSIGN_866);
			sendDirect(CHARSET_SELECT);
			break;
		case CP866Ukr:
			sendDirect(CHARSET_ASSIGN_866_UKR);
			sendDirect(CHARSET_SELECT);
			break;
		case ISO8859_5:
			sendDirect(CHARSET_8859_5);
			break;
		}
		
		_prepared = true;
		
	}
	
	@Override
	public void finish() {
		
		// Roll paper gets the single byte 12, the ASCII form feed; other paper types get two
		// sequences, ending with INIT.
		if (_paperType == PaperType.ROLL)
			sendDirect(new byte[] { 12 });
		else {
			sendDirect(new byte[] { });
			sendDirect(INIT);
		}
		super.finish();
	}
	
	/**
	 * set paper type Roll or List
	 * @param type
	 * @throws IllegalStateException
	 */
	@Override
	public void setPaperType(PaperType type) throws IllegalStateException {
		// prepare reads the paper type, so it may only change while the printer is not prepared.
		if (isPrepared()) {
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		}
		_paperType = type;
		
	}

	/**
	 * set font size 
	 * @param size values above 8 select the big font, others the normal one
	 */
	@Override
	public void setFontSize(double size) {
		// There is no prepared check here, but prepare reads the font size, so a change after
		// prepare leaves the width, page length and font selection as they were until the next
		// prepare.
		if (size > 8)
			_fontSize = FontSizes.Big;
		else
			_fontSize = FontSizes.Normal;
	}
	
}
