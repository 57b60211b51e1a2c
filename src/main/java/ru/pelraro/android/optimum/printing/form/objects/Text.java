/*
 * Prints a multi-line form template onto a Page one row at a time. Each source line has its
 * functions filled and its expressions evaluated through the form. The format provider then either
 * consumes the line as a directive or formats it to the block width. A formatted row wider than
 * the page is split into continuation rows held in _transfered. These keep the text before and
 * after the dynamic region, redraw vertical box lines and carry unclosed tags between pieces.
 * printRow and hasMoreRows share the prepared _row, the line cursor _index and that queue.
 */
package ru.pelraro.android.optimum.printing.form.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.form.Tags;
import ru.pelraro.android.optimum.printing.form.format.IFormat;
import ru.pelraro.android.optimum.printing.form.format.StretchFormat;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;

/**
 * This class represents text widget that is used in print form.
 */
public class Text implements IBlock {
	
	/**
	 * Directive for starting new page.
	 */
	private static final String DIRECTIVE_NEWPAGE = "#NEWPAGE";
	
	/**
	 * Pattern for getting the text.
	 */
	private static final Pattern PATTER = Pattern.compile("[\\s\\S]+");
	/**
	 * The closing tags that must be inserted after transfer the row.
	 */
	private Stack<Tags> _fixedCloseTags = new Stack<Tags>();
	
	/**
	 * Text, it's splitted in text lines.
	 */
	protected String[] _text = null;
	
	/**
	 * Transfered text rows for tying the multiline stretch.
	 */
	protected Queue<String> _transfered = new LinkedList<String>();
	
	/**
	 * Padded and formatted line for printing.
	 */
	private String _row = null;
	
	/**
	 * Index of next row to print.
	 */
	protected int _index = 0;
	
	/**
	 * Width that will be passed to format provider.
	 */
	protected int _width = 0;
	
	/**
	 * Flag indicates whether there are more padded rows.
	 */
	protected boolean _hasMoreRows = false;
	
	/**
	 * Form.
	 */
	private IForm _form = null;
	
	/**
	 * Constructor.
	 *
	 * @param text The value.
	 * @param lineWidth Max len of printed strings.
	 * @param storage Storage contained variables for this block.
	 */
	public Text(String text, int lineWidth, VariableStorage storage, IForm form) {
		// Splits on LF or CRLF; String.split drops trailing empty lines.
		String[] linesRaw = text.split("\r{0,1}\n{1}");
		_form = form;		
		_text = linesRaw;	
		_width = lineWidth;
	}
	
	/**
	 * @return Pattern for matching the string contains any text.
	 */
	public static Pattern getPattern() {
		return PATTER;
	}
	
	@Override
	public PrintResult printRow(Page page, int x, int y, IFormatProvider format) {
		PrintResult result;
		
		// The row is prepared lazily, and hasMoreRows may already have prepared it.
		if (_row == null) {
			prepareNextRow(page, format);
		}
		
		if (_row != null) {
			boolean isPrinted;

			// A row holding the new-page directive closes the page at this y instead of printing,
			// and reports no row printed; the cursor still moves on.
			if (_row.contains(DIRECTIVE_NEWPAGE)) {
				page.close(y);
				isPrinted = false;
			}
			else if (page.writeOnPage(_row, x, y)) {				
				isPrinted = true;
			}
			else {				
				// The page is full: _row is kept unchanged, so the next call retries the same row,
				// typically on a new page.
				return new PrintResult(page, 1, false);
			}
			
			_hasMoreRows = prepareNextRow(page, format);
			
			result = new PrintResult(page, 1, isPrinted);
		}
		else {			
			result = new PrintResult(page, 1, false);
		}
		
		return result;
	}
	
