package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Static factories of parameterized queries. Every ? placeholder must have exactly one matching
 * argument in the same order, including arguments passed to later addText and addIn calls.
 */
public class DbOperations {

    /**
     * Возвращает запрос на получение объектов сообщения
     */
    public static DbOperation getMessagesObjects(int messageUID, int valueType) {

        DbOperation operation = new DbOperation(
                "SELECT MessageID, TypeID, Id, ValueId, Value "
                        + "FROM DS_MessagesObjects "
                        + "WHERE MessageID = ? ", messageUID);

        // A value type of -1 returns objects of every type for the message.
        if (valueType != -1) {
            operation.addText(" AND TypeId = ? ", valueType);
        }

        return operation;
    }

    /**
     * Возвращает запрос на получение списка действующих заданий для клиента
     */
    public static DbOperation getMessagesTaskForClient(int clientId) {
        Date nowDate = DateUtils.nowDate();
        // Besides the given client, ClientID -1 is matched, so messages addressed to every client
        // are returned as well. Only messages with the given type and a state other than 8 are
        // returned, newest first.
        return new DbOperation(
                "SELECT msg.MasterFID, msg.ID, msg.Date, msg.Type, msg.Message, msg.Status, msg.ClientID, msg.State, msg.MessageDateBegin, msg.MessageDateEnd "
                        + "FROM DS_Messages msg "
                        + "WHERE msg.State <> ? AND msg.Type = ? AND (msg.ClientID = ? OR msg.ClientID = ?) "
                        + "AND CAST((msg.MessageDateBegin - ? + 1) AS INT) <= 1 AND  CAST((msg.MessageDateEnd - ? + 1) AS INT) > 0 "
                        + "ORDER BY msg.Date DESC",
                8,
                40000396, clientId, -1,
                nowDate, nowDate);
    }

    /**
     * Возвращает запрос на получение доп. свойств объектов последнего документа клиента
     */
    public static DbOperation getDocumentObjectsAttributesToClient(int clientId, int typeCode) {
        return new DbOperation(
                " SELECT Attr.dictId, Attr.id, Attr.AttrId, Attr.AttrValueId, Attr.AttrText " +
                        " FROM ( " +
                        " SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? " +
                        " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 " +
                        " ) AS Orders " +
                        " INNER JOIN DS_Orders_Objects_Attributes AS Attr " +
                        " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID " +
                        " WHERE Attr.AttrId = ? ", 105, 15, clientId, typeCode);
    }

    /**
     * Возвращает запрос на для получения списка рабочих 2 уровня
     *
     * @param level1WorkerId - значение не равно -1 ограничивает список подчинёнными этого начальника
     */
    public static DbOperation getAllWorkerList(int level1WorkerId) {
        int USER_LIST_ID = 231;
        int FORGES_TREE = 2;
        DbOperation operation = new DbOperation(
                "SELECT faces.fid AS ID, faces.fShortName AS Value FROM DS_Forest AS forest LEFT JOIN DS_Faces faces ON forest.ID = faces.fid "
                        + "LEFT JOIN DS_Forest father ON forest.Father = father.GUID "
                        + "WHERE forest.TreeID=? AND forest.DictID=? AND forest.Father > 0 AND father.TreeID=? "
                        + "AND father.DictID=? AND faces.fActiveFlag > 0 ", USER_LIST_ID, FORGES_TREE, USER_LIST_ID, FORGES_TREE);

        // A value of -1 leaves the list unrestricted and returns level 2 workers of all chiefs.
        if (level1WorkerId != -1) {
            operation.addText(" AND father.ID = ?", level1WorkerId);
        }
        return operation;
    }

    public static DbOperation getMaterialTypes() {
        final int ATTR_MATERIAL_ID = 1611;
        final int ATTR_MATERIAL_TYPE_ID = 1629;
        final int MATERIAL_BROWSER_EXTERNAL_PROGRAMM_ID = 40000281;
        final int MATERIAL_TEXT_ONLY_ID = 40000262;
        final int MATERIAL_SINGLE_IMAGE_ID = 40000263;
        final int MATERIAL_TEST_ID = 40000264;

        return new DbOperation("SELECT AttrValueID AS ID, AttrValueName AS Value " +
                "FROM DS_AttributesValues " +
                "WHERE AttrID in (?, ?) " +
                "AND AttrValueID in (?, ?, ?, ?)", ATTR_MATERIAL_ID, ATTR_MATERIAL_TYPE_ID,
                MATERIAL_BROWSER_EXTERNAL_PROGRAMM_ID, MATERIAL_TEXT_ONLY_ID,
                MATERIAL_SINGLE_IMAGE_ID, MATERIAL_TEST_ID);
    }

