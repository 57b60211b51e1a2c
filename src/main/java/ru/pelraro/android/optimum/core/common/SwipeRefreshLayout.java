/*
 * Puts the library layout's touch handling behind one flag, so while the flag is set every touch
 * passes the layout by and the pull gesture cannot begin.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout whose pull gesture can be held off (setDragging(true)) while the content
 * must not be refreshed, e.g. during a running synchronization.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout
{
    private boolean _dragging = false;

    public SwipeRefreshLayout(Context context)
    {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @param dragging true: a pull does not start a refresh
     */
    public void setDragging(boolean dragging)
    {
        _dragging = dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With the flag set, super is not called at all, so the layout never intercepts and the
        // touch stays with its children.
        return !_dragging && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false here also means the layout takes no more events of that gesture.
        return !_dragging && super.onTouchEvent(ev);
    }
}
