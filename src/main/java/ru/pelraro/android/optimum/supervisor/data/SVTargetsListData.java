package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.data.TargetsListData;
import ru.pelraro.android.optimum.logic.targets.Target;

/**
 * Targets of the team chosen under "key_team"; without a team, all targets of the base list.
 */
public class SVTargetsListData extends TargetsListData {

	private ArrayList<Integer> _team;

	@Override
	public void init(Bundle extras) {
		_team = extras.getIntegerArrayList("key_team");
		super.init(extras);
	}

	@Override
	protected boolean checkFilters(Target target) {
		if (_team != null && !_team.isEmpty()) {
			boolean found = false;
			for (Integer agentId : _team) {
				if (target.containsAgent(agentId)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return super.checkFilters(target);
	}
}