    /**
     * Возвращает запрос на получение списка начальников
     */
    public static DbOperation getWorkerPointsList() {
        int USER_LIST_ID = 231;
        int FORGES_TREE = 2;

        return new DbOperation(
                "SELECT faces.fid AS ID, faces.fShortName AS Value FROM DS_Forest AS forest LEFT JOIN DS_Faces faces ON forest.ID = faces.fid "
                        + "WHERE forest.TreeID=? AND forest.DictID=? AND forest.Father = 0 ", USER_LIST_ID, FORGES_TREE);
    }

    /**
     * Возвращает запрос отчета по обучающим материалам для списка рабочих и списка типов материалов
     */
    public static DbOperation getByEmployeesReport(ArrayList<Integer> workerIds, ArrayList<Integer> typeIds) {
        final int FORGES_TREE = 2;
        final int WORK_USER_ID = 9;
        final int DOCTYPES_DICTID = -1;
        final int OBJECTS_ATTRIBUTES_DICT = 9;
        final int MATERIAL_TYPE_ATTR = 1629;
        final int MATERIAL_ID_ATTR = 1611;
        final int FORGES_DICTID = 230;
        final int MATERIAL_TEST_MASTER_ATTR = 1630;
        final int SURVEY_MASTER_ATTR = 40000292;
        final int POINT_TYPE_ID = 7;
        final int LEVEL2_WORKER_LIST_ID = 231;

        DbOperation operation = new DbOperation("SELECT fid, worker, point, typeid, type, COUNT(typeid) AS Count, "
                + "SUM(IsPassed) AS Success, AVG(Attempt) As Avg "
                + "FROM (SELECT facesWorker.fid, facesWorker.fShortName AS worker, facesPoint.fShortName As point, assign.DocTypeID, "
                + "IFNULL(attrsTest.attrValueID, attrs.attrValueID) as typeid, IFNULL(attrsTest.AttrText, attrs.AttrText) as type, "
                + "SUM(CASE WHEN dattr.DocID IS NULL THEN 0 ELSE 1 END) AS Attempt, "
                + "MAX(CASE WHEN pass.DocID IS NULL THEN 0 ELSE 1 END) AS IsPassed "
                + "FROM DS_Forest worker LEFT JOIN DS_Forest point on worker.Father = point.GUID "
                + "LEFT JOIN DS_Faces facesWorker ON worker.ID = facesWorker.fid "
                + "LEFT JOIN DS_Faces facesPoint ON point.ID = facesPoint.fid "
                + "LEFT JOIN (SELECT DocTypeId, DictId, Id FROM DS_DocTypesAssignments UNION SELECT ftest.ID, dta.DictID, dta.ID from DS_DocTypesAssignments dta "
                + "LEFT JOIN DS_Forest f on dta.DocTypeID  = f.ID AND f.DictID = ? "
                + "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father "
                + "WHERE f.TreeID = ? and ftest.TreeID = ?) AS  assign ON (assign.DictID in (?, ?) "
                + "OR (assign.DictID=? AND assign.ID in (facesWorker.fid, facesPoint.fid)) "
                + "OR (assign.DictID=? AND exists(select * from DS_FacesAttributes fa where fa.fid = facesPoint.fid AND fa.AttrValueID = assign.ID))) "
                + "LEFT join DS_ObjectsAttributes attrs on attrs.ID = assign.DocTypeID AND attrs.DictID = ? AND attrs.AttrID in (?) "
                + "LEFT join DS_ObjectsAttributes attrsTest on attrsTest.ID = assign.DocTypeID AND attrsTest.DictID = ? AND attrsTest.AttrID in (?) "
                + "LEFT JOIN DS_Orders docs on docs.fID2 =  facesWorker.fid AND assign.DocTypeID = docs.OrdType "
                + "LEFT JOIN DS_DocsAttributes dattr on dattr.DocID = docs.orID AND dattr.AttrID = ? "
                + "LEFT JOIN DS_DocsAttributes pass on pass.DocID = docs.orID AND pass.AttrID = ? AND pass.AttrValueID = ? "
                + "WHERE worker.treeID = ? AND worker.DictID=? AND worker.Father > 0 AND point.treeID = ? AND point.DictID=? ",
                WORK_USER_ID, FORGES_DICTID, FORGES_DICTID, DOCTYPES_DICTID, POINT_TYPE_ID,
                FORGES_TREE, 5, OBJECTS_ATTRIBUTES_DICT, MATERIAL_TYPE_ATTR, OBJECTS_ATTRIBUTES_DICT, MATERIAL_ID_ATTR,
                MATERIAL_TEST_MASTER_ATTR, MATERIAL_TEST_MASTER_ATTR,
                SURVEY_MASTER_ATTR,
                LEVEL2_WORKER_LIST_ID, FORGES_TREE, LEVEL2_WORKER_LIST_ID, FORGES_TREE);

        // typeIds is bound twice, once for the test material attribute and once for the plain
        // material attribute, so a row matches if either carries a requested type. The opening
        // parenthesis here is closed by the ") " prefix on the next-but-one call; keep these three
        // calls together and in this order.
        operation.addIn(" AND (attrsTest.attrValueID ", typeIds);
        operation.addIn(" OR attrs.attrValueID ", typeIds);
        // The ") AND facesWorker.fid" prefix closes the OR group from the two previous calls
        // before the worker list is applied. Unlike the education queries, this method adds the
        // type filter even when typeIds is empty.
        operation.addIn(") AND facesWorker.fid ", workerIds);

        // The closing parenthesis ends the inner derived table. The inner query groups per worker
        // and assigned document type, so Attempt counts that worker's result attributes for one
        // material and IsPassed is 1 if any of them passed. The outer query groups per worker and
        // material type: Count is the number of assigned materials, Success the number passed, Avg
        // the mean attempts per material. For example, two materials with 3 and 1 attempts, one
        // passed, give Count 2, Success 1, Avg 2.
        operation.addText(" GROUP BY facesWorker.fid, assign.DocTypeID ) GROUP BY fid, worker, typeid");

        return operation;
    }

