/*
 * Aligns a line within a width by its surrounding spaces: leading and trailing spaces center it, a
 * leading space alone right-aligns it, and otherwise it is left as it is. Widths are counted
 * without tags, and a null result for empty, tag-only or too-wide lines tells the provider to keep
 * the line.
 */
package ru.pelraro.android.optimum.printing.printing.form.format;

import java.util.Arrays;

import ru.pelraro.android.optimum.printing.printing.form.Page;

public class AlignFormat implements IFormat {

	protected static final char WHITE_SPACE = ' ';
	protected int _width = 0;
	
	private enum Align{
		LEFT, RIGHT, CENTER;
	}
	
	public AlignFormat(int width){
		_width = width;
	}
	
	@Override
	public String format(String line, int width) {
		// INVALID_WIDTH falls back to the page width given at construction.
		if(width == INVALID_WIDTH) width = _width;
		
		Align align = Align.LEFT;
		char[] arr = null;
		
		if(line == null || Page.removeTags(line.trim()).length() < 1)
			return null;
		
		// alignment is chosen by leading and trailing spaces
		if(line.charAt(0) == WHITE_SPACE && line.charAt(line.length()-1) == WHITE_SPACE)
			align = Align.CENTER;
		else if(line.charAt(line.length()-1) == WHITE_SPACE)
			align = Align.LEFT;
		else if(line.charAt(0) == WHITE_SPACE)
			align = Align.RIGHT;
		
		StringBuilder builder = new StringBuilder(line.trim());
		int trimmedLength = Page.removeTags(builder.toString()).length();
		
		// Text as wide as the width or wider leaves no room to align.
		if(trimmedLength < 1 || trimmedLength >= width)
			return null;
		
		switch (align) {
		case LEFT:
			return line;
		case RIGHT:
			// For width 20 and 5 visible characters, 15 spaces go before the text.
			arr = new char[width - trimmedLength];
			break;
		case CENTER:
			// For width 20 and 5 visible characters, 10 - 2 = 8 spaces go before the text and one
			// after.
			arr = new char [width/2 - trimmedLength/2];
			break;
		}
		Arrays.fill(arr, WHITE_SPACE);
		builder.insert(0, arr);
		if (align == Align.CENTER)
			builder.append(WHITE_SPACE);
		
		return builder.toString();
	}

	@Override
	public Format getType() {
		return Format.ALIGN;
	}
	@Override
	public String getChar() {
		return String.valueOf(WHITE_SPACE);
	}
	@Override
	public int getFunctionValue() {
		return 0;
	}

}
