/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Text drawn for an entry's value.
 */
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
