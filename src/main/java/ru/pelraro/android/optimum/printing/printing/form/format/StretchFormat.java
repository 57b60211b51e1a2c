package ru.pelraro.android.optimum.printing.printing.form.format;

import java.util.Arrays;

import ru.pelraro.android.optimum.printing.printing.form.Page;

/**
 * Fills a line up to the width by widening a run of fill chars after the stretch char.
 */
public class StretchFormat implements IFormat {
	
	protected final char _ch;
	protected final int _width;
	
	/**
	 * @param ch - char for stretching
	 * @param width - line width, used when INVALID_WIDTH is passed to format
	 */
	public StretchFormat(char ch, int width){
		_ch = ch;
		_width = width;
	}
	
	@Override
	public String format(String line, int width) {
		if(width == INVALID_WIDTH) width = _width;
		
		if(line == null)
			return null;
		
		int x = line.indexOf(_ch);
		if (x == -1)
			return line;
		
		int offset = 0;
		char first_char;
		int width_without_tags = Page.getLineWidth(line);
		StringBuilder builder = new StringBuilder(line);
		
		// the char after the stretch char is the fill char; count the whole run
		if (x < (line.length() - 1)) {
			offset++;
			int i = x + 1;
			first_char = line.charAt(i);
			while (i < line.length()) {
				if (line.charAt(i) != first_char)
					break;
				i++;
				offset++;
			}
		}
		else return line;

		// Removes the stretch char and the run after it.
		builder.delete(x, x + offset);
		// Example: width 20, line 12 wide with a run of 3, leaves 11 fixed, so 9 fill chars go in.
		width = width - (width_without_tags - offset);
		if (width < 0)
			return builder.toString();
		
		char[] arr = new char[width];
		Arrays.fill(arr, first_char);
		builder.insert(x, arr);
		return builder.toString();
	}

	@Override
	public Format getType() {
		return Format.STRETCH;
	}

	@Override
	public String getChar() {
		return String.valueOf(_ch);
	}

	@Override
	public int getFunctionValue() {
		return 0;
	}
}
