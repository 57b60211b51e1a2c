/*
 * One sold record from the sales query, mapped by column name; each instance adds its converted
 * amount, its sum and one per-date line to the product's Row.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class RowSold
{
    @DatabaseField(name = "id")
    public int id;

    @DatabaseField(name = "name")
    public String name;

    @DatabaseField(name = "ordered")
    public double sold;

    @DatabaseField(name = "orderedSum")
    public double sum;

    @DatabaseField(name = "date")
    public Date date;
}
