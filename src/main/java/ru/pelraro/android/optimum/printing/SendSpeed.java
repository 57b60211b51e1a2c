/*
 * Send interval choices, each pairing an interval with a resource title that toString returns,
 * listed from the longest interval, 80, down to the shortest, 7.
 */
package ru.pelraro.android.optimum.printing;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public enum SendSpeed
{
    /**
     * Titles are looked up when the enum first loads, so OptimumApplication.app() must already
     * return the running application by then.
     */
    SuperSmall  (80,    OptimumApplication.app().getString(R.string.pref_printer_interval_small_super)),
    VerySmall   (50,    OptimumApplication.app().getString(R.string.pref_printer_interval_small_very)),
    Min         (30,    OptimumApplication.app().getString(R.string.pref_printer_interval_min)),
    Small       (24,    OptimumApplication.app().getString(R.string.pref_printer_interval_small)),
    Normal      (18,    OptimumApplication.app().getString(R.string.pref_printer_interval_normal)),
    Fast        (12,    OptimumApplication.app().getString(R.string.pref_printer_interval_fast)),
    Max         (7,     OptimumApplication.app().getString(R.string.pref_printer_interval_max));

    private final int _interval;
    private final String _title;

    SendSpeed(int interval, String title)
    {
        _interval = interval;
        _title = title;
    }

    /**
     * Returns the raw number, with no unit conversion.
     */
    public int getInterval()
    {
        return _interval;
    }

    @Override
    public String toString()
    {
        return _title;
    }
}
