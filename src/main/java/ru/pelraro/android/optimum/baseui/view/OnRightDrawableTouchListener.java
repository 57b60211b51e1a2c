/*
 * Limits the base drawable-touch matching to the drawable at the right edge, by passing its slot
 * and checking a box measured from the right padding.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.view.View;
import android.widget.TextView;

/**
 * Matches touches on the right compound drawable, slot 2.
 */
public abstract class OnRightDrawableTouchListener extends OnDrawableTouchListener {
    public OnRightDrawableTouchListener(TextView view)
    {
        super(view, 2);
    }

    /**
     * The hit box spans the drawable width left of the view's right padding edge, and the padded
     * view height, widened by fuzz on every side.
     */
    protected boolean checkCoordinates(int x, int y, int drawableTextWidth, View v) {
        // For a view 200 wide, with right padding 10 and a drawable 24 wide, x must lie between
        // 166 − fuzz and 190 + fuzz.
        return x >= (v.getRight() - v.getLeft() - v.getPaddingRight() - drawableTextWidth - fuzz) &&
                x <= (v.getRight() - v.getLeft() - v.getPaddingRight() + fuzz) &&
                y >= (v.getPaddingTop() - fuzz) &&
                y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz);
    }
}
