package ru.pelraro.android.optimum.logic.persistent;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;

/**
 * Static factory methods that build SQL query operations for targets, orders,
 * documents, visits and merchandising reports.
 */
public class DbOperations
{
    public static DbOperation getTargetsList()
    {
        // One row per target, or per target detail when results point at a specific object; a
        // detail value overrides the target's own Value, and -1 or 0 stand in when no detail or
        // count exists. Targets with the flag bit 32 set are excluded.
        DbOperation operation = new DbOperation(""
                        + "SELECT "
                        + "DS_Targets.TargetID, "
                        + "DS_Targets.TypeID, "
                        + "attrs.AttrValueName AS TypeName, "
                        + "DS_Targets.Comment, "
                        + "DS_Targets.DateBegin, "
                        + "DS_Targets.DateEnd, "
                        + "CASE WHEN Details.Value IS NOT NULL THEN Details.Value ELSE DS_Targets.Value END as Value, "
                        + "DS_Targets.Bonus, "
                        + "DS_Targets.Flags, "
                        + "DS_Targets.FatherID, "
                        + "DS_Targets.BonusType, "
                        + "DS_Targets.Shortfall, "
                        + "DS_Targets.AssociateTargetID, "
                        + "CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE Details.ObjectID END  AS DetailObjID, "
                        + "CASE WHEN DetailsCount.Value IS NULL THEN 0 ELSE DetailsCount.Value END AS DetailsCount, "
                        + "CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE Details.DictID END  AS DictID "
                        + "FROM DS_Targets "
                        + "LEFT JOIN DS_AttributesValues attrs ON DS_Targets.TypeID = attrs.AttrValueId "
                        + "AND attrs.AttrID = ? "
                        + "LEFT JOIN DS_TargetsResults ON DS_Targets.TargetID = DS_TargetsResults.TargetID "
                        + "LEFT JOIN DS_TargetsDetails As Details ON DS_Targets.TargetID = Details.TargetID "
                        + "AND DS_TargetsResults.ObjectID = Details.ObjectID "
                        + "LEFT JOIN (\t"
                        + "SELECT DS_TargetsDetails.TargetID, COUNT(DS_TargetsDetails.TargetID) AS Value \t"
                        + "FROM DS_TargetsDetails \t"
                        + "GROUP BY DS_TargetsDetails.TargetID) "
                        + "AS DetailsCount ON DS_Targets.TargetID = DetailsCount.TargetID "
                        + "WHERE (DS_Targets.Flags & ?) = 0 "
                        + " AND (DS_TargetsResults.ObjectID = -1 OR Details.TargetID is not null) ",
                951, 32);

        // Within one target, the row with a real detail object sorts before the -1 fallback row,
        // because DetailObjID is descending.
        operation.addText(" ORDER BY DS_Targets.TargetID, DetailObjID DESC");
        return operation;
    }
    
    public static DbOperation getTemplateNameByID(int targetID)
    {
        return new DbOperation(""
                + "SELECT DS_Targets.Comment "
                + "FROM DS_Targets "
                + "WHERE DS_Targets.TargetID = ? ",
                targetID);
    }
    
    public static DbOperation getTargetResults(int targetID, int objectID)
    {
        return new DbOperation(""
                + "SELECT "
                + " DS_TargetsResults.TargetID, "
                + "CASE WHEN DS_TargetsResults.Result IS NULL THEN 0 ELSE DS_TargetsResults.Result END AS _Result, "
                + "CASE WHEN DS_TargetsResults.CalcTime IS NULL THEN 0 ELSE DS_TargetsResults.CalcTime END AS _CalcTime, "
                + "DS_TargetsResults.ObjectID, "
                + "DS_TargetsResults.BonusResult "
                + "FROM DS_TargetsResults "
                + " WHERE DS_TargetsResults.TargetID =? "
                + "AND DS_TargetsResults.ObjectID = ?",
                targetID, objectID);
    }
    
