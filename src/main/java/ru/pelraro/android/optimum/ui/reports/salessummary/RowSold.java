/*
 * A database row mapped through field annotations: one product's sale on a date, with its id,
 * name, unconverted ordered quantity and ordered money sum.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import java.util.Date;

import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;

public class RowSold {

	@DatabaseField(name = "id")
	public int id;

	@DatabaseField(name = "name")
	public String name;

	@DatabaseField(name = "date")
	public Date date;

	@DatabaseField(name = "ordered")
	public double sold;

	@DatabaseField(name = "orderedSum")
	public double sum;

}
