/*
 * Asks the server for current client balances and stores them locally. After session
 * authentication, the configured balance owner ids are sent as one packet. When the reply carries
 * rows, each row is read field by field from the input stream and written into DS_Balance, all
 * inside a single database transaction. A database failure rolls the whole batch back and makes
 * the process fail.
 */
package ru.pelraro.android.optimum.sync.process;

import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.log.Logger;

public class ActualBalanceRequest extends SyncProcess {

	protected ActualBalanceRequest(SyncParameters parameters, ISyncNotificationHandler handler) {
		super(parameters, handler);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean isPasswordRequired(int resultCode) {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		// Nothing is requested unless the session authenticates first; an unauthenticated run
		// reports failure.
		if (! sessionAuthentication()) {
			return false;
		}
		return requestBalance();
	}
	
	private boolean requestBalance() throws IOException {
		int[] balanceOwners = data().getConfig().getBalanceOwners();
		
		// The packet is sized by the number of owners and holds one int per owner. An empty owner
		// array still sends an empty request.
		IPacket packet = new SendBuffer(balanceOwners.length);
		for (int owner : balanceOwners) {
			packet.addInt(owner);
		}
		
        Header header = sendCommand(SyncCommand.DS_ACTUAL_BALANCE_REQUEST, packet);
		
		if(header != null) {
			try {
				// Any other non-null response, including plain OK, skips the table update yet
				// still ends with a true result.
				if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(header.getResponseId())) {
					db().beginTransaction();
					
					// The row count comes from the header, and the eight fields are read in
					// exactly this order from the shared stream; reading a field out of order
					// would misalign every following row.
					for (int i = 0; i < header.getCount(); i++) {
						final int clId = Types.getInt(in());
						final int agId = Types.getInt(in());
						final Date date = Types.getDate(in());
						final double dollarSum = Types.getDouble(in());
						final double rublSum = Types.getDouble(in());
						final int currencyId = Types.getInt(in());
						final int ownerId = Types.getInt(in());
						final int orderId = Types.getInt(in());
						// REPLACE writes each row in place of any existing row that conflicts on
						// the table's keys, and the eight values fill the columns by position.
						DbHelper.execSQL(db(), "REPLACE INTO DS_Balance VALUES (?,?,?,?,?,?,?,?)",
								clId, agId, date, dollarSum, rublSum, currencyId, ownerId, orderId);
					}
					
					// Reached only after every row is written. If an SQLiteException or an
					// IOException from the stream interrupts the loop, endTransaction in the
					// finally block runs without this mark, and every row of the batch is rolled
					// back.
					db().setTransactionSuccessful();
					
				}
			} catch(SQLiteException ex) {
				Logger.warn("SYNC", "Cant' t update clients balance:", ex);
				return false;
			} finally {
				// The check is needed because the transaction is opened only on the rows branch;
				// ending a transaction that was never begun would be an error.
				if (db().inTransaction()) {
					db().endTransaction();
				}
			}
			return true;
		} else {
			return false;
		}
	}

}
