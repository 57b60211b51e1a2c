/*
 * Shows the image with its normal scale type until a pinch begins, then copies the current image
 * matrix and switches to MATRIX mode, where pinches scale _matrix and one-finger moves translate
 * it. After every change keepInside pulls the image back so it covers the view or sits centred,
 * and _zoom tracks the scale relative to the fitted image. A pinch that ends at zoom 1, a
 * non-matrix scale type, or a new drawable while the fit option is on returns the view to the
 * fitted display.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with two fingers (up to the max zoom) and dragged while zoomed.
 * Unzoomed it shows the image with the scale type that was set; a new image resets the zoom when
 * the image is loaded with Picasso's fit().
 */
public class TouchImageView extends AppCompatImageView {

	/**
	 * Valid only in MATRIX mode; it is reloaded from the fitted image matrix when a pinch starts
	 * from the fitted display.
	 */
	private final Matrix _matrix = new Matrix();
	private final ScaleGestureDetector _scaleDetector;
	private ScaleType _fitScaleType = ScaleType.FIT_CENTER;
	private float _maxZoom = 3f;
	/**
	 * 1 means the fitted size; dragging and blocking the parent's touch handling happen only above
	 * 1.
	 */
	private float _zoom = 1f;
	private boolean _usePicassoImageFit;
	private float _lastX;
	private float _lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Field initialisers run after the super constructor, which may have set a scale type from
		// the layout attributes; reading it back keeps that type as the fit type.
		_fitScaleType = getScaleType();
	}

	public void setMaxZoom(float maxZoom) {
		_maxZoom = maxZoom;
	}

	public void setUsePicassoImageFit(boolean usePicassoImageFit) {
		_usePicassoImageFit = usePicassoImageFit;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// MATRIX is never stored as the fit type, so resetZoom always has a real fit type to go
		// back to.
		if (scaleType != ScaleType.MATRIX) {
			_fitScaleType = scaleType;
			_zoom = 1f;
		}
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// _fitScaleType is still null while the super constructor runs, before the field
		// initialisers.
		if (_usePicassoImageFit && _fitScaleType != null)
			resetZoom();
	}

	private void resetZoom() {
		_zoom = 1f;
		// Calls super to skip this class's override; the image view then places the image by the
		// fit type and ignores _matrix.
		super.setScaleType(_fitScaleType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);

		// The scale detector sees every event first, so a pinch is tracked even while the switch
		// below handles the same event.
		_scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_lastX = event.getX();
				_lastY = event.getY();
				// When zoomed, the parent may not intercept, so the drag moves the image instead
				// of scrolling a parent.
				if (_zoom > 1f)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves only with one finger and no pinch running, by the distance since the last
				// event.
				if (_zoom > 1f && !_scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					_matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
					keepInside();
					setImageMatrix(_matrix);
				}
				// Updated on every move, unzoomed too, so a drag that starts after a zoom does not
				// jump.
				_lastX = event.getX();
				_lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the finger left on the screen continues the drag from its own position
				int index = event.getActionIndex() == 0 ? 1 : 0;
				_lastX = event.getX(index);
				_lastY = event.getY(index);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Gives the parent back its touch handling when the gesture ends.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Consumes every event while an image is shown, so this view receives the whole gesture.
		return true;
	}

	/**
	 * Moves the zoomed image so that no empty space shows where the image is larger than the view,
	 * and centres it on an axis where it is smaller.
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		// The drawable's bounds, mapped through the matrix, give where the image lies on screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		_matrix.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		_matrix.postTranslate(dx, dy);
	}

	private static float shift(float start, float end, float viewSize) {
		float size = end - start;
		// Smaller than the view, the image moves to the middle: view 100, image from 10 to 70
		// gives (100 - 60) / 2 - 10 = 10, so it ends at 20..80.
		if (size <= viewSize)
			return (viewSize - size) / 2 - start;
		// Larger than the view, a gap is closed at the start (20..220 moves by -20) or at the end
		// (-150..50 in a view of 100 moves by 50).
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (getScaleType() != ScaleType.MATRIX) {
				// start from the matrix the fit scale type gives, so the image does not jump
				_matrix.set(getImageMatrix());
				TouchImageView.super.setScaleType(ScaleType.MATRIX);
			}
			// A pinch always blocks parent interception, even when it starts at zoom 1.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			// Clamped to 1..max, and the factor is recomputed so the matrix scales only as far as
			// the clamp allows: zoom 2.8 × 1.2 = 3.36 becomes 3, factor 3 / 2.8 ≈ 1.07.
			float zoom = Math.max(1f, Math.min(_maxZoom, _zoom * factor));
			factor = zoom / _zoom;
			_zoom = zoom;
			// Scales around the fingers' focus point, so the spot between them stays in place.
			_matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			keepInside();
			setImageMatrix(_matrix);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Back at the fitted size, the view returns to the fit scale type and leaves MATRIX
			// mode.
			if (_zoom <= 1f)
				resetZoom();
		}
	}
}
