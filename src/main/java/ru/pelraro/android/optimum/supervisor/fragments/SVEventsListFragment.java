/*
 * Supervisor version of the events list. A static factory builds it with its arguments, and two
 * overrides supply an adapter with the responsible field made visible and a supervisor-specific
 * data object.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.EventsListFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.listitems.EventsListAdapter;
import ru.pelraro.android.optimum.supervisor.data.SVEventsListData;

public class SVEventsListFragment extends EventsListFragment
{

    public static ProgressFragment getInstance(Bundle args)
    {
        SVEventsListFragment instance = new SVEventsListFragment();
        // Arguments set through setArguments are kept by the framework when the fragment is
        // recreated, so the caller's bundle outlives configuration changes.
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected EventsListAdapter createAdapter()
    {
        final EventsListAdapter adapter = new EventsListAdapter(getActivity());
        adapter.setResponsibleVisible(true);
        return adapter;
    }

    @Override
    protected SVEventsListData createData()
    {
        return new SVEventsListData();
    }

}
