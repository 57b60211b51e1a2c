/*
 * Holds the state behind a visit screen for one agent, client and date, and turns it into a list
 * of property rows. init reads the extras, resolves the route, visit and client context, and only
 * then builds the row list, because building reads them all. isReadOnly decides editability from
 * the explicit flag, the day's block status, visit control and the date. setValue carries edits of
 * the status and comment rows back into the visit. It creates the visit on first edit if none
 * existed, and saves it through Routes.updateVisit.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.CalculatedNodeManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.infostring.ClientStorage;
import ru.pelraro.android.optimum.logic.infostring.CustomInfoFormatter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VisitViewData extends InitableImpl {
	private List<PropertyItem> _list;

	/**
	 * May be null when no visit exists yet for this agent, client and date. Getters tolerate that,
	 * and the setters create one.
	 */
	protected Visit _visit;
	protected Date _date;
	protected int _agentId;
	private boolean _isReadOnly;
	protected Person _client;
	private String _type;
	/**
	 * Set only by setValue after a status or comment edit, and never cleared.
	 */
	private boolean _wasChanged = false;
	private ClientContext _clientContext;
	private ArrayList<RejectReason> _reasons;
	private ArrayList<Integer> _agents;
	private AutoSaveManager _autoSaveManager = null;

	private CalculatedNodeManager _calcNodeManager;

	@Override
	public void init(Bundle intentExtras) {
		Bundle extras = intentExtras;

		_isReadOnly = extras.getBoolean("key_readonly");

		long date = extras.getLong("date");
		// A missing or zero date means the visit is viewed for the current date.
		_date = date > 0 ? new Date(date) : DateUtils.nowDate();
		_agentId = extras.getInt("agent_id", Persons.getAgentId());
		int clientId = extras.getInt("client_id", -1);

		Route route = Routes.makeRouteAtDate(_date, _agentId);
		_client = Persons.getClient(clientId);

		RoutePoint point = route.getPoints().get(clientId);
		// A visit counts as planned only when the route has a point for the client that was not
		// created on the device. A missing point or a device-created one gives the extraordinary
		// label.
		boolean isPlaned = !(point == null || point.isPdaCreated());
		_type = getContext().getString(isPlaned ? R.string.planed : R.string.extraordinary);

		_visit = Routes.visitFor(_agentId, _client.id(), _date);

		_clientContext = ClientContext.getContext(_client, route);

		_autoSaveManager = AutoSaveManager.init(getContext());

		_calcNodeManager = new CalculatedNodeManager(_clientContext.person());

		_reasons = Routes.getRejectReasons();

		// Must come after _visit, _clientContext and _reasons are set, since buildItemList reads
		// each of them.
		_list = buildItemList();

		_agents = getAgentsList(extras);
	}

	public List<PropertyItem> getList() {
		return _list;
	}

	public ArrayList<RejectReason> getRejectReasons() {
		return _reasons;
	}

	public void setRejectReason(int pos) {
		setRejectReason(_reasons.get(pos));
	}

	public void setRejectReason(RejectReason reason) {
		if (_visit == null)
			_visit = Routes.makeVisitFor(_agentId, _client.id(), DateUtils.now());
		_visit.setRejectReason(reason);
		Routes.updateVisit(_visit);
	}

	public boolean canUseLocationPosition() {
		return _visit != null && _visit.canGetCoordinates();
	}

	public AutoSaveManager getAutoSaveManager() {
		return _autoSaveManager;
	}

	public boolean checkCurrentClient(int id) {
		return _clientContext.person().id() == id;
	}

	public String clientName() {
		return _client.name();
	}

	public int clientId() {
		return _client.id();
	}

	public int getAgentId() {
		return _agentId;
	}

	public boolean forceWriteGPSCoords() {
		// Returns true only when the visit can take coordinates, a last coordinate exists, client
		// GPS tracking is enabled, and the distance check passes. A RangeException from that check
		// skips confirmation and yields false.
		if (canUseLocationPosition()) {
			Coordinate coord = Services.getPositionManager().getLastCoordinate();
			try {
				if (null != coord) {
					if (!ClientLocationManager.isGPSTrackingEnabled()) {
						LoggerGPS.warn(getClass().getName(),
								"Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
						return false;
					}
					ClientLocationManager clientLocMan = Services.getClientLocationManager();
					clientLocMan.checkNearToCoordinateWithReason(_clientContext.person(), coord);
					clientLocMan.setClientConfirmed(_clientContext.person().id(), coord);
					return true;
				}
			} catch (RangeException e) {
				// Ignored
			}
		}
		return false;
	}

	public boolean canExplicitlyCreateRecommendedDocuments() {
		return _clientContext != null ? _clientContext.canExplicitlyCreateRecommendedDocuments() : false;
	}

	public boolean isScriptsAvailableForSelectedPoint() {
		return _clientContext != null ? !_clientContext.scriptList().isEmpty() : false;
	}
	
	public boolean isDocumentsAvailableForSelectedPoint() {
		return _clientContext != null ? !_clientContext.documents().isEmpty() : false;
	}
	
	public boolean isEducationAvailable() {
		return Services.getTabsManager().isEducationLicense();
	}

	public Person getCurrentClient() {
		return _clientContext.person();
	}

	public void closeVisit(Context context) throws BusinessLogicException {
		VisitController.getInstance().finish();
	}

	/**
	 * Checks in order: an explicit read-only flag, then any day status other than NotBlocked.
	 * Under visit control only the started visit equal to this one is editable. Without visit
	 * control only today's date is editable.
	 */
	public boolean isReadOnly() {
		if (_isReadOnly) {
			return true;
		}
		if (DayManager.getInstance().getStatus() != DayManager.Status.NotBlocked) {
			return true;
		}
		if (VisitController.isVisitControl()) {
			Visit visit = VisitController.getInstance().getStarted();
			if (visit == null || !visit.equals(_visit)) {
				return true;
			}
			return false;
		}
		return !DateUtils.isToday(_date);
	}

	public String getComment() {
		return _visit == null ? "" : _visit.getComment();
	}

	public void setComment(String comment) {
		// Editing a comment without an existing visit creates one at the current time so the text
		// has somewhere to be stored. A null comment is saved as an empty string.
		if (_visit == null)
			_visit = Routes.makeVisitFor(_agentId, clientId(), DateUtils.now());

		if (comment == null) {
			comment = "";
		}
		_visit.setComment(comment);

		Routes.updateVisit(_visit);
	}
	
	public boolean wasChanged() {
		return _wasChanged;
	}
	
	public ArrayList<DocumentType> getDocumentTypes() {
		return _clientContext.documents();
	}
	
	public ArrayList<DocumentType> getRecommendedDocumentTypes() {
		return _clientContext.recommendedDocuments();
	}
	
	public ArrayList<Script> getScripts() {
		return _clientContext.scriptList();
	}

	protected List<PropertyItem> buildItemList() {
		List<PropertyItem> list = new ArrayList<PropertyItem>();
		boolean editable = !isReadOnly();

		// 1524: agent attribute with the client info string format
		String custInfoStr = Persons.getAgentAttributeString(Attributes.ID.VISIT_INFO_FORMAT);
		// Each parsed title and value pair becomes a text row. Only the pair flagged as the client
		// name gets the client row id, and the others get -1.
		if (custInfoStr != null) {
			for (CustomInfoFormatter.Pair pair : CustomInfoFormatter.parse(
					custInfoStr,
					new ClientStorage(_clientContext.person()))) {
				int id = pair.isClientName ? VisitStaticItems.VISIT_CLIENT_ID : -1;
				list.add(new TextPropertyItem(id, pair.title, pair.value));
			}
		}

		String status = _visit == null ? "" : getVisitStatus(_visit);

		// An effective visit shows its status as plain text. Otherwise the status is a choice
		// among reject reasons, preselected by name match, or -1 when the status text equals no
		// reason name.
		if (_visit != null && _visit.isEffective()) {
			list.add(new StringPropertyItem(VisitStaticItems.VISIT_STATUS_ID, getContext().getString(R.string.status), status));
		} else {
			int position = -1;
			ArrayList<RejectReason> reasons = getRejectReasons();
			for (int i = 0; i < reasons.size(); i++)
				if (reasons.get(i).name().equals(status)) {
					position = i;
					break;
				}

			PropertyItem item = new SingleChoicePropertyItem(VisitStaticItems.VISIT_STATUS_ID,
					getContext().getString(R.string.status), reasons, position);
			item.setEditable(editable);
			list.add(item);
		}
		list.add(new TextPropertyItem(VisitStaticItems.VISIT_TYPE_ID, getContext().getString(R.string.type), _type));

		// For the device's own agent a GPS coordinate row is shown. For another agent, read-only
		// agent name and visit date rows replace it.
		if (_agentId == Persons.getAgentId()) {
			list.add(createCoordinateItem(editable));
		} else {
			Person agent = Persons.getClient(_agentId);
			PropertyItem agentNameItem = new StringPropertyItem(VisitStaticItems.VISIT_AGENT, getContext().getString(
					R.string.report_supervisor_total_torgpred), agent.name());
			agentNameItem.setEditable(false);
			list.add(agentNameItem);

			PropertyItem visitDateItem = new StringPropertyItem(VisitStaticItems.VISIT_DATE, getContext()
					.getString(R.string.dlg_date), ToString.date(_date));
			visitDateItem.setEditable(false);
			list.add(visitDateItem);
		}
		PropertyItem item = new TextPropertyItem(VisitStaticItems.VISIT_COMMENT_ID,
				getContext().getString(R.string.comment), getComment());
		item.setEditable(editable);
		list.add(item);

		List<DocumentTypeBlock> blocking = _clientContext.person().getBlocking();
		// All blocking entries are joined into one read-only row, one per line.
		if (blocking.size() > 0) {
			StringBuilder sbInformation = new StringBuilder();
			for (DocumentTypeBlock block : blocking) {
				if (sbInformation.length() > 0) {
					sbInformation.append('\n');
				}
				sbInformation.append(block.toString());
			}

			item = new TextPropertyItem(VisitStaticItems.VISIT_BLOCK, getContext().getString(R.string.block),
					sbInformation.toString());
			item.setEditable(false);
			list.add(item);
		}
		return list;
	}

	private PropertyItem createCoordinateItem(boolean editable) {
		boolean visitConfirmed = false;
		if (_visit != null) {
			ClientLocationManager mgr = Services.getClientLocationManager();
			if (mgr != null) {
				visitConfirmed = mgr.checkVisitConfirmed(_visit);
			}

		}

		// The coordinate row can be tapped only when the screen is editable and the visit can take
		// coordinates. The caption follows editability and the value follows whether the visit is
		// confirmed.
		editable = canUseLocationPosition() && editable;
		int id;
		int res;
		if (editable)
			id = R.string.click_to_write_visit_coords;
		else
			id = R.string.click_to_write_visit_coords_disabled;
		String caption = getContext().getString(id);

		if (visitConfirmed)
			res = R.string.gps_coords_ok;
		else
			res = R.string.no_gps_coords;
		String value = getContext().getString(res);

		PropertyItem item = new TextPropertyItem(VisitStaticItems.VISIT_GPS_COORDS_OK, caption, value);
		item.setEditable(editable);
		return item;
	}

	private String getVisitStatus(Visit visit) {
		String notVisited = getContext().getString(R.string.notVisited);
		String status = "";
		if (visit != null) {
			// An empty result string is shown as the not-visited label.
			status = visit.result().isEmpty() ? notVisited : visit.result();
		} else {
			status = notVisited;
		}
		return status;
	}

	public boolean checkCountDocWithCalculatedNodes() {
		return _calcNodeManager.isAllDocumentsCreated();
	}

	public CalculatedNodeManager getCalculatedNodeManager() {
		return _calcNodeManager;
	}

	/**
	 * Only the status and comment rows accept edits. Other ids are ignored and leave _wasChanged
	 * untouched.
	 */
	public void setValue(int id, Bundle values) {
		switch (id) {
			case VisitStaticItems.VISIT_STATUS_ID:
				// The selected position indexes _reasons, the same list shown in the status choice
				// row.
				setRejectReason(values.getInt("selected_position"));
				_wasChanged = true;
				break;
			case VisitStaticItems.VISIT_COMMENT_ID:
				setComment(values.getString("string_value"));
				_wasChanged = true;
				break;
		}
	}
	
	public boolean isVisitStarted() {
		return VisitController.getInstance().checkVisitStarted(_visit);
	}

	protected ArrayList<Integer> getAgentsList(Bundle extras) {
		ArrayList<Integer> agents = new ArrayList<Integer>();
		// Always a single-element list: the key_agent extra, or the current agent id when absent.
		agents.add(extras.getInt("key_agent", Persons.getAgentId()));
		return agents;
	}
	
	public boolean hasPendingEvents() {
		// When events are disabled this reports no pending events without consulting the client
		// context.
		if (EventViewData.isEventsDisabled())
			return false;

		return _clientContext.haveUnmodifiedTasks();
	}
	
	public boolean isShowPerfectStoreReports() {
		return _clientContext != null ? _clientContext.isPerfectStoreSupported() : false;
	}
}
