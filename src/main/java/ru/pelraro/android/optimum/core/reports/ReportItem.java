/*
 * Base for report rows; each row counts as one field unless a subclass overrides getNumOfFields.
 */
package ru.pelraro.android.optimum.core.reports;

/**
 * Строка отчета.
 *
 */
abstract public class ReportItem {
    public int getNumOfFields() {
        return 1;
    }
}
