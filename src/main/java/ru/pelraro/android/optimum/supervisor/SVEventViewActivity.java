/*
 * Reuses the shared event view screen but fills it with the supervisor event fragment, passing the
 * given arguments through unchanged.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.EventViewActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SVEventViewFragment;

public class SVEventViewActivity extends EventViewActivity
{
    @Override
    protected Fragment createFragment(Bundle arguments)
    {
        return SVEventViewFragment.getInstance(arguments);
    }
}
