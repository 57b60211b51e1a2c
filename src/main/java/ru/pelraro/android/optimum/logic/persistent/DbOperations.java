package ru.pelraro.android.optimum.logic.persistent;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.ClientEventsState;

public class DbOperations {

    /**
     * Percent of compared attributes on which the supervisor copy and the agent copy agree, 0 to
     * 100. Placeholders bind in text order: the first is the attribute type compared by value ID,
     * then masterFID and orID pairs for the two halves of the union, four attribute types, then
     * the attribute and dictionary used to look up a tolerance.
     */
    public static final String SQL_COMMON_REPORT_CORRECTNESS = "SELECT "
            + "100 * "
            + "AVG (CASE WHEN IFNULL(Docs.SvAttrValueID, Docs.AgAttrValueID) IS NULL THEN 1 "
            + "ELSE CASE WHEN Docs.SvAttrValueID IS NULL OR Docs.AgAttrValueID IS NULL THEN 0 "
            + "ELSE CASE WHEN DS_Attributes.AttrTypeID = ? THEN (Docs.SvAttrValueID = Docs.AgAttrValueID) "
            + "ELSE (100.0 * MIN(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL)) / "
            + "MAX(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL))) + "
            + "IFNULL(CAST(DS_ObjectsAttributes.AttrText AS REAL), 0.0) >= 100.0 END END END) "
            + "FROM (SELECT DocSv.DictID AS DictID, DocSv.ID AS ID, DocSv.AttrID AS AttrID, "
            + "DocSv.AttrText  AS SvAttrText, DocSv.AttrValueID  AS SvAttrValueID, "
            + "DocAg.AttrText AS AgAttrText, DocAg.AttrValueID  AS AgAttrValueID "
            + "FROM DS_Orders_Objects_Attributes AS DocSv "
            + "LEFT JOIN DS_Orders_Objects_Attributes AS DocAg ON DocAg.masterFID = ? AND DocAg.orID = ? "
            + "AND DocAg.dictID = DocSv.dictID AND DocAg.id = DocSv.id AND DocAg.attrID = DocSv.attrID "
            + "WHERE DocSv.masterFID = ? AND DocSv.orID = ? "
            + "UNION ALL "
            + "SELECT DocAg.DictID AS DictID, DocAg.ID AS ID,  DocAg.AttrID AS AttrID, "
            + "DocSv.AttrText  AS SvAttrText, DocSv.AttrValueID  AS SvAttrValueID, "
            + "DocAg.AttrText AS AgAttrText, DocAg.AttrValueID  AS AgAttrValueID "
            + "FROM DS_Orders_Objects_Attributes AS DocAg "
            + "LEFT JOIN DS_Orders_Objects_Attributes AS DocSv ON DocSv.masterFID = ? AND DocSv.orID = ? "
            + "AND DocAg.dictID = DocSv.dictID "
            + "AND DocAg.id = DocSv.id AND DocAg.attrID = DocSv.attrID "
            + "WHERE DocAg.masterFID = ? AND DocAg.orID = ? AND DocSv.OID IS NULL ) AS Docs "
            + "INNER JOIN DS_Attributes ON DS_Attributes.AttrID = Docs.AttrID AND "
            + "DS_Attributes.AttrTypeID IN (?, ?, ?, ?) "
            + "LEFT JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.AttrID = ? AND "
            + "DS_ObjectsAttributes.DictID = ? AND " + "DS_ObjectsAttributes.ID = DS_Attributes.AttrID ";

    /**
     * Same two-way union as the correctness report, returning the raw rows so each attribute pair
     * can be shown. Binds masterFID and orID for the join, then for the where clause, twice.
     */
    private static final String SQL_DOCS_COMPARE = "SELECT DocSv.DictID AS DictID, "
            + "DocSv.ID AS ID, DocSv.AttrID AS AttrID, DocSv.AttrText  AS SvAttrText, "
            + "DocSv.AttrValueID  AS SvAttrValueID, DocAg.AttrText AS AgAttrText, "
            + "DocAg.AttrValueID  AS AgAttrValueID FROM DS_Orders_Objects_Attributes AS DocSv "
            + "LEFT JOIN DS_Orders_Objects_Attributes AS DocAg ON DocAg.masterFID = ? AND "
            + "DocAg.orID = ? AND " + "DocAg.dictID = DocSv.dictID AND DocAg.id = DocSv.id AND "
            + "DocAg.attrID = DocSv.attrID " + "WHERE DocSv.masterFID = ? AND DocSv.orID = ? "
            + "UNION ALL SELECT DocAg.DictID AS DictID, DocAg.ID AS ID,  DocAg.AttrID AS AttrID, "
            + "DocSv.AttrText  AS SvAttrText, DocSv.AttrValueID  AS SvAttrValueID, "
            + "DocAg.AttrText AS AgAttrText, DocAg.AttrValueID  AS AgAttrValueID "
            + "FROM DS_Orders_Objects_Attributes AS DocAg "
            + "LEFT JOIN DS_Orders_Objects_Attributes AS DocSv ON DocSv.masterFID = ? AND "
            + "DocSv.orID = ? AND "
            + "DocAg.dictID = DocSv.dictID AND DocAg.id = DocSv.id AND DocAg.attrID = DocSv.attrID "
            + "WHERE DocAg.masterFID = ? AND DocAg.orID = ? AND DocSv.OID IS NULL ";

