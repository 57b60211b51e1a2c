/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Range, step and labels of an axis. Without a fixed minimum or maximum the range follows the data.
 */
public abstract class AxisBase extends ComponentBase {
    private float _granularity = 1f;
    private boolean _granularityEnabled;
    private boolean _customMin;
    private boolean _customMax;
    private float _min;
    private float _max;
    private IAxisValueFormatter _formatter;
    private boolean _drawGridLines = true;
    private boolean _drawLabels = true;
    private boolean _drawAxisLine = true;
    private final List<LimitLine> _limitLines = new ArrayList<>();

    public void setGranularity(float granularity) {
        _granularity = granularity;
        _granularityEnabled = true;
    }

    public float getGranularity() {
        return _granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        _granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return _granularityEnabled;
    }

    public void setAxisMinimum(float min) {
        _customMin = true;
        _min = min;
    }

    public void setAxisMaximum(float max) {
        _customMax = true;
        _max = max;
    }

    public boolean isAxisMinCustom() {
        return _customMin;
    }

    public boolean isAxisMaxCustom() {
        return _customMax;
    }

    /**
     * These two getters give only the values that were set, 0 until one is, unlike MPAndroidChart,
     * where the axis computes its range from the data when none is fixed.
     */
    public float getAxisMinimum() {
        return _min;
    }

    public float getAxisMaximum() {
        return _max;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        _formatter = formatter;
    }

    /**
     * Null until a formatter is set, unlike MPAndroidChart, which hands out a default formatter
     * instead.
     */
    public IAxisValueFormatter getValueFormatter() {
        return _formatter;
    }

    /**
     * @return the label of the value: from the formatter, or the number itself
     */
    public String getFormattedLabel(float value) {
        if (_formatter != null)
            return _formatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public void setDrawGridLines(boolean enabled) {
        _drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return _drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        _drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return _drawLabels;
    }

    /**
     * @param startAtZero true makes the axis begin at zero
     */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero)
            setAxisMinimum(0f);
        else
            _customMin = false;
    }

    public void setDrawAxisLine(boolean enabled) {
        _drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return _drawAxisLine;
    }

    public void addLimitLine(LimitLine line) {
        _limitLines.add(line);
    }

    public void removeAllLimitLines() {
        _limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return _limitLines;
    }
}
