/*
 * Runs SQL against the database from AppContext and turns the results into scalars, byte arrays,
 * lists or model objects, keeping built models in one shared cache keyed by hash code. Arguments
 * pass through rawQuery or compileStatement, which turn each value into text, and each helper
 * reads and closes its own cursor or statement. Models are built reflectively through a
 * constructor taking a Cursor and stored under their own hashCode, so a later lookup by class
 * simple name plus id finds them. Failures are printed and come back as null or a partial list,
 * never thrown.
 */
package com.syrodex.optimum.skynet.retail.internal.model.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.ParcelFileDescriptor;

import com.syrodex.optimum.skynet.retail.internal.AppContext;
import com.syrodex.optimum.skynet.retail.model.base.OSEIDObject;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.optimum.db.Julianday;

public abstract class CachedQueryModel
{
	/**
	 * Keyed by int hash code; every read and write locks on the map itself, separately from the
	 * class lock used for database calls.
	 */
	private static final HashMap<Integer, Object> objectCache = new HashMap<Integer, Object>();
	
	/**
	 * Looks in the cache first when id is not null, and otherwise builds the object even when the
	 * query returns no row.
	 */
	protected static <T extends CachedQueryModel> T queryObject(Class<T> cls, Object id, String sql, Object...args) {
		return CachedQueryModel.queryObjectCached( false, cls, id, sql, args );
	}
	
