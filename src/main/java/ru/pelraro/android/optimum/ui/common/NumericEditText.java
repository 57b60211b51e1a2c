/*
 * An EditText for numbers, capped at 10 characters, that can size its width to fit a given count
 * of digits. The public constructor keeps normal touch handling. createInplaceEditor builds an
 * instance that handles touches itself: it takes focus and places the caret at the character under
 * the finger, found by getCharIndexFromCoordinate, without passing the event to EditText. The
 * input type can only be set through setIntType and setFloatType, which call the superclass method
 * directly because the local setInputType override throws.
 */
package ru.pelraro.android.optimum.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

/**
 * An edit text which accepts only digits from on-screen keyboard.
 * 
 */
public class NumericEditText extends EditText {
	private static final int MAX_CHARS = 10;
	private final boolean _allowSystemKeyboard;
	
	public final static int CAPACITY_INT = 4;
	public final static int CAPACITY_FLOAT = 6;

	public NumericEditText(Context context) {
		this(context, true);
	}

	private NumericEditText(Context context, boolean allowSystemKeyboard) {
		super(context);
		_allowSystemKeyboard = allowSystemKeyboard;
		setBackgroundResource(R.drawable.numeric_edit);
		setTextColor(ThemeResources.getColorStateList(R.attr.numericEditTextColor));
		// Limits the text to MAX_CHARS characters whatever input type is set later.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rc;
		// An empty field only takes focus. Otherwise an offset of -1, which means the touch was
		// below every line, becomes 0, placing the caret at the start.
		if (!_allowSystemKeyboard) {
			int len = getText().length();
			if (len == 0) {
				requestFocus();
			} else {
				int offset = getCharIndexFromCoordinate((int) event.getX(),
						(int) event.getY());
				offset = offset < 0 ? 0 : offset;
				requestFocus();
				setSelection(offset);
			}
			// Consumes the event, so EditText's own touch handling never runs on this path.
			rc = true;
		} else {
			rc = super.onTouchEvent(event);
		}
		return rc;
	}

	public static NumericEditText createInplaceEditor(Context context, int capacity) {
		NumericEditText edit = new NumericEditText(context, false);
		edit.setSingleLine();
		float[] widths = new float[2];
		edit.getPaint().getTextWidths("0.", widths);
		// The width is capacity digit widths plus one dot width. For example, with a 10 px digit,
		// a 4 px dot and capacity 6, this gives 64, and the next line adds the horizontal padding
		// plus 1.
		int width = (int)(widths[0] * capacity + widths[1]);
		width += edit.getPaddingLeft() + edit.getPaddingRight() + 1;
		edit.setMaxWidth(width);
		edit.setWidth(width);
		edit.setGravity(Gravity.RIGHT);
		edit.setEllipsize(TextUtils.TruncateAt.END);
		return edit;
	}
	
	public void setIntType() {
		super.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setIntType(int capacity) {
		float[] widths = new float[1];
		getPaint().getTextWidths("0", widths);
		// For example, with a 10 px digit and capacity 4, the width is 41 plus the horizontal
		// padding.
		int width = (int) (widths[0] * capacity) + 1;
		width += getPaddingLeft() + getPaddingRight();
		setMaxWidth(width);
		setWidth(width);
		// Goes through super.setInputType inside setIntType, avoiding the override below that
		// throws.
		setIntType();
	}

	public void setFloatType() {
		super.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public void setFloatType(int capacity) {
		float[] widths = new float[2];
		getPaint().getTextWidths("0.", widths);
		int width = (int) (widths[0] * capacity + widths[1]) + 1;
		width += getPaddingLeft() + getPaddingRight();
		setMaxWidth(width);
		setWidth(width);
		setFloatType();
	}

	/**
	 * Walks the layout lines, adding each line's height to the top padding until the running
	 * bottom reaches yCoord, then sums scaled glyph widths along that line until they reach xCoord
	 * less the computed scroll term. Returns -1 when yCoord lies below every line.
	 */
	public int getCharIndexFromCoordinate(int xCoord, int yCoord) {
		int totalPaddingTop = getPaddingTop();
		int scrollX = getScrollX();
		for (int lineIndex = 0; lineIndex < this.getLayout().getLineCount(); lineIndex++) {
			Rect bound = new Rect();
			this.getLayout().getLineBounds(lineIndex, bound);
			totalPaddingTop += bound.height();
			scrollX = bound.right
					- scrollX
					- (this.getWidth() - this.getPaddingLeft() - this
							.getPaddingRight());
			if (totalPaddingTop >= yCoord) {
				int startCharOffset = this.getLayout().getLineStart(lineIndex);
				int endCharOffset = this.getLayout().getLineEnd(lineIndex);

				Spanned storedText = (Spanned) getText();

				// calculate any relative text size span to scale the
				// predicted next character's position in text
				RelativeSizeSpan[] allSizeSpans = storedText.getSpans(
						startCharOffset, endCharOffset, RelativeSizeSpan.class);

				float potentialSizeChange = 1.0F;
				if (allSizeSpans != null) {
					// Only the last span returned sets the factor; any earlier spans' factors are
					// overwritten.
					for (int sizeIndex = 0; sizeIndex < allSizeSpans.length; sizeIndex++) {
						potentialSizeChange = allSizeSpans[sizeIndex]
								.getSizeChange();
					}
				}
				String str = getText().subSequence(startCharOffset,
						endCharOffset).toString();
				float[] widths = new float[str.length()];
				TextPaint p = getPaint();
				p.getTextWidths(str, widths);
				float cumulativeSize = 0.0F;
				for (int i = 0; i < str.length(); i++) {
					// consider the text size span scaling difference
					cumulativeSize += widths[i] * potentialSizeChange;
					// The last-character test comes before the width test, so the last character
					// always yields the offset past it; on a one-character line the result is
					// therefore always start plus 1.
					if (i == str.length() - 1) {
						return startCharOffset + i + 1;
					} else if (cumulativeSize >= xCoord - scrollX) {
						return startCharOffset + i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public void setInputType(int type) {
		// Always throws, so type changes must go through setIntType or setFloatType.
		throw new UnsupportedOperationException();
	}
}
