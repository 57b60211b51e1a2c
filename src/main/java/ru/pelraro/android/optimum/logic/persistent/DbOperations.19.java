package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.docs.Document;

// Static factory methods that build query operations for events, documents and perfect store reports.
public class DbOperations {

	// Selects events that are not deleted or sent and whose attribute text contains the filter
	public static DbOperation getEventLikeBase(final String filter) {
		DbOperation op = new DbOperation(
			"SELECT DISTINCT DS_Events.*, DS_EventsCalendar.CalendarId, " +
				"DS_EventsCalendar.InCalendarId, 1 AS EditedToday " +
				"FROM DS_Events " +
				"LEFT JOIN DS_EventsCalendar " +
				"ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid " +
				"INNER JOIN DS_EventsAttributes " +
				"ON DS_Events.EvId = DS_EventsAttributes.EvId AND DS_Events.AuthorID = DS_EventsAttributes.AuthorID " +
				"AND DS_EventsAttributes.AttrID = ?" +
				" WHERE DS_Events.State NOT IN (?, ?)" +
				" AND DS_EventsAttributes.AttrText" +
				" LIKE ?",
				4102, 13, 14, "%" + filter + "%");
			op.addText(" ORDER BY EvID");
		return op;
	}

	public static DbOperation getEventsCompletenessReportData(Date dateFrom, Date dateTo, ArrayList<Integer> ids) {
		DbOperation op = new DbOperation(
				"SELECT f.Fid, COUNT(e.MasterFid), IFNULL(Completed.T, 0) " +
						" FROM DS_Faces f " +
						" LEFT JOIN DS_Events e ON f.Fid = e.MasterFid AND e.EvClientId = ?", -1);

		// Both bounds are required: with only one date set, the date filter is skipped and events
		// from every date are counted.
		if(dateFrom != null && dateTo != null) {
			op.addText(" AND e.EvBeginDate >= ? AND e.EvBeginDate <= ? ", dateFrom, dateTo);
		}

		// The completed count is matched on e.MasterFid, so a face with no joined event gets 0
		// through IFNULL, not a count of its own completed events.
		op.addText(" LEFT JOIN (" +
				"SELECT MasterFid, COUNT(*) AS T FROM DS_Events " +
				"WHERE EvStatus = ? GROUP BY MasterFid " +
				") as Completed " +
				" ON Completed.MasterFid = e.MasterFid ", 269002);

		// The LEFT JOIN conditions sit in ON clauses, so faces with no matching events still
		// appear with a count of 0; only the ids list limits which faces come back.
		op.addIn(" WHERE f.Fid", ids);
		op.addText(" GROUP BY f.Fid ");
		return op;
	}

	public static DbOperation getAutoSaveDocIdByType(int type, int scriptID, int scriptPos) {
		DbOperation op = new DbOperation("SELECT orID, MasterFID FROM temp_DS_Orders WHERE ordType = ? ",
				type);
		// Any value below -1 in either argument drops the script filter and matches all autosaved
		// documents of the type; -1 itself is still matched literally.
		if (scriptID >= -1 && scriptPos >= -1)
			op.addText(" AND ScriptId = ? AND ScriptPos = ?", scriptID, scriptPos);
		return op;
	}

	public static DbOperation getClientAdditionalInfoDocumentsInfo(int clientId) {
		return new DbOperation
				(
						"SELECT dt.DocTypeName, o.orDate, o.OrdType, o.OrId, o.MasterFid " +
								"FROM DS_Orders o " +
								"INNER JOIN DocTypes dt ON dt.DocTypeID = o.OrdType " +
								"INNER JOIN DS_ObjectsAttributes dta " +
								"ON dta.ID = dt.DocTypeID " +
								"AND dta.DictID = ? " +
								" AND dta.AttrID = ? " +
								"AND dta.AttrValueID = ? " +
								" INNER JOIN ( " +
								"SELECT OrdType ,fID2 ,max(orDate) AS maxdate " +
								"FROM DS_Orders GROUP BY OrdType ,fID2 " +
								") AS lastdoc " +
								"ON lastdoc.OrdType = o.OrdType " +
								"AND lastdoc.fID2 = o.fID2 " +
								"AND lastdoc.maxdate = o.orDate " +
								"WHERE o.fID2 = ? " +
								"GROUP BY o.OrdType ORDER BY o.orDate DESC ",
						9,
						1629,
						16000036,
						clientId

				);
	}

