package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.common.log.Logger;

public class MainSyncProcess extends BaseSyncProcess
{
	/**
	 * Writes the item detail rows of one document. The record count is declared first, so the
	 * number of rows written must equal cur.getCount().
	 */
	private void WriteDocumentItemsDetails(int docID, int masterFID, int docOwnerDistId, IPacket packetDetails, int syncVersion)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT iID," +
				" Type," +
				" PartID," +
				" Amount," +
				" CostPrice," +
				" Cost," +
				" Comment," +
				" OwnerDistId" +
				" FROM DS_Orders_Items_Details" +
				" WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
				docID, masterFID, docOwnerDistId);
		
		packetDetails.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetDetails.addInt(docID);//"orID"			
				packetDetails.addInt(cur.getInt(0));//"iID"			
				packetDetails.addInt(cur.getInt(1));//" Type,"					
				packetDetails.addInt(cur.getInt(2));//" PartID,"					
				packetDetails.addDouble(cur.getDouble(3));//" Amount,"				
				packetDetails.addDouble(cur.getDouble(4));//" CostPrice,"				
				packetDetails.addDouble(cur.getDouble(5));//" Cost,"						
				packetDetails.addString(cur.getString(6));//" Comment"	
				// OwnerDistId is sent only from protocol 178. The field order must stay in step
				// with the server schema for each version.
				if (syncVersion >= 178)
					packetDetails.addInt(cur.getInt(7));//"OwnerDistId"
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Writes the object attribute rows of one document. The field order is fixed by the server.
	 */
	private void WriteDocumentObjectsAttributes(int docID, int masterFID, int docOwnerDistId, IPacket packetOA, int syncVersion)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT dictID," +
				" id," +
				" attrID," +
				" attrValueID," +
				" AttrText," +
				" DefaultValue," +
				" DopField," +
				" OwnerDistId" +
				" FROM DS_Orders_Objects_Attributes" +
				" WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
				docID, masterFID, docOwnerDistId);		
		
		packetOA.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetOA.addInt(docID);//"orID"	
				packetOA.addInt(cur.getInt(0));//"dictID"
				packetOA.addInt(cur.getInt(1));//"id"
				packetOA.addInt(cur.getInt(2));//"attrID"
				packetOA.addInt(cur.getInt(3));//"attrValueID"
				packetOA.addString(cur.getString(4));//"AttrText"
				packetOA.addInt(cur.getInt(5));//"DefaultValue"
				// A constant 1 is sent between DefaultValue and DopField in every record.
				packetOA.addInt(1);//always 1
				packetOA.addInt(cur.getInt(6));//"DopField"
				if (syncVersion >= 178)
					packetOA.addInt(cur.getInt(7));//"OwnerDistId"
	
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Writes realogram price rows. This section is called only for protocol 184 and later, and
	 * unlike the sections above it is not gated further by version.
	 */
	private void WriteDocRealogrammPrices(int docId, int masterFid, int docOwnerDistId, IPacket packetOA)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT OwnerDistId," +
				" MasterFid," +
				" DocId," +
				" FotoOwnerDistId," +
				" FotoGuid," +
				" PosX," +
				" PosY," +
				" Height," +
				" Width," +
				" Price," +
				" FacePosX," +
				" FacePosY," +
				" Probability" +
				" FROM DS_DocRealogrammPrices" +
				" WHERE DocId = ? AND MasterFid = ? AND OwnerDistId = ? ",
				docId, masterFid, docOwnerDistId);		
		
		packetOA.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetOA.addInt(cur.getInt(0));//OwnerDistId
				packetOA.addInt(cur.getInt(1));//MasterFid
				packetOA.addInt(cur.getInt(2));//DocID
				packetOA.addInt(cur.getInt(3));//FotoOwnerDistId
				packetOA.addString(cur.getString(4));//FotoGuid
				packetOA.addInt(cur.getInt(5));//PosX
				packetOA.addInt(cur.getInt(6));//PosY
				packetOA.addInt(cur.getInt(7));//Height
				packetOA.addInt(cur.getInt(8));//Width
				packetOA.addDouble(cur.getDouble(9));//Price
				packetOA.addInt(cur.getInt(10));//FacePosX
				packetOA.addInt(cur.getInt(11));//FacePosY
				// A constant 1 is sent between FacePosY and Probability in every record.
				packetOA.addInt(1);//always 1
				packetOA.addDouble(cur.getDouble(12));//Probability
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Builds one packet holding all sections of the document and sends it with a single command.
	 * The server reads the sections in this fixed order, and the order of the gated sections
	 * depends on syncVersion. On an OK reply the document's new state is stored locally. Returns
	 * false when there is no reply or the reply is not OK, and the state is then left unchanged.
	 */
	private boolean sendDocument(int docId, int docCurrState, int docRealogrammCompliance, int docMasterFid, int docOwnerDistId, int syncVersion)
	        throws IOException
	{
		SendBuffer packet = new SendBuffer(1);

		boolean success = false;
		// This value is used only when the reply is OK, and each OK branch below assigns it again.
		int newState = 14;

		Logger.info("SYNC", "Sending document %d (Master fid %d)...", docId, agentId());

		// write document
		WriteDocumentHeader(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document items
		WriteDocumentItems(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document attributes
		WriteDocumentAttributes(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document items details
		WriteDocumentItemsDetails(docId, docMasterFid, docOwnerDistId, packet, syncVersion);

		// write objects attributes
		WriteDocumentObjectsAttributes(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		
		if (syncVersion >= 180)
		{
			WriteDocumentObjectsAttributesHistory(docId, docMasterFid, docOwnerDistId, packet);
			
			//DocRealogramm 
			WriteDocRealogramm(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
			
			//DocPlanogrammCompliance
			WriteDocPlanogrammCompliance(docId, docMasterFid, docOwnerDistId, packet, syncVersion);			
		}
		
		//184 version
		//DocRealogrammPrices table name: DS_DocRealogrammPrices
		if (syncVersion >= 184)
		{
			WriteDocRealogrammPrices(docId, docMasterFid, docOwnerDistId, packet);
		}

		Logger.info("SYNC", "Check response");
		Header hdr = null;
		if ((hdr = sendCommand(SyncCommand.DS_ORDER_SEND, packet)) != null)
		{
			int status = hdr.getResponseId();
			if (SyncCommand.DS_RESPONSE_OK.equals(status))
			{
				success = true;

				// State 13 moves to 14. State 19 moves to 21 only in trimming mode 1 with
				// realogram compliance 0 or 14. Every other state moves to 5.
				if (docCurrState == 13)
				{
					newState = 14;
				}
				else
				{
					if ((Order.getTrimmingMode() == 1)
							&& (docCurrState == 19)
							&& ((docRealogrammCompliance == 0) || (docRealogrammCompliance == 14)))
					{
						newState = 21;
					}
					else
					{
						newState = 5;
					}
				}

				Logger.info("SYNC", "Updating status: %d -> %d", docCurrState, newState);
				DbHelper.execSQL(db(),
					"UPDATE DS_ORDERS SET fState = ? " +
					"WHERE orID = ? and MasterFID = ? and OwnerDistId = ? ",
					newState, docId, docMasterFid, docOwnerDistId);
			
				// The realogram and planogram tables get the same new state, but only where the
				// protocol sent them (180 and later).
				if (syncVersion >= 180)
				{
					DbHelper.execSQL(db(),
							"UPDATE DS_DocRealogramm SET State = ? " +
							"WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ",
							newState, docId, docMasterFid, docOwnerDistId);
					
					DbHelper.execSQL(db(),
							"UPDATE DS_DocPlanogrammCompliance SET State = ? " +
							"WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ",
							newState, docId, docMasterFid, docOwnerDistId);				
				}
				Logger.info("SYNC", "Document sent successfully.");
			}
			else
			{
				Logger.warn("SYNC", "Error (%d) occured during document sent. Status didn't change.", status);
			}
		}
		return success;
	}
	
	/**
	 * Sends sales-rule documents in states 4 and 8 and, once the server answers OK, moves state 4
	 * rows to 5 and state 8 rows to 14. Returns true when nothing is pending, and false when the
	 * command is ignored or the reply is missing or not OK.
	 */
	private boolean SendSaleRulesDocuments(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SALES_RULES_DOCUMENT))
			return false;

		int agentType = Persons.getAgentAttributeInteger(52);
		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(db(),
						"SELECT RuleId," +
						" MasterFid," +
						" OrId," +
						" State," +
						" OwnerDistId," +
						" DocOwnerDistId" +
						" FROM DS_SalesRulesDocuments" +
						" WHERE State in (?, ?)",
					4, 
					8);

		int count = 0;
		try
		{
			count = cur.getCount();
			// With no pending rows nothing is sent, and the finally block still closes the cursor.
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addInt(cur.getInt(0));
					packet.addInt(cur.getInt(1));
					packet.addInt(cur.getInt(2));
					// The state flag is sent only to protocol 175 and later, or to 173 when the
					// agent attribute 52 is at least 3. Other versions expect three ints per
					// record, so adding a field there would shift every following value.
					if (((syncVersion == 173) && (agentType >= 3))
						|| (syncVersion >= 175))
					{
						// State 4 goes as 1 and state 8 goes as 0. For example, a row in state 8
						// sends 0.
						packet.addInt(cur.getInt(3) == 4 ? 1 : 0);
					}
					
					if (syncVersion >= 180)
					{
						packet.addInt(cur.getInt(4));//owner dist id
						packet.addInt(cur.getInt(5));//doc owner dist id
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SALES_RULES_DOCUMENT, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			// These updates match on state only, not on the rows just read. Any row that reached
			// state 4 or 8 after the query is moved as well.
			DbHelper.execSQL(db(),
					"UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?",
					5, 
					4);
			
			DbHelper.execSQL(db(),
					"UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?",
					14, 
					8);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends sync sessions of the current database in RecordState 4 and marks them 5 on an OK
	 * reply. Returns true when there is nothing to send.
	 */
	private boolean SendSyncSessions(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SYNS_SESSIONS))
			return false;

		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(syncDb(),
						"select GUID, SyncType, isFull, ChannelType, StartDate, StartDateUTC" +
						" from DS_SyncSession" +
						" where DatabaseIndex = ? AND RecordState = ?",
					data().getConfig().getDatabaseId(), 4);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);

			int syncType;
			int isFull;

			if (cur.moveToFirst())
			{
				do
				{
					// Import codes are rewritten before sending. -1 becomes 101, and 100 becomes
					// 100 + isFull, so 100 with isFull = 1 sends 101. Every other code goes
					// unchanged.
					packet.addString(cur.getString(0));
					// 	syncType in (-1, 0, 1, 2, 3, 4, 100, 101, 102, 103, 104)
					// на сервере коды импортов должны быть преобразованы следующим образом:
					// -1 - 101
					// 0-4 - не преобразуем
					// 100 - если не полный импорт, то 100, иначе 101 - 104
					syncType = cur.getInt(1);
					isFull = cur.getInt(2);
					if (syncType != -1)
					{
						if (syncType != 100)
							packet.addInt(syncType);
						else 
							packet.addInt(100 + isFull);
					} else
						packet.addInt(101);
					
					packet.addInt(cur.getInt(3));
					packet.addDate(cur.getDouble(4));
					// The UTC start date exists only from protocol 229. Older servers read one
					// date per record.
					if (syncVersion >= 229)
					{
						packet.addDate(cur.getDouble(5));
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SYNS_SESSIONS, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			// Marks every session in RecordState 4 as 5 for all databases, although the query
			// selected only the current DatabaseIndex.
			DbHelper.execSQL(syncDb(),
					"UPDATE DS_SyncSession SET RecordState = ? WHERE RecordState = ?",
					5, 
					4);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends sync results in RecordState 4, joined to their session GUID, and marks them 5 on an OK
	 * reply.
	 */
	private boolean SendSyncSessionsResults(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SYNS_SESSIONS_RESULTS))
			return false;

		IPacket packet = new SendBuffer();

		String csql = 
		"SELECT DS_SyncSession.GUID, DS_SyncResults.DateStart, DS_SyncResults.DateEnd, DS_SyncResults.SyncResult, DS_SyncResults.InBytes, DS_SyncResults.OutBytes, DS_SyncResults.Duration " +		
		" FROM DS_SyncResults " +
		" INNER JOIN DS_SyncSession ON DS_SyncResults.sid = DS_SyncSession.id " +
		" WHERE DS_SyncResults.RecordState = ?";
		
		Cursor cur = DbHelper.query(syncDb(), csql, 4);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addString(cur.getString(0));
					packet.addDate(cur.getDouble(1));
					packet.addDate(cur.getDouble(2));
					packet.addInt(cur.getInt(3));
					packet.addInt(cur.getInt(4));
					packet.addInt(cur.getInt(5));
					
					// Duration is sent only from protocol 229.
					if (syncVersion >= 229)
					{
						packet.addInt(cur.getInt(6));
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SYNS_SESSIONS_RESULTS, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(syncDb(),
					"UPDATE DS_SyncResults SET RecordState = ? WHERE RecordState = ?",
					5, 
					4);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends device records in state 4 and marks them 5 on an OK reply.
	 */
	private boolean sendUsersDevices() throws IOException
	{
		if (isIgnoreCommand(SyncCommand.USER_DEVICES))
			return false;

		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(db(),
						"SELECT MasterFid," +
						" IMEI," +
						" SerialNumber," +
						" DeviceCode," +
						" OSVersion," +
						" DeviceModel," +
						" ActualDate " +						
						" FROM UserDevices " +
						" WHERE State = ? ",
					4
					);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addInt(cur.getInt(0));
					packet.addString(cur.getString(1));
					packet.addString(cur.getString(2));
					packet.addString(cur.getString(3));
					packet.addString(cur.getString(4));
					packet.addString(cur.getString(5));
					packet.addDate(cur.getDouble(6));
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.USER_DEVICES, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(db(),
					"UPDATE UserDevices SET State = ? WHERE State = ?",
					5, 
					4);			
			return true;
		}

		return false;
	}
	
	/**
	 * Writes route headers in state 7, 22 or 4, plus any route that has a point in state 4.
	 * Returns their IDs, which limit the route sections that follow. When the client matrix is
	 * needed, the temp_ table rows are included through UNION.
	 */
	private List<Integer> WriteRouteHeaders(IPacket packetRouteHeaders, int syncVersion)
	{
		ArrayList<Integer> routeIds = new ArrayList<Integer>();
		String sql = null;	
		String selectClause = "(SELECT * FROM DS_RouteHeaders" +
				" UNION " +
				"SELECT * FROM temp_DS_RouteHeaders)";
		
		sql = isNeedRouteClientMatrix() ? selectClause : "DS_RouteHeaders";

		Cursor cur = DbHelper.query(db(),
					" SELECT route.RouteID," +
					" route.Name," +
					" route.Comment," +
					" route.ExID," +
					" route.RouteNumber," +
					" route.Type," +
					" route.RouteDate," +
					" route.OwnerDistId " +
					" FROM " + sql + " as route " +
					" WHERE route.State IN (?, ?, ?) " +
					" OR route.RouteID IN (SELECT DISTINCT RouteID FROM DS_RoutePoints where State = ?)",
					7, 
					22,
					4,
					4);

		packetRouteHeaders.declareRecords(cur.getCount());

		// A fresh cursor starts before the first row, so moveToNext visits every row.
		while ( cur.moveToNext() )
		{
			// route.RouteID
			int routeID = cur.getInt(0);
			packetRouteHeaders.addInt(routeID);

			routeIds.add(routeID);

			// route.Name
			packetRouteHeaders.addString(cur.getString(1));
			// route.Comment
			packetRouteHeaders.addString(cur.getString(2));
			// route.ExID
			packetRouteHeaders.addString(cur.getString(3));
			// route.RouteNumber
			packetRouteHeaders.addString(cur.getString(4));
			// route.Type
			packetRouteHeaders.addInt(cur.getInt(5));
			// route.RouteDate
			packetRouteHeaders.addDate(cur.getDouble(6));
			// always 1
			packetRouteHeaders.addInt(1);
			
			if (syncVersion >= 178)
			{
				//route.OwnerDistId
				packetRouteHeaders.addInt(cur.getInt(7));
			}
		}
		cur.close();

		return routeIds;
	}

	/**
	 * For an empty or null ID list, only a single 0 int is written in place of a declared record
	 * block, and 0 is returned.
	 */
	private int WriteRouteAttributes(IPacket packetRouteAttributes, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRouteAttributes.addInt(0);
			return 0;
		}

		// The IDs are inlined into an OR chain. For IDs 5 and 9 this gives "RouteID = 5 OR RouteID
		// = 9".
		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("DS_RouteAttributes.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT DS_RouteAttributes.RouteID, " +
					" DS_RouteAttributes.AttrID, " +
					" DS_RouteAttributes.RecordID, " +
					" DS_RouteAttributes.AttrValueID, " +
					" DS_RouteAttributes.AttrText, " +
					" DS_RouteAttributes.OwnerDistId " +
					"FROM DS_RouteAttributes" +
					" WHERE " + whereRouteIds.toString()
					);

		// The declared count is the full cursor size, and rows are written only when their RouteID
		// is in the list. The WHERE clause already limits rows to those IDs, so both numbers
		// agree.
		int count = cur.getCount();
		packetRouteAttributes.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRouteAttributes.addInt(routeID);
				packetRouteAttributes.addInt(cur.getInt(1));
				packetRouteAttributes.addInt(cur.getInt(2));
				packetRouteAttributes.addInt(cur.getInt(3));
				packetRouteAttributes.addString(cur.getString(4));
				// A constant 1 is sent after AttrText in every route attribute record.
				packetRouteAttributes.addInt(1);
				if (syncVersion >= 178)
				{
					packetRouteAttributes.addInt(cur.getInt(5));									
				}
			}
		}
		cur.close();

		return count;
	}

	/**
	 * Like the attribute writer, but reads route objects, including temp_DS_RouteObjects when the
	 * client matrix is needed.
	 */
	private int WriteRouteObjects(IPacket packetRouteObjects, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRouteObjects.addInt(0);
			return 0;
		}

		String table = null;	
		String selectClause = "(SELECT * FROM DS_RouteObjects" +
				" UNION " +
				"SELECT * FROM temp_DS_RouteObjects)";		
		
		table = isNeedRouteClientMatrix() ? selectClause : "DS_RouteObjects";
		
		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("objects.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT objects.RouteID, " +
					" objects.DictID, " +
					" objects.Id, " +
					" objects.OwnerDistId" +
					" FROM " + table + " as objects" +
					" WHERE " + whereRouteIds.toString()
					);

		int count = cur.getCount();
		packetRouteObjects.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRouteObjects.addInt(routeID);
				packetRouteObjects.addInt(cur.getInt(1));
				packetRouteObjects.addInt(cur.getInt(2));
				packetRouteObjects.addInt(1);
				if (syncVersion >= 178)
				{
					packetRouteObjects.addInt(cur.getInt(3));									
				}
			}
		}
		cur.close();

		return count;
	}

	/**
	 * Writes points in state 7, 22, 4 or 8 for the given routes. State 8 is included here, unlike
	 * in the route header and point attribute queries.
	 */
	private int WriteRoutePoints(IPacket packetRoutePoints, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRoutePoints.addInt(0);
			return 0;
		}

		String table = null;	
		String selectClause = "(SELECT * FROM DS_RoutePoints" +
				" UNION " +
				"SELECT * FROM temp_DS_RoutePoints)";	
		
		table = isNeedRouteClientMatrix() ? selectClause : "DS_RoutePoints";

		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("points.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT points.RouteID, " +
					" points.PointId, " +
					" points.Fid, " +
					" points.Start, " +
					" points.Duration, " +
					" points.Type, " +
					" points.ServiceId, " +
					" points.PDA, " +
					" points.State, " +
					" points.OwnerDistId " +
					" FROM " + table + " as points " +
					" WHERE points.State IN (?, ?, ?, ?)" +
					" AND ( " + whereRouteIds.toString() + ")",
					7, 
					22,
					4,
					8
					);

		int count = cur.getCount();
		packetRoutePoints.declareRecords(count);

		while ( cur.moveToNext() )
		{
			// routes.RouteID
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRoutePoints.addInt(routeID);
				// routePoints.PointId
				packetRoutePoints.addInt(cur.getInt(1));
				// routePoints.Fid
				packetRoutePoints.addInt(cur.getInt(2));
				// routePoints.Start
				packetRoutePoints.addInt(cur.getInt(3));
				// routePoints.Duration
				packetRoutePoints.addInt(cur.getInt(4));
				// routePoints.Type
				packetRoutePoints.addInt(cur.getInt(5));
				// routePoints.ServiceId
				packetRoutePoints.addInt(cur.getInt(6));
				// routePoints.PDA
				packetRoutePoints.addInt(cur.getInt(7));
				// 0 for points in state 8, otherwise 1
				packetRoutePoints.addInt(cur.getInt(8) == 8 ? 0 : 1);
				if (syncVersion >= 178)
				{
					packetRoutePoints.addInt(cur.getInt(9));								
				}
			}
		}
		cur.close();
		return count;
	}

	/**
	 * Point attributes are joined to DS_RoutePoints only, never to the temp_ points table. Only
	 * points in state 7, 22 or 4 are included.
	 */
	private int WriteRoutePointsAttributes(IPacket packetRoutePointsAttr, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRoutePointsAttr.addInt(0);
			return 0;
		}

		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("points.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT attributes.RouteID, " +
					" attributes.PointId, " +
					" attributes.AttrID, " +
					" attributes.RecordID, " +
					" attributes.AttrValueID, " +
					" attributes.AttrText, " +
					" attributes.OwnerDistId " +
					" FROM DS_RoutePointsAttributes as attributes " +
					" INNER JOIN DS_RoutePoints as points ON attributes.RouteID = points.RouteID " +
						" AND points.PointID=attributes.PointID " +
					" WHERE points.State IN (?, ?, ?)" +
					" AND ( " + whereRouteIds.toString() + " )",
					7, 
					22,
					4
					);

		int count = cur.getCount();

		packetRoutePointsAttr.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRoutePointsAttr.addInt(routeID);
				packetRoutePointsAttr.addInt(cur.getInt(1));
				packetRoutePointsAttr.addInt(cur.getInt(2));
				packetRoutePointsAttr.addInt(cur.getInt(3));
				packetRoutePointsAttr.addInt(cur.getInt(4));
				packetRoutePointsAttr.addString(cur.getString(5));
				packetRoutePointsAttr.addInt(1);//always 1
				if (syncVersion >= 178)
				{
					packetRoutePointsAttr.addInt(cur.getInt(6));									
				}	
			}
		}
		cur.close();

		return count;
	}
}
