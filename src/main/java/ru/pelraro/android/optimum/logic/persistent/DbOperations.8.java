package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

public class DbOperations {

    public static DbOperation getScriptActionsFor(int scriptID) {
        return new DbOperation("SELECT " + "si.ScriptItemID, " + "si.ScriptItemOption, " + "dt.DocTypeName "
                + "FROM DS_Scripts_Items AS si " + "INNER JOIN DocTypes AS dt ON si.ScriptItemID = dt.DocTypeID "
                + "WHERE si.ScriptID = ? " + "AND si.ScriptItemID NOT IN (?, ?, ?, ?, ?) "
                + "ORDER BY si.ScriptItemOrder", scriptID, 225, 60, 224, 228, 229);
    }

    public static DbOperation getScriptsFor(int fid, int scriptForID) {

        Date today = DateUtils.now();
        // Bound values must follow the order of the ? marks in the SQL text: begin attribute, end
        // attribute, all-scripts attribute, the two date filters of the first branch of the union,
        // the second branch, the Single attribute, the used-scripts fid, then the four outer date
        // checks. Adding or moving a placeholder means moving its value here too.
        return new DbOperation(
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
                        + "\tWHERE AV.attrID = ? ) AS AllScripts " + "INNER JOIN ("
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
                        + "\t\tAND (OA.EndDate >= ? OR OA.EndDate = ?) "
                        + "UNION "
                        + "\tSELECT attrValueID AS ID, "
                        + "\t\tStartDate AS StartDate, "
                        + "\t\tEndDate AS FinishDate "
                        + "\t\tFROM DS_FacesAttributes "
                        + "\t\tWHERE fID = ? "
                        + "\t\tAND AttrID = ? "
                        + "\t\tAND (StartDate <= ? OR StartDate = ?) "
                        + "\t\tAND (EndDate >= ? OR EndDate = ?) ) AS PersonScripts  "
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
                        + "AND (DS_Script_Used.DateUsed IS NULL OR "
                        + "((Scripts.StartDate > DS_Script_Used.DateUsed OR Scripts.StartDate = ?) "
                        + "OR (Scripts.FinishDate < DS_Script_Used.DateUsed "
                        + "OR Scripts.FinishDate = ?))) ", 796,
                5, 797,
                5, 255, 255, 5, fid, today,
                Invalid.AttributeTime, today, Invalid.AttributeTime, fid, 255, today,
                Invalid.AttributeTime, today, Invalid.AttributeTime,

                1383, 5, scriptForID,

                today, today, Invalid.AttributeTime, Invalid.AttributeTime);
    }

    /**
     * A row matches if it shares any bit with the mask, not all of them.
     */
    public static DbOperation getAttributesByType(int attrTypeID, int attrSystemFlagMask) {
        return new DbOperation("SELECT AttrID " + "FROM DS_Attributes "
                + "WHERE AttrTypeID = ? AND (AttrSystemFlag & ?) <> 0 " + "ORDER BY Sort", attrTypeID,
                attrSystemFlagMask);
    }

    public static DbOperation getClientAttributesByType(int attrTypeID) {
        return getAttributesByType(attrTypeID, 64);
    }

    public static DbOperation getItemAttributesByType(int attrTypeID) {
        return getAttributesByType(attrTypeID, 30720);
    }

    public static DbOperation getIGroupNameByID(int id) {
        return new DbOperation("SELECT " + "igName " + "FROM DS_IGroups " + "WHERE igID = ?", id);
    }

