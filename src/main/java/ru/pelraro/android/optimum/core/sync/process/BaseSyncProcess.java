/*
 * Sends locally changed events, with their attributes, assignments, actions and attached files, to
 * the sync server, and after an OK reply marks the sent rows so the select queries skip them next
 * time. sendSyncType should run first: it fills _neededCommands from the server's reply, and
 * isIgnoreCommand then lets sendEvents and sendEventsFiles return early when the server did not
 * list their command. The server version passed to each method picks the packet layout: 178 with
 * app minor DB version 4 or higher, or any version from 180, uses the multi-assignment format, and
 * 189 onward adds agent comment fields. canSendFile and isAllowFileSend gate file uploads on
 * storage permission, connection speed and agent attributes.
 */
package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.HashSet;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.core.sync.SyncProcessCreator;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.process.CommonSyncProcess;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

abstract public class BaseSyncProcess extends CommonSyncProcess{
	/**
	 * Written as a constant extra field in every event attribute record, between the attribute
	 * text and its default value.
	 */
	protected final int ACTIVE_FLAG = 1;
	/**
	 * Command codes the server listed in reply to DS_PROVIDE_SYNC_TYPE; while empty no command is
	 * filtered, and as a set it ignores duplicate codes.
	 */
	protected HashSet<Integer> _neededCommands = new HashSet<>();

