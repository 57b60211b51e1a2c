/*
 * Event view fragment whose createData supplies SVEventViewData, which adds the category property
 * to the shown event.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.EventViewFragment;
import ru.pelraro.android.optimum.supervisor.data.SVEventViewData;

public class SVEventViewFragment extends EventViewFragment {
    /**
     * Creates the fragment with the given bundle set as its arguments.
     */
    public static Fragment getInstance(Bundle bundle) {
        SVEventViewFragment f = new SVEventViewFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected SVEventViewData createData() {
        return new SVEventViewData();
    }
}