    /**
     * Passing -1 for type, clientId or messageMasterFID leaves out that filter. The date window is
     * applied only when both from and to are non-null.
     */
    public static DbOperation getMessages(Date from, Date to, int type, int clientId, int messageMasterFID) {
        DbOperation operation = new DbOperation("SELECT "
                + "MasterFID, ID, Date, Type, Message, Status, ClientID, State, "
                + "MessageDateBegin, MessageDateEnd,"
                + "(CASE WHEN MessageDateBegin is null OR MessageDateBegin = ? THEN Date "
                + "else MessageDateBegin END) mdb, "
                + "(CASE WHEN MessageDateEnd = ? THEN null else MessageDateEnd END) mde "
                + "FROM DS_MESSAGES WHERE State <> ? ", new Object[]{Invalid.AttributeTime, Invalid.AttributeTime,
                8});

        // mdb and mde are output aliases from the select list. Here mdb falls back to Date, and
        // mde becomes NULL when it equals the sentinel. A message with no end matches if it begins
        // before to + 1. A message with an end must also end on or after from.
        if ((from != null) && (to != null)) {
            operation.addText(" AND (");
            operation.addText("(mde is null " + "AND (mdb - ?) < 1)", to);
            operation.addText(" OR ");
            operation.addText("(mde is not null " + "AND (mdb - ?) < 1 " + "AND (mde - ?) >= 0)", to, from);
            operation.addText(")");
        }
        if (type != -1) {
            operation.addText(" AND Type = ? ", type);
        }
        if (clientId != -1) {
            operation.addText(" AND ClientID = ? ", clientId);
        }
        if (messageMasterFID != -1) {
            operation.addText(" AND MasterFID = ? ", messageMasterFID);
        }

        // "Type == ? DESC" sorts rows of that one type first. The rest follow by Type, then by
        // begin date (or Date) with the newest first.
        operation.addText(
                " order by Type == ? DESC, Type, IFNULL(CASE WHEN MessageDateBegin = ? THEN null ELSE MessageDateBegin END, Date) DESC ",
                new Object[]{253003, Invalid.AttributeTime});
        return operation;
    }

    public static DbOperation getMessageHistory(int masterFID, int messageID) {
        Object[] params = new Object[]{messageID, masterFID};
        return new DbOperation(
                "SELECT ChangeDate, Comment, Status, fState, fID " + " FROM DS_Messages_History "
                        + "WHERE mID = ? AND MasterFID = ? " + " ORDER BY ChangeDate", params);

    }

    /**
     * today is the start of the current day and tomorrow is one day later. "Date < tomorrow"
     * therefore includes everything up to the end of today, and "CAST((Date - today) AS INT) = 0"
     * matches today's dates.
     */
    public static DbOperation getNewMessages() {
        Date today = DateUtils.nowDate();
        Date tomorrow = DateUtils.addDays(today, 1);

        // Bound values follow the ? order: state, first type/status/date, second type/status,
        // third type and its two statuses, then the sentinel and date checks, and finally the two
        // ORDER BY values.
        return new DbOperation("SELECT * FROM DS_Messages WHERE State = ? "
                + "AND ( (Type = ? AND Status = ? AND Date < ? )  " + "OR (Type = ? AND Status = ?)  "
                + "OR (Type = ? AND Status in (?, ?) "
                + "AND ( ((MessageDateBegin is null OR MessageDateBegin = ?) AND  "
                + "CAST((Date - ?) AS INT) = 0) "
                + "OR (MessageDateBegin is not null AND MessageDateBegin <> ? "
                + "AND  MessageDateBegin < ?)))) " + "order by Type == ? DESC, Type, "
                + "IFNULL(CASE WHEN MessageDateBegin = ? " + "THEN null ELSE MessageDateBegin END, Date) DESC",
                15, 253004, 251001, tomorrow, 253003,
                251002, 253003, 251001, 251004,
                Invalid.AttributeTime, today, Invalid.AttributeTime, tomorrow, 253003,
                Invalid.AttributeTime);

    }

    public static DbOperation getClientsFilterAttributeValues(int attrIDID) {
        return new DbOperation(
                "SELECT DISTINCT  DS_AttributesValues.AttrValueID,  "
                        + "DS_AttributesValues.AttrValueName,  DS_AttributesValues.SystemFlag,  "
                        + "DS_Attributes.AttrTypeID as type,  " + "DS_AttributesValues.ExID AS ExID "
                        + "FROM DS_FacesAttributes "
                        + "INNER JOIN DS_AttributesValues ON  DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID "
                        + "AND  DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
                        + "LEFT JOIN DS_Attributes ON DS_Attributes.AttrID = DS_FacesAttributes.AttrID "
                        + "WHERE DS_FacesAttributes.AttrID = ? "
                        + "ORDER BY DS_AttributesValues.SystemFlag, DS_AttributesValues.AttrValueShortName ", attrIDID);
    }

    /**
     * The WHERE text relies on the State clause coming right after it. If idAgents is null or
     * empty, no FID filter is added and replacements for every agent are returned.
     */
    public static DbOperation getEmployeeReplacementsFotAgents(ArrayList<Integer> idAgents) {
        DbOperation operation = new DbOperation(" SELECT "
                + "FID, Replace_FID, StartDate, EndDate, GUID, State " + " FROM DS_EmployeesReplacement " + " WHERE ");
        operation.addText(" State NOT IN (?, ?) ", 8, 14);
        if (idAgents != null && idAgents.size() > 0) {
            operation.addIn(" AND FID ", idAgents);
        }
        return operation;
    }