    /**
     * Every name join is gated so only the dictionary matching the object type can match:
     * type-code lists apply when ObjDictId <= 0, and an explicit dictionary ID (1, 3, 4, 5)
     * overrides them. coalesce then takes the first join that hit.
     */
    public static DbOperation getTargetObjectsByTargetID(int targetID, int objectID)
    {
        // The object name is taken from the dictionary that matches the object type
        return new DbOperation(""
                + "SELECT  "
                + "obj.ObjectTypeId AS ObjectTypeID, "
                + "attr.AttrValueName AS ObjectTypeTitle, "
                + "ifnull(detail.ObjectID, obj.ObjectId) AS ObjID, "
                + "coalesce(faces.fShortName, docs.DocTypeName, types.itName, groups.igName, items.iShortName, vals."
                + "AttrValueName, null) AS ObjName, "
                + "CAST (ifnull(obj.ObjectDictID, -1) AS INTEGER) AS ObjDictId, "
                + "Flags "
                + "FROM DS_TargetsObjects obj "
                + "LEFT JOIN DS_AttributesValues attr on attr.AttrValueID = "
                +       "obj.ObjectTypeId and attr.AttrID = ? "
                + "LEFT JOIN DS_TargetsDetails detail on obj.TargetID = detail.TargetID "
                + "and obj.ObjectId = ? "
                + "and detail.ObjectId = ? "

                + "LEFT JOIN DS_Faces faces on ObjID = faces.fid "
                + "AND obj.ObjectTypeId in (?, ?) "
                + "AND ObjDictId <= 0 "

                + "LEFT JOIN DocTypes docs on ObjID = docs.DocTypeId "
                + "AND obj.ObjectTypeId in (?, ?, ?, ?) "
                + "AND ObjDictId <= 0 "

                + "LEFT JOIN DS_ITypes types on ObjID = types.itId "
                + "AND ((obj.ObjectTypeId in (?) AND ObjDictId <= 0) "
                + "OR ObjDictId = ?) "

                + "LEFT JOIN DS_IGroups groups on ObjID = groups.igId "
                + "AND ((obj.ObjectTypeId in (?) AND ObjDictId <= 0) "
                + "OR ObjDictId = ?) "

                + "LEFT JOIN DS_Items items on ObjID = items.iId "
                + "AND ((obj.ObjectTypeId in (?) AND ObjDictId <= 0) "
                + "OR ObjDictId = ?) "

                + "LEFT JOIN DS_AttributesValues vals on ObjID = vals.AttrValueID "
                + "AND ((obj.ObjectTypeId in (?, ?, ?, ?, ?, ?, ?, ?) "
                + "AND ObjDictId <= 0) "
                + "OR ObjDictId = ?) "

                + "WHERE obj.TargetId = ? ",
                283, -1, objectID,
                2830001, 2830003,
                2830013, 2830014, 40000624, 40000054,
                2830009, 3,
                2830010, 4,
                2830011, 1,
                2830015, 2830016, 40000070, 40000625,
                40000785, 2830012, 40000053, 40000093,
                5,
                targetID);
    }
    
    public static DbOperation getTargetBonusScaleByTargetID(int targetID)
    {
        return new DbOperation(""
                + " SELECT "
                + " TargetID, "
                + "ScaleID, "
                + "MinRange, "
                + "MaxRange, "
                + "MinBonus, "
                + "MaxBonus "
                + " FROM DS_TargetsBonusScale "
                + " WHERE DS_TargetsBonusScale.TargetID = ?",
                targetID);
    }

    public static DbOperation getDocsAttrText(int orID)
    {
        String sql = "SELECT Attrtext FROM DS_DocSAttributes WHERE DocID = ?";
        DbOperation operation = new DbOperation(sql, orID);
        return operation;
    }

    public static DbOperation getOrderItemSums(int orID)
    {
        String sql = "SELECT Orders_Items.sumRoubles, " +
                "Items.iNDS, " +
                "Items.Weight, " +
                "Orders_Items.Amount " +
                "FROM DS_Orders_Items AS Orders_Items " +
                "LEFT JOIN DS_Items AS Items " +
                "ON Items.iID = Orders_Items.iID " +
                "WHERE orID=?";
        DbOperation operation = new DbOperation(sql, orID);
        return operation;
    }

    public static DbOperation getUnloaded(Date dateFrom)
    {
        // The WHERE is left open on purpose; exactly one of the branches below must complete it,
        // or the SQL is invalid.
        DbOperation dbOperation = new DbOperation("SELECT OrID, MasterFID FROM DS_Orders AS Orders WHERE ");

        // A null dateFrom switches the filter from date to a fixed set of document states.
        if (dateFrom != null)
        {
            dbOperation.addText("Orders.orDate >= ?", dateFrom);
        }
        else
        {
            dbOperation.addText("Orders.fState in (?, ?, ?)", 7, 19, 22);
        }
        return dbOperation;
    }

