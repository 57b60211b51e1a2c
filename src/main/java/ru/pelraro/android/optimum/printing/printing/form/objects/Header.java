/*
 * A Text block recognised by its own page-header markers; construction passes straight through to
 * Text, so only the pattern sets it apart.
 */
package ru.pelraro.android.optimum.printing.printing.form.objects;

import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public class Header extends Text{

	private static final String DIRECTIVE_PAGEHEADER = "#PAGEHEADER";
	private static final String DIRECTIVE_PAGEHEADER_END = "#ENDPAGEHEADER";

	public static final String PAGEHEADER_BOTTOM = "BOTTOM"; 
	/**
	 * Group 1 captures the optional BOTTOM keyword, group 2 the lazily matched content, and group
	 * 3 an optional trailing line break.
	 */
	private static final Pattern PATTER = Pattern.compile("[\t ]*" + DIRECTIVE_PAGEHEADER + "([\t ]*" + PAGEHEADER_BOTTOM + ")?" + "([\\s\\S]*?)" + DIRECTIVE_PAGEHEADER_END + "([\t ]*\r{0,1}\n{1})?");
	
	public static Pattern getPattern()	{
	   return PATTER;
	}
	
	public Header(String str, int width, VariableStorage vars, IForm form)
	{
		super(str, width, vars, form);
	}
}
