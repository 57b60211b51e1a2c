/*
 * Write-only mapper that inserts an agent-client link into DS_MobFaces as MasterFID, fID and
 * mOption; its fetch methods return null and the key argument is ignored.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.AgentClientLinkage;

public class AgentClientLinkageMapper extends DbMapper<AgentClientLinkage> {

    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    protected Object[] getParameters(Object key) {
        return null;
    }

    @Override
    public void put(SQLiteDatabase db, AgentClientLinkage link, Object key) 
            throws SQLiteException, IOException {
        SQLiteStatement stmt = null;
        // A plain INSERT: if the table has a unique constraint on these columns, a duplicate link
        // makes executeInsert throw instead of replacing the row.
        try {
            stmt = db.compileStatement("INSERT INTO DS_MobFaces "
                + "(MasterFID, fID, mOption) VALUES (?, ?, ?)");

            stmt.bindLong(1, link.getAgentId());
            stmt.bindLong(2, link.getClientId());
            stmt.bindLong(3, link.getOption());

            stmt.executeInsert();
        } finally {
            if(stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public AgentClientLinkage fetchObject(Cursor c, SQLiteDatabase db) {
        return null;
    }
}
