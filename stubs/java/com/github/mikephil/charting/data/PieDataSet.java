/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float _sliceSpace;
    private float _selectionShift = 18f;
    private ValuePosition _yValuePosition = ValuePosition.INSIDE_SLICE;
    private float _valueLinePart1OffsetPercentage = 75f;
    private float _valueLinePart1Length = 0.3f;
    private float _valueLinePart2Length = 0.4f;

    /**
     * Where the value text of a slice is drawn; outside, a two-part line leads to it.
     */
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
        // Kept as given, whereas MPAndroidChart clamps it to 0–20 and converts it from dp to
        // pixels.
        _sliceSpace = space;
    }

    public float getSliceSpace() {
        return _sliceSpace;
    }

    public void setSelectionShift(float shift) {
        // Kept as given, whereas MPAndroidChart converts it from dp to pixels.
        _selectionShift = shift;
    }

    public float getSelectionShift() {
        return _selectionShift;
    }

    public void setYValuePosition(ValuePosition position) {
        _yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return _yValuePosition;
    }

    /**
     * @param percent where the value line starts, in percent of the pie radius
     */
    public void setValueLinePart1OffsetPercentage(float percent) {
        _valueLinePart1OffsetPercentage = percent;
    }

    public float getValueLinePart1OffsetPercentage() {
        return _valueLinePart1OffsetPercentage;
    }

    /**
     * @param length length of the radial part of the value line, as a share of the radius
     */
    public void setValueLinePart1Length(float length) {
        _valueLinePart1Length = length;
    }

    public float getValueLinePart1Length() {
        return _valueLinePart1Length;
    }

    /**
     * @param length length of the horizontal part of the value line, as a share of the radius
     */
    public void setValueLinePart2Length(float length) {
        _valueLinePart2Length = length;
    }

    public float getValueLinePart2Length() {
        return _valueLinePart2Length;
    }
}
