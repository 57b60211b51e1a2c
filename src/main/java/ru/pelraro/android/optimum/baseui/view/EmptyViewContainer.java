/*
 * A FrameLayout whose enabled flag acts as a visibility override: while disabled it stays GONE,
 * and re-enabling restores the last visibility requested.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmptyViewContainer extends FrameLayout {

    /**
     * Last requested visibility, kept while disabled. It starts at 0, which equals VISIBLE.
     */
    private int _visibility;
    private boolean _enabled = true;

    public EmptyViewContainer(Context context) {
        super(context);
    }

    public EmptyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmptyViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        _visibility = visibility;
        if (_enabled) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so the View's own enabled state is left unchanged.
        _enabled = enabled;
        if (_enabled) {
            super.setVisibility(_visibility);
        } else {
            super.setVisibility(GONE);
        }
    }
}
