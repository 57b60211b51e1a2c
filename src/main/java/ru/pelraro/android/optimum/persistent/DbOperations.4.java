package ru.pelraro.android.optimum.persistent;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Factory methods for {@link DbOperation} queries: product attribute filters,
 * price list lookups, agent attributes, stores and recommended item queries.
 */
public class DbOperations {

	/**
	 * Returns attributes whose system flag has bit 2048 set and that are attached to dictionary 1;
	 * when clientId is nonzero, also those from the client's latest order of type 105 in state 15.
	 */
	public static DbOperation getProductsAttributesForFilter(int clientId) {

		DbOperation operation = new DbOperation(
			"SELECT DISTINCT "
				+ "	DS_Attributes.attrID AS AttrID, "
				+ "	DS_Attributes.attrName AS AttrName, "
				+ "	DS_attributes.attrShortName AS AttrShortName, "
				+ "	DS_Attributes.attrTypeId AS AttrTypeID, "
				+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
				+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
				+ "	DS_Attributes.Sort AS Sort "
				+ "FROM DS_ObjectsAttributes "
				+ "INNER JOIN DS_Attributes ON (DS_Attributes.AttrSystemFlag & ? <> 0) AND DS_Attributes.AttrID = DS_ObjectsAttributes.AttrID "
				+ "WHERE DS_ObjectsAttributes.DictID = ?",
			Integer.valueOf(2048), Integer.valueOf(1));

		// UNION rather than UNION ALL, so an attribute present in both sources appears once.
		if (clientId != 0) {
			String query = " UNION SELECT "
				+ "	DS_Attributes.attrID AS AttrID, "
				+ "	DS_Attributes.attrName AS AttrName, "
				+ "	DS_attributes.attrShortName AS AttrShortName, "
				+ "	DS_Attributes.attrTypeId AS AttrTypeID, "
				+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
				+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
				+ "	DS_Attributes.Sort AS Sort "
				+ " FROM ( "
				+ "SELECT orID, MasterFID "
				+ "FROM DS_Orders "
				+ "WHERE DS_Orders.OrdType = ? "
				+ "AND DS_Orders.fState = ? "
				+ " AND DS_Orders.FID2 = ? "
				+ "ORDER BY DS_Orders.orDate DESC "
				+ "LIMIT 1 "
				+ ") AS Orders "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+ " INNER JOIN DS_Attributes "
				+ " ON DS_Attributes.attrID = Attr.attrID "
				+ " WHERE Attr.DictID = ?";

			operation.addText(query, Integer.valueOf(105), Integer.valueOf(15),
				Integer.valueOf(clientId), Integer.valueOf(1));
		}

		return operation;
	}

	/**
	 * Builds a list of (DictID, ID) pairs carrying the given attribute; clientId 0 skips the union
	 * with the client's latest order.
	 */
	public static DbOperation getProductsAttributesFilterValues(int attrId, int valueId,
	                                                            int clientId) {

		DbOperation operation = new DbOperation("SELECT DictID, ID "
			+ "FROM DS_ObjectsAttributes " + "WHERE AttrID = ? ", Integer.valueOf(attrId));

		// valueId -1 matches any attribute value
		if (valueId != -1) {
			operation.addText("AND AttrValueID = ? ", Integer.valueOf(valueId));
		}

		if (clientId != 0) {
			String query = " UNION SELECT Attr.dictId, Attr.id "
				+ " FROM ( SELECT orID, MasterFID FROM DS_Orders "
				+ "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
				+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 ) AS Orders "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+ " WHERE Attr.AttrID = ? ";

			operation.addText(query, Integer.valueOf(105), Integer.valueOf(15),
				Integer.valueOf(clientId), Integer.valueOf(attrId));

			// The same valueId -1 wildcard applies to the order-attribute branch, keeping both
			// halves of the union filtered alike.
			if (valueId != -1) {
				operation.addText(" AND Attr.attrValueId = ? ", Integer.valueOf(valueId));
			}
		}

