package ru.pelraro.android.optimum.persistent;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;

public class DbOperations {

    /**
     * Извлечь все справочники целей не являющиеся шаблонными.
     *
     * @return операция запроса
     */
    public static DbOperation getAllNonTemplateTargets() {
        DbOperation dbo = new DbOperation(
                "SELECT DS_Targets.TargetID, DS_Targets.ExID, DS_Targets.TypeID, DS_Targets.Comment, "
                        + "DS_Targets.DateBegin, DS_Targets.DateEnd, DS_Targets.Value, DS_Targets.Bonus, "
                        + "DS_Targets.Flags, DS_Targets.ResultObjectTypeID, DS_Targets.FatherID, "
                        + "DS_Targets.BonusType, DS_Targets.Shortfall, DS_Targets.AssociateTargetID, "
                        + "-1, 0, -1"
                        + " FROM DS_Targets"
                        + " WHERE DS_Targets.FatherID=0"
                        + " AND (DS_Targets.Flags & ?) = 0"
                        + " ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
                32);

        return dbo;
    }

    /**
     * Извлечь все справочники целей ассоциированные с ежедневными целями.
     *
     * @return операция запроса
     */
    public static DbOperation getOnlyAssociatedDayTargets() {
        DbOperation dbo = new DbOperation(
                "SELECT DS_Targets.TargetID, DS_Targets.ExID, DS_Targets.TypeID, DS_Targets.Comment, "
                        + "DS_Targets.DateBegin, DS_Targets.DateEnd, DS_Targets.Value, DS_Targets.Bonus, "
                        + "DS_Targets.Flags, DS_Targets.ResultObjectTypeID, DS_Targets.FatherID, "
                        + "DS_Targets.BonusType, DS_Targets.Shortfall, DS_Targets.AssociateTargetID, "
                        + "-1, 0, -1"
                        + " FROM DS_Targets"
                        + " WHERE DS_Targets.FatherID = 0"
                        + " AND (DS_Targets.Flags & ?) = ?"
                        + " ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
                160,
                128);

        return dbo;
    }

    /**
     * Извлечь результаты цели по идентификатору цели и объекта.
     *
     * @param targetID
     *            идентификатор цели
     * @param objectID
     *            идентификатор объекта для которого требуется достижение
     * @return операция запроса
     */
    public static DbOperation getTargetResults(int targetID, int objectID) {
        DbOperation dbo = new DbOperation(
                "SELECT  "
                        + "DS_TargetsResults.TargetID, "
                        + "CASE WHEN DS_TargetsResults.Result IS NULL THEN 0 ELSE "
                        + "DS_TargetsResults.Result END AS _Result, "
                        + "CASE WHEN DS_TargetsResults.CalcTime IS NULL THEN 0 ELSE "
                        + "DS_TargetsResults.CalcTime END AS _CalcTime, "
                        + "DS_TargetsResults.ObjectID, "
                        + "DS_TargetsResults.BonusResult"
                        + " FROM DS_TargetsResults "
                        + " WHERE DS_TargetsResults.TargetID =? "
                        + "AND DS_TargetsResults.ObjectID = ?",
                targetID, objectID);

        return dbo;
    }

    /**
     * По идентификатору цели извлечть привязанные к ней типы объектов.
     *
     * @param targetID
     *            идентификатор цели
     * @return операция запроса
     */
    public static DbOperation getTargetObjectsByTargetID(int targetID) {
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + " CASE WHEN DS_TargetsObjects.ObjectTypeID IS NULL THEN -1 ELSE "
                        + "DS_TargetsObjects.ObjectTypeID END AS _ObjectTypeID, "
                        + " CASE WHEN DS_TargetsObjects.ObjectID IS NULL THEN -1 ELSE "
                        + "DS_TargetsObjects.ObjectID END AS _ObjectID, "
                        + " CASE WHEN DS_TargetsObjects.Flags IS NULL THEN 0 ELSE "
                        + "DS_TargetsObjects.Flags END AS _Flags "
                        + " FROM DS_TargetsObjects "
                        + "  WHERE DS_TargetsObjects.TargetID = ? "
                        + " ORDER BY DS_TargetsObjects.ObjectTypeID ",
                targetID);

