/*
 * Sends the agent's orders of the current session to the server as balance documents. One SQL
 * query joins each order with its items and sums their amounts, every resulting row is packed
 * field by field into one buffer, and the whole buffer goes out with a single command after
 * session authentication succeeds.
 */
package ru.pelraro.android.optimum.sync;

import android.database.Cursor;

import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;

/**
 * Process of balance documents sending
 */
public class BalanceDocumentsSend extends SyncProcess {

	protected BalanceDocumentsSend(SyncParameters data,
			ISyncNotificationHandler observer) {
		super(data, observer);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		return sessionAuthentication() ? sendDocuments() : false;
	}

	@Override
	protected boolean isPasswordRequired(int response) {
		return false;
	}

	/**
	 * Package contains sets of orders from DS_Orders and DS_Orders_Items table.
	 */
	private boolean sendDocuments() throws IOException {
		boolean fSuccess = false;
		// The LEFT JOIN keeps orders without items, and grouping by orID and MasterFID yields one
		// row per order, with the SUM of its item amounts in column 25.
		String sQuery = "SELECT "
				+ " DS_ORDERS.orNumber, DS_ORDERS.fID1, DS_ORDERS.fID2, "
				+ "DS_ORDERS.ptID, DS_ORDERS.orDate, DS_ORDERS.orShippingDate, "
				+ "DS_ORDERS.orComment, DS_ORDERS.orSum, DS_ORDERS.orSumRoubles, "
				+ "DS_ORDERS.fState, DS_ORDERS.OrdType, DS_ORDERS.MasterOrderID, "
				+ "DS_ORDERS.fjpID, DS_ORDERS.orBillNumber, "
				+ " DS_ORDERS.StoreID, DS_ORDERS.MasterFID, DS_ORDERS.MasterDocMasterfID, "
				+ "DS_ORDERS.orShippingDateEnd, "
				+ " DS_ORDERS.SessionPos, DS_ORDERS.SessionLen, DS_ORDERS.SessionId, DS_ORDERS.ServiceId, DS_ORDERS.MasterFID, "
				+ " DS_ORDERS.plID, DS_ORDERS.orID, "
				+ " SUM(DS_ORDERS_ITEMS.Amount)"
				+ " FROM DS_ORDERS LEFT JOIN DS_ORDERS_ITEMS ON DS_ORDERS_ITEMS.MasterFID = DS_ORDERS.MasterFID "
				+ "AND DS_ORDERS_ITEMS.orID = DS_Orders.orID"
				+ " WHERE DS_ORDERS.MasterFID = ? AND DS_ORDERS.SessionId = ?"
                + " AND DS_ORDERS.fState IN (?, ?, ?, ?)"
                + " GROUP BY DS_ORDERS.orID, DS_ORDERS.MasterFID";

		// Parameters bind in order: agent id, session id, then the four fState values accepted by
		// the IN clause.
		Cursor cursor = DbHelper.query(db(), sQuery, agentId(), data()
				.getSessionId(), 7, 13, 22, 19);

		try {
			// No matching orders counts as success, and nothing is sent.
			if (!cursor.moveToFirst()) {
				return true;
			}

			IPacket buffer = new SendBuffer(cursor.getCount());
			do {
				// Fields are written in an order that differs from the SELECT column order, so the
				// index on each call picks the value while the sequence of calls is the layout the
				// server reads.
				buffer.addInt(cursor.getInt(24));// order id
				buffer.addString(cursor.getString(0));// ordernumber
				buffer.addInt(cursor.getInt(1));// fid
				buffer.addInt(cursor.getInt(2));// fmc id
				buffer.addInt(cursor.getInt(3));// typeof pay
				buffer.addDate(cursor.getDouble(4));// order date
				buffer.addDate(cursor.getDouble(5));// deliver date

				buffer.addDouble(cursor.getDouble(7));// sum
				buffer.addDouble(cursor.getDouble(8));// sum roubles

				buffer.addInt(cursor.getInt(10));// ordertype
				buffer.addString(cursor.getString(6));// comments
				buffer.addInt(cursor.getInt(11));// master order id
				buffer.addInt(cursor.getInt(12));// fid for pay
				buffer.addInt(cursor.getInt(9));// order state
				buffer.addString(cursor.getString(13));// bill number
				buffer.addDouble(cursor.getDouble(25));// items amount

				buffer.addInt(cursor.getInt(14));// storeID
				buffer.addInt(cursor.getInt(16));// master doc masterfid
				buffer.addDate(cursor.getDouble(17));// shippingdateend

				buffer.addInt(cursor.getInt(18));// sessionPos
				buffer.addInt(cursor.getInt(19));// sessionLen
				buffer.addString(cursor.getString(20));// sessionid

				buffer.addInt(cursor.getInt(21));// serviceId
				buffer.addInt(cursor.getInt(22));// masterfid
				buffer.addInt(cursor.getInt(23));// plID
			} while (cursor.moveToNext());

			// Any non-null header counts as delivered; the response id is not checked here.
			if (sendCommand(SyncCommand.DS_BALANCE_DOCUMENTS_SEND, buffer) != null) {
				fSuccess = true;
			}
		} finally {
			// Closing in finally releases the cursor even when sendCommand throws IOException.
			cursor.close();
		}

		return fSuccess;
	}
}
