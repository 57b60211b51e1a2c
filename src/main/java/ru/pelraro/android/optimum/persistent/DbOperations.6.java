package ru.pelraro.android.optimum.persistent;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.db.utils.DateUtil;

/**
 * Static factory methods that build the database operations for messages, client attributes,
 * products, orders, reports, print forms and sales rules.
 */
public class DbOperations {

    public static DbOperation getNewMessages(){
        // Only messages dated before tomorrow qualify, so messages dated today are included.
        Object params[] = {
            253004,
            251001,
            DateUtil.addDays(DateUtil.now(), 1),
            15
        };
        return new DbOperation("SELECT DS_Messages.* " +
                               "FROM DS_Messages " +
                               "WHERE DS_Messages.Type = ? " +
                               "AND DS_Messages.Status = ? " +
                               "AND DS_Messages.Date < ? " +
                               "AND DS_Messages.State = ?",
                               params);
    }

    public static DbOperation getClientsFilterAttributeValues(int attributeId){
        // для одного атрибута получает список значений, которые имеют клиенты базы
        return new DbOperation("SELECT DISTINCT " +
                               " DS_AttributesValues.AttrValueID, " +
                               " DS_AttributesValues.AttrValueName, " +
                               " DS_AttributesValues.SystemFlag " +
                               "FROM DS_FacesAttributes " +
                               " INNER JOIN DS_AttributesValues ON " +
                               " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND " +
                               " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID " +
                               "WHERE DS_FacesAttributes.AttrID = ? " +
                               "ORDER BY " +
                               "DS_AttributesValues.SystemFlag, " +
                               "DS_AttributesValues.AttrValueShortName ",
                               attributeId);
    }

    public static DbOperation getProductsColors(Collection<Integer> colorAttributes, int idClient) {
        return getProductVisualAttributes(colorAttributes, idClient, 1134);
    }

    public static DbOperation getProductsIcons(Collection<Integer> iconAttributes, int idClient) {
        return getProductVisualAttributes(iconAttributes, idClient, 1135);
    }

    /**
     * Shared by the color and icon lookups; only idVisualAttribute differs between them.
     */
    private static DbOperation getProductVisualAttributes(Collection<Integer> attributes,
                                                   int idClient, int idVisualAttribute) {
        DbOperation op = new DbOperation("SELECT DISTINCT " +
                    " Products.DictID, " +
                    " Products.ID, " +
                    " Visual.AttrText " +
                    "FROM DS_ObjectsAttributes AS Products " +
                    "INNER JOIN DS_ObjectsAttributes AS Visual ON " +
                    " Visual.AttrID = ? AND Visual.DictID = ? AND Visual.ID = Products.AttrValueID ",
                    idVisualAttribute, 5);

        // addIn supplies the WHERE keyword, so the base query must end with the join and carry no
        // WHERE clause of its own.
        op.addIn("WHERE Products.AttrID", attributes);
        // A client id of 0 skips the UNION, so only the catalogue attributes come back.
        if (idClient != 0) {
            // The subquery takes only the newest order of the given type and state for this
            // client, and the attribute values stored on that order are added to the catalogue
            // ones; UNION drops duplicate rows.
            String queryClientExtendedAttr = " UNION " +
                       "SELECT Attr.dictId, Attr.id, Visual.AttrText " +
                       " FROM ( " +
                        "SELECT orID, MasterFID FROM DS_Orders " +
                        "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? " +
                        " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "+
                        " ) AS Orders " +
                        " INNER JOIN DS_Orders_Objects_Attributes AS Attr " +
                        " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID " +
                        " INNER JOIN DS_ObjectsAttributes AS Visual ON " +
                        " Visual.AttrID = ? AND Visual.DictID = ? AND Visual.ID = Attr.AttrValueID ";

            // Parameters are bound in order of appearance, so these must match the placeholders of
            // the UNION text before addIn adds the list values.
            op.addText(queryClientExtendedAttr, 105,
                                                15,
                                                idClient,
                                                idVisualAttribute,
                                                5);
            // The second addIn filters the UNION branch by the same attribute list, so both halves
            // return the same attributes.
            op.addIn("WHERE Attr.AttrID", attributes);
        }
        return op;
    }

