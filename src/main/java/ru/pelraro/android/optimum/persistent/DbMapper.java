/*
 * Base mapper that turns query results into objects. Subclasses give the SQL and parameters, and
 * fetchObject builds one object from the cursor's current row. get runs the query, closes the
 * cursor and reports each built object to an optional listener, logging query failures instead of
 * throwing them. put stores nothing itself and only fires the listener's dematerialize callback.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;

public abstract class DbMapper<T> implements IDbMapper<T> {
	
	/**
	 * Overridable hook; by default the operation's own SQL is used unchanged.
	 */
	protected String getFetchQuery(DbOperation operation) {
		return operation.sql();
	}
	
	protected Object[] getParameters(DbOperation operation) {
		return operation.parameters();
	}

    protected abstract String getFetchQuery();
    protected abstract Object[] getParameters(Object key);
    public abstract T fetchObject(Cursor c, SQLiteDatabase db);

    @Override
    public void clearCache() {
    }
    

    @Override
    public T get(SQLiteDatabase db, Object key) {
        // Only the first row is read and any extra rows are ignored; a SQLiteException is logged
        // and null returned, the same as when no row matches.
        String sql = getFetchQuery();
        Object[] parameters = getParameters(key);

        Cursor c = null;
        T object = null;
        try {
            c = DbHelper.query(sql, parameters, db);
            if (c.moveToFirst()) {
                object = fetchObject(c, db);
                materailisationNotification(object);
            }
        }
        catch (SQLiteException e) {
            Logger.error(this.getClass().toString(), "get object fail: ", e);
        }
        finally {
            if (c != null)
            	c.close();
        }

        return object;
    }

    @Override
    public ArrayList<T> get(SQLiteDatabase db, DbOperation operation) {

        Cursor c = null;
        ArrayList<T> result = null;

        try {
            String sql = getFetchQuery(operation);
            Object[] parameters = getParameters(operation);
            c = DbHelper.query(sql, parameters, db);
            // Sized by row count, and null objects from fetchObject are skipped. If the query
            // itself throws, the result is still null; a SQLiteException after this line returns
            // the objects added so far.
            result = new ArrayList<T> (c.getCount());
            if (c.moveToFirst()) {
                do {
                    T t = fetchObject(c, db);
                    materailisationNotification(t);
                    if (t != null)
                        result.add(t);
                } while (c.moveToNext());
            }
        }
        catch (SQLiteException e) {
            Logger.error(this.getClass().toString(), "get collection fail: ", e);
        }
        finally {
            if (c != null) 
            	c.close();
        }

        return result;
    }
    
    @Override
    public void setListener(IMapperListener<T> listener) {
    	_listener = listener;
    }
    
    @Override
    public void put(SQLiteDatabase db, T object, Object key) throws SQLiteException, IOException {
        dematerailisationNotification(object);
    }
    
    protected void materailisationNotification(T obj)
    {
    	// Null objects are not reported on load.
    	if (_listener != null && obj != null)
    		_listener.onMaterializeInstance(obj);
    }
    
    protected void dematerailisationNotification(T obj)
    {
    	// Unlike loading, the object is passed on even when it is null.
    	if (_listener != null)
    		_listener.onDematerializeInstance(obj);
    }
    
	private IMapperListener<T> _listener;

}
