package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Static factories for the SQL reads behind sales rules, promotions, documents and dashboard
 * cards; each returns a DbOperation whose "?" placeholders bind to the arguments in the order they
 * are passed.
 */
public class DbOperations
{
	public static DbOperation getObjectsAttributeValues(int[] attributesIds)
	{
		StringBuilder select = new StringBuilder();

		select.append("SELECT AttrId, DictId, Id, AttrValueId, AttrText ");
		select.append("FROM DS_ObjectsAttributes ");
		select.append("WHERE ");

		DbOperation operation = new DbOperation(select.toString());
		operation.addIn(" AttrId ", attributesIds);

		return operation;
	}

	/**
	 * @param clientId
	 * @param date
	 * @param ruleType
	 * @return DbOperation
	 */
	public static DbOperation getClientSaleRuleList(int clientId, Date date, int ruleType)
	{
		StringBuilder select = new StringBuilder();

		select.append("SELECT     rules.ID AS ID,     rules.Comment AS Comment,     rules.BeginDate AS BeginDate,");
		select.append("     rules.EndDate AS EndDate,");
		select.append("     rules.Priority AS Priority,");
		select.append("     rules.Flags AS Flags ");
		select.append("FROM DS_SalesRules rules ");
		select.append("LEFT JOIN DS_SalesRulesConditions conditions on rules.ID = conditions.RuleId ");
		select.append("WHERE rules.TypeId = ? AND ");
		select.append("conditions.TypeID = ? AND ");
		select.append("rules.BeginDate <= ?  AND rules.EndDate >= ? AND ");
		select.append("(  ");
		// A rule matches the client either directly (Flags = 0, ObjId is the client) or by
		// attributes (Flags = 1), where every distinct attribute named by the rule's conditions
		// must be held by the client. Equal counts of distinct attrIds stand in for "all of them";
		// a client holding one of two required attributes gives 1 against 2 and the rule is
		// dropped.
		select.append("(conditions.Flags = 0 AND conditions.ObjId = ?) ");
		select.append(" OR (conditions.Flags = 1 AND  ");
		select.append("(select COUNT(DISTINCT attrId) ");
		select.append("from DS_AttributesValues av ");
		select.append("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		select.append("WHERE RuleId = rules.ID AND TypeId = ? AND Flags = 1) ");
		select.append(" == ");
		select.append("(select COUNT(DISTINCT av.attrId) ");
		select.append("from DS_AttributesValues av ");
		select.append("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		select.append("join DS_FacesAttributes fa on av.AttrValueID = fa.AttrValueID ");
		select.append("where RuleId = rules.ID AND TypeId = ? AND Flags = 1 AND fa.fid = ? ) ");
		select.append(") ");
		select.append(") ");
		// The LEFT JOIN on conditions can return one row per condition, so grouping by rule id
		// keeps each rule once.
		select.append("GROUP by rules.id ");
		select.append("ORDER BY rules.Comment");


		DbOperation operation;
		// Arguments bind in placeholder order: ruleType, condition type, date twice (begin and end
		// bounds), clientId for the direct condition, the condition type for each of the two
		// subqueries, then clientId as fa.fid. Reordering the SQL text means reordering this list.
		operation = new DbOperation(select.toString(), ruleType, 2830001,
				date, date, clientId, 2830001, 2830001, clientId);

		return operation;
	}

	public static DbOperation getPromotionsList(int agentId, int clientId, Date from, Date until, int ruleType)
	{
		StringBuilder select = new StringBuilder();
		select.append("SELECT     rules.ID AS ID,     rules.Comment AS Comment,     rules.BeginDate AS BeginDate,     rules.EndDate AS EndDate,     rules.Priority AS Priority,     rules.Flags AS Flags, ");
		select.append("    IFNULL(sro.ObjID, -1) AS DocTypeId, ");
		select.append("    (IFNULL(Attributes.hasBinary, 0) > 0) as hasBinary, ");
		// hasDocuments is true when at least one non-excluded order of this agent and client is
		// linked to the rule. This relies on the GROUP BY rules.id added at the end.
		select.append("     COUNT(doc.orID) > 0 as hasDocuments ");
		select.append("FROM DS_SalesRules rules ");
		select.append("LEFT JOIN DS_SalesRulesConditions conditions on rules.ID = conditions.RuleId ");
		select.append("LEFT JOIN DS_SalesRulesObjects sro on rules.ID = sro.RuleId ");
		select.append("LEFT JOIN DS_SalesRulesDocuments srd on rules.ID = srd.RuleId AND srd.MasterFid = ? ");
		select.append("LEFT JOIN DS_Orders doc on doc.Masterfid = srd.MasterFid AND doc.orId = srd.orId and doc.fid2 = ?  AND doc.fState NOT IN (?, ?)  ");
		select.append("LEFT JOIN (  ");
		 select.append("select type.DocTypeId, 1 as hasBinary   ");
		  select.append("from DocTypes type  ");
		  select.append("LEFT JOIN DS_DocTypesAttributes da ON type.DocTypeId = da.DocTypeID  ");
		  select.append("LEFT JOIN DS_Attributes attr ON attr.AttrId = da.AttrID  ");
		  select.append("WHERE attr.AttrTypeID = ?  OR type.DocAttrFlag & ? > 0  ");
		  select.append("GROUP BY type.DocTypeID  ");
		select.append(") AS Attributes ON Attributes.DocTypeId = sro.ObjId ");
		select.append("WHERE sro.ObjDictId = ? AND ");
		select.append("rules.TypeId = ? AND ");
		select.append("conditions.TypeID = ? ");

		// Binding follows placeholder order in the text built so far: agentId (srd.MasterFid),
		// clientId (doc.fid2), 13 and 14 (excluded fState), 14 and 32 (attribute type and
		// DocAttrFlag mask in the Attributes subquery), 9 (sro.ObjDictId), ruleType, then the
		// condition type. The optional date filters and the attribute clause below append their
		// own values after these.
		DbOperation operation = new DbOperation(select.toString(), agentId, clientId, 13, 14, 14, 32, 9, ruleType,
				2830001);

		// A null bound leaves that side of the period open. When set, the rule must begin on or
		// before "from" and end on or after "until", so it covers the whole period.
		if (from != null)
		{
			operation.addText(" AND cast((rules.BeginDate - ?) as int) <= 0 ", from);
		}
		if (until != null)
		{
			operation.addText(" AND cast((rules.EndDate - ?) as int) >= 0 ", until);
		}

		// The attribute clause is appended after the optional date filters so that its bound
		// values follow theirs in the parameter list.
		operation.addText("AND (  ");
		operation.addText("(conditions.Flags = 0 AND conditions.ObjId = ?) ", clientId);
		operation.addText(" OR (conditions.Flags = 1 ");
		operation.addText("AND  ");
		operation.addText("(select COUNT(DISTINCT attrId) ");
		operation.addText("from DS_AttributesValues av ");
		operation.addText("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		operation.addText("WHERE RuleId = rules.ID AND TypeId = ? AND Flags = 1) ",
			2830001);
		operation.addText(" == ");
		operation.addText("(select COUNT(DISTINCT av.attrId) ");
		operation.addText("from DS_AttributesValues av ");
		operation.addText("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		operation.addText("join DS_FacesAttributes fa on av.AttrValueID = fa.AttrValueID ");
		operation.addText("where RuleId = rules.ID AND TypeId = ? AND Flags = 1 AND fa.fid = ? ) ",
			2830001, clientId);
		operation.addText(") ");
		operation.addText(") ");
		operation.addText("GROUP by rules.id ");
		operation.addText("ORDER BY rules.Comment");

		return operation;
	}

	public static DbOperation getObjectsForPromotion(int promotionId)
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT ObjDictId as DictID, ObjId as ID ");
		query.append("FROM DS_SalesRulesObjects where RuleId = ? ");
		DbOperation operation = new DbOperation(query.toString(), promotionId);
		// Only objects from dictionaries 1, 3, 4 and 5 are returned; rows with any other ObjDictId
		// are left out.
		operation.addIn(" AND ObjDictId ", new int[]
				{
				1, 3, 4, 5
				});

		return operation;
	}

