/*
 * Reports touches on the right compound drawable of a `TextView` to `onDrawableTouch`. The
 * constructor picks element 2 of `getCompoundDrawables` (left, top, right, bottom) once, so a
 * drawable set later is not seen. `onTouch` checks only `ACTION_DOWN` events, against a box at the
 * view's right edge widened by `fuzz`.
 */
package ru.pelraro.android.optimum.core.fragments.filter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A touch listener for a TextView (e.g. an EditText) that reports
 * touches on its right compound drawable through onDrawableTouch.
 */
public abstract class OnRightDrawableTouchListener implements View.OnTouchListener {

    Drawable drawable;

    /**
     * Widens the hit box by 10 pixels on each side to make the icon easier to hit.
     */
    private int fuzz = 10;

    public OnRightDrawableTouchListener(TextView view) {
        super();
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables != null && drawables.length == 4)
            this.drawable = drawables[2]; // right
    }

    /**
     * Called when a touch-down event hits the right drawable.
     */
    public abstract boolean onDrawableTouch(final View v,
            final MotionEvent event);

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (drawable != null)) {
            int x = (int)event.getX();
            int y = (int)event.getY();

            Rect bounds = drawable.getBounds();

            // Coordinates are relative to the view. For a view 200 wide and 100 high with no
            // padding and a drawable 40 wide, x must be 150 to 210 and y −10 to 110.
            if (x >= (v.getRight() - v.getLeft() - bounds.width() - fuzz)
                    && x <= (v.getRight() - v.getLeft() - v.getPaddingRight() + fuzz)
                    && y >= (v.getPaddingTop() - fuzz)
                    && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                return onDrawableTouch(v, event);
            }
        }
        // Other actions, misses and a view without a right drawable return false, leaving the
        // touch to the view.
        return false;
    }
}
