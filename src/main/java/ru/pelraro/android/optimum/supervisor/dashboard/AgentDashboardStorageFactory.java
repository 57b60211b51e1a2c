/*
 * Keeps a context and an agent id and returns a new AgentDashboardStorage for them on each
 * createStorage call, so every storage builds its own card list.
 */
package ru.pelraro.android.optimum.supervisor.dashboard;

import android.content.Context;

import ru.pelraro.android.optimum.core.dashboard.IDashboardStorage;
import ru.pelraro.android.optimum.core.dashboard.IDashboardStorageFactory;

public class AgentDashboardStorageFactory implements IDashboardStorageFactory
{
    private Context _context;
    private int _agentId;

    public AgentDashboardStorageFactory(Context context, int agentId)
    {
        _context = context;
        _agentId = agentId;
    }

    @Override
    public IDashboardStorage createStorage()
    {
        return new AgentDashboardStorage(_context, _agentId);
    }
}
