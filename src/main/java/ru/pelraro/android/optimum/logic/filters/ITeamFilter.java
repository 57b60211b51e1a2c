/*
 * Filter that also exposes the selected agent and a collection of integers for the selected
 * agents.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Collection;

import ru.pelraro.android.optimum.logic.Person;

public interface ITeamFilter extends IFilter {

	Person getSelectedAgent();
	Collection<Integer> getSelectedAgents();
}