    public static DbOperation getProductsColors(Collection<Integer> IGroupEqAttrID, int fid) {
        return getProductVisualAttributes(IGroupEqAttrID, fid, 1134);
    }

    /**
     * Sort is 0 when no client-specific attribute matched, so ORDER BY Sort ASC lists those rows
     * before the client-linked ones. The final filter keeps a row only if it has no other object
     * with the same value, or if that object is tied to this client.
     */
    public static DbOperation getProductsIcons(Collection<Integer> IGroupEqAttrID, int fid) {
        DbOperation op = new DbOperation("SELECT DISTINCT " + " Products.DictID, " + " Products.ID, "
                + " Visual.AttrText, "
                + " (CASE WHEN ClientAttr.AttrID IS NULL THEN 0 ELSE 1 END) AS Sort " + " FROM DS_ObjectsAttributes AS Products "
                + " INNER JOIN DS_ObjectsAttributes AS Visual ON " + " Visual.AttrID = ? AND Visual.DictID = ? "
                + "AND Visual.ID = Products.AttrValueID " + " LEFT JOIN DS_ObjectsAttributes AS Clients "
                + "ON Clients.AttrID = Products.AttrID " + " AND Clients.AttrValueID = Products.AttrValueID "
                + " AND Clients.ID != Products.ID AND Clients.DictID = ? "
                + " LEFT JOIN DS_FacesAttributes ON Clients.ID = DS_FacesAttributes.AttrValueID "
                + " AND DS_FacesAttributes.fID = ? "
                + " LEFT JOIN DS_Attributes AS ClientAttr ON DS_FacesAttributes.AttrID = ClientAttr.AttrID "
                + " AND ClientAttr.AttrTypeID = ? AND Visual.ID = Products.AttrValueID ",
                1135, 5,
                5, fid, 1);
        // This WHERE comes after all joins, so it must be added before the AND clause that
        // follows.
        op.addIn(" WHERE Products.AttrID", IGroupEqAttrID);
        op.addText(" AND (ClientAttr.AttrID IS NOT NULL OR Clients.AttrID IS NULL) ORDER BY Sort ASC, Products.AttrValueID ASC");
        return op;
    }

    /**
     * Only the single newest order of this type and state for fid2 is used, because of LIMIT 1
     * after ORDER BY orDate DESC.
     */
    public static DbOperation getProductsIconsByDocumentType(Collection<Integer> IGroupEqAttrID, int fid2) {
        DbOperation op = new DbOperation("SELECT DISTINCT Attr.dictId, Attr.id, Visual.AttrText FROM "
                + "( SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? "
                + "AND DS_Orders.fState = ? " + " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
                + " ) AS Orders " + " INNER JOIN DS_Orders_Objects_Attributes AS Attr " + " "
                + "ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
                + " INNER JOIN DS_ObjectsAttributes AS Visual ON " + " Visual.AttrID = ? AND Visual.DictID = ? "
                + "AND Visual.ID = Attr.AttrValueID ", 105, 15, fid2,
                1135, 5);
        op.addIn("WHERE Attr.AttrID", IGroupEqAttrID);
        return op;
    }

    /**
     * With fid 0, only the catalogue attribute branch is queried. Otherwise, values from the
     * newest matching order for fid are added through a UNION. The outer GROUP BY keeps one row
     * per (DictID, ID) when both branches return that pair.
     */
    private static DbOperation getProductVisualAttributes(Collection<Integer> IGroupEqAttrID, int fid, int attrID) {
        DbOperation op = new DbOperation("SELECT * FROM (" + "SELECT DISTINCT " + " Products.DictID, "
                + " Products.ID, " + " Visual.AttrText FROM DS_ObjectsAttributes AS Products"
                + " INNER JOIN DS_ObjectsAttributes AS Visual ON " + " Visual.AttrID = ? "
                + "AND Visual.DictID = ? AND Visual.ID = Products.AttrValueID ", attrID,
                5);

        op.addIn("WHERE Products.AttrID", IGroupEqAttrID);

        if (fid != 0) {
            op.addText(" UNION SELECT Attr.dictId, Attr.id, Visual.AttrText  "
                    + "" + "FROM ( SELECT orID, MasterFID FROM DS_Orders "
                    + "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
                    + " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
                    + " ) AS Orders " + " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
                    + " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
                    + " INNER JOIN DS_ObjectsAttributes AS Visual ON " + " Visual.AttrID = ? "
                    + "AND Visual.DictID = ? AND Visual.ID = Attr.AttrValueID ", 105, 15,
                    fid, attrID, 5);

            op.addIn("WHERE Attr.AttrID", IGroupEqAttrID);
        }
        // This closes the "SELECT * FROM (" opened in the constructor, so it must stay the last
        // text appended.
        op.addText(") GROUP BY DictID, ID ");
        return op;
    }

