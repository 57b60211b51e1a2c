/*
 * Prepares the client list screen. init sets the read-only state, the filtered clients, today's
 * route for the current agent, and two switches taken from agent attributes: the unplanned-visit
 * quota and e-mail visibility. The remaining methods answer screen queries from that state.
 * addPersonToVisit appends a client to today's route only while the quota allows.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientsListData extends InitableImpl {

	private ArrayList<Person> _list;
	private Route _route;
	private PersonGraphicalAttributesProvider _provider;
	private boolean _isReadOnly = false;
	/**
	 * Number of unplanned visits the agent may create; zero or less disables them.
	 */
	private int _countUnplannedVisits;
	private boolean _isEmailVisible;

	@Override
	public void init(Bundle extras) {
		// Null extras count as not read-only; the Clients tab and day checks below can still make
		// the screen read-only.
		_isReadOnly = extras == null ? false : extras.getBoolean(
		        "key_readonly", false);

		if (_isReadOnly == false) {
			TabsManager tabManager = Services.getTabsManager();
			DayManager dayManager = DayManager.getInstance();
			_isReadOnly = !(tabManager.isTabEditable(TabType.Clients) && !dayManager
			        .isReadOnly());
		}

		_list = getPersonsList(extras);

		// The provider is created once and kept if init runs again.
		if (_provider == null)
			_provider = new PersonGraphicalAttributesProvider(getContext());

		// The route is rebuilt on every init for today's date and the current agent.
		_route = Routes
				.makeRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());

		// agent attribute holding the allowed number of unplanned visits
		_countUnplannedVisits = Persons
				.getAgentAttributeInteger(Attributes.ID.OFID_CAN_CREATE_VISITS);

		// e-mail is shown only when the agent has this attribute
		_isEmailVisible = Persons.getAgentAttributes(
		        Attributes.ID.ATTR_EMAIL_PROFILE).size() > 0 ? true : false;
	}

	protected ArrayList<Person> getPersonsList(Bundle extras) {
		// extras may be null, as in init; without extras or a filter both
		// ids are -1.
		ExpandableFilter.Value filterValue = extras == null ? null : (ExpandableFilter.Value) extras
				.getSerializable("key_attribute");

		int id1 = filterValue != null ? filterValue.firstId() : -1;
		int id2 = filterValue != null ? filterValue.secondId() : -1;

		// Passing -1, -1 requests the list without a filter.
		return Persons.getClients(id1, id2);
	}

	public ArrayList<Person> getList() {
		return _list;
	}

	public Route getRoute() {
		return _route;
	}

	public PersonGraphicalAttributesProvider getProvider() {
		return _provider;
	}

	public boolean isUnplannedVisitsEnabled() {
		// Only a positive quota enables unplanned visits.
		return _countUnplannedVisits > 0;
	}

	public boolean canCreateEvent(ClientContext context) {
		// Both conditions are needed: the Events tab must be visible and the client context must
		// allow event creation.
		return Services.getTabsManager().isTabVisible(TabType.Events)
				&& context.canCreateEvent();
	}

	public boolean isGPSFixCommandEnabled(Person person) {
		return TempCoords.isGPSSavingEnabled(person)
				&& ClientLocationManager.isGPSTrackingEnabled();
	}

	public void addPersonToVisit(Person person) throws BusinessLogicException {
		// Counts the points created on the device. With no route the count stays 0.
		int pdaCreatedCount = 0;
		if (_route != null) {
			for (RoutePoint point : _route.getPoints()) {
				if (point.isPdaCreated())
					pdaCreatedCount++;
			}
		}

		// The quota is the limit for device-created points. With a quota of 2, two existing points
		// throw and one point lets the client be added.
		if (_countUnplannedVisits <= pdaCreatedCount) {
			throw new BusinessLogicException();
		}

		// The point is added first, then the updated route is stored.
		Routes.addPoint(_route, person);
		Routes.updateRoute(_route);
	}

	public boolean isDocumentAvailable(ClientContext clientContext,
			int documentTypeId) {
		// True when documentTypeId is among the document ids the context allows.
		return CollectionUtil.isExists(clientContext.documents(),
				documentTypeId);
	}

	public boolean isReadOnly() {
		return _isReadOnly;
	}

	public ClientContext getClientContext(Person mPerson) {
		// The context combines the person with today's route loaded in init.
		return ClientContext.getContext(mPerson, _route);
	}

	public boolean isEmailVisible() {
		return _isEmailVisible;
	}
}
