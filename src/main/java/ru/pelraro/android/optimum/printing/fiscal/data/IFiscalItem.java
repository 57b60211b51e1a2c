/*
 * Describes a sellable item by name, numeric id, cost and amount.
 */
package ru.pelraro.android.optimum.printing.fiscal.data;

public interface IFiscalItem {
	String getName();
	int getId();
	double getCost();
	double getAmount();
}
