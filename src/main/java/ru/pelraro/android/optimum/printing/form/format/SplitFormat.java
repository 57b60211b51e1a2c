package ru.pelraro.android.optimum.printing.form.format;

import java.util.Arrays;

/**
 * Realization of the format splitting string by a particular symbol. Each
 * occurrence of the symbol located before the split width is replaced with
 * spaces, occurrences at or beyond the split width are removed.
 * 
 * 
 */
public class SplitFormat implements IFormat {

	protected final int _widthSplit;
	protected final String _char;

	SplitFormat(String ch, int widthSplit) {
		_char = ch;
		// A negative split width is clamped to 0, so every occurrence is removed.
		if (widthSplit >= 0)
			this._widthSplit = widthSplit;
		else
			this._widthSplit = 0;
	}

	/**
	 * Formatting line.
	 */
	@Override
	public String format(String str, int width) {
		if (str != null) {
			StringBuilder fmtStr = new StringBuilder(str);
			int beginIndex = 0;
			while (true) {        				
				// The search resumes after the previous replacement, so inserted spaces are
				// not searched again.
				beginIndex = fmtStr.indexOf(_char, beginIndex);

				if (beginIndex == -1 || _char.length() == 0)
					break;

				// Before the split column the symbol becomes an equal number of spaces; at or
				// after it, the symbol is deleted.
				int space = _widthSplit - beginIndex > 0 ? _char.length() : 0;

				char[] whs = new char[space];
				Arrays.fill(whs, ' ');
				fmtStr.replace(beginIndex, beginIndex + _char.length(), String.valueOf(whs));
				beginIndex += space;
			}

			return fmtStr.toString();
		}

		return null;
	}

	/**
	 * Gets type format.
	 */
	@Override
	public Format getType() {
		return Format.SPLIT;
	}

	/**
	 * Gets the parameter of the format.
	 */
	@Override
	public String getChar() {
		return _char;
	}

	/**
	 * Returns the parameter value of the function format.
	 */
	@Override
	public int getFunctionValue() {
		return _widthSplit;
	}
}
