/*
 * One report row: a category name and three numeric values, four fields in all.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

public class DocCategoryReportItem extends ReportItem {

	
	public String category;
	public double unOfMeasure1;
	public double unOfMeasure2;
	public double unOfMeasure3;

	@Override
	public int getNumOfFields() {
		return 4;
	}

}
