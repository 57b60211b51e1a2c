package ru.pelraro.android.optimum.printing.form.objects;

import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;

/**
 * Keeps header's values and methods to print it into {@link Page}.
 */
public class Header extends Text {
	
	/**
	 * Start form directive for page header.
	 */
	private static final String DIRECTIVE_PAGEHEADER = "#PAGEHEADER";
	/**
	 * End form directive for page header.
	 */
	private static final String DIRECTIVE_PAGEHEADER_END = "#ENDPAGEHEADER";
	
	/**
	 * Directive for setting the place of printing. Possible value for place. If
	 * the value absent, the text will be printed in the top of page.
	 */
	public static final String PAGEHEADER_BOTTOM = "BOTTOM";
	
	/**
	 * Pattern for checking whether string contain text which starts with the
	 * {@link #DIRECTIVE_PAGEHEADER} and ends with the
	 * {@link #DIRECTIVE_PAGEHEADER_END}, and extracting header text as group(2),
	 * and place value as group(1). Content of string is case sensitive.
	 */
	private static final Pattern PATTER = Pattern.compile("[\t ]*"
			+ DIRECTIVE_PAGEHEADER + "([\t ]*" + PAGEHEADER_BOTTOM + ")?"
			+ "([\\s\\S]*?)" + DIRECTIVE_PAGEHEADER_END + "([\t ]*\r{0,1}\n{1})?");
	
		
	/**
	 * @return Pattern for checking whether string contain text which starts
	 *         with the {@link #DIRECTIVE_PAGEHEADER} and ends with the
	 *         {@link #DIRECTIVE_PAGEHEADER_END}, and extracting header text as
	 *         group(2), and place value as group(1). Content of string is case
	 *         sensitive.
	 */
	public static Pattern getPattern() {
		// Group 1 is non-null only when BOTTOM follows the start directive; it keeps its leading
		// whitespace, so compare after trimming.
		return PATTER;
	}
	
	/**
	 * Constructor.
	 *
	 * @param text   The value.
	 * @param lineWidth Max len of printed strings.
	 * @param storage Storage contained variables for this block.
	 */
	public Header(String text, int lineWidth, VariableStorage storage, IForm form) {
		// The header's own text is printed through Text, including expression filling and line
		// transfer.
		super(text, lineWidth, storage, form);
	}
}
