/*
 * Client list for the supervisor: the core clients list fragment with its data supplied by
 * SVClientsListData, and a factory that passes the arguments on.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.ClientsListFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.supervisor.data.SVClientsListData;

/**
 * Supervisor variant of the clients list: the clients of the team given under "key_team", loaded
 * from SVClientsListData.
 */
public class SVClientsListFragment extends ClientsListFragment
{

    public static ProgressFragment getInstance(Bundle args)
    {
        SVClientsListFragment instance = new SVClientsListFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected SVClientsListData createData()
    {
        // Returns a new data object on each call.
        return new SVClientsListData();
    }

}