    /**
     * Per-client total of order sums, used as a sort key. States 13 and 14 are excluded here and
     * in the other queries of this class.
     */
    public static DbOperation getClientSortByOrders(Collection<Integer> masterFids) {

        DbOperation query = new DbOperation(
                "SELECT DS_Orders.fID2 AS fID, SUM(DS_Orders.orSumRoubles) AS Criteria "
                        + "FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState NOT IN "
                        + "(?, ?) ",
                0,
                13,
                14);
        // addIn gets no null or empty check here, unlike getClients, so callers pass a non-empty
        // collection.
        query.addIn(" AND MasterFID ", masterFids);
        query.addText(" GROUP BY DS_Orders.fID2");

        return query;
    }

    /**
     * Same as the order sort, but sums document types 1 and 2 instead of type 0.
     */
    public static DbOperation getClientSortByInvoices(Collection<Integer> masterFids) {
        DbOperation query = new DbOperation(
                "SELECT DS_Orders.fID2 AS fID, SUM(DS_Orders.orSumRoubles) AS Criteria "
                        + "FROM DS_Orders WHERE DS_Orders.OrdType IN (?, ?) AND "
                        + "DS_Orders.fState NOT IN "
                        + "(?, ?) ",
                1,
                2,
                13,
                14);
        query.addIn(" AND MasterFID ", masterFids);
        query.addText(" GROUP BY DS_Orders.fID2");

        return query;
    }

    /**
     * Sort key is the end date of the latest visit per client, counting only the four listed visit
     * states.
     */
    public static DbOperation getClientSortByVisitTime(Collection<Integer> masterFids) {

        DbOperation query = new DbOperation(
                "SELECT DS_merPointsVisits.fID, MAX(DS_merPointsVisits.DateEnd) AS Criteria "
                        + "FROM DS_merPointsVisits "
                        + "WHERE DS_merPointsVisits.vState IN (?, ?, ?, ?) ",
                5,
                7,
                15,
                22);
        query.addIn(" AND MasterFID ", masterFids);
        query.addText(" GROUP BY DS_merPointsVisits.fID ");

        return query;
    }

    /**
     * Active clients of types 1 and 16, plus type 7 rows that are their own head (fID equals
     * fhID). An attrID of -1 disables the attribute filter, and an attrValueID of -1 matches any
     * value of that attribute.
     */
    public static DbOperation getClients(int attrID, int attrValueID, Collection<Integer> masterFids) {
        final DbOperation query = new DbOperation("SELECT DISTINCT "
                + " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, "
                + "DS_FACES.fJPFlag, DS_FACES.fType, "
                + " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, "
                + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal "
                + "FROM DS_FACES "
        );

        // The inner join to DS_MobFaces drops clients without a mobile-faces row even when no
        // masterFids are given, and DISTINCT removes duplicates from several such rows.
        query.addText("INNER JOIN DS_MobFaces ON "
                + "DS_FACES.fID = DS_MobFaces.fID ");
        if (attrID != -1) {
            // The attribute condition goes in the ON clause so the value condition below can be
            // appended to it directly.
            query.addText(" INNER JOIN DS_FacesAttributes ON "
                            + "DS_FacesAttributes.fID = DS_FACES.fID "
                            + " AND DS_FacesAttributes.AttrID = ? ",
                    attrID);
            if (attrValueID != -1) {
                query.addText("AND DS_FacesAttributes.AttrValueID = ? ", attrValueID);
            }
        }
        query.addText(" WHERE (DS_Faces.fType IN (?, ?) OR "
                        + "(DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
                        + "AND  DS_Faces.fActiveFlag = 1 ",
                1,
                16,
                7
        );
        // A null or empty collection means no agent filter, not no rows.
        if (masterFids != null && !masterFids.isEmpty()) {
            query.addIn(" AND DS_MobFaces.MasterFID ", masterFids);
        }

        query.addText(" ORDER BY DS_Faces.fShortName ");

        return query;
    }