	protected boolean prepareNextRow(Page page, IFormatProvider format) {
		boolean hasRow;		
		
		// Continuation rows from an earlier overwide line are drained before the next source line
		// is read.
		if (!_transfered.isEmpty()) {
			_row = _transfered.poll();
			hasRow = true;			
		}
		else if (_text == null || _index < _text.length) {
			String lineToPrepare = _text[_index];
			
			// fill functions and evaluate expressions
			lineToPrepare = _form.fillFunctions(lineToPrepare);
			lineToPrepare = _form.evaluateExpression(lineToPrepare);
			
			// A true result means the provider consumed the line as a directive or an empty
			// stretch. The line is skipped by recursing onto the next one, so several directive
			// lines in a row are all skipped in one call.
			if (format.parse(lineToPrepare, page)) {
				/*
				 * Formatter has checked a line and found out that it is a
				 * directive line. Because of this the line shouldn't have been
				 * printed. OR the line contains only stretch without variables 
				 */
				_row = null;
				_index++;
				hasRow = prepareNextRow(page, format);
			}
			else {
				_row = format.apply(lineToPrepare, _width);
				
				// Width is measured without markup tags and against the page width, not the block
				// width used for formatting.
				if (Page.removeTags(_row).length() > page.getWidth()) {
					StretchFormat stretch = null;
					// If several StretchFormat instances are present, the last one wins.
					for (IFormat f : format.getFormats()) {
						if (f instanceof StretchFormat)
							stretch = (StretchFormat)f;
					}					
					// The raw template line is passed so the variable and stretch-marker positions
					// can be found in it.
					ArrayList<String> transfer = doTransfer(_row, _text[_index], page.getWidth(), stretch);					
					
					for (String s : transfer)
						_transfered.add(s);
					
					_row = _transfered.poll();
					// Leftover reopen tags from splitting are discarded so they do not leak into
					// the next line.
					_fixedCloseTags.clear();
				}
				
				_index++;
				hasRow = true;
			}
		}
		else {
			hasRow = false;
		}
		return hasRow;
	}
	
	private ArrayList<String> doTransfer(String line, String initial, int width, StretchFormat stretch) {
		ArrayList<String> splitted = new ArrayList<String>();
		if (stretch != null && initial != null && line != null && line.length() > width && initial.contains(stretch.getChar())) {	
			
			// Worked example: raw line "Total: $sum" gives dynamicStart 6. If the stretch run ends
			// at 20 in a raw line of length 25, endianWidth is 5, and a page width of 40 leaves
			// dynamicWidth 40-6-5=29.
			int dynamicStart = getFirstIndexOfVar(initial);
			int dynamicEnd = getEndingStart(initial, stretch);
			
			int endianWidth = initial.length() - dynamicEnd;
			int dynamicWidth = width - dynamicStart - endianWidth;
			
			// Without a variable, a stretch run or room for the dynamic part, the line is kept
			// whole.
			if (dynamicStart == -1 || dynamicEnd == -1 || dynamicWidth <= 0) {
				splitted.add(line);
				return splitted;
			}
			
			String dynamic = line.substring(dynamicStart, line.length() - endianWidth);
		
			StringBuilder mask = getMask(line, width);
			
			ArrayList<String> dynamicStrings = new ArrayList<String>();
			
			// The loop cuts chunks of dynamicWidth at the last space. For "hello world again" with
			// width 10, the chunks are "hello", " world" and "again". A space at position 0 is
			// ignored, because cutting there would give an empty chunk and the index would stop
			// advancing.
			for (int index = 0; index < dynamic.length();) {
				String tmp;
				if (index + dynamicWidth <= dynamic.length()) {
					tmp = dynamic.substring(index, index + dynamicWidth);
					int end = tmp.lastIndexOf(' ');
					if (end != -1 && end != 0)
						tmp = tmp.substring(0, end);
				}
				else {
					tmp = dynamic.substring(index);
				}
				
				index += tmp.length();
				
				tmp = fixTags(tmp);
				
				dynamicStrings.add(tmp);
			}
			
			char stretchCh = getStretchChar(initial, stretch);
			
			for (String s : dynamicStrings) {
				StringBuilder row = new StringBuilder(mask.toString());

				// Only the first row gets the original prefix and suffix. Later rows keep the
				// mask, which holds spaces and vertical box lines.
				if (splitted.size() == 0) {
					for (int i = 0; i < dynamicStart; ++i)
						row.setCharAt(i, line.charAt(i));
					
					int offsetRow = row.length() - endianWidth; 
					int offsetLine = line.length() - endianWidth;
					for (int i = 0; i < endianWidth; ++i) {
						row.setCharAt(offsetRow + i, line.charAt(offsetLine + i));
					}
				}
				
				int current = Page.removeTags(s).length();
				
				// Short chunks are padded with the fill character so the suffix or box lines stay
				// aligned.
				if (current < dynamicWidth) {
					char[] filler = new char[dynamicWidth - current];
					Arrays.fill(filler, stretchCh);
					s += String.valueOf(filler);
				}
				
				row.replace(dynamicStart, dynamicStart + dynamicWidth, s);
				splitted.add(row.toString());
			}
			return splitted;
		}
		else {
			splitted.add(line);			
			return splitted;	
		}
		
		
	}
	
