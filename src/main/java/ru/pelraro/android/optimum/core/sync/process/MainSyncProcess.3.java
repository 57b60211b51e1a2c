package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.sync.DocumentAvailableChecker;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.common.log.Logger;

public class MainSyncProcess extends BaseSyncProcess {

	/**
	 * Отправка вложений сообщений
	 * 
	 * @throws IOException
	 */
	private void sendMessagesAttachments() throws IOException {
		// Any Throwable, checked or not, is rethrown through rethrow$, so callers see it despite
		// the narrower throws clause.
		try {

			if (isIgnoreCommand(SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND)) {
				return;
			}

			SQLiteStatement statUpdate = null;
			SQLiteStatement statDelete = null;
			Cursor cursor = null;
			try {

				String sql = "SELECT a.MessageID, a.MasterFID, a.RecordID, a.Name, a.Comment, a.AttachmentPath, a.AuthorID, a.RecordState , a.filename "
						+ "FROM DS_MessagesAttachments a "
						+ "LEFT JOIN DS_Messages o ON a.MessageID = o.ID AND "
						+ "a.MasterFid = o.MasterFid "
						+ "WHERE a.RecordState IN (?, ?, ?, ?) "
						+ "AND (o.State IS NULL "
						+ "OR o.State IN (?, ?, ?, ?)) ";

				// The first four values fill the RecordState list and the last four the message
				// State list; the LEFT JOIN with "o.State IS NULL" also keeps attachments whose
				// message row is absent.
				cursor = DbHelper.query(db(), sql, 7, 13, 22, 19, 5, 15, 14, 21);

				if (cursor.moveToFirst()) {

					/*
					 * a.MessageID, a.MasterFID, a.RecordID, a.Name, a.Comment,
					 * a.AttachmentPath, a.AuthorID, a.RecordState, a.filename
					 */

					statUpdate = db().compileStatement(
							"UPDATE DS_MessagesAttachments SET RecordState = ? "
									+ "WHERE MasterFID = ? AND MessageID = ? AND RecordID = ?");

					statDelete = db().compileStatement(
							"DELETE FROM DS_MessagesAttachments "
									+ "WHERE MasterFID = ? AND MessageID = ? AND RecordID = ?");

					int totalSize = 0;
					int numSent = 0;
					do {
						int masterFid = cursor.getInt(1);
						int messageId = cursor.getInt(0);
						int recordId = cursor.getInt(2);
						String name = cursor.getString(3);
						String comment = cursor.getString(4);
						String attachPath = cursor.getString(5);
						int authorId = cursor.getInt(6);
						int recordState = cursor.getInt(7);
						String filename = cursor.getString(8);
						
						// records in state 13 are sent without file content and deleted afterwards
						boolean readFile = recordState != 13;
						// errorMessage is filled by FileUtils.readFile on failure and becomes the
						// LogicError text when the read yields no bytes.
						StringBuilder errorMessage = new StringBuilder();
						
						// The full path is built before the readFile branch because the state-13
						// branch still needs it to delete the local file after a successful send.
						attachPath = PathManager.getFullPath(attachPath + File.separator + filename);

						byte[] buffer;
						if (readFile) {
							buffer = FileUtils.readFile(attachPath, errorMessage);
							// An empty buffer counts as a missing file: the failure is logged, but
							// the record is still sent with an empty blob and later marked 5 like
							// a sent file.
							if (buffer.length == 0) {
								SynchronizationService.notifyInternalEvent(
										getContext(),
										SynchronizationService.InternalEventType.FileNotFound, attachPath);
								Logger.warn(
										"SYNC", "File does not exist. Path %s", attachPath); //$NON-NLS-1$ //$NON-NLS-2$
								LogicError(errorMessage.toString(),
										SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND
												.code(), -1, -1, false);
								buffer = new byte[0];
							}
							
							// A record rejected by canSendFile is skipped with continue, so it is
							// neither sent nor counted, and it keeps its state and is picked up
							// again on the next sync.
							if (!canSendFile(buffer.length)) {
								Logger.info(
										"SYNC", //$NON-NLS-1$
										"File sending is disabled for such file size. Path %s", //$NON-NLS-1$
										attachPath); 
								LogicError(String.format("File sending is disabled: %s", attachPath),
										SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND
												.code(), -1, -1, false);
								continue;
							}					
						} else {
							buffer = new byte[0];
						}

						// Field order here is the wire layout for DS_MESSAGES_ATTACHMENTS_SEND; it
						// differs from the SELECT column order (MessageID precedes MasterFID) and
						// must match what the server reads.
						IPacket packetSend = new SendBuffer(1);
						packetSend.addInt(messageId);
						packetSend.addInt(masterFid);
						packetSend.addInt(recordId);
						packetSend.addString(name);
						packetSend.addString(comment);
						packetSend.addBlob(buffer);
						packetSend.addInt(authorId);
						// Tells the server whether the blob carries file content; false for
						// state-13 records, whose blob is always empty.
						packetSend.addBoolean(readFile);

						// The size is added before sending, so totalSize also counts packets the
						// server did not accept.
						totalSize += packetSend.getByteCount();

						Header hd = sendCommand(
								SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND,
								packetSend);

						// A null header or any response other than DS_RESPONSE_OK leaves the row
						// untouched so it is retried on the next sync; the loop goes on with the
						// next attachment.
						if (hd != null
								&& SyncCommand.DS_RESPONSE_OK.equals(hd
										.getResponseId())) {
							// Sent files move to state 5; state-13 rows are deleted together with
							// their local file instead.
							if (readFile) {
								statUpdate.bindLong(1, 5L);
								statUpdate.bindLong(2, masterFid);
								statUpdate.bindLong(3, messageId);
								statUpdate.bindLong(4, recordId);

								statUpdate.execute();
								statUpdate.clearBindings();
							} else {
								statDelete.bindLong(1, masterFid);
								statDelete.bindLong(2, messageId);
								statDelete.bindLong(3, recordId);
								statDelete.execute();
								statDelete.clearBindings();
								
								Logger.info("SYNC", 
										"Delete file associated with: masterFID=%d messageID=%d recordID=%d", 
										masterFid, messageId, recordId);
								FileUtils2.deleteFileIfExists(attachPath);
							}
							++numSent;
						} else {
							LogicError("Error sending DS_MessagesAttachments",
									SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND.code(), -1, -1, false);
							
							Logger.error("SYNC", "Error sending DS_MessagesAttachments command"); //$NON-NLS-1$
						}

					} while (cursor.moveToNext());

					// The summary is reported only when at least one attachment was accepted.
					if (numSent > 0) {
						MessageSend(
								getContext().getString(R.string.msg_sync_n_records_sent, numSent),
								SyncCommand.DS_RESPONSE_OK.code(), numSent,
								totalSize);
					}

				}			

			} finally {

				if (cursor != null) {
					cursor.close();
				}

				if (statUpdate != null) {
					statUpdate.close();
				}

				if (statDelete != null) {
					statDelete.close();
				}

			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Send tracks to the server
	 * 
	 * @throws java.io.IOException
	 */
	private void SendTracks() throws IOException {
		if (isIgnoreCommand(SyncCommand.TRACKS)) {
			return;
		}
        
		// bit of this database in the State column
		int mask = 1 << data().getConfig().getDatabaseId()-1;
		
		Cursor cursor = null;
		
		try
		{					
			// Rows are flagged before reading so that the final update clears only points that
			// were in this packet; points recorded during the send keep isSyncNow = 0 and go in
			// the next sync.
			DbHelper.execSQL(gpsDb(), "UPDATE DS_MerPointsGPS SET isSyncNow = ? WHERE (State & ?) <> 0",
					1,
					mask);
			
	        // Speed is multiplied by 3.6 (m/s to km/h, e.g. 10 m/s becomes 36) and PrevTime
	        // divided by 1000 (e.g. 5000 becomes 5); the column order fixes the TRACKS record
	        // layout.
	        cursor = DbHelper.query(gpsDb(),
	        		" SELECT pDate, pLat, pLon, speed * 3.6, PrevTime / 1000, PrevDistance, MerPointType, ActiveFlag " +
	        		" FROM DS_MerPointsGPS WHERE isSyncNow = ? ",
	        		1
	        		);
	
	
	        int cntReq = cursor.getCount();
	        
	        if (cntReq > 0) {
	        	IPacket packet = new SendBuffer(cntReq);
	            // moveToNext from the initial position before the first row visits every row, so
	            // no moveToFirst is needed.
	            while (cursor.moveToNext()) {
	                packet.addDate(cursor.getDouble(0));
	                packet.addDouble(cursor.getDouble(1));
	                packet.addDouble(cursor.getDouble(2));
	                packet.addDouble(cursor.getDouble(3));
	                packet.addInt(cursor.getInt(4));
	                packet.addInt((int) cursor.getDouble(5));
	                packet.addInt(cursor.getInt(6));
	                packet.addInt(cursor.getInt(7));
	        	}
	            
	            Header responseHead = sendCommand(SyncCommand.TRACKS, packet);
	
	            if (responseHead != null
	            		&& SyncCommand.DS_RESPONSE_OK.equals(responseHead
	            				.getResponseId())) {
	                // Only this database's bit is cleared, so points still owed to other databases
	                // keep their remaining bits; on failure rows stay flagged and are resent next
	                // time.
	                DbHelper.execSQL(gpsDb(),
	                		" UPDATE DS_MerPointsGPS SET State = (State & ~?), isSyncNow = ? " +
	                		" WHERE (State & ?) <> 0 AND isSyncNow = ?",
	                		mask,
	                		0,
	                		mask,
	                		1 
	                		);
	                
	                MessageSend(
	                		getContext().getString(R.string.msg_sync_n_records_sent, cntReq),
	                		responseHead.getResponseId(), cntReq,
	                        packet.getByteCount());
	            }
	        }				
		}
        finally
        {
    		if (cursor != null) {
    			cursor.close();
    		}        	
        }

    }

	/**
	 * Отправка посещений торговых точек
	 * 
	 * @throws IOException
	 */
	private void SendMerPointsVisits(int distrVer) throws IOException {

		if (isIgnoreCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS)) {
			return;
		}

		String sql = " SELECT fid, vdate, layout, facing, dopfield1, dopfield2, masterfid, "
				+ " datebegin, dateend, accept, comment, state, ExID "
				+ " FROM DS_merPointsVisits "
				+ "  WHERE vState IN (?,?,?) and MasterFid = ?";
		
		Cursor cursor = DbHelper.query(db(), sql
				,
				7, 22, 10, agentId());

		int cnt = cursor.getCount();

		if (cnt > 0) {
			IPacket packetSend = new SendBuffer(cnt);
			
			if (cursor.moveToFirst()) {
				do {
					packetSend.addInt(cursor.getInt(0));
					packetSend.addDate(cursor.getDouble(1));
					packetSend.addInt(cursor.getInt(2));
					packetSend.addInt(cursor.getInt(3));
					packetSend.addInt(cursor.getInt(4));
					packetSend.addInt(cursor.getInt(5));
					packetSend.addInt(cursor.getInt(6));
					packetSend.addDate(cursor.getDouble(7));
					packetSend.addDate(cursor.getDouble(8));
					packetSend.addString(cursor.getString(9));
					packetSend.addString(trimString(cursor.getString(10)));
					packetSend.addInt(cursor.getInt(11));
					// The ExID field exists in the record only for protocol version 180 and above;
					// null is sent as an empty string so the record length stays fixed.
					if(distrVer >= 180) {
						String exId = cursor.getString(12);
						if (exId == null) {
							exId = "";
						}
						packetSend.addString(exId);
					}
				} while (cursor.moveToNext());
			}
			
			// send layout attributes
			if (distrVer >= 204) {
				// Используем второй курсор, поэтому закрываем основной
				cursor.close();
				cursor = null;		
				
				sql = " SELECT * FROM DS_merPointsVisitsAttributes "
						+ " WHERE fState NOT IN (?,?) ";
				cursor = DbHelper.query(db(), sql
						 ,
						5,
						15);	
				
				// declareRecords opens the attribute record set with its row count; the visit row
				// count was given to the SendBuffer constructor.
				packetSend.declareRecords(cursor.getCount());	
				
				if (cursor.moveToFirst()) {
					do {
						packetSend.addInt(cursor.getInt(0));
						packetSend.addInt(cursor.getInt(1));
						packetSend.addDate(cursor.getDouble(2));
						packetSend.addInt(cursor.getInt(3));
						packetSend.addInt(cursor.getInt(4));
						packetSend.addInt(cursor.getInt(5));
						packetSend.addInt(cursor.getInt(6));
						packetSend.addString(cursor.getString(7));
						// Column 8 becomes a flag: 0 when its value is 8, otherwise 1.
						packetSend.addInt(cursor.getInt(8) != 8 ? 1 : 0);
					} while (cursor.moveToNext());
				}				
			}
			
			// SendData
			Header responseHead = sendCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS, packetSend);

			if (responseHead != null
					&& SyncCommand.DS_RESPONSE_OK.equals(responseHead
							.getResponseId())) {

				Date nowDate = DateUtils.nowDate();

				// After a successful send, visits with a date before now or not started become 5;
				// started visits in state 7 dated now or later move to 22 instead.
				DbHelper.execSQL(db(),
						"UPDATE DS_merPointsVisits SET vState = ? "
								+ "WHERE vState IN (?,?, ?) "
								+ "AND "
								+ "(cast((vDate - ?) AS INT) < 0 "
								+ "OR isStarted = 0) ", 5,
						10,
						22, 7,
						nowDate);

				DbHelper.execSQL(db(),
						"UPDATE DS_merPointsVisits SET vState = ? WHERE vState = ? "
								+ "AND cast((vDate - ?) AS INT) >= 0 AND isStarted = 1 ", 22,
						7, nowDate);
				
				sql = "UPDATE DS_merPointsVisitsAttributes "+
									"SET fState = ? WHERE fState NOT IN (?, ?)";
				// All attributes that were eligible for sending are marked 5, matching the NOT IN
				// (5, 15) filter used when reading them.
				DbHelper.execSQL(db(),
						sql,
						5,
						5,
						15);

				MessageSend(
						getContext().getString(R.string.msg_sync_n_records_sent, cnt),
						responseHead.getResponseId(), cnt, packetSend.getByteCount());
			}
			
		}

		// On the version 204 path this closes the attribute cursor; the visits cursor was closed
		// when it was replaced.
		cursor.close();
	}	
	
	/**
	 * Returns document statuses, which should be sent to server
	 * <p>
	 * Sometimes we need an unambiguous answer to a question "which document we
	 * have unsent" - this method helps it.
	 * 
	 * @return array of statuses, ready to be used in database-related
	 *         functionality
	 */
	public static Object[] getUnsentDocsStatuses() {
		// These states are the same four used as RecordState filters for attachments;
		// SendDocuments builds its IN list from this array.
		return new Object[] {
				7,
				13,
				22,
				19
		};
	}
	

	/**
	 * Отправка документов
	 * 
	 * @throws IOException
	 */
	private void SendDocuments(int distrVer) throws IOException {

		if (isIgnoreCommand(SyncCommand.DS_ORDER_SEND)) {
			return;
		}

		Object[] unsentDocsStatuses = getUnsentDocsStatuses();

		StringBuilder sb = new StringBuilder();
		// Appends one placeholder per status, so the SQL IN list and the bound values always have
		// the same length.
		DbQueryHelper.appendParams(sb, unsentDocsStatuses.length);

		String sql = "SELECT orID, fState, ordType, MasterFid, OwnerDistId FROM DS_ORDERS WHERE fID2 > 0 AND fState IN " + sb;

		Cursor cursor = DbHelper.query(db(), sql, unsentDocsStatuses);
		int cnt = cursor.getCount();
		int cntSent = 0;

		DocumentAvailableChecker docsChecker = new DocumentAvailableChecker();
		
		if (cnt > 0) {
			Logger.info("SYNC", "Going to send %d documents...", cnt); //$NON-NLS-1$ //$NON-NLS-2$

			while (cursor.moveToNext()) {
				int orId = cursor.getInt(0);
				int masterFid = cursor.getInt(3);
				int ownerId = cursor.getInt(4);
				// Documents rejected by the checker are skipped and stay in their unsent state
				// until a later sync.
				if (docsChecker.canSendDocument(new Document.ID(orId, masterFid, ownerId))) {
					if (sendDocument(orId, cursor.getInt(1),
							cursor.getInt(2), masterFid, ownerId, distrVer)) {
						cntSent++;
					}
				} else {

					String docKey = String.format("Id %d MasterId %d", orId, masterFid); //$NON-NLS-1$
					Logger.warn(
							"SYNC", //$NON-NLS-1$
							"Document with %s, is missing because it is currently being edited", docKey); //$NON-NLS-1$
				}
			}

			Logger.info(
					"SYNC", "Document sending completed. Successfully was sent %d/%d", cntSent, cnt); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The message reports sent versus found documents, with -1 standing for the unknown
			// byte size.
			MessageSend(
					String.format(
							getContext().getString(R.string.msg_sync_n_dcouments_sent),
							cntSent, cursor.getCount()),
					SyncCommand.DS_RESPONSE_OK.code(), cntSent, -1);
		}

		cursor.close();

	}

	/**
	 * Пишет заголовок документа
	 * 
	 * @param orId
	 *            Document id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentHeader(int orId, int masterFid, int ownerId,
			IPacket packet, int distrVer) {
		String sql = "SELECT  orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment, orSum, orSumRoubles, fState, OrdType, MasterOrderID, "+
				"fjpID, orBillNumber,  StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd,  SessionPos, SessionLen, SessionId, ServiceId, "+
				" MasterFID, "+
				" plID, OwnerDistId FROM DS_ORDERS WHERE orID = ? and MasterFID = ? and OwnerDistId = ? ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				orId, masterFid, ownerId);

		// The document row is expected to exist; the moveToFirst result is not checked.
		cursor.moveToFirst();
		int fId2 = cursor.getInt(2);

		packet.addInt(orId);
		packet.addString(cursor.getString(0));
		packet.addInt(cursor.getInt(1));
		packet.addInt(fId2);

		int orderType = cursor.getInt(10);

		// Types 81 and 72 are sent as 1; any other type is replaced by ptID, while the raw OrdType
		// is still sent further below.
		if (orderType != 81
				&& orderType != 72) {
			orderType = cursor.getInt(3); 
		} else {
			orderType = 1;
		}
		
		packet.addInt(orderType);

		int fState = cursor.getInt(9);

		// State 22 goes to the server as 7.
		if (fState == 22) {
			fState = 7;
		}

		packet.addDate(cursor.getDouble(4));
		packet.addDate(cursor.getDouble(5));
		packet.addDouble(cursor.getDouble(7));
		packet.addDouble(cursor.getDouble(8));
		packet.addInt(cursor.getInt(10));
		packet.addString(trimString(cursor.getString(6)));
		packet.addInt(cursor.getInt(11));//MasterOrderID
		packet.addInt(cursor.getInt(12));//fjpID
		packet.addInt(fState);
		packet.addString(cursor.getString(13)); // OrderBillNumber
		
		// total amount of the document items
		sql = "SELECT SUM(Amount) FROM DS_Orders_Items WHERE orID = ? AND masterFid = ?";
		Cursor tempCursor = DbHelper.query(db(), sql, orId, masterFid);
		double sum = 0;
		// SUM returns a single row with NULL when there are no items; getDouble then reads 0.
		if (tempCursor.moveToFirst()) {
			sum = tempCursor.getDouble(0);
		}
		tempCursor.close();
		packet.addDouble(sum);
		
		packet.addInt(cursor.getInt(14));	// StoreID
		packet.addInt(cursor.getInt(16));	// MasterDocMasterfID
		
		packet.addDate(cursor.getDouble(17));	// ShippingDateEnd
		
		packet.addInt(cursor.getInt(18));	// SessionPos
		packet.addInt(cursor.getInt(19));	// SessionLen
		packet.addString(cursor.getString(20));	// SessionId
		
		packet.addInt(cursor.getInt(21));	// ServiceId
		packet.addInt(cursor.getInt(22));	// MasterFID
		packet.addInt(cursor.getInt(23)); // plId
		// OwnerId is appended only for protocol version 178 and above; the same rule holds for
		// item and attribute records.
		if (distrVer >= 178) {
			packet.addInt(cursor.getInt(24));	// OwnerId
		}
		cursor.close();

	}

	/**
	 * Записывает элементы документа
	 * 
	 * @param orId
	 *            Document id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentItems(int orId, int masterFid, int ownerId,
			IPacket packet, int distrVer) {
		// Ordering by GUID gives the items a stable send order.
		String sql = "SELECT  DS_ORDERS_ITEMS.iid, Amount, OrderedAmount,  ReservedAmount, plID, Cost,  SumRoubles, iUnitID, AmountRecommended,  CostRoubles, CostSum, DS_Orders_Items.OwnerDistId FROM DS_ORDERS_ITEMS  INNER JOIN DS_ITEMS ON DS_ORDERS_ITEMS.iid = DS_ITEMS.iid WHERE orID = ? and MasterFID = ? and DS_Orders_Items.OwnerDistId = ? ORDER BY DS_Orders_Items.GUID ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				orId, masterFid, ownerId);

		packet.declareRecords(cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				double amount = cursor.getDouble(1);
				double sum = cursor.getDouble(6);

				packet.addInt(orId);
				packet.addInt(cursor.getInt(0));
				packet.addDouble(amount);
				packet.addDouble(cursor.getDouble(2));
				packet.addDouble(cursor.getDouble(3));
				packet.addInt(cursor.getInt(4));
				// The unit price is sent as SumRoubles divided by Amount, e.g. 150 / 3 = 50; an
				// amount of 0 gives Infinity or NaN.
				packet.addDouble(sum/amount);
				packet.addDouble(cursor.getDouble(5));
				packet.addInt(cursor.getInt(7));
				packet.addDouble(cursor.getDouble(8));
				packet.addDouble(cursor.getDouble(10));
				packet.addDouble(sum);

				if (distrVer >= 178) {
					packet.addInt(cursor.getInt(11));	// OwnerId					
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}
	
	/**
	 * Writes additional document attributes
	 * 
	 * @param docId
	 *            Document id
	 * @param masterFid
	 *            Database id
	 * @param ownerDistId
	 *            Owner id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentAttributes(int docId, int masterFid, int ownerDistId,
			IPacket packet, int distrVer) {
		String sql = "SELECT AttrID, AttrValueID, AttrText, DefaultValue, OwnerDistId FROM DS_DocsAttributes WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				docId, masterFid, ownerDistId);

		packet.declareRecords(cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				packet.addInt(docId);
				packet.addInt(cursor.getInt(0));
				packet.addInt(cursor.getInt(1));
				packet.addString(cursor.getString(2));
				packet.addInt(cursor.getInt(3));				
				if (distrVer >= 178) {
					packet.addInt(cursor.getInt(4));	// OwnerId					
				}					
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

}
