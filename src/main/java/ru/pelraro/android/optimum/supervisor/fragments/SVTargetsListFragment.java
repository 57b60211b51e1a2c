/*
 * Supervisor version of the targets list. A static factory attaches the argument bundle, and the
 * data hook is overridden to return a new supervisor-specific targets data object on each call.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.TargetsListFragment;
import ru.pelraro.android.optimum.supervisor.data.SVTargetsListData;

public class SVTargetsListFragment extends TargetsListFragment {

    public static ProgressFragment getInstance(Bundle args){
        SVTargetsListFragment fragment = new SVTargetsListFragment();
        fragment.setArguments(args);
        return fragment;        
    }
    
    @Override
    protected SVTargetsListData createData() {
        return new SVTargetsListData();
    }
}
