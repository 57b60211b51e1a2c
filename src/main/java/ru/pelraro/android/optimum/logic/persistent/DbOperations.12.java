package ru.pelraro.android.optimum.logic.persistent;

import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

public class DbOperations {

    // ===============================================================================
    // ===
    // === ACTION RULES ===
    // ===============================================================================
    /**
     * Получить действующие Акции (SalesActions)
     *
     * @return - запрос
     */
    public static DbOperation getSaleActionRules(int facesAgent, int facesRental) {
        // One timestamp is bound to both date bounds so they test the same instant.
        Date curDate = DateUtils.nowDate();

        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT  DS_SalesRules.ID AS ID,  DS_SalesRules.Priority AS Priority,  ");
        sb.append(" DS_SalesRules.Comment AS Comment,  DS_SalesRules.Flags AS Flags,  ");
        sb.append(" DS_SalesRules.RepeatCount AS RepeatCount,  ");
        sb.append(" ClientCount.UseCount AS UseCount,  ");
        // IsNew is 1 only when no usage row matches MasterFID -1 and the given face, so a rule
        // counts as new until such a row exists.
        sb.append(" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew,  ");
        // A rule without a parent group gets GroupID -1 and uses its own priority as
        // GroupPriority. Grouped rules therefore sort together by the parent's priority, and
        // ungrouped rules compete with groups by their own priority.
        sb.append(" (CASE WHEN Groups.ID IS NULL THEN -1 ELSE Groups.ID END) AS GroupID,  ");
        sb.append(" (CASE WHEN Groups.Priority IS NULL THEN DS_SalesRules.Priority ELSE Groups.Priority END) AS GroupPriority ");
        sb.append(" FROM DS_SalesRules ");
        sb.append(" LEFT JOIN DS_SalesRules AS Groups ON  Groups.ID = DS_SalesRules.FatherSrID ");
        sb.append(" LEFT JOIN DS_SalesRulesUsed AS ClientCount ON  DS_SalesRules.ID = ClientCount.srID AND  ClientCount.MasterFID = ? AND  ClientCount.fID = ? ");
        sb.append(" LEFT JOIN DS_SalesRulesUsed AS New ON  DS_SalesRules.ID = New.srID AND  New.MasterFID = ? AND New.fID = ? ");
        // A rule is excluded when any bit of the bound flag mask is set in its Flags.
        sb.append(" WHERE  DS_SalesRules.TypeID = ? AND DS_SalesRules.ValueTypeID = ? AND (DS_SalesRules.Flags & ? = 0) ");
        // BeginDate is inclusive and EndDate is exclusive, so a rule ending at the current moment
        // is no longer returned.
        sb.append(" AND  DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ?  ");
        // A RepeatCount of 0 means the rule may repeat without limit. Otherwise the rule stays
        // only while the client's recorded UseCount is below it, and a client with no
        // DS_SalesRulesUsed row counts as 0 uses, so RepeatCount 2 keeps the rule for 0 or 1 uses
        // and drops it at 2.
        sb.append(" AND (DS_SalesRules.RepeatCount = 0 OR DS_SalesRules.RepeatCount > IFNULL(ClientCount.UseCount, 0))  ");
        // Rules are ordered by group priority first, then GroupID keeps each group's members
        // together, then rule priority decides within the group.
        sb.append(" ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC ");

        // Parameters bind in placeholder order: -1, facesAgent and facesRental fill the two
        // ClientCount conditions plus the first New condition, then -1 fills New.fID, then type,
        // value type, the flag mask and the date twice. Reordering the joins or the WHERE terms
        // without reordering these arguments silently binds the wrong values.
        return new DbOperation(sb.toString(), -1, facesAgent, facesRental, -1,
                40000073, 3,
                64, curDate, curDate);
    }

