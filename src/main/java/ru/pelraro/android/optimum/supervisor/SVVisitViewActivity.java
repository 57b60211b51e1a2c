/*
 * Supervisor visit view that maps each tab index to a fragment. Index 0 shows the supervisor visit
 * fragment, 1 the documents list and 3 the events list, with the list tabs given a period built
 * from the visit's stored date; any other index uses the base class.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.VisitViewActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SVDocumentsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVEventsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVVisitViewFragment;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * "Information center" for one visit. Displays all info available 
 * for current visit
 */
public class SVVisitViewActivity extends VisitViewActivity
{

	@Override
	public Fragment createFragment(Bundle args, int id)
	{
		final int tabId = getTabId(id);
		switch (tabId)
		{
			case 0:
                return SVVisitViewFragment.getInstance(args);
			case 1:
			    // Writes into the caller's args bundle itself rather than into a new one.
			    args.putBoolean("visit_mode", true);
			    long date = args.getLong("date");
			    // getLong returns 0 when the key is absent, so a missing date leaves no period
			    // set.
			    if (date > 0)
			        args.putSerializable("date_period", 
			            DatePeriod.create(new Date(date)));
			    return SVDocumentsListFragment.getInstance(args);
			case 3:
			    // The events fragment gets a fresh bundle with its own key names, so the visit
			    // values are copied across one key at a time.
			    Bundle bundle = new Bundle();
			    bundle.putInt("key_client", args.getInt("client_id"));
			    long d = args.getLong("date");
			    if (d > 0)
			        bundle.putSerializable("key_date_period", DatePeriod.create(new Date(d)));
			    bundle.putInt("key_agent", args.getInt("agent_id"));
			    bundle.putInt("key_ignore_date_status", 
			        Attributes.Value.ATTRV_EVENT_STATE_PLANNED);
                return SVEventsListFragment.getInstance(bundle);
		}

		return super.createFragment(args, id);
	}
}
