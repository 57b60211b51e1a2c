/*
 * Pushes locally changed recognition data to the server through the shared SyncProcess, with
 * sendData as the single entry point that picks senders by database version. Each sender reads
 * rows from one table, writes them field by field into a SendBuffer and sends one command. After
 * the server answers, it moves the sent rows to State 5 or deletes them, so they are not sent
 * again. The database, sync process and version are held from construction, and every sender also
 * uses RECORDS_SENT for its progress message. Senders run in a fixed order: attachment attributes,
 * document links, corrections, correction prices.
 */
package ru.pelraro.android.optimum.sync.recognition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class RecognitionSync {

	/**
	 * Format string given to String.format with the number of rows sent; the result is the message
	 * passed to MessageSend.
	 */
	private final String RECORDS_SENT;
	private SQLiteDatabase _db;
	private SyncProcess _syncProcess;	
	/**
	 * Compared in sendData against the RecognitionSyncHelper thresholds to decide which tables are
	 * sent.
	 */
	private Integer _dbVersion;

	public RecognitionSync(SyncProcess syncProcess, SQLiteDatabase db, int version, String recordsSent_str){
		_syncProcess = syncProcess;
		_db = db;
		_dbVersion = version;
		RECORDS_SENT = recordsSent_str;
	}

	/**
	 * Returns silently when any dependency is null. The version gates add up: version 183 passes
	 * the 181 and 183 checks, so attributes, links and corrections are sent but correction prices
	 * are not, while version 180 sends nothing. An IOException from the attribute or link sender
	 * propagates and skips the remaining sends.
	 */
	public void sendData() throws IOException {
		if (_syncProcess == null 
                || _db == null 
                || _dbVersion == null) return;
		
		if (_dbVersion >= RecognitionSyncHelper.DB_SERVER_VERSION){						
			// Both calls pass null for division, so the extra OwnerDistId join condition in their
			// queries is never added.
			sendDocumentsAttachmentsAttributes(null);
			sendDocsLinks(null);
		}
		
		if (_dbVersion >= RecognitionSyncHelper.DB_VERSION_183){
			SendCorrection();
		}
		
		if (_dbVersion >= RecognitionSyncHelper.BD_VERSION_184){
			sendOSECorrectionPrices();			
		}
	}

    /**
     * Sends DS_OSE_Correction_Prices rows in State 4 and, only on an OK response, moves the sent
     * rows to State 5.
     */
    private void sendOSECorrectionPrices() throws IOException {
        final String sql = 
                "SELECT OwnerDistId, GUID, AutoPosX, AutoPosY, AutoHeight, AutoWidth, AutoPrice, " +
                "AutoFacePosX, AutoFacePosY, CorrectionId, " +
                "ManualPosX, ManualPosY, ManualHeight, ManualWidth, ManualPrice, ManualFacePosX, ManualFacePosY, " +
                "ActiveFlag, rowid FROM DS_OSE_Correction_Prices WHERE State = ?";
        // The value 4 binds State, and rowid is selected so the later update can target exactly
        // the rows placed in this packet.
        Cursor c = DbHelper.query(_db, sql, 4);
        
        int count = 0;
        IPacket packet = null;
        ArrayList<Long> rowIds = new ArrayList<Long>();
        if (c.moveToFirst()){
            // The buffer is created only when at least one row exists; otherwise packet stays
            // null, which is why the send below is guarded by count > 0.
            packet = new SendBuffer(c.getCount());
            do
            {
                // The add calls fix the order of fields in the packet, so inserting or reordering
                // one shifts every later field for the reader.
                packet.addInt(c.getInt(0)); //ownerDistId 
                packet.addString(c.getString(1)); //GUID 
                packet.addInt(c.getInt(2)); //autoPosX
                packet.addInt(c.getInt(3)); //autoPosY
                packet.addInt(c.getInt(4)); //autoHeight
                packet.addInt(c.getInt(5)); //autoWidth
                packet.addDouble(c.getDouble(6)); //autoPrice
                packet.addInt(c.getInt(7)); //autoFacePosX
                packet.addInt(c.getInt(8)); //autoFacePosY
                packet.addInt(c.getInt(9)); //correctionId
                packet.addInt(c.getInt(10));  //manualPosX
                packet.addInt(c.getInt(11));	//manualPosY
                packet.addInt(c.getInt(12));	//manualHeight
                packet.addInt(c.getInt(13));  //manualWidth
                packet.addDouble(c.getDouble(14)); //manual price
                packet.addInt(c.getInt(15));	//manualFacePosX
                packet.addInt(c.getInt(16));  //manualFacePosY
                packet.addInt(c.getInt(17));  //activeFlag
                rowIds.add(c.getLong(18));
                ++count;
            } while(c.moveToNext());
        }
        // The cursor is closed before the network call; rowIds keeps all that the update needs.
        c.close();
        
        if (count > 0)
        {        
            // The size is read before sending, so the byte count reported below does not depend on
            // the send outcome.
            int bytes = packet.getSize();

            try{
                Header header = _syncProcess.sendCommand(SyncCommand.DS_OSE_CORRECTION_PRICES_SEND, packet);
                // Rows change state only on a DS_RESPONSE_OK header. A null header, another
                // response id or an exception leaves them at State 4, so they are read again on
                // the next run.
                if ( header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId()) )
                {
                    // Only the rows read above are marked, so a row that reaches State 4 after
                    // the query stays at 4 for the next run.
                    String update = "UPDATE DS_OSE_Correction_Prices SET "+
                            "State = ? "+
                            "WHERE rowid = ? AND State = ?";
                    for (Long rowId : rowIds) {
                        DbHelper.execSQL(_db, update, 5, rowId, 4);
                    }
                }
            }catch(Exception e){
                    e.printStackTrace();
            }

            // This runs after the try block, so the count and byte size are reported even when the
            // send threw or the response was not OK.
            _syncProcess.MessageSend(String.format(RECORDS_SENT, count), 
                    SyncCommand.DS_OSE_CORRECTION_PRICES_SEND.code(), count, bytes);			
        }
    }
    
	/**
	 * Sends attribute rows whose own State is not 5 or 15 and whose attachment, joined by GUID, is
	 * in State 5 or 15. It walks the cursor twice: once to build the packet, then again after a
	 * non-null server header to set each row to State 5 or delete it. The cursor and both
	 * statements are closed in finally on every path, including the early returns.
	 */
	private void sendDocumentsAttachmentsAttributes(String division) throws IOException {
		String sql = " SELECT   daa.OwnerDistId, daa.GUID, daa.AttrID, daa.AttrValueID, daa.AttrText, daa.State"
				+ "  FROM DS_DocAttachmentsAttributes daa INNER JOIN DS_DocAttachments da ON da.GUID = daa.GUID "
				+ ((division != null && (!division.equalsIgnoreCase("")) ? " AND daa.OwnerDistId = da." + division : ""))
				+ " WHERE daa.State NOT IN (?, ?) AND da.State IN (?, ?) ";
		
		Cursor c = 
                DbHelper.query(_db, sql, new Object[]{5, 15, 5, 15}, _db);

		SQLiteStatement updateState = null;
		SQLiteStatement finalyRemove = null;
		int count = 0;
		IPacket packet = null;

		try {
			// With no matching rows it returns before building a packet or sending a command;
			// finally still closes the cursor.
			if (!c.moveToFirst()) {
				return;
			}
			do {
				if (packet == null) {
					packet = new SendBuffer(c.getCount());
				}

				int ownerId = c.getInt(0);
				String guid = c.getString(1);
				int attrId = c.getInt(2);
				
				// A row in State 13 is sent with flag 0 and deleted locally after the send; a row
				// in any other state is sent with flag 1 and set to State 5.
				boolean send = (c.getInt(5) != 13);															

				packet.addInt(ownerId);
				packet.addString(guid);
				packet.addInt(attrId);
				packet.addInt(c.getInt(3));
				packet.addString(c.getString(4));
				packet.addInt(send ? 1 : 0);

				++count;
			} while (c.moveToNext());

			int bytes = packet.getSize();
			// A null header is logged as an error and ends the method, so local rows are updated
			// or deleted only when the server answered.
			if (_syncProcess.sendCommand( SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND,
					packet) == null) {
				_syncProcess.LogicError("Error sending doc-attachment-attr",
						SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND.code(),
						-1, -1, false);
				Logger.error(getClass().getSimpleName(),
						"Error sending DS_DOCATTACHMENTS_ATTRIBUTES_SEND command");
				return;
			}

			// The statements are compiled only after the server replied and are reused for every
			// row, with clearBindings between rows.
			updateState = _db.compileStatement("UPDATE DS_DocAttachmentsAttributes " +
					"SET State = ? "+
					"WHERE OwnerDistId = ? AND GUID = ? AND AttrID = ?");

			finalyRemove = _db.compileStatement(
					"DELETE FROM DS_DocAttachmentsAttributes " +
					"WHERE OwnerDistId = ? AND GUID = ? AND AttrID = ?");

			// Rewinds the same cursor, so exactly the rows in the packet are updated or deleted,
			// keyed by OwnerDistId, GUID and AttrID.
			if (c.moveToFirst()) {
				do {	
					int ownerId = c.getInt(0);	
					String guid = c.getString(1);
					int attrId = c.getInt(2);
					
					boolean send = (c.getInt(5) != 13);					

					if(send){
						updateState.bindLong(1, 5L);
						updateState.bindLong(2, ownerId);
						updateState.bindString(3, guid);
						updateState.bindLong(4, attrId);
		
						updateState.execute();
						updateState.clearBindings();
					}else{
						// физически удаляем запись с таблицы на телефоне
						
						finalyRemove.bindLong(1, ownerId);
						finalyRemove.bindString(2, guid);
						finalyRemove.bindLong(3, attrId);
						
						finalyRemove.execute();
						finalyRemove.clearBindings();
					}
					
				} while (c.moveToNext());
			}

			// count is at least 1 here, because an empty cursor already returned.
			if (count > 0) {
				_syncProcess.MessageSend(
						String.format(RECORDS_SENT, count),
						SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND
								.code(), count, bytes);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if(updateState != null){
				updateState.close();
			}
			
			if(finalyRemove != null){
				finalyRemove.close();
			}
		}
	}


	/**
	 * Uses the same two-pass pattern as the attachment attributes, for DS_DocsLinks rows whose
	 * link State is not 5 or 15. Both the parent and the child document must exist in ds_orders
	 * with fState 5, 15, 20 or 21. Rows are keyed by OwnerDistId and LinkId for the update or
	 * delete.
	 */
	private void sendDocsLinks(String division) throws IOException {

		String sql = " SELECT  links.OwnerDistId"
				+ "  , links.LinkId"
				+ "  , links.ParentOwnerDistID"
				+ "  , links.ParentDocID"
				+ "  , links.ParentMasterFID"
				+ "  , links.ChildOwnerDistID"
				+ "  , links.ChildDocID"
				+ "  , links.ChildMasterFID"
				+ "  , links.LinkType"
				+ "  , links.State "

				+ "  FROM DS_DocsLinks links "
				+ "  join ds_orders Parents "
				+ "  on links.ParentMasterFID = Parents.Masterfid "
				+ "  and links.ParentDocID = Parents.orid "
				+ ((division != null && (!division.equalsIgnoreCase("")) ? "  and links.ParentOwnerDistID = Parents. " + division + " " : ""))
				+ "  and Parents.fState in (?, ?, ?, ?) "
				+ 
				"  join ds_orders Child "
				+ "  on links.ChildMasterFID = Child.Masterfid "
				+ "  and links.ChildDocID = Child.orid "
				+ ((division != null && (!division.equalsIgnoreCase("")) ? "  and links.ChildOwnerDistID = Child. " + division + " " : ""))
				+ "  and Child.fState in (?, ?, ?, ?) "

				+ " WHERE links.State NOT IN (?, ?) ";

		// Placeholders bind in query order: four values for Parents.fState, four for Child.fState,
		// then two for links.State.
		Cursor c = DbHelper.query(_db, sql, new Object[]{5
                    ,15, 20, 21
                    ,5
                    ,15, 20, 21
                    ,5 ,15 }	
                );

		SQLiteStatement updateState = null;
		SQLiteStatement finalyRemove = null;
		int count = 0;
		IPacket packet = null;

		try {
			if (!c.moveToFirst()) {
				return;
			}
			do {
				if (packet == null) {
					packet = new SendBuffer(c.getCount());
				}

				int linkOwnerId = c.getInt(0);
				String linkId = c.getString(1);
				int parentOwnerId = c.getInt(2);
				int parentDocId = c.getInt(3);
				int parentMasterFId = c.getInt(4);
				int childOwnerId = c.getInt(5);
				int childDocId = c.getInt(6);
				int childMasterFId = c.getInt(7);
				int linkType = c.getInt(8);
				// State 13 again selects flag 0 and later local deletion, as in the attribute
				// sender.
				boolean send = (c.getInt(9) != 13);															

				packet.addInt(linkOwnerId);
				packet.addString(linkId);
				packet.addInt(parentOwnerId);
				packet.addInt(parentDocId);
				packet.addInt(parentMasterFId);
				packet.addInt(childOwnerId);
				packet.addInt(childDocId);
				packet.addInt(childMasterFId);
				packet.addInt(linkType);
				packet.addInt(send ? 1 : 0);

				++count;
			} while (c.moveToNext());

			int bytes = packet.getSize();
			// A null header logs the error and returns before any state change, so the links are
			// picked up again on the next run.
			if (_syncProcess.sendCommand(SyncCommand.DS_DOCSLINKS_SEND, packet) == null) {
				_syncProcess.LogicError("Error sending docs-links",
						SyncCommand.DS_DOCSLINKS_SEND.code(), -1, -1, false);
				Logger.error(getClass().getSimpleName(),
						"Error sending DS_DOCSLINKS_SEND command");
				return;
			}

			updateState = _db.compileStatement(
					"UPDATE DS_DocsLinks SET State = ?"
							+ " WHERE OwnerDistId = ? AND LinkId = ?");

			finalyRemove = _db.compileStatement(
					"DELETE FROM DS_DocsLinks"
							+ " WHERE OwnerDistId = ? AND LinkId = ?");

			if (c.moveToFirst()) {
				do { 		
					int linkOwnerId = c.getInt(0);
					String linkId = c.getString(1);
					boolean send = (c.getInt(9) != 13);	
                    
					if(send){
						updateState.bindLong(1, 5L);
						updateState.bindLong(2, linkOwnerId);
						updateState.bindString(3, linkId);
		
						updateState.execute();
						updateState.clearBindings();
					}else{
						// физически удаляем запись с таблицы на телефоне
						
						finalyRemove.bindLong(1, linkOwnerId);
						finalyRemove.bindString(2, linkId);
						
						finalyRemove.execute();
						finalyRemove.clearBindings();
					}
					
				} while (c.moveToNext());
			}

			if (count > 0) {
				_syncProcess.MessageSend(String.format(RECORDS_SENT, count),
						SyncCommand.DS_DOCSLINKS_SEND.code(), count, bytes);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (updateState != null) {
				updateState.close();
			}			
			if(finalyRemove != null){
				finalyRemove.close();
			}
		}
	}	
		
	/**
	 * Sends DS_OSE_Correction rows in State 4, fourteen fields each in selected-column order. On
	 * DS_RESPONSE_OK every row then in State 4 is moved to State 5. Exceptions from sending or
	 * updating are printed and swallowed, and no MessageSend is issued.
	 */
	private void SendCorrection() {

        final String sql = 
            "SELECT OwnerDistID, GUID, AutoPosX, AutoPosY, AutoHeight, AutoWidth, AutoIid, ManualPosX, ManualPosY, " +
                "ManualHeight, ManualWidth, ManualIid, CorrectionId, ActiveFlag FROM DS_OSE_Correction WHERE State = ?";
        Cursor c = DbHelper.query(_db, sql, 4);

        IPacket packet = null;
        if (c.moveToFirst()) {
            packet = new SendBuffer(c.getCount());
            do {
                packet.addInt(c.getInt(0));
                packet.addString(c.getString(1));
                packet.addInt(c.getInt(2));
                packet.addInt(c.getInt(3));
                packet.addInt(c.getInt(4));
                packet.addInt(c.getInt(5));
                packet.addInt(c.getInt(6));
                packet.addInt(c.getInt(7));
                packet.addInt(c.getInt(8));
                packet.addInt(c.getInt(9));
                packet.addInt(c.getInt(10));
                packet.addInt(c.getInt(11));
                packet.addInt(c.getInt(12));
                packet.addInt(c.getInt(13));
            } 
            while(c.moveToNext());				    
            
            try{
                Header header = _syncProcess.sendCommand(SyncCommand.DS_OSE_CORRECTION_SEND, packet);			
				if ( header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId()) ) {
                    String update = "UPDATE DS_OSE_Correction SET "+
                            "State = ? "+
                            "WHERE State = ?";
                    DbHelper.execSQL(_db, update, 5, 4);
                }
            } 
            catch(Exception e){
                e.printStackTrace();
            }
        }
        c.close();
    }
    
}
