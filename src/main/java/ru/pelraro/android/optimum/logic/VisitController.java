/*
 * VisitController is a lazily created singleton that finds and changes the active visit and holds
 * two static switches, visit control and fixing the visit in point. The active visit is cached in
 * _started but reloaded from the database on each getStarted, so the stored data decides which
 * visit is active. start refuses while another visit is active, creates the visit through Routes,
 * marks it started, does the GPS logging and in-point check when tracking is on, and saves it.
 * finish needs the active visit to have a reason other than -1; it then clears the active flag,
 * removes the client's GPS listener, saves the visit and deletes autosaved documents.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.states.Services;

/**
 * Контролер визитов.<br><br>
 * Отвечает за опперацию поиска и изменения параметров текущего визита.
 */
public class VisitController {

	/**
	 * Created on the first getInstance call, which also loads the active visit from the database.
	 */
	private static VisitController   _instance = null;
	/**
	 * Static switches; with visit control off, both checkVisit methods always return false.
	 */
	private static boolean           _visitControlEnabled = false;
	private static boolean           _visitInPointEnabled = false;
	
	private Visit                    _started = null;

	/**
	 * Признак того, что клиент посещается первый раз сегодня
	 */
	private boolean					 _justStarted = true;
	
	private VisitController() {
		_started = getStartedFromDB();
	}
	
	public static VisitController getInstance() {
		if (_instance == null)
			_instance = new VisitController();
		return _instance;
	}
	
	public static void enableVisitControl(boolean enable) {
		_visitControlEnabled = enable;
	}
	
	public static void enableVisitInPoint(boolean enable) {
		_visitInPointEnabled = enable;
	}

    public Visit getStarted() {
        // Each call queries the database again and overwrites the cache, even with null.
        _started = getStartedFromDB();
        return _started;
    }

	private Visit getStartedFromDB() {
		ArrayList<Visit> started = PersistentFacade.getInstance().getCollection(Visit.class, DbOperations.getActiveVisit());
		
		// When several rows come back, the first is used; no rows gives null.
		if (started != null && started.size() > 0)
    		return started.get(0);
    	return null;
	}
	
	private Visit getVisitForPointFromDB(int pointId) {
		ArrayList<Visit> started = PersistentFacade.getInstance().
				getCollection(Visit.class, DbOperations.getTodayVisiForPoint(pointId));
		
		if (started != null && started.size() > 0)
    		return started.get(0);
		return null;
	}

	public boolean justStarted() {
		return _justStarted;
	}
	
	public void setJustStarted(int pointId) {
		Visit visit = getVisitForPointFromDB(pointId);
		_justStarted = (visit == null);
	}
	
	public Visit start(Person client) throws BusinessLogicException {
        return start(client.id());
	}
    
	public Visit start(int clientId) throws BusinessLogicException {
		// The flag is updated before the active-visit check, so it changes even when start then
		// throws.
		setJustStarted(clientId);
		
		// Only one visit may be active at a time; a second start throws until the first is
		// finished.
		if (getStarted() != null)
			throw new BusinessLogicException();

		Date now = DateUtils.now();
        Visit visit = Routes.makeVisitFor(Persons.getAgentId(), clientId, now);

        visit.setStarted(true);

        if (ClientLocationManager.isGPSTrackingEnabled()) {
            ClientLocationManager manager = Services.getClientLocationManager();
            
            ActionLog.logVisitDistance(clientId, manager.getRangeToClient(clientId));
            manager.checkVisitInPoint(visit, Persons.getClient(visit.getClientId()),
                    Services.getPositionManager().getLastCoordinate());
            
        }

        Routes.updateVisit(visit);

        _started = visit;
		return _started;
	}

	public Visit finish() throws BusinessLogicException {
		_started = getStarted();
		Visit visit = _started;
		if (visit != null) {
			// -1 is the reason a new Visit gets by default, so a visit cannot be finished until a
			// reason or effective result has been set.
			if (visit.getRejectReason() == -1)
				throw new BusinessLogicException();
			_started.setStarted(false);
	
	        stopWaitGPS(_started);
	
			Routes.updateVisit(_started);
			_started = null;
	
			PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
		}
		
		// Returns the finished visit, or null when no visit was active.
		return visit;
	}

	private void stopWaitGPS(Visit visit) {
        int clientId = visit.getClientId();
        
        ClientLocationManager manager = Services.getClientLocationManager();
        
        if (manager != null)
        	manager.removeClientListener(clientId);
    }
	
	public static boolean isVisitControl() {
		return _visitControlEnabled;
	}
	
	public static boolean fixVisitInPoint() {
		return _visitInPointEnabled;
	}

	public boolean checkVisitStarted(Visit visit) {
		// Uses Visit.equals, so a match means the same client, master and date.
		if (isVisitControl() && _started != null && visit != null)
			return _started.equals(visit);
		
		return false;
	}

	public boolean checkVisitToClientStarted(int clientId) {
		if (isVisitControl() && _started != null) {
			return _started.getClientId() == clientId;
		}
		return false;
	}
}