    /**
     * Same client set as getClients, narrowed by optional route dates, agents, territories, an
     * attribute and event status. Every join is added before WHERE, so the join steps must run
     * before the WHERE text below.
     */
    public static DbOperation getTerritoryClients(final ArrayList<Integer> masterFIDs,
            final Collection<Pair<Integer, String>> territories,
            final Date beginDate,
            final Date endDate,
            final int eventStatus,
            final int attrID,
            final int attrValueID) {
        final DbOperation query = new DbOperation("SELECT DISTINCT "
                + " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, "
                + "DS_FACES.fJPFlag, DS_FACES.fType, "
                + " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, "
                + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal "
                + "FROM DS_FACES "
        );
        // Each date that is given bounds the route date on its side, and a missing date leaves
        // that side open. When neither date is given, no route join is made at all.
        if (beginDate != null || endDate != null) {
            if (beginDate != null && endDate != null) {
                query.addText(" INNER JOIN DS_RoutePoints "
                                + "  ON DS_RoutePoints.Fid = DS_FACES.fID "
                                + " INNER JOIN DS_RouteHeaders "
                                + "  ON DS_RouteHeaders.RouteDate >= ? "
                                + "AND DS_RouteHeaders.RouteDate <= ? "
                                + "  AND DS_RoutePoints.RouteID = DS_RouteHeaders.RouteID "
                                + " INNER JOIN DS_RouteObjects "
                                + "  ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId "
                                + "  AND DS_RouteObjects.DictID = ? ",
                        beginDate,
                        endDate,
                        2);

            }
            if (beginDate != null && endDate == null) {
                query.addText(" INNER JOIN DS_RoutePoints "
                                + "  ON DS_RoutePoints.Fid = DS_FACES.fID "
                                + " INNER JOIN DS_RouteHeaders "
                                + "  ON DS_RouteHeaders.RouteDate >= ? "
                                + "  AND DS_RoutePoints.RouteID = DS_RouteHeaders.RouteID "
                                + " INNER JOIN DS_RouteObjects "
                                + "  ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId "
                                + "  AND DS_RouteObjects.DictID = ? ",
                        beginDate,
                        2);
            }
            if (beginDate == null && endDate != null) {
                query.addText(" INNER JOIN DS_RoutePoints "
                                + "  ON DS_RoutePoints.Fid = DS_FACES.fID "
                                + " INNER JOIN DS_RouteHeaders "
                                + "  ON DS_RouteHeaders.RouteDate <= ? "
                                + "  AND DS_RoutePoints.RouteID = DS_RouteHeaders.RouteID "
                                + " INNER JOIN DS_RouteObjects "
                                + "  ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId "
                                + "  AND DS_RouteObjects.DictID = ? ",
                        endDate,
                        2);
            }

        }
        // Unlike getClients, this joins DS_MobFaces only when agents are given.
        if (masterFIDs != null && !masterFIDs.isEmpty()) {
            query.addIn(" INNER JOIN DS_MobFaces ON DS_FACES.fID = DS_MobFaces.fID AND "
                    + "DS_MobFaces.MasterFID", masterFIDs);
        }

        if (territories != null && !territories.isEmpty()) {
            // Each territory gets its own alias, so a client must match every territory listed.
            // The second pair value is put into SQL as is, as a comma-separated value list, and is
            // not bound as a parameter.
            for (final Pair<Integer, String> filteringBy : territories) {
                final String filterAlias = "Attr" + Integer.toString(filteringBy.first);
                query.addText(String.format(
                        " INNER JOIN DS_FacesAttributes AS %s ON %s.fID = DS_FACES.fID "
                                + "AND %s.AttrValueID IN (%s) ",
                        filterAlias,
                        filterAlias,
                        filterAlias,
                        filteringBy.second));
            }
        }
        // Uses alias attr to avoid clashing with the territory aliases.
        if (attrID != -1) {
            query.addText(" INNER JOIN DS_FacesAttributes AS attr "
                    + "ON DS_FACES.fid = attr.fid and attr.attrID = ? ", attrID);
            if (attrValueID != -1) {
                query.addText(" and attr.attrvalueid = ? ", attrValueID);
            }
        }

        // For NONE, the left join together with the IS NULL test after WHERE keeps only clients
        // without a matching event. For OVERDUE, it keeps events that ended before now and whose
        // status is not 269002. ALL adds no status test, and any other value is matched as the
        // status itself.
        if (eventStatus != -1) {
            if (eventStatus == ClientEventsState.NONE.id()) {
                query.addText("LEFT JOIN DS_Events ON DS_Events.EvClientID = DS_FACES.fID ");
            } else {
                query.addText("INNER JOIN DS_Events ON DS_Events.EvClientID = DS_FACES.fID ");
                if (eventStatus == ClientEventsState.OVERDUE.id()) {
                    query.addText("AND DS_Events.EvEndDate < ? " +
                                    "AND DS_Events.EvStatus <> ? ", DateUtils.now(),
                            269002);
                } else if (eventStatus != ClientEventsState.ALL.id()) {
                    query.addText("AND DS_Events.EvStatus = ? ", eventStatus);
                }
            }
            // Appended to whichever events join was chosen, so deleted-state events are left out
            // on both paths.
            query.addText("AND DS_Events.State NOT IN (?, ?) ",
                    13,
                    14);
        }
        query.addText(" WHERE (DS_Faces.fType IN (?, ?) OR "
                        + "(DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
                        + "AND  DS_Faces.fActiveFlag = 1 ",
                1,
                16,
                7
        );
        // Must come after the WHERE text, because it is a row filter and not part of the join.
        if (eventStatus == ClientEventsState.NONE.id()) {
            query.addText("AND DS_Events.EvClientID IS NULL ");
        }
        query.addText("ORDER BY DS_Faces.fShortName");

        return query;
    }

