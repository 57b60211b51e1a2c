/*
 * Puts the supervisor event fragment inside the shared document view, passing KEY_CREATE_IN_SCRIPT
 * set to true in a new argument bundle.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SVEventViewFragment;

public class SVDocumentViewActivity extends DocumentViewActivity {
    @Override
    protected Fragment createEventViewFragment() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("KEY_CREATE_IN_SCRIPT", true);

        return SVEventViewFragment.getInstance(arguments);
    }
}