    public static DbOperation getPaymentTypeForPayment(int masterOrdID, int masterFID)
    {
        final String sql = "SELECT ptID FROM DS_Orders WHERE MasterFid = ? AND orID = ?";

        // Parameters are bound in SQL order, so masterFID comes first even though it is the second
        // argument.
        return new DbOperation(sql, masterFID, masterOrdID);
    }

    public static DbOperation getDocumentsReport(int docType, int faceFilter, Date dateFrom, Date dateTo,
            int masterFID, boolean showLegalName)
    {
        DbOperation operation = new DbOperation(
                "SELECT DS_Orders.fState, DS_Orders.OrNumber, DS_Orders.orDate, " +
                        "DS_Orders.orSumRoubles, DS_Orders.fID2, DS_Orders.OrdType, " +
                        "DS_Orders.orID, " + (showLegalName?"DS_Faces.fName, ":"DS_Faces.fShortName, ") + "DS_Faces.fAddress  " +
                        "FROM DS_Orders " +
                        "INNER JOIN DS_Faces " +
                        "ON DS_Faces.fID = DS_Orders.fID2 " +
                        "WHERE DS_Orders.fState NOT IN (?,?,?) " +
                        "AND DS_Orders.MasterFID=? ",
                8, 13, 14, masterFID);

        // The date filter applies only when both bounds are given; one null bound means no date
        // filtering at all.
        if (dateFrom != null && dateTo != null)
        {
            // The date window is half-open, [start of dateFrom, start of the day after dateTo):
            // CAST truncates toward zero, so orDate - from + 1 >= 1 keeps any time on dateFrom or
            // later, and orDate - (dateTo+1) - 1 <= -1 keeps anything before midnight after
            // dateTo.
            operation.addText(" AND (CAST(DS_Orders.orDate - ? + 1 AS INTEGER) >= 1 " +
                            "AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER) <= -1) ",
                    DateUtils.dateOnly(dateFrom), DateUtils.addDays(dateTo, 1));
        }
        // -1 in docType or faceFilter means no filter on that column.
        if (docType != -1)
        {
            operation.addText(" AND OrdType = ? ", docType);
        }
        if (faceFilter != -1)
        {
            operation.addText(" AND fID2 = ? ", faceFilter);
        }
        return operation;
    }

    public static DbOperation getDocWeightReport(int docType, int faceFilter, Date dateFrom, Date dateTo,
            int masterFID, boolean showDeliveryDate, boolean showLegalName)
    {
        // The chosen date column is the third column in the result, so readers see either the
        // delivery date or the order date at the same position.
        final String actualDate = showDeliveryDate ? "DS_Orders.orShippingDate, " : "DS_Orders.orDate, ";

        final DbOperation operation = new DbOperation("SELECT DS_Orders.fState, DS_Orders.OrNumber, " +
                actualDate +
                "DS_Orders.orSumRoubles, DS_Orders.fID2, DS_Orders.OrdType, DS_Orders.orID, " +
                (showLegalName?"DS_Faces.fName, ":"DS_Faces.fShortName, ") +
                "DS_Faces.fAddress,  SUM( " +
                "(CASE WHEN DS_Orders_Items.Amount IS NULL THEN 0.0 ELSE DS_Orders_Items.Amount END) *" +
                " (CASE WHEN DS_Items.Weight IS NULL THEN 0.0 ELSE DS_Items.Weight END) " +
                ") AS DocWeight FROM DS_Orders " +
                "INNER JOIN DS_Faces " +
                "ON DS_Faces.fID = DS_Orders.fID2 " +
                "LEFT JOIN DS_Orders_Items " +
                "ON DS_Orders.orID = DS_Orders_Items.orID " +
                "LEFT JOIN DS_Items " +
                "ON DS_Orders_Items.iID = DS_Items.iID ");

        // Same half-open day window as the documents report, applied to the shipping date or the
        // order date depending on showDeliveryDate.
        final String whereDate = showDeliveryDate
                ? "WHERE (CAST(DS_Orders.orShippingDate - ? + 1 AS INTEGER) >= 1 " +
                        "AND CAST(DS_Orders.orShippingDate - ? - 1 AS INTEGER) <= -1) "
                : "WHERE (CAST(DS_Orders.orDate - ? + 1 AS INTEGER) >= 1 " +
                        "AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER) <= -1) ";
        if (dateFrom != null && dateTo != null)
        {
            operation.addText(whereDate, DateUtils.dateOnly(dateFrom), DateUtils.addDays(dateTo, 1));
        }
        else
        {
            // The conditions below start with AND, so they still need a WHERE
            operation.addText("WHERE 1 = 1 ");
        }
        // These AND clauses rely on the WHERE added just above in either branch.
        operation.addText("AND DS_Orders.fState NOT IN (?,?,?) ", 8, 13, 14);
        operation.addText("AND DS_Orders.MasterFID=? ", masterFID);

        if (docType != -1)
        {
            operation.addText(" AND OrdType = ? ", docType);
        }
        else
        {
            // Without a document type, only the four listed order types are counted rather than
            // all of them.
            operation.addText(" AND OrdType IN (?,?,?,?) ", 0, 15, 1, 2);
        }

        if (faceFilter != -1)
        {
            operation.addText(" AND fID2 = ? ", faceFilter);
        }
        // Grouping by order makes SUM give one weight per document; missing amounts or weights
        // count as 0, so a document with no items weighs 0.
        operation.addText("GROUP BY DS_Orders.MasterFID, DS_Orders.orID ");
        return operation;
    }

