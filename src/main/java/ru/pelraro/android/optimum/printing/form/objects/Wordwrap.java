package ru.pelraro.android.optimum.printing.form.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;

/**
 * This class keeps wordwrap values and methods to print them into {@link Page}.
 */
public class Wordwrap implements IBlock
{
	/**
	 * Directive for enabling word wrap.
	 */
	public static final String START = "#WORDWRAP 1";
	/**
	 * Directive for disabling word wrap.
	 */
	public static final String END = "#WORDWRAP 0";
	
	/**
	 * Pattern for matching the string starts with the {@link #START}, ends with
	 * the {@link #END} and containing text between them.
	 */
	private static final Pattern PATTER = Pattern.compile("[\t ]*"
		+ "#WORDWRAP 1([\\s\\S]*?)#WORDWRAP 0([\t ]*\r{0,1}\n{1})?");
	/**
	 * White space symbol.
	 */
	private static final char WHITE_SPACE = (char)32;
	
	/**
	 * @return Pattern for matching the text enclosed in word wrap directives.
	 */
	public static Pattern getPattern() {
		return PATTER;
	}
	
	/**
	 * Current row.
	 */
	protected String		_row				= null;
	/**
	 * Index of next line to print.
	 */
	protected int			_index				= 0;
	/**
	 * Max width of printed string.
	 */
	protected int			_width				= 0;
	/**
	 * Flag indicates whether there are more rows to print.
	 */
	protected boolean		_hasMoreRows		= false;
	
	/**
	 * List of lines.
	 */
	protected List<String> _lines = new ArrayList<String>();
	
	/**
	 * Constructor.
	 * 
	 * @param text
	 *            Text to print.
	 * @param lineWidth
	 *            Max len of printed strings.
	 */
	public Wordwrap(String text, int lineWidth) {
		// The first and last lines are dropped, as they hold the start and end directives. With
		// fewer than 3 lines, nothing is printed.
		String[] lines = text.split("\r{0,1}\n{1}");
		if (lines.length >= 1) {
			for (int i = 1; i < lines.length - 1; ++i)
				_lines.add(lines[i]);
		}
		_width = lineWidth;
	}

	@Override
	public PrintResult printRow(Page page, int x, int y, IFormatProvider format) {
		PrintResult result;
		
		if (_row == null) {
			prepareNextRow();
		}
		
		// When the write fails, _row is kept and the same row is retried on the next call.
		if (_row != null && page.writeOnPage(_row, x, y)) { 
			_hasMoreRows = prepareNextRow();
			result = new PrintResult(page, 1, true);
		}
		else {
			result = new PrintResult(page, 1, false);
		}		
		
		return result;
	}
	
	private boolean prepareNextRow() {
		boolean hasRow = false;
		
		if (_index < _lines.size()) {	
			String line = _lines.get(_index);
			// An over-long line is split in place at the last space at or before _width, or
			// hard-cut at _width. The remainder is inserted as the next line, so it is wrapped
			// again in turn.
			if (line.length() > _width) {
				int index = line.lastIndexOf(WHITE_SPACE, _width);
				// a break at position 0 would leave the line unchanged
				if (index <= 0 || index > _width)
					index = Math.max(_width, 1);
				String first = line.substring(0, index);
				// The remainder keeps its leading space.
				String second = line.substring(index);
				_lines.set(_index, first);
				_lines.add(_index + 1, second);
			}
			_row = _lines.get(_index);
			++_index;
			hasRow = true;
		}
		
		return hasRow;
	}

	@Override
	public boolean hasMoreRows(Page page, IFormatProvider format)
	{
		if (_row == null) {
			_hasMoreRows = prepareNextRow();
		}
		return _hasMoreRows;
	}

	@Override
	public PrintResult printHeader(Page page, int x, int y, IFormatProvider format)
	{
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printPageEnd(Page page, int x, int y, IFormatProvider format)
	{
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printFooter(Page page, int x, int y, IFormatProvider format)
	{
		return new PrintResult(page, 0, true);
	}
	
	@Override
	public void reset() {
		_row = null;
		_index = 0;
	}
}