	public static DbOperation getRelatedPromotionForDoc(Document.ID documentId)
	{
		StringBuilder query = new StringBuilder();
		// IFNULL only changes a NULL RuleId. When no row matches, the result is empty, not -1.
		query.append("SELECT IFNULL(RuleId, -1) ");
		query.append("FROM DS_SalesRulesDocuments ");
		query.append("where MasterFid = ? ");
		query.append("AND OrId = ?");

		return new DbOperation(query.toString(), documentId.agentId(), documentId.id());
	}

	/**
	 * Возвращает логотип
	 * из настроечной таблицы
	 */
	public static DbOperation getSysProfileLogo(){
		StringBuilder query;
		query = new StringBuilder();
		query.append("SELECT Logo ");
		query.append("FROM DS_SysProfile ");
		query.append("LIMIT 1");
		return new DbOperation(query.toString());
	}

    /**
     * Lists non-excluded documents of the client that are linked to a promotion. A null
     * masterFIds, a ruleId of zero or less, and a null from or until each drop that filter.
     */
    public static DbOperation getDocumentsByPromotion(int ruleId, ArrayList<Integer> masterFIds,
                                                      int clientId, Date from, Date until)
    {
        boolean isShowFullName = Person.isShowFullName();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" DS_Orders.orID, ");
        query.append(" DS_Orders.MasterFid, ");
        query.append(" DS_Orders.orNumber, ");
        query.append(" DS_Orders.orDate, ");
        query.append(" DS_Orders.orSumRoubles, ");
        query.append(" DS_Orders.fState, ");
        query.append(" DocTypes.DocTypeName, ");
        // The name column switches with the Person display setting, but its position stays the
        // same, so readers that use the index still work.
        if (isShowFullName)
        {
            query.append(" Client.fName, ");
        } else
        {
            query.append(" Client.fShortName, ");
        }
        query.append(" Client.fAddress, ");
        if (isShowFullName)
        {
            query.append(" Agent.fName, ");
        } else
        {
            query.append(" Agent.fShortName, ");
        }
        query.append(" DS_Orders.OrdType, ");
        query.append(" DS_Orders.orShippingDate, ");
        // The constant -1 columns keep the result's column positions fixed for the reader that
        // consumes them by index.
        query.append(" -1, ");
        query.append(" DS_Orders.orShippingDateEnd, ");
        query.append(" -1, ");
        query.append(" sr.Id AS PromotionId, ");
        query.append(" sr.Comment AS PromotionName ");



