package ru.pelraro.android.optimum.persistent;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class DbOperations {
	
	/**
	 * Builds the item list for recommendation type 13: every object of attribute 994 in dictionary
	 * 5, with the client's face-item data and today's summed attribute values. distributionFields
	 * is pasted verbatim into the IN list, so it must already be a comma-separated list of
	 * attribute ids. The bind values must follow placeholder order: clientId for the first join,
	 * then agentId, today's date, clientId, the two excluded states 13 and 14, and finally
	 * attribute 994 and dictionary 5 for the WHERE.
	 */
	public static DbOperation getItemsForRecommendedType13(
			int agentId, int clientId, String distributionFields) {

		// Missing face items yield Amount 1.0 and Stock 0.0 instead of NULL. Days is 2 when
		// today's summed value is positive, otherwise 1. The subquery keeps only documents dated
		// today: with orDate and the bound date in day units, an order 0.4 day into today gives
		// 0.4 + 1 = 1.4, which casts to 1. One from the previous evening gives -0.3 + 1 = 0.7,
		// which casts to 0, and one from tomorrow casts to 2 or more.
		return new DbOperation(
				"SELECT "
						+ " DS_ObjectsAttributes.dictID AS DictID, "
						+ " DS_ObjectsAttributes.ID AS ID, "
						+ " CASE WHEN DS_FacesItems.iAmount IS NULL THEN "
						+ "1.0" + " ELSE DS_FacesItems.iAmount END AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " CASE WHEN Results.Value IS NOT NULL THEN Results.Value ELSE 0.0 END AS Stock, "
						+ " CASE WHEN Results.Value > 0 THEN "+"2"+" ELSE "+"1"+" END AS Days "
						+ "FROM DS_ObjectsAttributes "
						+ " LEFT JOIN DS_FacesItems ON "
						+ "  DS_FacesItems.fID = ? and "
						+ " DS_ObjectsAttributes.dictid = DS_FacesItems.dictid and "
						+ " DS_ObjectsAttributes.id = DS_FacesItems.id "
						+ " LEFT JOIN ( "

						// Суммы значений атрибутов по товарам в документах клиента за текущую дату
						+ "   SELECT "
						+ "      docs.fid2 AS ClientID, "
						+ "     items.DictId AS DictID, "
						+ "     items.Id AS ItemID, "
						+ "     SUM(CAST(items.AttrText AS REAL)) AS Value "
						+ "     FROM DS_Orders AS docs "
						+ "   INNER JOIN DS_Orders_Objects_Attributes AS items "
						+ "     ON docs.masterFID = items.MasterFID "
						+ "      AND docs.masterFID = ? "
						+ "      AND docs.orId = items.orID "
						+ "      AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1"
						+ "      AND docs.fID2 = ? " // Клиент
						+ "     AND items.AttrId IN(" // Атрибуты
						+ distributionFields
						+ ")"
						+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id "
						+ ") AS Results "
						+ " ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
						+ " AND DS_FacesItems.ID = Results.ItemID "
						+ " WHERE DS_ObjectsAttributes.attrid = ? AND DS_ObjectsAttributes.DictID = ? ORDER BY DS_ObjectsAttributes.DictID, DS_ObjectsAttributes.ID",
				clientId, agentId, DateUtil.nowDate(), clientId,
				13, 14,
				994, 5);
	}
	
	public static DbOperation getItemsForRecommendedType15(int agentId, int clientId) {
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " \"\" AS Stock "
						+ "FROM DS_FacesItems "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?",
				clientId, 1);
	}
	
	public static DbOperation getItemsForDefaultType(int clientId) {
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " 0.0 AS Stock "
						+ "FROM DS_FacesItems "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ? "
						+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ",
				clientId, 1);
	}
	
	/**
	 * Same-day sum as the type 13 query, but it starts from the client's own face items in
	 * dictionary 1. Stock is NULL, not 0.0, for items with no matching document rows. The bind
	 * order is agentId, today, clientId, dictionary 1, excluded states 14 and 13, then clientId
	 * and 1 for the outer WHERE. Reordering the arguments silently binds the wrong columns.
	 */
	public static DbOperation getItemsForDefaultType(int agentId, int clientId, String distributionFields) {
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " Results.Value AS Stock "
						+ "FROM DS_FacesItems "
						+ " LEFT JOIN ( "
						+ "  SELECT "
						+ "     docs.fid2 AS ClientID, "
						+ "    items.DictId AS DictID, "
						+ "    items.Id AS ItemID, "
						+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
						+ "    FROM DS_Orders AS docs "
						+ "  INNER JOIN DS_Orders_Objects_Attributes AS items "
						+ "     ON docs.masterFID = items.MasterFID "
						+ "     AND docs.masterFID = ? "
						+ "     AND docs.orId = items.orID "
						+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1 "
						+ "      AND docs.fID2 = ? " // Клиент
						+ "     AND items.DictId = ? "
						+ "     AND items.AttrId IN( " // Атрибуты
						+ distributionFields
						+ ")"
						+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id "
						+ ") AS Results ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
						+ "AND DS_FacesItems.ID = Results.ItemID "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ? ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID",
				agentId, DateUtil.nowDate(), clientId,
				1, 14,
				13, clientId, 1);
	}
	
	/**
	 * Returns the date of a route after today that includes the client, where the route point's
	 * PDA value is not 1. Without an ORDER BY, which qualifying route comes first is left to the
	 * database.
	 */
	public static DbOperation getNextVisitDateFor(int agentId,
			int clientId) {
		DbOperation dbo =  new DbOperation(
				"SELECT DS_RouteHeaders.RouteDate FROM DS_RouteHeaders "
						+ "INNER JOIN DS_RouteObjects ON DS_RouteHeaders.RouteId = DS_RouteObjects.RouteId AND "
						+ "DS_RouteObjects.DictID = ? AND DS_RouteObjects.ID = ? "
						+ "INNER JOIN DS_RoutePoints ON DS_RoutePoints.RouteId = DS_RouteHeaders.RouteId AND DS_RoutePoints.Fid = ? AND DS_RoutePoints.PDA <> ? "
						+ "WHERE DS_RouteHeaders.RouteDate > ? LIMIT 1",
				2, agentId,
				clientId, 1, DateUtil.nowDate());
		return dbo;
	}

	/**
	 * Returns the items in tree 1 whose parent node is one of the client's face items.
	 */
	public static DbOperation getBaseProductItems(int clientId) {
		DbOperation dbo =  new DbOperation(
				"select ds_forest.id, ds_forest.dictid from ds_forest inner join (" +
				"select ds_forest.guid from ds_forest inner join ds_facesitems on " +
				"ds_forest.treeid = ? and " +
				"ds_facesitems.dictid = ds_forest.dictid and " +
				"ds_facesitems.id = ds_forest.id where ds_facesitems.fid = ?" +
				") AS Parents on ds_forest.treeid = ? and " +
						"ds_forest.father = Parents.guid",
				1, clientId,
				1);
		return dbo;
	}


	/**
	 * Sums document amounts for one person. Documents of type 56 are subtracted and the others
	 * added. SUM over no rows gives NULL, so callers must handle a missing total. Fragments are
	 * appended in SQL clause order: the optional attribute join, then the payment-type join and
	 * WHERE, then the AND filters. A new join must be added before the WHERE fragment.
	 */
	public static DbOperation getPaymentsSum(boolean useOrders,
			int type, int balanceUseType, int personId, int docId, int masterFid, ObjId creditCondition) {
		DbOperation dbo = new DbOperation(
				"SELECT SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles ELSE DS_Orders.orSumRoubles END) FROM DS_Orders "
						+ "INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ",
				56);
		
		// A dictId of -1 means no credit condition. The negated AttrID column is compared against
		// the condition's dictId.
		if (creditCondition != null && creditCondition.getDictId() != -1) {
			dbo.addText("INNER JOIN DS_DocsAttributes ON DS_DocsAttributes.DocID = DS_Orders.orID AND "
							+ "-DS_DocsAttributes.AttrID = ? AND DS_DocsAttributes.AttrValueID = ? ",
							creditCondition.getDictId(), creditCondition.getId());
		}

		// With orders included, type 0 and 15 documents count only when their payment type's
		// ptType is not 0.
		if (useOrders) {
			dbo.addText("INNER JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID WHERE DS_Orders.MasterFID = ? AND DS_Orders.orID <> ? AND (DS_Orders.OrdType IN (?, ?) OR (DS_Orders.OrdType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
									masterFid,docId, 1, 56, 0, 15, 0);
		} else {
			dbo.addText("WHERE DS_Orders.MasterFID = ? AND DS_Orders.orID <> ? AND DS_Orders.OrdType IN (?, ?) ",masterFid,docId, 1, 56);
		}

		// Any balanceUseType other than 0, 1 or 2 adds no state filter. Likewise, any type other
		// than 0, 1 or 2 leaves the sum unrestricted by person.
		switch (balanceUseType) {
		case 0:
			dbo.addText("AND DS_Orders.fstate = ? ", 7);
			break;
		case 1:
			dbo.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",
					5, 7, 15);
			break;
		case 2:
			dbo.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ".toString(),
					5, 7,
					15, DateUtil.nowDate());
			break;
		}

		switch (type) {
		case 0:
			dbo.addText("AND DS_Faces.fID = ? ", personId);
			break;
		case 1:
			dbo.addText("AND DS_Faces.fhID = ? ", personId);
			break;
		case 2:
			dbo.addText("AND DS_Orders.fjpID = ? ", personId);
			break;
		}

		return dbo;
	}
	
	/**
	 * Returns rules of type 40000115 in effect at the current moment: the begin date is inclusive
	 * and the end date exclusive. Highest priority comes first.
	 */
	public static DbOperation getDocumentAttributeAccessibilityConditions() {
		DbOperation dbo = new DbOperation(
				// Выбрать условия доступности, действующие в данный момент
				"SELECT ID, Priority FROM DS_SalesRules WHERE TypeID = ? AND "
						+ "BeginDate " + "<=" + " ? AND "
						+ "EndDate " + ">" + " ? ORDER BY Priority DESC",
				40000115, DateUtil.now(),
				DateUtil.now());
		return dbo;
	}

	public static DbOperation getConditionObjects(int id) {
		DbOperation dbo = new DbOperation(
				"SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault FROM DS_SalesRulesObjects WHERE RuleID = ? AND ObjDictID = ?",
				id, 10);
		return dbo;
	}
	
	/**
	 * Returns active rules whose conditions are all satisfied by the given (type, id) pairs. types
	 * and ids are read in parallel, so ids needs at least types.size() entries. types must be
	 * non-empty, since the loop alone fills the parentheses. HAVING keeps a rule when every
	 * condition of a listed type (c2) found an exact match (c3). Evaluated is 1 only when the rule
	 * has no conditions outside the listed types.
	 */
	public static DbOperation getDiscountRules(boolean isAmount,
			ArrayList<Integer> types, ArrayList<Integer> ids) {
		DbOperation dbo = new DbOperation(
				"SELECT " + 
					"    DS_Salesrules.ID AS ID, " + 
					"    DS_Salesrules.Comment AS Comment, " + 
					"    DS_Salesrules.Priority AS Priority, " + 
					"    DS_Salesrules.Flags AS Flags, " + 
					"    (CASE WHEN Groups.ID IS NULL THEN -1 ELSE Groups.ID END) AS GroupID, " + 
					"    (CASE WHEN Groups.Priority IS NULL THEN ds_salesrules.Priority ELSE Groups.Priority END) AS GroupPriority, " + 
					"    (CASE WHEN Groups.Flags IS NULL THEN ds_salesrules.Flags ELSE Groups.Flags END) AS GroupFlags, " +
					"    Rules.Evaluated " +
				"FROM DS_Salesrules INNER JOIN (" +
					" SELECT ID, COUNT(c1.TypeID) = COUNT(c2.TypeID) AS Evaluated from DS_SalesRules "
						+ "LEFT JOIN DS_SalesRulesConditions AS c1 ON DS_SalesRules.ID = c1.RuleID ");
		
		// Conditions with flag bit 1 set, or with a Type other than 0, are excluded from matching
		// by the join predicates.
		dbo.addText("LEFT JOIN DS_SalesRulesConditions c3 ON c1.RuleID = c3.RuleID AND c1.typeID = c3.typeID " +
					"AND c1.Type = c3.Type AND c1.Type = ? AND c1.Flags = c3.Flags AND c1.Flags & ? = 0 ",
				0,	1);
		
		dbo.addText("AND (");
		// Produces "(c3.TypeID = ? AND c3.ObjID = ?) OR ..." with one group per pair. For example,
		// two pairs give two groups joined by a single OR.
		for (int i = 0; i < types.size(); i++) {
			dbo.addText("(c3.TypeID = ? AND c3.ObjID = ?)",
					types.get(i), ids.get(i));
			if (i != types.size() - 1) {
				dbo.addText(" OR ");
			}
		}
		dbo.addText(") ");
		
		dbo.addText("LEFT JOIN DS_SalesRulesConditions AS c2 ON DS_SalesRules.ID = c2.RuleID AND c1.Type = c2.Type " +
				"AND c1.Type = ? AND c1.Flags = c2.Flags AND c1.Flags & ? = 0 ", 0, 1);
		dbo.addIn("AND c2.TypeID ", types);
																		
		// isAmount chooses between keeping only value type 3 and excluding it. Rules with flag bit
		// 64 are skipped. Rule dates are compared with julianday() at query time, not a bound
		// date.
		dbo.addText("WHERE DS_SalesRules.TypeID = ? AND (DS_SalesRules.Flags & ? = 0) AND DS_SalesRules.ValueTypeID " +
				(isAmount ? " = ? " : " <> ? ") +
				"AND DS_SalesRules.BeginDate " + "<=" + " julianday() AND DS_SalesRules.EndDate " + ">" + " julianday() " +
				"GROUP BY  DS_Salesrules.ID HAVING COUNT(c2.TypeID) == COUNT(c3.TypeID) AND COUNT(c1.TypeID) >= COUNT(c2.TypeID) ",
				40000071, 64, 3);

		dbo.addText(") as Rules ");
		dbo.addText("ON DS_Salesrules.id = Rules.id ");
		dbo.addText("LEFT JOIN DS_SalesRules AS Groups ON Groups.ID = DS_SalesRules.FatherSrID ");
		// Rules without a parent group get GroupID -1 and their own priority and flags. This keeps
		// them ordered alongside grouped rules.
		dbo.addText("ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC");
		return dbo;
	}

	public static DbOperation getRuleConditions(int id) {
		DbOperation dbo = new DbOperation(
				"SELECT Type, TypeID, Flags, AttrID, ObjID, Value FROM DS_SalesRulesConditions "
				+ "LEFT JOIN DS_AttributesValues ON (Flags & ?) <> 0 AND AttrValueID = ObjID WHERE RuleID = ? ORDER BY Type, TypeID",
					1, id);
		return dbo;
	}

	public static DbOperation getDiscountValues(int id) {
		DbOperation dbo = new DbOperation(
				"SELECT " +
					"\tDS_SalesRules.ValueTypeID AS ValueTypeID, " + 
					"\tDS_SalesRules.Flags AS Flags, " + 
					"\tDS_SalesRulesObjects.ObjDictID, " + 
					"\tDS_SalesRulesObjects.ObjID, " + 
					"\tDS_SalesRulesObjects.ValueMin, " + 
					"\tDS_SalesRulesObjects.ValueMax, " +
					"\tDS_SalesRulesObjects.ValueDefault " +
					"FROM DS_SalesRulesObjects " +
					"INNER JOIN DS_SalesRules ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID "
					+ "WHERE DS_SalesRulesObjects.RuleID = ? ",
					id);
		return dbo;
	} 
	
	/**
	 * Script items of the five listed ids are left out. The remaining items come in
	 * ScriptItemOrder.
	 */
	public static DbOperation getScriptActionsFor(int id) {
		DbOperation dbo = new DbOperation(
				"SELECT si.ScriptItemID, si.ScriptItemOption, dt.DocTypeName " +
				"FROM DS_Scripts_Items AS si " +
				"INNER JOIN DocTypes AS dt ON si.ScriptItemID = dt.DocTypeID " +
				"WHERE si.ScriptID = ? AND si.ScriptItemID NOT IN (?, ?, ?, ?, ?) " +
				"ORDER BY si.ScriptItemOrder",
				id,
				225,
				60,
				224,
				228,
				229);
		return dbo;
	}

	/**
	 * Lists the scripts assigned to the client, directly or through an object attribute, that are
	 * within their own begin and end dates. A script already used by the client is kept only if
	 * its use date falls within the assignment period. Null.AttributeTime marks an unbounded start
	 * or end, so each date bound is written as "within range OR equals that marker". The argument
	 * list mirrors every placeholder in order; a date and its marker are always passed as a pair.
	 */
	public static DbOperation getScriptsFor(int clientId) {
		Date now = DateUtil.now();
		DbOperation dbo = new DbOperation(
				"SELECT Scripts.ID AS AttrValueID, "
				+ "\t\tScripts.AttrValueName AS AttrValueShortName, "
				+ "\t\tScripts.SystemFlag AS SystemFlag, "
				+ "\t\t(CASE WHEN DS_ObjectsAttributes.AttrText IS NULL THEN 0 ELSE "
				+ "\t\tCAST(DS_ObjectsAttributes.AttrText AS INTEGER) END) AS Single "
				+ "FROM ( SELECT "
				+ "\tAllScripts.ID AS ID, "
				+ "\tAllScripts.AttrValueName AS AttrValueName, "
				+ "\tAllScripts.SystemFlag AS SystemFlag, "
				+ "\tAllScripts.BeginDate AS BeginDate, "
				+ "\tAllScripts.EndDate AS EndDate, "
				+ "\tPersonScripts.StartDate AS StartDate, "
				+ "\tPersonScripts.FinishDate AS FinishDate "
				+ " FROM ( "
				+ " (SELECT "
				+ "\t\tAV.AttrValueID AS ID, "
				+ "\t\tAV.AttrValueName AS AttrValueName, "
				+ "\t\tAV.SystemFlag AS SystemFlag, "
				+ "\t\tCAST(JULIANDAY(OABegin.AttrText) AS REAL) AS BeginDate, "
				+ "\t\tCAST(JULIANDAY(OAEnd.AttrText) AS REAL) AS EndDate "
				+ "\tFROM DS_AttributesValues AS AV "
				+ "\tLEFT JOIN DS_ObjectsAttributes AS OABegin "
				+ "\tON OABegin.AttrID = ? AND OABegin.DictID = ? AND AV.AttrValueID = OABegin.ID "
				+ "\tLEFT JOIN DS_ObjectsAttributes AS OAEnd "
				+ "\tON OAEnd.AttrID = ? AND OAEnd.DictID = ? AND AV.AttrValueID = OAEnd.ID "
				+ "\tWHERE AV.attrID = ? ) AS AllScripts INNER JOIN ("
				+ "\tSELECT "
				+ "\t\tDISTINCT OA.AttrValueID AS ID, "
				+ "\t\tFA.StartDate AS StartDate, "
				+ "\t\tFA.EndDate AS FinishDate "
				+ "\t\tFROM DS_ObjectsAttributes AS OA "
				+ "\t\tINNER JOIN DS_FacesAttributes FA "
				+ "\t\tON OA.AttrID = ? "
				+ "\t\tAND OA.DictID = ? "
				+ "\t\tAND OA.ID = FA.AttrValueID "
				+ "\t\tWHERE FA.fID = ? "
				+ "\t\tAND (OA.StartDate <= ? OR OA.StartDate = ?) "
				+ "\t\tAND (OA.EndDate >= ? OR OA.EndDate = ?) UNION "
				+ "\tSELECT attrValueID AS ID, "
				+ "\t\tStartDate AS StartDate, "
				+ "\t\tEndDate AS FinishDate "
				+ "\t\tFROM DS_FacesAttributes "
				+ "\t\tWHERE fID = ? "
				+ "\t\tAND AttrID = ? "
				+ "\t\tAND (StartDate <= ? OR StartDate = ?) "
				+ "\t\tAND (EndDate >= ? OR EndDate = ?) "
				+ ") AS PersonScripts "
				+ "ON AllScripts.ID = PersonScripts.ID )) AS Scripts "
				+ "LEFT JOIN DS_ObjectsAttributes "
				+ "ON DS_ObjectsAttributes.AttrID = ? "
				+ "AND DS_ObjectsAttributes.DictID = ? "
				+ "AND DS_ObjectsAttributes.ID = Scripts.ID "
				+ "LEFT JOIN DS_Script_Used "
				+ "ON DS_Script_Used.fid = ? "
				+ "AND DS_Script_Used.ScriptID = Scripts.ID "
				+ "WHERE (Scripts.BeginDate <= ? OR Scripts.BeginDate IS NULL) "
				+ "AND (Scripts.EndDate >= ? OR Scripts.EndDate IS NULL) "
				+ "AND (DS_Script_Used.DateUsed IS NULL OR ((Scripts.StartDate <= DS_Script_Used.DateUsed OR Scripts.StartDate = ?) " 
				+ "AND (Scripts.EndDate >= DS_Script_Used.DateUsed OR Scripts.EndDate = ?))) ",
				796, 5,
				797, 5,
				255, 255, 5,
				clientId, now, Null.AttributeTime, now, Null.AttributeTime, clientId,
				255, now, Null.AttributeTime, now, Null.AttributeTime, 
				1383, 5,
				clientId, now, now, Null.AttributeTime, Null.AttributeTime	);
		return dbo;
	}
	

	/**
	 * systemFlag is a bit mask; an attribute matches when it shares any bit with it.
	 */
	public static DbOperation getAttributesByType(int type, int systemFlag) {
		DbOperation dbo = new DbOperation(
				"SELECT AttrID FROM DS_Attributes WHERE AttrTypeID = ? AND (AttrSystemFlag & ?) <> 0 ORDER BY Sort",
				type, systemFlag);
		return dbo;
	}
	
	public static DbOperation getClientAttributesByType(int type) {
		return getAttributesByType(type, 64);
	}

	public static DbOperation getItemAttributesByType(int type) {
		return getAttributesByType(type, 30720);
	}
	
	public static DbOperation getAttributeValueNameByAttrValueID(int attrValueID) {
		final String queryAttrValueNameByID = "SELECT AttrValueName FROM DS_AttributesValues WHERE AttrValueId = ?";
		return new DbOperation(queryAttrValueNameByID, attrValueID);	
	}
	
	public static DbOperation getIGroupNameByID(int id) {
		final String queryIGroupNameByID = "SELECT igName FROM DS_IGroups WHERE igID = ?";
		return new DbOperation(queryIGroupNameByID, id);
	}
	
	public static DbOperation getITypeNameByID(int id) {
		final String queryITypeNameByID = "SELECT itName FROM DS_ITypes WHERE itID = ?";
		return new DbOperation(queryITypeNameByID, id);
	}
	
	/**
	 * A null messageDate and a messageTypeID or clientID of -1 each mean "no filter on this
	 * column". Messages in state 8 are always excluded. The date filter uses the same cast trick
	 * as the order queries, with the date truncated to its day, so it matches every message within
	 * that day.
	 */
	public static DbOperation getMessages(Date messageDate, int messageTypeID, int clientID) {
		DbOperation dbo = new DbOperation("SELECT DS_MESSAGES.MasterFID, DS_MESSAGES.ID, DS_MESSAGES.Date, DS_MESSAGES.Type, " +
				"DS_MESSAGES.Message, DS_MESSAGES.Status, DS_MESSAGES.ClientID, DS_MESSAGES.State " +
				"FROM DS_MESSAGES " +
				"WHERE DS_MESSAGES.State " + "<>" + " ? ", 8);
		
		if (messageDate != null) {
			dbo.addText(" AND CAST((DS_MESSAGES.Date - ? + 1) AS INT) = 1 ", DateUtil.dateOnly(messageDate));
		}
		
		if (messageTypeID != -1) {
			dbo.addText(" AND DS_MESSAGES.Type = ? ", messageTypeID);
		}
		
		if (clientID != -1) {
			dbo.addText(" AND DS_MESSAGES.ClientID = ? ", clientID);
		}
		
		dbo.addText(" ORDER BY DS_MESSAGES.Date DESC ");
		return dbo;
	}
	
	public static DbOperation getMessageHistory(int masterFID, int messageID) {
		DbOperation dbo = new DbOperation(
				"SELECT ChangeDate, Comment, Status, fState, fID  FROM DS_Messages_History " +
				"WHERE mID = ? AND MasterFID = ? " +
				" ORDER BY ChangeDate", 
				messageID, masterFID);
		return dbo;
	}

}