    public static DbOperation getDocumentSummaryReport(int reportType, int docType, int faceFilter,
            Date dateFrom, Date dateTo, int masterFID)
    {
        DbOperation operation = new DbOperation(
                "SELECT DS_ORDERS_ITEMS.iID, " +
                        "SUM(DS_ORDERS_ITEMS.Amount) , " +
                        "SUM(DS_ORDERS_ITEMS.OrderedAmount), " +
                        "SUM(DS_ORDERS_ITEMS.ReservedAmount) , " +
                        "MIN(DS_ORDERS_ITEMS.plID), " +
                        "AVG(DS_ORDERS_ITEMS.Cost) , " +
                        "AVG(DS_ORDERS_ITEMS.CostRoubles), " +
                        "SUM(DS_ORDERS_ITEMS.CostSum) , " +
                        "SUM(DS_ORDERS_ITEMS.SumRoubles), " +
                        "DS_ITEMS.itID, " +
                        "DS_ITEMS.it2ID , " +
                        "DS_ITEMS.iName, " +
                        "DS_ITEMS.iShortName, " +
                        "MIN(DS_ORDERS_ITEMS.iUnitID), " +
                        "DS_ITEMS.iNDS " +
                        "FROM DS_ORDERS " +
                        "INNER JOIN DS_ORDERS_ITEMS " +
                        "ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID " +
                        "AND DS_ORDERS.MasterFID = DS_ORDERS_ITEMS.MasterFID " +
                        "INNER JOIN DS_ITEMS " +
                        "ON DS_ORDERS_ITEMS.iID = DS_ITEMS.iID " +
                        "WHERE (CAST(orDate - ? + 1 AS INTEGER) >= 1 " +
                        "AND CAST(orDate - ? - 2 AS INTEGER) <= -1) ",
                dateFrom, dateTo);

        // Report type selects the group of document states
        switch (reportType)
        {
            case 0:
                operation.addText("AND fState NOT IN(?, ?, ?) ", 8, 13, 14);
                break;
            case 1:
                operation.addText("AND fState IN(?, ?, ?, ?, ?, ?, ?, ?) ", 5, 7, 19, 20,
                        15, 16, 17, 18);
                break;
            case 2:
                operation.addText("AND fState IN(?) ", 2);
                break;
        }
        if (faceFilter != -1)
        {
            operation.addText(" AND fID2 = ? ", faceFilter);
        }
        // These trailing parameters must come last because they follow all the optional
        // placeholders in binding order.
        operation.addText("AND DS_ORDERS.MasterFID = ? AND OrdType = ? GROUP BY DS_ORDERS_ITEMS.iID, " +
                "DS_ITEMS.itID, DS_ITEMS.iName, DS_ITEMS.iShortName , DS_ITEMS.it2ID, " +
                "DS_ITEMS.iNDS, DS_Items.iSort, DS_ITEMS.iNDS " +
                "ORDER BY DS_ITEMS.itID, DS_ITEMS.iSort, DS_ITEMS.iShortName ", masterFID, docType);
        return operation;
    }

