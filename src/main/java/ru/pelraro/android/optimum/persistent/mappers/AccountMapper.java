/*
 * Loads and stores the bank details of an account in DS_FACES_ACCOUNTS, keyed by fID.
 * getFetchQuery and getParameters supply the lookup by fID, and fetchObject builds an Account from
 * a row whose columns follow the SELECT order. put writes the whole row back with REPLACE.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.logic.Account;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class AccountMapper extends DbMapper<Account> {
	@Override
	public Account get(SQLiteDatabase db, Object id) {
		Account a = super.get(db, id);
		if (a == null)
			a = Account.Empty;
		return a;
	}

	@Override
	public Account fetchObject(Cursor q, SQLiteDatabase db) {
		// Cursor indices follow the SELECT column order, so reordering the query means reordering
		// these arguments. fBIK is read before fCorrAccount.
		return new Account(
			q.getInt(0),
			q.getString(1),
			q.getString(2),
			q.getString(3),
			q.getString(4),
			q.getString(5),
			q.getString(6),
			q.getString(7)
		);
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT  DS_FACES_ACCOUNTS.fState, " + 
				" DS_FACES_ACCOUNTS.fBankName, " + 
				" DS_FACES_ACCOUNTS.fBankAccount, " + 
				" DS_FACES_ACCOUNTS.fBIK, " + 
				" DS_FACES_ACCOUNTS.fCorrAccount, "+ 
				" DS_FACES_ACCOUNTS.fINN, " +
				" DS_FACES_ACCOUNTS.fOKPO, " + 
				" DS_FACES_ACCOUNTS.fOKONH "+
				"FROM DS_FACES_ACCOUNTS " +
				"WHERE DS_FACES_ACCOUNTS.fID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		return new Object[] {id};
	}

	@Override
	public void put(SQLiteDatabase db,Account object, Object id) throws SQLiteException, IOException {
		SQLiteStatement s = db.compileStatement(
				"REPLACE INTO DS_FACES_ACCOUNTS "+ 
				" (fID, fState, fBankName, fBankAccount, fCorrAccount, "+ 
				" fBIK, fINN, fOKPO, fOKONH ) VALUES (?, ?, ?, ?, ?, "+ 
				" ?, ?, ?, ?)");
		// id must be an Integer, otherwise the cast throws ClassCastException.
		s.bindLong(1, (Integer)id);
		// The state column is always written as 7, whatever the Account holds.
		s.bindLong(2, 7);// change State
		s.bindString(3, object.getBankName());
		s.bindString(4, object.getBankAccount());
		s.bindString(5, object.getCorrAccount());
		s.bindString(6, object.getBik());
		s.bindString(7, object.getInn());
		s.bindString(8, object.getOkpo());
		s.bindString(9, object.getOkonh());
		s.execute();
		s.close();
	}
}