    public BaseSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
        super(parameters, handler);
    }

	/**
	 * Passes when isAllowFileSend is true, or else when the file is below the GPRS size attribute,
	 * read in kilobytes: an attribute of 500 gives 512000 bytes, so a 600000 byte file is refused.
	 * With the default of 0 the size rule never passes.
	 */
	public final boolean canSendFile(int bytesToSend) {
		int maxWarningSize = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPRS_MAX_FILE_SIZE, 0);
		return isAllowFileSend() || bytesToSend < maxWarningSize * 1024;
	}

	/**
	 * Without read external storage permission the result is false and a warning is logged; with
	 * it, a high-speed connection allows sending, and otherwise the OFID_SYNC_IMAGES_GPRS agent
	 * attribute decides, defaulting to false.
	 */
	public final boolean isAllowFileSend() {
		if (PermissionRequestRunner.arePermissionsGranted(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
			if (!NetworkUtils.isHighSpeedConnectionAllowed(getContext())) {
				return Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SYNC_IMAGES_GPRS,
						false);
			} else {
				return true;
			}
		} else {
			Logger.warn("SYNC", "Read external storage permission is denied");
			return false;
		}
	}
	
	/**
	 * Sends outgoing events.
	 *
	 */
	protected void sendEvents(int serverVersion) throws IOException {
		// Server 178 supports multi-assignment only with app minor DB version 4 or higher, and any
		// server from 180 supports it; server 178 with minor version 3 falls back to the join
		// query and SYNC_SEND_EVENTS.
		int appVersion = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DB_VERSION_MINOR);
        boolean isServerHasSupportForMultiAssignment = (serverVersion == 178 && appVersion >= 4) || serverVersion >= 180;

        SyncCommand syncWithServerCommand = isServerHasSupportForMultiAssignment ? SyncCommand.SYNC_SEND_EVENTS_NEW : SyncCommand.SYNC_SEND_EVENTS;
        // Checked before any query, so nothing is read or sent when the server's sync type reply
        // left this command out.
        if (isIgnoreCommand(syncWithServerCommand)) {
            // Server doesn't need this command.
            return;
        }

		Cursor cursor = null;
		Cursor eventAttributesCursor = null;
        Cursor evEventsAssignmentsCursor = null;
        Cursor eventsActionsCursor = null;
		try {

			// In the new scheme client ID, status and master FID come from DS_Events itself; the
			// old scheme takes them from each matching DS_EventsAssignments row, so an event with
			// several assignments gives several rows. States 5, 15 and 14 are excluded, and 5 and
			// 14 are what the success branch writes.
			if(isServerHasSupportForMultiAssignment) {
				cursor = DbHelper.query(db(), " SELECT AuthorID, EvID, EvDate, EvBeginDate, EvEndDate, EvType, EvStatus, " +
						"EvClientID,  EvSubject, EvText, MasterFID, ExID, EvContact, EvSeverity, State"
						+ " FROM DS_Events"
						+ " WHERE EvClientID > ? AND EvContact >= ?"
						+ " AND State NOT IN (?, ?, ?)",
						0,
						-1,
						5,
						15,
						14
				);
			} else {
                // Old version of sync scheme
				cursor = DbHelper.query(db(), " SELECT e.AuthorID, e.EvID, e.EvDate, e.EvBeginDate, e.EvEndDate, e.EvType, eas.LastEventStatus, " +
								"eas.EventClientID,  e.EvSubject, e.EvText, eas.MasterFID, e.ExID, e.EvContact, e.EvSeverity, e.State"
								+ " FROM DS_Events AS e "
								+ " INNER JOIN DS_EventsAssignments AS eas ON eas.AuthorID = e.AuthorID AND eas.EvID = e.EvID "
								+ " WHERE eas.EventClientID > ? AND e.EvContact >= ?"
								+ " AND e.State NOT IN (?, ?, ?)",
						0,
						-1,
						5,
						15,
						14
				);
			}


			// With no event rows nothing is sent, no message is shown, and the finally block still
			// closes the cursor.
			if (cursor.moveToFirst()) {
				
				// The constructor gets the event row count, and each later block is announced with
				// declareRecords, so blocks go out as events, attributes, then, in the new scheme,
				// assignments and actions.
				IPacket out = new SendBuffer(cursor.getCount());
				
				do {
					String text = cursor.getString(9); 
					
					// Event text longer than 4000 characters is cut to its first 4000; a
					// 4500-character text sends only 4000.
					if (text.length() > 4000) {
						text = text.substring(0, 4000);
					}
					
					// This call order is the wire format: State (column 14) is written before
					// EvContact (12) and EvSeverity (13), unlike the select order, so moving a
					// call changes what the server reads.
					out.addInt(cursor.getInt(0)); 
					out.addInt(cursor.getInt(1)); 
					out.addDate(cursor.getDouble(2)); 
					out.addDate(cursor.getDouble(3)); 
					out.addDate(cursor.getDouble(4)); 
					out.addInt(cursor.getInt(5)); 
					out.addInt(cursor.getInt(6)); 
					out.addInt(cursor.getInt(7));
					out.addString(cursor.getString(8)); 
					out.addString(text); 
					out.addInt(cursor.getInt(10)); 
					out.addString(cursor.getString(11)); 
					out.addInt(cursor.getInt(14)); 
					out.addInt(cursor.getInt(12)); 
					out.addInt(cursor.getInt(13)); 
				} while (cursor.moveToNext());
				
				// Attributes are matched through DS_Events' own EvClientID in both schemes, with
				// the same contact and state filters as the events.
				eventAttributesCursor = DbHelper.query(db(),
					" SELECT DS_EventsAttributes.AuthorID, " +
					"DS_EventsAttributes.EvID, " +
					"DS_EventsAttributes.AttrID, " +
					" DS_EventsAttributes.AttrValueID, " +
					"DS_EventsAttributes.AttrText, " +
					" DS_EventsAttributes.DefaultValue " +
					" FROM DS_EventsAttributes " +
					" INNER JOIN DS_Events ON DS_Events.evID = DS_EventsAttributes.evID " +
							"AND DS_Events.AuthorID = DS_EventsAttributes.AuthorID " +
					" WHERE DS_Events.EvClientID > ?" +
							" AND DS_Events.EvContact >= ?" +
							" AND DS_Events.State NOT IN (?, ?, ?)", 
							0,
							-1,
							5,
							15,
							14);
				
				// The count is declared even when it is zero, so the attribute block is always
				// present in the packet.
				out.declareRecords(eventAttributesCursor.getCount());
				if (eventAttributesCursor.moveToFirst()) {
					do {
						out.addInt(eventAttributesCursor.getInt(0)); 
						out.addInt(eventAttributesCursor.getInt(1)); 
						out.addInt(eventAttributesCursor.getInt(2)); 
						out.addInt(eventAttributesCursor.getInt(3)); 
						out.addString(eventAttributesCursor.getString(4));
						out.addInt(ACTIVE_FLAG);
						out.addInt(eventAttributesCursor.getInt(5));
					} while (eventAttributesCursor.moveToNext());
				}

				// Only multi-assignment servers get the assignment and action blocks; old servers
				// receive events and attributes alone.
				if(isServerHasSupportForMultiAssignment) {
					evEventsAssignmentsCursor = DbHelper.query(db(), " SELECT ea.AuthorID, ea.EvID, ea.MasterFid, ea.EventClientId, ea.LastActionDate, ea.LastEventStatus"
							+ " FROM DS_EventsAssignments AS ea"
							+ " INNER JOIN DS_Events AS e ON e.AuthorID = ea.AuthorID AND e.EvID = ea.EvID"
							+ " WHERE ea.EventClientId > ?"
							+ " AND e.EvContact >= ?"
							+ " AND e.State NOT IN (?, ?, ?) ",
							0,
							-1,
							5,
							15,
							14
					);

					out.declareRecords(evEventsAssignmentsCursor.getCount());
					if (evEventsAssignmentsCursor.moveToFirst()) {
						do {
							out.addInt(evEventsAssignmentsCursor.getInt(0));
							out.addInt(evEventsAssignmentsCursor.getInt(1));
							out.addInt(evEventsAssignmentsCursor.getInt(2));
							out.addInt(evEventsAssignmentsCursor.getInt(3));
							out.addDate(evEventsAssignmentsCursor.getDouble(4));
							out.addInt(evEventsAssignmentsCursor.getInt(5));
						} while (evEventsAssignmentsCursor.moveToNext());
					}

					// Only actions in state 4, 22 or 1 are picked, the same states the success
					// branch moves to 5, so an action is resent until it is acknowledged.
					eventsActionsCursor = DbHelper.query(db(),
							" SELECT ea.AuthorID, ea.EvID, ea.MasterFid, ea.EventClientId, ea.ActionDate, ea.EventStatus, " +
							"ea.Comment, ea.CommentAgent" +
							" FROM DS_EventsActions AS ea" +
							" INNER JOIN DS_Events AS e ON e.AuthorID = ea.AuthorID AND e.EvID = ea.EvID" +
							" WHERE ea.EventClientId > ?"
							+ " AND e.EvContact >= ?"
							+ " AND e.State NOT IN (?, ?, ?)"
							+ " AND ea.State IN (?, ?, ?) ",
							0,
							-1,
							5,
							15,
							14,
							4,
							22,
							1
					);

					out.declareRecords(eventsActionsCursor.getCount());
					if(eventsActionsCursor.moveToFirst()) {
						do {
							out.addInt(eventsActionsCursor.getInt(0));
							out.addInt(eventsActionsCursor.getInt(1));
							out.addInt(eventsActionsCursor.getInt(2));
							out.addInt(eventsActionsCursor.getInt(3));
							out.addDate(eventsActionsCursor.getDouble(4));
							out.addInt(eventsActionsCursor.getInt(5));
							out.addString(eventsActionsCursor.getString(6));

							// From server 189 each action also carries CommentAgent; older servers
							// get seven fields per action row.
							if(serverVersion >= 189) {
								out.addInt(eventsActionsCursor.getInt(7));
							}
						} while (eventsActionsCursor.moveToNext());
					}
				}

				// Rows are marked only on DS_RESPONSE_OK; a null header or any other response
				// leaves every state unchanged, so the same rows are sent on the next sync.
				Header hi = sendCommand(syncWithServerCommand, out);
				if (hi != null) {						
					if (SyncCommand.DS_RESPONSE_OK.equals(hi.getResponseId())) {
						
						// Only the events sent, still in the state sent: state 13 rows become 14, the
						// others become 5, which the select queries exclude, so they are not sent again.
						if (cursor.moveToFirst()) {
							do {
								// In the old scheme one event can appear on several rows; after
								// the first update its state no longer equals the value read, so
								// the repeated updates match nothing.
								int state = cursor.getInt(14);
								DbHelper.execSQL(db(), "UPDATE DS_Events SET State = ? " +
										"WHERE AuthorID = ? AND EvID = ? AND State = ?",
										state == 13 ? 14 : 5, cursor.getInt(0), cursor.getInt(1), state);
							} while (cursor.moveToNext());
						}

						if (isServerHasSupportForMultiAssignment) {
                            // Each acknowledged action becomes 5, matched on its full key
                            // including ActionDate and only while still in state 4, 22 or 1;
                            // attributes and assignments get no state update here.
                            if (eventsActionsCursor.moveToFirst()) {
                                do{
                                    DbHelper.execSQL(db(), " UPDATE DS_EventsActions SET State = ? " +
                                            " WHERE AuthorID = ? " +
                                            "AND EvID = ? " +
                                            "AND MasterFid = ? " +
                                            "AND EventClientId = ? " +
                                            "AND ActionDate = ? " +
                                            "AND State IN (?, ?, ?)",
                                            5,
                                            eventsActionsCursor.getInt(0),
                                            eventsActionsCursor.getInt(1),
                                            eventsActionsCursor.getInt(2),
                                            eventsActionsCursor.getInt(3),
                                            eventsActionsCursor.getDouble(4),
                                            4,
                                            22,
                                            1
                                    );
                                }while(eventsActionsCursor.moveToNext());
                            }
						}

						// The message counts event rows, while the byte count covers the whole
						// packet, attributes and other blocks included.
						MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, cursor.getCount()),
								hi.getResponseId(), cursor.getCount(), out.getByteCount());
					}
				}
			}
		} finally {
            // Every cursor that was opened is closed here, also when a query or sendCommand
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            if (eventAttributesCursor != null) {
                eventAttributesCursor.close();
            }
            if (evEventsAssignmentsCursor != null) {
                evEventsAssignmentsCursor.close();
            }

            if (eventsActionsCursor != null) {
                eventsActionsCursor.close();
            }
        }
	}

	/**
	 * Uploads each pending event file in its own DS_EVENTSFILES_SEND packet, so one failed or
	 * refused file does not hold back the others.
	 */
	protected void sendEventsFiles(int serverVersion) throws IOException {

		if (isIgnoreCommand(SyncCommand.DS_EVENTSFILES_SEND)) {
			// Server doesn't need this command.
			return;
		}
		int appVersion = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DB_VERSION_MINOR);

		Cursor c = null;
		SQLiteStatement updateState = null;
		SQLiteStatement deleteRec = null;
		try {
			// Picks files of events with EvContact of at least -1 whose file state is neither 5,
			// written after a successful send, nor 15.
			String sql = "SELECT    ef.AuthorId,    ef.EventID,    ef.FileID,    ef.State,    ef.FileName,    ef.MasterFID,    ef.ClientId,"
					+ "    ef.FileDate,    ef.CommentAgent FROM DS_EventsFiles AS ef INNER JOIN DS_Events AS e ON e.AuthorID = ef.AuthorID AND e.EvID = ef.EventID "
                    + "WHERE e.EvContact >= ? AND ef.State NOT IN (?, ?)";

			c = DbHelper.query(db(), sql, -1,
					5,
					15);

			if (c.moveToFirst()) {
				// Compiled once and reused for every row; clearBindings after each execute keeps
				// the next row from reusing old bindings.
				updateState = db().compileStatement("UPDATE DS_EventsFiles SET State = ? WHERE AuthorId = ? AND EventID = ? AND FileID = ?");
				deleteRec = db().compileStatement("DELETE FROM DS_EventsFiles WHERE AuthorId = ? AND EventID = ? AND FileID = ?");

				int count = 0;
				int fileSize = 0;
				
				do {
					String filePath = PathManager.getFullPath(c.getString(4));
					StringBuilder error = new StringBuilder();
					byte[] file = FileUtils.readFile(filePath, error);
					// An empty read, whether the file is missing, unreadable or has zero length,
					// logs the error and skips the row, leaving its state for the next sync.
					if (file.length == 0) {
						Logger.info("SYNC", "Can't read event file : %s", error);
					} else {
						if (canSendFile(file.length)) {
							int authorId = c.getInt(0);
							int eventId = c.getInt(1);
							int id = c.getInt(2);
							// A file in state 13 is still uploaded but flagged with false, and
							// after an OK reply its row and its local file are deleted; files in
							// other states become state 5.
							boolean allowSend = c.getInt(3) != 13;

							IPacket out = new SendBuffer(1);
							out.addInt(authorId);
							out.addInt(eventId);
							out.addInt(id);
							out.addString(filePath);
							out.addBlob(file);

							out.addBoolean(allowSend);

                            // Same version check as sendEvents; a multi-assignment server also
                            // gets the master FID and client ID of the file.
                            boolean isServerHasSupportForMultiAssignment = (serverVersion == 178 && appVersion >= 4) || serverVersion >= 180;

							if (isServerHasSupportForMultiAssignment) {
								int masterFid = c.getInt(5);
								int eventClientId = c.getInt(6);

								out.addInt(masterFid);
								out.addInt(eventClientId);
							}

							// From server 189 the packet also carries the file date and
							// CommentAgent.
							if (serverVersion >= 189) {
								out.addDate(c.getDouble(7));
								out.addInt(c.getInt(8));
							}

							// Bytes are added before sending, so fileSize counts every built
							// packet, while count grows only for acknowledged ones.
							fileSize += out.getByteCount();

							Header hi = sendCommand(SyncCommand.DS_EVENTSFILES_SEND, out);
							if (hi != null) {						
								if (SyncCommand.DS_RESPONSE_OK.equals(hi.getResponseId())) {
									
									if (allowSend) {
										updateState.bindLong(1, 5L);
										updateState.bindLong(2, authorId);
										updateState.bindLong(3, eventId);
										updateState.bindLong(4, id);
										updateState.execute();
										updateState.clearBindings();
									} else {
										deleteRec.bindLong(1, authorId);
										deleteRec.bindLong(2, eventId);
										deleteRec.bindLong(3, id);
										deleteRec.execute();
										deleteRec.clearBindings();
										Logger.info("SYNC", "Delete file associated with " +
														"event : authorId = %d eventId = %d fileId = %d ", 
														authorId, eventId, id);
										FileUtils2.deleteFileIfExists(filePath);
									}
									++count;
								}
							}
						}
						else
						{
							Logger.info("SYNC",
									"Event file sending is disabled : %s",
									filePath);
						}
					}
				} while (c.moveToNext());
                // The message appears only when at least one file was acknowledged, and it reports
                // DS_RESPONSE_OK's code.
                if (count > 0) {
				    MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, count),
						SyncCommand.DS_RESPONSE_OK.code(), count, fileSize);
                }
			}

		} finally {
			if (c != null) {
				c.close();
			}
			if (updateState != null) {
				updateState.close();
			}
			if (deleteRec != null) {
				deleteRec.close();
			}
		}
	}

	protected void sendSyncType(int serverVersion) throws IOException {

		// Before server 193 nothing is sent and _neededCommands is left unchanged.
		if (serverVersion < 193) {
			// Server doesn't support the command.
			return;
		}

		IPacket out = new SendBuffer(1);
		// The local sync type is mapped to the ID the server expects before it is sent.
		int localSyncId = SyncProcessCreator.getSyncRemoteType(data().getSyncType());
		out.addInt(localSyncId);

		Header hi = sendCommand(SyncCommand.DS_PROVIDE_SYNC_TYPE, out);
		if (hi != null) {
			// The header count tells how many command codes follow on the input stream; each is
			// read as an int and added. A count of 0 leaves the set empty, which isIgnoreCommand
			// treats as every command supported.
			int needed = hi.getCount();

			for (int i = 0; i < needed; i++) {
				_neededCommands.add(Types.getInt(in()));
			}
		}
	}

	protected boolean isIgnoreCommand(SyncCommand command) {

		if (_neededCommands.isEmpty()) {
			// Empty. All commands are supported.
			return false;
		}

		// True only when the server listed some commands and this command's code is not among
		// them.
		return !_neededCommands.contains(command.code());
	}
}
