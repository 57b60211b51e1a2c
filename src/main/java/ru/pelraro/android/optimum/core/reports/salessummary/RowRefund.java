/*
 * One refund record from the refund query, mapped by column name; Data converts its quantity by
 * unit rate and subtracts its sum.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class RowRefund
{
    @DatabaseField(name = "id")
    public int id;

    @DatabaseField(name = "name")
    public String name;

    @DatabaseField(name = "refund")
    public double refund;

    @DatabaseField(name = "refundSum")
    public double sum;
}
