/*
 * Lists send speeds, each pairing an interval number with a string resource id for its label;
 * intervals shrink from 80 at SuperSmall to 7 at Max.
 */
package ru.pelraro.android.optimum.printing.printing;

public enum SendSpeed {
    SuperSmall(80, R.string.pref_printer_interval_small_super),
    VerySmall(50, R.string.pref_printer_interval_small_very),
    Min(30, R.string.pref_printer_interval_min),
    Small(24, R.string.pref_printer_interval_small),
    Normal(18, R.string.pref_printer_interval_normal),
    Fast(12, R.string.pref_printer_interval_fast),
    Max(7, R.string.pref_printer_interval_max);

    private final int _interval;
    private final int _textId;

    SendSpeed(int interval, int textId) {
        _interval = interval;
        _textId = textId;
    }

    /**
     * Smaller intervals correspond to the faster-named constants.
     */
    public int getInterval() {
        return _interval;
    }

    public int getTextId() {
        return _textId;
    }
}