	public static DbOperation getClientAdditionalInfoDocumentContent(Document.ID docID) {
		return new DbOperation
				(
						"SELECT oa.Id, i.iName, a.AttrID, oa.AttrText " +
								"FROM DS_Orders_Objects_Attributes oa " +
								"INNER JOIN DS_Attributes a ON oa.AttrId = a.AttrId " +
								"INNER JOIN DS_Items i ON oa.Id = i.iID " +
								"WHERE oa.OrId = ? AND oa.MasterFid = ? " +
								"ORDER BY oa.Id, a.Sort, a.AttrID ",
						docID.id(), docID.agentId()
				);
	}

	//--------------------------------------------------
	// Recognition methods
	//--------------------------------------------------
	public static DbOperation getRecognitionDocumentTypes() {
		return new DbOperation(
				"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID " +
						"FROM DocTypes WHERE DocAttrFlag & ? <> 0 ",
				1048576);
	}

	//--------------------------------------------------
	// Calendar methods
	//--------------------------------------------------

	public static DbOperation getAllowedDaysOfWeek(final int clientId) {
		DbOperation op = new DbOperation(" SELECT fa.AttrValueID as id "
				+ " FROM DS_FacesAttributes AS fa "
				+ " INNER JOIN DS_Attributes AS a ON a.AttrID = fa.AttrId "
				+ " INNER JOIN DS_AttributesValues AS av ON av.AttrID = fa.AttrID AND av.AttrValueID = fa.AttrValueID "
				+ " WHERE fa.AttrId = ? AND fa.fID = ? AND fa.attrState NOT IN (?, ?) ",
				16000095, clientId,
				14, 13);

		return op;
	}

	public static DbOperation getMerchCalcNodesDocumentsCount
			(int clientID, Date nowDate, int nodeDocType, int centerUnitID) {
		// Builds a count of distinct attribute 788 texts per parent forest node for today's
		// documents by this master, client and node document type, with only seven fixed document
		// states included.
		DbOperation op = new DbOperation(
				"SELECT COUNT(DISTINCT da.AttrText), node.ID, av.AttrValueShortName" +
						" FROM DS_Orders" +
						"  INNER JOIN DS_DocsAttributes da ON da.DocID = DS_Orders.orID AND da.MasterFID = ds_orders.masterfid AND da.AttrID = ?" +
						"  INNER JOIN DS_ObjectsAttributes oa ON DS_Orders.OrdType = oa.ID AND oa.DictID = ? AND oa.AttrID = ?" +
						"  INNER JOIN DS_Forest f ON f.GUID = CAST(oa.AttrText as INTEGER) AND f.TreeID = ?" +
						"  INNER JOIN DS_Forest node ON node.GUID = f.Father AND node.TreeID = ?" +
						"  INNER JOIN DS_AttributesValues av ON av.AttrId = ? AND node.ID = av.AttrValueId" +
						" WHERE cast((DS_orders.ordate - ? + 1) as int) = 1 AND DS_Orders.fID2 = ?" +
						" AND DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?)" +
						" AND DS_Orders.MasterFID = ?" +
						" AND da.AttrText NOT NULL AND node.ID NOT NULL AND av.AttrValueId NOT NULL ",
				788, 9, 16000117, 327, 327,
				787, nowDate, clientID,
				5,
				15,
				7,
				19,
				21,
				20,
				22,
				nodeDocType
		);
		// -1 means no unit filter; any other value limits the result to that one attribute value.
		if (centerUnitID != -1) {
			op.addText(" AND av.AttrValueId = ? ", centerUnitID);
		}
		// GROUP BY must follow every WHERE condition, so the optional unit filter is appended
		// before it.
		op.addText(" GROUP BY node.ID ORDER BY av.SystemFlag ");
		return op;
	}

	/**
	 * Returns the highest numeric attribute 788 among today's documents of the given type for the
	 * node, or 0 when there are none, so a caller can take the next number by adding 1.
	 */
	public static DbOperation getCalculatedNodeMaxNumPS(int nodeID, int docType) {
		DbOperation op = new DbOperation(
				"select IFNULL(MAX(CAST(daNum.AttrText AS INTEGER)), 0) " +
						" from DS_Orders doc " +
						" INNER JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID " +
						" WHERE doc.OrdType = ? AND doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
						" AND daNum.AttrID = ?",
				docType, nodeID, DateUtils.nowDate(), 788
		);
		return op;
	}