    public static DbOperation getRestrictionRules(int pointId)
    {
        // One timestamp is bound to both bounds so the rule is active at a single instant:
        // BeginDate inclusive, EndDate exclusive.
        final Date currentDate = DateUtils.now();

        return new DbOperation(
                "SELECT DS_SalesRules.ID, " +
                        "DS_SalesRules.Priority, " +
                        "DS_SalesRules.Flags " +
                        "FROM DS_SalesRules " +
                        "INNER JOIN DS_SalesRulesConditions " +
                        "ON DS_SalesRules.ID = DS_SalesRulesConditions.RuleID " +
                        "AND DS_SalesRulesConditions.TypeID = ? " +
                        "AND DS_SalesRulesConditions.Type = ? " +
                        "AND (DS_SalesRulesConditions.Flags & ?) = 0 " +
                        "AND DS_SalesRulesConditions.ObjID = ? " +
                        "WHERE DS_SalesRules.TypeID = ? " +
                        "AND BeginDate <= ? AND EndDate > ? " +
                        "ORDER BY Priority DESC, DS_SalesRules.Flags",
                2830013, 0, 1,
                pointId, RestrictionRule.TYPE_ID, currentDate, currentDate);
    }

    public static DbOperation getRestrictionRuleConditions(int ruleID)
    {
        // Excludes the plain point condition that getRestrictionRules matches on, so only the
        // remaining conditions are returned; the attribute join applies only to conditions with
        // flag bit 1.
        return new DbOperation(
                " SELECT src.Type, "
                        + "src.TypeID, "
                        + "src.Flags, "
                        + "av.AttrID, "
                        + "src.ObjID, "
                        + "src.Value, "
                        + "src.HistoryType, "
                        + "src.HistoryValue, "
                        + "sr.BeginDate as RuleStartDate "
                        + " FROM DS_SalesRulesConditions src "
                        + " LEFT JOIN DS_SalesRules sr ON sr.Id = src.RuleId "
                        + " LEFT JOIN DS_AttributesValues av ON "
                        + " av.AttrValueID = src.ObjID and (src.Flags & ?) <> 0 "
                        + " WHERE src.RuleID = ? "
                        + " AND  NOT (src.TypeID = ? AND src.Type = ? AND (src.Flags & ?) = 0) "
                        + "ORDER BY src.Type",
                1, ruleID,
                2830013, 0,
                1);

    }

    public static DbOperation getAttributeValue(int attrValueID)
    {
        return new DbOperation(
                "SELECT AttrValueID, AttrValueName, SystemFlag, ExID " +
                        "FROM DS_AttributesValues " +
                        "WHERE AttrValueID = ?",
                attrValueID);
    }

    public static DbOperation getLastPasswords() {
        // The row limit comes from an agent attribute and is bound as the LIMIT parameter.
        final int maxCount = Persons.getAgentAttributeInteger(1396);

        return new DbOperation(" SELECT Password, StartDate, EndDate FROM DS_MobUsers "
                + " ORDER BY StartDate DESC LIMIT ? ", maxCount);
    }

    public static DbOperation getPosmMasterDocument(int pointId) {
        // MAX(orDate) with bare columns relies on SQLite returning orID and MasterFID from the row
        // holding the maximum date.
        return new DbOperation(" SELECT orID, MasterFID, MAX(orDate) "
                + " FROM DS_Orders "
                + " WHERE DS_Orders.ordType = ? "
                + " AND DS_Orders.fID2 = ? "
                + " AND DS_Orders.fState NOT IN (?) ",
                234, pointId, 14);
    }

    public static DbOperation getExcludingAssortmentProducts(int attrID, int facefID1, int facefID2) {
        String sql = "SELECT DS_ObjectsAttributes.ID " +
                "FROM DS_FacesAttributes " +
                "INNER JOIN DS_ObjectsAttributes " +
                "ON DS_ObjectsAttributes.AttrID = DS_FacesAttributes.AttrID " +
                "AND DS_ObjectsAttributes.DictID = ? " +
                "AND DS_ObjectsAttributes.AttrValueID = DS_FacesAttributes.AttrValueID " +
                "WHERE DS_FacesAttributes.AttrID = ? " +
                "AND DS_FacesAttributes.fID IN (?, ?)";
        return new DbOperation(sql,
                1,
                attrID,
                facefID1,
                facefID2);
    }

    public static DbOperation getTodayAlreadyExistsTypes(int pointId, int masterFID) {
        String sql = "SELECT DocTypes.DocTypeID " +
                "FROM DocTypes " +
                "INNER JOIN DS_Orders " +
                "ON DS_Orders.ordType = DocTypes.DocTypeID " +
                "WHERE DS_Orders.MasterFID = ? " +
                "AND DS_Orders.fID2 = ? " +
                "AND CAST((DS_Orders.orDate - ? + 1) as INT) = 1 " +
                "AND (DocTypes.DocAttrFlag & ? <> 0) " +
                "AND (DocTypes.DocAttrFlag & ? = 0) ";
        return new DbOperation(sql, masterFID, pointId, DateUtils.nowDate(),
                48,
                1048576);
    }

