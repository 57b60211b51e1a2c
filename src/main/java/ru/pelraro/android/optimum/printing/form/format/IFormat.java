package ru.pelraro.android.optimum.printing.form.format;

/**
 * Interface for line formatting.
 * 
 * 
 */
public interface IFormat {

	/**
	 * A width value telling a formatter to use the width it was created with.
	 */
	static final int INVALID_WIDTH = -1;
	/**
	 * Formatting line.
	 * 
	 * @param str
	 *            line to format
	 * @param width
	 *            Page width
	 * @return formatted string or null
	 */
	String format(String str, int width);

	/**
	 * Gets type format.
	 */
	Format getType();

	/**
	 * Gets the parameter of the format.
	 */
	String getChar();

	/**
	 * Returns the parameter value of the function format.
	 */
	int getFunctionValue();
}
