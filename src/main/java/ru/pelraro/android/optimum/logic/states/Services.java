/*
 * Typed static accessors over the ServiceLocator singleton: each getter looks up one of the fixed
 * ids and casts the stored object to its service type, and setService registers an object under an
 * id.
 */
package ru.pelraro.android.optimum.logic.states;

import ru.pelraro.android.optimum.database.DatabaseLoadedEventSource;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.gps.db.GPSDatabaseWrapper;

public class Services {
	
	public static final String POSITION_MANAGER = "position_manager";
	public static final String CLIENT_LOCATION_MANAGER = "client_location_manager";
	public static final String DATABASE_LOADED_EVENT_SOURCE = "database_loaded_event_source";
	public static final String DB_MAINTAINER = "db_maintainer";
	public static final String GPS_DATABASE_WRAPPER = "gps_database_wrapper";

	public static PositionManager getPositionManager() {
		return (PositionManager)getService(POSITION_MANAGER);
	}

	public static ClientLocationManager getClientLocationManager() {
		return (ClientLocationManager)getService(CLIENT_LOCATION_MANAGER);
	}

	public static DatabaseLoadedEventSource getDatabaseLoadedEventSource() {
		return (DatabaseLoadedEventSource)getService(DATABASE_LOADED_EVENT_SOURCE);
	}
	
	public static DbMaintainer getDbMaintainer() {
		return (DbMaintainer)getService(DB_MAINTAINER);
	}
	
	public static GPSDatabaseWrapper getGPSDatabaseWrapper() {
		return (GPSDatabaseWrapper)getService(GPS_DATABASE_WRAPPER);
	}
	
	/**
	 * Returns null when nothing was registered under the id; a service stored under a known id
	 * with another type makes the matching getter throw ClassCastException.
	 */
	public static Object getService(String id) {
		return ServiceLocator.getInstance().getService(id);
	}
	
	/**
	 * Registering again under the same id replaces the earlier service for all later lookups.
	 */
	public static void setService(String id, Object service) {
		ServiceLocator.getInstance().loadService(id, service);
	}
}
