/*
 * Shared base for education list screens: it hosts an EducationItemsListFragment and forwards
 * filter changes, text search and id search to it. Subclasses supply the title and filter and may
 * adjust the args before the fragment is built.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.EducationItemsListFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;

public abstract class EducationListActivity extends BaseListActivity {

    @Override
    protected ProgressFragment createFragment(Bundle bundle) {
        // Subclasses such as the courses list add their own args and then call this.
        return EducationItemsListFragment.newInstance(bundle);
    }

    @Override
    protected void notifyFilterChanged(Bundle bundle) {

        // Each forwarding method casts the current fragment, so a subclass that replaces
        // createFragment must still return an EducationItemsListFragment.
        EducationItemsListFragment fragment =
                (EducationItemsListFragment) getCurrentFragment();
        fragment.startLoader(bundle);
    }

    @Override
    protected void notifySearchChanged(String text) {

        EducationItemsListFragment fragment =
                (EducationItemsListFragment) getCurrentFragment();
        fragment.searchQuery(text);
    }

    @Override
    protected void notifySearchById(int id) {

        EducationItemsListFragment fragment =
                (EducationItemsListFragment) getCurrentFragment();
        fragment.searchById(id);
    }

}
