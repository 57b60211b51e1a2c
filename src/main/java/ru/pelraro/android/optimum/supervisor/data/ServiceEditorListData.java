/*
 * Loads the route services of an agent from tomorrow onward, optionally narrowed to one client,
 * for the services editor, and marks removed services inactive in storage. init must run before
 * getList, and the tomorrow date it computes is both the query's bound and the value offered to
 * editors.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.RouteServiceItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.supervisor.filter.ServicesEditorFilter;
import ru.pelraro.android.optimum.supervisor.fragments.AgentListFragment;

/**
 * Active cyclic visit services of the selected agent, optionally of one client, that have not
 * ended before tomorrow; new and edited services may start no earlier than tomorrow.
 */
public class ServiceEditorListData extends InitableImpl {

	private int _agentId = -1;
	private Date _tomorrowDate;
	private ArrayList<RouteServiceItem> _list;

	@Override
	public void init(Bundle args) {
		int clientId = -1;
		if (args != null) {
			// A missing agent or client id stays -1 and is passed to the query as it is.
			_agentId = args.getInt(AgentListFragment.KEY_SELECTED_AGENT, -1);
			clientId = args.getInt(ServicesEditorFilter.KEY_CLIENT, -1);
		}
		// One day after the current date, computed once per init.
		_tomorrowDate = DateUtils.addDays(DateUtils.nowDate(), 1);
		_list = PersistentFacade.getInstance().getCollection(RouteServiceItem.class,
				DbOperations.getRouteServices(_agentId, clientId, _tomorrowDate));
		// A null result becomes an empty list, so getList never returns null after init.
		if (_list == null) {
			_list = new ArrayList<RouteServiceItem>();
		}
	}

	public ArrayList<RouteServiceItem> getList() {
		return _list;
	}

	public int getAgentId() {
		return _agentId;
	}

	public Date getTomorrowDate() {
		return _tomorrowDate;
	}

	/**
	 * A removed service stays stored, switched off, so that the change is sent to the server.
	 */
	public void removeService(RouteServiceItem service) {
		service.setActive(false);
		PersistentFacade.getInstance().put(service, null);
		// The service leaves the shown list only after its inactive state has been put.
		_list.remove(service);
	}
}
