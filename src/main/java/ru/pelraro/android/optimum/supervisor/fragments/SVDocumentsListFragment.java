/*
 * Documents list for the supervisor: only a factory that sets the given arguments on the core
 * documents list fragment, which reads them.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.DocumentsListFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;

/**
 * Supervisor variant of the documents list (Documents tab, agent view, visit view). The team
 * ("key_team"), agent ("agent_id") and visit keys of its arguments are read by the core list's
 * data, which marks the documents of other agents with their agent.
 */
public class SVDocumentsListFragment extends DocumentsListFragment
{
    public static ProgressFragment getInstance(Bundle args)
    {
        SVDocumentsListFragment instance = new SVDocumentsListFragment();
        instance.setArguments(args);

        return instance;
    }
}
