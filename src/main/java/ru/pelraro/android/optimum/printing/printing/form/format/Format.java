/*
 * Lists the formatting directives with their start and end keywords. Each start pattern defaults
 * to the keyword, a brace parameter and trailing text, while ALIGN brings its own pattern.
 * FormatProvider tries the values in declaration order.
 */
package ru.pelraro.android.optimum.printing.printing.form.format;

import java.util.regex.Pattern;

public enum Format {
	STRETCH("#STRETCH", "#ENDSTRETCH", null),
	UNDERLINE("#UNDERLINE", "#ENDUNDERLINE", null),
	SPLIT("#SPLIT", "#ENDSPLIT", null),
	ALIGN("#ALIGN", "#DONTALIGN", Pattern.compile("#ALIGN(.*)?(.*)?")),
	COLUMN("#COLUMN", "#ENDCOLUMN", null);
	
	public final String start;
	public final String end;
	
	public final Pattern pStart;
	public final Pattern pEnd;
	
	Format(String start, String end, Pattern pattern){
		this.start = start;
		this.end = end;
		
		// default start pattern: keyword, {parameter}, optional expression
		if(pattern == null)
			this.pStart =  Pattern.compile(start + "\\s*?\\{([\\s\\S]*?)\\}([\\s\\S]*)?");
		else
			this.pStart = pattern;
		
		// The end keyword is compiled as a regex and matched with find, so it is found anywhere in
		// a line.
		pEnd = Pattern.compile(end);
	}
}
