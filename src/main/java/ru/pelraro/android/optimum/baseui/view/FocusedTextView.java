/*
 * Keeps the text view acting as focused, for focus-dependent behaviour such as a marquee ellipsis,
 * by passing on only focus gains.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView, который всегда считается сфокусированным.
 * Позволяет работать с long text.
 */
public class FocusedTextView extends AppCompatTextView
{
    public FocusedTextView(Context context)
    {
        super(context);
    }

    public FocusedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FocusedTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Focus loss is swallowed, so the base class never runs its lost-focus handling from here.
        if (focused)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Losing window focus is likewise not passed on.
        if (hasWindowFocus)
        {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused()
    {
        return true;
    }
}