    /**
     * Возвращает запрос на получение обучающих материалов для рабочего
     */
    public static DbOperation getEducationMaterialList(int workerId, ArrayList<Integer> typeIds) {
        final int FORGES_TREE = 2;
        final int WORK_USER_ID = 9;
        final int DOCTYPES_DICTID = -1;
        final int OBJECTS_ATTRIBUTES_DICT = 9;
        final int MATERIAL_TYPE_ATTR = 1629;
        final int MATERIAL_ID_ATTR = 1611;
        final int FORGES_DICTID = 230;
        final int DOC_TYPES_TREE = 226;
        final int POINT_TYPE_ID = 7;
        final int LEVEL2_WORKER_LIST_ID = 231;

        DbOperation operation = new DbOperation("SELECT assign.DocTypeID AS ID, dt.DocTypeName AS Value "
                + "FROM DS_Forest worker JOIN DS_Forest point on worker.Father = point.GUID "
                + "JOIN DS_Faces facesWorker ON worker.ID = facesWorker.fid "
                + "JOIN DS_Faces facesPoint ON point.ID = facesPoint.fid "
                + "JOIN (SELECT DocTypeId, DictId, Id FROM DS_DocTypesAssignments UNION "
                + "SELECT ftest.ID, dta.DictID, dta.ID from DS_DocTypesAssignments dta "
                + "LEFT JOIN DS_Forest f on dta.DocTypeID  = f.ID AND f.DictID = ? "
                + "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father "
                + "WHERE (f.TreeID = ? and ftest.TreeID = ?) OR (f.TreeID = ? and ftest.TreeID = ?)) AS  assign ON "
                + "(assign.DictID in (?, ?) OR (assign.DictID=? AND assign.ID in (facesWorker.fid, facesPoint.fid)) "
                + "OR (assign.DictID=? AND exists(select * from DS_FacesAttributes fa where fa.fid = facesPoint.fid AND fa.AttrValueID = assign.ID))) "
                + "LEFT join DS_ObjectsAttributes attrs on attrs.ID = assign.DocTypeID AND attrs.DictID = ? AND attrs.AttrID = ? "
                + "LEFT join DS_ObjectsAttributes attrsTest on attrsTest.ID = assign.DocTypeID AND attrsTest.DictID = ? AND attrsTest.AttrID = ? "
                + "JOIN DocTypes dt on assign.DocTypeID = dt.DocTypeID "
                + "WHERE worker.treeID = ? AND worker.DictID=? AND worker.Father > 0 AND point.treeID = ? AND point.DictID=? AND facesWorker.fid  = ? ",
                WORK_USER_ID, FORGES_DICTID, FORGES_DICTID, DOC_TYPES_TREE, DOC_TYPES_TREE, DOCTYPES_DICTID, POINT_TYPE_ID,
                FORGES_TREE, 5, OBJECTS_ATTRIBUTES_DICT, MATERIAL_TYPE_ATTR, OBJECTS_ATTRIBUTES_DICT, MATERIAL_ID_ATTR,
                LEVEL2_WORKER_LIST_ID, FORGES_TREE, LEVEL2_WORKER_LIST_ID, FORGES_TREE, workerId);

        // An empty typeIds means no filter by material type. The parenthesis opened by the first
        // call is closed by the addText that follows.
        if (!typeIds.isEmpty()) {
            operation.addIn(" AND (attrsTest.attrValueID ", typeIds);
            operation.addIn(" OR attrs.attrValueID ", typeIds);
            operation.addText(") ");
        }

        return operation;
    }

