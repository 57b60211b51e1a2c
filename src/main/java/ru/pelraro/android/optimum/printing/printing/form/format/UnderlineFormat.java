package ru.pelraro.android.optimum.printing.printing.form.format;

import ru.pelraro.android.optimum.printing.printing.form.Tags;

/**
 * Turns pairs of the char into underline tags.
 */
public class UnderlineFormat implements IFormat {
	protected final char _ch;
	
	/**
	 * Replaces pairs of the char with underline tags: the first opens, the second closes.
	 * A tag left open is closed at the end of the line.
	 * @param ch char for format
	 */
	UnderlineFormat(char ch){
		_ch = ch;
	}
	
	@Override
	public String format(String line, int width) {
		boolean flag = false; // true while an underline tag is open
		
		if ( line == null )
			return null;
		
		if ( line.indexOf(_ch) == -1 )
			return line;
		
		StringBuilder builder = new StringBuilder(line);

		for (int i = 0; i < builder.length(); i++) {
			if (builder.charAt(i) == _ch) {
				if (!flag) {
					// A space is added inside the tag, so each tag adds a printed column.
					builder.replace(i, i + 1, Tags.UNDERLINE.begin + " ");
					flag = true;
				} else {
					builder.replace(i, i + 1, " " + Tags.UNDERLINE.end);
					flag = false;
				}
			}
		}
		
		if(flag == true) 
			builder.append(Tags.UNDERLINE.end);
		
		return builder.toString();
	}

	@Override
	public Format getType() {
		return Format.UNDERLINE;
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
