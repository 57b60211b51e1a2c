/*
 * Print quality levels pairing a multiplier of 1, 2 or 4 with a resource title that toString
 * returns; titles are read at class load, so OptimumApplication.app() must already return the
 * application.
 */
package ru.pelraro.android.optimum.printing;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public enum Quality
{
    Best    (1, OptimumApplication.app().getString(R.string.pref_printer_quality_high)),
    Normal  (2, OptimumApplication.app().getString(R.string.pref_printer_quality_normal)),
    Low     (4, OptimumApplication.app().getString(R.string.pref_printer_quality_low));

    private final int _multiplier;
    private final String _title;

    Quality(int multiplier, String title)
    {
        _multiplier = multiplier;
        _title = title;
    }

    public int getMultiplier()
    {
        return _multiplier;
    }


    @Override
    public String toString()
    {
        return _title;
    }
}
