/*
 * Immutable pair of strings set once in the constructor and read through two getters; the amount
 * is neither parsed nor formatted here.
 */
package ru.pelraro.android.optimum.core.marking.assembly;

/**
 * One row of the printed assembly report: product name and amount, both as text.
 */
public class AssemblyReportItem {

    private final String name;
    private final String amount;

    public AssemblyReportItem(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
