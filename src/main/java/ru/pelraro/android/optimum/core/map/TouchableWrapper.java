/*
 * Watches touches as they pass through to the child map and reports a long press. ACTION_DOWN
 * posts a delayed runnable. Moving beyond the touch slop, a second finger, lifting the finger or
 * cancelling removes it. The runnable fires only if the finger stays nearly still for the system
 * long-press timeout.
 */
package ru.pelraro.android.optimum.core.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around a map that tells of a long press on it, while every touch still goes on to the map.
 */
public class TouchableWrapper extends FrameLayout {

	public interface OnLongClickListener {
		void onLongClick();
	}

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final int _touchSlop;
	private OnLongClickListener _longClickListener;
	private float _downX, _downY;

	/**
	 * Runs on the main looper; with no listener set it does nothing.
	 */
	private final Runnable _longPress = new Runnable() {
		@Override
		public void run() {
			if (_longClickListener != null) {
				_longClickListener.onLongClick();
			}
		}
	};

	public TouchableWrapper(Context context) {
		this(context, null);
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLongClickListener(OnLongClickListener listener) {
		_longClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_downX = ev.getX();
				_downY = ev.getY();
				// The system long-press timeout keeps the delay the same as for other views.
				_handler.postDelayed(_longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement within the slop, for example jitter of a few pixels, keeps the press
				// alive.
				if (Math.abs(ev.getX() - _downX) > _touchSlop || Math.abs(ev.getY() - _downY) > _touchSlop) {
					_handler.removeCallbacks(_longPress);
				}
				break;
			// A second finger, for example a pinch zoom, is not a long press.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_handler.removeCallbacks(_longPress);
				break;
		}
		// The event is never consumed here, so the map pans and zooms as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes a pending press so the listener is not called after the view leaves the window.
		_handler.removeCallbacks(_longPress);
		super.onDetachedFromWindow();
	}
}
