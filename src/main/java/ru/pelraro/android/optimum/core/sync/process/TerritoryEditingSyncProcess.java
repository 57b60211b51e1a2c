/*
 * Runs a territory-editing sync. After session authentication it pushes each locally changed
 * client to the server, then sends the queued territory change atoms. SendClients selects clients
 * by fState 7, joined to their account rows, and sends each one as its own DS_CLIENT_SEND command.
 * When a reply carries rows, it reads an old and a new id and renumbers that client across the
 * local tables. It then sets the client's fState to 5 in the same transaction. Because
 * TerritoryChanges.clientId is renumbered there, those rows already hold the new ids when
 * sendChanges runs.
 */
package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.List;

import ru.pelraro.android.optimum.core.sync.receivers.TerritoryChangeErrorsTableReceive;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.TerritoryChangeAtom;
import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class TerritoryEditingSyncProcess extends SyncProcess {

	public TerritoryEditingSyncProcess(SyncParameters params,
			ISyncNotificationHandler notificationHandler) {
		super(params, notificationHandler);
	}

	@Override
	protected boolean isPasswordRequired(int version) {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {

		// If authentication fails, nothing is sent and the run reports failure.
		if (!sessionAuthentication()) {
			return false;
		}

		int serverVersion = data().registration().getServerVersion();
		SendClients(serverVersion);

		// The run's result depends only on sendChanges; SendClients returns nothing, and its
		// per-client failures are only logged.
		return sendChanges();
	}

	private boolean sendChanges() throws IOException {
		List<TerritoryChangeAtom> list = TerritoryChangesService.getAtoms();
		// The buffer is sized to the atom count; an empty list still sends a packet that declares
		// zero records.
		IPacket packet = new SendBuffer(list.size());

		// Each atom is four ints: agent id, client id, action id, session id.
		for (TerritoryChangeAtom atom : list) {
			packet.addInt(atom.getAgentId());
			packet.addInt(atom.getClientId());
			packet.addInt(atom.getAction().id);
			packet.addInt(atom.getSessionId());
		}

		Header header = sendCommand(SyncCommand.TERRITORY_EDITING, packet);

		if (header != null) {

			// A plain OK means there is no error table to read.
			if (header.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
				return true;
			}

			if (header.getResponseId() == SyncCommand.DS_RESPONSE_OK_WITH_ROWS
					.code()) {
				// An OK-with-rows reply is followed by a table whose row count is in the header,
				// and reading it decides the result.
				TableReceive receive = new TerritoryChangeErrorsTableReceive();
				receive.setFullReceive(true);
				receive.setRowsCount(header.getCount());
				return receive.Receive(in(), db());
			}
		}

		// A null header or any other response id counts as failure.
		return false;
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	public void SendClients(int serverVersion) throws IOException {
		// Each client packet declares exactly one record.
		final int kClientsSendCommandSize = 1;

		int updatingClientID;
		// The state parameter bound below is 7; the INNER JOIN leaves out clients that have no
		// DS_Faces_Accounts row.
		String sql = "SELECT DS_Faces.fID, DS_Faces.fhID, DS_Faces.fActiveFlag, DS_Faces.fType, DS_Faces.fJPFlag, DS_Faces.fName, DS_Faces.fShortName, DS_Faces.fAddress, DS_Faces.fPhone, DS_Faces.fVIP, DS_Faces.fEMail, DS_Faces.fComment, DS_Faces_Accounts.fBankName, DS_Faces_Accounts.fBankAccount, DS_Faces_Accounts.fBIK, DS_Faces_Accounts.fCorrAccount, DS_Faces_Accounts.fINN, DS_Faces.fState,  DS_Faces.fJurAddress, DS_Faces_Accounts.fOKPO, DS_Faces_Accounts.fOKONH, DS_Faces.OwnerDistId"
				+ " FROM DS_Faces INNER JOIN DS_Faces_Accounts ON DS_Faces.fID = DS_Faces_Accounts.fID"
				+ " WHERE DS_Faces.fState = ?";

		// fID
		int fID;
		// fhID
		int fhID;
		// fActiveFlag
		int fActiveFlag;
		// fType
		int fType;
		// fJPFlag
		int fJPFlag;
		// fName
		String fName;
		// fShortName
		String fShortName;
		// fAddress
		String fAddress;
		// fPhone
		String fPhone;
		// fVip
		String fVip;
		// fEmail
		String fEmail;
		// fComment
		String fComment;
		// fBankName
		String fBankName;
		// fBankAccount
		String fBankAccount;
		// fBIK
		String fBIK;
		// fCorrAccount
		String fCorrAccount;
		// fINN
		String fInn;
		// fState
		int fState;
		String fJurAddress;
		String fOKPO;
		String fOKONH;
		// OwnerDistId
		int ownerDistID;
		{
			// Binds 7 to the fState placeholder.
			Cursor cursor = DbHelper.query(db(), sql, 7);
			try {
				if (cursor.moveToFirst()) {
					do {
						IPacket packet = new SendBuffer(
								kClientsSendCommandSize);
						fID = cursor.getInt(0);
						packet.addInt(fID);
						fhID = cursor.getInt(1);
						packet.addInt(fhID);
						fActiveFlag = cursor.getInt(2);
						packet.addInt(fActiveFlag);
						fType = cursor.getInt(3);
						packet.addInt(fType);
						fJPFlag = cursor.getInt(4);
						packet.addInt(fJPFlag);
						fName = cursor.getString(5);
						packet.addString(fName);
						fShortName = cursor.getString(6);
						packet.addString(fShortName);
						fAddress = cursor.getString(7);
						packet.addString(fAddress);
						fPhone = cursor.getString(8);
						packet.addString(fPhone);
						fVip = cursor.getString(9);
						packet.addString(fVip);
						// The slot after fVip carries an empty string, and column 10 (fEMail) is
						// sent later, after fState.
						packet.addString("");
						fComment = cursor.getString(11);
						packet.addString(fComment);
						fBankName = cursor.getString(12);
						packet.addString(fBankName);
						fBankAccount = cursor.getString(13);
						packet.addString(fBankAccount);
						fBIK = cursor.getString(14);
						packet.addString(fBIK);
						fCorrAccount = cursor.getString(15);
						packet.addString(fCorrAccount);
						fInn = cursor.getString(16);
						packet.addString(fInn);
						fState = cursor.getInt(17);
						packet.addInt(fState);
						fEmail = cursor.getString(10);
						packet.addString(fEmail);

						fJurAddress = cursor.getString(18);
						packet.addString(fJurAddress);
						fOKPO = cursor.getString(19);
						packet.addString(fOKPO);
						fOKONH = cursor.getString(20);
						packet.addString(fOKONH);

						// OwnerDistId is sent to servers since version 178
						if (serverVersion >= 178) {
							// A server below version 178 gets a record that ends at fOKONH.
							ownerDistID = cursor.getInt(21);
							packet.addInt(ownerDistID);
						}

						// One round trip per client, made while the cursor is still open.
						Header header = sendCommand(
								SyncCommand.DS_CLIENT_SEND, packet);

						// With no header the client's fState stays 7, so it is selected again on
						// the next run.
						if (header != null) {
							// try to update Client
							try {

								// The renumbering and the state update commit together or not at
								// all.
								db().beginTransaction();

								// if response was DS_RESPONSE_OK_WITH_ROWS
								// update client id
								if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS
										.equals(header.getResponseId())) {

									// get new client id, if it was exchanged
									int oldDictID = Types.getInt(in());
									// The reply carries the old id first, then the id the server
									// assigned.
									int dictID = Types.getInt(in());

									// Contact rows are renumbered only where DictFather or
									// DictChild equals this value.
									int kUpdateObject = 2;

									Logger.info("SYNC",
											"Updating fID from %s to %s",
											oldDictID, dictID);
									// first update client itself
									Object[] args = { dictID, oldDictID };
									Object[] args2 = { dictID, oldDictID,
											kUpdateObject };

									// The client row itself is renumbered first, so the later
									// fState update has to match the new id.
									DbHelper.execSQL(db(),
											"UPDATE DS_Faces SET fID = ? WHERE fID = ?",
											args);
									// Rows whose fhID points at the old id are repointed as well.
									DbHelper.execSQL(db(),
											"UPDATE DS_Faces SET fhID = ? WHERE fhID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE DS_Events SET EvClientID = ? WHERE EvClientID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE DS_FacesAttributes SET fID = ? WHERE fID = ?",
											args);
									DbHelper.execSQL(
											db(),
											"UPDATE DS_Faces_Contacts SET FatherID = ? WHERE FatherID = ? AND DictFather = ?",
											args2);
									DbHelper.execSQL(
											db(),
											"UPDATE DS_Faces_Contacts SET ChildID = ? WHERE ChildID = ? AND DictChild = ?",
											args2);
									DbHelper.execSQL(db(),
											"UPDATE DS_Orders SET fID2 = ? WHERE fID2 = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE DS_Orders SET fjpID = ? WHERE fjpID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE temp_DS_Orders SET fID2 = ? WHERE fID2 = ?",
											args);
									DbHelper.execSQL(
											db(),
											"UPDATE temp_DS_Orders SET fjpID = ? WHERE fjpID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE DS_RoutePoints SET fID = ? WHERE fID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE DS_merPointsVisits SET fID = ? WHERE fID = ?",
											args);
									DbHelper.execSQL(db(),
											"UPDATE TerritoryChanges SET clientId = ? WHERE clientId = ?",
											args);

									// Example: old id -5, new id 1200, so the state update targets
									// fID = 1200, the row renamed above.
									updatingClientID = dictID;
								} else {
									updatingClientID = fID;
								}
								// set status to success
								DbHelper.execSQL(db(),
										"UPDATE DS_Faces SET fState = ? WHERE fID = ?",
										5, updatingClientID);

								// Reached only if every update ran, otherwise endTransaction rolls
								// all of them back.
								db().setTransactionSuccessful();
							} catch (SQLiteException e) {
								// The failure is logged, the client keeps its old id and state,
								// and the loop moves on to the next client.
								Logger.warn("SYNC", "Cant' t update client:", e);
							} finally {
								db().endTransaction();
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}
}