        query.append(" FROM DS_Orders ");
        query.append(" INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid ");
        query.append(" INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 ");
        query.append(" INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType ");
        query.append(" INNER JOIN DS_SalesRulesDocuments srd ON ");
        query.append("  srd.MasterFID = DS_Orders.MasterFID AND ");
        query.append("  srd.orID =  DS_Orders.orID ");
        query.append(" LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId ");

        // Two placeholders, bound to 13 and 14 in the constructor; any condition added here must
        // come after them.
        query.append(" WHERE DS_Orders.fid2 = ? AND DS_ORDERS.fState NOT IN (?,?) ");

        DbOperation operation = new DbOperation(query.toString(), clientId, 13, 14);
        if (masterFIds != null)
        {
            operation.addIn(" AND DS_Orders.MasterFID ", masterFIds);
        }

        if (ruleId > 0)
        {
            operation.addText(" AND srd.RuleId = ? ", ruleId);
        }

        if (from != null)
        {
            // The cast of the date difference compares whole day units in both directions, so
            // "from" and "until" are both inclusive.
            operation.addText(" AND cast((DS_ORDERS.orDate - ?) as int) >= 0 ", from);
        }

        if (until != null)
        {
            operation.addText(" AND cast((DS_ORDERS.orDate - ?) as int) <= 0 ", until);
        }

