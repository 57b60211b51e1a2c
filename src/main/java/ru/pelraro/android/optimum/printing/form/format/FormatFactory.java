package ru.pelraro.android.optimum.printing.form.format;

import ru.pelraro.android.optimum.printing.form.math.Expression;

/**
 * Factory pattern for creating formatters
 * 
 * 
 */
public class FormatFactory {

	/* wildcard for page width in the formula */
	protected static final String PAGE_WIDTH = "pw";

	/**
	 * Function of creating every format on request
	 * 
	 * @param format
	 *            - type of creating format
	 * @param ch
	 *            - symbol used to parametrize format
	 * @param formula
	 *            - formula of calculating function parameter
	 * @param pageWidth
	 *            - width of page, used as wildcard in formula
	 * @return create formatter {@link IFormat}
	 */
	public static IFormat create(Format format, final String ch,
			final String formula, int pageWidth) throws NumberFormatException {
		IFormat fmt = null;

		switch (format) {
		case STRETCH:
			// The first character of the braces content is used; empty braces would throw here.
			fmt = new StretchFormat(ch.charAt(0), pageWidth);
			break;
		case ALIGN:
			fmt = new AlignFormat(pageWidth);
			break;
		case UNDERLINE:
			fmt = new UnderlineFormat(ch.charAt(0));
			break;
		case SPLIT:
			Double fValue = new Double(0);

			/** if formula is not null */
			if (formula != null) {

				// Every "pw" in the formula is replaced by the page width before it is evaluated.
				String s = formula.replaceAll(PAGE_WIDTH,
						String.valueOf(pageWidth));
				Expression exp = new Expression(s);
				String value = exp.evaluate();
				fValue = Double.parseDouble(value);
			}
			// The formula result is truncated to an int; no formula gives 0.
			fmt = new SplitFormat(ch, fValue.intValue());
			break;
		}

		return fmt;
	}
}
