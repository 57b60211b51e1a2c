/*
 * A ListView with an expanded mode. When expanded, it measures itself against an unbounded height
 * so that all rows are laid out, then fixes its layout height to that size; otherwise it measures
 * like a plain ListView.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for dashboard cards, which sit in a scrolling page: when expanded it takes the height
 * of all its rows instead of scrolling inside itself.
 */
public class ExpandableHeightListView extends ListView
{
    private boolean _expanded = false;

    public ExpandableHeightListView(Context context)
    {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded()
    {
        return _expanded;
    }

    public void setExpanded(boolean expanded)
    {
        _expanded = expanded;
        // requestLayout makes the new mode take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (_expanded)
        {
            // The largest height a measure spec can carry: the list lays out every row.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Writing the measured height into the layout params makes the parent's later measure
            // passes use the full height as well.
            getLayoutParams().height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