    public static DbOperation getAttributesForClients(List<Integer> attributes) {
        // LEFT JOIN keeps clients whose attribute value has no DS_AttributesValues row; SystemFlag
        // is then null. The join matches on the value id alone, without AttrID.
        DbOperation operation = new DbOperation(
                "SELECT Face.fid, Value.SystemFlag FROM DS_FacesAttributes as Face LEFT JOIN DS_AttributesValues As Value ON Face.AttrValueId = Value.AttrValueId");
        operation.addIn(" WHERE Face.AttrId ",
                attributes);
        return operation;
    }

    public static DbOperation workingDays() {
        String sqlWorkingDays = "SELECT * FROM DS_Schedule WHERE Result = 0";
        // An empty parameter array is passed explicitly because the query has no placeholders.
        return new DbOperation(sqlWorkingDays, new Object[0]);
    }


    /* Show day summary */
    public static DbOperation getDaySummaryReport(boolean orderSelected, boolean naklSelected, Date date,
            int agentId)
    {
        // The date condition keeps rows whose orDate lies in the day starting at the bound date:
        // with date D, an order at D plus 0.4 gives cast(1.4) = 1 and matches, while D minus 0.2
        // gives cast(0.8) = 0 and does not.
        String sql = "SELECT DS_ORDERS.orNumber, DS_ORDERS.orSumRoubles, "
                + "    SUM(DS_ORDERS_ITEMS.Amount), DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " FROM DS_ORDERS "
                + "    INNER JOIN DS_ORDERS_ITEMS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "
                + "    AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID "
                + " WHERE cast((ds_orders.orDate - ? + 1) as int) = 1 "
                + "    AND DS_ORDERS.MasterFID = ? "
                + "    AND DS_ORDERS.fState NOT IN (?, ?, ?) ";
        // The values follow the placeholder order: date, agent, then the three excluded states.
        Object args[] = {
                DateUtil.to(date), agentId,
                8,
                13,
                14
                };
        DbOperation dbo = new DbOperation(sql, args);

        // Exactly one flag set picks a single order type; both set or both cleared fall through to
        // the three-type list, so clearing both still shows every type.
        if (orderSelected && !naklSelected) {
            dbo.addText(" AND DS_ORDERS.ordType = ? ",
                    0);
        } else {
            if (naklSelected && !orderSelected) {
                dbo.addText(" AND DS_ORDERS.ordType = ? ",
                        1);
            } else {
                dbo.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ",
                        0,
                        15,
                        1);
            }
        }

        // GROUP BY has to come after every WHERE fragment, because addText appends in call order.
        dbo.addText(" GROUP BY DS_ORDERS.orNumber, DS_ORDERS.orSumRoubles, "
                + "DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " ORDER BY DS_ORDERS.orNumber");

        return dbo;
    }

