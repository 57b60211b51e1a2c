/*
 * Turns a completed pinch on one view into a single column change. The finger span at the start of
 * the gesture is compared with the span at its end, and a change of 200px or more fires one
 * callback.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Изменение количества колонок в галерее по скейл-жесту.
 */
public class ScaleGesture implements View.OnTouchListener {
    private ScaleGestureDetector _scaleDetector;
    private View _view;
    private ScaleChangeListener _listener;

    public ScaleGesture(Context context) {
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public void registerFor(View view, ScaleChangeListener listener) {
        _view = view;
        _listener = listener;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        _scaleDetector.onTouchEvent(event);
        // Returning false leaves the event to the view's own touch handling, so the list still
        // scrolls.
        return false;
    }

    class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float _start;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _start = detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (_listener == null)
                return;
            // Fingers 600px apart at the start and 350px at the end give 250, a pinch in, which
            // calls onIncreaseScale. A spread to 850px gives -250 and calls onReduceScale, and
            // smaller changes do nothing.
            double delta = _start - detector.getCurrentSpan();
            if (delta >= 200) {
                _listener.onIncreaseScale();
            }
            if (delta <= -200) {
                _listener.onReduceScale();
            }
        }
    }

    public interface ScaleChangeListener {
        void onIncreaseScale();

        void onReduceScale();
    }
}
