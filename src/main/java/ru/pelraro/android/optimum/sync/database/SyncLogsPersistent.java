/*
 * Process-wide singleton that loads sync log objects through one mapper per result class.
 * setMaintainer must be called before any lookup so that _db is open. getCollection and get then
 * pick the mapper registered for the requested class and hand it the database with either an
 * operation or an id. Only SyncMessage and SyncSession are registered; any other class yields
 * null.
 */
package ru.pelraro.android.optimum.sync.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.log.SyncMessage;
import ru.pelraro.android.optimum.sync.log.SyncSession;

public class SyncLogsPersistent {

    private static final String TAG = "SyncLogsFacade";
    
    private static SyncLogsPersistent _instance;
    
    private HashMap<Class<?>, DbMapper<?>> _mappers = new HashMap<Class<?>, DbMapper<?>>();

    protected SQLiteDatabase _db = null;
    
    private SyncLogsPersistent() {
        // The mapper constructors declare reflection exceptions. If one throws, the error is
        // logged and the mappers not yet put stay missing, so lookups for their classes return
        // null.
        try {
            _mappers.put(SyncMessage.class, new SyncMessageMapper());
            _mappers.put(SyncSession.class, new SyncSessionMapper());
        } catch (Exception e) {
            Logger.error("SyncLogsPersistent", "Mappers not initialized");
        }
    }

	/**
	 * Only the first call opens the database; later calls, even with another maintainer, keep the
	 * first connection.
	 */
	public void setMaintainer(SyncDatabaseMaintainer maintainer) {
	    if (_db == null)
	        _db = maintainer.getWritableDatabase();
	}
    
    public static final synchronized SyncLogsPersistent getInstance() {
        if (_instance == null)
            _instance = new SyncLogsPersistent();        
        return _instance;
    }
    
    /**
     * The list type is cast unchecked, so the caller must pass the class whose mapper produces T.
     */
    public <T> ArrayList<T> getCollection(Class<T> cls, DbOperation operation) {
        IDbMapper mapper = _mappers.get(cls);
        return mapper == null ? null : (ArrayList<T>) mapper.get(_db, operation);
    }
    
    public <T> T get(Class<T> cls, Object id) {
        IDbMapper mapper = _mappers.get(cls);
        return mapper == null ? null : (T) mapper.get(_db, id);
    }
    
    public SQLiteDatabase db() {
        return _db;
    }
}
