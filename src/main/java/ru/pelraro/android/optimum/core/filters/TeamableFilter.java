/*
 * Adds a team member choice to another composite filter: the child's filters are copied in with
 * addAll, and then a multi-select list of the agent, the team members and, when requested, the
 * inactive members is registered under KEY_TEAM.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class TeamableFilter extends CompositeFilter {

	private boolean _showInactive  = false;
	
	public TeamableFilter(Context main, Bundle bundle, CompositeFilter child, boolean showInactive) {
		// The flag is set before init, so it is already in place for any setup that init starts;
		// the three-argument constructor passes false.
		_showInactive = showInactive;
		addAll(child);
		init(main, bundle);		
	}
	
	public TeamableFilter(Context main, Bundle bundle, CompositeFilter child) {
		this(main, bundle, child, false);
	}
	

    public static final String KEY_TEAM = "key_team";
	@Override
	protected void createFilters(Context main) {
    	// The agent comes first if present, then the team, then inactive members; for example, one
    	// agent, two members and one inactive member with the flag on give four persons.
    	List<Person> exists = new ArrayList<Person>();
    	Person agent = Persons.getAgent();
    	if (agent != null) {
    		exists.add(agent);
    	}
    	exists.addAll(Persons.getTeamMembers());
    	if (_showInactive) {
    		exists.addAll(Persons.getInactiveMembers());
    	}
    	addFilter(KEY_TEAM, new MultiEnumerableFilter(main,
    			main.getString(R.string.single_agent_filter_caption), exists));
	}

}
