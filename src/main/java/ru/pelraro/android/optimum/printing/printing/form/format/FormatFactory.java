package ru.pelraro.android.optimum.printing.printing.form.format;

import ru.pelraro.android.optimum.printing.form.math.Expression;

public class FormatFactory {
	
	protected static final String PAGE_WIDTH = "pw";

	/**
	 * Creating format
	 * 
	 * @param type formatter type, {@link Format}
	 * @param param char (string) param for format, ex: stretching char
	 * @param expr split width expression for SPLIT format, may contain "pw" for page width
	 * @param page_width width of page
	 * @return new Format, or null for a type without formatter
	 * @throws NumberFormatException
	 */
	public static IFormat create(Format type, String param, String expr, int page_width)
			throws NumberFormatException {
		switch (type) {
		case STRETCH:
			// The parameter must be non-empty, or charAt throws.
			return new StretchFormat(param.charAt(0), page_width);
		case UNDERLINE:
			return new UnderlineFormat(param.charAt(0));
		case SPLIT:
			// Without an expression the split width is 0.
			Double splitWidth = new Double(0);
			if (expr != null) {
				// Every "pw" in the expression is replaced by the page width before evaluating.
				expr = expr.replaceAll(PAGE_WIDTH, String.valueOf(page_width));
				Expression e = new Expression(expr);
				splitWidth = Double.parseDouble(e.evaluate());
			}
			// Fractions are dropped.
			return new SplitFormat(param, splitWidth.intValue());
		case ALIGN:
			return new AlignFormat(page_width);
		}
		
		// Column, and any other type, has no formatter.
		return null;
	}
}
