/*
 * Lists four sales categories: cash, credit settled in cash or cashless, and credit.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

public enum SalesTypes {
	SalesCash,
	SalesCreditCash,
	SalesCreditCashless,
	SalesCredit;
}
