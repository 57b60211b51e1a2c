package ru.pelraro.android.optimum.logic.persistent;

import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DbOperations {
	/**
	 * Последние документы клиента с количеством связанных накладных и суммой по заданному товару.
	 * @param clientId
	 * @param agentId
	 * @param itemId
	 * @param limit
	 * @param ascending порядок сортировки по дате документа
	 * @param excludeToday исключить документы за сегодня
	 * @return
	 */
	public static DbOperation getLastInvoicesDoc(int clientId, int agentId, int itemId, int limit,
			boolean ascending, boolean excludeToday)
	{
		// The three joins are LEFT so a document with no linked invoices still returns a row with
		// OrderCount 0 and a null Amount; the item filter sits in the join condition, not in
		// WHERE, for the same reason.
		return new DbOperation("SELECT Orders.orID, SUM(DS_Orders_Items.Amount) AS Amount, count(Invoices.orId) AS OrderCount"
				+ " FROM DS_Orders AS Orders"
				+ " LEFT JOIN DS_Orders as Invoices ON Orders.orID = Invoices.MasterOrderId AND Invoices.OrdType in (?, ?)"
				+ " LEFT JOIN DS_Orders_Items ON Invoices.orId = DS_Orders_Items.orId AND Invoices.masterFId = DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ?"
				+ " WHERE Orders.ordType = ? AND Orders.fState NOT IN (?, ?, ?, ?) AND Orders.fid2 = ? AND Orders.masterFID = ?"
				+ " AND (CAST((Orders.orDate - ?) AS INT) <> 0)"
				+ " GROUP BY Orders.orID ORDER BY Orders.orDate "
				+ (ascending ? "ASC" : "DESC") + " LIMIT ?;",
				1, 2,
				itemId,
				0,
				8, 2, 5, 13,
				clientId,
				agentId,
				excludeToday ? DateUtils.nowDate() : 0,
				limit);
	}

	public static DbOperation getDocumentByNumber(String number)
	{
		// The CASE takes the number of the linked master document and falls back to the debt
		// document number when no master row is found.
		DbOperation documents = new DbOperation("SELECT" + "  DS_Orders.orID," + "  DS_Orders.MasterFid,"
				+ "  DS_Orders.orNumber," + "  DS_Orders.orDate," + "  DS_Orders.orSumRoubles,"
				+ "  DS_Orders.fState," + "  DocTypes.DocTypeName," + "  Client.fShortName,"
				+ "  Client.fAddress," + "  Agent.fShortName," + "  DS_Orders.OrdType,"
				+ "  DS_Orders.orShippingDate,"
				+ "  CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END,"
				+ "  DS_Orders.orShippingDateEnd  -1,"
				+ "  sr.Id AS PromotionId,"
				+ "  sr.Comment AS PromotionName "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_SalesRulesDocuments srd ON "
				+ "  srd.MasterFID = DS_Orders.MasterFID AND "
				+ "  srd.orID =  DS_Orders.orID "
				+ " LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? " +
				" WHERE DS_ORDERS.fState NOT IN (?,?) AND " +
				" DS_ORDERS.OrdType NOT IN (?, ?, ?, ?) AND " +
				" (DocTypes.DocAttrFlag & ?)=0 AND replace(DS_Orders.orNumber, '/', '')=?",
				0, 0,
				56,
				13,
				14,
				9, 105, 104, 234,
				512,
				number);
		// ORDER BY is appended after the WHERE so it always comes last in the statement.
		documents.addText("ORDER BY DS_ORDERS.orDate");
		return documents;
	}

	public static DbOperation getShipment(int masterOrderId)
	{
		DbOperation deliveries = new DbOperation("SELECT" + "  DS_Orders.orID," + "  DS_Orders.MasterFid,"
				+ "  DS_Orders.orNumber," + "  DS_Orders.orDate," + "  DS_Orders.orSumRoubles,"
				+ "  DS_Orders.fState," + "  DocTypes.DocTypeName," + "  Client.fShortName,"
				+ "  Client.fAddress," + "  Agent.fShortName," + "  DS_Orders.OrdType,"
				+ "  DS_Orders.orShippingDate,"
				+ "  CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END,"
				+ "  DS_Orders.orShippingDate,"
				+ "  -1,"
				+ "  sr.Id AS PromotionId,"
				+ "  sr.Comment AS PromotionName "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_SalesRulesDocuments srd ON "
				+ "  srd.MasterFID = DS_Orders.MasterFID AND "
				+ "  srd.orID =  DS_Orders.orID "
				+ " LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? " +
				" WHERE DS_ORDERS.fState NOT IN (?,?) AND " +
				" DS_ORDERS.OrdType IN (?) AND " +
				" (DocTypes.DocAttrFlag & ?)=0 AND DS_Orders.MasterOrderID=?", 
				0,0,
				56,
				13,
				14,
				374,
				512,
				masterOrderId);
		// Appended last, after all conditions, so the clause stays at the end of the statement.
		deliveries.addText("ORDER BY DS_ORDERS.orDate");
		return deliveries;
	}
	/**
	 * 
	* <p>Title: getActionsItems</p>
	* <p>Description: возвращает список iid
	* для переданного списка акций</p> 
	* @param attrIds
	* @return
	 */
	public static DbOperation getActionsItems (List<Integer> attrIds) {
		// The SQL ends in "where" and is completed by addIn, so addIn must follow before the
		// operation is run.
		DbOperation dbParts = new DbOperation (
				" select items.iid, objects.attrvalueid from ds_items as items " +
				" inner join ds_objectsattributes as objects on items.iid = objects.id where ");

		// attrIds supplies the IN list that finishes the WHERE clause started above.
		dbParts.addIn(" attrvalueid ",attrIds);
		return dbParts;
	}
	
	/**
	 * 
	* <p>Title: getActionsParts</p>
	* <p>Description: возвращает список partId
	* для переданного списка акций</p> 
	* @param attrIds
	* @return
	 */
	public static DbOperation getActionsParts (List<Integer> attrIds) {
		DbOperation dbParts = new DbOperation (
				" select parts.partid, objects.attrvalueid from ds_parts as parts" +
				" inner join ds_objectsattributes as objects on parts.partid = objects.id where ");

		// attrIds supplies the IN list that finishes the WHERE clause started above.
		dbParts.addIn(" attrvalueid ",attrIds);
		return dbParts;
	}

	/**
	 * 
	* <p>Title: getActions</p>
	* <p>Description: по идентификатору клиента 
	* извлекает список акций, на которые клиент подписан</p> 
	* @param fId
	* @return
	 */
	public static DbOperation getActions (int fId) {
		DbOperation dbActions = new DbOperation (

				"select client_attributes_actions.attrvalueid" +
				" from DS_FacesAttributes as client_attributes" +
				" inner join DS_AttributesValues" +
				" on client_attributes.AttrId = DS_AttributesValues.AttrId" +
				" and  client_attributes.AttrValueId = DS_AttributesValues.AttrValueId" +// связываем акции и назначенных клиенту акций
				" and  client_attributes.fId=?" +
				" inner join DS_ObjectsAttributes as client_attributes_actions" +
				" on client_attributes_actions.DictId=?" + //в справочнике в которых лежат акции
				" and client_attributes_actions.Id = DS_AttributesValues.AttrValueId" +
				" and client_attributes_actions.AttrId=? ",
				fId, 5, 2013);
		return dbActions;
	}

	public static DbOperation getActionsIcons (List<Integer> actionId) {
		// The text ends in "and" so the IN condition added next joins the fixed attribute filter.
		DbOperation dbActionsIcons = new DbOperation (

				" SELECT ID, AttrText " + 
				 " FROM ds_objectsattributes " +
				 " WHERE attrid=?" +
				 " and ",
				 1135);
		dbActionsIcons.addIn(" ID ", actionId);
		return dbActionsIcons;
	}

	// акции по конкретному товару
	public static DbOperation getActionsForItem (int item, List<Integer> actionsId, int block) {
		// The join condition ends in "AND" and is finished by addIn; the remaining joins must be
		// appended only after it, so the order of these two calls matters.
		DbOperation dbActions = new DbOperation (
				" SELECT parts.partid, objattrs.attrvalueid, " +
				" CASE WHEN Attributes.AttrTypeId <> ? THEN objattrs.AttrText ELSE AttributesValues.AttrValueName END AS attrtext " +
				" FROM ds_parts as parts " + 
				" INNER JOIN ds_objectsattributes as objattrs ON parts.partid = objattrs.id AND objattrs.attrid=? AND parts.iid=? AND ",
				1, 2013, item);
				
		
		dbActions.addIn(" objattrs.attrvalueid ", actionsId);
		// block is bound here, after the IN values, so its position follows the ? marks added by
		// addIn.
		dbActions.addText(
				" INNER JOIN ds_objectsattributes as limitation on objattrs.id = limitation.id and limitation.attrvalueid=? " +
				" INNER JOIN ds_Attributes AS Attributes ON objattrs.AttrId = Attributes.AttrId " +
				" INNER JOIN DS_AttributesValues AS AttributesValues ON objattrs.AttrId = AttributesValues.AttrId AND AttributesValues.AttrValueId = objattrs.AttrValueId ",block);
		return dbActions;
	}

    /**
     * detailAttrID and beginWeekDate are accepted but not bound; the attribute id in the query is
     * fixed.
     */
    public static DbOperation getLastDocumentsByTypeForOOS(int ordType,
            int detailAttrID, int agentID, Date beginWeekDate) {
        // The first branch returns documents with no matching attribute row at all (HAVING COUNT =
        // 0), the second those whose attribute text is 0; UNION joins both and removes duplicates.
        DbOperation op = new DbOperation(
                " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders"
                        + "\t LEFT JOIN DS_DocsAttributes as DocAttr"
                        + "  ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                        + " GROUP BY orID "
                        + " HAVING COUNT (DocAttr.DocID) = 0 "

                        + " UNION "
                        + " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders"
                        + "\t INNER JOIN DS_DocsAttributes as DocAttr"
                        + "  ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) AND DocAttr.AttrText = 0 ",

                1471, agentID, ordType,

                14, 13,

                1471,
                agentID,
                ordType,
                14,
                13);

        return op;
    }
    /**
     * detailAttrID and beginWeekDate are accepted but not bound, as in the method above.
     */
    public static DbOperation getLastDocumentsByTypeAndAttrForOOS(int ordType,
            int detailAttrID, int agentID, Date beginWeekDate, int[] detailAttrIds) {
        // Joins the ids with commas, e.g. {3, 7, 9} gives "3,7,9"; they are concatenated into IN
        // (...), not bound, because the count varies.
        StringBuffer docIds = new StringBuffer();
        for (int docid : detailAttrIds) {
            if (docIds.length() > 0)
                docIds.append(",");
            docIds.append(docid);
        }
        String strDocIds = docIds.toString();
        // An empty detailAttrIds array leaves "IN ()" in both branches of the query.
        DbOperation op = new DbOperation(
                "SELECT orID, MasterFID, orDate "
                + " FROM ( SELECT orID, MasterFID, MAX(orDate) as orDate, "
                        + "CASE WHEN AttrText IS NULL THEN 0 ELSE AttrText END AS AttrText "
                        + "FROM ( SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr, DocAttr.AttrText as AttrText "
                        + "FROM DS_Orders "
                        + "LEFT JOIN DS_DocsAttributes as DocAttr ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + "JOIN DS_DocsAttributes as PZPValue "
                        + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + strDocIds + ") "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                    + "UNION "
                        + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr , DocAttr.AttrText as AttrText "
                        + "FROM DS_Orders\t "
                        + "LEFT JOIN DS_DocsAttributes as DocAttr "
                        + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + "JOIN DS_DocsAttributes as PZPValue "
                        + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + strDocIds + ") "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                        + "ORDER BY orID DESC "
                        + ") GROUP BY Attr "
                        + ") where AttrText = 0 ",

                1471,
                agentID,
                ordType,
                14, 13,

                1471,
                agentID,
                ordType,
                14,
                13
        );
        return op;
    }

    /**
     *
     * <p>Title: getItemsInPZP</p>
     * <p>Description: return document item id, item id in PZP</p>
     * @param documentID - id of the PZP document
     * @param storeId
     * @return
     */
    public static DbOperation getItemsInPZP(Document.ID documentID, int storeId) {
        // Rows come only for items in stock (Amount > 0) in the given store, ordered by the
        // numeric value of attribute 1472, largest first.
        return new DbOperation(
                " SELECT doc_items.ID, items.iID" +
                        "  FROM DS_ITEMS as items" +
                        "  INNER JOIN DS_ObjectsAttributes as attr550" +
                        "    ON attr550.AttrID = 550" +
                        "    and attr550.DictId = ?" +
                        "    and items.iID = attr550.ID" +
                        "  INNER JOIN DS_Orders_Objects_Attributes AS doc_items" +
                        "    on doc_items.MasterFID = ?" +
                        "    and doc_items.orId = ?" +
                        "    and doc_items.DictId = ?" +
                        "    and doc_items.id = attr550.AttrValueId" +
                        "    and doc_items.AttrId = ?" +
                    "  INNER JOIN DS_ObjectsAttributes as attr1472" +
                        "    on attr1472.AttrID = ?" +
                        "    and attr1472.DictId = ?" +
                        "    and items.iID = attr1472.ID" +
                    "  INNER JOIN DS_StoresAmounts as stores_amounts" +
                        "    ON stores_amounts.StoreID = ?" +
                        "    and items.iID = stores_amounts.ItemID" +
                        "    and stores_amounts.DictId = ?" +
                        "    AND stores_amounts.Amount > 0" +
                    "  ORDER BY (CAST(attr1472.AttrText AS Integer)) DESC",

                1,
                documentID.agentId(),
                documentID.id(),
                5,
                939,
                1472,
                1,
                storeId,
                1
        );
    }

    public static DbOperation getMessageLastId() {
        // Returns the smallest of the negative message ids and the stored id of the given type;
        // the outer min ignores a branch that yields null, and the result is null when both are
        // empty.
        return new DbOperation(" SELECT min(id) from (" +
                "  SELECT min(ID) as id FROM DS_Messages WHERE ID < 0" +
                " UNION " +
                "SELECT min(Id) as id FROM DS_IDs WHERE Type = ?)",
                3);
    }

    public static DbOperation addClientVersion(String fileName, int version, int build) {
        // INSERT OR REPLACE overwrites the row for a file name already present instead of failing,
        // provided FileName is a unique key.
        return new DbOperation( "INSERT OR REPLACE INTO DS_ClientFileVersions(FileName, Version, Build, fState) VALUES (?, ?, ?, ?) ",
                fileName,
                version,
                build,
                2);
    }

    public static DbOperation getClientVersion(String fileName) {
        return new DbOperation(" SELECT Version, Build FROM DS_ClientFileVersions " +
                " WHERE FileName = ?", fileName);
    }

    public static DbOperation getTodayDocuments(int ordType) {
        // Counts documents whose date truncates to the same whole day as now, i.e. today's
        // documents of that type.
        return new DbOperation(" SELECT count(*) FROM DS_Orders" +
                " WHERE ordType=?" +
                " AND CAST(ordate - ? AS INTEGER ) = 0 ",
                ordType, DateUtils.nowDate());
    }

    /**
     * 
     * <p>Title: getLastExtensionDocumentItems</p>
     * <p>Description: возвращает идентификаторы элементов последнего расширения мерчандайзинга по заданному клиенту</p> 
     * @param fId
     * @return
     */
    public static DbOperation getLastExtensionDocumentItems (int fId){
    	DbOperation op = new DbOperation(
    			"select i.id from " +
				"( select orid from ds_orders as o where ordtype=? and fid2=? order by ordate desc limit 1) as o " +
				" inner join ds_orders_objects_attributes as i on i.orid=o.orid ", 
				105, fId);
    	return op;
    }
    
    /**
     * 
     * <p>Title: getTargetActive</p>
     * 
     * @param superId
     * @param agentId
     * @return
     */
    // targetId,exId,typeId,comment,dateStart,dateFinish,amount,rate,
    // flags, resultObjectType, dbFather,bonusType, shortfall, associateTargetId, objectId, 0, -1
    static public DbOperation getTargetActive  (int superId, int agentId){
    	
    	// Column order must match the list above, ending with the constants 0 and -1; only the
    	// earliest ending active target, then the largest value, is returned.
    	DbOperation qActiveTarget = 
    	new DbOperation(
    		" SELECT t.TargetId" + 
			", t.ExId" + 
			", t.TypeId" + 
			", t.Comment" + 
			", t.DateBegin" + 
			", t.DateEnd" + 
			", d.Value" + 
			", t.Bonus" + 
			", t.Flags" + 
			", t.ResultObjectTypeId" + 
			", t.FatherId" + 
			", t.BonusType" + 
			", t.shortfall" + 
			", t.associateTargetid" + 
			", d.ObjectID" +
			", 0" +
			", -1 " +
    		" FROM ds_targetsdetails as d " +
    		" JOIN ds_targets as t on t.targetid=d.targetid " +
    		" and t.fatherid=? and d.objectid=? " +
    		" and julianday() < t.DateEnd" +
    		" and julianday() > t.DateBegin" +
    		" ORDER BY t.DateEnd, d.Value DESC LIMIT 1 ",
    		superId, agentId);
    	return qActiveTarget;
    }


    /**
     * 
     * <p>Title: getTargetActiveAgent</p>
     * <p>Description: активное задание на текущего агента</p>
     * 
     * @param superId
     * @param agentId
     * _____________Нужные данные_______________
     * 0 targetId
     * 1 typeId
     * 2 comment
     * 3 dateStart
     * 4 dateFinish
     * 5 amount
     * 6 rate
     * 7 flags
     * 8 resultType
     * 9 fatherId
     * 10 bonusType
     * 11 shortfall
     * 12 associateTargetId
     * _____________ Последние должны быть такими_______________
     * 13 targetType=-1 что это задание на агента
     * 14 completed=0
     * 15  autoIncrement=-1
     * @return
     */
    static public DbOperation getTargetActiveAgent  (int superId, int agentId){
    	
    	// The leading ? is bound to -1 so the row carries targetType -1 as its fourteenth column;
    	// the current agent from Persons is bound for the objects join, while agentId is bound
    	// only for the details join.
    	DbOperation qActiveTarget = 
    	new DbOperation( "SELECT t.TargetId" + 
			", t.TypeId" + 
			", t.Comment" + 
			", t.DateBegin" + 
			", t.DateEnd" + 
			", t.Value" +
			", t.Bonus" +
			", t.Flags" +
			", t.ResultObjectTypeId" +
			", t.FatherId" +
			", t.BonusType" + 
			", t.shortfall" + 
			", t.associateTargetid" + 
			", ?, 0, -1 " +
			" FROM ds_targets as t " +
			" JOIN ds_targetsobjects as o on t.targetid=o.targetid " +
			" and julianday() < t.DateEnd" +
			" and julianday() > t.DateBegin" +
			" and t.fatherid=? " + " and  o.objectid=? and o.ObjectTypeId=? " +
			" JOIN ds_targetsdetails as d on t.targetid=d.targetid " +
			" and d.objectid=? " +
			" ORDER by t.value DESC limit 1 ",
			-1, 
			superId, Persons.getAgent().id(), 2830003,
			agentId);
    	return qActiveTarget;
    }    

    /**
     * Запрос для получения условий для применения заданной скидки (рулы)
     * в качестве входного параметра - RuleId
     */
    static public DbOperation getDiscountConditions(int ruleId){
    	// Conditions of the type bound as 0 are kept only when flag bit 1 is set; the same bit
    	// decides whether the attribute value join can match.
    	return new DbOperation("SELECT " +
    			"src.Type, " +
    			"src.TypeID, " + 
    			"src.Flags, " + 
    			"av.AttrID, " +
    			"src.ObjID, " + 
    			"src.Value, " +
    			"src.HistoryType, " + 
    			"src.HistoryValue, " + 
    			"sr.BeginDate as RuleStartDate " +
    			" FROM DS_SalesRulesConditions src " +
    			" LEFT JOIN DS_AttributesValues av ON (src.Flags & ?) <> 0 AND av.AttrValueID = src.ObjID " +
    			" LEFT JOIN DS_SalesRules sr ON src.RuleId = sr.Id " +
    			" WHERE src.RuleID = ? AND (src.Type <> ? OR (src.Flags & ?) <> 0) " +
    			" ORDER BY src.Type, src.TypeID",
    			1,
    			ruleId, 
    			0, 
    			1);
    }
    public static DbOperation getAutoSaveDocuments (){
    	return new DbOperation(
    			"SELECT orID, MasterFID, orNumber, orDate, OrdType, fID2, client.fShortName AS fShortName" +
				" FROM temp_DS_Orders " +
				"LEFT JOIN DS_Faces AS client ON client.fID = fID2 " +
				"ORDER BY orDate");
    }
    
    /**
     * 
     * <p>Title: getOneMileageInRoutes</p>
     * <p>Description: возвращает пробег первого/последнего визита за дату</p> 
     * @param date
     * @param max последний визит
     * @return
     */
    public static DbOperation getOneMileageInRoutes(Date date,
    		boolean max)
    {
		// Returns -1 when no visit on that date has a mileage value, instead of null; MAX or MIN
		// is concatenated because a function name cannot be bound.
		return new DbOperation(
				"SELECT " +
				"CASE WHEN " + (max? "MAX" : "MIN") + "(DopField1) IS NULL THEN -1 ELSE "+(max? "MAX" : "MIN")+"(DopField1) END " +
				"FROM DS_merPointsVisits " +
				"WHERE vDate = ?",
				date);
    }

    public static DbOperation getSalesByPaymentTypes(Date beginDate,
                                                      Date endDate)
    {
        DbOperation query = new DbOperation(
                " SELECT ptname, " +
                        "CAST( sum(i.orderedAmount) AS Integer), " +
                        "sum(i.costSum) " +
                        " FROM ds_paymenttypes as pt " +
                        " LEFT JOIN ds_orders AS o ON o.ptid=pt.ptid" +
                        " AND o.ordtype in (?, ?, ?) AND " +
                        "o.fState NOT IN (?, ?, ?)" ,
                        1, 224,
                        223, 8,
                        13, 14);
        // The date range is applied only when both dates are given; with either null all documents
        // count.
        if (beginDate != null && endDate != null)
        {
            // The condition is appended into the orders join, before the items join, so it limits
            // matched orders without dropping payment types; adding 1 to the end date makes the
            // whole last day inclusive.
            query.addText(" AND (o.ordate >= ? AND o.ordate < (? + 1))",
                    beginDate, endDate);
        }
        query.addText(
                " LEFT JOIN ds_orders_items AS i" +
                " ON o.orid = i.orid " +
                " GROUP BY ptname " +
                " ORDER BY ptname ");
        return query;
    }

    /** 
     * Список обязательных полей в документе мерчандайзинга
     * @param docTypeId
     * @return
     */
    public static DbOperation getRequiredMerchandisingFields (int docTypeId){
    	// Only attributes with min equal to max equal to 1 and the system flag bit set are
    	// returned, ordered by id.
    	return new DbOperation(
    		"SELECT DS_DocTypesAttributes.AttrID" +
			" FROM DS_DocTypesAttributes" +
			" INNER JOIN DS_Attributes " +
			" ON DS_Attributes.attrID = DS_DocTypesAttributes.AttrID " +
			" AND DS_attributes.attrMin = DS_Attributes.attrMax " +
			" AND DS_attributes.attrMin = 1" +
			" WHERE DS_DocTypesAttributes.DocTypeID = ?" +
			" AND (DS_Attributes.AttrSystemFlag & ?) <> 0" +
			" ORDER BY DS_DocTypesAttributes.AttrID ",
    		docTypeId, 65536);
    }
    
    public static DbOperation getPassDocumentsByType(int ordType){
		DbOperation merch = new DbOperation("SELECT orID, MasterFID FROM DS_Orders WHERE ordType = ? ORDER BY orDate DESC ",
				ordType);
		return merch;
    }
    
     /**
     * 
     * <p>Title: getCourseMaterials</p>
     * <p>Description: возвращает материалы (вложенные файлы) 
     * по запрошенному курсу</p> 
     * @param courseCode
     * @return
     */
    public static DbOperation getCourseMaterials (int courseCode){
    	// The two image joins are LEFT so a material without its file or explanation still appears
    	// with null file names; the Title column is always an empty literal.
    	DbOperation course= new DbOperation(
 		   "SELECT "+
		   "attr.AttrID AS AttrID, "+
		   "file.Comment AS Comment, " +
		   "\"\" AS Title, "+ // заголовок страницы
		   "file.ObjectImageFileName AS ObjectImageFileName, "+
		   "alt.ObjectImageFileName AS AltTextFileName "+
		   "FROM DS_Attributes attr "+
		   "JOIN DS_ObjectsAttributes role "+
		   "ON role.ID = attr.AttrID "+
		   "AND role.DictID = ? "+
				"AND role.AttrID = ? "+
				"AND role.AttrValueID = ? "+
		   "JOIN DS_ObjectsAttributes rel "+
		   "ON rel.AttrID = attr.AttrID "+
		   "LEFT JOIN DS_ObjectsImages file " +
		   "ON file.DictID = ? "+
				"AND file.ID = attr.AttrID "+ 
				"AND file.AttrID = ? "+
				"AND file.RecordID = ? "+ // файл материала
		   "LEFT JOIN DS_ObjectsImages alt " +
		   "ON alt.DictID = ? "+
				"AND alt.ID = attr.AttrID "+
				"AND alt.AttrID = ? "+
				"AND alt.RecordID = ? "+ // файл с текстом, поясняющим материал
		   "WHERE rel.ID = ? "+
				"AND rel.DictID = ? "+
		   "ORDER BY rel.Sort ",
		   10, 1639, 40000295,
		   10,
		   1598,
		   1,
		   10, 1598, 2,
		   courseCode,
		   9);		   						
		   return course;
    }

}
