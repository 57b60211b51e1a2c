package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.data.EventsListData;

/**
 * Events of the team given under "key_team"; without a team, the agent of the base list.
 */
public class SVEventsListData extends EventsListData {

	@Override
	protected ArrayList<Integer> getAgentsList(Bundle bundle) {
		ArrayList<Integer> team = bundle.getIntegerArrayList("key_team");
		return team != null ? team : super.getAgentsList(bundle);
	}
}
