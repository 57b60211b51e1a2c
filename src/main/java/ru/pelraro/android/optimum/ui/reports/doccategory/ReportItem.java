/*
 * Base type for report rows; getNumOfFields returns 0 unless a subclass overrides it.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

abstract public class ReportItem {

	public int getNumOfFields() {
		return 0;
	}
}
