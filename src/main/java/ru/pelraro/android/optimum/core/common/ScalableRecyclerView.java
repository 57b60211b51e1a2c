package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * RecyclerView со скалированием (увеличением/уменьшением размера элементов)
 */
public class ScalableRecyclerView extends RecyclerView {
    /**
     * Слушатель изменения размера. Методы этого интерфейса вызываются при изменении размера контролов 
     */
    public interface ScaleChangeListener {
        /**
         * Вызывается при увеличении размеров контролов в RecyclerView
         */
        public void onIncreaseScale();

        /**
         * Вызывается при уменьшении размеров контролов в RecyclerView.
         */
        public void onReduceScale();
    }

    private ScaleChangeListener _listener;
    private ScaleGestureDetector _scaleDetector;

    public ScalableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public ScalableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public ScalableRecyclerView(Context context) {
        super(context);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    /**
     * Установка слушателя изменения размера. При скалировании (щипке) вызываются методы
     * слушателя
     * @param listener слушатель изменения размера. Если null, то изменение размера контролов не происхлдит. 
     */
    public void setOnScaleChangeListener(ScaleChangeListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event first, and scrolling still works because the event is
        // always passed on.
        _scaleDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    /**
     * Compares the finger span at the start and end of a pinch and fires at most one listener call
     * per gesture.
     */
    class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float _start;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true keeps the gesture active without consuming intermediate steps; only
            // the total change matters.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _start = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (_listener != null) {
                // Positive when fingers moved together. Example: span 600 down to 350 gives diff
                // 250, an increase; 300 up to 550 gives -250, a reduction; any change under 200
                // pixels fires nothing.
                double diff = _start - detector.getCurrentSpan();
                if (diff >= 200)
                    _listener.onIncreaseScale();
                if (diff <= -200)
                    _listener.onReduceScale();
            }
        }
    }
};
