/*
 * Turns a two-finger pinch on a view into one of two callbacks by storing the span between the
 * fingers when the pinch starts and comparing it with the span when it ends. A drop of at least
 * 200 pixels calls onIncreaseScale, a rise of at least 200 calls onReduceScale, and smaller
 * changes call nothing.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ScaleGesture implements View.OnTouchListener {

    private View _view;

    private ScaleChangeListener _listener;

    private ScaleGestureDetector _scaleDetector;

    class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float _start;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            _start = detector.getCurrentSpan();
            return true;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // For example, a start of 500 and an end of 250 give 500 - 250 = 250, which is at
            // least 200, so onIncreaseScale is called.
            if (_listener == null) return;

            float current = detector.getCurrentSpan();

            if (_start - current >= 200)
                _listener.onIncreaseScale();
            if (_start - current <= -200)
                _listener.onReduceScale();

        }

    }

    public ScaleGesture(Context context) {

        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());

    }



    public void registerFor(View view, ScaleChangeListener listener) {

        _view = view;
        _listener = listener;

        // Replaces any touch listener already set on the view.
        _view.setOnTouchListener(this);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        _scaleDetector.onTouchEvent(event);

        // Returning false leaves the event to the view's own handling as well.
        return false;
    }

    public interface ScaleChangeListener {

        void onIncreaseScale();
        void onReduceScale();

    }
}
