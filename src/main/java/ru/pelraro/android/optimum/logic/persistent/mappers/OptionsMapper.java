/*
 * Stores application options as name/text pairs in D_Options. A lookup takes the option name as
 * its id and wraps the text in an OptionValue. A write takes the name as its parameter. There is
 * no caching and no listener, and fetching by DbOperation returns null.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;

/**
 * Application options mapper.
 */
public class OptionsMapper implements IDbMapper<OptionValue> {    

    @Override
    public void clearCache() {
        // do nothing
    }

    @Override
    public OptionValue get(SQLiteDatabase db, Object id) {
        Cursor cr = null;
        OptionValue result = null;
        String key = (String)id;
        try {
            cr = db.rawQuery("SELECT Value FROM D_Options WHERE Name = ?",
                    new String[]{key});
            if (cr.moveToNext()) {
                result = new OptionValue(cr.getString(0));
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cr != null)
                cr.close();
        }
        return result;
    }

    @Override
    public ArrayList<OptionValue> get(SQLiteDatabase db, DbOperation operation) {
        return null;
    }

    @Override
    public void setListener(IMapperListener<OptionValue> listener) {
        
    }

    /**
     * The parameter is the option name. VALUES(?, ?) has no column list, so name and text are
     * bound by position and must match the table's column order. A SQLiteException is printed and
     * swallowed, so the caller is not told that the write failed.
     */
    @Override
    public void put(SQLiteDatabase db, OptionValue object, Object parameter)
    throws SQLiteException, IOException {
        SQLiteStatement stmt = null;
        try {
            String key = (String)parameter;
            stmt = db.compileStatement("REPLACE INTO D_Options VALUES(?, ?)");
            stmt.bindString(1, key);
            stmt.bindString(2, object.getText());
            stmt.execute();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if(stmt != null)
                stmt.close();
        }
    }
}
