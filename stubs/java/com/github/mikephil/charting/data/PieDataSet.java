/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float _sliceSpace;
    private float _selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
        _sliceSpace = space;
    }

    public float getSliceSpace() {
        return _sliceSpace;
    }

    public void setSelectionShift(float shift) {
        _selectionShift = shift;
    }

    public float getSelectionShift() {
        return _selectionShift;
    }
}