	/**
	 * Only the first column of the first row is read; null comes back when there is no row or the
	 * query throws.
	 */
	protected static Integer queryInt(String sql, Object... args)
	{
		Integer res = null;
		Cursor c = null;
		try
		{
			c = CachedQueryModel.rawQuery(sql, args );
			while (c.moveToNext())
			{
				res = c.getInt(0);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			CachedQueryModel.closeCursor( c );
		}
		return res;
	}

	/**
	 * Same as queryInt, but reads column 0 as text.
	 */
	protected static String queryString(String sql, Object... args)
	{
		String res = null;
		Cursor c = null;
		try
		{
			c = CachedQueryModel.rawQuery(sql, args );
			while ( c.moveToNext() )
			{
				res = c.getString( 0 );
				break;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			CachedQueryModel.closeCursor( c );
		}
		return res;
	}
	
	/**
	 * Drops every cached object, so later lookups rebuild from the database.
	 */
	public static void clear() {
		synchronized (CachedQueryModel.objectCache) {
			CachedQueryModel.objectCache.clear();
		}
	}
	
	/**
	 * Binds each argument as text at 1-based positions: a Date becomes its Julian day number, an
	 * OSEIDObject its ID, anything else String.valueOf. Returns null when no database is open;
	 * queryBlob closes the statement it gets.
	 */
	protected static SQLiteStatement compileStatement(String sql, Object...args) 
	{
		synchronized (CachedQueryModel.class) 
		{
			if ( AppContext.getDatabase() == null )return null;
			if ( null == args || 0 == args.length )
			{
				return AppContext.getDatabase().compileStatement(sql);
			}
			else
			{
				SQLiteStatement stmt = AppContext.getDatabase().compileStatement( sql );
				int i = 1;
				for (Object o : args) {
					if (o instanceof Date) {
						stmt.bindString(i, String.valueOf(Julianday.toDouble((Date)o)));
					}
					else if( o instanceof OSEIDObject ) {
						stmt.bindString( i, String.valueOf( ((OSEIDObject)o).getID() ) );
					}
					else if (!(o instanceof String)) {
						stmt.bindString(i, String.valueOf(o));						
					}
					else{
						stmt.bindString(i, (String) o);						
					}
					i++;
				}
				return stmt;
			}
		}
	}

	private static <T extends CachedQueryModel> T queryObjectCached(boolean checkRow, Class<T> cls, Object id, String sql, Object...args) {
		return CachedQueryModel.queryObjectFromQuery( true, checkRow, cls, id, sql, args );
	}
	
	/**
	 * For class Item and id "abc" the key is the hash of "Itemabc", the same value
	 * UuidModel.hashCode gives an Item whose uuid is "abc", so this lookup finds what cacheObject
	 * stored.
	 */
	static <T extends CachedQueryModel> T queryObjectFromQuery(boolean cache, boolean checkRow, Class<T> cls, Object id, String sql, Object...args) {
		T res = null;
		Cursor c = null;
		if ( cache && id != null ){
			res = (T)getCached(cls.getSimpleName().concat(String.valueOf(id)).hashCode());
		}
		try {
			if (res == null) {
				c = CachedQueryModel.rawQuery(sql, args);
				// without checkRow the object is built even when no row was found
				if (checkRow) {
					if (!c.moveToNext())
						return null;
				}
				else {
					c.moveToNext();
				}
				// cls must declare a constructor taking a Cursor, and setAccessible lets it be
				// non-public; a missing or throwing constructor ends in null.
				Constructor<T> con = cls.getDeclaredConstructor(Cursor.class);
				con.setAccessible(true);
				res = con.newInstance(c);
				if ( cache ){
					cacheObject(res);
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			res = null;
		}
		finally
		{
			CachedQueryModel.closeCursor( c );
		}
		return res;
	}
	
	protected static<T extends CachedQueryModel> T fromCursor(Class<T> cls, Object id, Cursor c) {
		return CachedQueryModel.fromCursorCached( true, cls, id, c );
	}
	
	/**
	 * The caller owns the cursor and its position here, and it is not closed.
	 */
	private static<T extends CachedQueryModel> T fromCursorCached(boolean cache, Class<T> cls, Object id, Cursor c) {
		T res = null;
		if ( cache ) {
			res = (T)getCached(cls.getSimpleName().concat(String.valueOf(id)).hashCode());
		}
		if (res == null) {
			try {
				Constructor<T> con = cls.getDeclaredConstructor(Cursor.class);
				con.setAccessible(true);
				res = con.newInstance(c);
				if ( cache ) {
					cacheObject(res);
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();
				res = null;
			}
		}
		
		return res;
	}
	
	/**
	 * Models must hash to the same value the lookups compute from class name and id, or cached
	 * entries are never found.
	 */
	protected static void cacheObject(Object o) {
		CachedQueryModel.putCached(o.hashCode(), o);
	}
	
	protected static void putCached(int hashcode, Object o) {
		synchronized (CachedQueryModel.objectCache) {
			CachedQueryModel.objectCache.put(hashcode, o);
		}
	}
	
	protected static Object getCached(int hashcode) {
		synchronized (CachedQueryModel.objectCache) {
			return CachedQueryModel.objectCache.containsKey(hashcode) ? CachedQueryModel.objectCache.get(hashcode) : null;
		} 
	}
	
	private static void closeCursor(Cursor c )
	{
		if ( null != c )
		{
			c.close();
		}
	}
	
	/**
	 * Args are converted exactly as in compileStatement but with a 0-based array. Returns null
	 * without a database, which callers turn into an exception caught locally.
	 */
	protected static Cursor rawQuery(String sql, Object...args) 
	{
		synchronized (CachedQueryModel.class)
		{
			if ( AppContext.getDatabase() == null )return null;
			if ( null == args || 0 == args.length )
			{
				return AppContext.getDatabase().rawQuery(sql, null);				
			}
			else
			{
				String[] sargs = new String[args.length];
				int i = 0;
				for (Object o : args) {
					if (o instanceof Date) {
						sargs[i] = String.valueOf(Julianday.toDouble((Date)o));
					}
					else if( o instanceof OSEIDObject ) {
						sargs[i] = String.valueOf(((OSEIDObject)o).getID());
					}
					else if (!(o instanceof String)) {
						sargs[i] = String.valueOf(o);						
					}
					else{
						sargs[i] = (String)o;						
					}
					i++;
				}
				return AppContext.getDatabase().rawQuery(sql, sargs);				
			}
		}
	}
	
	/**
	 * resultSize must be the blob's length; the array has that size and reading stops once it is
	 * filled or the stream ends.
	 */
	protected static byte[] queryBlob(String sql,int resultSize, Object... args)
	{
		byte[] ret = null;
		InputStream is = null;
		SQLiteStatement stmt = null;
		try
		{
			stmt = compileStatement(sql, args);
			// read the result
			ParcelFileDescriptor pfd = stmt.simpleQueryForBlobFileDescriptor();
			is = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
			ret = new byte[resultSize];
			// Read the remainder first, then full chunks of 8192 bytes
			int bytesRead;
			int byteOffset = 0;
			// For resultSize 20000, 20000 % 8192 = 3616, so the first read asks for 3616 bytes and
			// the next two for 8192 each, ending at 20000; an exact multiple such as 8192 leaves 0
			// and starts with a full chunk.
			int bufSize = resultSize % 8192;
			int bufferSize = 8192;
			if ( bufSize != 0 )
			{
				bufferSize = bufSize;
			}
			while (byteOffset != resultSize && (bytesRead = is.read(ret, byteOffset, bufferSize)) > 0) 
			{
				byteOffset += bytesRead;
				bufferSize = 8192;
			}
		}
		catch ( Exception e )
		{
			// ret is null if the failure came before allocation, otherwise possibly partly filled.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( null != is )
				{
					is.close();
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			try
			{
				if ( null != stmt)
				{
					stmt.close();
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public interface RowMapper<T> 
	{
		T map(Cursor c);
	}
	
	/**
	 * The mapper is called once per row with the cursor on that row; results keep cursor order,
	 * and a failure returns the rows mapped so far.
	 */
	protected static<T> List<T> queryList(String sql, RowMapper<T> mapper, Object...args) 
	{
		ArrayList<T> result = new ArrayList<T>();
		Cursor c = null;
		try
		{
			c = CachedQueryModel.rawQuery(sql, args);
			result.ensureCapacity( c.getCount() );
			while ( c.moveToNext() )
			{
				result.add( mapper.map(c) );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			CachedQueryModel.closeCursor(c);
		}
		return result;
	}
}
