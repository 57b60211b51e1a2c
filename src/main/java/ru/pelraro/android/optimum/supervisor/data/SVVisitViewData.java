package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.data.VisitViewData;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Visit of any team member: the agent is the visit's own ("agent_id"), not the current one.
 */
public class SVVisitViewData extends VisitViewData {

	@Override
	protected ArrayList<Integer> getAgentsList(Bundle extras) {
		ArrayList<Integer> agents = new ArrayList<Integer>();
		agents.add(extras.getInt("agent_id", Persons.getAgentId()));
		return agents;
	}
}
