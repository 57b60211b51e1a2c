/*
 * Turns touches on a TextView into clicks on the ClickableSpan under the finger, by mapping each
 * down or up event to a character offset in the text layout and looking up the spans at that
 * offset. One shared instance serves every widget and keeps no per-widget state; the only state it
 * touches is the Spannable's selection.
 */
package ru.pelraro.android.optimum.core.common;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that makes ClickableSpan work within a TextView.
 * On touch down the span under the touch point is selected,
 * on touch up it is clicked.
 * Set it with TextView.setMovementMethod().
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance() {

        if (sInstance == null)
            sInstance = new ClickableMovementMethod();

        return sInstance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        // Returning false tells the TextView that this movement method does not allow arbitrary
        // text selection.
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view, so padding is removed and scroll is
            // added to reach layout coordinates; for example x 120 with 20 left padding and no
            // scroll becomes 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at off returns every clickable span covering that character;
            // only the first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {

                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                // Down and up events that hit a link are consumed; misses and any other action,
                // such as a move, return false.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }
}