	/**
	 * Same as getCalculatedNodeMaxNumPS, but docType is matched as a script id, so every document
	 * type that belongs to that script counts.
	 */
	public static DbOperation getCalculatedNodeMaxNumPSScript(int nodeID, int docType) {
		DbOperation op = new DbOperation(
				"select IFNULL(MAX(CAST(daNum.AttrText AS INTEGER)), 0) " +
						" from DS_Orders doc " +
						" INNER JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID " +
						" INNER JOIN DS_Scripts_Items si ON si.ScriptItemID = doc.OrdType AND si.ScriptID = ? " +
						" WHERE doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
						" AND daNum.AttrID = ?",
				docType, nodeID, DateUtils.nowDate(), 788
		);
		return op;
	}

	//--------------------------------------------------
	// Perfect Store methods
	//--------------------------------------------------
	public static DbOperation getPSCriterion(int guid) {
		DbOperation op = new DbOperation(
				"SELECT Guid, ValueIdNodeType, AttrId, AttrValueId, Dept, Father, GuidPS, Formula, MaxValue, ValuesVersionDate " +
						" FROM DS_PerfectStore_Values WHERE Guid = ? ",
				guid
		);
		return op;
	}

	public static DbOperation getPSItemsSort(int guid, int valueID) {
		DbOperation op = new DbOperation(
				"SELECT Groups.DictId, Groups.Id, " +
						" Repl.DictIdReplacement, Repl.IdReplacement, Groups.Sort " +
						" FROM DS_PerfectStore_ItemsGroups AS Groups " +
						" LEFT JOIN DS_PerfectStore_ItemsReplacement AS Repl " +
						" ON Groups.DictId = Repl.DictId AND Groups.Id = Repl.Id " +
						" AND Groups.TreeId = Repl.TreeId AND Groups.GuidCriterion = Repl.GuidCriterion " +
						" WHERE Groups.AttrValueId = ? " +
						" AND Groups.GuidCriterion = ? " +
						" AND Groups.TreeId = ? " +
						" ORDER BY Groups.Sort, Groups.DictId, Groups.Id ",
				valueID, guid, 327
		);
		return op;
	}

	/**
	 * Counts distinct Sort values, so items sharing a sort position count once.
	 */
	public static DbOperation getPSItemsSortPosCount(int guid, int valueID) {
		DbOperation op = new DbOperation(
				"SELECT COUNT(*)" +
						" FROM ( SELECT DISTINCT Groups.Sort " +
						" FROM DS_PerfectStore_ItemsGroups AS Groups " +
						" WHERE GuidCriterion = ? " +
						" AND AttrValueId = ? " +
						" AND TreeId = ? )",
				guid, valueID, 327
		);
		return op;
	}

	public static DbOperation getPSProductColorAttributes(int valueID) {
		// The inner query is opened here and closed in the appended text below, so the two strings
		// only form valid SQL together.
		DbOperation op = new DbOperation(
				"SELECT * FROM " +
						"(SELECT DISTINCT " +

						" Groups.DictID, " +
						" Groups.ID, " +
						" Visual.AttrText" +

						" FROM DS_PerfectStore_ItemsGroups AS Groups" +

						" INNER JOIN DS_ObjectsAttributes AS Visual ON " +

						" Visual.AttrID = ? AND Visual.DictID = ? AND" +
						" Visual.ID = Groups.AttrValueID " +

						" INNER JOIN DS_AttributesValues AS Vals ON " +
						" Groups.AttrValueId = Vals.AttrValueId" +
						" AND Groups.AttrID = Vals.AttrID " +

						" INNER JOIN DS_Forest f ON f.Father = ? and Groups.GuidCriterion = f.Guid " +

						" WHERE Groups.AttrId = ? " +
						" ORDER BY Vals.SystemFlag DESC ",
				1759,
				5,
				valueID,
				16000116);

		// Grouping outside the ordered subquery keeps one row per item; which color text survives
		// for an item with several is left to SQLite.
		op.addText(") GROUP BY DictID, ID ");

		return op;
	}

