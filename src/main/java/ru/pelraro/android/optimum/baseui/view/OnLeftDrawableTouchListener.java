/*
 * Matches touches on the left compound drawable (index 0): the box runs from the left padding
 * across the drawable width and between top and bottom padding, and fuzz widens it on every side.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.view.View;
import android.widget.TextView;

public abstract class OnLeftDrawableTouchListener extends OnDrawableTouchListener {
    public OnLeftDrawableTouchListener(TextView view)
    {
        super(view, 0);
    }

    protected boolean checkCoordinates(int x, int y, int drawableTextWidth, View v) {
        return x >= (v.getPaddingLeft() - fuzz) &&
                x <= (v.getPaddingLeft() + drawableTextWidth + fuzz) &&
                y >= (v.getPaddingTop() - fuzz) &&
                y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz);
    }
}
