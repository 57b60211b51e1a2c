/*
 * Supervisor entry screen that shows an empty fragment and launches AuditCommonActivity as soon as
 * it is created.
 */
package ru.pelraro.android.optimum.supervisor;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseSingleActivity;

/**
 * Supervisor start activity that redirects to the audit activity.
 *
 */
public class StartActivity extends BaseSingleActivity {
    @Override
    protected String getName() {
        return getString(R.string.btn_supervisor_audit);
    }

    @Override
    protected Fragment createFragment(Bundle arguments) {
        return new EmptyFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including recreation after a configuration change, so the
        // audit screen is started again each time. Nothing finishes this activity, so it stays
        // beneath the audit screen.
        Intent intent = new Intent(this, AuditCommonActivity.class);
        startActivity(intent);
    }

    /**
     * Fragment with nothing inside.
     *
     */
    public static class EmptyFragment extends Fragment {
    }
}
