/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Entries of one series with its label, colours and value-text settings.
 */
public class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private final String _label;
    private final List<Integer> _colors = new ArrayList<>();
    private boolean _drawValues = true;
    private float _valueTextSize = 10f;
    private int _valueTextColor = Color.BLACK;
    private IValueFormatter _valueFormatter;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        _label = label;
        _colors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getEntryIndex(T e) {
        return mValues.indexOf(e);
    }

    /**
     * The entries whose x equals the given value.
     */
    public List<T> getEntriesForXValue(float xValue) {
        List<T> found = new ArrayList<>();
        for (T e : mValues)
            if (e.getX() == xValue)
                found.add(e);
        return found;
    }

    public List<T> getValues() {
        return mValues;
    }

    /**
     * Adds the entry keeping the entries ordered by x.
     */
    public void addEntryOrdered(T e) {
        mValues.add(e);
        Collections.sort(mValues, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
    }

    @Override
    public String getLabel() {
        return _label;
    }

    public void setColor(int color) {
        _colors.clear();
        _colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        _colors.clear();
        _colors.addAll(colors);
    }

    public List<Integer> getColors() {
        return _colors;
    }

    public void setColors(int... colors) {
        _colors.clear();
        for (int c : colors)
            _colors.add(c);
    }

    @Override
    public int getColor(int index) {
        return _colors.get(index % _colors.size());
    }

    public void setDrawValues(boolean enabled) {
        _drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return _drawValues;
    }

    public void setValueTextSize(float size) {
        // Kept as given, unlike MPAndroidChart, which converts it from dp to pixels.
        _valueTextSize = size;
    }

    public float getValueTextSize() {
        return _valueTextSize;
    }

    public void setValueTextColor(int color) {
        _valueTextColor = color;
    }

    public int getValueTextColor() {
        return _valueTextColor;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        _valueFormatter = formatter;
    }

    /**
     * @return the formatter of the value texts, null when the plain value is drawn
     */
    public IValueFormatter getValueFormatter() {
        // MPAndroidChart hands out a default formatter here when none is set.
        return _valueFormatter;
    }
}
