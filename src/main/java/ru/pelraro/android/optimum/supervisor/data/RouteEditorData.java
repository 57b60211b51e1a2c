/*
 * Decides whether the supervisor route editor may be edited: init caches a flag from agent
 * settings, and isReadOnly combines it with the tab and day state on every call.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RouteEditorData extends InitableImpl {

    private boolean _isReadOnly = true;

    @Override
    public void init(Bundle arguments) {
        // Editing is allowed only if the agent attribute is true (missing counts as false) or
        // there is a single team; before init runs, the field stays read-only.
        _isReadOnly = !(Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_OTHER_DOCS_LOADING_PERIOD, false) ||
            Persons.isSingleTeam());
    }

    public boolean isReadOnly() {
        TabsManager tabsManager = Services.getTabsManager();
        DayManager dayManager = DayManager.getInstance();
        return _isReadOnly || !tabsManager.isTabEditable(TabType.SupervisorRoutesEditor)
                || dayManager.isReadOnly();
    }
}
