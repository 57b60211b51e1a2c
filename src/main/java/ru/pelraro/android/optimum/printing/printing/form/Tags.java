/*
 * Defines the bold, underline and italic tags with their literal open and close text, patterns
 * that also accept spaces inside the brackets, and distinct power-of-two style values.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.regex.Pattern;

public enum Tags {
	BOLD("b", 1),
	UNDERLINE("u", 2),
	ITALIC("i", 4);

	public final String begin;
	public final String end;
	public final Pattern pbegin;
	public final Pattern pend;
	public final int style;
	
	Tags(String name_param, int style_param)
    {
		begin = "<"+name_param+">";
        end = "</"+name_param+">";
        // The lazy whitespace lets padded forms such as "< b >" match, so removeTags strips them
        // too.
        pbegin = Pattern.compile("<\\s*?"+name_param+"\\s*?>");
        pend = Pattern.compile("</\\s*?"+name_param+"\\s*?>");
        style = style_param;
    }
}