        return operation;
    }
	
	/**
	 * Returns up to five active clients ranked by the rounded sum of positive-amount orders of
	 * type 1 or 2 for this agent in the inclusive period. Ties sort by lowercase name, matching
	 * the display setting.
	 */
	public static DbOperation getTopClients(int masterFid, Date from, Date until)
	{
		DbOperation operation = new DbOperation(
			"SELECT orders.fID2 AS ClientID, " +
			"       persons.fShortName AS ClientShortName, " +
			"       persons.fName AS ClientName, " +
			"       persons.fAddress AS ClientAddress, " +
			"       round(sum(orders.orSumRoubles), 2) AS ClientProfit " +
			"FROM DS_Orders AS orders " +
			"INNER JOIN DS_Faces AS persons " +
			"        ON persons.fID = orders.fID2 " +
			"           AND persons.fActiveFlag <> 0 " +
			"WHERE orders.MasterFID = ? ", masterFid);
		
		// fState values 8, 13 and 14 are excluded here. The promotion queries above exclude only
		// 13 and 14.
		operation.addText(
			"      AND orders.fState NOT IN (?, ?, ?) ", 8,
			13, 14);
		
		operation.addText("      AND orders.OrdType IN (?, ?) ",
			1, 2);
		operation.addText("      AND orders.orSumRoubles > 0 ");
		
		operation.addText("      AND orders.orDate >= ? ", from);
		operation.addText("      AND orders.orDate <= ? ", until);
		
		operation.addText("GROUP BY orders.fID2 ");
		operation.addText("ORDER BY ClientProfit DESC, ");
		if (Person.isShowFullName())
		{
			operation.addText("         lower(ClientName) ");
		}
		else
		{
			operation.addText("         lower(ClientShortName) ");
		}
		
		operation.addText("LIMIT 5 ");
		
		return operation;
	}
	
	public static DbOperation getClientsProfitSummary(int masterFid, Date from, Date until)
	{
		return getClientsProfitSummary(masterFid, from, until, null);
	}
	
	/**
	 * With null or empty ids the sum covers every active client of the agent; otherwise only the
	 * listed clients count. The three-argument overload passes null.
	 */
	public static DbOperation getClientsProfitSummary(int masterFid, Date from, Date until,
	                                                  int... ids)
	{
		DbOperation operation = new DbOperation(
			"SELECT sum(orders.orSumRoubles) AS ProfitSummary " +
			"FROM DS_Orders AS orders " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = orders.fID2 " +
			"           AND Persons.fActiveFlag <> 0 " +
			"WHERE orders.MasterFID = ? ", masterFid);
		
		operation.addText(
			"      AND orders.fState NOT IN (?, ?, ?) ", 8,
			13, 14);
		
		operation.addText("      AND orders.OrdType IN (?, ?) ",
			1, 2);
		operation.addText("      AND orders.orSumRoubles > 0 ");
		
		operation.addText("      AND orders.orDate >= ? ", from);
		operation.addText("      AND orders.orDate <= ? ", until);
		
		if (ids != null && ids.length > 0)
		{
			operation.addIn("    AND orders.fID2 ", ids);
		}
		
		return operation;
	}
	
	
	/**
	 * byProfit chooses the ranking key: the rounded cost total, or the total quantity. Ties sort
	 * by lowercase product name, matching the product display setting.
	 */
	public static DbOperation getTopProducts(int masterFid, Date from, Date until,
	                                         boolean byProfit)
	{
		DbOperation operation = new DbOperation(
			"SELECT Items.iID AS ItemID, " +
			"       Products.iShortName AS ItemShortName, " +
			"       Products.iName AS ItemName, " +
			"       round(sum(Items.SumRoubles), 2) AS CostTotal, " +
			"       sum(Items.Amount) AS QuantityTotal " +
			"FROM DS_Orders_Items AS Items " +
			"INNER JOIN DS_Orders AS Orders " +
			"        ON Orders.orID = Items.orID AND " +
			"           Orders.MasterFID = ? AND ", masterFid);
		
		operation.addText(
			"           Orders.fState NOT IN (?, ?, ?) AND ", 8, 13,
			14);
		
		operation.addText(
			"           Orders.OrdType IN (?, ?) AND ", 1, 2);
		// The order filters sit in the join condition, not in WHERE, so the text fragments must
		// join up exactly. The previous fragment ends with "AND" and this one supplies the last
		// term before the next JOIN.
		operation.addText(
			"           Orders.orSumRoubles > 0 " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = Orders.fID2 AND " +
			"           Persons.fActiveFlag <> 0 ");
		
		// LEFT JOIN keeps items that have no matching row in DS_Items; for those, ItemName and
		// ItemShortName are NULL.
		operation.addText(
			"LEFT JOIN DS_Items AS Products " +
			"       ON Products.iID = Items.iID " +
			"WHERE Orders.orDate >= ? AND ", from);
		
		operation.addText("      Orders.orDate <= ? ", until);
		
		operation.addText("GROUP BY Items.iID ");
		if (byProfit)
		{
			operation.addText("ORDER BY CostTotal DESC, ");
		}
		else
		{
			operation.addText("ORDER BY QuantityTotal DESC, ");
		}
		if (ProductTreeItem.isShowFullName())
		{
			operation.addText("         lower(ItemName) ");
		}
		else
		{
			operation.addText("         lower(ItemShortName) ");
		}
		operation.addText("LIMIT 5 ");
		
		return operation;
	}
	
	public static DbOperation getRecentDocuments(int limitation)
	{
		// Only document types with any of the flag bits 16, 32 or 64 set in DocAttrFlag are
		// included. The three OR terms are split across calls so each value binds in order.
		DbOperation operation = new DbOperation(
			"SELECT Documents.orID AS DocumentID, " +
			"       Documents.orDate AS DocumentDate, " +
			"       Types.DocTypeName AS DocumentType, " +
			"       Documents.orNumber AS DocumentNumber, " +
			"       Persons.fShortName AS ClientShortName, " +
			"       Persons.fName AS ClientName, " +
			"       Documents.MasterFID AS AgentID, " +
			"       Documents.orSumRoubles AS DocumentProfit " +
			"FROM DS_Orders AS Documents " +
			"INNER JOIN DocTypes AS Types " +
			"        ON     Types.DocTypeID = Documents.OrdType " +
			"           AND (   Types.DocAttrFlag & ? <> 0 ", 16);
		
		operation.addText("                OR Types.DocAttrFlag & ? <> 0 ", 32);
		operation.addText("                OR Types.DocAttrFlag & ? <> 0 ",
			64);
		operation.addText("               ) " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = Documents.fID2 ");
		
		// The newest documents come first, and limitation caps the number of rows.
		operation.addText("ORDER BY DocumentDate DESC LIMIT ? ", limitation);
		
		return operation;
	}

	public static DbOperation getWorkingDays(int filterId)
	{
		StringBuilder select = new StringBuilder();

		// Only schedule rows with ResultId 0 are returned, for the given MasterFid.
		select.append("SELECT ScheduleDate, ResultId, Type FROM DS_Schedule WHERE ResultId = 0 AND MasterFid = ?");

		DbOperation operation = new DbOperation(select.toString(), filterId);

		return operation;
	}
	
	/**
	 * Get the stored preferences of a dashboard card.
	 */
	public static DbOperation getCardPreferences(int cardId)
	{
		return new DbOperation("SELECT CardId, Key, Value FROM DashboardCardPrefs " +
			"where CardId = ?", cardId);
	}
	
	public static DbOperation getDashboardPreferences()
	{
		return new DbOperation("SELECT CardId, isVisible, isFixed, SortOrder " +
			"FROM DashboardPrefs");
	}
	
	public static DbOperation getSalesSummary(Date from, Date till)
	{
		DbOperation operation = new DbOperation("SELECT o.orDate AS date, " +
			"o.orSumRoubles AS sum, o.ordType as type " +
			"FROM DS_Orders AS o " +
			"LEFT JOIN DS_Faces AS f ON f.fID = o.fID2 " +
			"WHERE (o.ordType = ? OR o.ordType = ?) " +
			"AND o.fState NOT IN (?, ?, ?) " +
			"AND f.fActiveFlag = ? ",
			2,
			11,
			8,
			13,
			14,
			1);
		// The filter applies only when both bounds are given; otherwise every matching order is
		// returned. "till + 1" makes the last day inclusive when dates carry a time of day.
		if(from != null && till != null) {
			operation.addText("AND date >= ? AND date < (? + 1) ", from, till);
		}
		operation.addText("ORDER BY date");
		return operation;
		
	}
	/**
	 * Obtain data for the list of team members and their ids.
	 */
	public static DbOperation getTeamSummaryInformation(List<Integer> ids, Date from, Date till)
	{
		// Every ids list is expanded four times: in the profit subquery, in both route subqueries
		// and in the outer WHERE. Each expansion takes its bound values at the point where it
		// appears.
		DbOperation operation = new DbOperation("SELECT Persons.fID AS Id," +
			"        Persons.fName AS Name," +
			"        ifnull(Logs.LogDate, 0) AS LastSync," +
			"        ifnull(Profits.Profit, 0) AS Profit," +
			"        ifnull(Visits.Successful, 0) AS Successful," +
			"        ifnull(Visits.Unsuccessful, 0) AS Unsuccessful," +
			"        ifnull(Visits.Planned, 0) AS Planned," +
			"        ifnull(Points.Points, 0) AS Points " +
			"FROM DS_FACES AS Persons LEFT JOIN DS_ActionLog AS Logs" +
			"        ON Logs.MasterFID = Persons.fID AND" +
			"           Logs.ActionTypeID = ? AND ", 2);
		operation.addText("          Logs.ActionID = ? ", 1);

		// Profit counts orders with fState other than 8, 13 and 14, of type 1 or 2, with a
		// positive sum, dated within from..till inclusive.
		operation.addText("LEFT JOIN (SELECT Persons.fID AS Id," +
			"                   sum(Documents.orSumRoubles) AS Profit" +
			"            FROM DS_Faces AS Persons" +
			"            INNER JOIN DS_Orders AS Documents" +
			"                   ON Documents.MasterFID = Persons.fID AND" +
			"                      Documents.fState NOT IN (?, ?, ?) AND ",
			8, 13, 14);
		operation.addText("                     Documents.OrdType IN (?, ?) AND ",
			1, 2);
		operation.addText("                     Documents.orSumRoubles > 0 AND " +
			"                     ? <= Documents.orDate AND Documents.orDate <= ? ",
			from, till);
		operation.addIn("             WHERE Persons.fID ", ids);
		operation.addText("           GROUP BY Persons.fID" +
			"           ) AS Profits" +
			"        ON Profits.Id = Persons.fID " +

			"LEFT JOIN (SELECT Routes.Id AS AgentID," +

			"                   sum(CASE WHEN Visits.State = ? THEN 1 ELSE 0 END) AS Successful, ",
			666);
		operation.addText("                  sum(CASE WHEN Visits.State IS NOT NULL AND Visits.State <> ? THEN 1 ELSE 0 END) AS Unsuccessful, ",
			666);
		operation.addText("                  sum(CASE WHEN Visits.State IS NULL THEN 1 ELSE 0 END) AS Planned" +

			"            FROM DS_RouteObjects AS Routes" +
			"            INNER JOIN DS_RouteHeaders AS Headers" +
			"                    ON Headers.RouteID = Routes.RouteID AND" +
			"                       ? <= Headers.RouteDate AND Headers.RouteDate <= ? ",
			from, till);
		operation.addText("           LEFT JOIN DS_RoutePoints AS Points" +
			"                   ON Points.RouteID = Routes.RouteID" +
			"            LEFT JOIN DS_merPointsVisits AS Visits" +
			"                   ON Visits.fID = Points.Fid AND" +
			"                      Visits.MasterFID = Routes.Id AND" +
			"                      Visits.vDate = Headers.RouteDate" +
			"            LEFT JOIN DS_Faces AS Persons" +
			"                   ON Persons.fID = Visits.MasterFID AND" +
			"                      Persons.fType = ? ", 4);
		operation.addText("           WHERE Routes.DictID = ? AND ", 2);
		operation.addIn("                   Routes.Id ", ids);
		operation.addText("           GROUP BY Routes.Id" +
			"            ORDER BY Routes.Id" +
			"           ) AS Visits" +
			"        ON Visits.AgentID = Persons.fID " +

			"LEFT JOIN (SELECT Routes.Id AS AgentID," +
			"                   count(DISTINCT Visits.fID) AS Points" +
			"            FROM DS_RouteObjects AS Routes" +
			"            INNER JOIN DS_RouteHeaders AS Headers" +
			"                    ON Headers.RouteID = Routes.RouteID AND" +
			"                       ? <= Headers.RouteDate AND Headers.RouteDate <= ? ",
			from, till);
		operation.addText("           LEFT JOIN DS_RoutePoints AS Points" +
			"                   ON Points.RouteID = Routes.RouteID" +
			"            INNER JOIN DS_merPointsVisits AS Visits" +
			"                   ON Visits.fID = Points.Fid AND" +
			"                      Visits.MasterFID = Routes.Id AND" +
			"                      Visits.vDate = Headers.RouteDate" +
			"            LEFT JOIN DS_Faces AS Persons" +
			"                   ON Persons.fID = Visits.MasterFID AND" +
			"                      Persons.fType = ? ", 4);
		operation.addText("           WHERE Routes.DictID = ? AND ", 2);
		operation.addIn("                   Routes.Id ", ids);
		operation.addText("           GROUP BY Routes.Id" +
			"            ORDER BY Routes.Id" +
			"           ) AS Points" +
			"        ON Points.AgentID = Persons.fID ");

		operation.addIn("  WHERE Persons.fID ", ids);
		operation.addText("GROUP BY Persons.fID ORDER BY Persons.fName ");

		return operation;
	}

	/**
	 * Obtain the profits of the given agents from the start of the month up to the date.
	 */
	public static DbOperation getAgentsProfit(List<Person> agents, Date date)
	{
		DbOperation operation = new DbOperation("SELECT Persons.fID               AS Id," +
			"        ifnull(Profits.Profit, 0) AS Profit " +

			"FROM DS_Faces AS Persons LEFT JOIN (SELECT Persons.fID                 AS Id," +
			"                   sum(Documents.orSumRoubles) AS Profit" +
			"            FROM DS_Faces AS Persons" +
			"            INNER JOIN DS_Orders AS Documents" +
			"                    ON Documents.MasterFID = Persons.fID AND" +
			"                       Documents.fState NOT IN (?, ?, ?) AND ",
				8, 13, 14);
		operation.addText("                      Documents.OrdType IN (?, ?) AND ",
				1, 2);
		operation.addText("                      Documents.orSumRoubles > 0 AND ");

		// The period starts at midnight on the first day of date's month and runs to date itself.
		// For example, a date of the 17th at 15:00 covers the 1st at 00:00 through the 17th at
		// 15:00.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		operation.addText("                      ? <=  Documents.orDate AND Documents.orDate <= ? ",
			DateUtils.dateOnly(calendar.getTime()), date);

		operation.addText("           GROUP BY Persons.fID" +
			"           ) AS Profits" +
			"        ON Profits.Id = Persons.fID ");

		// Agent ids are collected in list order for the IN clause. With an empty list, the result
		// depends on how addIn handles an empty set.
		List<Integer> ids = new ArrayList<Integer>(agents.size());
		for (Person agent : agents) {
			ids.add(agent.id());
		}
		operation.addIn("  WHERE Persons.fID ", ids);
		operation.addText("GROUP BY Persons.fID ORDER BY Persons.fID ");

		return operation;

	}
	
	public static DbOperation getPaymentsFor(int orID, int fID)
	{
		// Finds non-cancelled documents of type 56 that point back to the given order through
		// MasterOrderID and MasterDocMasterFID.
		DbOperation operation =
			new DbOperation("SELECT orID, " +
			                "       MasterFID " +
			                "FROM DS_Orders " +
			                "WHERE ordType = ? AND ", 56);
		operation.addText("MasterOrderID = ? AND ", orID);
		operation.addText("MasterDocMasterFID = ? AND ", fID);
		operation.addText("fState NOT IN (?, ?) ", 13,
		                  14);
		return operation;
	}
	
	/**
	 * Operation to get the latest document of the specified client and type;
	 * -1 means any client or any type.
	 */
	public static DbOperation getPreviousDocument(int clientId, int documentType)
	{
		StringBuilder operation = new StringBuilder();
		operation.append("SELECT orID, masterFID ");
		operation.append(" FROM DS_Orders ");
		operation.append(" WHERE DS_ORDERS.fState NOT IN (?,?) ");
		// Each optional filter adds one placeholder. The constructor call chosen below must pass
		// exactly the matching values, in the same order: clientId first, then documentType.
		if(clientId != -1) {
		operation.append(" AND DS_ORDERS.fID2 = ? ");}
		if(documentType != -1) {
		operation.append(" AND DS_ORDERS.OrdType = ? ");}
		operation.append(" ORDER BY DS_ORDERS.orDate DESC LIMIT 1");
		if(clientId != -1) {
			if(documentType != -1) {
				return new DbOperation(operation.toString(), 13, 
					14, clientId, documentType);
			} else {
				return new DbOperation(operation.toString(), 13, 
					14, clientId);
			}
		} else {
			if(documentType != -1) {
				return new DbOperation(operation.toString(), 13, 
					14, documentType);
			} else {
				return new DbOperation(operation.toString(), 13, 
					14);
			}
		}			
	}
}