    /**
     * Возвращает запрос детального отчета по обучению рабочего
     */
    public static DbOperation getEducationDetailsReport(int workerId, ArrayList<Integer> typeIds, int selectedDocType) {
        final int FORGES_TREE = 2;
        final int WORK_USER_ID = 9;
        final int DOCTYPES_DICTID = -1;
        final int OBJECTS_ATTRIBUTES_DICT = 9;
        final int MATERIAL_TYPE_ATTR = 1629;
        final int MATERIAL_ID_ATTR = 1611;
        final int FORGES_DICTID = 230;
        final int DOC_TYPES_TREE = 226;
        final int POINT_TYPE_ID = 7;
        final int MATERIAL_TEST_MASTER_ATTR = 1630;
        final int MATERIAL_MARK_ATTR = 1624;
        final int LEVEL2_WORKER_LIST_ID = 231;

        DbOperation operation = new DbOperation("SELECT facesWorker.fid, facesWorker.fShortName AS worker, facesPoint.fShortName As point, "
                + "IFNULL(attrsTest.attrValueID, attrs.attrValueID) as typeid, IFNULL(attrsTest.AttrText, attrs.AttrText) as type, "
                + "assign.DocTypeID, dt.DocTypeName, datetime(docs.orDate), timeAttr.AttrText, resultAttr.AttrText "
                + "FROM DS_Forest worker JOIN DS_Forest point on worker.Father = point.GUID "
                + "JOIN DS_Faces facesWorker ON worker.ID = facesWorker.fid "
                + "JOIN DS_Faces facesPoint ON point.ID = facesPoint.fid "
                + "JOIN (SELECT DocTypeId, DictId, Id FROM DS_DocTypesAssignments "
                + "UNION SELECT ftest.ID, dta.DictID, dta.ID from DS_DocTypesAssignments dta "
                + "LEFT JOIN DS_Forest f on dta.DocTypeID  = f.ID "
                + "AND f.DictID = ? LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father "
                + "WHERE (f.TreeID = ? and ftest.TreeID = ?) OR (f.TreeID = ? and ftest.TreeID = ?)) AS  assign "
                + "ON (assign.DictID in (?, ?) OR (assign.DictID=? AND assign.ID in (facesWorker.fid, facesPoint.fid)) "
                + "OR (assign.DictID=? AND exists(select * from DS_FacesAttributes fa where fa.fid = facesPoint.fid AND fa.AttrValueID = assign.ID))) "
                + "LEFT join DS_ObjectsAttributes attrs on attrs.ID = assign.DocTypeID AND attrs.DictID = ? AND attrs.AttrID = ? "
                + "LEFT join DS_ObjectsAttributes attrsTest on attrsTest.ID = assign.DocTypeID AND attrsTest.DictID = ? AND attrsTest.AttrID = ? "
                + "JOIN DocTypes dt on assign.DocTypeID = dt.DocTypeID "
                + "JOIN DS_Orders docs on assign.DocTypeID = docs.OrdType AND facesWorker.fid = docs.fid2 "
                + "LEFT JOIN DS_DocsAttributes timeAttr on docs.orID = timeAttr.DocID AND timeAttr.AttrID = ? "
                + "LEFT JOIN DS_DocsAttributes resultAttr on docs.orID = resultAttr.DocID AND resultAttr.AttrID = ? "
                + "WHERE worker.treeID = ? AND worker.DictID=? AND worker.Father > 0 AND point.treeID = ? AND point.DictID=? AND facesWorker.fid  = ? ",
                WORK_USER_ID, FORGES_DICTID, FORGES_DICTID, DOC_TYPES_TREE, DOC_TYPES_TREE, DOCTYPES_DICTID, POINT_TYPE_ID,
                FORGES_TREE, 5, OBJECTS_ATTRIBUTES_DICT, MATERIAL_TYPE_ATTR, OBJECTS_ATTRIBUTES_DICT, MATERIAL_ID_ATTR,
                MATERIAL_MARK_ATTR, MATERIAL_TEST_MASTER_ATTR, LEVEL2_WORKER_LIST_ID, FORGES_TREE, LEVEL2_WORKER_LIST_ID, FORGES_TREE, workerId);

        // An empty typeIds means no filter by material type. The group opened here is closed by
        // the addText call.
        if (!typeIds.isEmpty()) {
            operation.addIn(" AND (attrsTest.attrValueID ", typeIds);
            operation.addIn(" OR attrs.attrValueID ", typeIds);
            operation.addText(") ");
        }

        // A value of -1 keeps every assigned document type.
        if (selectedDocType != -1) {
            operation.addText(" AND assign.DocTypeID = ? ", selectedDocType);
        }

        return operation;
    }

