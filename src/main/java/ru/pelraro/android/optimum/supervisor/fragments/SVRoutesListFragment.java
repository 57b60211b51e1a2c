/*
 * Supervisor version of the routes list. It is built by a static factory that attaches its
 * arguments, and it answers false to temporary coordinate updates for every person.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.RoutesListFragment;
import ru.pelraro.android.optimum.logic.Person;

public class SVRoutesListFragment extends RoutesListFragment {

    @Override
    protected boolean canUpdateTemporaryCoordinates(Person person) {
        return false;
    }

    public static SVRoutesListFragment getInstance(Bundle args){
        SVRoutesListFragment fragment = new SVRoutesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