    public static DbOperation getAlcoholDaySummaryReport(Date date, int agentId) {
        // Items without a row for the attribute are counted as non-alcohol through the OID is null
        // test, so the two sums add up to the whole order.
        DbOperation dbo = new DbOperation("SELECT DS_ORDERS.orNumber, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                + "THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) as sumRoublesAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 OR DS_ObjectsAttributes.OID is null "
                + "THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) as sumRoublesNonAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                + "THEN DS_ORDERS_ITEMS.amount ELSE 0 END) as amountAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 OR DS_ObjectsAttributes.OID is null "
                + "THEN DS_ORDERS_ITEMS.amount ELSE 0 END) as amountNonAlcohol, "
                + " DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " FROM DS_ORDERS_ITEMS "
                + "    INNER JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID "
                + "    LEFT JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.AttrID = ? "
                + "    AND DS_ObjectsAttributes.DictID = ? AND DS_ORDERS_ITEMS.iID = DS_ObjectsAttributes.ID "
                + " WHERE cast((ds_orders.orDate - ? + 1) as int) = 1 " + "    AND DS_ORDERS.MasterFID = ? "
                + "    AND DS_ORDERS.fState NOT IN (?, ?, ?) ", 1644,
                1,
                DateUtil.to(date),
                agentId, 8,
                13,
                14);
        // Always all three order types here, with no selection flags as in getDaySummaryReport.
        dbo.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ", 0, 15, 1);
        dbo.addText(" GROUP BY DS_ORDERS.orNumber, DS_ORDERS.orID, DS_ORDERS.fID2 " + " ORDER BY DS_ORDERS.orNumber");
        return dbo;
    }

    public static DbOperation getDocumentsByType(int docType, int masterFID, int clientID, Date atDate)
    {
        DbOperation dbo = new DbOperation("SELECT orID, MasterFID FROM DS_Orders "
                + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) ",
                clientID, docType,
                14, 13);

        // A masterFID of -1 drops the owner filter and searches all owners.
        if (masterFID != -1) {
            dbo.addText(" AND MasterFID = ? ", masterFID);
        }
        // A null date leaves out the one-day filter; otherwise matching follows the same
        // day-window rule as the summary reports.
        if (atDate != null) {
            dbo.addText(" AND CAST((DS_Orders.orDate - ? + 1) as INT) = 1 ", atDate);
        }
        // Newest first, so callers reading the first row get the latest document.
        dbo.addText(" ORDER BY orDate DESC ");
        return dbo;
    }

    public static DbOperation getPreviousDocumentsByType(int docType, int masterFID, int clientID, int beforeDocID)
    {
        DbOperation dbo = new DbOperation("SELECT orID, MasterFID, DS_Orders.orDate FROM DS_Orders "
                        + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) ", clientID, docType,
                        14, 13);

        if (masterFID != -1) {
            dbo.addText(" AND MasterFID = ? ", masterFID);
        }
        // Only positive ids add the date cutoff; zero or a negative value returns every matching
        // document.
        if (beforeDocID > 0)
            {
                // Compares against the earliest date found for beforeDocID in either DS_Orders or
                // temp_DS_Orders, so the cutoff still applies while the document exists only in
                // the temporary table; the id is therefore bound twice.
                String template = " AND DS_Orders.orDate < (select MIN(orDate) from (select orDate from DS_Orders where orID = ? UNION select orDate from temp_DS_Orders where orID = ?))";
            dbo.addText(template, beforeDocID, beforeDocID);
        }
        dbo.addText(" ORDER BY orDate DESC ");
        return dbo;
    }

    public static DbOperation getObjectsWithAttrValueID(int attrValueID){
        String sql = " SELECT " +
                        "DS_ObjectsAttributes.DictID, " +
                        "DS_ObjectsAttributes.ID "+
                        " FROM DS_ObjectsAttributes "+
                        " WHERE AttrValueID = ?"+
                        " AND State NOT IN (?, ?)";

        Object args[] = {attrValueID,
                        14,
                        13};

        return new DbOperation(sql,args);
    }

    public static DbOperation getAgentVanWarehouse(int agentMasterFID) {
        return getWarehouses(agentMasterFID);
    }

    public static DbOperation getWarehouses() {
        return getWarehouses(0);
    }

    private static DbOperation getWarehouses(int idOwner) {
        DbOperation o = new DbOperation("SELECT " +
                " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " +
                " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " +
                " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " +
                " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId " +
                "FROM DS_FACES " +
                "WHERE fType = ? AND fActiveFlag = 1",
                6);
        // Both public overloads pass -1 or more: getWarehouses() passes 0 and so still filters by
        // fhID = 0; only -1 would list warehouses of every owner.
        if(idOwner != -1)
            o.addText(" AND fhID = ? ", idOwner);
        return o;
    }

    public static DbOperation getTradeConditions(int orderType){
        // DateUtil.now() is called twice, so the two bounds may differ slightly; a rule matches
        // when BeginDate <= now < EndDate. Highest priority comes first.
        return new DbOperation("SELECT " +
                                "\tDS_SalesRules.ID, " +
                                "\tDS_SalesRules.Comment, " +
                                "\tDS_SalesRules.Priority, " +
                                " DS_SalesRules.Flags " +
                               "FROM DS_SalesRules " +
                               "WHERE TypeID = ? " +
                               "AND BeginDate <= ? " +
                               "AND EndDate > ? " +
                               "ORDER BY Priority DESC",
                orderType,
                DateUtil.now(),
                DateUtil.now());
    }

    public static DbOperation getPrintFormTypesFor(int reportID){
        // получаем все значения атрибутов для заданного отчета
        return new DbOperation("SELECT " +
                               " ObjDictID, " +
                               " ObjID, " +
                               " ValueMin, " +
                               " ValueMax, " +
                               " ValueDefault, " +
                               " DS_Attributes.AttrShortName AS PropertyName " +
                               "FROM DS_SalesRulesObjects " +
                               "INNER JOIN DS_Attributes ON " +
                               "DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID " +
                               "WHERE RuleID = ? " +
                               "AND ObjDictID = ?",
                reportID,
                10);
    }

    /**
     * The subquery finds the rule's print form type; it is then used to look up value names for
     * objects of dictionary 5, while objects of dictionary 10 take attribute names. Sorting by
     * ObjDictID DESC puts the dictionary 10 rows before the dictionary 5 rows.
     */
    public static DbOperation getPrintFormPropertiesFor(int reportID){
        // здесь получаем все значения печатной формы
        return new DbOperation("SELECT " +
                " ObjDictID, " +
                " ObjID, " +
                " ValueMin, " +
                " ValueMax, " +
                " ValueDefault, " +
                " CASE ObjDictID " +
                "  WHEN 5 THEN DS_AttributesValues.AttrValueShortName " +
                "  WHEN 10 THEN DS_Attributes.AttrShortName " +
                " END AS PropertyName " +
                "FROM DS_SalesRulesObjects " +
                "LEFT JOIN " +
                "( " +
                "\tSELECT " +
                "\t\tRuleID AS srID, " +
                "\t\tObjID AS ID " +
                "\tFROM DS_SalesRulesObjects " +
                "\tINNER JOIN DS_Attributes ON " +
                "DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID " +
                "\tWHERE RuleId = ? AND ObjDictId = ? " +
                ") AS PrintFormType ON " +
                "PrintFormType.srID = RuleID " +
                "LEFT JOIN DS_AttributesValues ON " +
                "\tDS_AttributesValues.AttrID = PrintFormType.ID AND " +
                "\tDS_AttributesValues.AttrValueID = DS_SalesRulesObjects.ObjID " +
                "LEFT JOIN DS_Attributes ON " +
                "\tDS_Attributes.AttrID = DS_SalesRulesObjects.ObjID " +
                "WHERE RuleID = ? " +
                "ORDER BY ObjDictID DESC",
                reportID,
                10,
                reportID);
    }

    public static DbOperation getPrintFormTemplate(int typeID, int idPrintFormKind){
        return new DbOperation("SELECT FormTemplate FROM DS_PrintForms WHERE AttrId = ? AND AttrValueID = ?", typeID, idPrintFormKind);
    }

    /**
     * Список доступных печатных форм, для которых нет правила продаж заданного типа.
     */
    public static DbOperation getAvailablePrintForms(final int typeID) {
        // The left joins count sales rules of typeID that link both the form's attribute
        // (dictionary 10) and its value (dictionary 5) within the same rule; HAVING count = 0
        // keeps only forms with no such rule.
        return new DbOperation(
        "SELECT  DS_AttributesValues.AttrID,  DS_Attributes.AttrShortName,  DS_AttributesValues.AttrValueID,  DS_AttributesValues.AttrValueShortName,  count(sr.id) FROM DS_AttributesValues INNER JOIN DS_PrintForms ON  DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND  DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID left join ds_salesrulesobjects as sro10 on sro10.objdictid = ? and sro10.objid = DS_AttributesValues.AttrID left join ds_salesrulesobjects as sro5 on sro5.objdictid = ? and sro5.objid = DS_AttributesValues.AttrValueID and sro5.ruleid = sro10.ruleid left join ds_salesrules as sr on sr.id = sro5.ruleid and sr.typeid = ? INNER JOIN DS_Attributes ON DS_AttributesValues.AttrID = DS_Attributes.AttrID WHERE DS_AttributesValues.SystemFlag = 0 group by DS_AttributesValues.AttrID, DS_Attributes.AttrShortName, DS_AttributesValues.AttrValueID, DS_AttributesValues.AttrValueShortName having count(sr.id) = 0 ", 10, 5, typeID);
    }

    public static DbOperation getPaymentFor(int nInvoiceDocID,
            int nInvoiceMasterFID) {
        // Looks for documents linked to the invoice through both MasterOrderID and
        // MasterDocMasterFID, because a document id is unique only together with its MasterFID.
        return new DbOperation(
                "SELECT orID, MasterFID FROM DS_Orders WHERE ordType = ? " +
                "AND MasterOrderID = ? " +
                "AND MasterDocMasterFID = ? " +
                "AND fState IN (?, ?, ?)",
                56, nInvoiceDocID, nInvoiceMasterFID,
                7, 5, 15);
    }

    public static DbOperation getLoadedPrintForms() {
        return new DbOperation(
                "SELECT DS_PrintForms.AttrID, DS_Attributes.AttrShortName, DS_PrintForms.AttrValueID, " +
                        "DS_AttributesValues.AttrValueShortName " +
                        "FROM DS_PrintForms INNER JOIN DS_Attributes ON " +
                        " DS_PrintForms.AttrID = DS_Attributes.AttrID " +
                        "INNER JOIN DS_AttributesValues ON " +
                        " DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
                        " DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
                        "WHERE DS_AttributesValues.SystemFlag = 0 ");
    }

    public static DbOperation getPrintFormKindsForType(int id) {
        // Returns constant dictionary and value columns so that the rows have the same shape as
        // getPrintFormTypesFor.
        return new DbOperation(
                "SELECT DS_PrintForms.AttrValueID AS ObjID, 5 AS ObjDictID, DS_AttributesValues.AttrValueShortName AS PropertyName, " +
                        "0.0 AS ValueMin, 0.0 AS ValueMax, 0.0 AS ValueDefault " +
                        "FROM DS_PrintForms INNER JOIN DS_Attributes ON " +
                        " DS_PrintForms.AttrID = DS_Attributes.AttrID " +
                        "INNER JOIN DS_AttributesValues ON " +
                        " DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
                        " DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
                        "WHERE DS_PrintForms.AttrID = ? " +
                        "AND DS_AttributesValues.SystemFlag = 0 ", id);
    }

    /**
     * Количество товара itemCode в заказах клиента по последним maxRowCount посещениям агента,
     * с группировкой по дате посещения.
     */
    public static DbOperation getLastOrderAmounts(final int clientCode, final int masterFID, final int itemCode, final int maxRowCount, final boolean orderByAscending, final boolean excludeToday){
        // Returns one row per visit date for the latest maxRowCount visits to the client by this
        // agent, even when no order for the item exists; the LEFT JOINs then give a null Amount
        // and an OrderCount of 0. maxRowCount is concatenated into the SQL text rather than bound,
        // so it must be an int and its value goes straight into LIMIT.
        DbOperation dbo = new DbOperation(
            " SELECT Visits.vDate, SUM(DS_Orders_Items.Amount) AS Amount, count(DS_Orders.orId) AS OrderCount " +
            " FROM (SELECT vDate, fid, masterfid FROM DS_merPointsVisits " +
            "WHERE   DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? AND (CAST((vDate - ? ) AS INT) <> 0) " +
            " ORDER BY DS_merPointsVisits.vDate DESC LIMIT " +
            maxRowCount +
            " ) AS Visits LEFT JOIN DS_Orders ON " +
            " DS_Orders.fid2 = Visits.fid AND DS_Orders.masterfid = Visits.masterfid AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?, ?) AND CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 " +
            " LEFT JOIN DS_Orders_Items ON " +
            " DS_Orders.orId = DS_Orders_Items.orId AND DS_Orders.masterFId = DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ? " +
            " GROUP BY Visits.vDate ORDER BY Visits.vDate " +
            (orderByAscending ? "ASC" : "DESC"),
                clientCode,masterFID,excludeToday?DateUtil.nowDate():0,
                0,8, 2, 13, itemCode
                );
        return dbo;
    }

    /**
     * Counts per document rather than per visit: the filter on DS_Orders_Items.iID sits in WHERE,
     * so orders without the item drop out despite the LEFT JOIN. Here maxRowCount is bound to the
     * final placeholder, and the date exclusion works as in getLastOrderAmounts.
     */
    public static DbOperation getLastOrderAmountsDoc(final int clientCode, final int masterFID, final int itemCode, final int maxRowCount, final boolean orderByAscending, final boolean excludeToday){
        DbOperation dbo = new DbOperation("SELECT DS_Orders.orID, SUM(DS_Orders_Items.Amount) AS Amount "
        + "FROM DS_Orders LEFT JOIN DS_Orders_Items ON DS_Orders.orId = "
        +"DS_Orders_Items.orId AND DS_Orders.masterFID = DS_Orders_Items.masterFID "
        + "WHERE DS_Orders.fid2 = ? AND DS_Orders.masterFID = ? AND DS_Orders_Items.iID = ? AND (CAST((DS_Orders.orDate - ?) AS INT) <> 0) AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?, ?) "
        + "GROUP BY DS_Orders.orID ORDER BY DS_Orders.orDate "+(orderByAscending ? "ASC" : "DESC")+" LIMIT ?;",
                clientCode,masterFID,itemCode,excludeToday?DateUtil.nowDate():0,0,8,2,13,
                maxRowCount);
        return dbo;
    }
}
