/*
 * Counts messages by status over a configured period, for a dashboard chart card. init loads
 * messages for the period and type stored in the card preferences and tallies them per status. The
 * getters then fold those tallies into active, done and cancelled groups.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;
import android.util.SparseArray;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MessagesChartWidgetData extends InitableImpl {
	/**
	 * Maps a message status to how many loaded messages have it; a status never seen reads as 0
	 * through get with a default.
	 */
	private SparseArray<Integer> _counters;

	public MessagesChartWidgetData() {
		_counters = new SparseArray<Integer>();
	}

	@Override
	public void init(Bundle args) {
		DashboardCardPrefs prefs = new DashboardCardPrefs(5007);
		DatePeriod period = DatePeriod.create(prefs.getInt("period"));
		int type = prefs.getInt("key_type", -1);
		
		for (Message message : Messages.loadMessages(period.getStart(), period.getEnd(),
				type, -1, -1)) {
			int status = message.status();
			// With the default of 0, the first message of a status starts its count at 1.
			_counters.put(status, _counters.get(status, 0) + 1);
		}
	}
	
	public int getActiveCount() {
		return _counters.get(Attributes.Value.enSCreated, 0)
			+ _counters.get(Attributes.Value.enSDefer, 0)
			+ _counters.get(Attributes.Value.enSProcessing, 0);
	}
	
	public int getDoneCount() {
		return _counters.get(Attributes.Value.enSDone, 0);
	}
	
	public int getCancelCount() {
		return _counters.get(Attributes.Value.enSReject, 0) + _counters.get(Attributes.Value.enSDeleted, 0);
	}
	
	public int getPercent() {
		// The float total makes the division fractional: 2 active, 3 done and 1 cancelled give
		// (3+1)/6*100 = 66.7, which rounds to 67. With no messages, 0/0f is NaN and Math.round
		// returns 0.
		float total = getActiveCount() + getDoneCount() + getCancelCount();
		return Math.round((getDoneCount() + getCancelCount()) / total * 100);
	}
	
	public boolean isEmpty() {
		return getDoneCount() == 0 && getCancelCount() == 0 && getActiveCount() == 0;
	}
}
