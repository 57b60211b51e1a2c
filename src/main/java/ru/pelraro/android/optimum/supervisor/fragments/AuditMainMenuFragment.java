/*
 * Main menu for the audit screens. When inherited filters are enabled in settings, it copies the
 * current filter bundle of the hosting AuditCommonActivity into the intent's KEY_BUNDLE extra
 * before the base class starts the activity; the host must be an AuditCommonActivity, or the cast
 * fails.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;

public class AuditMainMenuFragment extends MainMenuFragment {

    public static AuditMainMenuFragment newInstance() {
        return new AuditMainMenuFragment();
    }

    @Override
    protected void startActivityOnItemClick(TabType type, Intent intent) {
        AuditCommonActivity activity = ((AuditCommonActivity) getActivity());

        final SettingsManager sm = new SettingsManager(activity);
        if (sm.isInheritFilters()) {
            Bundle args = intent.getBundleExtra("KEY_BUNDLE");
            if (args == null) {
                args = new Bundle();
                intent.putExtra("KEY_BUNDLE", args);
            }
            Bundle filterBundle = activity.getExtraFilterBundle();
            if (type == TabType.Routes) {
                // Routes screens receive every inherited filter except key_agent. The removal acts
                // on the bundle returned by the activity.
                filterBundle.remove("key_agent");
            }

            args.putAll(filterBundle);
        }

        super.startActivityOnItemClick(type, intent);
    }
}
