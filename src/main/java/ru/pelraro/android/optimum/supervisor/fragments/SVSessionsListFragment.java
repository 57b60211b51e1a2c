/*
 * Supervisor version of the sessions list. It adds only a static factory that attaches the given
 * argument bundle to a new instance.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.SessionsListFragment;

public class SVSessionsListFragment extends SessionsListFragment {

    public static SVSessionsListFragment getInstance(Bundle args){
        SVSessionsListFragment instance = new SVSessionsListFragment();
        instance.setArguments(args);
        return instance;
    }
}
