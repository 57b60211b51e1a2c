/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
