package ru.pelraro.android.optimum.persistent;

import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DbOperations {

	/**
	 * Builds one query by document number. Rows are returned oldest first.
	 */
	public static DbOperation getDocumentByNumber(String number) {
		// The values after the SQL fill the placeholders strictly in order. The first two (0, 0)
		// and 56 go to the DS_DocsDebts join, 13 and 14 to the fState list, the next four to the
		// OrdType list, 512 to the flag mask, and the number comes last. Adding or moving a "?"
		// means reordering this list to match.
		DbOperation o = new DbOperation("SELECT "
				+ " DS_Orders.orID, "
				+ " DS_Orders.MasterFid, "
				+ " DS_Orders.orNumber, "
				+ " DS_Orders.orDate, "
				+ " DS_Orders.orSumRoubles, "
				+ " DS_Orders.fState, "
				+ " DocTypes.DocTypeName, "
				+ " Client.fShortName, "
				+ " Client.fAddress, "
				+ " Agent.fShortName, "
				+ " DS_Orders.OrdType, "
				+ " DS_Orders.orShippingDate, "
				+ " CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, "
				+ " DS_Orders.orShippingDateEnd "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? "
				+ " WHERE DS_ORDERS.fState NOT IN (?,?) AND "
				+ " DS_ORDERS.OrdType NOT IN (?, ?, ?, ?) AND "
				+ " (DocTypes.DocAttrFlag & ?)=0 AND replace(DS_Orders.orNumber, '/', '')=?",
				0, 0, 56, 13, 14,
				9, 105, 104, 234,
				512, number);
		o.addText("ORDER BY DS_ORDERS.orDate");
		return o;
	}
	/**
	 * Same column layout as getDocumentByNumber, but restricted to documents of type 374 whose
	 * MasterOrderID equals masterId.
	 */
	public static DbOperation getShipment(int masterId) {
		// Placeholder order is 0, 0, 56 for the debts join, 13 and 14 for fState, 374 for OrdType,
		// 512 for the flag mask, and masterId last.
		DbOperation o = new DbOperation("SELECT "
				+ " DS_Orders.orID, "
				+ " DS_Orders.MasterFid, "
				+ " DS_Orders.orNumber, "
				+ " DS_Orders.orDate, "
				+ " DS_Orders.orSumRoubles, "
				+ " DS_Orders.fState, "
				+ " DocTypes.DocTypeName, "
				+ " Client.fShortName, "
				+ " Client.fAddress, "
				+ " Agent.fShortName, "
				+ " DS_Orders.OrdType, "
				+ " DS_Orders.orShippingDate, "
				+ " CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, "
				+ " DS_Orders.orShippingDate "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? "
				+ " WHERE DS_ORDERS.fState NOT IN (?,?) AND "
				+ " DS_ORDERS.OrdType IN (?) AND "
				+ " (DocTypes.DocAttrFlag & ?)=0 AND DS_Orders.MasterOrderID=?",
				0, 0, 56, 13,
				14, 374,
				512, masterId);
		o.addText("ORDER BY DS_ORDERS.orDate");
		return o;
	}

	/**
	 * The SQL ends with "where", so the condition added by addIn is the whole filter. The two
	 * calls must stay in this order.
	 */
	public static DbOperation getActionsItems(List<Integer> actions) {
		DbOperation operation = new DbOperation(
				" select items.iid, objects.attrvalueid from ds_items as items "
						+ " inner join ds_objectsattributes as objects on items.iid = objects.id where "
		);
		operation.addIn(" attrvalueid ", actions);
		return operation;
	}

	public static DbOperation getActionsParts(List<Integer> actions) {
		DbOperation operation = new DbOperation(
				" select parts.partid, objects.attrvalueid from ds_parts as parts "
						+ "inner join ds_objectsattributes as objects on parts.partid = objects.id where "
		);
		operation.addIn(" attrvalueid ", actions);
		return operation;
	}

	public static DbOperation getActions(int fid) {
		DbOperation operation = new DbOperation(
				"select client_attributes_actions.attrvalueid " +
				"from DS_FacesAttributes as client_attributes " +
				"inner join DS_AttributesValues on client_attributes.AttrId = DS_AttributesValues.AttrId and " +
				" client_attributes.AttrValueId = DS_AttributesValues.AttrValueId and " +
				" client_attributes.fId=?" +
				" inner join DS_ObjectsAttributes as client_attributes_actions on client_attributes_actions.DictId=? and " +
				"client_attributes_actions.Id = DS_AttributesValues.AttrValueId " +
				"and client_attributes_actions.AttrId=? ", fid,
				5, 2013);
		return operation;
	}

	public static DbOperation getActionsIcons(List<Integer> attrValues) {
		DbOperation operation = new DbOperation(
				" SELECT ID, AttrText " +
				" FROM ds_objectsattributes " +
				" WHERE attrid=? and ", 1135);
		operation.addIn(" ID ", attrValues);
		return operation;
	}

	/**
	 * The text is built in three parts that must run in this order. The first join's ON clause
	 * ends with "and", addIn completes it, and only then is the second join appended with its own
	 * placeholder for attrValueFilter.
	 */
	public static DbOperation getActionsForItem(int itemId, List<Integer> activeValues, int attrValueFilter) {
		DbOperation operation = new DbOperation(
				" select parts.partid, objattrs.attrvalueid, objattrs.attrtext from ds_parts as parts "
				+" inner join ds_objectsattributes as objattrs on parts.partid = objattrs.id and objattrs.attrid=? and "
		        +" parts.iid=? and ",
				2013, itemId);
		operation.addIn(" objattrs.attrvalueid ", activeValues);
		operation.addText(" inner join ds_objectsattributes as limitation "
				+ "on objattrs.id = limitation.id and limitation.attrvalueid=? ", attrValueFilter);
		return operation;
	}

	public static DbOperation getLastDocumentsByTypeForOOS(int docTypeID,
			int masterFID, int clientID, Date date) {

		// The first half keeps documents that have no attribute 1471 row. The second half keeps
		// documents whose attribute 1471 text is 0. UNION also removes duplicates across the two
		// halves.
		DbOperation dbo = new DbOperation
				(" SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders\t"
			       + " LEFT JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
			       + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
				   + " GROUP BY orID "
				   + " HAVING COUNT (DocAttr.DocID) = 0 "
				   + " UNION "
				   + " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders\t"
				   + " INNER JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
				   + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " AND DocAttr.AttrText = 0 "
				   ,
				   1471, clientID, docTypeID, 14, 13,
				   1471, clientID, docTypeID, 14, 13
				   );
		return dbo;
	}

	public static DbOperation getLastDocumentsByTypeAndAttrForOOS(int docTypeID,
			int masterFID, int clientID, Date date, int[] attrs) {
		// Joins the attribute ids with commas and inlines them into the IN lists. For example, {3,
		// 7} becomes "3,7". Only ints go in, so no quoting is needed.
		final StringBuffer sb = new StringBuffer();
		for (int i : attrs) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(i);
		}
		String attrString = sb.toString();
    
		DbOperation dbo = new DbOperation
				(	"SELECT orID, MasterFID, orDate "
			       + " FROM ( SELECT orID, MasterFID, MAX(orDate) as orDate," 
			       + " CASE WHEN AttrText IS NULL THEN 0 ELSE AttrText END AS AttrText" 
			       + " FROM ("
			       + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr, DocAttr.AttrText as AttrText FROM DS_Orders"
			       + " LEFT JOIN DS_DocsAttributes as DocAttr"
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ?"
				   + " JOIN DS_DocsAttributes as PZPValue "
				   + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + attrString + ")"
			       + "  WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " UNION "
				   + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr , DocAttr.AttrText as AttrText FROM DS_Orders\t"
				   + " LEFT JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ?"
				   + " JOIN DS_DocsAttributes as PZPValue "
				   + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + attrString + ")"
				   + "  WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " ORDER BY orID DESC"
				   + " ) GROUP BY Attr )"
				   + " where AttrText = 0 "
				   ,1471, clientID, docTypeID, 14, 13,
				   1471, clientID, docTypeID, 14, 13
				   );
		return dbo;
	}

	/**
	 * Выборка товаров документа, имеющихся на заданном складе.
	 * Сортировка по значению атрибута 1472 по убыванию.
	 */
	public static DbOperation getItemsInPZP(Document.ID id, int storeID) {
		// Placeholder order is 1, agent id, document id, 5, 939, 1472, 1, storeID, 1. Only items
		// with a positive stock amount in the store are returned.
		DbOperation operation = new DbOperation(
				" SELECT doc_items.ID, items.iID "
				+ " FROM DS_ITEMS as items "
				+ " INNER JOIN DS_ObjectsAttributes as attr550 "
				+ "   ON attr550.AttrID = 550 "
				+ "   and attr550.DictId = ? "
				+ "   and items.iID = attr550.ID "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS doc_items "
				+ "   on doc_items.MasterFID = ? "
				+ "   and doc_items.orId = ? "
				+ "   and doc_items.DictId = ? "
				+ "   and doc_items.id = attr550.AttrValueId "
				+ "   and doc_items.AttrId = ? "
				+ " INNER JOIN DS_ObjectsAttributes as attr1472 "
				+ "   on attr1472.AttrID = ? "
				+ "   and attr1472.DictId = ? "
				+ "   and items.iID = attr1472.ID "
				+ " INNER JOIN DS_StoresAmounts as stores_amounts "
				+ "   ON stores_amounts.StoreID = ? "
				+ "   and items.iID = stores_amounts.ItemID "
				+ "   and stores_amounts.DictId = ? "
				+ "   AND stores_amounts.Amount > 0 "
				+ " ORDER BY (CAST(attr1472.AttrText AS Integer)) DESC",
				1, id.agentId(), id.id(),
				5, 939, 1472, 1,
				storeID, 1);
		return operation;
	}

	public static DbOperation getMessageLastId() {
		// Returns the smallest id across negative message ids and DS_IDs entries of type 3. If
		// neither has rows, the result is NULL.
		DbOperation operation = new DbOperation(" SELECT min(id) from ( "
				+" SELECT min(ID) as id FROM DS_Messages WHERE ID < 0"
				+" UNION"
				+" SELECT min(Id) as id FROM DS_IDs WHERE Type = ?)",
				3);
		return operation;
	}

	public static DbOperation getDeleteMessage(int id) {
		DbOperation opeartion = new DbOperation(
				"DELETE FROM DS_Messages WHERE id=?", id);
		return opeartion;
	}

	public static DbOperation getDeleteMessageHistory(int id) {
		DbOperation opeartion = new DbOperation(
				"DELETE FROM DS_Messages_History WHERE mid=?",
				id);
		return opeartion;
	}

	public static DbOperation getClientVersions() {
		DbOperation operation = new DbOperation(" SELECT FileName, Version, Build FROM DS_ClientFileVersions " +
		        " WHERE fState = ?", 2);
		return operation;
	}

	public static DbOperation addClientVersion(String name, int version, int build) {
		// INSERT OR REPLACE overwrites any existing row that has the same unique key instead of
		// failing.
		DbOperation operation = new DbOperation(
				"INSERT OR REPLACE INTO DS_ClientFileVersions(FileName, Version, Build, fState) VALUES (?, ?, ?, ?) ",
				name, version, build, 2);
		return operation;
	}

	public static DbOperation getClientVersion(String fileName) {
		DbOperation operation = new DbOperation(
				" SELECT Version, Build FROM DS_ClientFileVersions " +
						" WHERE FileName = ?", fileName);
		return operation;
	}

	public static DbOperation getTodayDocuments(int docType) {
		// The cast truncates toward zero, so any orDate less than one whole day away from now in
		// either direction counts.
		DbOperation operation = new DbOperation(
				" SELECT count(*) FROM DS_Orders WHERE ordType=? AND CAST(ordate - ? AS INTEGER ) = 0 "
               , docType, DateUtil.nowDate());
		return operation;
	}

	public static DbOperation getLastExtensionDocumentItems(int fid) {
		DbOperation operation = new DbOperation(
				"select i.id from ( select orid from ds_orders as o where ordtype=?"
				+" and fid2=? order by ordate desc limit 1) as o "
				+" inner join ds_orders_objects_attributes as i on i.orid=o.orid ",
				105, fid);
		return operation;
	}

	public static DbOperation getTargetActive(int id, int fid) {
		// Only targets strictly inside their date range are considered. Of those, the
		// earliest-ending target is returned, with the highest value breaking ties.
		DbOperation operation = new DbOperation(
				" SELECT t.TargetId, t.ExId, t.TypeId, t.Comment, t.DateBegin, t.DateEnd, d.Value, t.Bonus, t.Flags,"
				+" t.ResultObjectTypeId, t.FatherId, t.BonusType, t.shortfall, t.associateTargetid, d.ObjectID, 0, -1 "
				+" FROM ds_targetsdetails as d "
				+" JOIN ds_targets as t on t.targetid=d.targetid "
				+" and t.fatherid=? and d.objectid=? "
				+" and julianday() < t.DateEnd and julianday() > t.DateBegin ORDER BY t.DateEnd, d.Value DESC LIMIT 1 ",
				id, fid);
		return operation;
	}

	public static DbOperation getTargetActiveAgent(int id, int fid) {
		// The first placeholder is the literal -1, returned as a column. Then come id, the current
		// agent id, the object type 2830003 and fid, in that order.
		DbOperation operation = new DbOperation(
				"SELECT t.TargetId, t.ExId, t.TypeId, t.Comment, t.DateBegin, t.DateEnd, t.Value, t.Bonus, t.Flags,"
				+" t.ResultObjectTypeId, t.FatherId, t.BonusType, t.shortfall, t.associateTargetid, ?, 0, -1 "
				+" FROM ds_targets as t "
				+" JOIN ds_targetsobjects as o on t.targetid=o.targetid "
				+" and julianday() < t.DateEnd and julianday() > t.DateBegin and t.fatherid=? "
				+" and  o.objectid=? and o.ObjectTypeId=? "
				+" JOIN ds_targetsdetails as d on t.targetid=d.targetid "
				+" and d.objectid=? "
				+" ORDER by t.value DESC limit 1 ",
				-1, id, Persons.getAgent().id(), 2830003, fid);
		return operation;
	}

	public static DbOperation getDiscountConditions(int id) {
		// Placeholder order is the flag mask 1 for the join, then id, then 0 and 1 for the WHERE
		// clause. Rows of any type other than 0 are always kept; type 0 rows are kept only when
		// flag bit 1 is set.
		return new DbOperation("SELECT Type, TypeID, Flags, AttrID, ObjID, Value "
                +"FROM DS_SalesRulesConditions LEFT JOIN DS_AttributesValues "
                +"ON (Flags & ?) <> 0 AND AttrValueID = ObjID "
				+"WHERE RuleID = ? AND (Type <> ? OR (Flags & ?) <> 0) ORDER BY Type, TypeID",
                0x00000001, id,
				0, 1);
	}

	public static DbOperation getAutoSaveDocuments() {
		DbOperation o = new DbOperation("SELECT orID, MasterFID, orNumber, orDate, OrdType, fID2, client.fShortName AS fShortName " +
		"FROM temp_DS_Orders LEFT JOIN DS_Faces AS client ON client.fID = fID2 ORDER BY orDate");
		return o;
	}

	/**
	 * Максимальный или минимальный километраж за день; -1, если данных нет.
	 */
	public static DbOperation getOneMileageInRoutes(Date date, boolean isMax) {
		// Only the two fixed literals can reach the SQL text, so the concatenation cannot inject
		// caller input.
		String aggFunc = (isMax ? "MAX" : "MIN");
		DbOperation o = new DbOperation(
				"SELECT"
						+ " CASE WHEN " + aggFunc + "(DopField1) IS NULL"
						+ " THEN -1 ELSE " + aggFunc + "(DopField1) END "
						+ "FROM DS_merPointsVisits "
						+ "WHERE vDate = ?", date);
		return o;
	}

	public static DbOperation getSalesByPaymentTypes(Date start, Date end) {
		// Starting from payment types with LEFT JOINs keeps every payment type, even one with no
		// matching orders. Its sums are NULL.
		DbOperation operation = new DbOperation(
				" SELECT ptname, CAST( sum(i.orderedAmount) AS Integer), sum(i.costSum) "
				+" FROM ds_paymenttypes as pt "
				+" LEFT JOIN ds_orders AS o ON o.ptid=pt.ptid AND o.ordtype in (?, ?, ?)"
				+" AND o.ordate >= ? AND o.ordate < ? + 1 AND o.fState NOT IN (?, ?, ?)"
				+" LEFT JOIN ds_orders_items AS i ON o.orid = i.orid "
				+" GROUP BY ptname "
				+" ORDER BY ptname ",
				1, 224, 223,
				start, end,
				8, 13, 14);
		return operation;
	}

	public static DbOperation getRequiredMerchandisingFields(int documentType) {
		// Selects attributes whose min and max are both 1 and that carry flag 65536.
		return new DbOperation("SELECT DS_DocTypesAttributes.AttrID "
				+"FROM DS_DocTypesAttributes INNER JOIN DS_Attributes "
				+" ON DS_Attributes.attrID = DS_DocTypesAttributes.AttrID "
				+" AND DS_attributes.attrMin = DS_Attributes.attrMax "
				+" AND DS_attributes.attrMin = 1 "
				+"WHERE DS_DocTypesAttributes.DocTypeID = ? "
				+"AND (DS_Attributes.AttrSystemFlag & ?) <> 0 "
				+"ORDER BY DS_DocTypesAttributes.AttrID ",
				documentType, 65536);
	}

	public static DbOperation getDocumentObjectsAttributesToClient(int clientId, int attrId) {
		// Reads attributes from only the latest document of type 105 in state 15 for the client.
		// If there is no such document, the result is empty.
		DbOperation operation = new DbOperation(
				" SELECT Attr.dictId, Attr.id, Attr.AttrId, Attr.AttrValueId, Attr.AttrText "
				+" FROM ("
				+"  SELECT orID, MasterFID"
				+" FROM DS_Orders"
				+" WHERE DS_Orders.OrdType = ?"
				+" AND DS_Orders.fState = ? "
		        +" AND DS_Orders.FID2 = ?"
				+" ORDER BY DS_Orders.orDate DESC LIMIT 1 "
				+" ) AS Orders "
				+" INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+" ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+" WHERE Attr.AttrId = ? "
				,105, 15, clientId, attrId);
		return operation;
	}

	public static DbOperation getSalesSummarySold(int clientId, Date startDate, Date endDate) {
	    DbOperation operation = new DbOperation(
	    	   "SELECT oi.iid  as id, i.ishortName as name, o.ordate as date,"
	    	 	+"\tSUM(oi.amount) as ordered, SUM(oi.sumroubles) AS orderedSum"
	    	+" FROM ds_orders_items AS oi JOIN ds_orders AS o ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid"
	    	+" LEFT JOIN ds_items as i ON i.iid = oi.iid"
	    	+" WHERE o.fid2 = ? AND o.orDate >= ? AND o.orDate < (? + 1)"
	        +" GROUP BY o.ordate, oi.iid ",
	    2, clientId, startDate,endDate);
	    return operation;
	}

	public static DbOperation getSalesSummaryRefund(int clientId, Date startDate, Date endDate) {
	    DbOperation operation = new DbOperation(
	    	  "SELECT oi.iid as id, i.ishortName as name, SUM(oi.amount) AS refund, "
	                +" SUM(oi.sumroubles) AS refundSum"
	    	 +" FROM ds_orders_items AS oi JOIN ds_orders AS o ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid"
	    	 +" LEFT JOIN ds_items as i ON i.iid = oi.iid"
	    	 +" WHERE o.fid2 = ? AND o.orDate >= ? AND o.orDate < (? + 1)"
	         +" GROUP BY oi.iid ",
	    11, clientId, startDate, endDate);
	    return operation;
	}

	public static DbOperation getRouteFix(int routeId) {
	    // Finds other routes on the same date that share at least one point client with routeId.
	    // routeId is passed twice, once for the subquery and once for the exclusion.
	    DbOperation operation = new DbOperation(
	    	  " SELECT point.RouteId"
	    	 +" FROM ds_routepoints AS point "
	    	 +" JOIN ds_routeheaders AS header ON point.RouteId = header.RouteId "
	    	 +" JOIN ("
	    	 +"  SELECT point.RouteId, point.Fid as Fid, header.RouteDate as RouteDate"
	    	 +" FROM ds_routepoints AS point "
	    	 +" JOIN ds_routeheaders AS header ON point.RouteId = header.RouteId"
	    	 +" WHERE point.RouteId = ?"
	    	 +"  ) AS current ON point.Fid = current.Fid AND header.RouteDate = current.RouteDate AND point.RouteId <> ?",
	    routeId, routeId);
	    return operation;
	}

	public static DbOperation getVisitLastEndDate() {
		Date date = DateUtil.nowDate();
		// The result is NULL when the current agent has no visits today.
		DbOperation operation = new DbOperation(
				  "SELECT MAX(visits.DateEnd)"
				+" FROM DS_merPointsVisits as visits"
				+" WHERE visits.vDate = ? and visits.MasterFid = ?",
                date, Persons.getAgentId());
		return operation;
	}
}
