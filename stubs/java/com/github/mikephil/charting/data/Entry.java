/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float _x;
    private float _y;
    private Object _data;

    public Entry() {
    }

    public Entry(float x, float y) {
        _x = x;
        _y = y;
    }

    /**
     * @param data any object the caller keeps with the entry, e.g. for a value formatter
     */
    public Entry(float x, float y, Object data) {
        this(x, y);
        _data = data;
    }

    public Object getData() {
        return _data;
    }

    public float getX() {
        return _x;
    }

    public void setX(float x) {
        _x = x;
    }

    public float getY() {
        return _y;
    }

    public void setY(float y) {
        _y = y;
    }
}