    public static DbOperation getSalesSummarySold(int clientId, Date begin, Date end) {
        final int SALES_DOC_TYPE = 2;

        DbOperation operation = new DbOperation(
                "SELECT oi.iid  as id, i.ishortName as name, o.ordate as date,"
                        + "\tSUM(oi.amount) as ordered, SUM(oi.sumroubles) AS orderedSum "
                        + "FROM ds_orders_items AS oi "
                        + "JOIN ds_orders AS o "
                        + "ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid "
                        + "LEFT JOIN ds_items as i ON i.iid = oi.iid "
                        + "WHERE o.fid2 = ? ",
                SALES_DOC_TYPE,
                clientId);

        if (begin != null && end != null) {
            // Adding 1 to the end date makes the whole end day inclusive while keeping an
            // exclusive upper bound. The period filter applies only when both dates are given;
            // otherwise all dates for the client are summed.
            operation.addText("AND o.orDate >= ? AND o.orDate < (? + 1) ", begin, end);
        }

        operation.addText("GROUP BY o.ordate, oi.iid");
        return operation;
    }

    public static DbOperation getSalesSummaryRefund(int clientId, Date begin, Date end) {
        final int DOCTYPE_FACE_POINTS_MANAGER = 11;

        DbOperation operation = new DbOperation(
                "SELECT oi.iid as id, i.ishortName as name, SUM(oi.amount) AS refund, "
                        + " SUM(oi.sumroubles) AS refundSum "
                        + "FROM ds_orders_items AS oi "
                        + "JOIN ds_orders AS o "
                        + "ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid "
                        + "LEFT JOIN ds_items as i ON i.iid = oi.iid "
                        + "WHERE o.fid2 = ? ",
                DOCTYPE_FACE_POINTS_MANAGER,
                clientId);

        if (begin != null && end != null) {
            // As in the sold summary, the end day is inclusive, and the range is skipped unless
            // both bounds are present.
            operation.addText("AND o.orDate >= ? AND o.orDate < (? + 1) ", begin, end);
        }

        operation.addText("GROUP BY oi.iid");
        return operation;
    }

