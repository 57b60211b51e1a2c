/*
 * Donut progress view that shows a percentage both as a filled slice and as centre text.
 * setProgress sets negative values to zero with a warning, turns the value into an int through a
 * replaceable Rounder (floor by default), and caps the slice at 100 while the text keeps the
 * rounded value. customize sets the look, starts a Y animation except in the layout editor, and
 * ends with setProgress(0) so the view has data from the start.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;

public class ProgressChart extends PieChart {
    private static final String TAG = "ProgressChart";

    /**
     * Turns a raw progress value into the whole percent that is displayed. setRounder swaps it.
     */
    public interface Rounder {
        int round(float progress);
    }

    private static final Rounder DEFAULT_ROUNDER = new Rounder() {
        public int round(float val) {
            // Floor means 99.9 shows 99, so 100 appears only once progress actually reaches it.
            return (int)Math.floor(val);
        }
    };
    private Rounder _rounder = DEFAULT_ROUNDER;

    private static final int ANIMATION_DURATION = 1400;
    private static final float CENTER_HOLE_SIZE = 70;
    private static final float CENTER_TEXT_SIZE = 10;
    private static final float ROTATION_ANGLE = 270;
    /**
     * %d prints the rounded int and %% a literal percent sign, so 42 becomes "42%".
     */
    private static final String CENTER_TEXT_FORMAT = "%d%%";

    public ProgressChart(Context context) {
        super(context);
        customize();
    }

    public ProgressChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ProgressChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            String msg = String.format(
                    Locale.getDefault(),
                    "Progress value cannot be negative, a value (%f) was set to zero", progress);
            Logger.warn(TAG, msg);
            progress = 0;
        }

        // Rounding comes after the negative check, so the rounder only ever gets values of zero or
        // more.
        int roundedProgress = _rounder.round(progress);

        String str = String.format(Locale.getDefault(), CENTER_TEXT_FORMAT, roundedProgress);
        setCenterText(str);

        List<PieEntry> entries = new ArrayList<>();
        // Only the slices are capped. Progress 130 shows "130%" in the centre but draws slices of
        // 100 and 0.
        if (roundedProgress >= 100) {
            roundedProgress = 100;
        }
        entries.add(new PieEntry(roundedProgress));
        entries.add(new PieEntry(100 - roundedProgress));

        PieDataSet dataSet = new PieDataSet(entries, null);
        // The first colour fills the progress slice and the second the remainder, matching the
        // order of the entries above.
        dataSet.setColors(new int[]{
                ContextCompat.getColor(getContext(), R.color.blue),
                ContextCompat.getColor(getContext(), R.color.blue_light)
        });

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        setData(data);
        invalidate();
    }

    public void setRounder(@NonNull Rounder rounder) {
        this._rounder = rounder;
    }

    private void customize() {
        setUsePercentValues(true);
        getDescription().setEnabled(false);
        setCenterTextSize(CENTER_TEXT_SIZE);
        setCenterTextColor(ContextCompat.getColor(getContext(), R.color.black_pale));
        setDrawHoleEnabled(true);
        setHoleRadius(ProgressChart.CENTER_HOLE_SIZE);
        setHoleColor(Color.TRANSPARENT);
        setRotationAngle(ProgressChart.ROTATION_ANGLE);
        setRotationEnabled(false);
        setHighlightPerTapEnabled(false);

        // isInEditMode is true in the layout editor preview, which skips the animation.
        if (!isInEditMode()) {
            animateY(ANIMATION_DURATION, Easing.EasingOption.EaseInOutQuad);
        }

        getLegend().setEnabled(false);
        // Field initializers have already run at this point, so _rounder is the floor rounder.
        // This call gives the view a 0% ring straight away.
        setProgress(0);
    }
}