    /**
     * Получение Акции (SalesAction)
     *
     * @return - запрос
     */
    public static DbOperation getSaleActionRule(int ruleID, int facesAgent, int facesRental) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT  DS_SalesRules.ID AS ID,  DS_SalesRules.Priority AS Priority,  ");
        sb.append(" DS_SalesRules.Comment AS Comment,  DS_SalesRules.Flags AS Flags,  ");
        sb.append(" DS_SalesRules.RepeatCount AS RepeatCount,  ");
        sb.append(" ClientCount.UseCount AS UseCount,  ");
        sb.append(" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew ");
        sb.append(" FROM DS_SalesRules ");
        sb.append(" LEFT JOIN DS_SalesRulesUsed AS ClientCount ON  DS_SalesRules.ID = ClientCount.srID AND  ClientCount.MasterFID = ? AND  ClientCount.fID = ? ");
        sb.append(" LEFT JOIN DS_SalesRulesUsed AS New ON  DS_SalesRules.ID = New.srID AND  New.MasterFID = ? AND New.fID = ? ");
        sb.append(" WHERE DS_SalesRules.ID = ? AND DS_SalesRules.TypeID = ? AND DS_SalesRules.ValueTypeID = ? ");

        // Bind order mirrors the placeholders: the four join values come first, then ruleID, type
        // and value type. Unlike the list query, this one applies no date, flag or repeat filter,
        // so an expired or exhausted rule is still returned by ID.
        return new DbOperation(sb.toString(), -1, facesAgent, facesRental, -1,
                ruleID, 40000073, 3);
    }

    public static DbOperation getSaleActionObjects(int ruleID) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault FROM DS_SalesRulesObjects");
        // Only the three bound dictionary kinds are read; rows of any other ObjDictID for the rule
        // are ignored.
        sb.append(" WHERE RuleID = ? AND ObjDictID IN (?, ?, ?)");
        sb.append(" ORDER BY ObjDictID, ObjID");

        return new DbOperation(sb.toString(),
                ruleID, 1,
                3,
                4);
    }

    public static DbOperation getSessionDocumentsList(String sessionID) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT    DS_Orders.orID,    DS_Orders.MasterFid  FROM DS_Orders  WHERE ");
        sb.append("   DS_Orders.SessionID = ? AND ");
        sb.append("   DS_Orders.fState NOT IN (?,?) AND ");
        sb.append("   DS_ORDERS.OrdType NOT IN (?, ?, ?) ");
        sb.append(" ORDER BY DS_ORDERS.SessionPos ");

        return new DbOperation(sb.toString(), sessionID,
                13, 14,
                9, 104, 105);
    }

    // ===============================================================================
    // ===
    // === Документы и их оплаты ===
    // ===============================================================================
    public static DbOperation getDocumentSessionID(int masterFaceID, int orderID) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT   SessionId,   SessionPos,   SessionLen ");
        sb.append(" FROM DS_Orders ");
        sb.append(" WHERE MasterFID = ? AND orID = ? ");

        return new DbOperation(sb.toString(), masterFaceID,
                orderID);
    }

    public static DbOperation getTempDocumentSessionID(int masterFaceID, int orderID) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT   SessionId,   SessionPos,   SessionLen ");
        sb.append(" FROM temp_DS_Orders ");
        sb.append(" WHERE MasterFID = ? AND orID = ? ");

        return new DbOperation(sb.toString(), masterFaceID,
                orderID);
    }

    public static DbOperation getDayResultsDocuments(int nFaceVisitID) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT  DS_Orders.orID,  DS_Orders.MasterFid,  DS_Orders.orNumber,  DS_Orders.orDate,  DS_Orders.orSumRoubles,  ");
        sb.append(" DS_Orders.fState,  '',  '',  '',  '',  ");
        sb.append(" DS_Orders.OrdType,  DS_Orders.orShippingDate,  '',  DS_Orders.orShippingDateEnd,  '',  -1,  '' ");
        sb.append(" FROM DS_Orders ");
        sb.append(" WHERE DS_ORDERS.fState NOT IN (?,?) AND  DS_ORDERS.OrdType = ? AND  DS_Orders.MasterFid = ? ");

        DbOperation result = new DbOperation(sb.toString(),
                13, 14,
                104, nFaceVisitID);
        result.addText(" ORDER BY DS_ORDERS.orDate DESC ");
        return result;
    }

    /**
     * Получить документы-долги с непогашенным остатком
     *
     * @return - запрос
     */
    public static DbOperation getDocumentsDebtsForMaster(int fMasterFaceID, boolean useAgentfullnessDisplay,
                                                         Date oDate, int typeFilterID) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT  DS_DocsDebts.fID,  DS_DocsDebts.DocNumber,  DS_DocsDebts.DocDebt,  ");
        sb.append(" DS_DocsDebts.DocShippingDate,  DS_DocsDebts.DocPaymentDate,  DS_DocsDebts.DocID,  ");
        // Debts with no matching order get a payment sum of 0.0 instead of NULL, so the HAVING
        // subtraction still yields the full debt.
        sb.append(" SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0.0 ELSE DS_Orders.orSumRoubles END),  ");
        sb.append(" Faces.fShortName,  DS_DocsDebts.DictID,  DS_DocsDebts.ID,  DS_DocsDebts.UfID,  DS_DocsDebts.DocMasterFid");
        sb.append(" FROM DS_DocsDebts ");
        // The join condition ends open on purpose. Exactly one filter branch below appends extra
        // ON terms before the next JOIN is added, so this text and the switch must keep that
        // order.
        sb.append(" LEFT JOIN DS_ORDERS ON  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND  DS_Orders.MasterDocMasterfID != 0 AND  DS_Orders.ordType = ? ");
        DbOperation result = new DbOperation(sb.toString(), 56);
        // Filter 0 counts one order state, 1 counts three states but only orders without a DocID,
        // and 2 counts three states only for orders dated today. Any other value adds no state
        // filter, so orders of every state reduce the debt.
        switch (typeFilterID) {
            case 0:
                result.addText("AND DS_Orders.fstate = ? ", 7);
                break;
            case 1:
                result.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ", 5, 7, 15);
                break;
            case 2:
                // Subtracting the current date and adding 1 gives a value whose integer cast is 1
                // only on the same day. For example, an order 0.4 days after now gives 1.4, which
                // casts to 1, while an order from the day before gives 0.x, which casts to 0.
                result.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ", 5, 7, 15, DateUtils.nowDate());
                break;
            default:
                break;
        }
        result.addText("LEFT JOIN DS_Faces AS Faces ON DS_DocsDebts.UfID = Faces.fID ");
        result.addText("INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID ");
        // With the flag set, only debts of the face itself are returned. Otherwise debts of every
        // face whose fhID is the given master are returned.
        if (useAgentfullnessDisplay) {
            result.addText("WHERE DS_Faces.fID = ? ", fMasterFaceID);
        } else {
            result.addText("WHERE DS_Faces.fhID = ? ", fMasterFaceID);
        }
        // Only debts whose payment date is on or before oDate are returned, and only positive
        // debts are considered.
        result.addText("AND DS_DocsDebts.DocDebt > 0 AND DS_DocsDebts.DocPaymentDate <= ? ", oDate);

        result.addText("GROUP BY DS_DocsDebts.fID, DS_DocsDebts.DocNumber, DS_DocsDebts.DocDebt, DS_DocsDebts.DocShippingDate, DS_DocsDebts.DocPaymentDate, DS_DocsDebts.DocID ");
        // A remainder at or below 0.0001 counts as paid, which absorbs floating-point rounding
        // left by summing payments.
        result.addText("HAVING DS_DocsDebts.DocDebt - SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ");

        return result;
    }

    public static DbOperation getDocumentsDebtsForTradePutlet(int face, Date oDate, int typeFilterID) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT  DS_DocsDebts.fID,  DS_DocsDebts.DocNumber,  DS_DocsDebts.DocDebt,  ");
        sb.append(" DS_DocsDebts.DocShippingDate,  DS_DocsDebts.DocPaymentDate,  DS_DocsDebts.DocID,  ");
        sb.append(" SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END),  ");
        sb.append(" Faces.fShortName,  DS_DocsDebts.DictID,  DS_DocsDebts.ID,  DS_DocsDebts.UfID,  DS_DocsDebts.DocMasterFid ");
        sb.append(" FROM DS_DocsDebts ");
        sb.append(" LEFT JOIN DS_ORDERS ON  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND  DS_Orders.MasterDocMasterfID != 0 AND DS_Orders.ordType = ? ");
        // The filter, join and grouping steps repeat those of the master variant, but only debts
        // of the single given face are returned.
        DbOperation result = new DbOperation(sb.toString(), 56);
        switch (typeFilterID) {
            case 0:
                result.addText("AND DS_Orders.fstate = ? ", 7);
                break;
            case 1:
                result.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ", 5, 7, 15);
                break;
            case 2:
                result.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ", 5, 7, 15, DateUtils.nowDate());
                break;
            default:
                break;
        }
        result.addText("LEFT JOIN DS_Faces AS Faces ON DS_DocsDebts.UfID = Faces.fID ");
        result.addText("WHERE DS_DocsDebts.fID = ? AND DS_DocsDebts.DocDebt > 0 AND DS_DocsDebts.DocPaymentDate <= ? ", face, oDate);
        result.addText("GROUP BY DS_DocsDebts.fID, DS_DocsDebts.DocNumber, DS_DocsDebts.DocDebt, DS_DocsDebts.DocShippingDate, DS_DocsDebts.DocPaymentDate, DS_DocsDebts.DocID ");
        result.addText("HAVING DS_DocsDebts.DocDebt - SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ");
        return result;
    }

    /**
     * Запрос для подсчета количества документов, созданных на основании заданного
     * документа, кроме документов заданного типа
     *
     * @return - запрос, возвращающий количество документов
     */
    public static DbOperation getAllreadyCreatedDocumentTypesCount(int docType, int fatherDocID,
                                                                   int MasterDocMasterfID) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM DS_Orders INNER JOIN DocTypes ON  ");
        sb.append(" DocTypes.DocTypeID = DS_Orders.ordType WHERE  ");
        sb.append(" DS_Orders.MasterOrderID = ? AND  DS_Orders.MasterDocMasterFID = ? AND ");
        sb.append(" DS_Orders.OrdType <> ? AND  DS_Orders.fState IN (?, ?)");
        // Orders of the given docType are excluded from the count, and only the two bound states
        // are counted.
        return new DbOperation(sb.toString(), fatherDocID, MasterDocMasterfID, docType, 7, 5);
    }

    public static DbOperation getFocusObjects(boolean isAttr) {
        if (isAttr) {
            return new DbOperation(
                    " SELECT DISTINCT attrValues.AttrValueID, attrValues.SystemFlag, attrValues.AttrValueShortName " +
                            " FROM DS_AttributesValues AS attrValues " +
                            " INNER JOIN DS_ObjectsAttributes AS objAttr " +
                            " ON objAttr.ID = attrValues.AttrValueID " +
                            "   AND objAttr.AttrID = ? " +
                            "   AND objAttr.AttrText = '1' " +
                            " WHERE attrValues.AttrID = ? " +
                            " ORDER BY attrValues.SystemFlag ",
                    1331, 635);
        } else {
            return new DbOperation(
                    " SELECT DISTINCT items.iID, items.iSort, items.iShortName " +
                            " FROM DS_Items as items " +
                            " INNER JOIN DS_ObjectsAttributes AS objAttr " +
                            " ON objAttr.ID = items.iID " +
                            "   AND objAttr.AttrID = ? " +
                            "   AND objAttr.AttrText = '1' " +
                            " ORDER BY items.iSort, items.iShortName ",
                    1331);
        }
    }

    public static DbOperation getLocalSalesData(boolean brandMode,
                                                Date startDate, int representativeFaceId) {
        if (brandMode) {
            DbOperation result = new DbOperation(
                    " select distinct attrValues.AttrValueID, sum(orItems.Amount), " +
                            " julianday(date(orItems.orDate)) as date, " +
                            " attrValues.AttrValueShortName " +
                            " from DS_AttributesValues as attrValues " +
                            " inner join DS_ObjectsAttributes as objAttr " +
                            " on objAttr.ID = attrValues.AttrValueID " +
                            " and objAttr.AttrID = ? " +
                            " and objAttr.AttrText = '1' " +
                            " left join DS_Forest as forestBrand " +
                            " on attrValues.AttrValueID = forestBrand.ID " +
                            " left join DS_Forest as forestItems " +
                            " on forestBrand.GUID = forestItems.Father " +
                            " inner join ( " +
                            " select DS_Orders_Items.iID as orIID, " +
                            " case when DS_Orders_Items.iID is not null then DS_Orders_Items.Amount else 0 end as Amount, " +
                            " orders.orDate as orDate " +
                            " from DS_Orders as orders " +
                            " inner join DS_Orders_Items on DS_Orders_Items.orID = orders.orID " +
                            " where orders.ordType in (?, ?, ?) ",
                    1331,
                    1, 2,
                    223);
            // With a null startDate no lower date bound is added and the whole order history is
            // summed.
            if (startDate != null) {
                // The cast is at least 1 only for orders a full day or more after startDate, so
                // orders within the first day after it are left out.
                result.addText(" and cast((orders.orDate - ? ) as int) >= 1 ", startDate);
            }

            // This text closes the subquery opened above, so it must be added after the optional
            // date condition and never before it.
            result.addText(" and orders.fID2 = ?   " +
                    ") as orItems on orItems.orIID = forestItems.ID " +
                    " where attrValues.AttrID = ? " +
                    " group by attrValues.AttrValueID, date " +
                    " order by orItems.orDate desc ", representativeFaceId,
                    635);
            return result;
        } else {
            DbOperation result = new DbOperation(
                    " select items.iID, sum(orItems.Amount), " +
                            " julianday(date(orItems.orDate)) as date, " +
                            "  items.iShortName " +
                            " from DS_Items as items " +
                            " inner join DS_ObjectsAttributes as objAttr " +
                            " on objAttr.ID = items.iID " +
                            " and objAttr.AttrID = ? " +
                            " and objAttr.AttrText = '1' " +
                            " inner join ( " +
                            " select DS_Orders_Items.iID, " +
                            " case when DS_Orders_Items.iID is not null then DS_Orders_Items.Amount else 0 end as Amount, " +
                            " orders.orDate as orDate " +
                            " from DS_Orders as orders " +
                            " inner join DS_Orders_Items on DS_Orders_Items.orID = orders.orID " +
                            " where orders.ordType in (?, ?, ?) ",
                    1331,
                    1, 2,
                    223);
            if (startDate != null) {
                result.addText(" and cast((orders.orDate - ?) as int) >= 1 ", startDate);
            }
            result.addText(" and orders.fID2 = ?  " +
                    ") as orItems on orItems.iID = items.iID " +
                    " group by items.iID, date " +
                    " order by date desc ", representativeFaceId);
            return result;
        }

    }

    /**
     * Запрос на получение всех дат из истории продаж
     *
     * @return - запрос
     */
    public static DbOperation getSalesHistoryDates(int fID) {
        return new DbOperation(
                " select distinct vDate " +
                        " from DS_Sales_History " +
                        " where fID = ? and cast((vDate - ? ) as int) < 0 " +
                        " order by vDate desc ",
                fID, DateUtils.nowDate());
    }

    /**
     * Получить те значения из истории продаж, дата которых раньше текущей
     *
     * @return - запрос с колонками ID, vDate, Amount
     */
    public static DbOperation getSalesHistory(int fID) {
        return new DbOperation(
                " SELECT sales.ID, sales.vDate, sales.Amount " +
                        " FROM DS_Sales_History AS sales " +
                        " WHERE sales.fID = ? AND CAST((vDate - ? ) AS int) < 0",
                fID, DateUtils.nowDate());
    }

    public static DbOperation getPrintingFont() {
        return new DbOperation(
                "SELECT ObjectImageFileName, RecordID FROM " +
                        "DS_ObjectsImages WHERE AttrId=?", 1333);
    }

    public static DbOperation getServerAttribute(int guidAttribute) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ");
        sb.append(" DS_FacesAttributes.AttrText AS AttrValueName ");
        sb.append(" FROM DS_FacesAttributes INNER JOIN DS_Faces ON ");
        // The attribute condition sits in the join, so only faces of the three bound types with
        // this attribute are returned. Ordering by fType lets the caller take the first row as the
        // preferred value.
        sb.append(" DS_FacesAttributes.AttrID = ? AND ");
        sb.append(" DS_Faces.fID = DS_FacesAttributes.fID AND ");
        sb.append(" DS_Faces.fType IN (?, ?, ?) ");
        sb.append(" ORDER BY DS_Faces.fType ");

        return new DbOperation(sb.toString(),
                guidAttribute,
                12, 13,
                14);
    }

    public static DbOperation getPartialTradeProducts(int productVariantID) {
        return new DbOperation(
                "SELECT ID FROM DS_ObjectsAttributes WHERE AttrId = ? AND DictID = ? AND AttrValueID = ?",
                952, 1, productVariantID);
    }

    public static DbOperation getAllowableProductsParts(int partialValueID) {
        return new DbOperation(
                "SELECT ID FROM DS_ObjectsAttributes WHERE DictID = ? AND AttrValueID = ?",
                16, partialValueID);
    }

    /**
     * Получить количество документов, оформленных для представителя
     * на определеную дату
     *
     * @return - запрос, возвращающий количество документов
     */
    public static DbOperation getDocumentCount(int fRepresentativeID, Date date, int MasterDocMasterfID, int... documentTypes) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(DS_Orders.orID) ");
        sb.append("FROM DS_Orders ");
        // The result is 1 only for orders on the same day as the given date, so a day's count
        // depends on the time part of the date passed in.
        sb.append("WHERE cast((DS_orders.ordate - ? + 1) as int) = 1  AND ");
        sb.append("DS_Orders.fID2 = ? AND DS_Orders.fState IN (?, ?, ?, ?, ?, ?) ");

        DbOperation result = new DbOperation(sb.toString(),
                date, fRepresentativeID, 5, 15,
                7, 19, 21,
                20);
        // An empty documentTypes list adds no type filter, so documents of every type are counted.
        if (documentTypes.length > 0) {
            result.addIn(" AND DS_Orders.OrdType ", documentTypes);
        }

        // Parameter order follows text order: the date, the representative and the six states come
        // first, then the optional IN list, then the master face.
        result.addText(" AND DS_Orders.MasterFID = ? ", MasterDocMasterfID);

        return result;
    }

    /**
     * Запрос на получение количества документов с атрибутами объектов
     * на определеную дату
     *
     * @return - запрос, колонками которого является само количество
     */
    public static DbOperation getMerchDocumentsCount(int fRepresentativeID, Date date, int MasterDocMasterfID) {
        StringBuilder sb = new StringBuilder();
        // DISTINCT counts a document once however many object attributes it carries. The join also
        // matches on masterfid so that equal orIDs under different masters are not mixed.
        sb.append("SELECT COUNT(DISTINCT DS_Orders_Objects_Attributes.orID) FROM DS_Orders_Objects_Attributes ");
        sb.append("INNER JOIN DS_Orders ON DS_Orders_Objects_Attributes.orID = DS_Orders.orID ");
        sb.append("   AND DS_Orders_objects_attributes.masterfid = ds_orders.masterfid ");
        sb.append("WHERE cast((DS_orders.ordate - ? + 1) as int) = 1 AND DS_Orders.fID2 = ? AND ");
        sb.append("DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?) AND DS_Orders.MasterFID = ?");

        return new DbOperation(sb.toString(), date, fRepresentativeID,
                5, 15,
                7, 19, 21,
                20, 22, MasterDocMasterfID);
    }

    /**
     * Запрос на получение количества документов с вложениями
     * на определеную дату
     *
     * @return - запрос, колонками которого является само количество
     */
    public static DbOperation getDocumentsWithAttachCount(int fRepresentativeID, Date date, int MasterDocMasterfID) {
        StringBuilder sb = new StringBuilder();
        // Each document with attachments is counted once, and masterfid is matched to keep
        // documents of different masters apart.
        sb.append("SELECT COUNT(DISTINCT DS_DocAttachments.docID) FROM DS_DocAttachments ");
        sb.append("INNER JOIN DS_Orders ON DS_DocAttachments.docID = DS_Orders.orID  ");
        sb.append("  and ds_docattachments.masterfid = ds_orders.masterfid ");
        sb.append("WHERE cast((DS_orders.ordate - ? + 1) as int) = 1 AND DS_Orders.fID2 = ? AND ");
        sb.append("DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?) AND DS_Orders.MasterFID = ?");

        return new DbOperation(sb.toString(), date, fRepresentativeID,
                5, 15,
                7, 19, 21,
                20, 22, MasterDocMasterfID);
    }

    /**
     * Запрос на получение количества документов визита, у которых установлен
     * признак наличия образцов, на определеную дату
     *
     * @return - запрос, колонками которого является само количество
     */
    public static DbOperation getMerchSamplesExists(int representativeFaceId, Date date, int fFaceVisitID) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM DS_Orders ");
        sb.append("INNER JOIN DS_DocsAttributes ON DS_Orders.orID = DS_DocsAttributes.DocID ");
        // Here fID1 plays the role of the attribute's MasterFID and also filters the visit, so
        // only this visit's documents for the day are counted.
        sb.append("AND DS_Orders.fID1 = DS_DocsAttributes.MasterFID AND ");
        sb.append("DS_DocsAttributes.AttrID = ? WHERE DS_Orders.fID1 = ? AND DS_Orders.fID2 = ? AND ");
        sb.append("CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 AND DS_DocsAttributes.AttrText = '1'");
        return new DbOperation(sb.toString(), 321, fFaceVisitID, representativeFaceId, date);
    }

    /**
     * Получить перечисляемые атрибуты заданного типа документа
     *
     * @return - запрос
     */
    public static DbOperation getDocumentTypeEnumerableAttributes(int documentTypeID) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("	DS_Attributes.AttrID AS AttrID, ");
        sb.append("	DS_Attributes.AttrTypeID AS AttrTypeID, ");
        sb.append("	DS_Attributes.AttrSetAccess AS AttrSetAccess, ");
        sb.append("	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, ");
        sb.append("	DS_Attributes.AttrName AS AttrName, ");
        sb.append("	DS_Attributes.AttrShortName AS AttrShortName, ");
        sb.append("	DS_Attributes.Sort AS Sort, ");
        sb.append(" DS_Attributes.AttrMin AS AttrMin, ");
        sb.append(" DS_Attributes.AttrMax AS AttrMax ");
        // The attribute type condition sits in the join's ON clause, so only attributes of the
        // bound type are returned.
        sb.append("	FROM DS_Attributes INNER JOIN DS_DocTypesAttributes ON DS_Attributes.AttrTypeID = ? ");
        sb.append("AND DS_DocTypesAttributes.AttrID = DS_Attributes.attrID WHERE DS_DocTypesAttributes.DocTypeID = ? ");
        sb.append("ORDER BY DS_Attributes.Sort, DS_Attributes.attrShortName ");

        return new DbOperation(sb.toString(), 1, documentTypeID);
    }

}
