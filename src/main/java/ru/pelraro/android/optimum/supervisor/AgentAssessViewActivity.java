/*
 * Hosts the agent assessment view as a filtered list screen, with an AgentAssessFilter and an
 * AgentAssessViewFragment created through the base activity's hooks. A filter change restarts the
 * fragment's loader with the given arguments, and a result for request code 11000 restarts it with
 * the merged filter bundle. Search is disabled, so the search callbacks do nothing.
 */
package ru.pelraro.android.optimum.supervisor;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.BaseListActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.supervisor.filter.AgentAssessFilter;
import ru.pelraro.android.optimum.supervisor.fragments.AgentAssessViewFragment;

public class AgentAssessViewActivity extends BaseListActivity {
    @Override
    protected TabType getTabType() {
        return TabType.SupervisorAgentAssess;
    }

    @Override
    protected ProgressFragment createFragment(Bundle arguments) {
        return AgentAssessViewFragment.getInstance(arguments);
    }

    @Override
    public Bundle getFilterBundle() {
        // Intent extras under KEY_BUNDLE go in first and the filter's bundle second, so a filter
        // key with the same name replaces the value passed in the intent.
        Bundle bundle = new Bundle();

        Bundle b = getIntent().getBundleExtra("KEY_BUNDLE");
        if(b != null)
            bundle.putAll(b);

        if(getFilter() != null)
            bundle.putAll(getFilter().getBundle());

        return bundle;
    }

    @Override
    protected CompositeFilter createFilter() {
        return new AgentAssessFilter(this);
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {
        // The cast assumes the current fragment is the one built by createFragment.
        AgentAssessViewFragment frg = (AgentAssessViewFragment) getCurrentFragment();
        frg.startLoader(args);
    }

    @Override
    protected void notifySearchChanged(String query) {

    }

    @Override
    protected void notifySearchById(int id) {

    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    /**
     * Unlike notifyFilterChanged, this rebuilds the arguments through getFilterBundle, so the
     * intent extras are kept along with the filter. Other request codes go to the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Filter screen result: reload with the updated filter
        if (requestCode == 11000)
            ((AgentAssessViewFragment) getCurrentFragment()).startLoader(getFilterBundle());
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
