/*
 * Picks which slice of the shared sales data one sales table shows.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

public enum SalesTypes {
	SalesCash,
	SalesCreditCash,
	SalesCreditCashless,
	SalesCredit;
}