		// ORDER BY is appended last so it applies to the whole union, not only its second half.
		operation.addText(" ORDER BY DictID, ID");

		return operation;
	}




	public static DbOperation getProductsPriceListFilterValues(int plId) {

		DbOperation operation = new DbOperation(
			"SELECT ?, DS_Items_Prices.iID "
				+ "FROM DS_Items_Prices "
				+ "WHERE DS_Items_Prices.plID = ? "
				+ "ORDER BY DS_Items_Prices.iID", 1, Integer.valueOf(plId));

		return operation;
	}

	/**
	 * For each item it finds the highest priority among price list bindings for fid or the common
	 * face -1, keeps only items whose binding to plId reaches that priority, and requires a price
	 * row in that list. ItemID -1 in a binding matches every item; ItemDictId 3, 4 and 1 match by
	 * category, group and item id.
	 */
	public static DbOperation getProductsPriceListFilterValues(int fid,int plId) {

		// Arguments bind as DictID 1, then the face pair (-1, fid) for the priority subquery, then
		// (-1, fid) and plId for the price list subquery.
		DbOperation operation = new DbOperation(
				" SELECT distinct  ? AS DictID,  items_pricelists.item_id as ID " +
				"  FROM\t    (SELECT     items.id as item_id,    max(Priority) as max_itemprice_priority_for_client " +
				"   	FROM DS_Faces_PriceLists as faces_prices " +
				"   inner join     (SELECT      itId as cat_id " +
				"     ,it2Id as group_id " +
				"     ,iId as id " +
				"     FROM DS_Items " +
				"     ) as items " +
				"   on faces_prices.fId in (?, ?) " +
				"   and faces_prices.ItemId = case   " +
				"   \t\t\t\t\t\t  when faces_prices.ItemId = -1 then faces_prices.ItemId " +
				"                              when faces_prices.ItemDictId = 3 then items.cat_id " +
				"                              when faces_prices.ItemDictId = 4 then items.group_id " +
				"                              when faces_prices.ItemDictId = 1 then items.id " +
				"                              end " +
				"   group by item_id 	" +
				"	) as  items_priority 	" +
				"	inner join 	" +
				"    (SELECT " +
				"     items.id as item_id " +
				"     ,faces_prices.plId as price_id " +
				"     ,max(faces_prices.Priority) as max_itemprice_priority_for_client " +
				"     FROM  DS_Faces_PriceLists as faces_prices " +
				"      inner join  " +
				"       ( SELECT " +
				"        itId as cat_id " +
				"        ,it2Id as group_id " +
				"        ,iId as id " +
				"         from DS_Items  " +
				"       ) as items " +
				"     on faces_prices.fId in (?, ?) " +
				"     and faces_prices.plId = ? " +
				"     and faces_prices.ItemId = case  " +
				"                               when faces_prices.ItemId = -1 then faces_prices.ItemId " +
				"                               when faces_prices.ItemDictId = 3 then items.cat_id  " +
				"                               when faces_prices.ItemDictId = 4 then items.group_id    " +
				"                               when faces_prices.ItemDictId = 1 then items.id  " +
				"                      	        end " +
				"     group by item_id ,faces_prices.plId	 " +
				"     ) as items_pricelists  " +
				"    on items_priority.item_id = items_pricelists.item_id  " +
				"    and items_priority.max_itemprice_priority_for_client = items_pricelists.max_itemprice_priority_for_client 	" +
				" inner join DS_Items_Prices  " +
				"    on DS_Items_Prices.plId = items_pricelists.price_id  " +
				"    and DS_Items_Prices.iID = items_pricelists.item_id ",
				Integer.valueOf(1), Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(plId));

		return operation;
	}


	public static DbOperation getAgentAttribute(int agentId, int attrId) {

		return new DbOperation("SELECT  "
			+ "DS_FacesAttributes.AttrValueID, "
			+ " DS_FacesAttributes.AttrText AS AttrValueName, "
			+ " CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag "
			+ "FROM DS_FacesAttributes "
			+ "LEFT JOIN DS_AttributesValues ON DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID "
			+ "AND DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
			+ "WHERE DS_FacesAttributes.fID = ? " + "AND DS_FacesAttributes.AttrID = ? ",
			Integer.valueOf(agentId), Integer.valueOf(attrId));
	}


	/**
	 * The union adds a pseudo-warehouse with id -1 named commonStoreCaption, so stock stored under
	 * id -1 is listed under that caption.
	 */
	public static DbOperation getStores(String commonStoreCaption) {

		DbOperation o = new DbOperation(
			"SELECT DISTINCT"
				+ " DS_StoresAmounts.StoreID AS fID, "
				+ "Warehouse.Name AS fName "
				+ "FROM DS_StoresAmounts "
				+ "INNER JOIN "
				+ "( SELECT DS_Faces.fID AS ID, DS_Faces.fShortName AS Name "
				+ "FROM DS_Faces " + "WHERE DS_Faces.fType = ? "
				+ "UNION SELECT ? AS ID, ? AS Name) AS Warehouse "
				+ "ON Warehouse.ID = DS_StoresAmounts.StoreID", Integer.valueOf(6), Integer.valueOf(-1),
				commonStoreCaption);

		return o;
	}

	public static DbOperation getPriceLists() {

		return new DbOperation(
			"SELECT plID, plName, 0 AS plSummary, ? AS plItemDictID, ? AS plItemID, ? AS plPriority "
				+ "FROM DS_PriceLists ", Integer.valueOf(-1), Integer.valueOf(-1),
			Integer.valueOf(-1));
	}

	/**
	 * fID -1 binds bindings common to all faces alongside those of the client and the agent; rows
	 * are ordered so the highest priority comes first within each item dictionary and item.
	 */
	public static DbOperation getExpletivePriceLists(int clientId,
	                                                 int agentId) {

		DbOperation operation = new DbOperation(
			"SELECT DS_PriceLists.plID AS plID, "
				+ "DS_PriceLists.plName AS plName, "
				+ "0 as plSummary ,"
				+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, "
				+ "DS_Faces_PriceLists.ItemID AS plItemID, "
				+ "DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_PriceLists "
				+ "INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "AND DS_Faces_PriceLists.fID IN (?, ?, ?) "
				+ "GROUP BY DS_Faces_PriceLists.plID, plItemDictID, plItemID, plPriority "
				+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
			-1, clientId, agentId);

		return operation;
	}

	public static DbOperation getExcludingPriceLists(int clientId) {

		DbOperation operation = new DbOperation(
			"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
				+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, "
				+ "DS_Faces_PriceLists.ItemID AS plItemID, "
				+ "DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_PriceLists INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "GROUP BY DS_PriceLists.plID, plItemDictID, plItemID, plPriority "
				+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
			-1, clientId);

		return operation;
	}

	/**
	 * Summary price lists are attribute values of attribute 892 referenced through PriceGroup; the
	 * binding columns are filled with -1 since a summary row has no single binding.
	 */
	public static DbOperation getSummaryPriceLists(int id, int hId) {

		DbOperation o = new DbOperation(
			"SELECT DISTINCT DS_AttributesValues.AttrValueID AS plID, "
				+ " DS_AttributesValues.AttrValueName AS plName, "
				+ " 1 as plSummary, "
				+ " ? AS plItemDictID, "
				+ " ? AS plItemID, "
				+ " ? AS plPriority "
				+ " FROM DS_PriceLists "
				+ " INNER JOIN DS_Faces_PriceLists "
				+ " ON DS_PriceLists.plID = DS_Faces_PriceLists.plID "
				+ " INNER JOIN DS_AttributesValues "
				+ " ON DS_Faces_PriceLists.PriceGroup = DS_AttributesValues.AttrValueID "
				+ " WHERE DS_Faces_PriceLists.fID IN (?, ?, ?) "
				+ "AND DS_AttributesValues.AttrID = ?",

			Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(-1),
			Integer.valueOf(id), Integer.valueOf(hId), Integer.valueOf(892));

		return o;
	}

	/**
	 * The text is left open after the first ON clause so the branches below finish the second
	 * SELECT and close the outer parenthesis. Both branches must bind ItemDictID 3 before the face
	 * pair and group, in that order.
	 */
	public static DbOperation getPriceGroupPriceLists(int fid, int group,
	                                                  Collection<ObjId> restrictions) {

		DbOperation operation = new DbOperation(
				"Select * from ( select   DS_PriceLists.plID AS plID, "
				+ " DS_PriceLists.plName AS plName, "
				+ " DS_Faces_PriceLists.Priority AS plPriority, "
				+ " DS_Items_Prices.iID AS ProductID, "
				+ " DS_Items_Prices.CostRoubles AS Price "
				+ " from DS_Faces_PriceLists "
				+ "		 INNER JOIN DS_Items_Prices "
				+ "		 ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "		 AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "		 AND DS_Faces_PriceLists.PriceGroup = ? "
				+ "		 AND DS_Faces_PriceLists.ItemID = ? "
				+ "		 INNER JOIN DS_PriceLists "
				+ "		 ON DS_Items_Prices.plID = DS_PriceLists.plID "
				+ "		 UNION "
				+ "		 SELECT DISTINCT "
				+ "		 DS_PriceLists.plID AS plID, "
				+ "		 DS_PriceLists.plName AS plName,  DS_Faces_PriceLists.Priority AS plPriority, "
				+ "		 DS_Items_Prices.iID AS ProductID, "
				+ "		 DS_Items_Prices.CostRoubles AS Price "
				+ "		 FROM DS_Faces_PriceLists "
				+ "		 INNER JOIN DS_Items_Prices "
				+ "		 ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "		 INNER JOIN DS_Items "
				+ "		 ON DS_Items.iID = DS_Items_Prices.iID "
				+ "		 AND DS_Items.itID = DS_Faces_PriceLists.ItemID ",
				Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(group),
				Integer.valueOf(-1));
		// A null or empty collection takes the else branch, which adds no ItemID restriction, so
		// every category is considered.
		if ((restrictions != null) && !restrictions.isEmpty()) {
			operation.addText(" AND DS_Faces_PriceLists.ItemDictID = ? ",
				Integer.valueOf(3));
			ArrayList<Integer> ids = new ArrayList<>(restrictions.size());

			for (ObjId obj : restrictions) {
				ids.add(Integer.valueOf(obj.getId()));
			}

			// Only the category ids are collected; the ObjId dictionary part is not used since
			// ItemDictID is already fixed to 3.
			operation.addIn(" AND DS_Faces_PriceLists.ItemID ", ids);
			operation.addText(" INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) "
					+ "AND PriceGroup = ?)", Integer.valueOf(-1), Integer.valueOf(fid),
				Integer.valueOf(group));
		} else {
			operation.addText(" AND DS_Faces_PriceLists.ItemDictID = ? "
					+ " INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) "
					+ "AND PriceGroup = ?)", Integer.valueOf(3),
				Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(group));
		}

		return operation;
	}

	/**
	 * An item matches a binding either through its category, with ItemDictID 3, or through a
	 * binding whose ItemID is -1 that applies to every item.
	 */
	public static DbOperation getItemPriceLists(int iId, int fId,
	                                            int group) {

		DbOperation o = new DbOperation(
			"SELECT  "
				+ "DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
				+ "? AS plItemDictID, ? AS plItemID, DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_Faces_PriceLists "
				+ "INNER JOIN DS_Items ON  (DS_Items.itID = DS_Faces_PriceLists.ItemID  AND DS_Faces_PriceLists.ItemDictID = ?  AND DS_Items.iid = ?) "
				+ "OR  (DS_Faces_PriceLists.ItemID = ?) "
				+ "INNER JOIN DS_Items_Prices ON  DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ " AND DS_Items.iid = DS_Items_Prices.iid "
				+ "INNER JOIN DS_PriceLists ON  DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "WHERE DS_Faces_PriceLists.fid in(?, ?) "
				+ " AND DS_Faces_PriceLists.PriceGroup = ? "
				+ " ORDER BY DS_Faces_PriceLists.Priority DESC", Integer.valueOf(-1),
			Integer.valueOf(-1), Integer.valueOf(3), Integer.valueOf(iId), Integer.valueOf(-1),
			Integer.valueOf(-1), Integer.valueOf(fId), Integer.valueOf(group));

		return o;
	}

	/**
	 * Returns every DictID 1 or 5 entry of DS_FacesItems for the client with a status taken from
	 * today's documents by this agent, or defaultStatusID when no such document row exists.
	 */
	public static DbOperation getItemsForRecommendedType10(int agentId,
	                                                       int clientId,
	                                                       int defaultStatusID) {

		DbOperation dbo = new DbOperation(
			"SELECT "
				+ " DS_FacesItems.dictID AS DictID, "
				+ " DS_FacesItems.ID AS ID, "
				+ " DS_FacesItems.iAmount AS Amount, "
				+ " DS_FacesItems.ParaText AS Text, "
				+ " DS_FacesItems.iPrice AS Price, "
				+ " 0.0 AS Stock, "
				+ " (CASE WHEN Results.ValueID IS NULL THEN ? "
				+ "ELSE Results.ValueID END) AS StatusID "
				+ "FROM DS_FacesItems "
				+ " LEFT JOIN ( "
				+ "  SELECT "
				+ "     docs.fid2 AS ClientID, "
				+ "    items.DictId AS DictID, "
				+ "    items.Id AS ItemID, "
				+ "    items.AttrValueID AS ValueID "
				+ "    FROM DS_Orders AS docs "
				+ "  INNER JOIN DS_Orders_Objects_Attributes AS items "
				+ "     ON docs.masterFID = items.MasterFID "
				+ "     AND docs.masterFID = ? "
				+ "     AND docs.orId = items.orID "
				+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
				+ "     AND docs.fID2 = ? "
				+ "     AND items.AttrId = ? "
				+ "     AND docs.fState NOT IN (?, ?)"
				+
				") AS Results ON DS_FacesItems.fID = Results.ClientID "
				+ "AND DS_FacesItems.DictID = Results.DictID AND DS_FacesItems.ID = Results.ItemID "
				+ "WHERE DS_FacesItems.fID = ? "
				+ "AND DS_FacesItems.DictID IN (?, ?) "
				+ "ORDER BY DictID, ID",
			Integer.valueOf(defaultStatusID), Integer.valueOf(agentId), DateUtil.nowDate(),
			Integer.valueOf(clientId), Integer.valueOf(912),
			Integer.valueOf(14), Integer.valueOf(13),
			Integer.valueOf(clientId), Integer.valueOf(1),
			Integer.valueOf(5));

		return dbo;
	}

	/**
	 * distributionFields is spliced directly into the IN list rather than bound, so it must
	 * already be a valid comma-separated list of attribute ids; an empty string produces an empty
	 * IN list.
	 */
	public static DbOperation getItemsForRecommendedType9(int agentId,
	                                                      int clientId, String distributionFields) {

		DbOperation o = new DbOperation(
			"SELECT "
				+ " DS_FacesItems.dictID AS DictID, "
				+ " DS_FacesItems.ID AS ID, DS_FacesItems.iAmount AS Amount, "
				+ " DS_FacesItems.ParaText AS Text, "
				+ " DS_FacesItems.iPrice AS Price, "
				+ " Results.Value AS Stock " +
				"FROM DS_FacesItems "
				+ "LEFT JOIN ( "
				+ "  SELECT "
				+ "     docs.fid2 AS ClientID, "
				+ "    items.DictId AS DictID, "
				+ "    items.Id AS ItemID, "
				+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
				+ "    FROM DS_Orders AS docs " +
				"  INNER JOIN DS_Orders_Objects_Attributes AS items "
				+ "     ON docs.masterFID = items.MasterFID "
				+ "     AND docs.masterFID = ? "
				+ "     AND docs.orId = items.orID "
				+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
				+ "     AND docs.fID2 = ? "
				+ "     AND items.AttrId IN( "
				+ distributionFields
				+ ") "
				+ "     AND docs.fState NOT IN (?, ?) GROUP BY Id "
				+ ") AS Results "
				+ "ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
				+ "AND DS_FacesItems.ID = Results.ItemID "
				+ "WHERE DS_FacesItems.fID = ? "
				+ "AND DS_FacesItems.DictID IN (?, ?) "
				+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ",
			Integer.valueOf(agentId), DateUtil.nowDate(), Integer.valueOf(clientId),
			Integer.valueOf(14), Integer.valueOf(13),
			Integer.valueOf(clientId), Integer.valueOf(1),
			Integer.valueOf(5));

		return o;
	}

	public static DbOperation getItemsForRecommendedType17(int agentId,
	                                                       int clientId, int positiveExID) {

		// The agent attribute flag decides the MasterFID test in the "orders" subquery: when true
		// only documents whose MasterFID equals agentId match, otherwise only documents from other
		// masters match. Both branches bind exactly one placeholder, so the argument list below
		// stays the same either way.
		boolean useAgent = Persons.getAgentAttributeBoolean(1702);

		// Placeholders bind in text order: two pairs for the InChecker and InCurrent subqueries,
		// then clientId, then the date-matched order subquery, then the current-day subquery led
		// by the current date. Reordering any appended fragment requires reordering the arguments
		// to match.
		DbOperation dbo = new DbOperation(
			new StringBuilder()
				.append("SELECT ")
				// items
				.append("items.DictID AS DictID, items.ID AS ID, items.iAmount AS Amount, items.iPrice AS Price, items.ParaText AS Text, 0.0 AS Stock, ")
				.append("CASE WHEN orders.orID is NULL THEN ")
				.append("-1 ")
				.append("ELSE ")
				.append("(select COUNT(*) > 0 from ")
				.append("(select * from DS_Orders_Objects_Attributes where orID=orders.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa ")
				.append("LEFT JOIN DS_Attributes attr ON ooa.AttrID = attr.AttrID ")
				.append("AND attr.AttrTypeID = ?) ")
				.append("END AS InChecker, ")
				.append("CASE WHEN ordersCurr.orID is null THEN ")
				.append("-1 ")
				.append("ELSE ")
				.append("(select COUNT(*) > 0 from ")
				.append("(select * from DS_Orders_Objects_Attributes where orID=ordersCurr.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa ")
				.append("LEFT JOIN DS_Attributes attr ON ooa.AttrID = attr.AttrID ")
				.append("AND attr.AttrTypeID = ?) ")
				.append("END AS InCurrent ")
				//end items
				//from
				.append(" FROM (select  * from DS_FacesItems items where FID = ?) AS items ")
				//doc on the date stored in the item text
				.append("LEFT JOIN (select MAX(orDate), * from DS_Orders where OrdType = ? " +
					"AND MasterFID ").append(useAgent ? " = ?" : " <> ?")
				.append("AND fState NOT IN (?, ?) GROUP BY DATE(orDate), fID2")
				.append(") AS orders ON items.fID = orders.fID2 AND SUBSTR(ParaText, 21, 10) = DATE(orders.orDate) ")
				//doc in the current day
				.append("LEFT JOIN (select MAX(orDate), * from DS_Orders " +
					"where DATE(?) = DATE(orDate) AND OrdType = ? AND MasterFID = ? " +
					"AND fState NOT IN (?, ?) GROUP BY DS_Orders.fID2)" +
					"AS ordersCurr ON items.fID = ordersCurr.fID2 ").toString(),
			Integer.valueOf(positiveExID), Integer.valueOf(1),
			Integer.valueOf(positiveExID), Integer.valueOf(1), Integer.valueOf(clientId),
			Integer.valueOf(201), Integer.valueOf(agentId),
			Integer.valueOf(13), Integer.valueOf(14), DateUtil.nowDate(),
			Integer.valueOf(201), Integer.valueOf(agentId),
			Integer.valueOf(13), Integer.valueOf(14));

		return dbo;
	}
}
