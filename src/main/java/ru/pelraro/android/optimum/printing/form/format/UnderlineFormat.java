package ru.pelraro.android.optimum.printing.form.format;

import ru.pelraro.android.optimum.printing.form.Tags;

/**
 * Realization of the underline format. Occurrences of the character open and
 * close the underlined parts of the line; a part left open is closed at the
 * end of the line.
 * 
 * 
 */
public class UnderlineFormat implements IFormat {
	protected final char _ch;

	/**
	 * This is reset on every call; the field keeps state between calls on a shared instance.
	 */
	private boolean _isOpened = false;
	
	UnderlineFormat(char ch) {
		_ch = ch;
	}

	/**
	 * Formatting line: each occurrence of _ch is replaced with an opening or
	 * closing underline tag and a space.
	 */
	@Override
	public String format(String str, int width) {
     
		_isOpened = false;
		if (str != null) {
			int index = str.indexOf(_ch);
			if (index != -1) {
				StringBuilder builder = new StringBuilder(str);

				for (int i = 0; i < builder.length(); i++) {

					if (builder.charAt(i) == _ch) {
						if (!_isOpened) {
							// The replacement is longer than one character, but the loop continues
							// on the new builder contents, and the inserted text never contains
							// _ch.
							builder.replace(i, i+1, Tags.UNDERLINE.begin + " ");
							_isOpened = true;
						} else {
							builder.replace(i, i +1, " " + Tags.UNDERLINE.end); 
							_isOpened = false;
						}
					}
				}
				
				// A run that was left open is closed at the end of the line.
				if (_isOpened)
				  builder.append(Tags.UNDERLINE.end);
				
				str = builder.toString();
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
		return Format.UNDERLINE;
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
