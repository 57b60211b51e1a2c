/*
 * Supervisor routes list and map built on the shared base fragment. Temporary coordinate updates
 * are turned off for every person.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.RoutesListMapFragment;
import ru.pelraro.android.optimum.logic.Person;

public class SVRoutesListMapFragment extends RoutesListMapFragment {

    public static SVRoutesListMapFragment getInstance(Bundle args) {
        SVRoutesListMapFragment fragment = new SVRoutesListMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean canUpdateTemporaryCoordinates(Person person) {
        return false;
    }
}
