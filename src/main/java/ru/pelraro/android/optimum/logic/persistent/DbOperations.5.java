package ru.pelraro.android.optimum.logic.persistent;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {

    /**
     * Возвращает запрос DbOperation, возвращающий атрибуты для группировки
     * данных в журнале товаров.
     *
     * @return Запрос, возвращаюший результирущий набор атрибутов для
     * группировки.
     */
    public static DbOperation getAttributesToMerchendise(int docTypeId) {
        String format = "SELECT "
                + "\tDS_Attributes.attrID, "
                + "\tDS_Attributes.attrName, "
                + "\tDS_Attributes.attrShortName, "
                + "\tDS_Attributes.attrTypeId, "
                + "\tDS_Attributes.AttrSetAccess, "
                + "\tDS_Attributes.AttrSystemFlag, "
                + "\tDS_Attributes.Sort,  DS_Attributes.AttrMin AS AttrMin, "
                + " DS_Attributes.AttrMax AS AttrMax"
                + " FROM DS_Attributes"
                + " INNER JOIN DS_DocTypesAttributes ON "
                + "DS_DocTypesAttributes.AttrID = DS_Attributes.attrID"
                + " WHERE DS_DocTypesAttributes.DocTypeID = ?" // 1
                + " AND DS_Attributes.AttrSystemFlag & ?" // 2
                + " ORDER BY DS_Attributes.Sort, DS_Attributes.AttrID";

        // The second bind is a bitmask: "&" keeps attributes whose AttrSystemFlag has this bit
        // set. A zero result is false in SQLite.
        return new DbOperation(format, docTypeId, 65536);
    }

    public static DbOperation getAttributesToMerchendiseWorksheet(int docTypeId) {
        // DISTINCT is needed because the same attribute is attached to many objects, and each
        // object would otherwise repeat its row.
        String format = "SELECT DISTINCT"
                + " DS_MerObjAttributes.AttrID AS AttrID,"
                + " DS_Attributes.AttrTypeID AS AttrTypeID,"
                + " DS_Attributes.AttrName AS AttrName,"
                + " DS_Attributes.AttrShortName AS AttrShortName,"
                + " DS_Attributes.AttrSetAccess,"
                + " DS_Attributes.AttrSystemFlag,"
                + " DS_Attributes.Sort"
                + " FROM DS_MerObjAttributes"
                + " INNER JOIN DS_Attributes ON "
                + "DS_MerObjAttributes.AttrID = DS_Attributes.attrID"
                + " INNER JOIN DS_DocTypesAttributes ON "
                + "DS_MerObjAttributes.attrID = DS_DocTypesAttributes.AttrID "
                + "AND DS_DocTypesAttributes.DocTypeID = ?" // 1
                + " INNER JOIN DS_merObjects ON "
                + "DS_merObjects.merTypeID = DS_DocTypesAttributes.DocTypeID "
                + "AND DS_MerObjAttributes.DictID = DS_merObjects.DictID "
                + "AND DS_MerObjAttributes.ID = DS_merObjects.ID"
                + " ORDER BY DS_MerObjAttributes.AttrID ";

        return new DbOperation(format, docTypeId);
    }

    public static DbOperation getBinaryAttributesForDocType(int docTypeId) {
        String format = "SELECT "
                + "\tDS_Attributes.attrID, "
                + "\tDS_Attributes.attrName, "
                + "\tDS_Attributes.attrShortName, "
                + "\tDS_Attributes.attrTypeId, "
                + "\tDS_Attributes.AttrSetAccess, "
                + "\tDS_Attributes.AttrSystemFlag, "
                + "\tDS_Attributes.Sort,  DS_Attributes.AttrMin AS AttrMin, "
                + " DS_Attributes.AttrMax AS AttrMax"
                + " FROM DS_Attributes"
                + " INNER JOIN DS_DocTypesAttributes ON "
                + "DS_DocTypesAttributes.AttrID = DS_Attributes.attrID"
                + " WHERE DS_DocTypesAttributes.DocTypeID = ?" // 1
                + " AND DS_Attributes.AttrSystemFlag & ?" // 2
                + " AND DS_Attributes.AttrTypeID = ?" // 3
                + " ORDER BY DS_Attributes.Sort, DS_Attributes.AttrID";

        // The binds follow the "?" order: docTypeId, then the flag bit tested with "&", then the
        // exact AttrTypeID.
        return new DbOperation(format, docTypeId, 32768, 14);
    }

    //<editor-fold defaultstate="collapsed" desc="Payment">
    public static DbOperation getPaymentTypes(boolean cash) {
        DbOperation op = new DbOperation("SELECT ptID, ptName, ptType FROM DS_PaymentTypes ");

        // With cash only ptType 0 is listed. Otherwise every payment type is returned, unordered.
        if (cash) {
            op.addText("WHERE ptType = ?", 0);// 1
        }

        return op;
    }
    //</editor-fold>

    public static DbOperation getStores(int masterFid) {
        String query = "SELECT DS_Faces.fID, DS_Faces.fName FROM DS_Faces "
                + "INNER JOIN DS_MobFaces ON DS_Faces.fID = DS_MobFaces.fID "
                + "WHERE DS_Faces.fType = ? "// 1
                + "AND DS_MobFaces.MasterFID = ? " // 2
                + "AND fActiveFlag = 1 "
                + "ORDER BY DS_MobFaces.mOption, DS_Faces.fName COLLATE "
                + "NOCASE";
        // The first bind is the fType of the listed faces. Only active faces under masterFid are
        // returned, ordered by mOption and then by name, ignoring case.
        return new DbOperation(query, 6, masterFid);
    }

    //<editor-fold defaultstate="collapsed" desc="Debts">

    /**
     * Возвращает запрос для получения информации о задолженности/балансе
     * для заданных условий.
     *
     * @param debtType           Признак типа задолженности
     * @param objId              Объект фильтрации по виду/типу товара и номер
     *                           товара
     * @param attrId             Атрибут фильтрации (группировка торговых точек
     *                           по типу торговых точек)
     * @param attrValueId        Значение атрибута для фильтрации
     * @param paymentDeferDays   Отсрочка платежа
     * @param agentFilter        Признак фильтрации по МПС
     * @return DbOperation, содержащая информацию по задолженности/балансу для
     * заданных условий.
     */
    public static DbOperation getPutletsBalanceInfo(int debtType, ObjId objId,
                                                    int attrId, int attrValueId, int paymentDeferDays, boolean agentFilter) {
        final int agentId = Persons.getAgentId();

        DbOperation op = new DbOperation(
                "SELECT "
                        + " DS_Balance.Id as Id, "
                        + " DS_Balance.DictId as DictId, "
                        + " DS_Faces.fID as bID, "
                        + " DS_Faces.fName as bName, "
                        + "  DS_Faces.fShortName as bShortName, "
                        + " (CASE WHEN DS_Balance.Date IS NULL THEN "
                        + "\t(CASE WHEN Owners.Date IS NULL THEN ? "
                        + "ELSE Owners.Date END) ELSE DS_Balance.Date END) as bDate, "
                        + " (CASE WHEN DS_Balance.\"Limit\" IS NULL THEN Owners."
                        + "\"Limit\" ELSE DS_Balance.\"Limit\" END) as bLimit, "
                        + " (CASE WHEN DS_Balance.Value IS NULL THEN Owners.Value"
                        + " ELSE DS_Balance.Value END) as bBalance, "
                        + " (CASE WHEN DS_Balance.DeferDays IS NULL THEN Owners."
                        + "DeferDays ELSE DS_Balance.DeferDays END) as DeferDays ,  "
                        + " (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts."
                        + "DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays"
                        + " IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?)))"
                        + " - ?) AS INTEGER)) AS DaysLeft, ",
                DateUtils.nowDate(),
                paymentDeferDays,
                DateUtils.nowDate()
        );
        // This must come before the FROM text, because it appends the bDebt column and, for types
        // 2 and 4, one more bind. The HAVING added later filters on that column.
        addDebtTypeAggregation(debtType, op);
        op.addText(" FROM DS_Faces "
                + " LEFT JOIN DS_DocsDebts ON DS_DocsDebts.fID = DS_Faces.fID "
                + " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND"
                + " DS_Balance.masterFID = " + (agentFilter ? agentId : "DS_Balance.fID")
                + " LEFT JOIN DS_Balance AS Owners ON Owners.fID = DS_Faces."
                + "fhID AND Owners.masterFID = " + (agentFilter ? agentId : "Owners.fID")
        );

        // -1 means no attribute filter. The value filter is applied only together with an
        // attribute.
        if (attrId != -1) {
            op.addText(" INNER JOIN DS_FacesAttributes ON "
                            + " DS_FacesAttributes.fID = bID "
                            + " AND DS_FacesAttributes.AttrID = ? ",
                    attrId
            );

            if (attrValueId != -1) {
                op.addText(" AND DS_FacesAttributes.AttrValueID = ? ",
                        attrValueId
                );
            }
        }

        // Parameters bind in the listed order: the first two fType values, then the type that
        // qualifies only when the face is its own fhID.
        op.addText(" WHERE (DS_Faces.fType IN (?, ?) "
                        + "OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
                        + " AND DS_Faces.fActiveFlag = 1 ",
                1, 16, 7
        );

        // A null objId, or -1 in either part, leaves that dimension unfiltered. These conditions
        // are on DS_Balance, so faces without a matching balance row drop out.
        if (objId != null) {
            if (objId.getDictId() != -1) {
                op.addText(" AND DS_Balance.DictID = ? ",
                        objId.getDictId()
                );
            }

            if (objId.getId() != -1) {
                op.addText(" AND DS_Balance.ID = ? ",
                        objId.getId()
                );
            }
        }

        // Type 3 keeps only zero-debt groups, types 1, 2 and 4 keep only non-zero ones, and other
        // values add no HAVING.
        op.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName,"
                + " bShortName, bDate, bLimit, bBalance ");

        addDebtTypeRestrictions(debtType, op);

        return op;
    }

    public static DbOperation getOwnersBalanceInfo(int debtType, ObjId objId,
                                                   int attrId, int attrValueId, int paymentDeferDays, boolean agentFilter) {

        final int agentId = Persons.getAgentId();

        DbOperation op = new DbOperation(
                "SELECT "
                        + " DS_Balance.Id as Id, "
                        + " DS_Balance.DictId as DictId, "
                        + " DS_Faces.fID as bID, "
                        + " DS_Faces.fName as bName, "
                        + "  DS_Faces.fShortName as bShortName, "
                        + " (CASE WHEN DS_Balance.Date IS NULL THEN ? "
                        + "ELSE DS_Balance.Date END) as bDate, "
                        + " DS_Balance.\"Limit\" as bLimit,  "
                        + " DS_Balance.Value as bBalance, "
                        + " DS_Balance.DeferDays as DeferDays, "
                        + " (CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts."
                        + "Value END) AS bDebt, "
                        + " MIN(debts.DaysLeft) as DaysLeft ",
                Invalid.Time);

        op.addText(" FROM DS_Faces "
                + " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND DS_Balance.masterFID = "
                + (agentFilter ? agentId : "DS_Balance.fID")
        );

        // Each branch builds the Debts subquery. It sums debts per owner over every face whose
        // fhid is the owner and over the owner itself, and each branch binds its own dates in text
        // order.
        if (debtType == 2) {
            op.addText(" LEFT JOIN  "
                            + "(SELECT \tOwners.fid AS fid, "
                            + "  (CAST ( MIN(Max(0, (DS_DocsDebts.DocPaymentDate + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?)))) AS INTEGER) + 1  - ? ) AS DaysLeft,"
                            + "\tSUM( CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) >= date(?) THEN 0.0 "
                            + "ELSE \t(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 "
                            + "ELSE \t(CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
                            + "ELSE DS_DocsDebts.DocDebt END) END) END) AS Value "
                            + " FROM DS_Faces "
                            + " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) "
                            + " LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts."
                            + "fid  "
                            + " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
                            + " AND DS_Balance.masterFID = "
                            + (agentFilter ? agentId : "DS_Balance.fID ")
                            + " GROUP BY Owners.fid )"// группировка в суб выборке
                            + " AS Debts ON Debts.fid = DS_Faces.fid ",
                    paymentDeferDays,
                    DateUtils.nowDate(),
                    DateUtils.nowDate()

            );
        } else if (debtType == 4) {
            // Type 4 counts only documents whose payment date plus deferral falls exactly on the
            // current date. Type 2 counts only those before it.
            op.addText(" LEFT JOIN  "
                            + "( SELECT \tOwners.fid AS fid, "
                            + "\tSUM(   CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) <> date(?) THEN 0.0 "
                            + "ELSE \t(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 "
                            + "ELSE \t(CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
                            + "ELSE DS_DocsDebts.DocDebt END) END) END) AS Value,  "
                            + " (CAST ( MAX(Max(0, (julianday(date(DS_DocsDebts."
                            + "DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays"
                            + " IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + "
                            + "Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft "
                            + " FROM DS_Faces "
                            + " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) "
                            + " LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  "
                            + " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
                            + " AND DS_Balance.masterFID = "
                            + (agentFilter ? agentId : "DS_Balance.fID ")
                            + " GROUP BY Owners.fid "
                            + " )"
                            + " AS Debts ON Debts.fid = DS_Faces.fid ",
                    DateUtils.nowDate(),
                    paymentDeferDays,
                    DateUtils.nowDate()
            );
        } else {
            op.addText(" LEFT JOIN  "
                    + "(SELECT   (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts."
                    + "DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL"
                    + " THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, "
                    + "\tOwners.fid AS fid, "
                    + "\tSUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 "
                    + "\tELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
                    + "ELSE DS_DocsDebts.DocDebt END) END) AS Value "
                    + " FROM DS_Faces "
                    + " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces."
                    + "fhid OR Owners.fid = DS_Faces.fid) "
                    + "  LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  "
                    + " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
                    + " AND DS_Balance.masterFID = "
                    + (agentFilter ? agentId : "DS_Balance.fID "),
                    paymentDeferDays,
                    DateUtils.nowDate()
            );
            // The closing GROUP BY is added separately here because the default subquery text
            // above ends at the DS_Balance join.
            op.addText(" GROUP BY Owners.fid ) AS Debts ON Debts.fid = DS_Faces.fid "
            );
        }

        if (attrId != -1) {
            op.addText(" INNER JOIN DS_FacesAttributes ON "
                            + " DS_FacesAttributes.fID = bID "
                            + " AND DS_FacesAttributes.AttrID = ? ",
                    attrId
            );

            if (attrValueId != -1) {
                op.addText(" AND DS_FacesAttributes.AttrValueID = ? ",
                        attrValueId
                );
            }
        }

        // Only active faces of this single fType are listed. The other balance queries use
        // different type sets.
        op.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? ",
                7
        );

        if (objId != null) {
            if (objId.getDictId() != -1) {
                op.addText(" AND DS_Balance.DictID = ? ",
                        objId.getDictId()
                );
            }

            if (objId.getId() != -1) {
                op.addText(" AND DS_Balance.ID = ? ",
                        objId.getId()
                );
            }
        }

        op.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, "
                + "bShortName, bDate, bLimit, bBalance ");

        addDebtTypeRestrictions(debtType, op);
        return op;
    }

    /**
     * Возвращает запрос для получения информации о задолженности/балансе
     * для заданных условий.
     *
     * @param debtType Признак типа задолженности
     * @param objId    Объект фильтрации по виду/типу товара и номер товара
     * @param attrId        Атрибут фильтрации (группировка торговых точек
     *                            по типу торговых точек)
     * @param attrValueId   Значение атрибута для фильтрации
     * @param paymentDeferDays   Отсрочка платежа
     * @param agentFilter      Признак фильтрации по МПС
     * @return DbOperation, содержащая информацию по задолженности/балансу для
     * заданных условий.
     */
    public static DbOperation getLegalPersonsBalanceInfo(int debtType, ObjId objId,
                                                         int attrId, int attrValueId, int paymentDeferDays, boolean agentFilter) {
        final int agentId = Persons.getAgentId();

        // The select list ends with "LEFT JOIN" so that the Debts subquery built next is attached
        // in place. The pieces must stay in this order.
        DbOperation op = new DbOperation(
                "SELECT "
                        + " DS_Balance.Id as Id, "
                        + " DS_Balance.DictId as DictId, "
                        + " DS_Faces.fID as bID, "
                        + " DS_Faces.fName as bName, "
                        + "  DS_Faces.fShortName as bShortName, "
                        + " (CASE WHEN DS_Balance.Date IS NULL THEN ? "
                        + "ELSE DS_Balance.Date END) as bDate, "
                        + " DS_Balance.\"Limit\" as bLimit,  "
                        + " DS_Balance.Value as bBalance, "
                        + " DS_Balance.DeferDays as DeferDays, "
                        + " Debts.DaysLeft as DaysLeft, "
                        + " Debts.\"Sum\" AS bDebt, "
                        + " Debts.Value "
                        + "FROM DS_Faces "
                        + "LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
                        + " AND DS_Balance.masterFID = "
                        + (agentFilter ? agentId : "DS_Balance.fID ")
                        + " LEFT JOIN ",
                Invalid.Time
        );

        // Основная выборка в подзапросе Debts
        op.addText(" (SELECT DS_Balance.ID as ID, DS_Balance.fID as fID, " +
                        " (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN " +
                        "0 ELSE DS_Balance.DeferDays END) + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, " +
                        " SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE DS_DocsDebts.DocDebt END) AS \"Sum\", ",
                paymentDeferDays,
                DateUtils.now()
        );

        // Value depends on debtType: 2 counts only overdue debts, 4 only those due today, and
        // anything else all debts. A DeferDays of -1 or a NULL DocDebt always contributes 0.0.
        // "Sum" stays unfiltered.
        switch (debtType) {
            case 2:
                op.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + " +
                                "DS_Balance.DeferDays) >= date(?) THEN 0.0 " +
                                "ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 " +
                                "ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 " +
                                "ELSE DS_DocsDebts.DocDebt END) END) END) AS Value ",
                        DateUtils.nowDate());
                break;
            case 4:
                op.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + " +
                                "DS_Balance.DeferDays) <> date(?) THEN 0.0 " +
                                "ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 " +
                                "ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 " +
                                "ELSE DS_DocsDebts.DocDebt END) END) END) AS Value ",
                        DateUtils.nowDate());
                break;
            default:
                op.addText("SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 " +
                        "ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 " +
                        "ELSE DS_DocsDebts.DocDebt END) END) AS Value ");
                break;
        }

        // Вторая (дочерняя) таблица подзапроса.
        op.addText(" FROM DS_Balance "
                        + " LEFT JOIN DS_DocsDebts ON (DS_Balance.fID = DS_DocsDebts.ufID "
                        + "OR (DS_Balance.fID = DS_DocsDebts.fID AND DS_DocsDebts.ufID = -1)) "
                        + "AND DS_Balance.ID = DS_DocsDebts.ID "
                        + " WHERE DS_Balance.masterFID = "
                        + (agentFilter ? agentId : "DS_Balance.fID ")
                        + " GROUP BY DS_Balance.ID, DS_Balance.fID) "
                        + " AS Debts ON Debts.fID = DS_Faces.fID ");

        if (attrId != -1) {
            op.addText(" INNER JOIN DS_FacesAttributes ON "
                            + " DS_FacesAttributes.fID = bID "
                            + " AND DS_FacesAttributes.AttrID = ? ",
                    attrId
            );

            if (attrValueId != -1) {
                op.addText(" AND DS_FacesAttributes.AttrValueID = ? ",
                        attrValueId
                );
            }
        }

        // "DS_Balance.ID = Debts.ID" drops faces without a Debts row and pairs each balance row
        // only with its own subquery group.
        op.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? AND DS_Balance.ID = Debts.ID ",
                8
        );

        if (objId != null) {
            if (objId.getDictId() != -1) {
                op.addText(" AND DS_Balance.DictID = ? ",
                        objId.getDictId()
                );
            }

            if (objId.getId() != -1) {
                op.addText(" AND DS_Balance.ID = ? ",
                        objId.getId()
                );
            }
        }

        op.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName,"
                + " bShortName, bDate, bLimit, bBalance ");

        // The HAVING here tests Debts.Value, not bDebt, because bDebt in this query is the
        // unfiltered "Sum".
        switch (debtType) {
            case 3:
                op.addText(" HAVING Debts.Value = 0.0 ");
                break;
            case 2:
            case 4:
            case 1:
                op.addText(" HAVING Debts.Value <> 0.0");
                break;
        }

        return op;
    }

    /**
     * This appends the bDebt column. A DeferDays of -1 or a NULL DocDebt always adds 0.0. Type 2
     * adds only debts whose payment date plus deferral is before today, type 4 only those landing
     * on today, and other types add everything.
     */
    private static void addDebtTypeAggregation(int debtType, DbOperation op) {
        if (debtType == 2) {
            op.addText(
                    "SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + "
                            + "DS_Balance.DeferDays) >= date(?) THEN 0.0 " // 1
                            + "ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN"
                            + " 0.0 ELSE (CASE WHEN DS_Balance.DeferDays "
                            + "= -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) "
                            + "END) END) AS bDebt " ,
                    DateUtils.nowDate()
            );
        } else if (debtType == 4) {
            op.addText(
                    "SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + "
                            + "DS_Balance.DeferDays) <> date(?) THEN 0.0 " // 1
                            + "ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL "
                            + "THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays "
                            + "= -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt "
                            + "END) END) END) AS bDebt ",
                    DateUtils.nowDate()
            );
        } else {
            op.addText(
                    "SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL "
                            + "THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays " +
                            "= -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) "
                            + "END) AS bDebt "
            );
        }
    }

    /**
     * Types 1, 2 and 4 keep non-zero bDebt and type 3 keeps zero bDebt. Any other value returns
     * every group. This must be the last text appended, after GROUP BY.
     */
    private static void addDebtTypeRestrictions(int debtType, DbOperation op) {
        if ((debtType == 2)
                || (debtType == 4)
                || (debtType == 1)) {
            op.addText(" HAVING bDebt <> 0.0");
        } else if (debtType == 3) {
            op.addText(" HAVING bDebt = 0.0 ");
        }
    }

    //</editor-fold>

    //<editor-fold desc="Credit conditions">
    public static DbOperation getCreditConditions(int customerId, String nullObject) {

        // DISTINCT collapses repeated DictID/ID pairs that appear for several MasterFid rows. A
        // DictID of -1 takes its names from nullObject. DictIDs other than -1, 7 and 5 get NULL
        // names.
        DbOperation op = new DbOperation("SELECT DISTINCT " +
                " DS_Balance.DictID as DictID, " +
                " DS_Balance.ID as ID, " +
                "CASE DS_Balance.DictID " +
                " WHEN -1 THEN ? " + // 1
                " WHEN 7 THEN DS_Forest_Nodes.FullName " +
                " WHEN 5 THEN DS_AttributesValues.AttrValueName END AS Name, " +
                "CASE DS_Balance.DictID " +
                " WHEN -1 THEN ? " + // 2
                " WHEN 7 THEN DS_Forest_Nodes.Name " +
                " WHEN 5 THEN DS_AttributesValues.AttrValueShortName END AS ShortName " +
                "FROM DS_Balance " +
                "LEFT JOIN DS_AttributesValues ON DS_Balance.DictID = ? AND " + // 3
                "DS_Balance.ID = DS_AttributesValues.AttrValueID " +
                "LEFT JOIN DS_Forest_Nodes ON DS_Balance.DictID = ? AND " + // 4
                "DS_Balance.ID = DS_Forest_Nodes.ID ",

                nullObject, nullObject,
                5,
                7);

        // -1 means balances of all customers.
        if (customerId != -1) {
            op.addText(" WHERE DS_Balance.MasterFid = ? ", // 5
                    customerId
            );
        }
        op.addText(" ORDER BY ShortName ");

        return op;
    }
    //</editor-fold>
}
