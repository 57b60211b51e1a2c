/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(new java.util.ArrayList<>(Collections.singletonList(dataSet)));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    public void setValueTextSize(float size) {
        for (PieDataSet set : mDataSets)
            set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (PieDataSet set : mDataSets)
            set.setValueTextColor(color);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (PieDataSet set : mDataSets)
            set.setValueFormatter(formatter);
    }
}
