/*
 * Wait screen built in code: a spinner above a message. It closes at once if FaithfulTimeManager
 * already has the real time; otherwise it registers itself as the listener and closes when
 * timeReceived arrives. Back stops the whole application instead of returning to a screen that
 * would run without the real time.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;

/**
 * Waits until the real time is known (from GPS or an NTP server) when the work time must be
 * checked against it; the application cannot be used before. Divergent device time is reported
 * afterwards by the faithful time extension on the screen the user returns to.
 */
public class FaithfulTimeActivity extends AppCompatActivity implements FaithfulTimeManager.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts 16 dp to pixels by the screen density, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(this));
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.faithful_time_waiting);
        layout.addView(message);
        setContentView(layout);

        FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(getApplicationContext());
        if (timeManager.hasFaithfulTime()) {
            finish();
        } else {
            timeManager.requestFaithfulTime(this);
        }
    }

    @Override
    public void timeReceived(boolean isDivergence) {
        // finish is posted to the UI thread, so the call works from whatever thread the manager
        // reports on. The divergence flag is not used here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Without the real time the application cannot be used.
     */
    @Override
    public void onBackPressed() {
        AppRunner.stopApplication(this);
    }
}
