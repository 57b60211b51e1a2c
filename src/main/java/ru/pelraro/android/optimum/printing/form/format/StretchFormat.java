package ru.pelraro.android.optimum.printing.form.format;

import java.util.Arrays;

import ru.pelraro.android.optimum.printing.form.Page;

/**
 * Realization of the stretch format. The format symbol and the run of the
 * character following it are replaced with as many copies of that character
 * as needed for the line to take the available width. If the line is already
 * too long, the format symbol and the run are removed.
 * 
 * 
 */
public class StretchFormat implements IFormat {
	protected final char _ch;
	protected final int _width;

	StretchFormat(char ch, int width) {
		_ch = ch;
		_width = width;
	}

	/**
	 * Stretch string.
	 */

	@Override
	public String format(String str, int width) {
		if (width == IFormat.INVALID_WIDTH)    
			width = _width;
		if (str != null) {
			int index = str.indexOf(_ch);
			
			if (index != -1) {
				int strLength = Page.getLineWidth(str);
				StringBuilder fmtStr = new StringBuilder(str);
				int saveCounter = 1;

				// A symbol at the very end of the line has no fill character, so the line comes
				// back unchanged.
				if (index < str.length() - 1) {
					
					// The character after the symbol is the fill; saveCounter covers the symbol
					// plus that run.
					char savedChar = str.charAt(index + 1);

					for (int i = index + 1; i < str.length()
							&& str.charAt(i) == savedChar; i++)
						saveCounter++;

					fmtStr.delete(index, index + saveCounter);
					// Example: width 20, line 12 wide, removed run 3 gives 20 - 9 = 11 fill
					// characters.
					int lineWidth = width - (strLength - saveCounter);

					if (lineWidth < 0)
						str = fmtStr.toString();
					else {
						char[] fillCh = new char[lineWidth];
						Arrays.fill(fillCh, savedChar);
						fmtStr.insert(index, fillCh);
						str = fmtStr.toString();
					}
				}
			}
		} else
			str = null;
		return str;
	}

	/**
	 * Gets type format.
	 */
	@Override
	public Format getType() {
		return Format.STRETCH;
	}

	/**
	 * Gets the parameter of the format.
	 */
	@Override
	public String getChar() {
		return String.valueOf(_ch);
	}

	/**
	 * Returns the parameter value of the function format.
	 */
	@Override
	public int getFunctionValue() {
		return 0;
	}
}
