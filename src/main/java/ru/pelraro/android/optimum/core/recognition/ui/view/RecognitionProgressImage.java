/*
 * Progress image with a scan line: onDraw places the line from the time since the view was
 * attached and requests another frame, so the line keeps moving without a timer.
 */
package ru.pelraro.android.optimum.core.recognition.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image shown while a photo is being recognized: a scan line sweeps down over the image and
 * starts again at the top, for as long as the view is shown.
 */
public class RecognitionProgressImage extends AppCompatImageView
{
	private static final long SWEEP_DURATION = 1500; // ms from top to bottom

	private final Paint _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long _startTime;

	public RecognitionProgressImage(Context context)
	{
		this(context, null);
	}

	public RecognitionProgressImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_linePaint.setColor(Color.argb(0xC0, 0x4C, 0xAF, 0x50));
		_linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Each attach restarts the sweep from the top.
		_startTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0 || getVisibility() != VISIBLE) {
			return;
		}
		// Example: 2000 ms after attach, 2000 mod 1500 is 500, so fraction is one third and the
		// line sits a third of the way down the padded area.
		final float fraction = ((SystemClock.uptimeMillis() - _startTime) % SWEEP_DURATION) / (float) SWEEP_DURATION;
		final float y = getPaddingTop() + height * fraction;
		canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, _linePaint);
		// Requests the next frame; the early return above requests none, so the loop stops while
		// the view is hidden or has no height.
		postInvalidateOnAnimation();
	}
}
