/*
 * Replaces each occurrence of a marker string in a line with spaces: an occurrence starting before
 * the split column becomes as many spaces as the marker is long, and any later one is removed. The
 * search resumes after each replacement.
 */
package ru.pelraro.android.optimum.printing.printing.form.format;

import java.util.Arrays;

public class SplitFormat implements IFormat {
	
	protected final String _char;
	protected final int _widthSplit;
	
	SplitFormat(String ch, int w_split){
		_char = ch;
		
		// A negative width is clamped to 0, which removes every marker.
		if(w_split >= 0)
			_widthSplit = w_split;
		else{
			_widthSplit = 0;
		}
	}

	@Override
	public String format(String line, int width) {
		if(line == null)
			return null;
		
		StringBuilder builder = new StringBuilder(line);
		int index = -1;
		int from = 0;
		
		// Searching resumes after each replacement, so a marker made of spaces is not found
		// again in its own replacement.
		while(!_char.isEmpty() && (index = builder.indexOf(_char, from)) != -1){
			// With _widthSplit 10 and marker "||", an occurrence at 4 gives 6 > 0 and two spaces,
			// while one at 12 gives -2 and is deleted.
			int out = _widthSplit - index;
			
			if(out > 0)
				out = _char.length();
			else
				out = (out <= 0) ? 0 : _char.length();
			
			char[] arr = new char[out];
			Arrays.fill(arr, ' ');
			builder.replace(index, index + _char.length(), String.valueOf(arr));
			from = index + out;
		}
		return builder.toString();
	}

	@Override
	public Format getType() {
		return Format.SPLIT;
	}

	@Override
	public String getChar() {
		return _char;
	}

	@Override
	public int getFunctionValue() {
		return _widthSplit;
	}
}
