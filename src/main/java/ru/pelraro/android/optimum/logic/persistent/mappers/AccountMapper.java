/*
 * Maps Account objects to DS_FACES_ACCOUNTS rows keyed by fID. put writes all bank details in one
 * REPLACE statement, the fetch query selects a row by fID, and fetchObject builds the Account from
 * columns by position. get substitutes Account.Empty when no row is found.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.Account;

public class AccountMapper extends DbMapper<Account> {

    @Override
    public void put(SQLiteDatabase db, Account obj, Object key)
            throws SQLiteException, IOException {
        // In SQLite, REPLACE inserts the row or, when it collides with an existing row on a unique
        // constraint, deletes that row and inserts this one.
        SQLiteStatement stmt = db.compileStatement("REPLACE INTO DS_FACES_ACCOUNTS "
                + " (fID, fState, fBankName, fBankAccount, fCorrAccount, "
                + " fBIK, fINN, fOKPO, fOKONH ) VALUES (?, ?, ?, ?, ?, " + " ?, ?, ?, ?)");
        // The key must be an Integer; any other type fails the cast with ClassCastException.
        stmt.bindLong(1, ((Integer)key).intValue());
        // fState is written as the constant 7 rather than taken from obj.
        stmt.bindLong(2, 7L);
        // Android's bindString rejects null, so every string getter of obj must return a non-null
        // value.
        stmt.bindString(3, obj.getBankName());
        stmt.bindString(4, obj.getBankAccount());
        stmt.bindString(5, obj.getCorrAccount());
        stmt.bindString(6, obj.getBik());
        stmt.bindString(7, obj.getInn());
        stmt.bindString(8, obj.getOkpo());
        stmt.bindString(9, obj.getOkonh());

        stmt.execute();
        stmt.close();
    }

    @Override
    protected String getFetchQuery() {
        // The column order here differs from the one in put: fBIK comes before fCorrAccount, and
        // fetchObject reads by these positions.
        return "SELECT  DS_FACES_ACCOUNTS.fState, "
                + " DS_FACES_ACCOUNTS.fBankName, "
                + " DS_FACES_ACCOUNTS.fBankAccount, "
                + " DS_FACES_ACCOUNTS.fBIK, "
                + " DS_FACES_ACCOUNTS.fCorrAccount, "
                + " DS_FACES_ACCOUNTS.fINN, "
                + " DS_FACES_ACCOUNTS.fOKPO, "
                + " DS_FACES_ACCOUNTS.fOKONH"
                + " FROM DS_FACES_ACCOUNTS"
                + " WHERE DS_FACES_ACCOUNTS.fID = ?";
    }

    @Override
    protected Object[] getParameters(Object key) {
        return new Object[] {key} ;
    }

    @Override
    public Account fetchObject(Cursor c, SQLiteDatabase db) {

        // Index 0 is fState read as int, index 3 is fBIK and index 4 is fCorrAccount, following
        // the SELECT list.
        return new Account(
            c.getInt(0),
            c.getString(1),
            c.getString(2),
            c.getString(3),
            c.getString(4),
            c.getString(5),
            c.getString(6),
            c.getString(7)
        );
    }

    @Override
    public Account get(SQLiteDatabase db, Object key) {
        Account account = super.get(db, key);

        // Callers get the shared Account.Empty instead of null when the lookup finds nothing.
        return account != null ? account : Account.Empty;
    }
}
