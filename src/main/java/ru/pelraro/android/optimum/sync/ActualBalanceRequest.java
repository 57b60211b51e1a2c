/*
 * Refreshes client balances: after session authentication it sends the balance owner IDs, then
 * writes each returned row into DS_Balance inside one transaction. The result is true whenever a
 * response header arrives and no SQLite error occurs, even when the response carries no rows.
 */
package ru.pelraro.android.optimum.sync;

import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.common.Types;

/**
 * Process of client's balance updating
 */
public class ActualBalanceRequest extends SyncProcess {

	protected ActualBalanceRequest(SyncParameters data,
			ISyncNotificationHandler observer) {
		super(data, observer);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		return sessionAuthentication() ? requestBalance() : false;
	}

	@Override
	protected boolean isPasswordRequired(int response) {
		return false;
	}

	/**
	 * Package contains array of client IDs.
	 */
	private boolean requestBalance() throws IOException {
		// An empty array still sends the request, just with no IDs in it.
		int ids[] = data().getBalanceOwner();

		IPacket buffer = new SendBuffer(ids.length);

		for (int id : ids) {
			buffer.addInt(id);
		}

		Header header = sendCommand(SyncCommand.DS_ACTUAL_BALANCE_REQUEST,
				buffer);

		if (header != null) {

			try {
				if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(header
						.getResponseId())) {
					db().beginTransaction();

					// Each row is eight fields read from the stream in this fixed order; REPLACE
					// overwrites an existing row that clashes on a unique key instead of failing.
					for (int i = 0; i < header.getCount(); ++i) {
						int masterfid = Types.getInt(in());
						int fid = Types.getInt(in());
						Date date = Types.getDate(in());
						double sVal = Types.getDouble(in());
						double sLimit = Types.getDouble(in());
						int deferredPay = Types.getInt(in());
						int ddID = Types.getInt(in());
						int dicId = Types.getInt(in());

						DbHelper.execSQL(
								db(),
								"REPLACE INTO DS_Balance VALUES (?,?,?,?,?,?,?,?)",
								masterfid, fid, date, sVal, sLimit,
								deferredPay, ddID, dicId);
					}

					db().setTransactionSuccessful();
				}
			} catch (SQLiteException e) {
				Logger.warn("SYNC", "Cant' t update clients balance:", e);
				// Clearing the header turns a database failure into a false result.
				header = null;
			} finally {
				// If setTransactionSuccessful was not reached, ending the transaction rolls back
				// every row written so far.
				if (db().inTransaction()) {
					db().endTransaction();
				}
			}

		}

		return header != null;
	}
}