    public static DbOperation getActiveVisit() {
        return new DbOperation("SELECT vState, MasterFID, fID, DopField1, State, vDate, " +
                "DateBegin, DateEnd, Comment, Accept, isStarted, RelatedVisitID, VisitInPoint, EXID " +
                "FROM DS_merPointsVisits " +
                "WHERE vDate=? AND isStarted=?",
                DateUtils.nowDate(), 1);
    }

    public static DbOperation getTodayVisiForPoint(int pointId) {
        return new DbOperation("SELECT vState, MasterFID, fID, DopField1, State, vDate, " +
                "DateBegin, DateEnd, Comment, Accept, isStarted, RelatedVisitID, VisitInPoint, EXID " +
                "FROM DS_merPointsVisits " +
                "WHERE vDate=? AND fID=?",
                DateUtils.nowDate(), pointId);
    }

    public static DbOperation getLastMerchandising(ArrayList<Pair<Integer, Integer>> merchandisingIdsList,
            int merchandisingType, int merchandisingAttr, int pointId, int numberOfOrders, String desc) {
        // Each id/dictID pair becomes its own branch in the join condition; the list must not be
        // empty, or the parentheses end up empty and the SQL is invalid.
        DbOperation dbOperation = new DbOperation("select distinct" +
                " orders.orID, merResults.dictID, merResults.id, " +
                "case when merResults.AttrText is null then '' else merResults.AttrText end " +
                "from DS_Orders as orders left join DS_Orders_Objects_Attributes as merResults " +
                "on merResults.masterfID = orders.masterfID and merResults.orID = orders.orID ");
        int size = merchandisingIdsList.size();
        dbOperation.addText(" and ( ");
        for (int i = 0; i < size; i++) {
            // AND binds tighter than OR, so each "id = ? and dictID = ?" stays paired without
            // extra parentheses.
            if (i > 0) dbOperation.addText(" or ");
            Pair<Integer, Integer> idsPair = merchandisingIdsList.get(i);
            dbOperation.addText(" merResults.id = ? and merResults.dictID = ? ", idsPair.first, idsPair.second);
        }
        dbOperation.addText(" ) ");
        dbOperation.addText(" and merResults.attrID = ? " +
                "where orders.ordType = ? and orders.fid2 = ? and orders.fstate " +
                "in (?, ?, ?) order by orders.orDate, merResults.dictID " + desc + " LIMIT " + (size * numberOfOrders),
                merchandisingAttr, merchandisingType, pointId,
                7, 15, 5);
        return dbOperation;
    }

    public static DbOperation getLastInvoices(int faceId, int masterFID, int iID, int lastVisits, boolean ascending, boolean useVDate) {
        // Visits on the date passed in are skipped via the nonzero day difference; with useVDate
        // false, 0 is bound, so effectively no visit is skipped. lastVisits is spliced into the
        // text. Orders match a visit only on the same calendar day.
        return new DbOperation("  SELECT Visits.vDate, SUM(DS_Orders_Items.Amount) AS Amount, " +
                "count(Invoices.orId) AS OrderCount " +
                " FROM (SELECT vDate, fid, masterfid FROM DS_merPointsVisits WHERE " +
                "  DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? AND (CAST((vDate - ? ) AS INT) <> 0) " +
                " ORDER BY DS_merPointsVisits.vDate DESC LIMIT " + lastVisits + " ) AS Visits" +
                " LEFT JOIN DS_Orders as Orders ON Orders.fid2 = Visits.fid " +
                "AND Orders.masterfid = Visits.masterfid AND Orders.ordType = ? AND Orders.fState NOT IN ( ?, ?, ?, ?) AND CAST((Orders.ordate - Visits.vDate + 1) AS INT) = 1 " +
                " LEFT JOIN DS_Orders as Invoices ON Orders.orid = Invoices.MasterOrderId AND Invoices.OrdType in (?, ?)" +
                " LEFT JOIN DS_Orders_Items ON Invoices.orId = DS_Orders_Items.orId AND Invoices.masterFId = " +
                "DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ? " +
                " GROUP BY Visits.vDate ORDER BY Visits.vDate " + (ascending ? "ASC" : "DESC"),
                faceId, masterFID, useVDate ? DateUtils.nowDate() : 0,
                0, 8, 2,
                5, 13,
                1, 2,
                iID);
    }
}
