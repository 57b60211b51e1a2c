/*
 * Reads and writes named string settings in D_Options, where each row pairs a Name with a Value,
 * and the option name is passed as the master object. Only get by name and put do any work: the
 * list lookup returns null, and the cache and listener methods are empty.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.OptionValue;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.IDbMapper;
import ru.pelraro.android.optimum.persistent.IMapperListener;

public class OptionsMapper implements IDbMapper<OptionValue>
{
	@Override
	public void clearCache() {
	}

	@Override
	public ArrayList<OptionValue> get(SQLiteDatabase db, DbOperation id) {
		return null;
	}

	@Override
	public OptionValue get(SQLiteDatabase db, Object masterObj) {

    	// Stays null when no row has the name or when the query throws SQLiteException, so a
    	// missing option and a failed read look the same to the caller.
    	OptionValue result = null;
    	
        Cursor cursor = null;
        try
        {
        	// masterObj is cast to String, so any other type throws ClassCastException before the
        	// query runs; only the first matching row is used.
        	cursor = db.rawQuery("SELECT Value FROM D_Options WHERE Name = ?", new String[] { (String)masterObj });
        	if (cursor.moveToNext())
        	{
        		result = new OptionValue(cursor.getString(0));
        	}
        }
        catch (SQLiteException e)
		{
			e.printStackTrace();
		}
        finally
        {
            if (cursor != null) cursor.close();
        }

        return result;
	}

	@Override
	public void put(SQLiteDatabase db, OptionValue obj, Object masterFID)
	  throws SQLiteException, IOException
	{
        SQLiteStatement stmt = null;

        try
        {
            // With no column list, the values go in table column order, name first and then value,
            // which is the layout get relies on when it filters by Name.
            stmt = db.compileStatement("REPLACE INTO D_Options VALUES(?, ?)");
            
            stmt.bindString(1, (String)masterFID);
            stmt.bindString(2, obj.getText());
            
            stmt.execute();
        }
		catch (SQLiteException e)
		{
			e.printStackTrace();
		} finally {
            if (stmt != null) stmt.close();
		}
	}

	@Override
	public void setListener(IMapperListener<OptionValue> listener) {
	}
}
