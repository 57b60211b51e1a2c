/*
 * Supervisor version of the visit view. A static factory attaches the argument bundle to a new
 * instance, and the data hook returns a new supervisor-specific visit data object on each call.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.VisitViewFragment;
import ru.pelraro.android.optimum.supervisor.data.SVVisitViewData;

public class SVVisitViewFragment extends VisitViewFragment {

    public static SVVisitViewFragment getInstance(Bundle args){
        SVVisitViewFragment instance = new SVVisitViewFragment();
        instance.setArguments(args);
        return instance;
    }
    
    @Override
    protected SVVisitViewData createData() {
        return new SVVisitViewData();
    }
    
}
