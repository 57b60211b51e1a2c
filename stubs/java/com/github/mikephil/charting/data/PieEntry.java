/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * A slice: its value (kept as y) and its label.
 */
public class PieEntry extends Entry {
    private String _label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0, value);
        _label = label;
    }

    /**
     * @param icon not drawn by this stand-in
     * @param data any object kept with the entry (see {@link #getData()})
     */
    public PieEntry(float value, String label, Drawable icon, Object data) {
        super(0, value, data);
        _label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }
}