    /**
     * This is a LEFT JOIN, so a face row whose value has no DS_ObjectsAttributes entry still
     * appears, with a NULL AttrText.
     */
    public static DbOperation getColorAttributesForClients(List<Integer> attrIDs) {

        DbOperation operation = new DbOperation(
                "SELECT Face.fid, Value.AttrText FROM " + "DS_FacesAttributes as Face " + "LEFT JOIN "
                        + "(SELECT * FROM DS_ObjectsAttributes where DictID = ?) as Value "
                        + "ON Face.AttrValueId = Value.ID ", 5);

        operation.addIn(" WHERE Face.AttrId ", attrIDs);

        return operation;
    }

    public static DbOperation getIconAttributesForClients(List<Integer> attrIDs) {
        DbOperation operation = new DbOperation(
                "SELECT Face.fid, Value.SystemFlag FROM " + "DS_FacesAttributes as Face " + "LEFT JOIN "
                        + "DS_AttributesValues As Value " + "ON Face.AttrValueId = Value.AttrValueId ");

        operation.addIn(" WHERE Face.AttrId ", attrIDs);

        return operation;
    }

    /**
     * An empty parameter array is passed because the query has no placeholders.
     */
    public static DbOperation workingDays() {
        return new DbOperation("SELECT ScheduleDate, ResultId, Type " + "FROM DS_Schedule WHERE ResultId = 0",
                new Object[0]);
    }

    /**
     * The day filter keeps orders where orDate - date lies in [0, 1), assuming dates are stored as
     * day numbers. For example, with date 100.0, an orDate of 100.75 gives cast(1.75) = 1 and is
     * kept, while 99.9 gives cast(0.9) = 0 and is dropped.
     */
    public static DbOperation getDaySummaryReport(boolean sale, boolean ret, Date date, int fMasterFID) {
        DbOperation operation = new DbOperation("SELECT DS_ORDERS.orNumber, DS_ORDERS.orSumRoubles,    "
                + " SUM(DS_ORDERS_ITEMS.Amount), " + "DS_ORDERS.orID, DS_ORDERS.fID2  "
                + "FROM DS_ORDERS    " + " INNER JOIN DS_ORDERS_ITEMS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID    "
                + " AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID  "
                + "WHERE cast((ds_orders.orDate - ? + 1) as int) = 1    "
                + " AND DS_ORDERS.MasterFID = ?    " + " AND DS_ORDERS.fState NOT IN (?, ?, ?) ",
                DateUtils.to(DateUtils.dateOnly(date)), fMasterFID, 8, 13,
                14);

        // If sale and ret are both true or both false, the else branch runs and all three order
        // types are included.
        if (sale && !ret) {
            operation.addText(" AND DS_ORDERS.ordType = ? ", 0);
        } else if (ret && !sale) {
            operation.addText(" AND DS_ORDERS.ordType = ? ", 1);
        } else {
            operation.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ", 0, 15, 1);
        }
        operation.addText(" GROUP BY DS_ORDERS.orNumber, " + "DS_ORDERS.orSumRoubles, DS_ORDERS.orID, "
                + "DS_ORDERS.fID2 " + " ORDER BY DS_ORDERS.orNumber");
        return operation;
    }

