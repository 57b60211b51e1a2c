package ru.pelraro.android.optimum.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class DbOperations {

    public static DbOperation getDistAmounts(int fid,
                                             int masterFid,
                                             int itemId,
                                             int amountAttr,
                                             int availabilityAttr,
                                             int enumerableAttr,
                                             int visitCount,
                                             boolean isAsc,
                                             boolean excludeToday) {
        String query = " SELECT vDate,"
                + " Amount.AttrText AS Amount, Availability.AttrText AS Availability ,"
                + " count(DS_Orders.orId) AS OrderCount,"
                + " AttrValues.SystemFlag AS Enumerable "

                + " FROM "
                + " (SELECT vDate, fid, masterfid "
                + " FROM DS_merPointsVisits "
                + " WHERE DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? "
                + " AND (CAST((vDate - ?) AS INT) <> 0) "
                + " ORDER BY DS_merPointsVisits.vDate DESC LIMIT " + visitCount + " ) AS Visits "

                + " LEFT JOIN DS_Orders "
                + " ON DS_Orders.fid2 = Visits.fid AND "
                + " DS_Orders.masterfid = Visits.masterfid AND "
                + " DS_Orders.ordType = ? AND "
                + " DS_Orders.fState NOT IN (?, ?) AND "
                + " CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Amount ON "
                + " Amount.orID = DS_Orders.orID AND "
                + " Amount.masterFID = DS_Orders.masterFID AND "
                + " Amount.DictID = ? AND "
                + " Amount.ID = ? AND "
                + " Amount.AttrID = ? "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Availability ON "
                + " Availability.orID = DS_Orders.orID AND "
                + " Availability.masterFID = DS_Orders.masterFID AND "
                + " Availability.DictID = ? AND "
                + " Availability.ID =  ? AND "
                + " Availability.AttrID = ? "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable "
                + " ON  Enumerable.orID = DS_Orders.orID "
                + " AND  Enumerable.masterFID = DS_Orders.masterFID AND  Enumerable.DictID = ? "
                + " AND  Enumerable.ID =  ? AND  Enumerable.AttrID = ? "
                + " LEFT JOIN DS_AttributesValues AttrValues ON AttrValues.AttrID = Enumerable.AttrID "
                + " AND AttrValues.AttrValueID = Enumerable.AttrValueID "

                + " GROUP BY vDate "
                + " ORDER BY vDate " + (isAsc ? "ASC" : "DESC");

        // When today is kept, 0 is bound instead of a date, so the vDate - ? difference is
        // non-zero for any real visit date and no row is dropped.
        Object todayDate = excludeToday ? DateUtil.nowDate() : Integer.valueOf(0);

        // Arguments are bound in placeholder order: the three visit filters, order type 201, the
        // two excluded states 14 and 13, then one (1, itemId, attribute) triple for each attribute
        // join.
        DbOperation operation = new DbOperation(query,
                fid,
                masterFid,
                todayDate,
                201,
                14,
                13,
                1, itemId, amountAttr,
                1, itemId, availabilityAttr,
                1, itemId, enumerableAttr);

        return operation;
    }

    public static DbOperation getDistAmountsDoc(int fid,
                                             int masterFid,
                                             int itemId,
                                             int amountAttr,
                                             int availabilityAttr,
                                             int enumerableAttr,
                                             int docCount,
                                             boolean isAsc,
                                             boolean excludeToday) {
        String query =
                "SELECT DS_Orders.orID, "
                + "Amount.AttrText AS Amount, "
                + "Availability.AttrText AS Availability, "
                + "AttrValues.SystemFlag AS Enumerable "
                + "FROM DS_Orders "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Amount "
                + "ON Amount.orID = DS_Orders.orID AND "
                + "Amount.masterFID = DS_Orders.masterFID AND "
                + "Amount.DictID = ? AND "
                + "Amount.ID = ? AND "
                + "Amount.AttrID = ? "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Availability "
                + "ON Availability.orID = DS_Orders.orID AND "
                + "Availability.masterFID = DS_Orders.masterFID AND "
                + "Availability.DictID = ? AND "
                + "Availability.ID = ? AND "
                + "Availability.AttrID = ? "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable "
                + "ON  Enumerable.orID = DS_Orders.orID AND "
                + " Enumerable.masterFID = DS_Orders.masterFID AND "
                + " Enumerable.DictID = ? AND "
                + " Enumerable.ID = ? AND Enumerable.AttrID = ? "
                + "LEFT JOIN DS_AttributesValues AttrValues "
                + "ON AttrValues.AttrID = Enumerable.AttrID AND "
                + "AttrValues.AttrValueID = Enumerable.AttrValueID "
                + "WHERE (CAST((orDate - ?) AS INT) <> 0) AND DS_Orders.fid2 = ? "
                + "AND DS_Orders.masterFID = ? AND DS_Orders.ordType = ? "
                + "AND DS_Orders.fState NOT IN (?, ?) "
                + "GROUP BY DS_Orders.orID ORDER BY DS_Orders.orDate "
                + (isAsc ? "ASC" : "DESC")
                + " LIMIT ?;";

        Object todayDate = excludeToday ? DateUtil.nowDate() : Integer.valueOf(0);

        // Argument order follows the placeholders in the text: three join triples, then the date,
        // fid, masterFid, type 201, the two excluded states and the LIMIT value.
        DbOperation operation = new DbOperation(query,
                1, itemId, amountAttr,
                1, itemId, availabilityAttr,
                1, itemId, enumerableAttr,
                todayDate,
                fid,
                masterFid,
                201,
                14,
                13,
                docCount);
        return operation;
    }

    public static DbOperation getItemsForRecommendedOneAndAHalf(int masterFid, int fid,
            String userCountDistributionLogicAttrs) {
        String query1 = "SELECT "
                + " DS_FacesItems.dictID AS DictID, "
                + " DS_FacesItems.ID AS ID, "
                + " DS_FacesItems.iAmount AS Amount, "
                + " DS_FacesItems.ParaText AS Text, "
                + " DS_FacesItems.iPrice AS Price, "
                + " Results.Value AS Stock"
                + " FROM DS_FacesItems "
                + " LEFT JOIN ("
                + "   SELECT"
                + "      docs.fid2 AS ClientID, "
                + "    items.DictId AS DictID, "
                + "    items.Id AS ItemID, "
                + "    SUM(CAST(items.AttrText AS REAL)) AS Value "
                + "    FROM DS_Orders AS docs "
                + "  INNER JOIN DS_Orders_Objects_Attributes AS items "
                + "     ON docs.masterFID = items.MasterFID "
                + "     AND docs.masterFID = ? "
                + "     AND docs.orId = items.orID "
                + "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
                + "     AND docs.fID2 = ? "
                + "     AND items.AttrId IN( "
                + userCountDistributionLogicAttrs + ") "
                + "     AND docs.fState NOT IN (?, ?) GROUP BY Id "
                + ") AS Results ON"
                + " DS_FacesItems.fID = Results.ClientID AND"
                + " DS_FacesItems.DictID = Results.DictID AND"
                + " DS_FacesItems.ID = Results.ItemID"
                + " WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?"
                + " ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ";

        // fid is bound twice: once inside the subquery for the document client, and once in the
        // outer filter on DS_FacesItems.fID.
        DbOperation dbo = new DbOperation(query1,
                masterFid,
                DateUtil.nowDate(),
                fid,
                14,
                13,
                fid, 1);
        return dbo;
    }
    public static DbOperation getDocumentItems(int docTypeId, int fid, int doclayoutId, Integer[] docLayoutIds) {
        // document layout data
        DbOperation o = new DbOperation(
                "SELECT DS_ObjectsAttributes.DictID, DS_ObjectsAttributes.ID FROM DS_ObjectsAttributes " +
                        "INNER JOIN DS_merObjects ON DS_merObjects.DictID = DS_ObjectsAttributes.DictID and DS_merObjects.ID = DS_ObjectsAttributes.ID " +
                        "WHERE DS_merObjects.merTypeID = ? AND AttrID = ?",
                docTypeId, doclayoutId
        );
        // Rows are narrowed to the layouts listed in docLayoutIds.
        o.addIn("AND AttrValueID", docLayoutIds);
        o.addText("AND State NOT IN (?, ?) ", 14, 13);

        // user document layout data
        if (fid != -1) {
            // When fid is -1, the user's own layout is skipped; otherwise the objects of the
            // client's latest order of type 105 in state 15 are added by UNION.
            o.addText(
                    " UNION SELECT Attr.dictId, Attr.id FROM ( " +
                            "SELECT orID, MasterFID FROM DS_Orders " +
                            "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ?  " +
                            "AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 " +
                            ") AS Orders INNER JOIN DS_Orders_Objects_Attributes AS Attr  " +
                            "ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID",
                    105,
                    15,
                    fid);
        }
        return o;
    }
    /**
     * Возвращает суммы по товарам из документов, ссылающихся на данную расходную накладную.
     *
     * @param masterInvoiceId номер расходной накладной
     * @param masterInvoiceAgentId номер агента, к которому привязана накладная
     * @param docOrdTypeId номер редактируемого документа (0 - документ не исключается)
     * @param docMasterFid номер агента, к которому привязан редактируемый документ
     * @return операция выборки пар [товар, сумма количеств]
     */
    public static DbOperation getAmountsForMoneyback(int masterInvoiceId, int masterInvoiceAgentId,
                                                     int docOrdTypeId, int docMasterFid) {
        DbOperation q = new DbOperation(

                "SELECT DS_Orders_Items.iID, SUM(DS_Orders_Items.Amount) " +
                        "FROM DS_Orders_Items INNER JOIN DS_Orders ON DS_Orders_Items.orID = DS_Orders.orID AND " +
                        "DS_Orders_Items.MasterFID = DS_Orders.MasterFID WHERE DS_Orders.OrdType = ? " +
                        "AND DS_Orders.fState IN (?, ?, ?) " +
                        "AND DS_Orders.MasterOrderID = ? AND DS_Orders.MasterDocMasterfID = ? ",

                12,
                5, 15, 7,
                masterInvoiceId, masterInvoiceAgentId
        );

        // A docOrdTypeId of 0 means no document is excluded; any other value removes that orID, so
        // the edited document's own amounts are not counted twice.
        if (docOrdTypeId != 0) {
            q.addText(
                    "AND DS_Orders.orID <> ? AND DS_Orders.MasterFID = ? ",
                    docOrdTypeId, docMasterFid
            );
        }

        // GROUP BY is appended last so that the optional exclusion stays inside the WHERE clause.
        q.addText("GROUP BY DS_Orders_Items.iID");

        return q;
    }

    public static DbOperation getMerchReqObjectsAttributesValues(
            int docLayoutObjectTypeId) {
        String sql = "SELECT AttrText FROM DS_ObjectsAttributes WHERE " +
                "AttrID = ? AND DictID = ? AND ID = ?";
        Object[] args = {
                1128,
                9,
                docLayoutObjectTypeId};
        return new DbOperation(sql, args);
    }

    public static DbOperation getAttrIdByAttrValueId(int attrButtonId) {
        return new DbOperation(
                "SELECT AttrID FROM DS_AttributesValues WHERE AttrValueID=?",
                attrButtonId);
    }

    public static DbOperation getDuplicatesProducts() {
        String sql = " SELECT id, count(id) AS cnt "
                + " FROM ds_forest WHERE treeid = 1 AND dictid = ? "
                + " GROUP BY id "
                + " HAVING cnt > 1 ";
        Object[] args = {1};
        return new DbOperation (sql, args);
    }
    public static DbOperation getModules() {
        DbOperation operation = new DbOperation(
                " SELECT AttrValueId as Mask, AttrValueName as Name "
                        + " FROM ds_attributesvalues "
                        + " WHERE AttrId = ? ORDER BY SystemFlag ASC",
                1367);

        return operation;
    }
    public static DbOperation getMerchAttributesForDocType(int docType) {

        DbOperation operation = new DbOperation(
                " SELECT DS_Attributes.AttrID, DS_Attributes.AttrName, DS_Attributes.AttrTypeID "
                        + "FROM DS_Attributes "
                        + "INNER JOIN DS_DocTypesAttributes "
                        + "ON DS_DocTypesAttributes.AttrID = DS_Attributes.attrID "
                        + "WHERE DS_DocTypesAttributes.DocTypeID = ? "
                        + "AND DS_Attributes.AttrSystemFlag & ? "
                        + "ORDER BY DS_Attributes.Sort, DS_Attributes.attrName",
                docType,
                65536);

        return operation;
    }
    public static DbOperation getObjectsAttributes (
            int agentID,
            int masterFID,
            int orderType,
            int objectID) {

        DbOperation operation = new DbOperation(
                "SELECT DS_Orders.orID, DS_Orders.orDate, DS_Orders_Objects_Attributes.dictID, "
                        + "DS_Orders_Objects_Attributes.id, DS_Orders_Objects_Attributes.attrID, "
                        + "DS_Orders_Objects_Attributes.AttrText FROM DS_Orders_Objects_Attributes "
                        + "INNER JOIN DS_Attributes ON DS_Orders_Objects_Attributes.AttrID = DS_Attributes.AttrID "
                        + "INNER JOIN DS_Orders ON DS_Orders_Objects_Attributes.orID = DS_Orders.orID AND "
                        + "DS_Orders_Objects_Attributes.masterFID = DS_Orders.MasterFID "
                        + "WHERE DS_Orders.fID2 = ? AND DS_Orders.MasterFID = ? AND "
                        + "DS_Orders.OrdType = ? AND DS_Orders_Objects_Attributes.id = ? "
                        + "ORDER BY DS_Orders.orDate DESC",
                agentID,
                masterFID,
                orderType,
                objectID);

        return operation;
    }
    /**
     * Получение задач в указанном диапазоне дат и при первоначальной загрузке получим полный список
     * - filterBegin, filterEnd = null
     * - filterClientID = -1
     *
     * @param filterBegin начальная дата диапазона
     * @param filterEnd конечная дата диапазона
     * @param filterClientId id клиента, если не фильтруем по клиентам = -1
     * @param eventStateFilter статус задачи, если не фильтруем по статусам = -1
     */
    public static DbOperation getEvents(Date filterBegin, Date filterEnd,
                                        int filterClientId, int eventStateFilter) {
        DbOperation o = new DbOperation(
                "SELECT * FROM DS_Events "
                        + "LEFT JOIN DS_EventsCalendar ON "
                        + "DS_Events.EvId = DS_EventsCalendar.EvId AND "
                        + "DS_Events.MasterFid = DS_EventsCalendar.MasterFid "
                        + "WHERE DS_Events.State NOT IN (?, ?) ",
                13,
                14
        );

        // фильтруем по клиенту
        if (filterClientId != -1) {
            o.addText("AND EvClientID = ? ",
                    filterClientId);
        }
        // фильтруем по статусу
        if (eventStateFilter != -1) {
            o.addText("AND EvStatus = ? ",
                    eventStateFilter);
        }

        // The range filter applies only when both ends are given; with either one null, all events
        // are returned. An event is taken if its start falls in the range, its end falls in the
        // range, or it spans the whole range.
        if (filterBegin != null && filterEnd != null) {
            // условие выборки
            // (начало в диапазоне) или (окончание в диапазоне) или (начало меньше диапазона и окончание больше диапазона)
            o.addText("AND (");
            o.addText("(EvBeginDate >= ? AND EvBeginDate <= ?) OR ", filterBegin, filterEnd);
            o.addText("(EvEndDate >= ? AND EvEndDate <= ?) OR ", filterBegin, filterEnd);
            o.addText("(EvBeginDate <= ? AND EvEndDate >= ?)", filterBegin, filterEnd);
            o.addText(")");
        }
        return o;
    }
    /**
     * Расчет суммы платежей.<br>
     * Флаг useOrders определяет, использовать ли документы вида 0
     */
    public static DbOperation getPersonsPaymentSums(int personId, boolean useOrders,
            int aggregationType, int debtType) {
        // An aggregationType other than 0, 1 or 2 leaves field null, which String.format writes as
        // the text "null" in both SELECT and GROUP BY.
        String field = null;
        switch (aggregationType) {
        case 0:
            field = "DS_Orders.fID2";
            break;
        case 1:
            field = "DS_Faces.fhID";
            break;
        case 2:
            field = "DS_Orders.fjpID";
            break;
        default:
            break;
        }
        DbOperation q = new DbOperation(String.format(
                "SELECT %s AS fid, ", field));
        // Documents of type 56 are subtracted and all other types are added, so the total is a net
        // sum per aggregation key.
        q.addText(
                " SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles "
                        + "ELSE DS_Orders.orSumRoubles END) FROM DS_Orders ",
                56);
        // The DS_Faces join is needed only when grouping by DS_Faces.fhID.
        if (aggregationType == 1) {
            q.addText(" INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ");
        }
        if (useOrders) {
            // With useOrders, types 1 and 0 are also counted, but only when their payment type's
            // ptType is not 15. Types 56 and 1 are always counted.
            q.addText(
                    " LEFT JOIN DS_PaymentTypes on DS_Orders.ptID = DS_PaymentTypes.ptID "
                            + " WHERE (DS_Orders.ordType IN (?, ?) OR (DS_Orders.ordType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
                    56, 1, 0,
                    15, 0);
        } else {
            q.addText("WHERE DS_Orders.ordType IN (?, ?) ", 56, 1);
        }
        // debtType picks the state filter: 0 keeps state 7 only; 1 also needs an empty or null
        // DocID; 2 keeps only documents dated today. Any other value adds no state filter.
        switch (debtType) {
        case 0:
            q.addText("AND DS_Orders.fstate = ? ", 7);
            break;
        case 1:
            q.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' "
                            + "OR DS_Orders.DocID IS NULL) ",
                    5, 7, 15);
            break;
        case 2:
            q.addText(
                    "AND DS_Orders.fstate in (?, ?, ?) "
                            + "AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",
                    5, 7, 15, DateUtil.nowDate());
            break;
        }
        // The personId filter is added after the debt switch so that every branch ends inside the
        // same WHERE clause.
        q.addText(" AND DS_Orders.MasterFID = ? ", personId);

        q.addText(String.format("GROUP BY %s", field));
        return q;
    }

    public static DbOperation getEventAttributeValues(int attrId) {
        return new DbOperation(
                "SELECT AttrID, AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ?",
                attrId);
    }
    public static DbOperation getEventResponsiblePersons() {
        String query =
                "SELECT "
                        + " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, "
                        + "DS_FACES.fJPFlag, DS_FACES.fType, DS_FACES.fName, DS_FACES.fShortName, "
                        + "DS_FACES.fComment, "
                        + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                        + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId "
                        + "FROM DS_FACES WHERE DS_Faces.fType = ? AND DS_Faces.fActiveFlag = 1";
        return new DbOperation(query, 4);
    }
    public static Object getUnfulfilledTasksCount(int clientId, int agentId) {
        String query = "SELECT COUNT(*) FROM DS_Events "
                + "WHERE evClientID = ? AND evStatus <> ? "
                + "AND MasterFID IN ( "
                + "SELECT fid FROM DS_Faces WHERE fType IN (12, 13, 14) OR Fid = ?"
                + ")";
        // The return type is Object even though the value is always a DbOperation; callers must
        // cast it.
        return new DbOperation(
                query,
                clientId, 269002, agentId
        );
    }
    /**
     * Возврат списка id продуктов
     *
     * @param barcodes список штрихкодов
     * @return операция на получение данных
     */
    public static DbOperation getProducts(ArrayList<String> barcodes) {
        DbOperation operation = new DbOperation(
                "SELECT id FROM ds_objectsattributes ");

        operation.addText(" WHERE attrid=? ", 563);

        // A null or empty list leaves the barcode filter off, so every id with attribute 563 is
        // returned.
        if (barcodes != null && barcodes.size() > 0) {
            operation.addIn(" AND AttrText ", barcodes);
        }

        return operation;
    }
    /**
     * Получение Guid продукта по баркоду
     *
     * @param barcodes - массив Баркодов
     */
    public static DbOperation getNodeGuidsByBarcode(ArrayList<String> barcodes) {
        DbOperation operation = new DbOperation("SELECT DS_Forest.guid "
                + "FROM ds_objectsattributes INNER JOIN ds_forest "
                + "ON DS_Forest.DictID = ds_objectsattributes.DictID "
                + "AND DS_Forest.ID = ds_objectsattributes.ID WHERE DS_Forest.TreeID = ?  "
                + "AND ds_objectsattributes.AttrID = ? ",
            1,
            563
        );
        // barcodes must not be null; isEmpty() is called without a check. An empty list returns
        // the guids of all attribute-563 objects.
        if (!barcodes.isEmpty()) {
            operation.addIn(" AND AttrText ", barcodes);
        }
        return operation;
    }

    public static DbOperation getProductSalesReport(Date begin, Date end,
            int mfid, int iid) {
        String sql = "SELECT DS_ORDERS_ITEMS.iID, SUM(CASE WHEN DS_ORDERS.OrdType IN "
                + "(?, ?, ?) THEN DS_ORDERS_ITEMS.Amount ELSE 0 END) AS Sell, "
                + " (CASE WHEN DS_Items_Amounts.VanAmount IS NULL THEN 0 ELSE DS_Items_Amounts.VanAmount END) AS CurrentRest, "
                + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount "
                + " WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN -DS_ORDERS_ITEMS.Amount "
                + "ELSE 0 END\t) "
                + " AS Reload, DS_ITypes.itName, DS_ITEMS.iName, DS_ITEMS.iIDText "
                + "FROM DS_ORDERS_ITEMS "
                + " INNER JOIN DS_Items ON DS_Items.iID = DS_Orders_Items.iID "
                + "LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iID = DS_ORDERS_ITEMS.iID "
                + " LEFT JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "
                + " LEFT JOIN DS_ITypes ON DS_ITypes.itID = DS_Items.itID "
                + "WHERE DS_ORDERS.fState NOT IN (?, ?, ?) AND "
                + " DS_ORDERS.OrdType IN (?, ?, ?, ?, ?, ?, ?, ?, ?) AND "
                + " DS_ORDERS.MasterFID = ? AND "
                + " (DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < (? + 1)) ";
        // The first nine values feed the Sell and Reload CASE expressions, and the three after
        // them are the excluded states. The nine-type IN list follows, then mfid and the date
        // range.
        DbOperation dbo = new DbOperation(sql,
                1, 224, 223, // Продано
                71, 80, 74, 72, 73, 75, // Загрузка / выгрузка
                8, 13, 14, // где
                1, 224, 71, 80, 74, 72, 73, 75, 223,
                mfid,
                begin, end
        );

        // An iid of -1 reports all items; any other value limits the report to that item.
        if (iid != -1) {
            dbo.addText(" AND DS_ORDERS_ITEMS.iID = ? ", iid);
        }

        dbo.addText(" GROUP BY DS_ORDERS_ITEMS.iID  ORDER BY DS_ITEMS.iName ASC ");

        return dbo;
    }
    public static DbOperation getAgentCashReport(int agentId, Date date) {
        // The CAST(orDate - ? + 1) = 1 test keeps documents dated on the given day, the same test
        // used elsewhere in this class.
        String sql = "SELECT  SUM(DS_ORDERS.orSumRoubles) FROM DS_ORDERS WHERE "
                + " CAST((orDate - ? + 1) AS INTEGER) = 1 AND OrdType = ?  "
                + "AND fState NOT IN (?,?,?) "
                + "AND MasterFId= ?";
        Object[] args = {
                date,
                56,
                8,
                13,
                14,
                agentId
        };

        return new DbOperation(sql, args);
    }
}
