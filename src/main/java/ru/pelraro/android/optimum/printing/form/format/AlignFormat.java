package ru.pelraro.android.optimum.printing.form.format;

import java.util.Arrays;

import ru.pelraro.android.optimum.printing.form.Page;

/**
 * Realization of the alignment format. If the line ends with a space - left
 * align (line is left unchanged), if it starts with a space - right align, if
 * it starts and ends with a space - center align, otherwise left align.
 * 
 */
public class AlignFormat implements IFormat {

	/** enumeration of align types */
	private enum Align {
		LEFT, RIGHT, CENTER
	}

	/**
	 * The edge character that selects the alignment.
	 */
	protected static final char WHITE_SPACE = ' ';
	protected int _width = 0;

	public AlignFormat(int width) {
		_width = width;
	}

	@Override
	public String format(String line, int width) {
		Align align = Align.LEFT;

		if (width == IFormat.INVALID_WIDTH)			
			width = _width;
		
		if (line != null) {
			/** avoid count tag symbols */
			int lineLength = Page.removeTags(line.trim()).length();

			// A blank line returns null, so the caller keeps the line as it was.
			if (lineLength < 1)
				return null;

			if (line.charAt(0) == WHITE_SPACE
					&& line.charAt(line.length() - 1) == WHITE_SPACE)
				align = Align.CENTER;
			else if (line.charAt(line.length() - 1) == WHITE_SPACE)
				align = Align.LEFT;
			else if (line.charAt(0) == WHITE_SPACE)
				align = Align.RIGHT;

			StringBuilder str = new StringBuilder(line.trim());

			if (lineLength > 0 && lineLength < width) {
				char[] space = null;

				switch (align) {
				case RIGHT:
					space = new char[width - lineLength];
					break;
				case CENTER:
					// Example: width 20 and 6 visible characters give 10 - 3 = 7 leading spaces.
					space = new char[width / 2 - lineLength / 2];
					break;
				case LEFT:
					// Left alignment returns the original untrimmed line.
					return line;
				}

				Arrays.fill(space, WHITE_SPACE);
				str.insert(0, space);

				if (align == Align.CENTER) {
					str.append(' ');
				}
				line = str.toString();
			} else
				line = null;
		}
		return line;
	}

	/**
	 * Gets type format.
	 */
	@Override
	public Format getType() {
		return Format.ALIGN;
	}

	/**
	 * Gets the parameter of the format.
	 */
	@Override
	public String getChar() {
		return String.valueOf(WHITE_SPACE);
	}

	/**
	 * Returns the parameter value of the function format.
	 */
	@Override
	public int getFunctionValue() {
		return 0;
	}
}