    public static DbOperation getAlcoholDaySummaryReport(Date date, int fMasterFID) {
        DbOperation operation = new DbOperation(
                "SELECT DS_ORDERS.orNumber, " + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                        + "THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) as sumRoublesAlcohol, "
                        + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 "
                        + "OR DS_ObjectsAttributes.OID is null THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) "
                        + "as sumRoublesNonAlcohol, "
                        + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                        + "THEN DS_ORDERS_ITEMS.amount ELSE 0 END) as amountAlcohol, "
                        + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 "
                        + "OR DS_ObjectsAttributes.OID is null THEN DS_ORDERS_ITEMS.amount ELSE 0 END) "
                        + "as amountNonAlcohol, " + " DS_ORDERS.orID, DS_ORDERS.fID2 "
                        + " FROM DS_ORDERS_ITEMS    " + " INNER JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = "
                        + "DS_ORDERS.orID AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID    "
                        + " LEFT JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.AttrID = ?    "
                        + " AND DS_ObjectsAttributes.DictID = ? AND DS_ORDERS_ITEMS.iID = DS_ObjectsAttributes.ID "
                        + " WHERE cast((ds_orders.orDate - ? + 1) as int) = 1    "
                        + " AND DS_ORDERS.MasterFID = ?    " + " AND DS_ORDERS.fState NOT IN (?, ?, ?) ",
                1644, 1, DateUtils.to(DateUtils.dateOnly(date)),
                fMasterFID, 8, 13, 14);

        operation.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ", 0, 15, 1);

        operation.addText(" GROUP BY DS_ORDERS.orNumber, " + "DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " ORDER BY DS_ORDERS.orNumber");

        return operation;
    }

    /**
     * The day filter here binds date as passed and does not trim it to midnight, unlike the
     * summary reports. Its time part therefore shifts the one-day window.
     */
    public static DbOperation getDocumentsByType(int type, int messageMasterFID, int fid, Date date) {
        DbOperation operation = new DbOperation(
                "SELECT orID, " + "MasterFID " + "FROM DS_Orders "
                        + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?, ?) ", fid, type,
                14, 13, 4);

        if (messageMasterFID != -1) {
            operation.addText(" AND MasterFID = ? ", messageMasterFID);
        }

        if (date != null) {
            operation.addText(" AND CAST((DS_Orders.orDate - ? + 1) as INT) = 1 ", date);
        }

        operation.addText(" ORDER BY orDate DESC ");
        return operation;
    }

    /**
     * The cutoff is the earliest orDate found for orderId in either DS_Orders or temp_DS_Orders.
     * This lets it work for an order that exists only in one of them. If orderId is 0 or less, no
     * cutoff is added and all earlier and later documents are returned.
     */
    public static DbOperation getPreviousDocumentsByType(int type, int messageMasterFID, int fid, int orderId) {
        DbOperation operation = new DbOperation(
                "SELECT orID, MasterFID, DS_Orders.orDate FROM DS_Orders "
                        + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) ", fid, type, 14,
                13);

        if (messageMasterFID != -1) {
            operation.addText(" AND MasterFID = ? ", messageMasterFID);
        }

        if (orderId > 0) {
            operation
                    .addText(
                            " AND DS_Orders.orDate < (select MIN(orDate) from (select orDate from DS_Orders where orID = ? "
                                    + "UNION select orDate from temp_DS_Orders where orID = ?))",
                            orderId, orderId);
        }

        operation.addText(" ORDER BY orDate DESC ");
        return operation;
    }

    public static DbOperation getObjectsWithAttrValueID(ArrayList<Integer> objectsID) {
        DbOperation operation = new DbOperation(
                " SELECT DS_ObjectsAttributes.DictID, " + "DS_ObjectsAttributes.ID "
                        + " FROM DS_ObjectsAttributes " + " WHERE State NOT IN (?, ?) ", 14,
                13);

        operation.addIn(" AND AttrValueID", objectsID);

        return operation;
    }

    public static DbOperation getAgentVanWarehouse(int fid) {
        return getWarehouses(fid);
    }

    public static DbOperation getWarehouses() {
        return getWarehouses(0);
    }

    /**
     * Only -1 skips the fhID filter. The public getWarehouses() passes 0, so it still filters on
     * fhID = 0.
     */
    private static DbOperation getWarehouses(int fhID) {
        DbOperation operation = new DbOperation("SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, "
                + "DS_FACES.fActiveFlag, DS_FACES.fJPFlag, " + "DS_FACES.fType,  DS_FACES.fName, "
                + "DS_FACES.fShortName, DS_FACES.fComment,  " + "DS_FACES.fAddress, DS_FACES.fJurAddress, "
                + "DS_FACES.fPhone,  " + "DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, "
                + "DS_FACES.fEmailReal " + "FROM DS_FACES " + "WHERE fType = ? AND fActiveFlag = 1", 6);
        if (fhID != -1) {
            operation.addText(" AND fhID = ? ", fhID);
        }

        return operation;
    }

}
