package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Collection;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {

	public static DbOperation getPriceGroupPriceLists(int faceId, int priceGroup,
			Collection<ObjId> items) {
		
		// Parameters bind to the '?' marks strictly in text order, so the -1 and faceId pairs must
		// stay next to each other. The -1 makes rows stored under face -1 match alongside the
		// given face.
		DbOperation op = new DbOperation(
				""
				+ "Select * from "
				+ "("
				+ " select"
				+ "   DS_PriceLists.plID AS plID,"
				+ "  DS_PriceLists.plName AS plName,"
				+ "  DS_Faces_PriceLists.Priority AS plPriority,"
				+ "  DS_Items_Prices.iID AS ProductID,"
				+ "  DS_Items_Prices.CostRoubles AS Price "
				// Прайс-лист + товар

				+ " from DS_Faces_PriceLists "
				+ "\t\t INNER JOIN DS_Items_Prices "
				+ "\t\t ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "\t\t AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "\t\t AND DS_Faces_PriceLists.PriceGroup = ? "
				+ "\t\t AND DS_Faces_PriceLists.ItemID = ? "
				+ "\t\t INNER JOIN DS_PriceLists "
				+ "\t\t ON DS_Items_Prices.plID = DS_PriceLists.plID "
				// Прайс-лист + категория
				+ "\t\t UNION "
				+ "\t\t SELECT DISTINCT "
				+ "\t\t DS_PriceLists.plID AS plID, "
				+ "\t\t DS_PriceLists.plName AS plName, "
				+ " DS_Faces_PriceLists.Priority AS plPriority, "
				+ "\t\t DS_Items_Prices.iID AS ProductID, "
				+ "\t\t DS_Items_Prices.CostRoubles AS Price "
				+ "\t\t FROM DS_Faces_PriceLists "
				+ "\t\t INNER JOIN DS_Items_Prices "
				+ "\t\t ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "\t\t INNER JOIN DS_Items "
				+ "\t\t ON DS_Items.iID = DS_Items_Prices.iID "
				+ "\t\t AND DS_Items.itID = DS_Faces_PriceLists.ItemID ",

				-1, faceId, priceGroup, -1);

		// Either branch closes the derived table with the same join and filter, so the parentheses
		// only balance when exactly one branch runs.
		if (items != null && !items.isEmpty()) {
			op.addText(" AND DS_Faces_PriceLists.ItemDictID = ? ",
					3);

			// Only the ids go into the IN list. The dictionary part of each ObjId is not used
			// here, because ItemDictID is already bound to 3.
			ArrayList<Object> itemsIds = new ArrayList<Object>(items.size());
			for (ObjId obj : items) {
				itemsIds.add(obj.getId());
			}
			// addIn appends its own values after the 3 bound above, so it has to come before the
			// next addText, whose parameters follow it.
			op.addIn(" AND DS_Faces_PriceLists.ItemID ", itemsIds);
			op
					.addText(
							" INNER JOIN DS_PriceLists "
									+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
									+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) AND PriceGroup = ?)",
							-1, faceId, priceGroup);
		} else {
			op.addText(" AND DS_Faces_PriceLists.ItemDictID = ? "
					+ " INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) AND PriceGroup = ?)",
					3, -1, faceId, priceGroup);
		}
		return op;
	}
	
	/**
	 * Bind order is the default status for the CASE, then master face, today, client, attribute
	 * 912, the two excluded states 14 and 13, the client again, and dictionaries 1 and 5.
	 */
	public static DbOperation getItemsForRecommendedType10(int masterFid, int fId, int defaultStatusId) {
		// If the client has no matching attribute row for today, the LEFT JOIN leaves ValueID null
		// and the row takes defaultStatusId.
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " 0.0 AS Stock, "
			+ " (CASE WHEN Results.ValueID IS NULL THEN ? ELSE Results.ValueID END) AS StatusID "
			

			+ "FROM DS_FacesItems "
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    items.AttrValueID AS ValueID "
			+ "    FROM DS_Orders AS docs  "
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			+ "     AND items.AttrId = ? "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID IN (?, ?) "
			+ "ORDER BY DictID, ID",
			defaultStatusId, masterFid, DateUtils.nowDate(), fId, 912,
			14, 13, fId, 
			1, 5
		);
		
		return op;
	}	
	
	/**
	 * attrIds is pasted into the SQL text rather than bound. It must be a non-empty,
	 * comma-separated list of numbers, for example "5,7", or the IN( ) clause will not parse.
	 */
	public static DbOperation getItemsForRecommendedType9(int masterFid, int fId, String attrIds) {
		// CAST((orDate - ? + 1) AS INTEGER) = 1 keeps only orders whose day-number date falls
		// within one day from the bound moment. For example, with a bound value of 100.0, an
		// orDate of 100.4 gives 1.4, which casts to 1 and matches. An orDate of 101.2 gives 2 and
		// does not match.
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " Results.Value AS Stock "
			
			+ "FROM DS_FacesItems "
			
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
			+ "    FROM DS_Orders AS docs  "
			
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			
			+ "     AND items.AttrId IN( " + attrIds + ") "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ "GROUP BY Id "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID IN (?, ?) "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID "
		, masterFid, DateUtils.nowDate(), fId
		, 14, 13
		, fId, 1, 5
		);
		
		return op;
	}
	
	/**
	 * Agent attribute 1702 decides whether earlier orders must come from masterFid (= ?) or from
	 * any other master (<> ?). Both the text and the binding keep the same masterFid slot.
	 */
	public static DbOperation getItemsForRecommendedType17(int masterFid, int fId, int paramId) {
		boolean check = Persons.getAgentAttributeBoolean(1702);
		// Each In* column is -1 when there is no matching order. Otherwise it is 1 or 0, depending
		// on whether that order holds the item with paramId as its value. SUBSTR(ParaText, 21, 10)
		// is compared with DATE(orDate), so ParaText must carry a yyyy-mm-dd date starting at
		// character 21.
		DbOperation op = new DbOperation(
				"SELECT items.DictID AS DictID, items.ID AS ID, items.iAmount AS Amount, " +
					"items.iPrice AS Price, items.ParaText AS Text, 0.0 AS Stock, " +
					"CASE WHEN orders.orID is NULL THEN -1 ELSE (select COUNT(*) > 0 " +
					"from (select * from DS_Orders_Objects_Attributes " +
					"where orID=orders.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa " +
					"LEFT JOIN DS_Attributes attr " +
					"ON ooa.AttrID = attr.AttrID AND attr.AttrTypeID = ?) END AS InChecker, " +
					"CASE WHEN ordersCurr.orID is null THEN -1 ELSE (select COUNT(*) > 0 " +
					"from (select * from DS_Orders_Objects_Attributes " +
					"where orID=ordersCurr.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa " +
					"LEFT JOIN DS_Attributes attr " +
					"ON ooa.AttrID = attr.AttrID AND attr.AttrTypeID = ?) END AS InCurrent  " +
					"FROM (select  * from DS_FacesItems items where FID = ?) AS items " +
					"LEFT JOIN (select MAX(orDate), * from DS_Orders where OrdType = ? AND MasterFID "+ (check?" = ?":" <> ?")+
					"AND fState NOT IN (?, ?) " +
					"GROUP BY DATE(orDate), fID2" +
					") AS orders " +
					"ON items.fID = orders.fID2 AND SUBSTR(ParaText, 21, 10) = DATE(orders.orDate) " +
					"LEFT JOIN (select MAX(orDate), * from DS_Orders where DATE(?) = DATE(orDate) AND OrdType = ? " +
					"AND MasterFID = ? " +
					"AND fState NOT IN (?, ?) " +		
					"GROUP BY DS_Orders.fID2" +
					")AS ordersCurr ON items.fID = ordersCurr.fID2 "				
		, paramId,   1 ,paramId,   1,fId,
		201,masterFid, 13,14,
		DateUtils.nowDate(),
		201,masterFid, 13,14
		);
		
		return op;
	}

	/**
	 * The second SELECT adds items carrying attribute 994 that are absent from the client's list,
	 * with zero amount, price, stock and days. Its seven columns must stay in the same order as
	 * the first SELECT for the UNION to line up.
	 */
	public static DbOperation getItemsForRecommendedType13(int masterFid, int fId, String attrIds) {
		DbOperation op = new DbOperation(
			"SELECT DS_FacesItems.dictid AS DictID, "
			+ " DS_FacesItems.id AS ID,"
			+ " DS_FacesItems.iAmount AS Amount,"
			+ " DS_FacesItems.ParaText AS Text,"
			+ "  DS_FacesItems.iPrice AS Price,"
			+ " CASE WHEN Results.Value IS NOT NULL THEN Results.Value ELSE 0.0 END AS Stock,"
			+ " CASE WHEN (Results.Value IS NULL OR Results.Value > 0) THEN 1 ELSE 2 END AS Days"
			
			+ " FROM DS_FacesItems"
			+ " LEFT JOIN " 
			+ "("
			+ "    SELECT "
			+ "      docs.fid2 AS ClientID,"
			+ "      items.DictId AS DictID,"
			+ "      items.Id AS ItemID,"
			+ "      SUM(CAST(items.AttrText AS REAL)) AS Value"
			+ "      FROM DS_Orders AS docs"

			+ "    INNER JOIN DS_Orders_Objects_Attributes AS items"
			+ "      ON docs.masterFID = items.MasterFID "
			+ "      AND docs.masterFID = ? "
			+ "      AND docs.orId = items.orID "
			+ "      AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1"
			+ "      AND docs.fID2 = ?"
			+ "      AND items.AttrId IN(" + attrIds + ")"
			+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id )"

			+ " AS Results "
			+ " ON DS_FacesItems.fID = Results.ClientID "
			+ "AND DS_FacesItems.DictID = Results.DictID "
			+ " AND DS_FacesItems.ID = Results.ItemID "
			+ " WHERE DS_FacesItems.fID = ? "
			
			+ "UNION "

			+ "SELECT DS_ObjectsAttributes.dictid, "
			+ " DS_ObjectsAttributes.id, "
			+ "0, "
			+ "null, "
			+ "0, "
			+ "0, "
			+ "0 "
			
			+ "FROM DS_ObjectsAttributes "
			+ "WHERE DS_ObjectsAttributes.attrid = ? "
			+ "AND NOT EXISTS (select * from DS_FacesItems where dictId = DS_ObjectsAttributes.dictId AND id = DS_ObjectsAttributes.Id AND fID = ?) "
		, masterFid, DateUtils.nowDate(), fId
		, 13, 14
		, fId, 994, fId
		);
		
		return op;
	}
	
	/**
	 * Stock is an empty string here, while the other item queries return a number in that column.
	 */
	public static DbOperation getItemsForRecommendedType15(int masterFid, int fId) {
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " \"\" AS Stock "
			

			+ "FROM DS_FacesItems " 
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ?"
		, fId, 1
		);
		
		return op;
	}
	
	public static DbOperation getItemsForDefaultType(int fId) {

		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " 0.0 AS Stock "
			
			+ "FROM DS_FacesItems "
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ? "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID "
		, fId, 1	
		);
		
		return op;
	}

	/**
	 * Same as type 9 but limited to dictionary 1 on both sides. The extra DictId parameter shifts
	 * the bind order, with the 1 coming after fId.
	 */
	public static DbOperation getItemsForDefaultType(int masterFid, int fId, String attrIds) {
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " Results.Value AS Stock "
			
			+ "FROM DS_FacesItems "
			
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
			+ "    FROM DS_Orders AS docs  "
			
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			+ "     AND items.DictId = ? "
			+ "     AND items.AttrId IN( " + attrIds + ") "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ "GROUP BY Id "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ? "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID"
		, masterFid, DateUtils.nowDate(), fId, 1
		, 14, 13
		, fId, 1
		);
		
		return op;
	}
	
	/**
	 * LIMIT 1 has no ORDER BY, so when several later route dates qualify, any one of them may come
	 * back, not necessarily the nearest.
	 */
	public static DbOperation getNextVisitDateFor(int objectId, int clientId) {
		DbOperation op = new DbOperation(
			"SELECT DS_RouteHeaders.RouteDate FROM DS_RouteHeaders "
			+ "INNER JOIN DS_RouteObjects "
			+ "ON DS_RouteHeaders.RouteId = DS_RouteObjects.RouteId "
			+ "AND DS_RouteObjects.DictID = ? "
			+ "AND DS_RouteObjects.ID = ? "
			+ "INNER JOIN DS_RoutePoints "
			+ "ON DS_RoutePoints.RouteId = DS_RouteHeaders.RouteId "
			+ "AND DS_RoutePoints.Fid = ? "
			+ "AND DS_RoutePoints.PDA <> ? "
			+ "WHERE DS_RouteHeaders.RouteDate > ? "
			+ "AND DS_RoutePoints.State <> ? "
			+ "LIMIT 1"
		, 2 
		, objectId 
		, clientId 
		, 1 
		, DateUtils.nowDate() 
		, 8
		);
		
		return op;
	}
	
	/**
	 * Each addText below appends both text and parameters, so the blocks must keep this order:
	 * optional attribute join, the WHERE head, the date filter, then the dimension filter.
	 */
	public static DbOperation getPaymentsSum(boolean showAll, int dimenMode, 
			int dateMode, int dimenId, int excludedOrderId, int agentId, ObjId agentAttribute) {
		// Orders of type 56 are subtracted, and all other included types are added. With no
		// matching rows, SUM returns null rather than 0.
		DbOperation op = new DbOperation("" 
			+ "SELECT SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles "
			+ "ELSE DS_Orders.orSumRoubles END) "
			+ "FROM DS_Orders "
			+ "INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ",
			56
		);
		
		// The attribute join runs only when an attribute is given and its dictionary is not -1.
		// The stored AttrID is negated, so it is compared against the dictionary id.
		if (agentAttribute != null && agentAttribute.getDictId() != -1) {
			op.addText("INNER JOIN DS_DocsAttributes "
			+ "ON DS_DocsAttributes.DocID = DS_Orders.orID "
			+ "AND -DS_DocsAttributes.AttrID = ? "
			+ "AND DS_DocsAttributes.AttrValueID = ? "
			, agentAttribute.getDictId(), agentAttribute.getId());
		} 
		
		// With showAll, types 0 and 15 are also counted, but only when their payment type's ptType
		// is not 0.
		if (showAll) {
			op.addText(""
				+ "INNER JOIN DS_PaymentTypes "
				+ "ON DS_PaymentTypes.ptID = DS_Orders.ptID "
				+ "WHERE DS_Orders.MasterFID = ? "
				+ "AND DS_Orders.orID <> ? "
				+ "AND (DS_Orders.OrdType IN (?, ?) "
				+ "OR (DS_Orders.OrdType IN (?, ?) "
				+ "AND DS_PaymentTypes.ptType <> ?)) "
			, agentId, excludedOrderId
			, 1, 56	
			, 0, 15, 0
			);
		} else {
			op.addText(""
				+ "WHERE DS_Orders.MasterFID = ? "
				+ "AND DS_Orders.orID <> ? "
				+ "AND DS_Orders.OrdType IN (?, ?) "
			, agentId, excludedOrderId
			, 1, 56
			);
		}
		
		// Any dateMode other than 0, 1 or 2 adds no state or date filter at all.
		switch (dateMode) {
		case 0:
			op.addText(""
				+ "AND DS_Orders.fstate = ? "
			, 7
			);
			break;
		case 1:
			// In this mode the order must also have an empty or null DocID.
			op.addText(""
				+ "AND DS_Orders.fstate in (?, ?, ?) "
				+ "AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) "
			, 5, 7, 15
			);
			break;
		case 2:
			op.addText(""
				+ "AND DS_Orders.fstate in (?, ?, ?) "
				+ "AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 "
			, 5, 7, 15, DateUtils.nowDate()
			);
			break;
		default:
			break;
		}
		
		// Any dimenMode other than 0, 1 or 2 leaves the sum unfiltered by client, hierarchy or
		// legal entity.
		switch (dimenMode) {
		case 0:
			op.addText(""
				+ "AND DS_Faces.fID = ? "
			, dimenId
			);
			break;
		case 1:
			op.addText(""
				+ "AND DS_Faces.fhID = ? "
			, dimenId
			);
			break;
		case 2:
			op.addText(""
				+ "AND DS_Orders.fjpID = ? "
			, dimenId
			);
			break;
		default:
			break;
		}

		return op;
	}

	public static DbOperation getDocumentAttributeAccessibilityConditions() {
		
		// BeginDate is inclusive and EndDate exclusive. Both are checked against the same moment,
		// passed twice.
		DbOperation op = new DbOperation("" 
			+ "SELECT ID, Priority "		
			+ "FROM DS_SalesRules "
			+ "WHERE TypeID = ? "
			+ "AND BeginDate <= ? "
			+ "AND EndDate > ? "
			+ "ORDER BY Priority DESC"
		, 40000115 
		, DateUtils.now(), DateUtils.now()
		);

		return op;
	}
	
	public static DbOperation getConditionObjects(int id) {
		DbOperation op = new DbOperation(
			"SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault "
			+ "FROM DS_SalesRulesObjects "
			+ "WHERE RuleID = ? AND ObjDictID = ?"
		, id, 10
		);
		
		return op;		
	}
	
	/**
	 * valueTypes and valueIds are read pairwise by index, so valueIds needs at least as many
	 * entries as valueTypes. valueTypes must not be empty, or the WHERE below is left with no
	 * condition and the IN list is empty.
	 */
	public static DbOperation getDiscountRules(boolean presetValueRules, 
			ArrayList<Integer> valueTypes, ArrayList<Integer> valueIds) {
		
		// Evaluated is 1 when every condition of the rule (c1) found a counterpart among the
		// conditions tied to the given types (c2), and 0 otherwise.
		DbOperation op = new DbOperation(
	 		"SELECT "
			+ "    DS_Salesrules.ID AS ID, "
			+ "    DS_Salesrules.Comment AS Comment, "
			+ "    DS_Salesrules.Priority AS Priority, "
			+ "    DS_Salesrules.Flags AS Flags, "
			+ "    (CASE WHEN Groups.ID IS NULL THEN -1 ELSE Groups.ID END) AS GroupID, "
			+ "    (CASE WHEN Groups.Priority IS NULL THEN ds_salesrules.Priority ELSE Groups.Priority END) AS GroupPriority, "
			+ "    (CASE WHEN Groups.Flags IS NULL THEN ds_salesrules.Flags ELSE Groups.Flags END) AS GroupFlags, "
			+ "    Rules.Evaluated "
			+ "FROM DS_Salesrules "
			+ "INNER JOIN ("
			
			// Нам нужно получить группы правил и отдельные правила, которые 
			// подходят по условиям, учитывая номенклатурные справочники, в рамках
			// одной группы. Для этого выбираем счетчик условий тех правил, которые
			// удовлетворяют условиям, и сравниваем с общим количеством условий.
			
			// Считаем все условия для каждого правила...
			+ " SELECT ID, COUNT(c1.TypeID) = COUNT(c2.TypeID) AS Evaluated from DS_SalesRules "
			+ "LEFT JOIN DS_SalesRulesConditions AS c1 "
			+ "ON DS_SalesRules.ID = c1.RuleID "
			);
		// ...и выбираем данные, которые обладают условиями
		op.addText("LEFT JOIN (");
		op.addText(" SELECT * from DS_SalesRulesConditions srd WHERE ");
		// Учитываем все условия типов с одним и разными значениями параметров,
		// отсюда непонятности с синтаксисом выборки
		
		for (int i = 0; i < valueTypes.size();++i) {
			// Each pair becomes one bracketed condition, and OR goes only between pairs. Two pairs
			// give "(..) OR (..)".
			op.addText("(srd.TypeID = ? AND srd.ObjID = ?)", valueTypes.get(i), valueIds.get(i));
			if (i != valueTypes.size() - 1)
				op.addText(" OR ");
			
		}
			
		// Only conditions of Type 0 without flag bit 1 set are matched here. The same two values
		// are bound again in the next join.
		op.addText(// Учитываем правила, подходящие всем условиям
			") AS c3 ON c1.RuleID = c3.RuleID "
			+ "AND c1.typeID = c3.typeID "
			+ "AND c1.Type = c3.Type AND c1.Type = ? "
			+ "AND c1.Flags = c3.Flags "
			+ "AND c1.Flags & ? = 0 "
			, 0, 1
		);
		
		op.addText(// Учитываем все условия для всех типов
			"LEFT JOIN DS_SalesRulesConditions AS c2 "
			+ "ON DS_SalesRules.ID = c2.RuleID "
			+ "AND c1.Type = c2.Type AND c1.Type = ? "
			+ "AND c1.Flags = c2.Flags "
			+ "AND c1.Flags & ? = 0 "
			, 0, 1
		);

		// c2 is limited to the supplied types. This is why a rule with a condition on some other
		// type ends up with fewer c2 than c1 rows.
		op.addIn("AND c2.TypeID ", valueTypes);
			
		// A rule qualifies when every c2 condition matched a supplied value (c2 = c3 counts).
		// Rules of type 40000071 with flag 64 set are skipped. presetValueRules switches between
		// ValueTypeID = 3 and <> 3.
		op.addText(
			"WHERE DS_SalesRules.TypeID = ? "
			+ "AND (DS_SalesRules.Flags & ? = 0) "
			+ "AND DS_SalesRules.ValueTypeID "
			+ (presetValueRules ? " = ? " : " <> ? ")
			// Правило должно быть действительным
			+ "AND DS_SalesRules.BeginDate <= julianday() "
			+ "AND DS_SalesRules.EndDate > julianday() "
			// Группируем правила друг под другом
			+ "GROUP BY  DS_Salesrules.ID "
			// Пропускаем все условия, кроме тех, к которым проверяем
			+ "HAVING COUNT(c2.TypeID) == COUNT(c3.TypeID) "
			// c порядке следования добавляем правила, не имеющие условий
			+ "AND COUNT(c1.TypeID) >= COUNT(c2.TypeID) "
			// Закрываем внутреннюю скобку
			+ ") "
			// Выбираем нужные данные для правил И групп правил 
			+ "as Rules "
			// Соединяем по столбцу id
			+ "ON DS_Salesrules.id = Rules.id "
			+ "LEFT JOIN DS_SalesRules AS Groups "
			+ "ON Groups.ID = DS_SalesRules.FatherSrID "
			+ "ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC" 
		, 40000071, 
		64, 3);
		
		return op;
	}
	
	public static DbOperation getRuleConditions(int ruleId) {
		// av is joined only when flag bit 1 marks the condition's ObjID as an attribute value.
		// Otherwise AttrID comes back null.
		DbOperation op = new DbOperation(
			"SELECT "
			+ "src.Type, " 	//0 тип условия
			+ "src.TypeID, " 	//1 ID справочника
			+ "src.Flags, " 	//2 флаги условия
			+ "av.AttrID, " 	//3 ID справочника атрибутов, если поле является атрибутом объекта
			+ "src.ObjID, " 	//4 ID параметра (товар или атрибут)
			+ "src.Value, " 	//5 значение константа
			+ "src.HistoryType, " //6 Тип условия на периоде
			+ "src.HistoryValue, " //7 Количество периодов
			+ "sr.BeginDate as RuleStartDate " //8 дата начала действия правила
			
			+ "FROM DS_SalesRulesConditions src "
			// Выбираем тип значения условия ...
			+ "LEFT JOIN DS_AttributesValues av "
			// ... если это атрибут
			+ "ON (src.Flags & ?) <> 0 "
			+ "AND av.AttrValueID = src.ObjID "
			+ "LEFT JOIN DS_SalesRules sr "
			+ "ON sr.ID = src.RuleID "
			+ "WHERE src.RuleID = ? "
			+ "ORDER BY src.Type, src.TypeID"
		,1 
		,ruleId 
		);	
		
		return op;
	}
	
	public static DbOperation getDiscountValues(int ruleId) {
		DbOperation op = new DbOperation(
				"SELECT " +
					"\tDS_SalesRules.ValueTypeID AS ValueTypeID, " +
					"\tDS_SalesRules.Flags AS Flags, " +
					"\tDS_SalesRulesObjects.ObjDictID, " +
					"\tDS_SalesRulesObjects.ObjID, " +
					"\tDS_SalesRulesObjects.ValueMin, " +
					"\tDS_SalesRulesObjects.ValueMax, " +
					"\tDS_SalesRulesObjects.ValueDefault " +
					"FROM DS_SalesRulesObjects " +
					"INNER JOIN DS_SalesRules " +
					"ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
					"WHERE DS_SalesRulesObjects.RuleID = ? "
				, ruleId
		);
				
		
		return op;
	}
}