        return dbo;
    }

    /**
     * Из таблицы шкалы вознаграждений по идентификатору цели извлечь шкалу.
     *
     * @param targetID
     *            идентификатор цели
     * @return операция запроса
     */
    public static DbOperation getTargetBonusScaleByTargetID(int targetID) {
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + " TargetID, ScaleID, MinRange, MaxRange, MinBonus, MaxBonus "
                        + " FROM DS_TargetsBonusScale "
                        + " WHERE DS_TargetsBonusScale.TargetID = ?",
                targetID);

        return dbo;
    }

    public static DbOperation getDocsAttrText(int docId) {
        DbOperation dbo = new DbOperation(
                "SELECT Attrtext FROM DS_DocSAttributes WHERE DocID = ?", docId);
        return dbo;
    }

    public static DbOperation getOrderItemSums(int orderId) {
        DbOperation dbo = new DbOperation("SELECT "
                + "Orders_Items.sumRoubles, "
                + "Items.iNDS, "
                + "Items.Weight, "
                + "Orders_Items.Amount "
                + "FROM DS_Orders_Items AS Orders_Items "
                + "LEFT JOIN DS_Items AS Items ON "
                + "Items.iID = Orders_Items.iID "
                + "WHERE orID=?", orderId);
        return dbo;
    }

    /**
     * Возвращает операцию, выполняющую запрос на выборку коллекции
     * выгруженных документов {@link Unloaded}
     * 
     * @param date
     *            Дата, документы до которой не будут выгружены. Если null, то
     *            выбираем документы, которые готовы к выгрузке.
     * @return операция запроса к БД
     */
    public static DbOperation getUnloaded(Date date) {
        DbOperation dbo = new DbOperation("SELECT "
                + "OrID, MasterFID FROM DS_Orders AS Orders WHERE ");
        if (date != null) {
            dbo.addText("Orders.orDate >= ?", date);
        } else {
            dbo.addText("Orders.fState in (?, ?, ?)", 7, 19, 22);
        }
        return dbo;
    }

    /**
     * Возвращает операцию, выполняющую запрос на получение id типа платежа в
     * документе с id = orderID фирмы с id=masterFirmID.
     * 
     * @param orderID
     *            id документа
     * @param masterFirmID
     *            id фирмы-поставщика документа
     * @return Операция запроса к БД
     */
    public static DbOperation getPaymentTypeForPayment(int orderID, int masterFirmID) {
        return new DbOperation("SELECT ptID FROM DS_Orders"
                + " WHERE MasterFid = ? AND orID = ?", masterFirmID, orderID);
    }

    public static DbOperation getDocumentsReport(int docTypeID, int clientID, Date dateStart,
            Date dateFinish, int masterFirmID) {

        // у начальной даты отбрасывается время, конечная сдвигается на день вперёд
        dateStart = DateUtil.dateOnly(dateStart);
        dateFinish = DateUtil.addDays(dateFinish, 1);

        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_Orders.fState, "
                        + "DS_Orders.OrNumber, "
                        + "DS_Orders.orDate, "
                        + "DS_Orders.orSumRoubles, "
                        + "DS_Orders.fID2, "
                        + "DS_Orders.OrdType, "
                        + "DS_Orders.orID, "
                        + "DS_Faces.fShortName, "
                        + "DS_Faces.fAddress "
                        + " FROM DS_Orders"
                        + " INNER JOIN DS_Faces"
                        + " ON DS_Faces.fID = DS_Orders.fID2 "

                        + "WHERE "
                        + "(CAST(DS_Orders.orDate - ? + 1 AS INTEGER)"
                        + " >= 1 AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER)"
                        + " <= -1) "
                        + "AND DS_Orders.fState NOT IN (?,?,?) "
                        + "AND DS_Orders.MasterFID=? ",

                dateStart, dateFinish,
                8, 13, 14,
                masterFirmID);

        if (docTypeID != -1) {
            dbo.addText(" AND OrdType = ? ",
                    docTypeID);
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        return dbo;
    }

    public static DbOperation getDocWeightReport(int docTypeID, int clientID, Date dateStart,
            Date dateFinish, int masterFirmID, boolean byDelivDate) {

        // у начальной даты отбрасывается время, конечная сдвигается на день вперёд
        dateStart = DateUtil.dateOnly(dateStart);
        dateFinish = DateUtil.addDays(dateFinish, 1);

        StringBuilder str = new StringBuilder();
        str.append("SELECT ");
        str.append("DS_Orders.fState, ");
        str.append("DS_Orders.OrNumber, ");
        str.append(byDelivDate ? "DS_Orders.orShippingDate, " : "DS_Orders.orDate, ");
        str.append("DS_Orders.orSumRoubles, ");
        str.append("DS_Orders.fID2, ");
        str.append("DS_Orders.OrdType, ");
        str.append("DS_Orders.orID, ");
        str.append("DS_Faces.fShortName, ");
        str.append("DS_Faces.fAddress,  ");
        str.append("SUM( ");
        str.append("(CASE WHEN DS_Orders_Items.Amount"
                + " IS NULL THEN 0.0 ELSE DS_Orders_Items.Amount END) * ");
        str.append("(CASE WHEN DS_Items.Weight"
                + " IS NULL THEN 0.0 ELSE DS_Items.Weight END) ");
        str.append(") AS DocWeight ");
        str.append("FROM DS_Orders ");
        str.append("INNER JOIN DS_Faces ON DS_Faces.fID = DS_Orders.fID2 ");
        str.append("LEFT JOIN DS_Orders_Items ON DS_Orders.orID = DS_Orders_Items.orID ");
        str.append("LEFT JOIN DS_Items ON DS_Orders_Items.iID = DS_Items.iID ");

        DbOperation dbo = new DbOperation(str.toString());

        String dateQuery = "";
        dateQuery += byDelivDate ?
                ("WHERE (CAST(DS_Orders.orShippingDate - ? + 1 AS INTEGER)")
                : ("WHERE (CAST(DS_Orders.orDate - ? + 1 AS INTEGER)");
        dateQuery += byDelivDate ?
                (" >= 1 AND CAST(DS_Orders.orShippingDate - ? - 1 AS INTEGER)")
                : (" >= 1 AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER)");
        dateQuery += " <= -1) ";

        dbo.addText(dateQuery, dateStart, dateFinish);
        dbo.addText("AND DS_Orders.fState NOT IN (?,?,?) ",
                8, 13, 14);
        dbo.addText("AND DS_Orders.MasterFID=? ", masterFirmID);

        if (docTypeID != -1) {
            dbo.addText(" AND OrdType = ? ",
                    docTypeID);
        } else {
            dbo.addText(" AND OrdType IN (?,?,?,?) ",
                    0, 15, 1, 2);
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        dbo.addText("GROUP BY DS_Orders.MasterFID, DS_Orders.orID ");

        return dbo;
    }

    public static DbOperation getDocumentSummaryReport(int finishDocsState, int docTypeID, int clientID,
                                                       Date dateStart, Date dateFinish,
                                                       int masterFirmID) {

        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_ORDERS_ITEMS.iID, "                 //0
                        + "SUM(DS_ORDERS_ITEMS.Amount) , "        //1
                        + "SUM(DS_ORDERS_ITEMS.OrderedAmount), "  //2
                        + "SUM(DS_ORDERS_ITEMS.ReservedAmount) , " //3
                        + "MIN(DS_ORDERS_ITEMS.plID), "           //4
                        + "AVG(DS_ORDERS_ITEMS.Cost) , "          //5
                        + "AVG(DS_ORDERS_ITEMS.CostRoubles), "    //6
                        + "SUM(DS_ORDERS_ITEMS.CostSum) , "       //7
                        + "SUM(DS_ORDERS_ITEMS.SumRoubles), "     //8

                        + "DS_ITEMS.itID, "                       //9
                        + "DS_ITEMS.it2ID , "                     //10
                        + "DS_ITEMS.iName, "                      //11
                        + "DS_ITEMS.iShortName, "                 //12
                        + "MIN(DS_ORDERS_ITEMS.iUnitID), "        //13
                        + "DS_ITEMS.iNDS"                         //14

                        + " FROM DS_ORDERS"
                        + " INNER JOIN DS_ORDERS_ITEMS"
                        + " ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID"
                        + " AND DS_ORDERS.MasterFID = DS_ORDERS_ITEMS.MasterFID"
                        + " INNER JOIN DS_ITEMS"
                        + " ON DS_ORDERS_ITEMS.iID = DS_ITEMS.iID"
                        + " WHERE "
                        + "(CAST(orDate - ? + 1 AS INTEGER)"
                        + " >= 1 AND CAST(orDate - ? - 2 AS INTEGER)"
                        + " <= -1) ",
                dateStart, dateFinish);

        // отбор документов по состоянию в зависимости от режима отчёта
        switch (finishDocsState) {
            case 0:
                dbo.addText("AND fState NOT IN(?, ?, ?) ",
                        8,
                        13,
                        14);
                break;
            case 1:
                dbo.addText("AND fState IN(?, ?, ?, ?, ?, ?, ?, ?) ",
                        5,
                        7,
                        19,
                        20,
                        15,
                        16,
                        17,
                        18);
                break;
            case 2:
                dbo.addText("AND fState IN(?) ",
                        2);
                break;
            default:
                break;
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        dbo.addText("AND DS_ORDERS.MasterFID = ? "
                        + "AND OrdType = ? "

                        + "GROUP BY "
                        + "DS_ORDERS_ITEMS.iID, "

                        + "DS_ITEMS.itID, "
                        + "DS_ITEMS.iName, "
                        + "DS_ITEMS.iShortName , "
                        + "DS_ITEMS.it2ID, "
                        + "DS_ITEMS.iNDS, "
                        + "DS_Items.iSort, "
                        + "DS_ITEMS.iNDS "
                        + "ORDER BY DS_ITEMS.itID, "
                        + "DS_ITEMS.iSort, "
                        + "DS_ITEMS.iShortName ",

                masterFirmID, docTypeID);

        return dbo;
    }

    public static DbOperation getRestrictionRules(int outletId) {
        Date date = DateUtil.now();
        return new DbOperation("SELECT "
                + "DS_SalesRules.ID, "
                + "DS_SalesRules.Priority, "
                + "DS_SalesRules.Flags"
                + " FROM DS_SalesRules INNER JOIN "
                + "DS_SalesRulesConditions"
                + " ON DS_SalesRules.ID = "
                + "DS_SalesRulesConditions.RuleID AND "
                + "DS_SalesRulesConditions.TypeID = ? AND "
                + "DS_SalesRulesConditions.Type = ? AND ("
                + "DS_SalesRulesConditions.Flags & ?) = 0 AND "
                + "DS_SalesRulesConditions.ObjID = ?"
                + " WHERE DS_SalesRules.TypeID = ? AND "
                + "BeginDate <= ? AND "
                + "EndDate > ?"
                + " ORDER BY Priority DESC, "
                + "DS_SalesRules.Flags",
                2830013,
                0,
                1,
                outletId,
                RestrictionRule.TYPE_ID,
                date,
                date
        );
    }

    public static DbOperation getRestrictionRuleConditions(int ruleId) {
        return new DbOperation(" SELECT "
                + "Type, "
                + "TypeID, "
                + "Flags, "
                + "AttrID, "
                + "ObjID, "
                + "Value "
                + " FROM DS_SalesRulesConditions "
                + " LEFT JOIN DS_AttributesValues ON "
                + " AttrValueID = "
                + "ObjID and ("
                + "Flags & ?) <> 0 "
                + " WHERE "
                + "RuleID = ? AND "
                + " NOT ("
                + "TypeID = ? AND "
                + "Type = ? AND ("
                + "Flags & ?) = 0) "
                + "ORDER BY "
                + "Type",
                1,
                ruleId,
                2830013,
                0,
                1);
    }

    public static DbOperation getAttributeValue(int value) {
        return new DbOperation("SELECT "
                + "AttrValueID, "
                + "AttrValueName, "
                + "SystemFlag"
                + " FROM DS_AttributesValues WHERE "
                + "AttrValueID = ?", value);
    }

    public static DbOperation getLastPasswords() {
        int lastPasswordsCount = Persons.getAgentAttributeInteger(1396);

        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "Password, "
                        + "StartDate, "
                        + "EndDate"

                        + " FROM DS_MobUsers "

                        + " ORDER BY StartDate DESC LIMIT ? ",
                lastPasswordsCount);

        return dbo;
    }

    public static DbOperation getUnsentPasswords() {

        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "Password, "
                        + "StartDate, "
                        + "EndDate"
                        + " FROM DS_MobUsers "
                        + " WHERE fState IN (?)",
                4);

        return dbo;
    }

    /**
     * Получить идентификатор документа POSM, созданный
     * для конкретной точки.
     *
     * @param clientID - идентификатор точки
     * @return - операция создает запрос на получение идентификатора документа POSM.
     */
    public static DbOperation getPosmMasterDocument(int clientID) {
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "orID, "
                        + "MasterFID, "
                        + "MAX(orDate)"

                        + "  FROM DS_Orders "
                        + " WHERE DS_Orders.ordType = ? "
                        + " AND DS_Orders.fID2 = ? "
                        + " AND DS_Orders.fState NOT IN (?) ",
                234,
                clientID,
                14
        );

        return dbo;
    }

    /**
     * Выбор идентификаторов атрибутов на продукты,
     * которые есть либо у точки (fID2), либо у
     * обобщающей организации (MasterFID).
     *
     * @param attrID     идентификатор атрибута для фильтрации
     * @param objID2     точка
     * @param objMasrtID обобщающая организация
     * @return запрос на получение атрибутов, для исключения
     * в ассортименте.
     */
    public static DbOperation getExcludingAssortmentProducts(
            int attrID, int objID2, int objMasrtID) {
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_ObjectsAttributes.ID"

                        + " FROM DS_FacesAttributes"
                        + " INNER JOIN DS_ObjectsAttributes"
                        + " ON DS_ObjectsAttributes.AttrID"
                          + " = DS_FacesAttributes.AttrID"
                        + " AND DS_ObjectsAttributes.DictID"
                          + " = ? AND "
                          + "DS_ObjectsAttributes.AttrValueID"
                          + " = DS_FacesAttributes.AttrValueID"

                        + " WHERE DS_FacesAttributes.AttrID"
                          + " = ?"
                        + " AND DS_FacesAttributes.fID"
                          + " IN (?, ?)",
                1, attrID, objID2, objMasrtID
        );
        return dbo;
    }

    /**
     * Получить типы документов, созданные сегодня и имеющие
     * специальный атрибут, который запрещает создавать
     * еще этого же типа документы если уже хотя-бы 1 был создан.
     *
     * @param clientID - идентификатор точки.
     * @param agentID  - идентификатор фирмы.
     * @return - запрос который возвращает список возможных типов документов.
     */
    public static DbOperation getTodayAlreadyExistsTypes(int clientID, int agentID) {
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DocTypes.DocTypeID"
                        + " FROM DocTypes"
                        + " INNER JOIN DS_Orders"
                        + " ON DS_Orders.ordType = "
                        + "DocTypes.DocTypeID"
                        + " WHERE "
                        + "DS_Orders.MasterFID = ? AND "
                        + "DS_Orders.fID2 = ? AND "
                        + "CAST(("
                        + "DS_Orders.orDate - ? + 1) as INT) = 1 AND ("
                        + "DocTypes.DocAttrFlag & ? <> 0)",
                agentID, clientID, DateUtil.nowDate(), 48
        );
        return dbo;
    }

    /**
     * Извлечь активный визит, который является текущим.
     *
     * @return операция запроса
     */
    public static DbOperation getActiveVisit() {
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "vState, "
                        + "MasterFID, "
                        + "fID, "
                        + "DopField1, "
                        + "State, "
                        + "vDate, "
                        + "DateBegin, "
                        + "DateEnd, "
                        + "Comment, "
                        + "Accept, "
                        + "isStarted "
                        + "FROM DS_merPointsVisits "

                        + "WHERE vDate=? AND "
                        + "isStarted=?",
                DateUtil.nowDate(), 1
        );
        return dbo;
    }

    /**
     * Извлечь последние оформленные мерчендайзинги
     *
     * @param attrs      список пар идентификатор объекта - словарь
     * @param merTypeID  идентификатор типа мерчендайзинга
     * @param attrID     идентификатор атрибута мерчендайзинга
     * @param clientID   идентификатор точки
     * @param count      количество документов по которым ищется мерчендайзинг
     * @param orderField направление сортировки по словарю
     * @return операция запроса выборки результатов анкетирования
     */
    public static DbOperation getLastMerchandising(ArrayList<Pair<Integer, Integer>> attrs, int merTypeID,
                                                   int attrID, int clientID, int count, String orderField) {
        DbOperation dbo = new DbOperation("select distinct "
                + "orders.orID, "             //0
                + "merResults.dictID, "       //1
                + "merResults.id, "           //2
                + "case when merResults.AttrText is null then '' else merResults.AttrText end" //3
                + " from DS_Orders as orders"
                + " left join DS_Orders_Objects_Attributes as merResults on "
                + "merResults.masterfID = orders.masterfID"
                + " and merResults.orID = orders.orID "
        );
        int countAttr = attrs.size();
        dbo.addText(" and ( ");
        for (int i = 0; i < countAttr; i++) {
            if (i > 0)
                dbo.addText(" or ");
            Pair<Integer, Integer> pair = attrs.get(i);
            dbo.addText(" merResults.id = ? and merResults.dictID = ? ",
                    pair.first, pair.second);
        }
        dbo.addText(" ) ");
        dbo.addText(" and merResults.attrID = ?"
                + " where orders.ordType = ?"
                + " and orders.fid2 = ?"
                + " and orders.fstate in (?, ?, ?)"
                + " order by orders.orDate, merResults.dictID " + orderField
                + " LIMIT " + countAttr * count,
                attrID, merTypeID,
                clientID,
                7,
                15,
                5);

        return dbo;
    }

    /**
     * Извлечь данные последних визитов для получить отчет
     *
     * @param clientID    идентификатор точки
     * @param masterID    идентификатор поставщика
     * @param productID   идентификатор актуального продукта
     * @param count       количество последних визитов по которым осуществляется поиск
     * @param presenceASC выводить в прямом или обратном порядке
     * @param presenceATD исключать ли сегодняшний день
     * @return операция запроса выборки даты визита и сумма объемов каждого визита
     */
    public static DbOperation getLastInvoices(int clientID, int masterID, int productID,
                                              int count, boolean presenceASC, boolean presenceATD) {
        DbOperation dbo = new DbOperation(
                "  SELECT "
                        + "Visits.vDate, "                                     // 0
                        + "SUM(DS_Orders_Items.Amount) AS Amount, "            // 1
                        + "count(Invoices.orId) AS OrderCount"                 // 2
                        + "  FROM ("
                        + "SELECT vDate, "
                        + "fid, "
                        + "masterfid"
                        + " FROM DS_merPointsVisits"
                        + " WHERE "
                        + "  DS_merPointsVisits.fid = ?"
                        + " AND DS_merPointsVisits.masterFID = ?"
                        + " AND (CAST((vDate - ? ) AS INT) <> 0)"
                        + "  ORDER BY DS_merPointsVisits.vDate DESC"
                        + " LIMIT " + count
                        + " ) AS Visits"
                        + " LEFT JOIN DS_Orders as Orders"
                        + " ON Orders.fid2 = Visits.fid"
                        + " AND Orders.masterfid = Visits.masterfid"
                        + " AND Orders.ordType = ?"
                        + " AND Orders.fState NOT IN ( ?, ?, ?, ?)"
                        + " AND CAST((Orders.ordate - Visits.vDate + 1) AS INT) = 1 "
                        + " LEFT JOIN DS_Orders as Invoices"
                        + " ON Orders.orid = Invoices.MasterOrderId"
                        + " AND Invoices.OrdType in (?, ?)"
                        + " LEFT JOIN DS_Orders_Items"
                        + " ON Invoices.orId = DS_Orders_Items.orId"
                        + " AND Invoices.masterFId = DS_Orders_Items.masterFId"
                        + " AND DS_Orders_Items.iid = ? "
                        + " GROUP BY Visits.vDate"
                        + " ORDER BY Visits.vDate "
                        + (presenceASC ? "ASC" : "DESC"),
                clientID,
                masterID,
                presenceATD ? DateUtil.nowDate() : 0,
                0,
                8,
                2,
                5,
                13,
                1,
                2,
                productID
        );
        return dbo;
    }


    public static DbOperation getLastInvoicesDoc(int clientID, int masterID, int productID,
                                                 int count, boolean presenceASC, boolean presenceATD) {
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "Orders.orID,"
                        + " SUM(DS_Orders_Items.Amount) AS Amount,"
                        + " count(Invoices.orId) AS OrderCount"
                        + " FROM DS_Orders AS Orders"
                        + " LEFT JOIN DS_Orders as Invoices"
                        + " ON Orders.orID = Invoices.MasterOrderId"
                        + " AND Invoices.OrdType in (?, ?)"
                        + " LEFT JOIN DS_Orders_Items"
                        + " ON Invoices.orId = DS_Orders_Items.orId"
                        + " AND Invoices.masterFId = DS_Orders_Items.masterFId"
                        + " AND DS_Orders_Items.iid = ?"
                        + " WHERE Orders.ordType = ?"
                        + " AND Orders.fState NOT IN (?, ?, ?, ?)"
                        + " AND Orders.fid2 = ?"
                        + " AND Orders.masterFID = ?"
                        + " AND (CAST((Orders.orDate - ?) AS INT) <> 0)"
                        + " GROUP BY Orders.orID"
                        + " ORDER BY Orders.orDate "
                        + (presenceASC ? "ASC" : "DESC")
                        + " LIMIT ?;",
                1,
                2,
                productID,
                0,
                8,
                2,
                5,
                13,
                clientID,
                masterID,
                presenceATD ? DateUtil.nowDate() : 0,
                count
        );

        return dbo;
    }

    public static DbOperation getEnumerableValue(int attrID) {
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "AttributesValues.AttrValueID AS AttrValueID, "
                        + "AttributesValues.AttrValueShortName AS AttrValueName, "
                        + "AttributesValues.SystemFlag "
                        + " FROM DS_AttributesValues as AttributesValues "
                        + " WHERE AttrID = ?"
                        + " ORDER BY AttributesValues.SystemFlag, " +
                        "AttributesValues.AttrValueName",
                attrID);

        return dbo;
    }
}
