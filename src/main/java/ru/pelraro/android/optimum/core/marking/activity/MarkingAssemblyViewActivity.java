/*
 * Hosts the assembly list screen. It takes its title from a string resource, hides the save
 * button, and builds MarkingAssemblyListFragment from the launch arguments.
 */
package ru.pelraro.android.optimum.core.marking.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.fragment.MarkingAssemblyListFragment;

public class MarkingAssemblyViewActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.assembly_activity_header);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle arguments) {
        // The activity's launch arguments are passed unchanged to the fragment.
        return MarkingAssemblyListFragment.getInstance(arguments);
    }

}
