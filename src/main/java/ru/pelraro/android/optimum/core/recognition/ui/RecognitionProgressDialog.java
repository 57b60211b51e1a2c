/*
 * A progress dialog for recognition with a custom layout: a horizontal bar with a percent label,
 * or a spinning circle instead, plus a message, an optional animation and an optional elapsed-time
 * line. Setters called before `onCreate` only store values in fields, and `onCreate` copies them
 * onto the inflated views. After that, setters write straight to the views. `showTimer` starts a
 * once-a-second main-thread tick that appends the time passed to the message, and `onStop` cancels
 * it.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;

public class RecognitionProgressDialog extends AlertDialog {

    private Context _context;

    private ProgressBar _progressBar;
    private TextView _messageView;
    private ProgressBar _progressCircle;
    private TextView _progressPercent;

    /**
     * These fields hold the settings until the views exist. After `onCreate`, the bar-backed
     * setters no longer update them, and the getters read the bar instead.
     */
    private int _max = 100;
    private int _progress = 0;
    private boolean _indeterminate = false;
    private CharSequence _message = "";
    private boolean _progressVisible = true;
    private boolean _showAnimation = false;
    private View _progressAnimation;
    /**
     * The start time in `elapsedRealtime` milliseconds. 0 or less means no time line and no
     * repeating tick.
     */
    private long _timerStartMillis = 0;
    private final Handler _timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable _timerTick = new Runnable() {
        @Override
        public void run() {
            updateMessage();
            // The tick reposts itself only while a timer is set and the dialog is showing. Hiding
            // the dialog therefore stops the chain after one more run.
            if (_timerStartMillis > 0 && isShowing()) {
                _timerHandler.postDelayed(this, 1000);
            }
        }
    };

    public RecognitionProgressDialog(Context context) {
        super(context);
        _context = context;
    }

    public RecognitionProgressDialog(Context context, int theme) {
        super(context, theme);
        _context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        View progressDialogView = LayoutInflater.from(_context).inflate(R.layout.recognition_progress_dialog, null);

        _progressBar = (ProgressBar)progressDialogView.findViewById(R.id.progress);
        _progressCircle = (ProgressBar)progressDialogView.findViewById(R.id.progressCircle);
        _messageView = (TextView)progressDialogView.findViewById(R.id.message);
        _progressPercent = (TextView)progressDialogView.findViewById(R.id.progress_percent);
        _progressAnimation = progressDialogView.findViewById(R.id.progressAnimation);

        // `setView` runs before `super.onCreate`, where `AlertDialog` builds its content from the
        // view that was set.
        setView(progressDialogView);

        _progressBar.setMax(_max);
        _progressBar.setProgress(_progress);
        _progressBar.setIndeterminate(_indeterminate);
        _messageView.setText(_message);
        // This refreshes the percent label from the bar that was just configured, so the label
        // matches any progress set before showing.
        onProgressChanged();
        updateProgressVisible();
        updateShowAnimation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Removes any pending tick so the handler holds no callback after the dialog stops.
        _timerHandler.removeCallbacks(_timerTick);
        super.onStop();
    }

    private void updateShowAnimation()
    {
        _progressAnimation.setVisibility(_showAnimation ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the recognition animation above the progress.
     */
    public void setShowAnimation(boolean show)
    {
        _showAnimation = show;
        if (_progressAnimation != null) {
            updateShowAnimation();
        }
    }

    /**
     * Shows the time passed since startMillis (a SystemClock.elapsedRealtime() value) under the
     * message, updated every second; 0 shows no time.
     */
    public void showTimer(long startMillis)
    {
        _timerStartMillis = startMillis;
        // Removing any pending tick before posting keeps a single tick chain when `showTimer` is
        // called repeatedly. The first update happens on the next main-loop pass.
        _timerHandler.removeCallbacks(_timerTick);
        _timerHandler.post(_timerTick);
    }

    private void updateMessage()
    {
        if (_messageView == null) {
            return;
        }
        // Without a timer, only the plain message is shown. This also clears a time line left from
        // an earlier timer.
        if (_timerStartMillis <= 0) {
            _messageView.setText(_message);
            return;
        }
        // Elapsed whole seconds, truncated. Example: a start of 5000 ms and a current clock of
        // 65500 ms give 60500 / 1000 = 60 seconds.
        int seconds = (int) ((SystemClock.elapsedRealtime() - _timerStartMillis) / 1000);
        _messageView.setText(_message + "\n" + _context.getString(R.string.recognition_time_spent,
                RecognitionCoreHelper.formatTimeSpent(seconds)));
    }

    private void onProgressChanged()
    {
        // Prints the raw progress value followed by a percent sign. This reads as a percentage
        // only with the default max of 100.
        _progressPercent.setText(String.format("%d%%", getProgress()));
    }

    private void updateProgressVisible()
    {
        _progressBar.setVisibility(_progressVisible ? View.VISIBLE : View.GONE);
        _progressPercent.setVisibility(_progressVisible ? View.VISIBLE : View.GONE);
        // The circle is the opposite of the bar, so exactly one of the two is visible.
        _progressCircle.setVisibility(_progressVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Gets the current progress.
     *
     * @return the current progress
     */
    public int getProgress() {
        if (_progressBar != null) {
            return _progressBar.getProgress();
        }
        return _progress;
    }

    /**
     * Sets the current progress.
     * @param progress The current progress.
     */
    public void setProgress(int progress) {
        // Once the bar exists, the value goes to the bar and the percent label is refreshed.
        // Before that, it is stored for `onCreate` to apply.
        if (_progressBar != null) {
            _progressBar.setProgress(progress);
            onProgressChanged();
        } else {
            _progress = progress;
        }
    }

    /**
     * Sets the maximum allowed progress value.  The default value is 100.
     *
     * @param max
     *            The maximum value that this dialog can use.
     */
    public int getMax() {
        if (_progressBar != null) {
            return _progressBar.getMax();
        }
        return _max;
    }

    public void setMax(int max) {
        // After creation, the max goes only to the bar. Before creation, it is stored for
        // `onCreate`.
        if (_progressBar != null) {
            _progressBar.setMax(max);
        } else {
            _max = max;
        }
    }

    public boolean getProgressVisible()
    {
        return _progressVisible;
    }

    public void setProgressVisible(boolean visible)
    {
        // An unchanged value returns early, so the views are not touched.
        if (_progressVisible == visible)
            return;

        _progressVisible = visible;
        if (_progressBar != null) {
            updateProgressVisible();
        }
    }

    /**
     * Change the indeterminate mode of the progress bar.
     *
     * @param indeterminate The new state of the indeterminate mode
     */
    public boolean isIndeterminate() {
        if (_progressBar != null) {
            return _progressBar.isIndeterminate();
        }
        return _indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        // Same pattern as `setMax`: the bar when it exists, otherwise the field that `onCreate`
        // applies.
        if (_progressBar != null) {
            _progressBar.setIndeterminate(indeterminate);
        } else {
            _indeterminate = indeterminate;
        }
    }

    @Override
    public void setMessage(CharSequence message)
    {
        _message = message;
        // The message is stored first so timer ticks keep using it. Before `onCreate`,
        // `updateMessage` returns early and `onCreate` sets the stored text.
        updateMessage();
    }
}
