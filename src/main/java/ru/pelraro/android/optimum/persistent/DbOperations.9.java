package ru.pelraro.android.optimum.persistent;

import java.util.Collection;
import java.util.Date;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {

	/**
	 * Selects sales of given item made during the last 30 days.
	 */
	public static DbOperation getSales(int itemId, int documentType, int clientId) {

		DbOperation dbo = new DbOperation("SELECT DS_Orders.orNumber, DocTypes.DocTypeShortName, DS_Orders_Items.Amount, DS_Orders.orDate, " +
				" (CASE WHEN DS_Faces.fShortName IS NULL THEN '' ELSE DS_Faces.fShortName END) AS ClientName, DS_Orders_Items.iUnitID " +
				" FROM DS_Orders_Items " +
				" INNER JOIN DS_Orders ON DS_Orders_Items.masterFID = DS_Orders.MasterFID AND DS_Orders.orID = DS_Orders_Items.orID AND DS_Orders.orDate >= julianday('now', '-30 day')" +
				" INNER JOIN DocTypes ON DS_Orders.ordType = DocTypes.DocTypeID " +
				" LEFT JOIN DS_Faces ON DS_Faces.fID = DS_Orders.fID2 " +
				" WHERE DS_Orders_Items.iID = ? AND DS_Orders.fState NOT IN(?, ?, ?)",
				itemId, 8, 13, 14);

		// The client filter is skipped for document types 71, 74, 75, 80 and 81, so those types
		// list sales to every client even when a client id is given. A negative clientId also
		// disables the filter.
		if (clientId > -1 && !((documentType == 71)
				|| (documentType == 74) || (documentType == 75)
				|| (documentType == 80) || (documentType == 81)))
			dbo.addText("AND DS_Orders.fID2 = ? ", clientId);

		// A negative documentType means any of the sale types listed below. This list must stay
		// the same as the one in getDocumentTypesSales, so that the selectable types and the
		// queried types agree.
		if (documentType > -1)
			dbo.addText(" AND DocTypes.DocTypeID = ? ", documentType);
		else {
			dbo.addText(" AND DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
					0, 1, 10,
					2, 72, 73,
					74, 75, 80,
					81, 224, 71,
					15);
		}

		// The text has no leading space. It relies on the previous fragment ending with a space,
		// which both branches above do.
		dbo.addText("ORDER BY DS_Orders.orDate DESC, ClientName");
		return dbo;
	}

	/**
	 * Select doc types that can be shown in sales list.
	 */
	public static DbOperation getDocumentTypesSales() {
		// The id list must match the fallback list in getSales.
		DbOperation dbo = new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption " +
				"FROM DocTypes WHERE DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				0, 1, 10,
				2, 72, 73,
				74, 75, 80,
				81, 224, 71,
				15);
		return dbo;
	}

	/**
	 * Selects summed amounts of items in today's orders of given types made by the agent.
	 */
	public static DbOperation getRemainderReportOrderAmounts(int doctype1,
			int doctype2, int doctype3, int agentID) {

		DbOperation dbo = new DbOperation(" SELECT ds_orders_items.iid, Sum(ds_orders_items.amount)" +
				" FROM DS_ORDERS" +
				" INNER JOIN ds_orders_items ON " +
				" ds_orders_items.orId = ds_orders.orid" +
				" AND ds_orders_items.masterfid = ds_orders.masterfid" +
				" WHERE ds_orders.ordtype in (?, ?, ?) AND ds_orders.fState in (?, ?, ?)" +
				" AND CAST((ds_orders.orDate - julianday(date('now')) + 1) AS INTEGER) = 1" +
				" AND ds_orders.masterfid = ? " +
				" GROUP BY ds_orders_items.iid ",
				doctype1, doctype2, doctype3,
				7, 5,
				15, agentID);

		return dbo;
	}

	public static DbOperation getTtnReportProductsAttr(int attrID) {
		// Null attribute texts count as zero. Text that is not numeric is converted by SQLite's
		// CAST rules rather than failing.
		DbOperation dbo = new DbOperation(" SELECT SUM(CASE WHEN oa.AttrText IS null THEN 0 ELSE CAST(oa.AttrText as REAL) END)" +
				" FROM DS_ObjectsAttributes AS oa" +
				" INNER JOIN DS_Items_Amounts as ia" +
				" ON oa.id = ia.iid WHERE oa.AttrID = ? AND oa.DictID = ? ",
				attrID, 1);
		return dbo;
	}

	/**
	 * Selects trade conditions for DS_SalesRules that attached to some document type and document attribute.
	 */
	public static DbOperation getLayoutStandardConditions(int docTypeId) {

		Date today = DateUtil.nowDate();

		// A rule qualifies only if it has both a document type condition for the given type and a
		// document attribute condition, and that attribute belongs to that document type. The end
		// date is exclusive.
		return new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DocAttrCondition.ObjID AS AttrID " +
				"FROM DS_SalesRules " +
				"INNER JOIN DS_SalesRulesConditions AS DocTypeCondition " +
				" ON DS_SalesRules.ID = DocTypeCondition.RuleID " +
				" AND DocTypeCondition.TypeID = ? " +
				" AND DocTypeCondition.ObjID = ? " +
				"INNER JOIN DS_SalesRulesConditions AS DocAttrCondition " +
				" ON DS_SalesRules.ID = DocAttrCondition.RuleID " +
				" AND DocAttrCondition.TypeID = ? " +
				"INNER JOIN DS_doctypesattributes ON " +
				" DS_doctypesattributes.docTypeID = DocTypeCondition.ObjID AND " +
				" ds_doctypesattributes.attrID = DocAttrCondition.ObjID " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"ORDER BY DS_SalesRules.Priority DESC",
				2830013, docTypeId,
				2830012,
				40000113,
				today, today);
	}

	/**
	 * Selects conditions set for given rule, except document type and document attribute ones.
	 * @param id Rule identification.
	 * @return DbOperation object
	 */
	public static DbOperation getConditionsForLayoutStandard(int id) {

		// Values are joined only for conditions whose flag bit 1 is set. The document type and
		// attribute conditions are left out because getLayoutStandardConditions already handles
		// them.
		return new DbOperation("SELECT Type, TypeID, Flags, AttrID, ObjID, Value " +
				"FROM DS_SalesRulesConditions " +
				"LEFT JOIN DS_AttributesValues " +
				"ON (Flags & ?)<>0 AND AttrValueID=ObjID " +
				"WHERE RuleID = ? AND TypeID NOT IN (?, ?) " +
				"ORDER BY Type, TypeID ",
				1, id,
				2830013, 2830012);
	}

	/**
	 * Selects conformity of quantities limits to matrix nodes (DS_SalesRulesObjects).
	 */
	public static DbOperation getLayoutStandardValues(int id) {
		return new DbOperation("SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"WHERE RuleID = ?",
				id);
	}

	/**
	 * Selects discounts that attached to some discount rule.
	 */
	public static DbOperation getDiscountGroupConditions(int id) {
		return new DbOperation("SELECT " +
				"	? AS Type, " +
				"	DS_SalesRules.ID, " +
				"	DS_SalesRules.Comment, " +
				"	DS_SalesRules.Priority " +
				"FROM DS_SalesRules " +
				"WHERE FatherSrId = ? AND TypeID = ? " +
				"AND BeginDate <= ? AND EndDate > ? " +
				"ORDER BY Priority DESC",
				0,
				id, 40000071,
				DateUtil.now(), DateUtil.now());
	}

	/**
	 * Selects promo actions.
	 */
	public static DbOperation getPromoConditions() {
		return getTradeConditions(40000075);
	}

	/**
	 * Returns products that could be in promo.
	 */
	public static DbOperation getPromoProducts() {
		return new DbOperation("SELECT DISTINCT DS_SalesRulesObjects.ObjID " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? ",
				40000075, 1);
	}

	/**
	 * Amount limits of items in promo.
	 */
	public static DbOperation getPromoProductsAmounts(int id) {
		return new DbOperation("SELECT " +
				" DS_SalesRulesObjects.ObjID, " +
				" DS_SalesRulesObjects.ValueMin, " +
				" DS_SalesRulesObjects.ValueMax, " +
				" DS_SalesRulesObjects.ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.ID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? ",
				id, 1);
	}

	/**
	 * Selects merchandises from DS_merObjects that has provided attrValue.
	 */
	public static DbOperation getProductsWithAttributeValue(int documentTypeId, int attrValueId) {
		return new DbOperation("SELECT DS_merObjects.ID " +
				"FROM DS_merObjects " +
				"INNER JOIN DS_ObjectsAttributes ON " +
				"DS_ObjectsAttributes.DictID = DS_merObjects.DictID " +
				"AND DS_ObjectsAttributes.ID = DS_merObjects.ID " +
				"AND DS_ObjectsAttributes.AttrValueID = ? " +
				"WHERE DS_merObjects.merTypeID = ? " +
				"AND DS_merObjects.DictID = ? ",
				attrValueId, documentTypeId, 1);
	}

	/**
	 * Selects ids of rules with payment types restrictions.
	 */
	public static DbOperation getPaymentTypeRestrictionRules(int clientId, int ownerId,
			int jurPersonId, int agentId) {
		Date today = DateUtil.nowDate();
		// The first part of the UNION finds rules that have a condition on any of the four given
		// persons. The second part finds rules with no conditions at all, which therefore apply to
		// everyone. UNION also removes duplicate rows.
		return new DbOperation("SELECT " +
				"	DS_SalesRules.ID AS ID, " +
				"	DS_SalesRules.Priority AS Priority " +
				"FROM DS_SalesRules " +
				"INNER JOIN DS_SalesRulesConditions AS Conditions " +
				"	ON DS_SalesRules.ID = Conditions.RuleID " +
				"	AND Conditions.ObjID IN (?, ?, ?, ?) " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"UNION " +
				"SELECT " +
				"	DS_SalesRules.ID AS ID, " +
				"	DS_SalesRules.Priority AS Priority " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRulesConditions AS AllConditions " +
				"ON DS_SalesRules.ID = AllConditions.RuleID " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"GROUP BY DS_SalesRules.ID " +
				"HAVING COUNT(AllConditions.RuleID) = 0 " +
				"ORDER BY DS_SalesRules.Priority DESC ",
				agentId, clientId, ownerId, jurPersonId, 40000076,
				today, today, 40000076, today, today);
	}

	/**
	 * Selects conditions for rule used for payment types restriction.
	 */
	public static DbOperation getPaymentTypeRestrictionRuleConditions(int id,
			int clientId, int ownerId, int jurPersonId, int agentId) {
		// Condition kinds that have at least one row matching one of the given persons are dropped
		// completely, so only the unmet kinds remain.
		return new DbOperation("SELECT Type, TypeID, Flags, ObjID, Value " +
				"FROM DS_SalesRulesConditions " +
				"WHERE RuleID = ? AND TypeID NOT IN (?, ?, ?)  " +
				"AND TypeID NOT IN ( " +
				"SELECT DISTINCT TypeID FROM DS_SalesRulesConditions " +
				" WHERE RuleID = ? AND TypeID NOT IN (?, ?, ?) " +
				" AND ObjID IN (?, ?, ?, ?)) " +
				"ORDER BY Type ",
				id, 2830009,
				2830010,
				2830011,
				id, 2830009,
				2830010,
				2830011,
				clientId, ownerId, jurPersonId, agentId);
	}

	/**
	 * Selects payment types for rule that used for payment types restriction.
	 */
	public static DbOperation getPaymentTypesForRestrictionRule(int id) {
		return new DbOperation("SELECT ptID, ptName, ptType " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.ID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? " +
				"INNER JOIN DS_PaymentTypes " +
				"ON DS_PaymentTypes.ptID = DS_SalesRulesObjects.ObjID ",
				id, 13);
	}

	/**
	 * Selects condition nodes (dictionary and object) of given rules.
	 */
	public static DbOperation getNodesForRestrictionRules(Collection<Integer> rulesId) {
		// Condition types are mapped to dictionary ids 3, 4 and 1. Any other type would give a
		// null DictID, but the IN filter that follows excludes such types. If rulesId is empty,
		// the result depends on how addIn treats an empty collection.
		DbOperation dbo = new DbOperation(
				"SELECT " +
						"CASE WHEN TypeID = ? THEN 3 ELSE " +
						"CASE WHEN TypeID = ? THEN 4 ELSE " +
						"CASE WHEN TypeID = ? THEN 1 END END " +
						"END AS DictID, ObjID " +
						"FROM DS_SalesRulesConditions ",
				2830009,
				2830010,
				2830011);

		dbo.addIn("WHERE RuleID ", rulesId);
		dbo.addText(" AND TypeID IN (?, ?, ? )",
				2830009,
				2830010,
				2830011);
		return dbo;
	}

	/**
	 * Selects condition nodes (dictionary and object) of given rule.
	 */
	public static DbOperation getNodesForRestrictionRule(int ruleId) {
		DbOperation dbo = new DbOperation(
				"SELECT " +
						"CASE WHEN TypeID = ? THEN 3 ELSE " +
						" CASE WHEN TypeID = ? THEN 4 ELSE " +
						" CASE WHEN TypeID = ? THEN 1 END END " +
						" END AS DictID, ObjID " +
						" FROM DS_SalesRulesConditions " +
						" WHERE RuleID = ? AND TypeID IN (?, ?, ?)",
				2830009,
				2830010,
				2830011,
				ruleId,
				2830009,
				2830010,
				2830011);
		return dbo;
	}

	/**
	 * Selects all rules for Sale Actions conditions: for discount group and for products.
	 */
	public static DbOperation getSaleActionRules(int clientId, int agentId) {
		Date today = DateUtil.nowDate();
		// MasterFID -1 with the client id gives that client's usage count. The agent with fID -1
		// marks whether the rule has been seen yet, and IsNew is 1 when no such row exists. Rules
		// with flag bit 64 are excluded, as are rules whose RepeatCount is used up; a RepeatCount
		// of 0 means unlimited. Sorting by group keeps rules of the same group next to each other.
		DbOperation dbo = new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DS_SalesRules.Flags AS Flags, " +
				" DS_SalesRules.RepeatCount AS RepeatCount, " +
				" ClientCount.UseCount AS UseCount, " +
				" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew, " +
				" (CASE WHEN Groups.ID IS NULL THEN -1" +
				" ELSE Groups.ID END) AS GroupID, " +
				" (CASE WHEN Groups.Priority IS NULL THEN" +
				" DS_SalesRules.Priority ELSE Groups.Priority END) AS GroupPriority " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRules AS Groups ON " +
				" Groups.ID = DS_SalesRules.FatherSrID " +
				"LEFT JOIN DS_SalesRulesUsed AS ClientCount ON " +
				" DS_SalesRules.ID = ClientCount.srID AND " +
				" ClientCount.MasterFID = ? AND " +
				" ClientCount.fID = ? " +
				"LEFT JOIN DS_SalesRulesUsed AS New ON " +
				" DS_SalesRules.ID = New.srID AND " +
				" New.MasterFID = ? AND " +
				"New.fID = ? " +
				"WHERE " +
				" DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.ValueTypeID = ? " +
				"AND (DS_SalesRules.Flags & ? = 0) " +
				"AND " +
				" DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ? " +
				" AND (DS_SalesRules.RepeatCount = 0 OR DS_SalesRules.RepeatCount > " +
				"IFNULL(ClientCount.UseCount, 0)) " +
				" ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC ",
				-1, clientId,
				agentId, -1,
				40000073, 3,
				64, today, today);
		return dbo;
	}

	/**
	 * Returns rule of Sale Action type.
	 */
	public static DbOperation getSaleActionRule(int id, int clientId, int agentId) {
		// This uses the same usage joins as getSaleActionRules, but it does not check dates, flags
		// or the repeat limit.
		return new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DS_SalesRules.Flags AS Flags, " +
				" DS_SalesRules.RepeatCount AS RepeatCount, " +
				" ClientCount.UseCount AS UseCount, " +
				" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRulesUsed AS ClientCount ON " +
				" DS_SalesRules.ID = ClientCount.srID AND " +
				" ClientCount.MasterFID = ? AND " +
				" ClientCount.fID = ? " +
				"LEFT JOIN DS_SalesRulesUsed AS New ON " +
				" DS_SalesRules.ID = New.srID AND " +
				" New.MasterFID = ? AND " +
				"New.fID = ? " +
				"WHERE DS_SalesRules.ID = ? " +
				"AND DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.ValueTypeID = ? ",
				-1, clientId, agentId, -1,
				id, 40000073, 3);
	}

	/**
	 * Returns objects of sale action rule with their amount limits, ordered by dictionary.
	 */
	public static DbOperation getSaleActionObjects(int id) {
		return new DbOperation("SELECT ObjDictID, ObjID, ValueMin, " +
				"ValueMax, ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"WHERE RuleID = ? " +
				"AND ObjDictID IN (?, ?, ?) " +
				"ORDER BY ObjDictID, ObjID",
				id, 1,
				3, 4);
	}

	/**
	 * Selects debts from DS_DocsDebts whose payment date, with deferral, has come
	 * and which are not covered by payment documents.
	 */
	public static DbOperation getUnpaidDueDebt(int debtUseDocMode) {
		DbOperation dbo;

		dbo = new DbOperation("SELECT DISTINCT"
				+" docDebts.fID,"
				+" docDebts.DocNumber,"
				+" docDebts.DocDebt,"
				+" docDebts.DocPaymentDate,"
				+" attr.AttrText,"
				+" CASE WHEN balance.Deferdays IS null THEN 0 ELSE balance.Deferdays end AS baldeverdays"
				+" FROM DS_DocsDebts AS docDebts"
				+" LEFT JOIN DS_ORDERS ON docDebts.DocID = DS_Orders.MasterOrderID AND DS_Orders.MasterDocMasterfID != 0"
				+" AND DS_Orders.ordType = ? ", 56);

		Date today = DateUtil.nowDate();
		// учитываем настройку ограничения показа документов
		switch (debtUseDocMode) {
			case 0:
				dbo.addText(" AND DS_Orders.fstate = ? ", 7);
				break;
			case 1:
				// Mode 1 matches only orders with an empty or null DocID.
				dbo.addText(" AND DS_Orders.fstate IN (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS null) ",
								7, 5,
								15);
				break;
			case 2:
				// заказы, которые сделаны сегодня
				dbo.addText(" AND DS_Orders.fstate IN (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS integer) = 1 ",
						7, 5,
						15, today);
				break;
		}

		int attrId = 178;

		// The join to ds_balance and the attribute join come after the optional order filters
		// because those filters extend the ON clause of the DS_ORDERS join; moving them after this
		// text would put them in the WHERE clause and turn the left join into an inner one,
		// dropping debts that have no matching orders.
		dbo.addText(" LEFT JOIN ds_balance AS balance ON balance.fid = docDebts.fID "
		+" LEFT JOIN ds_facesattributes AS attr ON attrid = ? "
		+" WHERE docDebts.DocDebt > 0 "
		+" and docDebts.DocPaymentDate + "
		+"  CASE WHEN balance.Deferdays IS null THEN 0 ELSE balance.Deferdays END + attr.AttrText <=  ? "
		+" GROUP BY docDebts.fID, docDebts.DocNumber,  docDebts.DocDebt, docDebts.DocPaymentDate, docDebts.DocID "
		+" HAVING docDebts.DocDebt -  "
		+" 	SUM(CASE WHEN DS_Orders.orSumRoubles IS null THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ", attrId, today);

		// The returned operation is only the query text and its arguments; the caller is expected
		// to run it, so nothing here touches the database.
		return dbo;
	}

	public static DbOperation getPaymentDocumentsSum(int attrId, int valueId) {
		// If no orders match, the sum is 0.0 instead of null.
		DbOperation dbo = new DbOperation("SELECT CASE WHEN SUM(DS_Orders.orSumRoubles) IS NULL THEN 0.0 ELSE SUM(DS_Orders.orSumRoubles) END FROM DS_Orders "+
		" INNER JOIN DS_DocsAttributes ON DS_Orders.orId = DS_DocsAttributes.DocId AND DS_DocsAttributes.attrid = ? "+
		" AND DS_DocsAttributes.AttrValueId = ? AND DS_Orders.ordType = ?"+
		" AND DS_Orders.fState NOT IN (?,?,?) "+
		" AND CAST((DS_Orders.orDate - ? + 1) as integer) = 1 ", attrId, valueId, 56, 8, 13, 14, DateUtil.nowDate());
		return dbo;
	}

	public static DbOperation getTodayXReportSum() {
		DbOperation dbo = new DbOperation("SELECT AttrText "+
		" FROM DS_Orders As Orders LEFT JOIN DS_DocsAttributes as Attr ON Orders.orId = Attr.DocID "+
		" WHERE AttrId = ? AND Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ? ", 2004, 104, 8, 13, 14, DateUtil.nowDate());
		return dbo;
	}

	public static DbOperation setTodayReportSum(double sum, int attrId) {
		// The DocId subquery must return exactly one order of type 104 for today. If none exists,
		// DocId is null, and if several exist only the first is used. Persons.getAgent() is
		// evaluated when the operation is built.
		DbOperation dbo = new DbOperation(
		"INSERT OR REPLACE INTO DS_DocsAttributes(DocId, AttrId, AttrValueId, AttrText, MasterFid, DefaultValue) "+
		" VALUES( (SELECT Orders.orId FROM DS_Orders as Orders "+
		"  WHERE Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ?), ?, ?, ?, ?, ?) ",
		104, 8, 13, 14, DateUtil.nowDate(), attrId, 0, sum, Persons.getAgent().id(), 0);
		return dbo;
	}

	public static DbOperation getSessionDocumentsList(String sessionId) {
		// Rows come back in their session order, SessionPos.
		DbOperation dbo = new DbOperation(" SELECT "+
		"   DS_Orders.orID, "+
		"   DS_Orders.MasterFid "+
		" FROM DS_Orders "+
		" WHERE "+
		"   DS_Orders.SessionID = ? AND "+
		"   DS_Orders.fState NOT IN (?,?) AND "+
		"   DS_ORDERS.OrdType NOT IN (?, ?, ?) "+
		" ORDER BY DS_ORDERS.SessionPos ",
		sessionId, 13, 14, 9, 104, 105);
		return dbo;
	}
}
