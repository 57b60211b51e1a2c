/*
 * Tells the HTML builder how many rows a cell spans and which cells are covered.
 */
package ru.pelraro.android.optimum.core.reports;

public interface ISpannableReport {
	public int getRowspan(int row, int column);
	
	public boolean isRowspaned(int row, int column);
}
