/*
 * Uploads this agent's orders from the current session to the server. One grouped query collects
 * the order header fields together with the summed item amounts. Each resulting row is then packed
 * into a single SendBuffer in the field order the server expects, and the packet goes out as one
 * DS_BALANCE_DOCUMENTS_SEND command. Success means only that a response header came back.
 */
package ru.pelraro.android.optimum.sync.process;

import android.database.Cursor;

import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;

public class BalanceDocumentsSend extends SyncProcess {

	protected BalanceDocumentsSend(SyncParameters parameters, ISyncNotificationHandler handler) {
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
		if (!sessionAuthentication()) {
			return false;
		}
		return sendDocuments();
	}

	private boolean sendDocuments() throws IOException {
		// Selects orders of this agent (MasterFID) and the configured session whose fState is one
		// of the four listed values. The LEFT JOIN with GROUP BY keeps orders that have no items
		// and yields one row per order, with column 25 summing the item amounts. Column positions
		// 0 to 25 follow this select list, and the packing below relies on them.
		Cursor cursor = DbHelper.query(db(), 
				"SELECT "
					+" DS_ORDERS.orNumber,"
					+" DS_ORDERS.fID1,"
					+" DS_ORDERS.fID2,"
					+" DS_ORDERS.ptID,"
					+" DS_ORDERS.orDate,"
					+" DS_ORDERS.orShippingDate,"
					+" DS_ORDERS.orComment,"
					+" DS_ORDERS.orSum,"
					+" DS_ORDERS.orSumRoubles,"
					+" DS_ORDERS.fState," //9
					+" DS_ORDERS.OrdType,"
					+" DS_ORDERS.MasterOrderID,"
					+" DS_ORDERS.fjpID,"
					+" DS_ORDERS.orBillNumber,"
					+" DS_ORDERS.StoreID,"
					+" DS_ORDERS.MasterFID,"
					+" DS_ORDERS.MasterDocMasterfID,"
					+" DS_ORDERS.orShippingDateEnd,"
					+" DS_ORDERS.SessionPos,"
					+" DS_ORDERS.SessionLen,"
					+" DS_ORDERS.SessionId,"
					+" DS_ORDERS.ServiceId,"
					+" DS_ORDERS.MasterFID,"
					+" DS_ORDERS.plID,"
					+" DS_ORDERS.orID,"
					+" SUM(DS_ORDERS_ITEMS.Amount)"
					+" FROM DS_ORDERS"
					+" LEFT JOIN DS_ORDERS_ITEMS ON"
					+" DS_ORDERS_ITEMS.MasterFID = DS_ORDERS.MasterFID"
					+" AND DS_ORDERS_ITEMS.orID = DS_Orders.orID"
					+" WHERE"
					+" DS_ORDERS.MasterFID = ?"
					+" AND DS_ORDERS.SessionId = ?"
					+" AND DS_ORDERS.fState IN (?,?,?,?)"
					+" GROUP BY DS_ORDERS.orID, DS_ORDERS.MasterFID",
				agentId(),
				data().getConfig().getSessionId(),
				
				7,
				13,
				22,
				19
				
		);
		try {
			// With no matching orders no command is sent, and the process counts as successful.
			if(!cursor.moveToFirst()) {
				return true; //nothing to send
			}
			// The buffer is sized by the number of orders, and each order adds 25 fields in the
			// loop.
			IPacket packet = new SendBuffer(cursor.getCount());
			
			do {
				// The packet order differs from the column order. For example, orID at column 24
				// goes first and the comment at column 6 follows the order type, so the indexes
				// here must be kept in step with the select list.
				packet.addInt(cursor.getInt(24)); //orID
				packet.addString(cursor.getString(0));//номер
				packet.addInt(cursor.getInt(1));//id1
				packet.addInt(cursor.getInt(2));//id2
				packet.addInt(cursor.getInt(3));//ptID
				// Dates are read from the cursor as doubles and passed to addDate unchanged.
				packet.addDate(cursor.getDouble(4));//Дата
				packet.addDate(cursor.getDouble(5));//Дата отгрузки
				packet.addDouble(cursor.getDouble(7));//сумма в $
				packet.addDouble(cursor.getDouble(8));//сумма в р
				packet.addInt(cursor.getInt(10));//тип заказа
				packet.addString(cursor.getString(6));//комментарий
				packet.addInt(cursor.getInt(11)); //master orderid
				packet.addInt(cursor.getInt(12));//fjpID
				packet.addInt(cursor.getInt(9));//статус
				packet.addString(cursor.getString(13));//Номер в реестре
				// Index 25 is the SUM over the joined item amounts for this order.
				packet.addDouble(cursor.getDouble(25)); //сумма позиций
				packet.addInt(cursor.getInt(14));//StoreID
				// Index 16 in the select list is DS_ORDERS.MasterDocMasterfID.
				packet.addInt(cursor.getInt(16));//masterfid
				packet.addDate(cursor.getDouble(17));//orShippingDateEnd - дата окончания действия заказа 
				packet.addInt(cursor.getInt(18));//Номер сессии в рамках дня
				packet.addInt(cursor.getInt(19));//Общее количество сессий в рамках дня
				// The session id is sent as a string, read from column 20.
				packet.addString(cursor.getString(20));//Id сессии (В рамках базы)
				packet.addInt(cursor.getInt(21));//Id сервиса
				packet.addInt(cursor.getInt(22));//MasterFID
				packet.addInt(cursor.getInt(23));//plID
			} while (cursor.moveToNext());
			
			Header header = sendCommand(SyncCommand.DS_BALANCE_DOCUMENTS_SEND, packet);
			
			// Only the presence of a header is checked; the response id is not examined.
			return header != null;
			
		} finally {
			// Runs on every exit, including the early return for an empty result, so the cursor is
			// always released.
			cursor.close();
		}
	}
}
