/*
 * Prints text lines to an Epson dot-matrix printer by writing bytes straight to the connection,
 * without the base buffer. The constructor picks the code page, and setFontSize and setPaperType
 * set the page geometry. prepare reads both, so they must be set before it: it sends the font and
 * charset commands and fixes the line width and page height. printText encodes each line with its
 * underline runs, and finish ends the page according to the paper type.
 */
package ru.pelraro.android.optimum.printing.printers;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.form.Tags;
import ru.pelraro.android.optimum.printing.utils.Utils;

public class EpsonLX300 extends PrinterBase implements IPrinterText
{
	/**
	 * Columns per line and lines per page for each font.
	 */
	enum FontSizes
	{
		Normal(132, 68),
		Big(80, 66);
		
		public final int width;
		public final int height;
		
		FontSizes(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}
	
	private static final byte CR = 13;
	private static final byte LF = 10;
	private static final byte END_PAGE = 12;
	
	private FontSizes _fontSize = FontSizes.Normal;
	/**
	 * Counts printText calls since the last prepare.
	 */
	private int _count = 0;
	private Utils.CodePage _codePage = Utils.CodePage.CP855;
	private PaperType _paperType = PaperType.LIST;
	
	/**
	 * The name is matched case-insensitively against Utils.CodePage. An unknown or null name keeps
	 * CP855.
	 */
	public EpsonLX300(String codePage)
	{
		if (codePage != null)
		{
			for (Utils.CodePage cp : Utils.CodePage.values())
			{
				if (cp.name().equalsIgnoreCase(codePage))
				{
					_codePage = cp;
					break;
				}
			}
		}
		else
		{
			Logger.warn("Epson LX 300", "CodePage should not be null");
		}
	}
	
	private class StyledLine
	{
		private Tags _tag = null;
		private String _text = null;
		
		public StyledLine(Tags tag, String text)
		{
			_tag = tag;
			_text = text;
		}
		
		public Tags getTag()
		{
			return _tag;
		}
		
		public String getText()
		{
			return _text;
		}
	}
	
	@Override
	public void printText(String line)
	{
		if (line != null)
		{
			ArrayList<StyledLine> lines = getLines(line);
			boolean isUnderline = false;

			for (StyledLine textLine : lines)
			{
				// Every tagged segment resends UNDERLINE_ON. An untagged segment turns underline
				// off only when it was on.
				if (textLine.getTag() != null)
				{
					sendDirect(UNDERLINE_ON);
					isUnderline = true;
				}
				else if (isUnderline)
				{
					sendDirect(UNDERLINE_OFF);
					isUnderline = false;
				}

				byte[] text = Utils.getBytes(textLine.getText(), _codePage);

				sendDirect(text);
			}
			// A line ending underlined switches it off, so the next line starts plain.
			if (isUnderline)
			{
				sendDirect(UNDERLINE_OFF);
			}
		}
		// Sent after every call, a null line included.
		sendDirect(new byte[]
		{ });

		_count++;
	}
	
	/**
	 * Splits a line at underline tags into ordered segments: A begin B end C gives plain A,
	 * underlined B, plain C. An unclosed begin underlines to the end of the line, and an empty
	 * line gives an empty list.
	 */
	private ArrayList<StyledLine> getLines(String line)
	{
		ArrayList<StyledLine> lines = new ArrayList<StyledLine>();

		Tags tag = Tags.UNDERLINE;
		int index = 0;

		do
		{
			int beginIndex = line.indexOf(tag.begin, index);
			if (beginIndex != -1)
			{
				// plain text before the tag
				if (beginIndex != index)
				{
					StyledLine start = new StyledLine(null, line.substring(index, beginIndex));
					lines.add(start);
				}

				int lastIndex = line.indexOf(tag.end, index);
				int textIndex = beginIndex + tag.begin.length();

				if (lastIndex == -1)
				{
					lastIndex = line.length();
					index = lastIndex;
				}
				else
				{
					index = lastIndex + tag.end.length();
				}

				String text = line.substring(textIndex, lastIndex);

				StyledLine underline = new StyledLine(tag, text);
				lines.add(underline);
			}
			else
			{
				break;
			}
		}
		while (true);

		// Keeps the text after the last closing tag, or the whole line when it holds no tag.
		if (index != line.length())
		{
			StyledLine end = new StyledLine(null, line.substring(index));
			lines.add(end);
		}

		return lines;
	}
	
	@Override
	public void setPaperType(PaperType type) throws IllegalStateException
	{
		if (isPrepared())
		{
			throw new IllegalStateException("Can not change settings of Prepared Printer.");
		}
		_paperType = type;
	}
	
	/**
	 * Roll and THERMO4 paper count as one 1000-line page. Other paper uses the font height, 68 or
	 * 66.
	 */
	private int getHeight()
	{
		switch(_paperType)
		{
		case ROLL:
		case THERMO4:
			return 1000;
		default:
			return _fontSize.height;
		}
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		_lineWidth = _fontSize.width;
		if (_paperType == PaperType.THERMO4)
		{
			// THERMO4 always gets 80 columns, whatever the font.
			_lineWidth = 80;
		}
		_linesPerPage = getHeight();
		_connection.connect();
		
		if (_fontSize == FontSizes.Normal)
		{
			sendDirect(FONT_SMALL);
		}
		else
		{
			sendDirect(FONT_BIG);
		}
		
		// The CP866 variants and CP855 assign a charset and then select it, while ISO8859_5 takes
		// one command.
		switch (_codePage)
		{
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
		case CP855:
		default:
			sendDirect(CHARSET_ASSIGN_855);
			sendDirect(CHARSET_SELECT);
			break;
		}

		_prepared = true;
		_count = 0;
	}
	
	@Override
	public void finish()
	{
		// Roll paper ends with a single form feed byte (12). Other paper sends closing bytes and
		// then INIT.
		if (_paperType == PaperType.ROLL)
		{
			sendDirect(new byte[]
					{ END_PAGE });

		}
		else
		{
			sendDirect(new byte[]
			{ });
			sendDirect(INIT);
		}

		super.finish();
	}
	
	@Override
	public void setFontSize(double size)
	{
		// Sizes above 8 pick the big font, so 9 gives 80 columns and 66 lines. The base setter is
		// not called, so getFontSize keeps returning the base value.
		if(size > 8)
		{
			_fontSize = FontSizes.Big;
		}
		else
		{
			_fontSize = FontSizes.Normal;
		}
	}

	private static final byte[] INIT = "".getBytes();

	private static final byte[] UNDERLINE_ON = {};
	private static final byte[] UNDERLINE_OFF = {};
	
	private static final byte[] CHARSET_ASSIGN_855 = {};
	private static final byte[] CHARSET_ASSIGN_866 = {};
	private static final byte[] CHARSET_ASSIGN_866_UKR = {};
	
	private static final byte[] CHARSET_8859_5 = {};
	
	private static final byte[] CHARSET_SELECT = "".getBytes();
	
	private static final byte[] FONT_SMALL = {};
	private static final byte[] FONT_BIG = {};
}
