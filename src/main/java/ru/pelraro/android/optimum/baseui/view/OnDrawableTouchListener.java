/*
 * Reacts only to touches that land on one compound drawable of a TextView. The constructor picks
 * that drawable by index, and onTouch asks the subclass's checkCoordinates whether the touch point
 * falls inside the drawable's area. Only a press-down inside is passed to onDrawableTouch.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

abstract class OnDrawableTouchListener implements View.OnTouchListener
{
    protected int fuzz = 10; //чем больше число, тем больше ошибочных областей нажатия (снижается требование к точности)
    Drawable drawable;

    public OnDrawableTouchListener(TextView view, final int drawableIndex) {
        Drawable[] drawables = view.getCompoundDrawables();
        // If the drawable array is unusable or the slot is empty, drawable stays null and onTouch
        // returns false for every event.
        if (drawables != null && drawables.length == 4)
            drawable = drawables[drawableIndex];
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (drawable != null && checkCoordinates((int) event.getX(), (int) event.getY(), drawable.getBounds().width(), v)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return onDrawableTouch(v, event);
            }

            // Later events of a gesture inside the area are consumed without a callback, so the
            // TextView does not handle them too.
            return true;
        }
        return false;
    }

    protected abstract boolean checkCoordinates(final int x, final int y, final int drawableTextWidth, final View v);

    public abstract boolean onDrawableTouch(final View v, final MotionEvent event);
}
