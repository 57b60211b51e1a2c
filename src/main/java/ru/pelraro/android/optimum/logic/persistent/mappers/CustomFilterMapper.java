/*
 * Saves and loads CustomFilter rows in DS_CustomFilters. put works inside one transaction. A
 * filter whose id is -1 gets the current maximum FilterID plus one, while an existing filter's row
 * is deleted first. A row is then written again unless the filter is marked deleted. After that,
 * the base put runs and the filter is marked unchanged. Loading goes through the reflection base,
 * with the filter id bound to the single placeholder of the fetch query.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;

public class CustomFilterMapper extends ReflectionMapper<CustomFilter>
{

    public CustomFilterMapper() throws SecurityException, NoSuchMethodException, InvalidClassException
    {
        super();
    }

    @Override
    protected Object[] getParameters(Object obj)
    {
        // The object passed in is the FilterID that fills the fetch query's only placeholder.
        return new Object[]
        {
            obj
        };
    }

    @Override
    public void put(SQLiteDatabase db, CustomFilter obj, Object source)
            throws SQLiteException,
            IOException
    {
        obj.isChanged();
        SQLiteStatement updateStatement = null;
        SQLiteStatement deleteStatement = null;
        try
        {
            db.beginTransaction();

            int id = obj.id();
            // -1 marks a filter that has never been stored.
            if (id == -1)
            {
                id = generateNewId(db);
                obj.setId(id);
            }
            else
            {
                // Deleting first is what makes removal work: when isDeleted is true nothing is
                // written back, so the row stays gone.
                deleteStatement = db.compileStatement("DELETE FROM DS_CustomFilters WHERE FilterID = ?");
                deleteStatement.bindLong(1, id);
                deleteStatement.execute();
            }

            if (!obj.isDeleted())
            {
                updateStatement = db
                        .compileStatement(
                                "REPLACE INTO DS_CustomFilters (FilterID, FilterName, FilterValue) VALUES (?, ?, ?)");

                String values = obj.getAllValues();

                updateStatement.bindLong(1, id);
                updateStatement.bindString(2, obj.name());
                updateStatement.bindString(3, values);

                updateStatement.execute();
            }
            // The transaction is already marked successful here, so endTransaction in the finally
            // block commits the delete and replace even if super.put or setUnchanged throws.
            db.setTransactionSuccessful();

            super.put(db, obj, source);
            obj.setUnchanged();
        }
        finally
        {
            if (updateStatement != null)
            {
                updateStatement.close();
            }
            if (deleteStatement != null)
            {
                deleteStatement.close();
            }
            // Runs on every path; if setTransactionSuccessful was never reached, the delete and
            // replace are rolled back.
            db.endTransaction();
        }
    }

    private int generateNewId(SQLiteDatabase db)
    {
        // MAX returns a single row, and on an empty table its NULL value is read as 0 by
        // simpleQueryForLong, so the first id is 1; SQLiteDoneException covers the case where no
        // row comes back.
        SQLiteStatement statement = db.compileStatement("SELECT MAX(FilterID) FROM DS_CUstomFilters");
        try
        {
            long id = statement.simpleQueryForLong();
            // Example: a maximum FilterID of 7 gives a new id of 8; the long is narrowed to int
            // before the addition.
            return (int) id + 1;
        }
        catch (SQLiteDoneException ex)
        {
            return 0;
        }
        finally
        {
            statement.close();
        }
    }

    @Override
    protected String getFetchQuery()
    {
        return "SELECT FilterID, FilterName, FilterValue FROM DS_CustomFilters WHERE FilterID = ?";
    }

}