	private char getStretchChar(String initial, StretchFormat stretch) {
		int stretchStart = initial.indexOf(stretch.getChar());
		// Takes the character right after the stretch marker as the fill character. A space is used
		// when the marker is the last character.
		return stretchStart != -1 && stretchStart + 1 < initial.length() ? initial.charAt(stretchStart + 1) : ' ';
	}
	
	/**
	 * Returns the index just past the run of fill characters that follows the stretch marker. If
	 * the marker is missing or is the last character, it returns the line length.
	 */
	private int getEndingStart(String initial, StretchFormat stretch) {
		int res = initial.length();
		int stretchStart = initial.indexOf(stretch.getChar());
		if (stretchStart != -1 && stretchStart + 1 < initial.length()) {
			res = stretchStart + 1;
			char stretchChar = initial.charAt(res);
			while (res < initial.length() && initial.charAt(res) == stretchChar)
				++res;
		}					
		return res;
	}
	
	/**
	 * Returns the earliest '$' or '#', stepped back one position when only one of them is present
	 * and it is not at 0. If neither is present, the result is -1.
	 */
	private int getFirstIndexOfVar(String line) {
		int varStart = line.indexOf('$');
		int dirStart = line.indexOf('#');
		int dStart = 0;
		if (dirStart == -1 && varStart != -1)
			dStart = varStart == 0 ? varStart : varStart - 1;
		else if (dirStart != -1 && varStart == -1)
			dStart = dirStart == 0 ? dirStart : dirStart - 1;
		else
			dStart = Math.min(dirStart, varStart);
		return dStart;
	}
	
	/**
	 * Tags left open by the previous chunk are first reopened. Then begin and end matches are
	 * counted per tag. A tag left unclosed is closed here and remembered for the next chunk, and
	 * an extra end gets a begin prepended.
	 */
	private String fixTags(String line) {
		for (; !_fixedCloseTags.isEmpty();) {
			line = _fixedCloseTags.pop().begin + line;
		}
		for (Tags tag : Tags.values()) {
			int count = 0;
			Matcher matcher = tag.pbegin.matcher(line);
			while (matcher.find())
				++count;
			matcher = tag.pend.matcher(line);
			while (matcher.find())
				--count;
			if (count > 0) {
				line += tag.end;
				_fixedCloseTags.push(tag);
			}
			else if (count < 0) {
				line = tag.begin + line;
			}
		}
		
		return line;
	}
		
	/**
	 * Builds width spaces with the line's vertical box characters aligned to the right edge. For
	 * line "│ab│" and width 6, the last bar lands at 5 and the first at 2, giving "  │  │".
	 */
	private StringBuilder getMask(String line, int width) {
		StringBuilder mask = new StringBuilder();
		char[] filler = new char[width];
		Arrays.fill(filler, ' ');
		mask.append(filler);
		
		int start = line.indexOf('\u2502');
		int end = line.lastIndexOf('\u2502');
		
		if (start != -1) {
			int i = width - (end - start + 1);
			for (int index = line.length() - 1, maskLast = Integer.MAX_VALUE; index >= 0; --index) {
				char ch = line.charAt(index);
				if (ch == '\u2502') {					
					if (maskLast == Integer.MAX_VALUE)
						maskLast = index + 1;
					int position = mask.length() - (maskLast - index);
					if (position >= 0 && position < mask.length())
						mask.setCharAt(position, ch);
				}
			}
		}
		
		return mask;
	}
	
	@Override
	public boolean hasMoreRows(Page page, IFormatProvider format) {
		// hasMoreRows prepares a row lazily in the same way as printRow.
		if (_row == null) {
			_hasMoreRows = prepareNextRow(page, format);
		}
		return _hasMoreRows;
	}

	@Override
	public PrintResult printHeader(Page page, int x, int y, IFormatProvider format) {
		// The header, page-end and footer hooks print nothing: they report zero rows and success.
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printPageEnd(Page page, int x, int y, IFormatProvider format) {
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printFooter(Page page, int x, int y, IFormatProvider format) {
		return new PrintResult(page, 0, true);
	}
	
	/**
	 * Resets block to initial state.
	 */
	@Override
	public void reset() {
		// Rewinds to the first source line and forces the next call to prepare a row again.
		_row = null;
		_index = 0;
	}
}
