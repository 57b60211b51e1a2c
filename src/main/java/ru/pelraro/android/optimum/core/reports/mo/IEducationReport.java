/*
 * Lets a report give the Bundle of filter values that opens the details report for a selected row.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.os.Bundle;

public interface IEducationReport
{
    Bundle getDetailsBundle(int selectedRow);
}
