/*
 * Helpers for the routes list screen that pass visits, routes and clients between screens through
 * Bundles and handle GPS confirmation of client visits. The bundle builders write the keys "date",
 * "agent_id" and "client_id", plus "date_period" for routes. The matching readers rebuild objects
 * from the same keys and treat -1 or a non-positive date as missing. The GPS methods pair the last
 * known position with the client location manager: first a proximity check that reports failure
 * through RangeException, then confirmation of the client's coordinate. The class also applies
 * reject reasons, removes clients from routes, and collects the task messages to show when a visit
 * starts.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Messages;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AbstractRoutesListData {

	private static final String TAG = AbstractRoutesListData.class
			.getName();

	/**
	 * A location request id and its route bundle; setUUIDRequestLocation sets and replaces both
	 * together.
	 */
	private UUID _uuidRequestLocation = null;
	private Bundle _routeBundle = null;

	public AbstractRoutesListData() {
	}

	public ArrayList<RejectReason> getRejectReasons() {
		return Routes.getRejectReasons();
	}

	public void setUUIDRequestLocation(UUID value, Bundle bundle) {
		_uuidRequestLocation = value;
		_routeBundle = bundle;
	}

	public UUID getUUIDRequestLocation() {
		return _uuidRequestLocation;
	}

	public Bundle getRouteBundleRequestLocation() {
		return _routeBundle;
	}

    public boolean isReadOnly()
    {
        final TabsManager tabMgr = Services.getTabsManager();
        final DayManager dayMgr = DayManager.getInstance();

        // Read-only when either the Routes tab is not editable or the current day is read-only.
        return !tabMgr.isTabEditable(TabType.Routes)
                || dayMgr.isReadOnly();
    }

    /**
     * Throws RangeException only from the proximity check; when GPS tracking is off or the client
     * is not found, it logs a warning and returns normally, which callers see as a pass.
     */
    public static void checkNearEnough(int personFid) throws RangeException {
    	if (ClientLocationManager.isGPSTrackingEnabled()) {
    		Coordinate currentCoordinate = Services.getPositionManager().getLastCoordinate();
    		Person person = Persons.getClient(personFid);
    		if (person != null) {
    			Services.getClientLocationManager().checkNearToCoordinateWithReason(
    					person, currentCoordinate);	
    		} else {
    			LoggerGPS.warn(TAG, "Person null clientId = "+personFid);
    		}
		} else {
			LoggerGPS
					.warn(TAG,
							"Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
		}
    }

	public void confirmVisitCoordinate(int personFid, Coordinate coordinate) {
		// A null coordinate is ignored without logging.
		if (coordinate != null) {
			Services.getClientLocationManager().setClientConfirmed(personFid,
					coordinate);
		}
	}

	public void updateCoordinates(int personFid, Coordinate coordinate) {
    	if (coordinate == null) {
			Logger.warn(TAG,
					"Could not update temporary coordinates due to there is no coordinates!");
			return;
    	}

    	Person client = Persons.getClient(personFid);
		
		TempCoords.saveGPSCoordsForPerson(client, coordinate);
		return;
	}
	
	public Bundle getBundleWithVisit(Visit visit) {
    	final Bundle bundle = new Bundle();
    	// A null visit yields an empty bundle, which createVisitFromBundle turns back into null.
    	if (visit != null) {
    		bundle.putLong("date", visit.getDate().getTime());
    		bundle.putInt("agent_id", visit.getMasterFid());
    		bundle.putInt("client_id", visit.getClientId());
    	}
    	return bundle;
    }

	public Bundle getBundleWithRouteClient(Route route, Person client) {
    	final Bundle bundle = new Bundle();
    	// The route and client parts are written independently, so either may be absent;
    	// date_period is added only with a route.
    	if (route != null) {
    		bundle.putLong("date",
    				route.getDate().getTime());
    		bundle.putSerializable("date_period",
    				DatePeriod.create(route.getDate()));
    		bundle.putInt("agent_id", route.getAgentId());
    	}
    	if (client != null) {
    		bundle.putInt("client_id", client.id());
    	}

    	return bundle;
    }

	public Visit createVisitFromBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		final int agentId = bundle.getInt("agent_id", -1);
		final long dateInMillis = bundle.getLong("date", -1);
		final int clientId = bundle.getInt("client_id", -1);

		// All three values must be present, and the date must be positive, so both a missing date
		// (-1) and epoch 0 count as absent. For example, a bundle from getBundleWithRouteClient
		// with a null client has no client_id, so this returns null.
		if (agentId != -1 && dateInMillis > 0 && clientId != -1) {
			return Routes.makeVisitFor(agentId, clientId,
					new Date(dateInMillis));
		} else {
			return null;
		}
	}

	public Route getRouteFromBundle(Bundle bundle) {
		// Unlike createVisitFromBundle, this needs a non-null bundle, and it does not need
		// client_id.
		final int agentId = bundle.getInt("agent_id", -1);
        final long time = bundle.getLong("date", -1);

        if (agentId != -1 && time > 0) {
            return Routes.makeRouteAtDate(new Date(time), agentId);
        }
        return null;
	}

	public Person getClientFromBundle(Bundle bundle) {
		final int clientId = bundle.getInt("client_id", -1);
        
        if (clientId != -1) {
            return Persons.getClient(clientId);
        }
        return null;
	}

	public boolean forceWriteGPSCoords(Visit visit) {
		
		if (visit != null) {
			Coordinate currentCoordinate = Services.getPositionManager()
					.getLastCoordinate();
			
			// Without a last known position there is nothing to check, so the write is refused.
			if (currentCoordinate == null) {
				return false;
			}
			
			try {
				if (ClientLocationManager.isGPSTrackingEnabled()) {
					ClientLocationManager clientManager = Services.getClientLocationManager();
					Person client = Persons.getClient(visit.getClientId());
					
					// The proximity check runs before confirmation, so an out-of-range position
					// throws RangeException and is never stored; only a full pass returns true.
					clientManager.checkNearToCoordinateWithReason(client, currentCoordinate);
					clientManager.setClientConfirmed(visit.getClientId(), currentCoordinate);
		    		
		    		return true;
				} else {
					LoggerGPS
							.warn(TAG,
									"Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
				}
			} catch (RangeException e) {
				return false;
			}
		}
		return false;
	}
	
	public boolean isCanGetCoordinates(Visit visit) {
		ClientLocationManager clManager = Services.getClientLocationManager();
		if (clManager == null) {
			return false;
		}
		
		// Returns false when there is no client location service. Otherwise a null visit is
		// allowed, and an existing visit qualifies only when it is the last one.
		return (visit!=null) ? visit.isTheLast() : true;
	}
	
	public void setRejectReason(Visit visit, int pos) {
		// pos indexes the list from Routes.getRejectReasons, so it must match the order shown to
		// the user. The lookup happens before the null check, so an out-of-range position throws
		// even when visit is null.
		final RejectReason reason = getRejectReasons().get(pos);

		if (visit != null) {
			visit.setRejectReason(reason);
			Routes.updateVisit(visit);
		}
	}

	public void deleteFromRoute(Route route, Person client) {
		// Removes the client from the route's points and then persists the changed route.
		route.getPoints().delete(client);
		Routes.updateRoute(route);
	}

	public boolean needShowMessages(Person client) {
		// The agent attribute gates the check; the client's messages are loaded and filtered only
		// when it is set.
		if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_SHOW_MESSAGES_ON_START_VISIT)) {
			return !getSuitableMessages(client).isEmpty();
		}
		else {
			return false;
		}
	}

	public ArrayList<Message> getSuitableMessages(Person client) {
		// Loads the client's task messages and keeps those the message reports as suitable for
		// this client; client must not be null.
		final ArrayList<Message> messages = Messages
				.loadMessagesTaskForClient(client.id());
		
		final ArrayList<Message> suitableMessages = new ArrayList<Message>();
		 
		for (Message m : messages) {
			if (m.isSuitableTaskForClient(client))
				suitableMessages.add(m);
		}
		
		return suitableMessages;
	}

	public String[] getSuitableMessagesAsArrayToShow(Context context,
			Person client) {
		final ArrayList<Message> messages = getSuitableMessages(client);
		final ArrayList<String> msgToShowPrepared = new ArrayList<String>(
				messages.size());

		for (Message msg : messages) {
			String date = context.getString(
					R.string.msg_message_date,
					ToString.date(msg.dateTime()));
			String period = context
					.getString(R.string.msg_message_period,
							ToString.date(msg.getDateBegin()),
							ToString.date(msg.getDateEnd()));
			
			// Each entry has three lines: the formatted date, the period from begin to end date,
			// and the message text.
			String append = date + "\n" + period + "\n" + msg.msgText() ;
			msgToShowPrepared.add(append);
		}
		
		
		return msgToShowPrepared.toArray(new String[msgToShowPrepared.size()]);
	}

}
