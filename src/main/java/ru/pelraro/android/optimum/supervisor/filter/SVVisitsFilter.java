/*
 * Adds a team filter to the visits filter. The current agent, when there is one, comes first in
 * the choice list, followed by the team members, and getBundle passes the selected ids on under
 * "key_agents".
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.core.filters.VisitsFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class SVVisitsFilter extends VisitsFilter {

    private final MultiEnumerableFilter _filterTeam;

    public SVVisitsFilter(Context ctx) {
        super(ctx);

        final ArrayList<Person> agents = new ArrayList<Person>();
        final Person supervisor = Persons.getAgent();
        if (supervisor != null) {
            agents.add(supervisor);
        }
        agents.addAll(Persons.getTeamMembers());

        _filterTeam = new MultiEnumerableFilter(ctx,
                ctx.getString(R.string.single_agent_filter_caption), agents);
        addFilter(_filterTeam);
    }

    @Override
    public Bundle getBundle() {
        Bundle b = super.getBundle();
        // Creates a bundle when the parent filter supplies none, so the team selection is still
        // passed on.
        if (b == null) {
            b = new Bundle();
        }

        ArrayList<Integer> team = _filterTeam.getSelectedIds();
        // No key is written when getSelectedIds returns null.
        if (team != null) {
            b.putIntegerArrayList("key_agents", team);
        }

        return b;
    }
}
