/*
 * A swipe flag gates both touch callbacks, and a wrap flag replaces the incoming height with that
 * of the tallest measured child. setWrapContent requests a new layout so the new mode applies at
 * once. setSwipeable needs none, because each touch reads the flag as it arrives.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (pages then change only from code) and which can
 * take the height of its tallest page instead of filling the parent.
 */
public class ExtendedViewPager extends ViewPager {

    private boolean _swipeable = true;
    private boolean _wrapContent = false;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        _swipeable = swipeable;
    }

    public void setWrapContent(boolean wrapContent) {
        _wrapContent = wrapContent;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super leaves the touch to the page's own views.
        return _swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _swipeable && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_wrapContent) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with no height limit, and only pages the pager currently
                // holds as children count. With pages of 200 and 350 pixels the pager becomes
                // exactly 350; with no children it is 0.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