    /**
     * Documents list. Either the full or the short client and agent names are chosen once, from
     * Person.isShowFullName(). Column order matters to whatever reads the rows by index, and -1 is
     * a fixed placeholder column.
     */
    public static DbOperation getDocuments(Collection<Integer> masterFids, int docType,
                                           int clientFid, Date fromDate, Date toDate,boolean todaysOperations) {
        boolean isShowFullNames = Person.isShowFullName();
        final DbOperation query = new DbOperation(
                "SELECT  "
                        + "DS_Orders.orID,  "
                        + "DS_Orders.MasterFid,  "
                        + "DS_Orders.orNumber,  "
                        + "DS_Orders.orDate,  "
                        + "DS_Orders.orSumRoubles,  "
                        + "DS_Orders.fState,  "
                        + "DocTypes.DocTypeName, "
                        + (isShowFullNames ? " Client.fName, " : " Client.fShortName, ")
                        + " Client.fAddress, "
                        + (isShowFullNames ? " Agent.fName, " : " Agent.fShortName, ")
                        + " DS_Orders.OrdType, "
                        + " DS_Orders.orShippingDate, "
                        + " CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, "
                        + " DS_Orders.orShippingDateEnd, "
                        + " -1, "
                        + " sr.Id AS PromotionId, "
                        + " sr.Comment AS PromotionName "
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
                        + "  DocTypes.DocTypeID = ? "

                        + " WHERE ",

                Integer.valueOf(0),
                Integer.valueOf(0),
                Integer.valueOf(56));
        // The opening ends in WHERE, so the agent filter must carry its own trailing AND for the
        // fixed conditions that follow.
        if (masterFids != null && !masterFids.isEmpty()) {
            query.addIn(" DS_Orders.MasterFid", masterFids);
            query.addText(" AND ");
        }
        query.addText(
                " DS_ORDERS.fState NOT IN (?,?) AND "
                        + " DS_ORDERS.OrdType NOT IN (?, ?, ?, ?, ?) AND "
                        + "(DocTypes.DocAttrFlag & ?) = 0 ",
                13,
                14,
                9,
                105,
                104,
                234,
                374,
                512);
        if (clientFid != -1) {
            query.addText(" AND DS_ORDERS.fID2 = ? ", clientFid);
        }
        // Dates are compared by difference: (date - from + 1) cast to int is at least 1 when the
        // date falls on or after from, whole days counted. Type 673 is matched by either shipping
        // date, and with todaysOperations the order date or the shipping date may match.
        if (fromDate != null) {
            query.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
                            + "cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 OR "
                            + "cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) >= 1 ELSE ",
                    673, fromDate, fromDate);
            if (todaysOperations) {
            	query.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) >= 1 ", fromDate);
                query.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1) ", fromDate);
            }else {
            	query.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) >= 1 ", fromDate);
            }
            query.addText(" END) ");
        }
        // Mirrors the lower bound: a value of at most 1 means the date is no later than toDate's
        // day.
        if (toDate != null) {
            query.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
                            + "cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1 OR "
                            + "cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) <= 1 ELSE ",
                    673, toDate, toDate);
            if (todaysOperations) {
            	query.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) <= 1 ", toDate);
            	query.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1) ", toDate);
            }else {
            	query.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) <= 1 ", toDate);
            }
            query.addText(" END) ");
        }
        if (docType != -1) {
            query.addText(" AND DS_ORDERS.OrdType = ? ", docType);
        }

        // Newest day first, then agent, then time within the day.
        query.addText("ORDER BY DATE(DS_ORDERS.orDate) DESC, Agent.fShortName, DS_ORDERS.orDate DESC");

        return query;
    }

    /**
     * Count of documents per agent, point and type, for document types with flag bit 16. The bound
     * "< to + 1" includes the whole of the last day.
     */
    public static DbOperation getSupervisorMerchReport(Date from,
            Date to,
            Collection<Integer> masterFIDs,
            int docType) {
        DbOperation query = new DbOperation(" Select AgentFaces.fShortName, PointFaces.fShortName, DocTypes.[DocTypeName], Count(*)  From ds_orders      inner join DocTypes            on DS_Orders.OrdType = DocTypes.DocTypeId      inner join DS_Faces as AgentFaces            on DS_Orders.fID1 = AgentFaces.[fId]      inner join DS_Faces as PointFaces            on DS_Orders.fID2 = PointFaces.fId  WHERE DocTypes.[DocAttrFlag] & 16 != 0 ");

        if (from != null) {
            query.addText(" And  DS_ORDERS.orDate >= ? ", from);
        }
        if (to != null) {
            query.addText(" And  DS_ORDERS.orDate < (? + 1) ", to);
        }

        // An empty collection is still passed to addIn here, since only null is checked.
        if (masterFIDs != null) {
            query.addIn(" And DS_Orders.MasterFID ", masterFIDs);
        }

        if (docType != -1) {
            query.addText(" AND DS_Orders.OrdType = ? ", docType);
        }
        query.addText(" Group By AgentFaces.fShortName, PointFaces.fShortName, DocTypes.DocTypeName " +
                " Order By AgentFaces.fShortName, PointFaces.fShortName, DocTypes.DocTypeName ");

        return query;
    }

    /**
     * Per-agent order summary for type 0. The same date filters are repeated in both subqueries
     * and in the outer query, so their placeholders bind in three places. Changing one block
     * without the others makes the point and item counts cover a different period from the sums.
     */
    public static DbOperation getSupervisorOrdersReport(Date fromDate, Date toDate, Collection<Integer> masterFids) {
        DbOperation query = new DbOperation(
                "SELECT fName AS SalesRepName,        Count(DS_Orders.[orID]) AS OrdersAmount,        t1res AS PointsAmount,        t2res AS ItemsAmount,        SUM (orSum) AS OrdersSum FROM DS_Orders INNER JOIN DS_Faces ON DS_Orders.MasterFID = DS_Faces.fID INNER JOIN   (SELECT count(DISTINCT fID2) AS t1res,           MasterFID    FROM DS_Orders    WHERE ordType=0 ");
        if (fromDate != null) {
            query.addText(" AND DS_Orders.orDate >= ? ", fromDate);
        }
        if (toDate != null) {
            query.addText(" AND DS_Orders.orDate < (? + 1) ", toDate);
        }

        query.addText(
                "   GROUP BY MasterFID) AS t1 ON t1.MasterFID=DS_Orders.MasterFID INNER JOIN   (SELECT SUM (amount) AS t2res,               DS_Orders_items.MasterFID    FROM DS_Orders_items    INNER JOIN DS_Orders ON DS_Orders_items.orId=DS_Orders.orid    AND DS_Orders_items.MasterFID = DS_Orders.MasterFID    WHERE DS_Orders.ordType=0 ");

        if (fromDate != null) {
            query.addText(" AND DS_Orders.orDate >= ? ", fromDate);
        }
        if (toDate != null) {
            query.addText(" AND DS_Orders.orDate < (? + 1) ", toDate);
        }
        query.addText(
                "   GROUP BY DS_Orders_items.MasterFID) AS t2 ON t2.MasterFID = DS_Orders.MasterFID " +
                        "WHERE ordType=0 ");

        if (fromDate != null) {
            query.addText(" AND DS_Orders.orDate >= ? ", fromDate);
        }
        if (toDate != null) {
            query.addText(" AND DS_Orders.orDate < (? + 1) ", toDate);
        }
        if (masterFids != null) {
            query.addIn("  AND DS_Orders.MasterFID ", masterFids);
        }
        query.addText(
                " GROUP BY fName");

        return query;
    }

}
