/*
 * Adds typed access to the core layer's services on top of the inherited key-based registry. Each
 * getter casts whatever is stored under its key, so a value of another type under that key fails
 * with ClassCastException at the get call.
 */
package ru.pelraro.android.optimum.core.states;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.sync.database.SyncDatabaseMaintainer;

public class Services extends ru.pelraro.android.optimum.logic.states.Services {
	
	/**
	 * Log tag, used only by setSessionManager.
	 */
	private static final String TAG = "Core services"; 
	
	/**
	 * Registry keys; a getter and a setter see the same service only when they use the same
	 * constant.
	 */
	public static final String	TABS_MANAGER						= "tabs_manager";
	public static final String	SESSION_MANAGER						= "session_manager";
	public static final String  EVENT_MANAGER                       = "event_manager";
	public static final String	DATABASE_MANAGER					= "database_manager";
	public static final String  BASE_ACTIVITY_EXTENSION_MANAGER     = "base_activity_extension_manager";
    public static final String  SYNC_DB_MAINTAINER                  = "sync_db_maintainer";

	public static TabsManager getTabsManager(){
		return (TabsManager)getService(TABS_MANAGER);
	}
	
	public static void setTabsManager(TabsManager tabsManager){
		setService(TABS_MANAGER, tabsManager);
	}
	
	public static SessionManager getSessionManager(){
		return (SessionManager)getService(SESSION_MANAGER);
	}

    public static EventManager getEventManager(){
        return (EventManager)getService(EVENT_MANAGER);
    }

    public static DatabaseManager getDatabaseManager() {
        return (DatabaseManager)getService(DATABASE_MANAGER);
    }

    public static BaseActivityExtensionManager getBaseActivityExtensionManager() {
        return (BaseActivityExtensionManager)getService(BASE_ACTIVITY_EXTENSION_MANAGER);
    }

    public static void setSessionManager(SessionManager sessionManager){
		setService(SESSION_MANAGER, sessionManager);
		// Null is passed to setService as well; this branch only chooses the log message.
		if(sessionManager != null){
			Logger.info(TAG, "Cache SessionManager and start editing Document(s)");
		}else{
			Logger.info(TAG, "Clear EditingManager and stop editing Document(s)");
		}
	}

    public static void setEventManager(EventManager eventManager){
        setService(EVENT_MANAGER, eventManager);
    }

    public static SyncDatabaseMaintainer getSyncDbMaintainer() {
        return (SyncDatabaseMaintainer)getService(SYNC_DB_MAINTAINER);
    }
}
