package ru.pelraro.android.optimum.printing.printing.form.format;

/**
 * One line formatter in the stack.
 */
public interface IFormat {
	public static final int INVALID_WIDTH = -1;
	
	/**
	 * Formatting line.
	 * 
	 * @param line line to format
	 * @param width restrict width of line, <i>-1</i> to use the formatter's own width
	 * @return formatted string, or null if the line is null or cannot be formatted
	 */
	public String format(String line, int width);
	
	public Format getType();
	
	public String getChar();
	
	/**
	 * Numeric setting of the formatter, 0 when it has none.
	 */
	public int getFunctionValue();
}
