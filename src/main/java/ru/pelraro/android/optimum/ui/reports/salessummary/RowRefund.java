/*
 * A database row mapped through field annotations: one refunded product's id, name, unconverted
 * refund quantity and refund money sum.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;

public class RowRefund {

	@DatabaseField(name = "id")
	public int id;

	@DatabaseField(name = "name")
	public String name;

	@DatabaseField(name = "refund")
	public double refund;

	@DatabaseField(name = "refundSum")
	public double sum;

}
