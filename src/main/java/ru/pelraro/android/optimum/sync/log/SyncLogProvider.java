/*
 * Static lookups over the sync log: each one passes a DbOperations query result or a key to the
 * SyncLogsPersistent singleton, which builds the typed objects, and nothing is cached here.
 */
package ru.pelraro.android.optimum.sync.log;

import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.database.DbOperations;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;

public class SyncLogProvider {

	/**
	 * Messages are selected by the session they belong to, the same value SyncMessage exposes as
	 * its session id.
	 */
	public static ArrayList<SyncMessage> getSyncMessages(long sessionId) {
		return SyncLogsPersistent.getInstance().getCollection(	SyncMessage.class, 
																DbOperations.getSyncMessages(sessionId));
	}

	/**
	 * 
	 * @param databaseId
	 *            database id to get SyncSession list.
	 * @return sync sessions of the database.
	 */
	public static ArrayList<SyncSession> getSyncSessions(int databaseId) {
		return SyncLogsPersistent.getInstance().getCollection(	SyncSession.class,
																DbOperations.getSyncSessions(databaseId));
	}

	/**
	 * Looks one session up by a composite SyncSession.ID of database index and session index
	 * instead of running a DbOperations query.
	 */
	public static SyncSession getSyncSession(int databaseIndex, int sessionIndex) {
		SyncSession.ID id = new SyncSession.ID(databaseIndex, sessionIndex);
		return SyncLogsPersistent.getInstance().get(SyncSession.class, id);
	}

}