	public static DbOperation getMerchObligatoryFields() {
		DbOperation op = new DbOperation(
				"SELECT DISTINCT " +
						"\tDS_Attributes.AttrID AS AttrID, " +
						"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
						"\tDS_Attributes.AttrName AS AttrName, " +
						"\tDS_Attributes.AttrShortName AS AttrShortName, " +
						"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
						"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
						"\tDS_Attributes.Sort AS Sort " +
						"FROM DS_Attributes " +
						"INNER JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.ID = DS_Attributes.AttrID " +
						"WHERE DS_ObjectsAttributes.AttrId = ? " +
						"AND DS_ObjectsAttributes.DictID = ? " +
						"AND DS_ObjectsAttributes.AttrText = '1' " +
						"AND DS_Attributes.AttrTypeID <> ? ",
				1433,
				10,
				3);

		return op;
	}

	/**
	 * Each row holds a criterion value that is a child of the client's perfect store guid, plus
	 * that guid and up to two of its ancestors; the LEFT joins give null where a level is missing.
	 */
	public static DbOperation getPokGuidsByClient(int clientID) {
		return new DbOperation(
				"select v1.AttrValueId, v2.AttrValueId, v3.AttrValueId, v4.AttrValueId " +
						"FROM ( " +
						"select CAST(oaDoc.AttrText AS INTEGER) as guid " +
						"FROM DS_FacesAttributes fa " +
						"INNER JOIN DS_ObjectsAttributes oa " +
						" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
						"INNER JOIN DS_ObjectsAttributes oaDoc " +
						" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
						"WHERE fa.Fid = ? AND fa.AttrId = ? ) Doc " +
						"INNER JOIN DS_PerfectStore_Values v1 " +
						" ON v1.Father = Doc.guid " +
						"LEFT join DS_PerfectStore_Values v2 " +
						" ON v2.guid = Doc.guid " +
						"LEFT join DS_PerfectStore_Values v3 " +
						" ON v3.guid = v2.Father " +
						"LEFT join DS_PerfectStore_Values v4 " +
						" ON v4.guid = v3.Father ",

				9, 9,
				16000117, clientID, 16000123);
	}

	/**
	 * valuesIds must not be null here, unlike getPSReportDetailedItems, since size() is called on
	 * it directly.
	 */
	public static DbOperation getPSReportTotalItems(int agentID, int clientID,
			int visitsCount, ArrayList<Integer> valuesIds) {

		// Arguments follow the placeholders in text order; adding or moving a join means
		// reordering this list to match.
		DbOperation op = new DbOperation(
				"SELECT Val.AttrValueId, Visit.StartDate, " +
				"SUM(Calc.Value), COUNT(*), CAST(Face.AttrText AS INT), " +
				" Formula.MaxValue, Last.Visit " +
				" FROM DS_AttributesValues AS Val " +
				" LEFT JOIN ( " +
				" SELECT vDate AS StartDate, vDate + 1 AS EndDate FROM DS_MerPointsVisits " +
				" WHERE Fid = ? ORDER BY vDate DESC " +
				" LIMIT ? " +
				" ) as Visit " +
				" LEFT JOIN DS_ObjectsAttributes AS OA ON OA.DictId = ? AND OA.Id = Val.AttrValueId " +
				" AND OA.AttrId = ? " +
				" LEFT JOIN DS_ObjectsAttributes AS OAHide ON OAHide.DictId = ? AND OAHide.Id = Val.AttrValueId " +
				" AND OAHide.AttrId = ? " +
				" LEFT JOIN DS_FacesAttributes AS Face ON Face.Fid = ? " +
				" AND Face.AttrId = OA.AttrValueId " +
				" INNER JOIN DS_PerfectStore_CalculatedValues AS Calc ON " +
				"  Calc.MasterFid = ? AND Calc.mFid = ? AND " +
				" Calc.ValueDate >= Visit.StartDate AND Calc.ValueDate < Visit.EndDate " +
				" AND Calc.AttrId = Val.AttrId " +
				" AND Calc.AttrValueId = Val.AttrValueId " +
				" AND Calc.TreeId = ? " +
				" AND Calc.GuidPS = ClientPS.guid " +
				" INNER JOIN ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) as guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +
				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.attrid = ? and fa.fid = ? ) AS ClientPS " +
				" INNER JOIN ( " +
				" SELECT DISTINCT AttrValueId, GuidPS, MAX(ValuesVersionDate) AS MaxValuesVersionDate " +
				" FROM DS_PerfectStore_CalculatedValues " +
				" WHERE MasterFid = ? AND mFid = ? " +
				" GROUP BY AttrValueId, GuidPS " +
				" ) AS FreshPS " +
				" ON FreshPS.MaxValuesVersionDate = Calc.ValuesVersionDate " +
				" AND FreshPS.GuidPS = Calc.GuidPS " +
				" AND FreshPS.AttrValueId = Calc.AttrValueId " +
							" LEFT JOIN ( " +
				" SELECT MAX(vDate) AS Visit FROM DS_MerPointsVisits " +
							" WHERE Fid = ? ) as Last " +
				" LEFT JOIN DS_PerfectStore_Values Formula" +
				" ON Formula.guid = Calc.guid " +
				" AND Formula.ValuesVersionDate = Calc.ValuesVersionDate " +
				" AND Formula.AttrValueId = Val.AttrValueId " +
				" WHERE Val.attrId = ?" +
				" AND (OAHide.AttrText IS NULL OR OAHide.AttrText <> '1') ",

				clientID, visitsCount,
				5, 16000122,
				5, 16000120,
				clientID,
				agentID,
				clientID, 327,
				9, 9,
				16000118, 16000123, clientID,
				agentID,
				clientID,
				clientID,
				16000115);