    /**
     * Запрос возвращает время окончания последнего визита агента за текущий день.
     */
    public static DbOperation getVisitLastEndDate() {
        return new DbOperation(
                "SELECT MAX(visits.DateEnd) FROM DS_merPointsVisits as visits WHERE visits.vDate = ? and visits.MasterFid = ?", DateUtils.nowDate(), Persons.getAgentId()
        );
    }

    /**
     * Запрос возвращает максимальное значение Номера документа закрепленного за узлом
     *
     * @param clientId идентификатор клиента
     * @param docTypeId - Тип документа
     * @param attrValId - значение доп. свойства (Ид типа узла)
     */
    public static DbOperation getCalculatedNodeMaxNum(int clientId, int docTypeId, int attrValId) {
        return new DbOperation(
                "select IFNULL(MAX(daNum.AttrText), 0) " +
                        " from DS_Orders doc " +
                        " JOIN DS_DocsAttributes daType ON doc.orID = daType.DocID " +
                        " JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID "+
                        " WHERE doc.OrdType = ? AND doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
                        " AND daType.AttrID = ? AND daType.AttrValueID = ? " +
                        " AND daNum.AttrID = ?" ,
                docTypeId,
                clientId,
                DateUtils.nowDate(),
                787,
                attrValId,
                788);
    }

    /**
     * Запрос возвращает количество документов определенного типа закрепленные за узлом
     *
     * @param clientId идентификатор клиента
     * @param attrValId - значение доп. свойства (Ид типа узла)
     * @param docTypeId - Тип документа
     */
    public static DbOperation getCalculatedNodeDocsCount(int clientId,
                                                         int attrValId,
                                                         int docTypeId,
                                                         Document.ID docId) {
        DbOperation docsCount =  new DbOperation(
                "select COUNT(doc.orId) " +
                        " from DS_Orders doc " +
                        " JOIN DS_DocsAttributes daType ON doc.orID = daType.DocID " +
                        " WHERE doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
                        " AND daType.AttrID = ? AND daType.AttrValueID = ? ",
                clientId,
                DateUtils.nowDate(),
                787,
                attrValId);

        // A value of -1 counts documents of every type.
        if (docTypeId != -1) {
            docsCount.addText(" AND doc.OrdType = ? ", docTypeId);
        }
        if (docId != null) {
            // The document is excluded by the pair of its id and agent id, because order ids alone
            // are not unique across agents.
            docsCount.addText(" AND NOT(doc.orID = ? AND doc.MasterFID = ?) ",
                    docId.id(), docId.agentId());
        }
        return docsCount;
    }

    /**
     * Находит количество различных номеров РУ в документах клиента за текущий день
     *
     * @param clientId идентификатор клиента
     * @param attrValId - значение доп. свойства (Ид типа узла)
     */
    public static DbOperation getCalculatedNodeDocsMaxCount(int clientId,
                                                            int attrValId) {
        return new DbOperation(
                "SELECT IFNULL(MAX(count), 0) from ( " +
                        " SELECT COUNT(distinct daRU.attrtext) AS count " +
                        " from DS_Orders doc " +
                        " JOIN DS_DocsAttributes daType ON doc.orID = daType.DocID " +
                        " AND  doc.masterfid = daType.masterfid " +
                        " AND daType.AttrID = ? " +
                        " AND daType.AttrValueID = ? " +
                        " JOIN DS_DocsAttributes daRU " +
                        " ON doc.orID = daRU.DocID " +
                        " AND  doc.masterfid = daRU.masterfid " +
                        " AND daRU.AttrID = ? " +
                        " WHERE doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
                        " )",
                787,
                attrValId,
                788,
                clientId,
                DateUtils.nowDate());
    }

