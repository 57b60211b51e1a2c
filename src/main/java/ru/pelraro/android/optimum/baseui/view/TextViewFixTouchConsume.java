/*
 * Shows HTML as spannable text and handles taps on its links itself. onTouchEvent maps a touch to
 * a character offset and consumes the event only when a ClickableSpan sits there, firing the span
 * on release. Any other touch returns false, so the parent handles it.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

/**
 * TextView showing HTML text whose links can be tapped while every other touch passes on to the
 * list row that holds it.
 */
public class TextViewFixTouchConsume extends AppCompatTextView {

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text as HTML; a null text clears the view.
     */
    public void setTextViewHTML(String html) {
        if (html == null) {
            setText(null);
            return;
        }
        // SPANNABLE keeps the text as a Spanned object, which onTouchEvent requires before it
        // looks for links.
        setText(HtmlUtil.fromHtml(html), BufferType.SPANNABLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (!(text instanceof Spanned)) {
            return false;
        }

        int action = event.getAction();
        // Moves and cancels return false; a consumed down still keeps this view as the target for
        // the matching up.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }

        // Removing the padding and adding the scroll turns the touch point into layout
        // coordinates.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            // Not a link: leave the touch to the row
            return false;
        }

        // The link under the release point is the one clicked, and a release away from any link
        // clicks nothing.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(this);
        }
        return true;
    }
}
