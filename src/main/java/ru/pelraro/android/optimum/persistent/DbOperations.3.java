package ru.pelraro.android.optimum.persistent;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations
{
    public static DbOperation getLegalPersonsBalanceInfo(int debtType, Entity entity,
            int attrId, int valueId, int differDayDebt, boolean isCommonBalances) {
        int agentID = Persons.getAgentId();
        StringBuilder dsb = new StringBuilder();
        dsb.append("SELECT ");
        dsb.append(" DS_Balance.Id as Id, ");
        dsb.append(" DS_Balance.DictId as DictId, ");
        dsb.append(" DS_Faces.fID as bID, ");
        dsb.append(" DS_Faces.fName as bName, ");
        dsb.append("  DS_Faces.fShortName as bShortName, ");
        dsb.append(" (CASE WHEN DS_Balance.Date IS NULL THEN ? ELSE DS_Balance.Date END) as bDate, ");
        dsb.append(" DS_Balance.\"Limit\" as bLimit, ");
        dsb.append("  DS_Balance.Value as bBalance, ");
        dsb.append(" DS_Balance.DeferDays as DeferDays, ");
        dsb.append(" Debts.DaysLeft as DaysLeft, ");
        dsb.append(" Debts.\"Sum\" AS bDebt, ");
        dsb.append(" Debts.Value ");
        dsb.append("FROM DS_Faces LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID ");
        // With common balances, only balances mastered by the current agent are joined. Otherwise
        // the column is compared with the row's own fID, so only balances whose masterFID is the
        // face itself match. agentID is an int, so concatenating it cannot change the statement's
        // structure.
        dsb.append(" AND DS_Balance.masterFID = ").append(isCommonBalances ? agentID : "DS_Balance.fID ").append(" ");
        dsb.append("LEFT JOIN ");
        dsb.append(" (SELECT DS_Balance.ID as ID, DS_Balance.fID as fID, ");

        // DaysLeft is the smallest, over the balance's debt documents, of (payment date +
        // DeferDays + differDayDebt) - now, in days. Negative DeferDays and differDayDebt count as
        // 0. For example, a payment date 10 days ago with DeferDays 30 and differDayDebt 3 gives
        // -10 + 30 + 3 = 23. The result can be negative once that date has passed.
        dsb.append(" (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate))");
        dsb.append(" + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END)");
        dsb.append(" + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, ");

        dsb.append(" SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0");
        dsb.append(" ELSE DS_DocsDebts.DocDebt END) AS \"Sum\", ");

        // The values bind to the placeholders in the order they appear in the text. Null.Time
        // replaces a missing DS_Balance.Date in bDate, differDayDebt goes to Max(0, ?), and now is
        // subtracted last. Moving any earlier fragment that holds a ? would shift these bindings.
        DbOperation dbo = new DbOperation(dsb.toString(), Null.Time, differDayDebt, DateUtil.now());

        switch (debtType)
        {
        // Type 2 sums only documents whose payment date plus DeferDays is before today. Type 4
        // sums only those falling exactly on today. All other types sum every document. In every
        // case a missing DocDebt, or a balance with DeferDays -1, contributes 0.
        case 2:
            dbo.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) >= date(?) THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS Value ",
                    DateUtil.nowDate());
            break;

        case 4:
            dbo.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) <> date(?) THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS Value ",
                    DateUtil.nowDate());
            break;

        default:
            dbo.addText("SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) AS Value ");
            break;

        }

        dbo.addText(" FROM DS_Balance ");
        dbo.addText(" LEFT JOIN DS_DocsDebts ON DS_Balance.fID = DS_DocsDebts.fID");
        dbo.addText(" AND DS_Balance.ID = DS_DocsDebts.ID ");
        dbo.addText(" WHERE DS_Balance.masterFID = " + (isCommonBalances ? agentID : "DS_Balance.fID "));
        dbo.addText(" GROUP BY DS_Balance.ID, DS_Balance.fID) ");
        dbo.addText(" AS Debts ON Debts.fID = DS_Faces.fID ");

        // An attrId of -1 means no attribute filter. valueId narrows the filter to one attribute
        // value, and only when attrId is set.
        if (attrId != -1)
        {
            dbo.addText(" INNER JOIN DS_FacesAttributes ON  DS_FacesAttributes.fID = bID ");
            dbo.addText(" AND DS_FacesAttributes.AttrID = ? ", attrId);
            if (valueId != -1)
                dbo.addText(" AND DS_FacesAttributes.AttrValueID = ? ",
                        valueId);
        }

        // 8 is the face type of legal persons
        dbo.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? AND DS_Balance.ID = Debts.ID ",
                8);

        // A null entity returns every credit condition. Otherwise only the balance whose
        // dictionary and id match the entity is returned.
        if (entity != null)
            dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
                        entity.getDictionaryId(), entity.id());

        dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");

        // Types 1, 2 and 4 keep only balances with a non-zero debt. Type 3 keeps only zero-debt
        // balances. Any other value applies no filter.
        switch (debtType) {
        case 1:
        case 2:
        case 4:
            dbo.addText(" HAVING Debts.Value <> 0.0");
            break;
        case 3:
            dbo.addText(" HAVING Debts.Value = 0.0 ");
            break;
        default:
            break;
        }

        return dbo;
    }

    /**
     * Builds the same debt aggregation as in getLegalPersonsBalanceInfo, but under the alias
     * bDebt. It must stay in step with addDebtTypeRestrictions, which filters on that alias.
     */
    private static void addDebtTypeAggregation(int debtType, DbOperation dbo) {
        switch (debtType)
        {
        case 2:
            dbo.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) >= date(?) THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS bDebt ",
                    DateUtil.nowDate());
            break;

        case 4:
            dbo.addText("SUM(CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) <> date(?) THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS bDebt ",
                    DateUtil.nowDate());
            break;

        default:
            dbo.addText("SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0");
            dbo.addText(" ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) AS bDebt ");
            break;
        }
    }

    /**
     * Uses the same debt-type rules as the HAVING step in getLegalPersonsBalanceInfo, applied to
     * bDebt.
     */
    private static void addDebtTypeRestrictions(int debtType, DbOperation dbo) {
        switch (debtType) {
        case 1:
        case 2:
        case 4:
            dbo.addText(" HAVING bDebt <> 0.0");
            break;
        case 3:
            dbo.addText(" HAVING bDebt = 0.0 ");
            break;
        default:
            break;
        }
    }

    /**
     * A DictID of -1 marks the common balance, which is named with commonBalanceCaption. The
     * caption binds twice, then 5 and 7 bind to the two join conditions in that order. A clientId
     * of -1 lists conditions for all clients.
     */
    public static DbOperation getCreditConditions(int clientId, String commonBalanceCaption) {
        // dictionary 7 holds credit conditions as forest nodes, dictionary 5 holds attribute values
        DbOperation sql = new DbOperation(
                "SELECT DISTINCT "
                        + " DS_Balance.DictID as DictID, "
                        + " DS_Balance.ID as ID, "
                        + "CASE DS_Balance.DictID "
                        + " WHEN -1 THEN ? "
                        + " WHEN 7 THEN DS_Forest_Nodes.FullName "
                        + " WHEN 5 THEN DS_AttributesValues.AttrValueName END AS Name, "
                        + "CASE DS_Balance.DictID "
                        + " WHEN -1 THEN ? "
                        + " WHEN 7 THEN DS_Forest_Nodes.Name "
                        + " WHEN 5 THEN DS_AttributesValues.AttrValueShortName END AS ShortName "
                        + "FROM DS_Balance "
                        + "LEFT JOIN DS_AttributesValues "
                        + "ON DS_Balance.DictID = ? AND DS_Balance.ID = DS_AttributesValues.AttrValueID "
                        + "LEFT JOIN DS_Forest_Nodes ON DS_Balance.DictID = ? "
                        + "AND DS_Balance.ID = DS_Forest_Nodes.ID ",
                        commonBalanceCaption, commonBalanceCaption, 5, 7);

        if (clientId != -1)
            sql.addText(" WHERE DS_Balance.MasterFid = ? ", clientId);
        sql.addText(" ORDER BY ShortName ");
        return sql;
    }

    public static DbOperation getBalanceDocuments(int clientId,
            Entity creditCondition, boolean onlyMasters) {
        DbOperation sql = new DbOperation(
                "SELECT DISTINCT "
                        + "DS_BALANCE_DOC.DocID as DocId, "
                        + "DS_BALANCE_DOC.ID as Id, "
                        + "DS_BALANCE_DOC.DictID as DictId, "
                        + "DS_BALANCE_DOC.DocDate as DocDate, "
                        + "DS_BALANCE_DOC.DocValue as DocSumm, "
                        + "DS_BALANCE_DOC.DocDelta as DocBalance, "
                        + "DocTypes.DocTypeShortName as DocType, "
                        + "DS_BALANCE_DOC.DocNumber as DocNumber "
                        + "FROM DS_BALANCE_DOC "
                        + "INNER JOIN DocTypes ON DS_BALANCE_DOC.DocTypeID = DocTypes.DocTypeID ");

        // The client's own documents match, as do those of every face whose parent fhID is the
        // client. The credit condition filter is added only when creditCondition is non-null.
        if (onlyMasters)
        {
            sql.addText(" INNER JOIN DS_Faces "
                            + "ON (DS_Balance_Doc.ClientID = DS_Faces.fID OR DS_Balance_Doc.ClientID = ?) "
                            + "AND DS_Faces.fhID = ? ",
                    clientId, clientId);

            if (creditCondition != null)
                sql.addText(" WHERE DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
                        creditCondition.getDictionaryId(), creditCondition.id());
        }
        else
        {
            sql.addText(" WHERE DS_BALANCE_DOC.ClientID = ? ", clientId);
            if (creditCondition != null)
                sql.addText(" AND DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
                        creditCondition.getDictionaryId(), creditCondition.id());
        }

        // Every preceding fragment ends with a space, so this text needs no leading one.
        sql.addText("ORDER BY DS_BALANCE_DOC.DocDate, DS_BALANCE_DOC.DocID");
        return sql;
    }

    /**
     * Lists documents that still carry debt. Debt is DocDebt minus the payments already entered:
     * orders of type 56 in states 5, 7 or 15 that point to the document through MasterOrderID and
     * have no DocID yet.
     */
    public static DbOperation getBalanceDocumentsDebt(int fid, int legalPersonId,
            Entity creditCondition, boolean onlyMaster)
    {
        DbOperation sql = new DbOperation(
                "SELECT DISTINCT "
                        + "\tDS_DocsDebts.DocNumber AS DocNumber, "
                        + "\tDS_DocsDebts.DocShippingDate AS DocShippingDate, "
                        + "\tDS_DocsDebts.DocCost AS DocCost, "
                        + "\tDS_DocsDebts.DocDebt, "
                        + "\tDS_DocsDebts.DocPaymentDate AS DocPaymentDate, "
                        + "\tDS_DocsDebts.DocID AS DocId, "
                        + "\tDS_DocsDebts.DocMasterFID, "
                        + "\tDS_DocsDebts.DictID AS DictId, "
                        + "\tDS_DocsDebts.ID AS Id, "
                        + "   DS_DocsDebts.DocID AS DocID, "
                        + "   DS_DocsDebts.DocMasterFID AS DocMasterFID, "
                        + "\tDS_PaymentTypes.ptName AS DocPaymentTypeName, "
                        + "   DS_Faces.fName AS ClientName, "
                        + "   DS_DocsDebts.fID AS ClientID, "
                        + "\t(CASE WHEN DocTypes.DocTypeShortName IS NULL THEN '' ELSE DocTypes.DocTypeShortName END) AS DocTypeShortName, "
                        + "\tCASE WHEN DS_ORDERS.ptID IS NULL THEN -1 ELSE DS_ORDERS.ptID END, "
                        + "\tDS_DocsDebts.DocDebt - "
                        + "(SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 ELSE Payment.orSumRoubles END)) "
                        + " AS Debt "
                        + "FROM DS_DocsDebts "
                        + "INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID "
                        );
        // These conditions extend the ON clause of the DS_Faces join, so they must come before the
        // next LEFT JOIN. When legalPersonId is given, a legal person's documents match only that
        // id. Other faces match by fid or by parent fhID.
        if (onlyMaster)
        {
            if (legalPersonId == -1)
            {
                sql.addText("AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?) ",
                        fid, fid);
            }
            else
            {
                // 8 is the face type of legal persons
                sql.addText("AND ((DS_Faces.fType = ? AND DS_DocsDebts.fID = ?) "
                                + "OR (DS_Faces.fType <> ? AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?))) ",
                                8,
                                legalPersonId,
                                8,
                                fid, fid);
            }
        }
        // 56 is the payment document type
        sql.addText("LEFT JOIN DS_Orders "
                        + "\tON DS_DocsDebts.DocID = DS_Orders.OrID "
                        + "\tAND DS_Orders.MasterFID = DS_DocsDebts.DocMasterFID "
                        + "LEFT JOIN DS_Orders AS Payment"
                        + "\tON DS_DocsDebts.DocID = Payment.MasterOrderID "
                        + "\tAND Payment.ordType = ? "
                        + "\tAND Payment.fstate IN (?,?,?) "
                        + "\tAND (Payment.DocID = '' OR Payment.DocID IS NULL) "
                        + "\tAND Payment.MasterDocMasterfID = DS_DocsDebts.DocMasterFID "
                        + "\tAND DS_DocsDebts.DocID <> 0 "
                        + "LEFT JOIN DocTypes "
                        + "\tON DS_Orders.ordType = DocTypes.DocTypeID "
                        + "LEFT JOIN DS_PaymentTypes "
                        + "\tON DS_PaymentTypes.ptID = DS_ORDERS.ptID ", 56, 5, 7, 15);

        if (creditCondition != null & !onlyMaster)
        {
            sql.addText("WHERE DS_DocsDebts.fID = ? and DS_DocsDebts.DictId = ? and DS_DocsDebts.ID = ? ",
                    fid, creditCondition.getDictionaryId(), creditCondition.id());
        }
        else
        {
            if (!onlyMaster)
                sql.addText("WHERE DS_DocsDebts.fID = ? ", fid);
            if (creditCondition != null)
                sql.addText("WHERE DS_DocsDebts.DictId = ? AND DS_DocsDebts.ID = ? ",
                        creditCondition.getDictionaryId(), creditCondition.id());
        }

        // The threshold 0.0001 hides leftovers from floating-point subtraction. For example, a
        // debt of 100.0 paid as 33.33 + 66.67 can leave about 1e-14 instead of 0.
        sql.addText("GROUP BY DS_DocsDebts.fID, DS_DocsDebts.DocNumber, "
                + "DS_DocsDebts.DocShippingDate, DS_DocsDebts.DocCost, "
                + "DS_DocsDebts.DocDebt, DS_DocsDebts.DocPaymentDate, "
                + "DS_DocsDebts.DocID, DS_DocsDebts.DocMasterFID "
                + "HAVING DS_DocsDebts.DocDebt - "
                + "SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 "
                + "ELSE Payment.orSumRoubles END) > 0.0001 "
                + "ORDER BY DS_DocsDebts.DocShippingDate, "
                + "DS_DocsDebts.DocPaymentDate, DS_DocsDebts.DocNumber");

        return sql;
    }

    /**
     * Returns one row per balance of face fId under masterFid. The constant bID -1, DaysLeft 0 and
     * empty names give the rows the same column names as getLegalPersonsBalanceInfo. Debt rows are
     * matched by fID, DictID and ID. Balances with DeferDays -1 report a debt of 0.
     */
    public static DbOperation getBalanceForTradePutlet(int fId, int masterFid, ObjId creditCondition) {

        // Bind order follows the text: masterFid first, then fId.
        DbOperation sql = new DbOperation(
                "SELECT -1 AS bID, 0 as DaysLeft, '' AS bName, '' AS bShortName, "
                + "DS_Balance.Id as Id, DS_Balance.DictId as DictId, DS_Balance.Date as bDate, DS_Balance.\"Limit\" as bLimit, "
                + "DS_Balance.Value as bBalance, SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 "
                + "ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
                + " DS_Balance.DeferDays AS DeferDays "
                + "FROM DS_Balance "
                + "LEFT JOIN DS_DocsDebts "
                + "ON DS_Balance.fID = DS_DocsDebts.fID AND DS_Balance.DictID = DS_DocsDebts.DictID AND DS_Balance.ID = DS_DocsDebts.ID "
                + "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ", masterFid, fId);
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        sql.addText("GROUP BY DS_Balance.fid, DS_Balance.DictID, DS_Balance.ID, DS_Balance.masterfid");
        return sql;
    }

    /**
     * The debt is the sum of DocDebt over the owner fId itself and every face whose fhid is fId.
     * Faces whose balance has DeferDays -1 are excluded. A missing sum reports 0.
     */
    public static DbOperation getBalanceForOwner(int fId, int masterFid, ObjId creditCondition) {

        DbOperation sql = new DbOperation(
                "SELECT -1 AS bID, 0 as DaysLeft, '' AS bName, '' AS bShortName, "
                + "DS_Balance.Id as Id, DS_Balance.DictId as DictId, DS_Balance.Date as bDate, DS_Balance.\"Limit\" as bLimit, "
                + "DS_Balance.Value as bBalance, (CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts.Value END) AS bDebt, "
                + " DS_Balance.DeferDays AS DeferDays "
                + "FROM DS_Balance "
                + "LEFT JOIN "
                + " (SELECT "
                + "\tOwners.fid AS fid, "
                + "\tSUM(DS_DocsDebts.DocDebt) AS Value "
                + " FROM DS_Faces "
                + " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid)  "
                + " LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  ");
        // The credit condition filter is added twice, once inside the subquery's join and once on
        // the outer balance, so the debt and the balance refer to the same condition. A
        // creditCondition with dictionary -1 is treated as no filter.
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_DocsDebts.DictID = ? AND DS_DocsDebts.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        // Bind order: fId for the owner inside the subquery, then masterFid and fId for the outer
        // WHERE.
        sql.addText(" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
                + " WHERE (Owners.fid = ?) AND (DS_DocsDebts.DocDebt IS NOT NULL) AND (DS_Balance.DeferDays <> -1) "
                + " GROUP BY Owners.fid "
                + ") AS Debts ON Debts.fid = DS_Balance.fid "
                + "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ", fId, masterFid, fId);
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        sql.addText("GROUP BY DS_Balance.fid, DS_Balance.DictID, DS_Balance.ID, DS_Balance.masterfid");
        return sql;
    }
    public static DbOperation getBalanceForLegalPerson(int fId, int masterFid, ObjId creditCondition) {

        // Unlike getBalanceForTradePutlet, debts are matched through DS_DocsDebts.ufID rather than
        // fID.
        DbOperation sql = new DbOperation(
                "SELECT -1 AS bID, 0 as DaysLeft, '' AS bName, '' AS bShortName, "
                + "DS_Balance.Id as Id, DS_Balance.DictId as DictId, DS_Balance.Date as bDate, DS_Balance.\"Limit\" as bLimit, "
                + "DS_Balance.Value as bBalance, SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 "
                + "ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
                + " DS_Balance.DeferDays AS DeferDays "
                + "FROM DS_Balance "
                + "LEFT JOIN DS_DocsDebts "
                + "ON DS_Balance.fID = DS_DocsDebts.ufID AND DS_Balance.DictID = DS_DocsDebts.DictID AND DS_Balance.ID = DS_DocsDebts.ID "
                + "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ", masterFid, fId);
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        sql.addText("GROUP BY DS_Balance.fid, DS_Balance.DictID, DS_Balance.ID, DS_Balance.masterfid");
        return sql;
    }
}
