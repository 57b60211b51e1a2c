package ru.pelraro.android.optimum.printing.form.format;

import java.util.regex.Pattern;

/**
 * Enumeration of line format structures.
 * 
 * 
 */
public enum Format {
	/**
	 * Adapt line to the page/cell width by adding selected symbol.
	 */
	STRETCH("#STRETCH", "#ENDSTRETCH", null),
	/**
	 * Underlines text between occurrences of selected symbol.
	 */
	UNDERLINE("#UNDERLINE", "#ENDUNDERLINE", null),
	/**
	 * Replaces selected symbol with spaces before the split width, removes it after.
	 */
	SPLIT("#SPLIT", "#ENDSPLIT", null),
	/**
	 * Align format.
	 */
	ALIGN("#ALIGN", "#DONTALIGN", Pattern.compile("#ALIGN(.*)?(.*)?"));
	
	public final String start;
	public final String end;
	public final Pattern pStart;
	public final Pattern pEnd;

	Format(String start, String end, Pattern spattern) {
		this.start = start;
		this.end = end;

		if (spattern == null)
			this.pStart = Pattern.compile(start + "\\s*?\\{([\\s\\S]*?)\\}([\\s\\S]*)?");
		else
			this.pStart = spattern;
		// End markers match anywhere in the line, since find is used.
		this.pEnd = Pattern.compile(end);
	}
}