		// With an empty list, every value of the attribute is reported.
		if(valuesIds.size() > 0)
			op.addIn(" AND Val.AttrValueId", valuesIds);

		// The totals are grouped per value and visit, so a value appears once for each visit that
		// has calculated data.
		op.addText(" GROUP BY Val.AttrValueId, Visit.StartDate" + " ORDER BY Val.AttrValueName ");

		return op;
	}

	/**
	 * Returns one row per calculated node result per visit; the row's own MaxValue wins over the
	 * formula's when present.
	 */
	public static DbOperation getPSReportDetailedItems(int agentID, int clientID,
													 int visitsCount, ArrayList<Integer> valuesIds) {

		DbOperation op = new DbOperation(
				"SELECT Val.AttrValueId, Calc.ValueIdNodeType, Calc.NodeNumber, Visit.StartDate, " +
				"Calc.Value, ifnull(Calc.MaxValue, Formula.MaxValue) " +
				" FROM DS_AttributesValues AS Val " +
				" INNER JOIN DS_PerfectStore_Values AS Formula ON " +
				" Formula.AttrId = Val.AttrId " +
				" AND Formula.AttrValueId = Val.AttrValueId " +
				" AND Formula.TreeId = ? " +
				" AND Formula.GuidPS = ClientPS.guid " +
				" INNER JOIN ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) as guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +

				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.attrid = ? and fa.fid = ? ) AS ClientPS " +

				" LEFT JOIN ( " +
				" SELECT vDate AS StartDate, vDate + 1 AS EndDate FROM DS_MerPointsVisits " +
				" WHERE Fid = ? ORDER BY vDate DESC " +
				" LIMIT ? " +
				" ) as Visit " +

				" LEFT JOIN DS_ObjectsAttributes AS OA ON OA.DictId = ? AND OA.Id = Val.AttrValueId " +
				" AND OA.AttrId = ? " +
				" LEFT JOIN DS_ObjectsAttributes AS OAHide ON OAHide.DictId = ? AND OAHide.Id = Val.AttrValueId " +
				" AND OAHide.AttrId = ? " +
				" INNER JOIN DS_PerfectStore_CalculatedValues AS Calc ON " +
				"  Calc.MasterFid = ? AND Calc.mFid = ? " +
				" AND Calc.ValueDate >= Visit.StartDate " +
				" AND Calc.ValueDate < Visit.EndDate " +
				" AND Calc.AttrId = Val.AttrId " +
				" AND Calc.AttrValueId = Val.AttrValueId " +
				" AND Calc.TreeId = ? " +
				" WHERE Val.attrId = ?" +
				" AND (OAHide.AttrText IS NULL OR OAHide.AttrText <> '1') ",

				327,
				9, 9,
				16000118, 16000123, clientID,
				clientID, visitsCount,
				5, 16000122,
				5, 16000120,
				agentID, clientID, 327, 16000115);

		// A null or empty list means no filter on values.
		if(valuesIds != null && valuesIds.size() > 0)
			op.addIn(" AND Val.AttrValueId", valuesIds);

		op.addText(" ORDER BY Val.AttrValueName ");

		return op;
	}

}