    /**
     * Запрос возвращает дату послединх документов заданного типа
     * сделанных заданому клиенту.
     */
    public static DbOperation getDateOfLastDocuments(
            int docTypeId,
            int clientId,
            List<Integer> docsIds,
            int count
    ) {

        DbOperation operation = new DbOperation(
                "SELECT MIN (orDate) FROM (SELECT orDate "
                        + "FROM DS_Orders WHERE OrdType = ? AND fid2 = ? ",
                docTypeId,
                clientId
        );

        // The NOT prefix turns the IN list into an exclusion of the given order ids.
        operation.addIn(" AND orId NOT ", docsIds);
        // The inner query takes the newest count orders, and the outer MIN returns the oldest date
        // among them, which is the date from which the last count documents begin. The closing
        // parenthesis ends the subquery opened in the constructor.
        operation.addText(" ORDER BY orDate DESC LIMIT ?) ", count);

        return operation;
    }

    /**
     * Запрос на получение исторической суммы документа.
     */
    public static DbOperation calcHistorySumDocument(
            int docTypeId,
            int clientId,
            List<Integer> docsIds,
            Date tillDate
    ) {

        // Only the client's orders of the given type dated on or after tillDate and in states 5, 7
        // or 15 are summed. The listed order ids are excluded afterwards.
        DbOperation operation = new DbOperation(
                "SELECT SUM(ord.orSumRoubles) FROM DS_Orders ord "
                        + "WHERE ord.OrdType = ? AND ord.orDate >=? "
                        + "AND ord.fState IN (?, ?, ?) "
                        + "AND ord.fid2 = ? ",
                docTypeId,
                tillDate,
                5,
                7,
                15,
                clientId
        );

        operation.addIn(" AND ord.orId NOT ", docsIds);

        return operation;
    }

    /**
     * Запрос на получение исторической суммы заданного объекта.
     */
    public static DbOperation calcHistorySumByObject(
            int docTypeId,
            int clientId,
            List<Integer> docsIds,
            Date tillDate,
            int itemTypeId,
            int item2TypeId,
            int itemId,
            boolean useAttrValues
    ) {

        DbOperation operation = new DbOperation(
                "SELECT SUM(items.Amount * items.CostRoubles) "
                        + "FROM DS_Orders_Items items "
                        + "LEFT JOIN DS_Orders ord "
                        + "ON items.MasterFID = ord.MasterFID "
                        + "AND items.orID = ord.orID "
                        + "JOIN DS_Items i ON i.iID = items.iID ");

        // The attribute table is joined only when filtering by attribute values. In that case the
        // item filters below compare oa.AttrValueID instead of the item columns directly.
        if (useAttrValues) {

            if (itemTypeId != -1) {
                operation.addText(" LEFT JOIN DS_ObjectsAttributes oa "
                        + "on oa.DictID = ? AND oa.ID = i.itID ",
                        1);
            }

            if (item2TypeId != -1) {
                operation.addText(" LEFT JOIN DS_ObjectsAttributes oa "
                                + "on oa.DictID = ? AND oa.ID = i.it2ID ",
                        1);
            }

            if (itemId != -1) {
                operation.addText(" LEFT JOIN DS_ObjectsAttributes oa "
                                + "on oa.DictID = ? AND oa.ID = i.iID ",
                        1);
            }

        }


        // The WHERE clause must be appended after all optional joins, since the text is built in
        // order.
        operation.addText("WHERE ord.OrdType = ? AND ord.orDate >=? "
                        + "AND ord.fState IN (?, ?, ?) "
                        + "AND ord.fid2 = ? ",
                docTypeId,
                tillDate,
                5,
                7,
                15,
                clientId
        );

        // A value of -1 means no filter on this item field. The same convention applies to the
        // next two blocks.
        if (itemTypeId != -1) {
            operation.addText(
                    useAttrValues
                            ? " AND oa.AttrValueID = ? "
                            : " AND i.itID = ? ",
                    itemTypeId
            );
        }

        if (item2TypeId != -1) {
            operation.addText(
                    useAttrValues
                            ? " AND oa.AttrValueID = ? "
                            : " AND i.it2ID = ? ",
                    item2TypeId
            );
        }

        if (itemId != -1) {
            operation.addText(
                    useAttrValues
                            ? " AND oa.AttrValueID = ? "
                            : " AND i.iID = ? ",
                    itemId
            );
        }

        operation.addIn(" AND ord.orId NOT ", docsIds);

        return operation;
    }

}
