/*
 * Keeps the value, max, marks and format as plain fields and repaints through invalidate on every
 * setter, so all drawing happens in onDraw. onDraw maps values to x positions with toX, which
 * scales by max and clamps to the bar. It then draws the background, the filled part, the marks
 * and the text in that order, each over the one before. animateAppearing only drives a fraction
 * that scales the filled part; marks and text stay at their final values.
 */
package ru.pelraro.android.optimum.core.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Horizontal bar chart of one value against its maximum: the filled part shows value/max in the
 * fill color, each mark is a vertical line at its value in its own color, and the value is written
 * over the bar as "value / max".
 */
public class CustomChartView extends View
{
	/**
	 * A mark on the bar: a value (same scale as the chart's value and max) and its color.
	 */
	public static class MarkValue
	{
		public final float value;
		public final int color;

		public MarkValue(float value, int color)
		{
			this.value = value;
			this.color = color;
		}
	}

	private static final long APPEAR_DURATION = 600; // ms

	private final ArrayList<MarkValue> _marks = new ArrayList<MarkValue>();
	private final Paint _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF _rect = new RectF();
	/**
	 * Screen density, used to turn the dp sizes of the stroke, the corner radius and the height
	 * into pixels.
	 */
	private final float _density;

	private DecimalFormat _format = new DecimalFormat();
	private float _value = 0;
	private float _max = 100;
	/**
	 * Multiplies the value when the fill is drawn; it is 1 outside an animation, so the full value
	 * shows.
	 */
	private float _appearFraction = 1f;

	public CustomChartView(Context context)
	{
		this(context, null);
	}

	public CustomChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_density = context.getResources().getDisplayMetrics().density;
		_backgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		_filledPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		_markPaint.setStrokeWidth(2 * _density);
		_textPaint.setColor(Color.BLACK);
		// Text size follows scaledDensity, so it also grows with the user's font scale, unlike the
		// other sizes.
		_textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		_textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDecimalFormat(DecimalFormat format)
	{
		_format = format;
		invalidate();
	}

	public void setValue(float value)
	{
		_value = value;
		invalidate();
	}

	public void setMax(float max)
	{
		_max = max;
		invalidate();
	}

	public void clearMarks()
	{
		_marks.clear();
		invalidate();
	}

	/**
	 * Marks are kept in the order added and drawn in that order, so a later mark covers an earlier
	 * one at the same x.
	 */
	public void addMarks(MarkValue mark)
	{
		_marks.add(mark);
		invalidate();
	}

	public void setColorFilled(int color)
	{
		_filledPaint.setColor(color);
		invalidate();
	}

	/**
	 * Grows the filled part from zero to the value.
	 */
	public void animateAppearing()
	{
		// Each frame stores the animated fraction 0..1 and redraws, so over APPEAR_DURATION the
		// fill grows from the left edge to the value.
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(APPEAR_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				_appearFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A 24 dp bar plus vertical padding; resolveSize keeps this height unless the parent's
		// spec limits or fixes it.
		final int desiredHeight = (int) (24 * _density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	private float toX(float value, float left, float width)
	{
		// A max of zero or less would divide by zero or flip the scale, so every value is placed
		// at the left edge.
		if (_max <= 0) {
			return left;
		}
		// The fraction is clamped to 0..1: with left 10, width 200 and max 100, a value of 25
		// gives 10 + 200 × 0.25 = 60, and 150 gives 210, the right edge.
		final float part = Math.max(0f, Math.min(1f, value / _max));
		return left + width * part;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final float left = getPaddingLeft();
		final float top = getPaddingTop();
		final float right = getWidth() - getPaddingRight();
		final float bottom = getHeight() - getPaddingBottom();
		final float width = right - left;
		// Nothing is drawn when padding leaves no room, which also keeps toX from getting a width
		// of zero or less.
		if (width <= 0 || bottom <= top) {
			return;
		}
		final float radius = 4 * _density;

		_rect.set(left, top, right, bottom);
		canvas.drawRoundRect(_rect, radius, radius, _backgroundPaint);

		// The fill uses the same corner radius, so its right end is rounded too; with fraction 0
		// it has no width.
		_rect.set(left, top, toX(_value * _appearFraction, left, width), bottom);
		canvas.drawRoundRect(_rect, radius, radius, _filledPaint);

		for (MarkValue mark : _marks) {
			final float x = toX(mark.value, left, width);
			_markPaint.setColor(mark.color);
			canvas.drawLine(x, top, x, bottom, _markPaint);
		}

		// The text always shows the real value, not the animated part.
		final String text = _format.format(_value) + " / " + _format.format(_max);
		// ascent is negative and descent positive, so subtracting their half-sum moves the
		// baseline down and centres the glyphs vertically in the bar.
		final float textY = (top + bottom) / 2 - (_textPaint.descent() + _textPaint.ascent()) / 2;
		canvas.drawText(text, (left + right) / 2, textY, _textPaint);
	}
}
