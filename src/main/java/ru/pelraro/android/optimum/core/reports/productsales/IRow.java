/*
 * Lets a report row be read field by field, by numeric index.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

public interface IRow
{
	public String getField(int fieldIndex);
}
