package ru.pelraro.android.optimum.logic.persistent;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.ClientEventsState;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.Entity;
import java.util.List;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import java.util.Calendar;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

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
	public static DbOperation getTeamMembers(int ownID, boolean onlyActive) {
		return new DbOperation("SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, "
				+ "DS_FACES.fJPFlag, DS_FACES.fType, "
				+ " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, "
				+ " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
				+ " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal"
				+ " FROM DS_FACES "
				+ "WHERE DS_FACES.fID <> ? AND DS_Faces.fType = ? AND DS_FACES.fActiveFlag = ? ORDER BY DS_FACES.fName ",
				ownID, 4, onlyActive ? 1 : 0);
	}

	public static DbOperation getSupervisorTeamMembers(int exceptFid,
			boolean onlyActive) {
		return new DbOperation("SELECT DS_FACES.fID as ID, DS_FACES.fShortName AS Value FROM DS_FACES "
				+ "WHERE DS_Faces.fType = ? AND DS_FACES.fActiveFlag = ? ORDER BY DS_FACES.fName ",
				4, onlyActive ? 1 : 0);
	}

	public static DbOperation getWorkerByID(int fid) {
		return new DbOperation("SELECT DS_FACES.fID as ID, DS_FACES.fShortName AS Value FROM DS_FACES "
				+ "WHERE DS_FACES.fID = ? AND DS_Faces.fType = ? ORDER BY DS_FACES.fName ",
				fid, 4);
	}

	public static DbOperation getResponsibleAgent(int fid) {
		return new DbOperation("SELECT MasterFid FROM DS_MobFaces WHERE fID = ?", fid);
	}

	public static DbOperation getResponsibleAgents(int fid,
			Collection<Integer> agents) {
		DbOperation q = new DbOperation("SELECT MasterFid FROM DS_MobFaces WHERE fID = ?", fid);
		q.addIn(" AND MasterFID ", agents);
		return q;
	}

	public static DbOperation getLatestVisit(int pointID) {
		return new DbOperation("SELECT vState, MasterFID, fID, DopField1, State, "
				+ "vDate, DateBegin, DateEnd, Comment, Accept, isStarted, "
				+ "RelatedVisitID, VisitInPoint, EXID "
				+ "FROM DS_merPointsVisits WHERE fID = ? ORDER BY DateEnd DESC LIMIT 1",
				pointID);
	}

	public static DbOperation getLatestVisit(int pointID,
			Collection<Integer> agents, Date startDate, Date endDate) {
		DbOperation q = new DbOperation("SELECT vState, MasterFID, fID, DopField1, State, "
				+ "vDate, DateBegin, DateEnd, Comment, Accept, isStarted, "
				+ "RelatedVisitID, VisitInPoint, EXID "
				+ "FROM DS_merPointsVisits WHERE fID = ? ",
				pointID);
		q.addIn(" AND MasterFID ", agents);
		if (startDate != null) {
			// The CAST truncates toward zero, so "vDate - start + 1 >= 1" keeps visits from the
			// start day onward, including ones later on that same day, given date values that
			// count in days.
			q.addText(" AND CAST(vDate - ? + 1 AS INTEGER) >= 1 ", startDate);
		}
		if (endDate != null) {
			// The mirror of the start check: "vDate - end - 1" truncates to -1 or less only for
			// visits on or before the end day. That keeps the whole end day while dates stay in
			// day units.
			q.addText(" AND CAST(vDate - ? - 1 AS INTEGER) <= -1 ", endDate);
		}
		q.addText(" ORDER BY DateEnd DESC LIMIT 1");
		return q;
	}

	public static DbOperation getRelatedVisit(int RelatedOID) {
		return new DbOperation(" SELECT r.vState, r.MasterFID, r.fID, r.DopField1, r.State, r.vDate, "
				+ " r.DateBegin, r.DateEnd, r.Comment, r.Accept, r.isStarted, r.RelatedVisitID, r.VisitInPoint, r.EXID "
				+ " FROM DS_merPointsVisits r "
				+ " WHERE oid = ? ",
				RelatedOID);
	}

	public static DbOperation getCustomFilters() {
		return new DbOperation("SELECT FilterID, FilterName, FilterValue FROM DS_CustomFilters");
	}

	public static DbOperation getPointStatVisits(int fid, Date dateFrom,
			Date dateTo, ArrayList<Integer> agents) {
		DbOperation query = new DbOperation("select State, count(state) from ds_merpointsvisits where fid=? ", fid);
		if (dateFrom != null) {
			query.addText(" AND vDate >= ? ", dateFrom);
		}
		if (dateTo != null) {
			// The "< dateTo + 1" keeps the whole dateTo day, not just its first instant, given
			// that dates are compared in day units.
			query.addText(" AND vDate < ? + 1 ", dateTo);
		}
		if (agents != null && agents.size() > 0) {
			query.addIn(" AND MasterFid ", agents);
		}
		query.addText(" group by State ");
		return query;
	}

	public static DbOperation getPointStatOrders(int clientID, Date fromDate,
			Date toDate, ArrayList<Integer> agents) {
		DbOperation q = new DbOperation("select ordType, count(*), sum(orSum) from ds_orders where fid2=? and ordType in (?,?) ",
				clientID, 0, 1);
		if (fromDate != null) {
			q.addText(" AND orDate >= ? ", fromDate);
		}
		if (toDate != null) {
			q.addText(" AND orDate < ? + 1 ", toDate);
		}
		if (agents != null && agents.size() > 0) {
			q.addIn(" AND MasterFid ", agents);
		}
		q.addText(" group by ordType ");
		return q;
	}

	public static DbOperation getPointStatMerch(int clientID, Date fromDate,
			Date toDate, ArrayList<Integer> agents) {
		DbOperation q = new DbOperation("select count(*) from ds_orders inner join DocTypes "
				+ " on ds_orders.ordType = DocTypes.DocTypeId and DocTypes.DocAttrFlag & 16 <> 0 "
				+ " where fid2=? ",
				clientID);
		if (fromDate != null) {
			q.addText(" AND orDate >= ? ", fromDate);
		}
		if (toDate != null) {
			q.addText(" AND orDate < ? + 1 ", toDate);
		}
		if (agents != null && agents.size() > 0)
			q.addIn(" AND MasterFid ", agents);
		return q;
	}

	public static DbOperation getAgentTrack(int fid, Date date) {
		return new DbOperation("SELECT Latitude, Longitude, PointType, PointDate, "
				+ "PrevTime / 1000 / 60 FROM DS_Tracks "
				+ "WHERE MasterFid = ? "
				+ "AND CAST((PointDate - ? + 1) AS INT) = 1 "
				+ "ORDER BY PointDate",
				fid, date);
	}

	public static DbOperation getMineTrack(Date date) {
		return new DbOperation("SELECT pLat, pLon, MerPointType, pDate, PrevTime / 1000 / 60 FROM DS_MerPointsGPS WHERE ActiveFlag = 1 AND "
				+ " CAST((pDate - ? + 1) AS INT) = 1 ORDER BY pDate",
				date);
	}

	public static DbOperation getAgentActions() {
		// The mask and the expected value are the same number, so a row matches only if every bit
		// of 32784 is set in DocAttrFlag. Extra bits are allowed.
		return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID FROM DocTypes WHERE (DocAttrFlag & ?) = 32784",
				32784);
	}

	public static DbOperation getVisits(final int agentID, final Date dateFrom,
			final Date dateTo, final ArrayList<Integer> supervisorIDs,
			final boolean groupByTM) {
		DbOperation q;
		q = new DbOperation("SELECT "
				+ "DS_RouteHeaders.RouteID AS routeid, "
				+ "DS_RouteHeaders.RouteDate AS date, "
				+ "DS_RoutePoints.PDA AS unplanned, "
				+ "DS_RoutePoints.Start AS start, "
				+ "DS_merPointsVisits.DateBegin AS datebegin, "
				+ "DS_merPointsVisits.DateEnd AS dateend, "
				+ "DS_merPointsVisits.Accept AS status, "
				+ "agentFaces.fid AS agentId, " + "agentFaces.fShortName AS agent, "
				+ "clientFaces.fShortName AS client, "
				+ "IFNULL(SUM(docs.orSumRoubles), 0) AS sumSales, "
				+ "DS_RoutePoints.fID as clientId " + "FROM DS_RoutePoints "
				+ "INNER JOIN DS_RouteHeaders "
				+ "ON DS_RoutePoints.RouteID = DS_RouteHeaders.RouteID ");
		// These date filters go into the ON clause of the DS_RouteHeaders join, so they must be
		// added before the next INNER JOIN text. Adding them later would put them after another
		// join or into a WHERE.
		if (dateFrom != null) {
			q.addText(" AND DS_RouteHeaders.RouteDate >= ? ", dateFrom);
		}
		if (dateTo != null) {
			q.addText(" AND DS_RouteHeaders.RouteDate < ? + 1 ", dateTo);
		}
		final int dictTeamMembers = 2;
		q.addText(" INNER JOIN DS_RouteObjects "
				+ "ON DS_RouteObjects.RouteId = DS_RouteHeaders.RouteId "
				+ "AND DS_RouteObjects.DictID = ? ", dictTeamMembers);
		if (supervisorIDs != null && supervisorIDs.size() > 0) {
			q.addIn("AND DS_RouteObjects.ID ", supervisorIDs);
		}
		// The visit is joined to the route day by the same whole-day CAST check, and to the team
		// member who owns the route through MasterFID.
		q.addText(" INNER JOIN DS_merPointsVisits "
				+ "ON DS_merPointsVisits.fID = DS_RoutePoints.fID "
				+ "AND CAST((DS_merPointsVisits.vDate - DS_RouteHeaders.RouteDate + 1) AS INT) = 1 "
				+ "AND DS_merPointsVisits.MasterFID = DS_RouteObjects.ID ");
		q.addText(" INNER JOIN DS_Faces as agentFaces "
				+ "ON agentFaces.fID = DS_merPointsVisits.MasterFID "
				+ "AND agentFaces.fType = ? ", 4);
		q.addText(" INNER JOIN DS_Faces as clientFaces "
				+ "ON clientFaces.fID = DS_RoutePoints.fID ");

		final int docTypeInvoice = 1;
		final int docTypeRegister = 2;
		final int docDra = 8;
		final int docCurrencyRemittance = 14;
		final int docRegisterRemittance = 13;

		// Sales are summed over invoice and register documents on the route date, skipping the
		// three listed fState values. The LEFT JOIN together with IFNULL gives 0 when a visit has
		// no documents.
		q.addText("LEFT JOIN "
				+ "(select fid2, orDate, orSumRoubles from DS_Orders "
				+ "where ordType in (?, ?) AND fState not in (?, ?, ?)) AS docs "
				+ "ON docs.fid2 = DS_merPointsVisits.fid "
				+ "AND docs.orDate >= DS_RouteHeaders.RouteDate "
				+ "AND docs.orDate < DS_RouteHeaders.RouteDate + 1 ",
				docTypeInvoice, docTypeRegister,
				docDra, docCurrencyRemittance, docRegisterRemittance);

		// -1 means no filter. This is the only possible WHERE in the query, so the GROUP BY that
		// follows needs no connector.
		if (agentID != -1) {
			q.addText("WHERE DS_RoutePoints.fID = ? ", agentID);
		}

		// The grouping decides what one row is. Without groupByTM there is one row per route; with
		// it there is one row per client per date, and the sums are merged across that client's
		// routes.
		if (!groupByTM) {
			q.addText("GROUP BY DS_RouteHeaders.RouteID ");
			q.addText("ORDER BY date, agent ");
		} else {
			// Order by client
			q.addText("GROUP BY clientId, date ");
			q.addText("ORDER BY date, client ");

		}
		return q;
	}

	public static DbOperation getScenarioServiceAttribute(int ScenarioID) {
		return new DbOperation("SELECT AttrText FROM DS_ObjectsAttributes "
				+ "WHERE DictID=? AND ID=? AND AttrID=? ",
				5, ScenarioID, 1652);
	}

	public static DbOperation getLastEffectiveVisitOID(int ClientFID,
			int ForAgentFID) {
		return new DbOperation(" SELECT fID, MasterFID, vDate, oid AS rowID FROM DS_merPointsVisits "
				+ " WHERE fID = ? AND State= ? AND MasterFID <> ? "
				+ " ORDER BY vDate DESC LIMIT 1",
				ClientFID, 666, ForAgentFID);
	}

	public static DbOperation getSupervisorTotalReport(Date dateFrom,
			Date dateTo, int torgPred, int client, int torgMerch) {

		final int AttrTorgMerch = 1650;
		// The same agent id is bound twice. The first use picks routes owned by this person
		// (DictID 2); the second picks visits made by this person.
		final int localPersonFID = Persons.getAgentId();

		DbOperation query = new DbOperation("SELECT "
				+ "visit.fiD AS fid,"
				+ "visit.vDate AS vDateSV, "
				+ "related.vDate AS vDateTP, "
				+ "torgpred.fShortName AS Torgpred, "
				+ "client.fShortName AS Client, "
				+ "visit.Comment, "
				+ "attrs.AttrText AS Grade "
				+ "FROM DS_merPointsVisits visit "
				+ "LEFT JOIN DS_Faces client ON client.fid = visit.fid "
				+ "JOIN DS_merPointsVisits related ON visit.RelatedVisitID = related.oid "
				+ "JOIN DS_Faces torgpred ON related.MasterFID = torgpred.fid "
				+ "LEFT JOIN DS_RouteHeaders header ON header.RouteDate = visit.vDate "
				+ "JOIN DS_RouteObjects objects ON header.RouteID = objects.RouteID AND objects.DictID = ? AND objects.Id = ? "
				+ "LEFT JOIN DS_RoutePoints points ON header.RouteID = points.RouteID AND visit.fid = points.fid "
				+ "LEFT JOIN DS_RoutePointsAttributes attrs ON points.RouteID = attrs.RouteID AND points.PointID = attrs.PointID "
				+ "WHERE visit.MasterFID = ? AND attrs.AttrID = ? ",
				2, localPersonFID,
				localPersonFID, AttrTorgMerch);

		// The date filter is always appended, so it expects both dates to be non-null. A row
		// matches if either the supervisor's visit or the related visit falls inside the range.
		query.addText("AND ((visit.vDate >= ? AND visit.vDate <= ?) OR "
				+ "(related.vDate >= ? AND related.vDate <= ?))", dateFrom, dateTo,
				dateFrom, dateTo);
		if (torgPred != -1) {
			query.addText("AND torgpred.fid = ? ",
					torgPred);
		}
		if (client != -1) {
			query.addText("AND client.fid = ? ", client);
		}
		if (torgMerch != -1) {
			query.addText("AND attrs.AttrValueID = ? ",
					torgMerch);
		}

		return query;
	}

	public static DbOperation getSupervisorTotalCommonReport(
			Date currentDate, int currentAgent,
			int currentClient, int currentFID) {

		// The day window is [dateBegin, dateEnd). dateEnd is the next midnight and bounds the
		// last-visit subqueries with "<".
		Date dateBegin = DateUtils.dateOnly(currentDate);
		Date dateEnd = DateUtils.addDays(dateBegin, 1);
		DbOperation query = new DbOperation("SELECT "
				+ "IFNULL(Agent.fShortName, last_visit_agent_name.fShortName) AS visit_agent_name, "
				+ "Client.fShortName AS client_name, "
				+ "IFNULL(parent_docs.orDate, LastVisits.last_visit_date) AS last_visit_date, "
				+ "DocTypes.DocTypeName, "
				+ "sv_docs.orNumber, "
				+ "Client.fID, "
				+ "DocTypes.DocTypeID, "
				+ "sv_docs.orID, "
				+ "sv_docs.MasterFID, "
				+ "sv_docs.MasterOrderID, "
				+ "sv_docs.MasterDocMasterfID, "
				+ "IFNULL(Agent.fID, last_visit_agent_name.fID) AS agent_id "
				+ "FROM DS_Orders AS sv_docs "
				+ "INNER JOIN ( "
				+ "SELECT masterFID, fID2, ordType, MAX(orDate) as Date "
				+ "FROM DS_Orders INNER JOIN DocTypes ON DocTypeID = ordType "
				+ "WHERE MasterFID = ? AND CAST((orDate -  ? + 1) AS INT) = 1 AND "
				+ "fState NOT IN (?, ?) AND (DocAttrFlag & ?) = 16",
				currentFID,
				dateBegin, 13,
				14,
				48);

		if (currentClient != -1) {
			query.addText(
					" AND fID2 = ? ",
					currentClient);
		}
		// The outer join condition repeats the excluded fState values 13 and 14. That way only
		// non-cancelled supervisor documents matching the per-day latest date are returned.
		query.addText(" GROUP BY masterFID, fID2, ordType "
				+ ") AS LastDocs ON sv_docs.MasterFID = LastDocs.masterFID AND LastDocs.fID2 = sv_docs.fID2 AND LastDocs.ordType = sv_docs.ordType AND "
				+ "LastDocs.Date = sv_docs.orDate AND sv_docs.fState NOT IN (?, ?) "
				+ "INNER JOIN DocTypes ON DocTypes.DocTypeID = sv_docs.ordType "
				+ "INNER JOIN DS_Faces AS Client ON Client.fID = sv_docs.fID2 "
				+ "LEFT JOIN DS_Faces AS Agent ON Agent.fID = sv_docs.MasterDocMasterfID "
				+ "LEFT JOIN DS_Orders AS parent_docs ON sv_docs.MasterDocMasterfID = parent_docs.MasterFID AND sv_docs.MasterOrderID = parent_docs.orId "
				+ "LEFT JOIN ( "
				+ "SELECT last_agents_visits.masterFID, last_agents_visits.fID, last_agents_visits.last_visit_date "
				+ "FROM ( "
				+ "SELECT agents_visits.fID, agents_visits.masterFID, MAX(agents_visits.vDate) AS last_visit_date "
				+ "FROM DS_merPointsVisits AS agents_visits "
				+ "INNER JOIN DS_MobFaces AS links ON agents_visits.vDate < ? ",
				13,
				14, dateEnd);
		// The last-visit lookup runs twice, once for each agent's latest date and once for the
		// overall latest date. Both must use the same agent filter, or the equality join between
		// them would drop rows.
		if (currentAgent == -1) {
			query.addText("AND agents_visits.masterFID <> ? ",
					currentFID);
		} else {
			query.addText("AND agents_visits.masterFID = ? ",
					currentAgent);
		}
		query.addText("AND agents_visits.MasterFId = links.MasterFID AND "
				+ "agents_visits.fId = links.fId GROUP BY agents_visits.fID, agents_visits.masterFID "
				+ ") AS last_agents_visits INNER JOIN  ( "
				+ "SELECT agents_visits.fID, MAX(agents_visits.vDate) AS last_visit_date "
				+ "FROM DS_merPointsVisits AS agents_visits "
				+ "INNER JOIN DS_MobFaces AS links ON agents_visits.vDate <  ? ", dateEnd);
		if (currentAgent == -1) {
			query.addText("AND agents_visits.masterFID <> ? ",
					currentFID);
		} else {
			query.addText("AND agents_visits.masterFID == ? ",
					currentAgent);
		}
		query.addText("AND agents_visits.MasterFId = links.MasterFID AND "
				+ "agents_visits.fId = links.fId GROUP BY agents_visits.fID "
				+ ") AS last_visit ON last_agents_visits.fId = last_visit.fId AND "
				+ " last_agents_visits.last_visit_date = last_visit.last_visit_date "
				+ ") AS LastVisits ON LastVisits.fID = sv_docs.fID2 "
				+ "LEFT JOIN DS_Faces AS last_visit_agent_name ON LastVisits.MasterFID = last_visit_agent_name.fId ");
		if (currentClient != -1) {
			query.addText("WHERE sv_docs.fID2 = ? ",
					currentClient);
		}
		// This relies on the client filter above being the only other WHERE source, so the keyword
		// must match whichever of the two appears first.
		if (currentAgent != -1) {
			// WHERE is already present when filtered by client
			query.addText(currentClient == -1 ? "WHERE" : "AND");
			query.addText(" (Agent.fID = ? OR (Agent.fID IS NULL AND last_visit_agent_name.fID = ?)) ",
					currentAgent, currentAgent);
		}
		query.addText("ORDER BY visit_agent_name, client_name, DocTypeName ");
		return query;
	}

	public static DbOperation getSupervisorTotalCommonReportEvents(
			Date currentDate, int currentAgent, int currentClient,
			int currentFID) {

		DbOperation query = new DbOperation("SELECT "
				+ "event.EvClientID AS ClientID, event.EvID, event.AuthorID, event.EvSubject "
				+ "FROM DS_merPointsVisits visit "
				+ "INNER JOIN DS_Events event ON event.AuthorID = visit.MasterFID AND event.EvClientID = visit.fID "
				+ "AND event.EvDate >= visit.vDate AND event.EvDate <= (visit.vDate + 1) ");
		if (currentAgent != -1) {
			query.addText("AND event.MasterFID = ? ",
					currentAgent);
		}
		// Each optional condition ends with "AND ", so the fixed MasterFID check must stay last to
		// close the WHERE.
		query.addText(" WHERE ");
		if (currentClient != -1) {
			query.addText(" visit.fID = ? AND ",
					currentClient);
		}

		// dateOnly strips the time, so the whole-day CAST check compares against midnight of
		// currentDate.
		if (currentDate != null) {
			query.addText(" CAST((visit.vDate - ? + 1) AS INT) = 1 AND ",
					DateUtils.dateOnly(currentDate));
		}

		query.addText(" visit.MasterFID = ?",
				currentFID);
		return query;
	}

	public static DbOperation getSupervisorTotalDocTypeReportNew(Document.ID sv,
			Document.ID ag) {

		// Correctness is a percentage per attribute. It is 0 if either side has no value. Type 1
		// attributes score 100 only on an exact value match. Numeric attributes score min/max as a
		// percent, and this becomes 100 once the ratio plus the tolerance from attribute 1651
		// reaches 100. For example, 90 against 100 with tolerance 5 scores 90, and with tolerance
		// 10 it scores 100.
		DbOperation query = new DbOperation(
				"SELECT Docs.DictID, Docs.ID, DS_Attributes.AttrName, Docs.AgAttrText, Docs.SvAttrText, "
				+ "100.0 * (CASE WHEN Docs.SvAttrValueID IS NULL OR Docs.AgAttrValueID IS NULL THEN 0.0 "
				+ "ELSE CASE WHEN DS_Attributes.AttrTypeID = ? THEN (Docs.SvAttrValueID = Docs.AgAttrValueID) "
				+ "ELSE CASE WHEN (100.0 * MIN(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL)) / MAX(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL))) "
				+ " + IFNULL(CAST(DS_ObjectsAttributes.AttrText AS REAL), 0.0) < 100.0 "
				+ "THEN MIN(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL)) / MAX(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL)) "
				+ "ELSE 1.0 END END END) AS Correctness "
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
				+ "AND DocAg.dictID = DocSv.dictID AND DocAg.id = DocSv.id AND DocAg.attrID = DocSv.attrID "
				+ "WHERE DocAg.masterFID = ? AND DocAg.orID = ? AND DocSv.OID IS NULL "
				+ ") AS Docs "
				+ "INNER JOIN DS_Attributes ON DS_Attributes.AttrID = Docs.AttrID AND DS_Attributes.AttrTypeID IN (?, ?, ?, ?) "
				+ "LEFT JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.AttrID = ? AND DS_ObjectsAttributes.DictID = ? "
				+ "AND DS_ObjectsAttributes.ID = DS_Attributes.AttrID "
				+ "ORDER BY Docs.DictID, Docs.ID, DS_Attributes.AttrID",
				1,
				ag.agentId(), ag.id(), sv.agentId(), sv.id(), sv.agentId(),
				sv.id(), ag.agentId(), ag.id(), 1,
				2, 3,
				8,
				1651, 10);

		return query;
	}

	// обобщенный отчет по типам документов
	public static DbOperation getSupervisorTotalDocTypeReport(int firmID, Date docDate, int docTypeID, String groupSep){
		// Visits are matched with vDate = ?, so the time of day is cut off here; a full timestamp
		// would match no visit.
		Date nullDate = DateUtils.dateOnly(docDate);
		// The bound values fill the ? marks strictly left to right: 1 and 3 go to the AttrTypeID
		// test inside the CASE, 10 and 1651 to the oa join, 65536 to the flag mask, 1, 2, 3, 8 to
		// the type list, then firm, agent, date and doc type. Any new ? in the text needs its
		// value inserted at the same position. Correctness per attribute: both values null gives
		// 100, and only one null gives 0. For types 1 and 3 it is 100 if the value IDs are equal
		// and 0 otherwise. Other types take min/max of the two numbers as a percent. For example,
		// SV 8 and TP 10 give 80. The oa.AttrText value is a tolerance: with 15, 80 + 15 = 95 <
		// 100 and 80 is kept; with 25 the sum reaches 105 and the result becomes 100. The orderSV
		// subquery only takes orders whose date, truncated, equals the visit day, and it keeps
		// MAX(orID) per visit and order type. Per object, all attribute values are joined with
		// groupSep in the same order in all four columns, so the parts line up by position.
		DbOperation result = new DbOperation(	"SELECT objects.DictID, objects.ID, " +
													"group_concat(IFNULL(attr.AttrName, ' '), '" + groupSep + "') AS AttrName, " +
													"group_concat(IFNULL(docSV.AttrText, ' '), '" + groupSep + "') AS resultSV, " +
													"group_concat(IFNULL(docTP.AttrText, ' '), '" + groupSep + "') AS resultTP, " +
													"group_concat(IFNULL(CASE WHEN IFNULL(docSV.AttrValueID, docTP.AttrValueID) is null THEN 100 ELSE " +
														"CASE WHEN docSV.AttrValueID is NULL OR docTP.AttrValueID is NULL THEN 0 ELSE " +
														"CASE WHEN attr.AttrTypeID in (?, ?) THEN (docSV.AttrValueID = docTP.AttrValueID) * 100 ELSE " +
														"CASE WHEN CAST((min(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT)) / max(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT))) * 100 AS INT) + IFNULL(CAST(oa.AttrText AS INT), 0) < 100 " +
														"THEN CAST((min(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT)) / max(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT))) * 100 AS INT) " +
														"ELSE 100" +
														" END END END END, ' '), '" + groupSep + "') AS correctness" +
												" FROM DS_merObjects objects, " +
														  "DS_Attributes attr, " +
														  "DS_merPointsVisits visitSV " +
														  "INNER JOIN DS_DocTypesAttributes dta ON dta.AttrID = attr.AttrID AND objects.merTypeID = dta.DocTypeID " +
														  "LEFT JOIN DS_ObjectsAttributes oa ON oa.ID = attr.AttrID AND oa.DictID = ? AND oa.AttrID = ? " +
														  "LEFT JOIN (SELECT v.oid AS oid, MAX(orID) AS orID, o.OrdType, v.masterFID, o.MasterOrderID  from DS_merPointsVisits v JOIN DS_Orders o ON o.fid2 = v.fid AND o.masterfid = v.masterfid AND CAST((o.ordate - v.vDate + 1) AS INT) = 1 GROUP BY v.oid, ordType) AS orderSV " +
														  "ON orderSV.oid = visitSV.oid AND orderSV.OrdType = dta.DocTypeID " +
														  "LEFT JOIN DS_Orders orderTP ON orderSV.MasterOrderID = orderTP.orID " +
														  "LEFT JOIN (SELECT dictID, id, attrID, attrValueID, attrText, orID, masterFID FROM DS_Orders_Objects_Attributes) AS docSV " +
														  "ON docSV.dictID = objects.DictID AND docSV.ID = objects.ID AND docSV.AttrID = attr.AttrID AND docSV.orID = orderSV.orID AND docSV.masterFID = orderSV.masterFID " +
														  "LEFT JOIN (SELECT dictID, id, attrID, attrValueID, attrText, orID, masterFID FROM DS_Orders_Objects_Attributes) AS docTP " +
														  "ON docTP.dictID = objects.DictID AND docTP.ID = objects.ID AND docTP.AttrID = attr.AttrID AND docTP.orID = orderTP.orID AND docTP.masterFID = orderTP.masterFID " +
												"WHERE (docSV.AttrValueID is not null OR docTP.AttrValueID is not null) " +
													"AND attr.AttrSystemFlag & ? " +
													"AND attr.AttrTypeID in (?, ?, ?, ?) " +
													"AND visitSV.fID = ? " +
													"AND visitSV.MasterFID = ? " +
													"AND visitSV.vDate = ? " +
													"AND objects.merTypeID = ? " +
												"GROUP BY objects.DictID, objects.ID " +
												"HAVING COUNT(docSV.AttrText) > 0 OR COUNT(docTP.AttrText) > 0",
												1, 3, 10, 1651, 65536, 
												1, 2, 3,
												8,
												firmID,
												Persons.getAgentId(),
												nullDate,
												docTypeID
										);
		return result;
	}
	
	// обобщенный отчет по клиентам
	public static DbOperation getSupervisorTotalClientReport(int firmID, Date docDate, String groupSep, boolean scriptFIlter){
		Date nullDate = DateUtils.dateOnly(docDate);
		
		// Each inner row is one attribute of one doc type. correctness is the percent of objects
		// whose attribute scored exactly 100. For example, 3 full matches out of 4 objects give
		// 75. It is null when there is no TP order row. The outer query then joins names and
		// percents per doc type with groupSep. The bound values follow the same order as in the
		// doc type report, plus 65536, 1, 2, 3, 8 at the end for the EXISTS subquery. The EXISTS
		// test keeps only objects that have at least one matching attribute in either the SV or
		// the TP order.
		DbOperation result = new DbOperation(	"SELECT dt.DocTypeName, group_concat(result.AttrName, '" + groupSep + "'), group_concat(result.correctness, '" + groupSep + "'), dt.DocTypeID " +
		  		"FROM ( " +
		  				"SELECT objects.merTypeID AS DocTypeID, attr.AttrName AS AttrName, " +
						"CASE WHEN orderTP.oid is null THEN null " +
							"ELSE CAST (CAST(SUM " +
								"(CASE WHEN " +
									"(CASE WHEN IFNULL(docSV.AttrValueID, docTP.AttrValueID) is NULL THEN 100 ELSE " +
										"CASE WHEN docSV.AttrValueID is NULL OR docTP.AttrValueID is NULL THEN 0 ELSE " +
										"CASE WHEN attr.AttrTypeID in (?, ?) THEN (docSV.AttrValueID = docTP.AttrValueID) * 100 ELSE " +
										"CASE WHEN CAST((min(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT)) / max(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT))) * 100 AS INT) + IFNULL(CAST(oa.AttrText AS INT), 0) < 100 " +
										"THEN CAST((min(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT)) / max(CAST(docSV.AttrText AS FLOAT), CAST(docTP.AttrText AS FLOAT))) * 100 AS INT) " +
										"ELSE 100" +
										" END END END END ) = 100 " +
									"THEN 1 " +
									" ELSE 0 END " +
								")  AS FLOAT) / CAST(COUNT(objects.merTypeID) AS FLOAT) * 100 " +
							" AS INT) END AS correctness " +
							"FROM DS_merObjects objects, " +
								  "DS_Attributes attr, " +
								  "DS_merPointsVisits visitSV " +
								  "INNER JOIN DS_DocTypesAttributes dta ON dta.AttrID = attr.AttrID AND objects.merTypeID = dta.DocTypeID " +
								  "LEFT JOIN DS_ObjectsAttributes oa ON oa.ID = attr.AttrID AND oa.DictID = ? AND oa.AttrID = ? " +
								  "LEFT JOIN (SELECT v.oid AS oid, MAX(orID) AS orID, o.OrdType, v.masterFID, o.MasterOrderID  from DS_merPointsVisits v JOIN DS_Orders o ON o.fid2 = v.fid AND o.masterfid = v.masterfid AND CAST((o.ordate - v.vDate + 1) AS INT) = 1 GROUP BY v.oid, ordType) AS orderSV " +
								  "ON orderSV.oid = visitSV.oid AND orderSV.OrdType = dta.DocTypeID " +
								  "LEFT JOIN DS_Orders orderTP ON orderSV.MasterOrderID = orderTP.orID " +
								  "LEFT JOIN (SELECT dictID, id, attrID, attrValueID, attrText, orID, masterFID FROM DS_Orders_Objects_Attributes) AS docSV " +
								  "ON docSV.dictID = objects.DictID AND docSV.ID = objects.ID AND docSV.AttrID = attr.AttrID AND docSV.orID = orderSV.orID AND docSV.masterFID = orderSV.masterFID " +
								  "LEFT JOIN (SELECT dictID, id, attrID, attrValueID, attrText, orID, masterFID FROM DS_Orders_Objects_Attributes) AS docTP " +
								  "ON docTP.dictID = objects.DictID AND docTP.ID = objects.ID AND docTP.AttrID = attr.AttrID AND docTP.orID = orderTP.orID AND docTP.masterFID = orderTP.masterFID " +
							"WHERE (docSV.AttrValueID is not null OR docTP.AttrValueID is not null) " +
								"AND orderSV.orID is not null " +
								"AND attr.AttrSystemFlag & ? " + 
								"AND attr.AttrTypeID in (?, ?, ?, ?) " + 
								"AND visitSV.fID = ? " +
								"AND visitSV.MasterFID = ? " +
								"AND visitSV.vDate = ? " +
								"AND exists (select dictID, id from DS_Orders_Objects_Attributes ooa left join DS_Attributes a on ooa.AttrID=a.AttrID where a.AttrSystemFlag & ? AND a.AttrTypeID in (?, ?, ?, ?) AND ooa.orID in (orderSV.orID, orderTP.orID) AND ooa.DictID=objects.DictID AND ooa.ID = objects.ID)" +
							" GROUP BY objects.merTypeID, attr.attrID "+
							") AS result " +
	                "JOIN DocTypes dt ON result.DocTypeID = dt.DocTypeID ",
	                1, 3, 10,  1651, 65536,	1, 2, 3, 8,
	                firmID,
	                Persons.getAgentId(),
	                nullDate,
	                65536, 1, 2, 3, 8
									);
		// This text lands after the JOIN with DocTypes and must come before the GROUP BY added
		// below. Its values 5 and 1652 are bound after all earlier ones.
		if (scriptFIlter){
			result.addText(
					"WHERE EXISTS (" +
							"SELECT 1 FROM DS_Scripts_Items si " +
							"JOIN DS_ObjectsAttributes oaDT on oaDT.ID = si.ScriptID AND oaDT.DictID = ? AND si.ScriptItemID = dt.DocTypeID " +
							"WHERE oaDT.AttrID = ? AND oaDT.AttrText = 1 LIMIT 1) ", 5,
							1652
			);
		}
		
		// This is added last so that any WHERE clause from the script filter stays before it. It
		// merges the inner rows into one row per doc type.
		result.addText("GROUP BY dt.DocTypeID");
		return result;
	}
	
	// отчет о синхронизациях
	public static DbOperation getSupervisorSyncReport(Date dateFrom, Date dateTo, int firmID){
		// Entries of the current agent are excluded. Each optional filter below is appended with
		// AND, so ORDER BY must stay the final addition.
		DbOperation result = new DbOperation("SELECT log.LogDate, faces.fShortName FROM DS_actionLog log " +
											"JOIN DS_Faces faces ON log.MasterFID = faces.fid " +
											"WHERE ActionTypeID = ? AND ActionID = ? AND log.Masterfid <> ? ",
											2, 1, Persons.getAgentId());
		if (dateFrom != null){
			// date() on both sides compares whole days, so a bound includes every entry on that
			// day. A null bound leaves that side open.
			result.addText("AND date(log.LogDate) >= date(?) ", DateUtils.dateOnly(dateFrom));
		}
		if (dateTo != null){
			result.addText("AND date(log.LogDate) <= date(?) ", DateUtils.dateOnly(dateTo));
		}
		// -1 means entries of all firms.
		if (firmID != -1){
			result.addText("AND faces.fid = ? ", firmID);
		}
		result.addText(" ORDER BY log.LogDate DESC");
		return result;
	}
	
	public static DbOperation getRejectReasons(){
		// Value 666 is left out of the list.
		return new DbOperation("SELECT AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ? AND AttrValueID <> ?",
				157, 666);
	}
	
	public static DbOperation getAttributeValues(int attributeID){
		// The constant 0 is returned as the type column for every row. It is bound before
		// attributeID because its ? comes first in the text.
		return new DbOperation("SELECT AttrValueID, AttrValueName, SystemFlag, ? AS type, ExID FROM DS_AttributesValues " +
												"WHERE AttrID = ? ORDER BY SystemFlag, AttrValueName ",
												0, attributeID);
	}
	
	// Фирмы раздачи
	public static DbOperation getOwnFirms(final int agentID) {
	
		// The text is split so that the optional JOIN falls between FROM and WHERE. With agentID
		// -1, all active firms of type 5 are returned, not only the agent's.
		DbOperation result =  new DbOperation(
										" SELECT    DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType," +
                                        "    DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " +
                                        "    DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " +
                                        "    DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal " +
                                        "  FROM DS_FACES ");
		// проверяем, указан ли агент
		if (agentID != -1)
			result.addText(" INNER JOIN DS_MobFaces ON DS_MobFaces.fID = DS_Faces.fID ");
		
		result.addText(" WHERE DS_Faces.fType = ? " +
				" AND DS_Faces.fActiveFlag = 1", 5);

		if (agentID != -1)
			result.addText(" AND DS_MobFaces.MasterFID = ? ", agentID);
		
		result.addText(" ORDER BY DS_Faces.fShortName ");
		
		return result;
	}
	
	public static DbOperation getClients(final int filterAttribute, final int filterAttributeValueID){
		
		DbOperation result = new DbOperation(
				"SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " +
				" DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " +
				" DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " +
				" DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal FROM DS_FACES ");
		
		// если указан фильтр, добавляем фильтрацию
		if (filterAttribute != -1){
			// The value filter below is added to this ON clause, not to WHERE, so it must follow
			// right after. -1 for either argument disables that part.
			result.addText("INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.fID = DS_FACES.fID " +
					"AND DS_FacesAttributes.AttrID = ? ", filterAttribute);
			if ((filterAttributeValueID != -1)){
				result.addText("AND DS_FacesAttributes.AttrValueID = ? ", filterAttributeValueID);
			}
		}
		
		// This returns types 1 and 16, plus type 7 only where a face is its own head (fID = fhID).
		result.addText("WHERE (DS_Faces.fType IN (?, ?) OR " +
				"(DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) AND " +
				"DS_Faces.fActiveFlag = 1 ORDER BY DS_Faces.fShortName", 
				1, 16, 7);

		return result;
	}
	
	// список доступных фильтров
	public static DbOperation getClientsFilterAttributes(){
		// DISTINCT is needed because the join gives one row per face holding the attribute. This
		// differs from the agent variant only in flag mask 64.
		DbOperation result = new DbOperation(
				"SELECT DISTINCT " +
				"\tDS_Attributes.AttrID AS AttrID, " +
				"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
				"\tDS_Attributes.AttrName AS AttrName, " +
				"\tDS_Attributes.AttrShortName AS AttrShortName, " +
				"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
				"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
				"\tDS_Attributes.Sort AS Sort, " +
				" DS_Attributes.AttrMin AS AttrMin, " +
				" DS_Attributes.AttrMax AS AttrMax " +
				" FROM DS_Attributes INNER JOIN DS_FacesAttributes " +
				"ON DS_FacesAttributes.AttrID = DS_Attributes.AttrID " +
				"WHERE AttrTypeID IN (?,?,?) " +
				"AND (AttrSystemFlag & ? <> 0) " +
				"ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName",
				1, 10, 11,
				64);
		return result;
	}
	
	public static DbOperation getAgentsFilterAttributes(){
		// This is the same query as the client filter list, with flag mask 32.
		DbOperation result = new DbOperation(
				"SELECT DISTINCT " +
				"\tDS_Attributes.AttrID AS AttrID, " +
				"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
				"\tDS_Attributes.AttrName AS AttrName, " +
				"\tDS_Attributes.AttrShortName AS AttrShortName, " +
				"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
				"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
				"\tDS_Attributes.Sort AS Sort, " +
				" DS_Attributes.AttrMin AS AttrMin, " +
				" DS_Attributes.AttrMax AS AttrMax " +
				" FROM DS_Attributes INNER JOIN DS_FacesAttributes " +
				"ON DS_FacesAttributes.AttrID = DS_Attributes.AttrID " +
				"WHERE AttrTypeID IN (?,?,?) " +
				"AND (AttrSystemFlag & ? <> 0) " +
				"ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName",
				1, 10, 11,
				32);
		return result;
	}
	
	// список значений характеристик для клиента
	public static DbOperation getClientsAttributes(final int clientID,
			final int clientType, final int minimumAttrSetAccess) {
		
		// The fID and attrState conditions sit in the ON clause, so attributes without a value for
		// this client still come back with null join columns. Such rows are kept only if
		// AttrTypeID equals 9 or their AttrSetAccess shares a bit with minimumAttrSetAccess. The
		// values are bound in text order: client, 8, the three excluded IDs, clientType as the
		// flag mask, 14, 9, access.
		DbOperation result = new DbOperation("SELECT " +
									"\tDS_Attributes.AttrID AS AttrID, " +
									"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
									"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
									"\tDS_Attributes.AttrName AS AttrName, " +
									"\tDS_Attributes.AttrShortName AS AttrShortName, " +
									"\tDS_Attributes.Sort AS Sort," +
									"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
									" DS_Attributes.AttrMin AS AttrMin, " +
									" DS_Attributes.AttrMax AS AttrMax " +
									" FROM DS_Attributes LEFT JOIN DS_FacesAttributes " +
									" ON DS_FacesAttributes.fID = ? " +
									"AND DS_Attributes.AttrID = DS_FacesAttributes.AttrID " +
									"  AND DS_FacesAttributes.attrState <> ? " +
									"WHERE DS_Attributes.AttrID " +
									"NOT IN (?,?,?) " +
									"AND (DS_Attributes.AttrSystemFlag & ? <> 0) " +
									"AND DS_Attributes.AttrTypeID <> ? " +
									"AND (DS_FacesAttributes.fID IS NOT NULL OR (DS_FacesAttributes.fID IS NULL " +
									"AND DS_Attributes.AttrTypeID = ?) " +
									"OR (DS_Attributes.AttrSetAccess & ? <> 0)) " +
									"ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName ",
									clientID, 8, 731,
									730, 
									809,
									clientType, 14, 9,
									minimumAttrSetAccess
								);
		return result;
	}

	public static DbOperation getClientsRequiredAttributes(final int clientID,
		final int clientType, final int minimumAttrSetAccess){
			
			// These are the same conditions as getClientsAttributes, limited to attributes with
			// AttrMin > 0. Keep both queries in step when either changes.
			DbOperation result = new DbOperation("SELECT " +
										"\tDS_Attributes.AttrID AS AttrID " +
										"FROM DS_Attributes LEFT JOIN DS_FacesAttributes " +
										" ON DS_FacesAttributes.fID = ? " +
										"AND DS_Attributes.AttrID = DS_FacesAttributes.AttrID " +
										"  AND DS_FacesAttributes.attrState <> ? " +
										"WHERE DS_Attributes.AttrID " +
										"NOT IN (?,?,?) " +
										"AND (DS_Attributes.AttrSystemFlag & ? <> 0) " +
										"AND DS_Attributes.AttrTypeID <> ? " +
										"AND DS_Attributes.AttrMin > 0 AND" +
										"(DS_FacesAttributes.fID IS NOT NULL OR (DS_FacesAttributes.fID IS NULL " +
										"AND DS_Attributes.AttrTypeID = ?) " +
										"OR (DS_Attributes.AttrSetAccess & ? <> 0)) ",
										clientID, 8, 731,
										730, 
										809,
										clientType, 14, 9,
										minimumAttrSetAccess
									);
			return result;
	}
	
	public static DbOperation getJuridicalPersons(final int clientType, final int clientID){
		// Only faces with fJPFlag = 1 are returned: the client itself if of type 7, or faces of
		// type 8 whose head is the client.
		DbOperation result = new DbOperation(
				"SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, " +
				"DS_FACES.fJPFlag, DS_FACES.fType, " +
				" DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " +
				" DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " +
				" DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal FROM DS_FACES " +
				"WHERE DS_FACES.fJPFlag = ?   " +
				"AND ((DS_FACES.fID = ? AND DS_FACES.fType = ?) " +
				"OR (DS_FACES.fhID = ? AND DS_FACES.fType = ?))  " +
				"AND DS_Faces.fActiveFlag = 1 ORDER BY fShortName",
				1, clientID, 7, 
				clientID, 8);
		return result;
	}
	
	public static DbOperation getLastClientDocuments(ArrayList<Integer> users, int docLimit){
		// A client ID of -1 asks for documents of all clients.
		return getLastClientDocuments(users, -1, docLimit);
	}
	
	public static DbOperation getLastClientDocuments(ArrayList<Integer> users, int clientID, int docLimit){
		// The appended text needs the query to end with an ORDER BY expression so that DESC
		// attaches to it. docLimit caps the number of rows.
		DbOperation result = getDocuments(users, -1, -1, -1, clientID, null, null, false);
		result.addText(" DESC LIMIT ?", docLimit);
		return result;
	}
	public static DbOperation getDocuments(final ArrayList<Integer> facesIDs, final int orderDocumentType,
			int orderStatus, int hasInventory, final int facesID2, final Date dateFrom, final Date dateTo,
			boolean includeShippingDate)
	{
		boolean showFullName = Person.isShowFullName();
		String faceNameCol = showFullName ? " Client.fName, " : " Client.fShortName, ";
		String agentNameCol = showFullName ? " Agent.fName, " : " Agent.fShortName, ";
		// Column positions 0 to 16 are read by index, so the order must match
		// getAgentRelatedDocuments and any change must be made in both places. The parameter list
		// below is positional and must follow the placeholders in the SQL text in order: the child
		// CASE, the debt join, the child join, the WHERE clause, then the excluded types, the flag
		// mask and the attribute check.
		DbOperation operation = new DbOperation(
			"SELECT " + " DISTINCT" + " DS_Orders.orID, " + // 0
			" DS_Orders.MasterFid, " + // 1
			" DS_Orders.orNumber, " + // 2
			" DS_Orders.orDate, " + // 3
			" DS_Orders.orSumRoubles, " + // 4
			" DS_Orders.fState, " + // 5
			" DocTypes.DocTypeName, " + // 6
			faceNameCol + // 7
			" Client.fAddress, " + // 8
			agentNameCol + // 9
			" DS_Orders.OrdType, " + // 10
			" DS_Orders.orShippingDate, " + // 11
			" CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, " + // 12
			" DS_Orders.orShippingDateEnd, " + // 13
			" CASE WHEN (DS_Orders.OrdType NOT IN ( ?, ?) ) THEN -1 ELSE CASE WHEN ChildDocs.orID IS NULL THEN 0 ELSE 1 END END AS child, " + // 14
			" sr.Id AS PromotionId, " + // 15
			" sr.Comment AS PromotionName " + // 16
			" FROM DS_Orders " +
			" INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid " +
			" INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 " +
			" INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType " +
			" LEFT JOIN DS_Orders AS MasterDocs ON " +
			"  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND " + 
			"  MasterDocs.orID =  DS_Orders.MasterOrderID " +
			" LEFT JOIN DS_SalesRulesDocuments srd ON " +
			"  srd.MasterFID = DS_Orders.MasterFID AND " + 
			"  srd.orID =  DS_Orders.orID " +
			" LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId " +
			" LEFT JOIN DS_DocsDebts ON " +
			"  DS_DocsDebts.fID = DS_Orders.fID2 AND " +
			"  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND " +
			"  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND " +
			"  DS_DocsDebts.DocID <> ? AND " +
			"  DS_DocsDebts.DocMasterFID <> ? AND " +
			"  DocTypes.DocTypeID = ? " + 
			" LEFT JOIN DS_Orders AS ChildDocs ON" +
			" (ChildDocs.MasterOrderID = DS_Orders.orID AND ChildDocs.MasterDocMasterfID = DS_Orders.MasterFID) AND" +
			" (DS_Orders.OrdType IN (?, ?)) " +
			" AND (ChildDocs.OrdType IN (?, ?)) " +
			" WHERE DS_ORDERS.fState NOT IN (?,?) AND " +
			" (DS_ORDERS.OrdType <> ? OR (DS_ORDERS.OrdType = ? AND DS_ORDERS.MasterDocMasterfID = 0 AND DS_Orders.MasterOrderID = 0)) AND " +
			" DS_ORDERS.OrdType NOT IN (?, ?, ?, ?, ?) AND " + // exclude some special doctypes
			" (DocTypes.DocAttrFlag & ?)=0 " +
			" AND NOT EXISTS (SELECT * FROM DS_ObjectsAttributes attrs " +
				" WHERE attrs.ID = DocTypes.DocTypeID AND DictID = ? AND AttrID = ?) ",
			
			0, 15,

			0, 0, 56,

			0, 15,
			1, 2,

			13, 14,
			56, 56,
			
			// Exclude documents with types
			9, 105, 104, 234, 374,
			
			512,
			9, 1629);
		// -1 means "any client"; the same sentinel is used below for document type, status and the
		// inventory filter.
		if (facesID2 != -1)
		{
			operation.addText(" AND DS_ORDERS.fID2 = ? ", facesID2);
		}
		// A null or empty list adds no agent filter, so documents of all agents are returned.
		if (facesIDs != null && !facesIDs.isEmpty())
		{
			operation.addIn(" AND DS_ORDERS.MasterFid ", facesIDs);
		}
		// Either bound may be null; the three branches below add a two-sided, lower-only or
		// upper-only filter, and with neither bound no date condition is added.
		Date dateFromWithoutTime = DateUtils.dateOnly(dateFrom);
		Date dateToWithoutTime = DateUtils.dateOnly(dateTo);
		if ((dateFromWithoutTime != null) && (dateToWithoutTime != null))
		{
			operation.addText(" AND (");
			// For document type 673 the shipping period must overlap the requested period
			operation.addText("CASE WHEN DS_Orders.ordType = ? ", 673);
			// The expression (x - ? + 1) cast to int is 1 when x falls on the given day; with
			// day-granular dates, ">= 1" means on or after the bound and "<= 1" on or before it.
			// Each operand is the bound with its time stripped, so a bound of noon still includes
			// the whole day.
			operation.addText("THEN (cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 OR cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) >= 1) AND "
							, dateFromWithoutTime, dateFromWithoutTime); 
			// Together with the clause above, type 673 matches when either the shipping start or
			// the shipping end lies inside the period, not only when the whole shipping range
			// fits.
			operation.addText("     (cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1 OR cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) <= 1) "
							, dateToWithoutTime, dateToWithoutTime); 
			// For other document types the document date, and optionally
			// the shipping date, must lie within the requested period
			operation.addText("ELSE (cast((DS_ORDERS.orDate - ? + 1) as int) >= 1 AND cast((DS_ORDERS.orDate - ? + 1) as int) <= 1) ", dateFromWithoutTime, dateToWithoutTime);
			if (includeShippingDate)
			{
				operation.addText(" OR (cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 AND cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1) ", dateFromWithoutTime, dateToWithoutTime);
			}
			operation.addText("END) ");
		} else if (dateFromWithoutTime != null)
		{
			operation.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
							+ "cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 OR cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) >= 1 ELSE "
							, 673, dateFromWithoutTime, dateFromWithoutTime);
			if (includeShippingDate) {
				operation.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) >= 1 ", dateFromWithoutTime);
				operation.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1) ", dateFromWithoutTime);
			} else {
				operation.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) >= 1 ", dateFromWithoutTime);
			}
			operation.addText(" END) ");
		} else if (dateToWithoutTime != null)
		{
			operation.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
							+ "cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1 OR cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) <= 1 ELSE "
							, 673, dateToWithoutTime, dateToWithoutTime);
			if (includeShippingDate) {
				operation.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) <= 1 ", dateToWithoutTime);
				operation.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1) ", dateToWithoutTime);
			} else {
				operation.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) <= 1 ", dateToWithoutTime);
			}
			operation.addText(" END) ");
		}
		if (orderDocumentType != -1)
		{
			operation.addText(" AND DS_ORDERS.OrdType = ? ", orderDocumentType);
		}
		if (orderStatus != -1)
		{
			if (orderStatus == 21
				|| orderStatus == 5) 
            {
            	// Statuses 5 and 21 are treated as one choice, so selecting either returns
            	// documents in both states.
            	operation.addText(" AND DS_ORDERS.fState IN (?, ?) ", 5, 21); 
            }
			else
			{
				operation.addText(" AND DS_ORDERS.fState = ? ", orderStatus);
			}
		}
		if (hasInventory != -1)
		{
			switch (hasInventory)
			{
			case 0:
				// This filters on the "child" alias from the select list. It only has effect for
				// types 0 and 15, because every other type gets -1 and matches neither value.
				operation.addText(" AND child = 0 ");
				break;
			case 1:
				operation.addText(" AND child = 1 ");
				break;
			default:
				break;
			}
		}
		// Other methods append text after this clause, for example getAgentRelatedDocuments adds
		// DESC LIMIT, so it must stay the last clause added.
		operation.addText(" ORDER BY DS_ORDERS.orDate");
		return operation;
	}

	public static DbOperation getAgentRelatedDocuments(final int facesID2,
			final int count)
	{
		DbOperation op = getAgentRelatedDocuments(facesID2, null, null, -1);
		// This relies on the overload ending with ORDER BY orDate, which turns the result into the
		// latest count documents of the current agent.
		op.addText(" DESC LIMIT ? ", count);
		return op;
	}

	public static DbOperation getAgentRelatedDocuments(final int facesID2,
			Date dateFrom, Date dateTo, final int docType)
	{
		// This mirrors the column layout of getDocuments so both results can be read by the same
		// code. Column 12 is an empty string and child is always -1, because no master or child
		// documents are joined here.
		DbOperation operation = new DbOperation(
				"SELECT" + " DISTINCT" + " DS_Orders.orID, " + // 0
				" DS_Orders.MasterFid, " + // 1
				" DS_Orders.orNumber, " + // 2
				" DS_Orders.orDate, " + // 3
				" DS_Orders.orSumRoubles, " + // 4
				" DS_Orders.fState, " + // 5
				" DocTypes.DocTypeName, " + // 6
				" Client.fShortName, " + // 7
				" Client.fAddress, " + // 8
				" Agent.fShortName, " + // 9
				" DS_Orders.OrdType, " + // 10
				" DS_Orders.orShippingDate, " + // 11
				" \"\" as orNumber, " + // 12
				" DS_Orders.orShippingDateEnd, " + // 13
				" -1 AS child, " + // 14
				" sr.Id AS PromotionId, " +  // 15
				" sr.Comment AS PromotionName " + // 16
				" FROM DS_Orders " +
				" INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid " +
				" INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 " +
				" INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType " +
				" LEFT JOIN DS_SalesRulesDocuments srd ON " +
				"  srd.MasterFID = DS_Orders.MasterFID AND " + 
				"  srd.orID =  DS_Orders.orID " +
				" LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId " +
				" WHERE DS_ORDERS.fState NOT IN (?,?) " + 
				" AND DS_ORDERS.OrdType NOT IN (?, ?, ?, ?, ?) " + // exclude some special doctypes
				" AND (DocTypes.DocAttrFlag & ?) = 0 " + 
				" AND (DocTypes.DocAttrFlag & ?) > 0 " + 
				" AND DS_ORDERS.MasterFid = ? ", // documents of the current agent

			13,
			14,

			9,
			105,
			104,
			234,
			374,

			512,
			32768,
			Persons.getAgentId());
		if (facesID2 != -1)
		{
			operation.addText(" AND DS_ORDERS.fID2 = ? ", facesID2);
		}
		if (dateFrom != null) {
			operation.addText(" AND cast((DS_ORDERS.orDate - ? + 1) AS INT) >= 1 ", DateUtils.dateOnly(dateFrom));
		}
		if (dateTo != null) {
			operation.addText(" AND cast((DS_ORDERS.orDate - ? + 1) AS INT) <= 1 ", DateUtils.dateOnly(dateTo));
		}
		if (docType != -1) {
			operation.addText(" AND DS_ORDERS.OrdType = ? ", docType);
		}
		operation.addText(" ORDER BY DS_ORDERS.orDate");
		return operation;
	}    

	public static DbOperation getAllDocumentTypes()
	{
		return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption" +
				" FROM DocTypes WHERE DocTypeID > -1");
	}
    
	public static DbOperation getDocumentTypes()
	{
		return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID" +
					" FROM DocTypes WHERE (DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
					" OR (DocAttrFlag & ? <> 0))" +
					" AND DocAttrFlag & ? = 0" +
					" AND DocAttrFlag & ? = 0" +
					" AND DocAttrFlag & ? = 0",
					0,
					1,
					56,
					673,
					15,
					235,
					12,
					231,
					233,
					232,
					224,
					48,
					32768,
					512,
					524288);
	}
	
	public static DbOperation getDocumentTypesReadOnly()
	{
		 return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID" +
                              " FROM DocTypes WHERE DocAttrFlag & ? <> 0 or DocAttrFlag & ? <> 0 or DocAttrFlag & ? <> 0" +
                              " or DocAttrFlag & ? <> 0 ORDER BY DocTypeName",
                              16,
                              32,
                              6291456,
                              64);
	}
	
	public static DbOperation getDocumentStatus() {
		return new DbOperation("SELECT DISTINCT fState FROM DS_Orders" +
                              " WHERE DS_ORDERS.fState IN (?, ?, ?, ?, ?, ?, ?) ",
                    7,
                    5,
                    21,
                    15,
                    20,
                    19,
                    2);
    }
	
	public static DbOperation getInternalDocumentTypes()
	{
		return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID" +
				" FROM DocTypes WHERE DocTypeID IN (?, ?, ?, ?) ", 
				81,
				3,
				73,
				72);
	}
	
    /**
     * clientId is not used; the same three types are returned for every client.
     */
    public static DbOperation getRecommendedDocumentTypes(final int clientId)
    {
        return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption" +
                                " FROM DocTypes WHERE DocTypeID IN (?,?,?)", 
                                0,
                                1,
                                15);
    }
    
	public static DbOperation getRecommendedOrderLoadingAmounts(final int clientId)
	{
	    // Amount is the item quantity averaged over the client's last three type-0 documents
	    // (those not in state 13 or 14), minus the van stock. For example, 6 units on two of the
	    // recent orders gives 12 / 2 = 6, and with 2 on the van the result is 4. A missing van
	    // amount counts as 0.
	    DbOperation op = new DbOperation(
			"SELECT " + 
				" 1 AS DictID, " +
				" Items.iid AS ID, " +
				" SUM(Items.Amount) - (CASE WHEN VanAmount IS NULL THEN 0 ELSE VanAmount END) AS Amount, " +
				" '' AS Text," +
				" 0.0 AS Price, " +
				" 0.0 AS Stock" +
			" FROM " + 
				"(SELECT DS_Orders_Items.iid," +
					" sum(orderedamount) / COUNT(Documents.fID2) AS Amount," +
					" VanAmount" +
					" FROM DS_Orders_Items" +   
					" LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iid = DS_Orders_Items.iid" +
					" INNER JOIN (" +
						" SELECT Docs.orid, Docs.fid2, " + 
								" (SELECT COUNT(Counter.orid) FROM DS_Orders AS Counter" +
									" WHERE Counter.MasterFID = ? AND Counter.fID2 = Docs.fid2" +
									" AND Counter.OrdType = 0 AND Counter.fState NOT IN (13, 14) "+ 
									" AND Counter.ordate >= Docs.ordate) AS Num " +
							" FROM DS_Orders AS Docs" +      
							" WHERE MasterFID = ? AND OrdType = 0 AND fState NOT IN (13, 14) AND Num <= 3 " +       
							" ORDER BY Docs.ordate DESC) AS Documents " + // only the 3 latest documents per client
							" ON DS_Orders_Items.MasterFID = ? AND DS_Orders_Items.orid = Documents.orID " +
							" GROUP BY DS_Orders_Items.iid, fid2) AS Items" +
				" GROUP BY Items.iid ", 
		    clientId, // in the counting subquery
		    clientId, // in the documents subquery
		    clientId); // in the join condition of the documents
			    
		return op;		
	}
    
    public static DbOperation getReportDocumentTypes()
    {
        return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption" +
            " FROM DocTypes WHERE (DocAttrFlag & ? <> 0)",
            8);
    }
    
	public static DbOperation getReportDocumentDates()
	{
	    return new DbOperation(" SELECT DISTINCT orDate " +
	    	" FROM DS_Orders " +
		    " INNER JOIN DocTypes ON DS_Orders.OrdType = DocTypes.DocTypeID " +
            " AND (DocAttrFlag & ? <> 0) " + 
		    " ORDER BY orDate ",
		    8);
	}

	public static DbOperation getReportDocumentIDs(final int ordType,
			final Date orDate)
	{
		return new DbOperation(" SELECT orID, masterFID " +
	    	" FROM DS_Orders " +
		    " WHERE OrdType = ? " + 
		    "  AND cast((orDate - ? + 1) AS INT) = 1 " + 
		    " ORDER BY orDate DESC",
		    ordType,
		    DateUtils.dateOnly(orDate));
	}
    
    public static DbOperation getSectionalReportDocumentIDs(int dayId,
                                                            Date orDate)
    {
        return new DbOperation(
                "SELECT orID, masterFID" +
                " FROM DS_Orders" +
                " JOIN DS_ObjectsAttributes on" +
                "  DS_Orders.OrdType = DS_ObjectsAttributes.ID" +
                " AND DS_ObjectsAttributes.DictID = ?" +
                " WHERE DS_ObjectsAttributes.AttrID = ?" +
                " AND DS_ObjectsAttributes.AttrValueID = ?" +
                " AND cast((orDate - ? + 1) AS INT) = 1" +
                " ORDER BY RecordID ",            
                9,
                1760,
                dayId,
                orDate);        
    }

    public static DbOperation getMerchDocTypesAvailabilityAttributes(boolean useAffectFilter)
    {
        DbOperation stmt = new DbOperation(" SELECT DISTINCT DocTypeAttrs.AttrId " +
                                           " FROM DocTypes " + 
                                           " INNER JOIN DS_ObjectsAttributes AS DocTypeAttrs ON " +
                                           " DocTypeAttrs.id = DocTypes.DocTypeID AND " + 
                                           " DocTypeAttrs.DictID = 9 " + 
                                           " INNER JOIN DS_Attributes ON " + 
                                           " DS_Attributes.AttrID = DocTypeAttrs.AttrID ");
        if (useAffectFilter)
        {
            stmt.addText(" INNER JOIN DS_ObjectsAttributes AS Affect ON" + 
                         "  Affect.id = DocTypeAttrs.AttrID AND" + 
                         "  Affect.DictID = 10 AND" + 
                         "  Affect.AttrID = ? ",
                         1358);
         }
         stmt.addText(" WHERE ((DocTypes.DocAttrFlag & ?) > 0 OR" + 
                      " DocTypes.DocTypeID IN (?,?,?,?)) " +
                      " AND DS_Attributes.AttrTypeID IN (?, ?, ?) " +
                      " AND (DS_Attributes.AttrSystemFlag & (?)) > 0 ",
                      16,
                      0,
                      15,
                      56,
                      1,
                      1,
                      11,
                      10,
                      96);
         // Attribute 1129 is excluded only when the affect join is off.
         if (!useAffectFilter)
             stmt.addText("AND DS_Attributes.AttrID <> ? ", 1129);
         return stmt;
    }
    
    public static DbOperation getDocumentTypeAttributes(final int orderType)
    {
        return new DbOperation("SELECT " + 
                  "\tDS_Attributes.AttrID AS AttrID, " +
                  "\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
                  "\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
                  "\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
                  "\tDS_Attributes.AttrName AS AttrName, " +
                  "\tDS_Attributes.AttrShortName AS AttrShortName, " +
                  "\tDS_Attributes.Sort AS Sort, " +
                  " DS_Attributes.AttrMin AS AttrMin, " +
                  " DS_Attributes.AttrMax AS AttrMax, " +
                  "\tDS_DocTypesAttributes.AttrOption as AttrOption" + 
                " FROM DS_Attributes" +
                " INNER JOIN" +
                "\tDS_DocTypesAttributes ON" +
                " DS_DocTypesAttributes.AttrID = DS_Attributes.AttrID AND" +
                " DS_DocTypesAttributes.DocTypeID = ? AND" + 
                " DS_Attributes.AttrID NOT IN (?, ?) AND" +
                " DS_Attributes.AttrTypeID <> ? AND" +
                " (DS_Attributes.AttrSystemFlag & ? <> 0)" +
                " UNION" + 
                " SELECT " + 
                "\tDS_DocTypesAttributes.AttrID AS AttrID, " +
                "\t? AS AttrTypeID, " +
                "\t? AS AttrSetAccess, " +
                "\tDS_AttributesValues.SystemFlag AS AttrSystemFlag, " + 
                "\tDS_AttributesValues.AttrValueName AS AttrName, " +
                "\tDS_AttributesValues.AttrValueShortName AS AttrShortName, " +
                "\t? AS Sort, " +
                " 0 AS AttrMin, " +
                "\t1 AS AttrMax, " +
                "\tDS_DocTypesAttributes.AttrOption AS AttrOption" +
                " FROM DS_DocTypesAttributes" +
                " INNER JOIN DS_AttributesValues ON" +
                " DS_AttributesValues.AttrID = ? AND"+
                " DS_AttributesValues.AttrValueID = -DS_DocTypesAttributes.AttrID" +
                " WHERE DS_DocTypesAttributes.AttrID < 0" +
                " AND DS_DocTypesAttributes.DocTypeID = ?" +
                " ORDER BY Sort, AttrShortName",
                orderType,
                943,
                944,
                14,
                32768,

                1,          
                4,                
                100,
                29,
                orderType);  
    }
    
    public static DbOperation getProductAttributes(int productId)
    {   
        return new DbOperation("SELECT " + 
                    "\tDS_Attributes.AttrID, " + // 0
                    "\tDS_Attributes.AttrTypeID, " + // 1
                    "\tDS_Attributes.AttrName, " + // 2
                    "\tDS_Attributes.AttrShortName, " + // 3
                    "\tDS_Attributes.AttrSetAccess, " + // 4
                    "\tDS_Attributes.AttrSystemFlag, " + // 5
                    "\tDS_Attributes.Sort, " + // 6                        
                    " DS_Attributes.AttrMin AS AttrMin, " +
                    " DS_Attributes.AttrMax AS AttrMax" +
                    " FROM DS_Attributes" +
                    " LEFT JOIN DS_ObjectsAttributes ON" +
                    " DS_ObjectsAttributes.AttrID = DS_Attributes.AttrID AND" +
                    " DS_ObjectsAttributes.DictID = ? AND" +
                    " DS_ObjectsAttributes.ID = ?" +
                    " WHERE (DS_Attributes.AttrSystemFlag & ? <> 0) AND" +
                    " DS_Attributes.AttrTypeID <> ? AND" +
                    " ((DS_Attributes.AttrSetAccess & ? <> 0) OR" +
                    " (DS_ObjectsAttributes.ID IS NOT NULL))" +
                    " ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName",
                    1,
                    productId,
                    2048,
                    14,
                    4);
    }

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


	// ##########################################################################################################
	// Balance documents
	// ##########################################################################################################

	public static DbOperation getBalanceDocuments(int fid, Entity docType,
			boolean ownerDocuments) {
		DbOperation result = new DbOperation(
				"SELECT DISTINCT DS_BALANCE_DOC.DocID as DocId, "
						+ "DS_BALANCE_DOC.ID as Id, "
						+ "DS_BALANCE_DOC.DictID as DictId, "
						+ "DS_BALANCE_DOC.DocDate as DocDate, "
						+ "DS_BALANCE_DOC.DocValue as DocSumm, "
						+ "DS_BALANCE_DOC.DocDelta as DocBalance, "
						+ "DocTypes.DocTypeShortName as DocType, "
						+ "DS_BALANCE_DOC.DocNumber as DocNumber "
						+ "FROM DS_BALANCE_DOC "
						+ "INNER JOIN DocTypes ON DS_BALANCE_DOC.DocTypeID = DocTypes.DocTypeID ");

		// For owner documents the face filter is expressed as join conditions: a row matches when
		// the client is a child face of fid (fhID = fid) or is fid itself. The same fid binds both
		// placeholders.
		if (ownerDocuments) {
			result.addText(" INNER JOIN DS_Faces ON "
					+ "(DS_Balance_Doc.ClientID = DS_Faces.fID OR DS_Balance_Doc.ClientID = ?) "
					+ "AND DS_Faces.fhID = ? ", fid, fid);

			// WHERE is introduced here only in the owner branch, because the join above carries no
			// WHERE of its own.
			if (null != docType) {
				result.addText(" WHERE "
						+ "DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		} else {
			// The non-owner branch always opens WHERE on the client, so the optional type filter
			// below continues with AND.
			result.addText(" WHERE " + "DS_BALANCE_DOC.ClientID = ? ", fid);
			if (null != docType) {
				result.addText(" AND DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		}

		// No leading space is needed because every fragment above ends with a space.
		result.addText("ORDER BY DS_BALANCE_DOC.DocDate, DS_BALANCE_DOC.DocID");
		return result;
	}

	// ##########################################################################################################
	// Debts
	// ##########################################################################################################
	public static DbOperation getBalanceDocumentsDebt(int fid, int debtorFid,
			Entity docType, boolean ownerDocuments) {
		DbOperation result = new DbOperation(
				"SELECT DISTINCT "
						+ "	DS_DocsDebts.DocNumber AS DocNumber, "
						+ "	DS_DocsDebts.DocShippingDate AS DocShippingDate, "
						+ "	DS_DocsDebts.DocCost AS DocCost, "
						+ "	DS_DocsDebts.DocDebt, "
						+ "	DS_DocsDebts.DocPaymentDate AS DocPaymentDate, "
						+ "	DS_DocsDebts.DocID AS DocId, "
						+ "	DS_DocsDebts.DocMasterFID, "
						+ "	DS_DocsDebts.DictID AS DictId, "
						+ "	DS_DocsDebts.ID AS Id, "
						+ "   DS_DocsDebts.DocID AS DocID, "
						+ "   DS_DocsDebts.DocMasterFID AS DocMasterFID, "
						+ "	DS_PaymentTypes.ptName AS DocPaymentTypeName, "
						// agent or contractor name
						+ "   DS_Faces.fName AS ClientName, "
						+ "   DS_DocsDebts.fID AS ClientID, "
						+ "	(CASE WHEN DocTypes.DocTypeShortName IS NULL THEN '' "
						+ "ELSE DocTypes.DocTypeShortName END) AS DocTypeShortName, "
						+ "	CASE WHEN DS_ORDERS.ptID IS NULL THEN -1 ELSE DS_ORDERS.ptID END, "
						+ "	DS_DocsDebts.DocDebt - "
						+ "(SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 "
						+ "ELSE Payment.orSumRoubles END)) "
						+ " AS Debt "
						+ "FROM DS_DocsDebts "
						+ "INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID ");
		// These AND clauses extend the ON condition of the DS_Faces inner join, so they must be
		// appended before the LEFT JOINs below.
		if (ownerDocuments) {
			// A debtorFid of -1 means no specific debtor: rows whose face is fid or whose parent
			// face (fhID) is fid are kept.
			if (debtorFid == -1) {
				result.addText("AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?) ",
						fid, fid);
			} else {
				// Faces of type 8 are matched only against debtorFid. All other faces fall back to
				// fid or its children.
				result.addText(
						"AND ((DS_Faces.fType = ? AND DS_DocsDebts.fID = ?) "
								+ "OR (DS_Faces.fType <> ? AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?))) ",
						8, debtorFid, 8, fid, fid);
			}

		}
		// Parameters 56, 5, 7, 15 bind in order to ordType and the three fstate placeholders of
		// the Payment join. Payments with an empty or null DocID are summed against the debt
		// document by MasterOrderID.
		result.addText("LEFT JOIN DS_Orders "
				+ "	ON DS_DocsDebts.DocID = DS_Orders.OrID "
				+ "	AND DS_Orders.MasterFID = DS_DocsDebts.DocMasterFID "
				// ordType = 56 - payment order
				// fstate IN (5,7,15)
				+ "LEFT JOIN DS_Orders AS Payment"
				+ "	ON DS_DocsDebts.DocID = Payment.MasterOrderID "
				+ "	AND Payment.ordType = ? "
				+ "	AND Payment.fstate IN (?,?,?) "
				+ "	AND (Payment.DocID = '' OR Payment.DocID IS NULL) " // no
																		// order
																		// binding
				+ "	AND Payment.MasterDocMasterfID = DS_DocsDebts.DocMasterFID "
				+ "	AND DS_DocsDebts.DocID <> 0 "
				+ "LEFT JOIN DocTypes "
				+ "	ON DS_Orders.ordType = DocTypes.DocTypeID "
				+ "LEFT JOIN DS_PaymentTypes "
				+ "	ON DS_PaymentTypes.ptID = DS_ORDERS.ptID ", 56, 5, 7, 15);

		// Non-short-circuit & evaluates both sides, which is harmless here because both operands
		// are plain booleans. This branch is taken only for non-owner queries with a document
		// type, so fid and the type filter share a single WHERE.
		if ((!ownerDocuments) & (docType != null)) {
			result.addText(
					"WHERE DS_DocsDebts.fID = ? and DS_DocsDebts.DictId = ? and DS_DocsDebts.ID = ? ",
					fid, docType.getDictionaryId(), docType.id());
		} else {
			// When ownerDocuments is true, the face filter lives in the INNER JOIN ON clause added
			// earlier, so no fid WHERE is emitted here.
			if (!ownerDocuments) {
				result.addText("WHERE DS_DocsDebts.fID = ? ", fid);
			}
			// This adds its own WHERE, so it is only valid when the branch above emitted nothing.
			// With !ownerDocuments and a docType the first branch already handled both, so here
			// either owner is true or docType is null.
			if (null != docType) {
				result.addText("WHERE DS_DocsDebts.DictId = ? AND DS_DocsDebts.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		}

		// HAVING keeps only documents whose remaining debt, DocDebt minus summed payments, exceeds
		// 0.0001. This avoids float residue. For example, 100.00 - 99.99999 = 0.00001 is dropped
		// as settled.
		result.addText("GROUP BY "
				+ "DS_DocsDebts.fID, "
				+ "DS_DocsDebts.DocNumber, "
				+ "DS_DocsDebts.DocShippingDate, "
				+ "DS_DocsDebts.DocCost, "
				+ "DS_DocsDebts.DocDebt, "
				+ "DS_DocsDebts.DocPaymentDate, "
				+ "DS_DocsDebts.DocID, "
				+ "DS_DocsDebts.DocMasterFID "
				+ "HAVING DS_DocsDebts.DocDebt - "
				+ "SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 ELSE Payment.orSumRoubles END) > 0.0001 "
				+ "ORDER BY "
				+ "DS_DocsDebts.DocShippingDate, "
				+ "DS_DocsDebts.DocPaymentDate, " + "DS_DocsDebts.DocNumber");
		return result;
	}

	// ##########################################################################################################
	// Credit limits
	// ##########################################################################################################

	public static DbOperation getBalanceForTradePutlet(int fid, int masterFID,
			ObjId docType) {
		// The -1, 0 and empty-string leading columns fill the balance row shape shared by
		// getBalanceForOwner and getBalanceForLegalPerson. Debts on balances with DeferDays = -1
		// count as 0 in bDebt.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
						+ "ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays "
						+ "FROM DS_Balance "
						+ "LEFT JOIN DS_DocsDebts "
						+ "ON DS_Balance.fID = DS_DocsDebts.fID AND DS_Balance.DictID = DS_DocsDebts.DictID "
						+ "AND DS_Balance.ID = DS_DocsDebts.ID WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				masterFID, fid);

		// A DictId of -1 on the ObjId means no type filter, the same as a null docType.
		if (null != docType && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	public static DbOperation getBalanceForOwner(int acountFID, int fid,
			ObjId docType) {
		// Debts are summed in a subquery over fid's own face and every face whose parent (fhid) it
		// is, then joined back by fid. Balances with DeferDays = -1 are excluded inside the
		// subquery.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "(CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts.Value END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays "
						+ "FROM DS_Balance "
						+ "LEFT JOIN "
						+ " (SELECT "
						+ "	Owners.fid AS fid, "
						+ "	SUM(DS_DocsDebts.DocDebt) AS Value "
						+ " FROM DS_Faces "
						+ " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) "
						+ "  LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  ");
		// This extends the ON clause of the DS_DocsDebts LEFT JOIN inside the subquery, so it must
		// come before the next text closes the subquery.
		if (null != docType && docType.getDictId() != -1) {
			result.addText("AND DS_DocsDebts.DictID = ? AND DS_DocsDebts.ID = ? ",
					docType.getDictId(), docType.getId());
		}
		// acountFID binds twice, once for the subquery's Owners.fid and once for the outer
		// masterFid. fid binds the outer DS_Balance.fid.
		result.addText(" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
				+ " WHERE (Owners.fid = ?) AND (DS_DocsDebts.DocDebt IS NOT NULL) AND (DS_Balance.DeferDays <> -1) "
				+ " GROUP BY Owners.fid "
				+ ") AS Debts ON Debts.fid = DS_Balance.fid "
				+ "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				acountFID, fid, acountFID);

		if (null != docType && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	public static DbOperation getBalanceForLegalPerson(int fid, int masterFID,
			ObjId docType) {
		// Unlike getBalanceForTradePutlet, debts are matched on DS_DocsDebts.ufID rather than fID.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
						+ "ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays FROM DS_Balance "
						+ "LEFT JOIN DS_DocsDebts ON "
						+ "DS_Balance.fID = DS_DocsDebts.ufID AND "
						+ "DS_Balance.DictID = DS_DocsDebts.DictID "
						+ "AND DS_Balance.ID = DS_DocsDebts.ID "
						+ "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				masterFID, fid);

		if (docType != null && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	// ##########################################################################################################
	// Attributes
	// ##########################################################################################################

	public static DbOperation getProductsAttributesForFilter(int agentId) {
		// AttrSystemFlag is tested with bit mask 2048, and only DictID 1 objects are included.
		DbOperation result = new DbOperation(
				"SELECT DISTINCT "
						+ "	DS_Attributes.attrID AS AttrID, "
						+ "	DS_Attributes.attrName AS AttrName, "
						+ "	DS_attributes.attrShortName AS AttrShortName, "
						+ "	DS_Attributes.attrTypeId AS AttrTypeID,	"
						+ "DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
						+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
						+ "	DS_Attributes.Sort AS Sort, "
						+ " DS_Attributes.AttrMin AS AttrMin, "
						+ " DS_Attributes.AttrMax AS AttrMax "
						+ "FROM DS_ObjectsAttributes "
						+ "INNER JOIN DS_Attributes "
						+ "ON (DS_Attributes.AttrSystemFlag & ? <> 0) "
						+ "AND DS_Attributes.AttrID = DS_ObjectsAttributes.AttrID "
						+ "WHERE DS_ObjectsAttributes.DictID = ?", 2048, 1);

		// An agentId of 0 skips the union with attributes from the agent's latest order of type
		// 105 in state 15. LIMIT 1 with orDate DESC picks that single order.
		if (agentId != 0) {
			result.addText(" UNION "
					+ "SELECT "
					+ "	DS_Attributes.attrID AS AttrID, "
					+ "	DS_Attributes.attrName AS AttrName, "
					+ "	DS_attributes.attrShortName AS AttrShortName, "
					+ "	DS_Attributes.attrTypeId AS AttrTypeID,"
					+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
					+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
					+ "	DS_Attributes.Sort AS Sort, "
					+ " DS_Attributes.AttrMin AS AttrMin, "
					+ " DS_Attributes.AttrMax AS AttrMax "
					+ " FROM "
					+ "( "
					+ "SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
					+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
					+ ") AS Orders "
					+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
					+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
					+ " INNER JOIN DS_Attributes "
					+ " ON DS_Attributes.attrID = Attr.attrID "
					+ " WHERE Attr.DictID = ?", 105, 15, agentId,
					1);
		}

		return result;

	}

	public static DbOperation getProductsAttributesFilterValues(int attrID,
			int attrObjType, int agentId) {

		DbOperation result = new DbOperation(
				"SELECT DictID, ID FROM DS_ObjectsAttributes WHERE AttrID = ? ",
				attrID);

		// An attrObjType of -1 means any attribute value.
		if (attrObjType != -1) {
			result.addText("AND AttrValueID = ? ", attrObjType);
		}

		if (agentId != 0) {
			result.addText(" UNION "
					+ "SELECT Attr.dictId, Attr.id  FROM "
					+ "( "
					+ "SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
					+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
					+ ") AS Orders "
					+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
					+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
					+ " WHERE Attr.AttrID = ? ", 105, 15, agentId, attrID);
			// The same value filter is repeated for the union branch so that both halves restrict
			// alike.
			if (attrObjType != -1) {
				result.addText(" AND Attr.attrValueId = ? ", attrObjType);
			}
		}
		// In a UNION, ORDER BY applies to the combined result, so it is appended last.
		result.addText(" ORDER BY DictID, ID");
		return result;
	}

	public static DbOperation getAgentAttribute(int agentID, int attrID) {
		// Type 1 attributes take their name from DS_AttributesValues, and other types use the free
		// text in AttrText. A missing SystemFlag reads as 0.
		return new DbOperation(
				"SELECT  DS_FacesAttributes.AttrValueID, "
						+ " "
						+ "CASE WHEN DS_Attributes.AttrTypeId <> ? "
						+ "THEN DS_FacesAttributes.AttrText "
						+ "ELSE DS_AttributesValues.AttrValueName END AS AttrValueName, "
						+ " "
						+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL "
						+ "THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
						+ " " + "DS_Attributes.AttrTypeId AS type, "
						+ " DS_AttributesValues.ExID AS ExID "
						+ " FROM DS_FacesAttributes "
						+ " LEFT JOIN DS_AttributesValues ON "
						+ " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND "
						+ " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
						+ " LEFT JOIN DS_Attributes ON "
						+ "DS_Attributes.AttrId=DS_FacesAttributes.AttrID "
						+ " WHERE DS_FacesAttributes.fID = ? "
						+ " AND DS_FacesAttributes.AttrID = ? ", 1, agentID,
				attrID);
		// 1 - attribute type list
	}

	public static DbOperation getAgentAttributeValues(int agentID, int attrID) {
		// Unlike getAgentAttribute, list-type rows (type 1) whose value is missing from
		// DS_AttributesValues are filtered out.
		return new DbOperation(
				"SELECT  DS_FacesAttributes.AttrValueID, "
						+ " "
						+ "CASE WHEN DS_Attributes.AttrTypeId <> ? "
						+ "THEN DS_FacesAttributes.AttrText "
						+ "ELSE DS_AttributesValues.AttrValueName END AS AttrValueName, "
						+ " "
						+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL "
						+ "THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
						+ " " + "DS_Attributes.AttrTypeId AS type, "
						+ " DS_AttributesValues.ExID AS ExID "
						+ " FROM DS_FacesAttributes "
						+ " LEFT JOIN DS_AttributesValues ON "
						+ " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND "
						+ " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
						+ " LEFT JOIN DS_Attributes ON "
						+ "DS_Attributes.AttrId=DS_FacesAttributes.AttrID "
						+ " WHERE DS_FacesAttributes.fID = ? "
						+ " AND DS_FacesAttributes.AttrID = ? "
						+ " AND (DS_Attributes.AttrTypeId <> ? OR DS_AttributesValues.AttrValueID IS NOT NULL)",
				1, agentID, attrID, 1);
		// 1 - attribute type list
	}

	public static DbOperation getStores(String name) {
		// The union adds a pseudo-warehouse with ID -1 named by the caller, so stock rows stored
		// under StoreID -1 still get a name.
		return new DbOperation(
				"SELECT DISTINCT DS_StoresAmounts.StoreID AS fID, Warehouse.Name AS fName FROM DS_StoresAmounts "
						+ "INNER JOIN ( "
						+ "SELECT DS_Faces.fID AS ID, DS_Faces.fShortName AS Name FROM DS_Faces WHERE DS_Faces.fType = ?"
						+ " UNION SELECT ? AS ID, ? AS Name) AS Warehouse ON Warehouse.ID = DS_StoresAmounts.StoreID",
				6, // warehouse face type
				-1, // for wares in general
				name);
	}

	public static DbOperation getPriceLists() {
		// The -1 placeholders fill the item and priority columns so that rows match the shape of
		// the face-specific price list queries.
		return new DbOperation(
				"SELECT plID, plName, 0 AS plSummary, ? AS plItemDictID, ? AS plItemID, ? AS plPriority, ExID AS plExid FROM DS_PriceLists ",
				-1, -1, -1);
	}

	public static DbOperation getExpletivePriceLists(int faceID, int ownerID) {
		// fID -1 selects common price lists. Within each item, rows come with the highest Priority
		// first.
		return new DbOperation(
				"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary ,"
						+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, DS_Faces_PriceLists.ItemID AS plItemID, "
						+ "DS_Faces_PriceLists.Priority AS plPriority, DS_PriceLists.ExID AS plExid FROM DS_PriceLists "
						+ "INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID AND DS_Faces_PriceLists.fID IN (?, ?, ?) "
						+ "GROUP BY DS_Faces_PriceLists.plID, plItemDictID, plItemID, plPriority "
						+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
				-1, // In common
				faceID, // Concrete contractor
				ownerID); // Debtor
	}

	public static DbOperation getExcludingPriceLists(int faceID) {
		return new DbOperation(
				"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
						+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, DS_Faces_PriceLists.ItemID AS plItemID, DS_Faces_PriceLists.Priority AS plPriority, "
						+ "DS_PriceLists.ExID AS plExid FROM DS_PriceLists INNER JOIN DS_Faces_PriceLists "
						+ "ON DS_Faces_PriceLists.plID = DS_PriceLists.plID AND DS_Faces_PriceLists.fID IN (?, ?) "
						+ "GROUP BY DS_PriceLists.plID, plItemDictID, plItemID, plPriority "
						+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, "
						+ "DS_Faces_PriceLists.Priority DESC",
				-1, // In common
				faceID); // Concrete contractor
	}

	public static DbOperation getSummaryPriceLists(int faceID, int priceGroup) {
		// 892 binds to AttrID. Three -1 values fill the item and priority columns, and the next
		// three bind the fID IN list.
		return new DbOperation(
				"SELECT DISTINCT DS_AttributesValues.AttrValueID AS plID, "
						+ " DS_AttributesValues.AttrValueName AS plName, "
						+ " 1 as plSummary, "
						+ " ? AS plItemDictID, "
						+ " ? AS plItemID, "
						+ " ? AS plPriority "
						+ " FROM DS_PriceLists "
						+ " INNER JOIN DS_Faces_PriceLists "
						+ " ON DS_PriceLists.plID = DS_Faces_PriceLists.plID "
						+ " INNER JOIN DS_AttributesValues "
						+ " ON DS_Faces_PriceLists.PriceGroup = DS_AttributesValues.AttrValueID "
						+ " WHERE DS_Faces_PriceLists.fID IN (?, ?, ?) AND DS_AttributesValues.AttrID = ?",
				-1, -1, -1,
				-1, // In common
				faceID, // Concrete contractor
				priceGroup, 892);
	}

	public static DbOperation getPriceGroupPriceLists(int faceId, int priceGroup,
			Collection<ObjId> items) {
		
		// Parameters bind to the '?' marks strictly in text order, so the -1 and faceId pairs must
		// stay next to each other. The -1 makes rows stored under face -1 match alongside the
		// given face.
		DbOperation op = new DbOperation(
				""
				+ "Select * from "
				+ "("
				+ " select"
				+ "   DS_PriceLists.plID AS plID,"
				+ "  DS_PriceLists.plName AS plName,"
				+ "  DS_Faces_PriceLists.Priority AS plPriority,"
				+ "  DS_Items_Prices.iID AS ProductID,"
				+ "  DS_Items_Prices.CostRoubles AS Price "
				// Прайс-лист + товар

				+ " from DS_Faces_PriceLists "
				+ "\t\t INNER JOIN DS_Items_Prices "
				+ "\t\t ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "\t\t AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "\t\t AND DS_Faces_PriceLists.PriceGroup = ? "
				+ "\t\t AND DS_Faces_PriceLists.ItemID = ? "
				+ "\t\t INNER JOIN DS_PriceLists "
				+ "\t\t ON DS_Items_Prices.plID = DS_PriceLists.plID "
				// Прайс-лист + категория
				+ "\t\t UNION "
				+ "\t\t SELECT DISTINCT "
				+ "\t\t DS_PriceLists.plID AS plID, "
				+ "\t\t DS_PriceLists.plName AS plName, "
				+ " DS_Faces_PriceLists.Priority AS plPriority, "
				+ "\t\t DS_Items_Prices.iID AS ProductID, "
				+ "\t\t DS_Items_Prices.CostRoubles AS Price "
				+ "\t\t FROM DS_Faces_PriceLists "
				+ "\t\t INNER JOIN DS_Items_Prices "
				+ "\t\t ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "\t\t INNER JOIN DS_Items "
				+ "\t\t ON DS_Items.iID = DS_Items_Prices.iID "
				+ "\t\t AND DS_Items.itID = DS_Faces_PriceLists.ItemID ",

				-1, faceId, priceGroup, -1);

		// Either branch closes the derived table with the same join and filter, so the parentheses
		// only balance when exactly one branch runs.
		if (items != null && !items.isEmpty()) {
			op.addText(" AND DS_Faces_PriceLists.ItemDictID = ? ",
					3);

			// Only the ids go into the IN list. The dictionary part of each ObjId is not used
			// here, because ItemDictID is already bound to 3.
			ArrayList<Object> itemsIds = new ArrayList<Object>(items.size());
			for (ObjId obj : items) {
				itemsIds.add(obj.getId());
			}
			// addIn appends its own values after the 3 bound above, so it has to come before the
			// next addText, whose parameters follow it.
			op.addIn(" AND DS_Faces_PriceLists.ItemID ", itemsIds);
			op
					.addText(
							" INNER JOIN DS_PriceLists "
									+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
									+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) AND PriceGroup = ?)",
							-1, faceId, priceGroup);
		} else {
			op.addText(" AND DS_Faces_PriceLists.ItemDictID = ? "
					+ " INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) AND PriceGroup = ?)",
					3, -1, faceId, priceGroup);
		}
		return op;
	}
	
	/**
	 * Bind order is the default status for the CASE, then master face, today, client, attribute
	 * 912, the two excluded states 14 and 13, the client again, and dictionaries 1 and 5.
	 */
	public static DbOperation getItemsForRecommendedType10(int masterFid, int fId, int defaultStatusId) {
		// If the client has no matching attribute row for today, the LEFT JOIN leaves ValueID null
		// and the row takes defaultStatusId.
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " 0.0 AS Stock, "
			+ " (CASE WHEN Results.ValueID IS NULL THEN ? ELSE Results.ValueID END) AS StatusID "
			

			+ "FROM DS_FacesItems "
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    items.AttrValueID AS ValueID "
			+ "    FROM DS_Orders AS docs  "
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			+ "     AND items.AttrId = ? "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID IN (?, ?) "
			+ "ORDER BY DictID, ID",
			defaultStatusId, masterFid, DateUtils.nowDate(), fId, 912,
			14, 13, fId, 
			1, 5
		);
		
		return op;
	}	
	
	/**
	 * attrIds is pasted into the SQL text rather than bound. It must be a non-empty,
	 * comma-separated list of numbers, for example "5,7", or the IN( ) clause will not parse.
	 */
	public static DbOperation getItemsForRecommendedType9(int masterFid, int fId, String attrIds) {
		// CAST((orDate - ? + 1) AS INTEGER) = 1 keeps only orders whose day-number date falls
		// within one day from the bound moment. For example, with a bound value of 100.0, an
		// orDate of 100.4 gives 1.4, which casts to 1 and matches. An orDate of 101.2 gives 2 and
		// does not match.
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " Results.Value AS Stock "
			
			+ "FROM DS_FacesItems "
			
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
			+ "    FROM DS_Orders AS docs  "
			
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			
			+ "     AND items.AttrId IN( " + attrIds + ") "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ "GROUP BY Id "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID IN (?, ?) "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID "
		, masterFid, DateUtils.nowDate(), fId
		, 14, 13
		, fId, 1, 5
		);
		
		return op;
	}
	
	/**
	 * Agent attribute 1702 decides whether earlier orders must come from masterFid (= ?) or from
	 * any other master (<> ?). Both the text and the binding keep the same masterFid slot.
	 */
	public static DbOperation getItemsForRecommendedType17(int masterFid, int fId, int paramId) {
		boolean check = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_RECOM_17_USE_AGENT_DOCS);
		// Each In* column is -1 when there is no matching order. Otherwise it is 1 or 0, depending
		// on whether that order holds the item with paramId as its value. SUBSTR(ParaText, 21, 10)
		// is compared with DATE(orDate), so ParaText must carry a yyyy-mm-dd date starting at
		// character 21.
		DbOperation op = new DbOperation(
				"SELECT items.DictID AS DictID, items.ID AS ID, items.iAmount AS Amount, " +
					"items.iPrice AS Price, items.ParaText AS Text, 0.0 AS Stock, " +
					"CASE WHEN orders.orID is NULL THEN -1 ELSE (select COUNT(*) > 0 " +
					"from (select * from DS_Orders_Objects_Attributes " +
					"where orID=orders.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa " +
					"LEFT JOIN DS_Attributes attr " +
					"ON ooa.AttrID = attr.AttrID AND attr.AttrTypeID = ?) END AS InChecker, " +
					"CASE WHEN ordersCurr.orID is null THEN -1 ELSE (select COUNT(*) > 0 " +
					"from (select * from DS_Orders_Objects_Attributes " +
					"where orID=ordersCurr.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa " +
					"LEFT JOIN DS_Attributes attr " +
					"ON ooa.AttrID = attr.AttrID AND attr.AttrTypeID = ?) END AS InCurrent  " +
					"FROM (select  * from DS_FacesItems items where FID = ?) AS items " +
					"LEFT JOIN (select MAX(orDate), * from DS_Orders where OrdType = ? AND MasterFID "+ (check?" = ?":" <> ?")+
					"AND fState NOT IN (?, ?) " +
					"GROUP BY DATE(orDate), fID2" +
					") AS orders " +
					"ON items.fID = orders.fID2 AND SUBSTR(ParaText, 21, 10) = DATE(orders.orDate) " +
					"LEFT JOIN (select MAX(orDate), * from DS_Orders where DATE(?) = DATE(orDate) AND OrdType = ? " +
					"AND MasterFID = ? " +
					"AND fState NOT IN (?, ?) " +		
					"GROUP BY DS_Orders.fID2" +
					")AS ordersCurr ON items.fID = ordersCurr.fID2 "				
		, paramId,   1 ,paramId,   1,fId,
		201,masterFid, 13,14,
		DateUtils.nowDate(),
		201,masterFid, 13,14
		);
		
		return op;
	}

	/**
	 * The second SELECT adds items carrying attribute 994 that are absent from the client's list,
	 * with zero amount, price, stock and days. Its seven columns must stay in the same order as
	 * the first SELECT for the UNION to line up.
	 */
	public static DbOperation getItemsForRecommendedType13(int masterFid, int fId, String attrIds) {
		DbOperation op = new DbOperation(
			"SELECT DS_FacesItems.dictid AS DictID, "
			+ " DS_FacesItems.id AS ID,"
			+ " DS_FacesItems.iAmount AS Amount,"
			+ " DS_FacesItems.ParaText AS Text,"
			+ "  DS_FacesItems.iPrice AS Price,"
			+ " CASE WHEN Results.Value IS NOT NULL THEN Results.Value ELSE 0.0 END AS Stock,"
			+ " CASE WHEN (Results.Value IS NULL OR Results.Value > 0) THEN 1 ELSE 2 END AS Days"
			
			+ " FROM DS_FacesItems"
			+ " LEFT JOIN " 
			+ "("
			+ "    SELECT "
			+ "      docs.fid2 AS ClientID,"
			+ "      items.DictId AS DictID,"
			+ "      items.Id AS ItemID,"
			+ "      SUM(CAST(items.AttrText AS REAL)) AS Value"
			+ "      FROM DS_Orders AS docs"

			+ "    INNER JOIN DS_Orders_Objects_Attributes AS items"
			+ "      ON docs.masterFID = items.MasterFID "
			+ "      AND docs.masterFID = ? "
			+ "      AND docs.orId = items.orID "
			+ "      AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1"
			+ "      AND docs.fID2 = ?"
			+ "      AND items.AttrId IN(" + attrIds + ")"
			+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id )"

			+ " AS Results "
			+ " ON DS_FacesItems.fID = Results.ClientID "
			+ "AND DS_FacesItems.DictID = Results.DictID "
			+ " AND DS_FacesItems.ID = Results.ItemID "
			+ " WHERE DS_FacesItems.fID = ? "
			
			+ "UNION "

			+ "SELECT DS_ObjectsAttributes.dictid, "
			+ " DS_ObjectsAttributes.id, "
			+ "0, "
			+ "null, "
			+ "0, "
			+ "0, "
			+ "0 "
			
			+ "FROM DS_ObjectsAttributes "
			+ "WHERE DS_ObjectsAttributes.attrid = ? "
			+ "AND NOT EXISTS (select * from DS_FacesItems where dictId = DS_ObjectsAttributes.dictId AND id = DS_ObjectsAttributes.Id AND fID = ?) "
		, masterFid, DateUtils.nowDate(), fId
		, 13, 14
		, fId, 994, fId
		);
		
		return op;
	}
	
	/**
	 * Stock is an empty string here, while the other item queries return a number in that column.
	 */
	public static DbOperation getItemsForRecommendedType15(int masterFid, int fId) {
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " \"\" AS Stock "
			

			+ "FROM DS_FacesItems " 
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ?"
		, fId, 1
		);
		
		return op;
	}
	
	public static DbOperation getItemsForDefaultType(int fId) {

		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " 0.0 AS Stock "
			
			+ "FROM DS_FacesItems "
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ? "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID "
		, fId, 1	
		);
		
		return op;
	}

	/**
	 * Same as type 9 but limited to dictionary 1 on both sides. The extra DictId parameter shifts
	 * the bind order, with the 1 coming after fId.
	 */
	public static DbOperation getItemsForDefaultType(int masterFid, int fId, String attrIds) {
		DbOperation op = new DbOperation(
			"SELECT "
			+ " DS_FacesItems.dictID AS DictID, "
			+ " DS_FacesItems.ID AS ID, "
			+ " DS_FacesItems.iAmount AS Amount, "
			+ " DS_FacesItems.ParaText AS Text, "
			+ " DS_FacesItems.iPrice AS Price, "
			+ " Results.Value AS Stock "
			
			+ "FROM DS_FacesItems "
			
			+ " LEFT JOIN "
			+ "( "
			+ "  SELECT "
			+ "     docs.fid2 AS ClientID, "
			+ "    items.DictId AS DictID, "
			+ "    items.Id AS ItemID, "
			+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
			+ "    FROM DS_Orders AS docs  "
			
			+ " INNER JOIN DS_Orders_Objects_Attributes AS items "
			+ "     ON docs.masterFID = items.MasterFID "
			+ "     AND docs.masterFID = ? "
			+ "     AND docs.orId = items.orID "
			+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
			+ "     AND docs.fID2 = ? "
			+ "     AND items.DictId = ? "
			+ "     AND items.AttrId IN( " + attrIds + ") "
			+ "     AND docs.fState NOT IN (?, ?) "
			+ "GROUP BY Id "
			+ ") AS Results "
			+ "ON DS_FacesItems.fID = Results.ClientID AND "
			+ "DS_FacesItems.DictID = Results.DictID AND "
			+ "DS_FacesItems.ID = Results.ItemID "
			
			+ "WHERE DS_FacesItems.fID = ? "
			+ "AND DS_FacesItems.DictID = ? "
			+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID"
		, masterFid, DateUtils.nowDate(), fId, 1
		, 14, 13
		, fId, 1
		);
		
		return op;
	}
	
	/**
	 * LIMIT 1 has no ORDER BY, so when several later route dates qualify, any one of them may come
	 * back, not necessarily the nearest.
	 */
	public static DbOperation getNextVisitDateFor(int objectId, int clientId) {
		DbOperation op = new DbOperation(
			"SELECT DS_RouteHeaders.RouteDate FROM DS_RouteHeaders "
			+ "INNER JOIN DS_RouteObjects "
			+ "ON DS_RouteHeaders.RouteId = DS_RouteObjects.RouteId "
			+ "AND DS_RouteObjects.DictID = ? "
			+ "AND DS_RouteObjects.ID = ? "
			+ "INNER JOIN DS_RoutePoints "
			+ "ON DS_RoutePoints.RouteId = DS_RouteHeaders.RouteId "
			+ "AND DS_RoutePoints.Fid = ? "
			+ "AND DS_RoutePoints.PDA <> ? "
			+ "WHERE DS_RouteHeaders.RouteDate > ? "
			+ "AND DS_RoutePoints.State <> ? "
			+ "LIMIT 1"
		, 2 
		, objectId 
		, clientId 
		, 1 
		, DateUtils.nowDate() 
		, 8
		);
		
		return op;
	}
	
	/**
	 * Each addText below appends both text and parameters, so the blocks must keep this order:
	 * optional attribute join, the WHERE head, the date filter, then the dimension filter.
	 */
	public static DbOperation getPaymentsSum(boolean showAll, int dimenMode, 
			int dateMode, int dimenId, int excludedOrderId, int agentId, ObjId agentAttribute) {
		// Orders of type 56 are subtracted, and all other included types are added. With no
		// matching rows, SUM returns null rather than 0.
		DbOperation op = new DbOperation("" 
			+ "SELECT SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles "
			+ "ELSE DS_Orders.orSumRoubles END) "
			+ "FROM DS_Orders "
			+ "INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ",
			56
		);
		
		// The attribute join runs only when an attribute is given and its dictionary is not -1.
		// The stored AttrID is negated, so it is compared against the dictionary id.
		if (agentAttribute != null && agentAttribute.getDictId() != -1) {
			op.addText("INNER JOIN DS_DocsAttributes "
			+ "ON DS_DocsAttributes.DocID = DS_Orders.orID "
			+ "AND -DS_DocsAttributes.AttrID = ? "
			+ "AND DS_DocsAttributes.AttrValueID = ? "
			, agentAttribute.getDictId(), agentAttribute.getId());
		} 
		
		// With showAll, types 0 and 15 are also counted, but only when their payment type's ptType
		// is not 0.
		if (showAll) {
			op.addText(""
				+ "INNER JOIN DS_PaymentTypes "
				+ "ON DS_PaymentTypes.ptID = DS_Orders.ptID "
				+ "WHERE DS_Orders.MasterFID = ? "
				+ "AND DS_Orders.orID <> ? "
				+ "AND (DS_Orders.OrdType IN (?, ?) "
				+ "OR (DS_Orders.OrdType IN (?, ?) "
				+ "AND DS_PaymentTypes.ptType <> ?)) "
			, agentId, excludedOrderId
			, 1, 56	
			, 0, 15, 0
			);
		} else {
			op.addText(""
				+ "WHERE DS_Orders.MasterFID = ? "
				+ "AND DS_Orders.orID <> ? "
				+ "AND DS_Orders.OrdType IN (?, ?) "
			, agentId, excludedOrderId
			, 1, 56
			);
		}
		
		// Any dateMode other than 0, 1 or 2 adds no state or date filter at all.
		switch (dateMode) {
		case 0:
			op.addText(""
				+ "AND DS_Orders.fstate = ? "
			, 7
			);
			break;
		case 1:
			// In this mode the order must also have an empty or null DocID.
			op.addText(""
				+ "AND DS_Orders.fstate in (?, ?, ?) "
				+ "AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) "
			, 5, 7, 15
			);
			break;
		case 2:
			op.addText(""
				+ "AND DS_Orders.fstate in (?, ?, ?) "
				+ "AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 "
			, 5, 7, 15, DateUtils.nowDate()
			);
			break;
		default:
			break;
		}
		
		// Any dimenMode other than 0, 1 or 2 leaves the sum unfiltered by client, hierarchy or
		// legal entity.
		switch (dimenMode) {
		case 0:
			op.addText(""
				+ "AND DS_Faces.fID = ? "
			, dimenId
			);
			break;
		case 1:
			op.addText(""
				+ "AND DS_Faces.fhID = ? "
			, dimenId
			);
			break;
		case 2:
			op.addText(""
				+ "AND DS_Orders.fjpID = ? "
			, dimenId
			);
			break;
		default:
			break;
		}

		return op;
	}

	public static DbOperation getDocumentAttributeAccessibilityConditions() {
		
		// BeginDate is inclusive and EndDate exclusive. Both are checked against the same moment,
		// passed twice.
		DbOperation op = new DbOperation("" 
			+ "SELECT ID, Priority "		
			+ "FROM DS_SalesRules "
			+ "WHERE TypeID = ? "
			+ "AND BeginDate <= ? "
			+ "AND EndDate > ? "
			+ "ORDER BY Priority DESC"
		, 40000115 
		, DateUtils.now(), DateUtils.now()
		);

		return op;
	}
	
	public static DbOperation getConditionObjects(int id) {
		DbOperation op = new DbOperation(
			"SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault "
			+ "FROM DS_SalesRulesObjects "
			+ "WHERE RuleID = ? AND ObjDictID = ?"
		, id, 10
		);
		
		return op;		
	}
	
	/**
	 * valueTypes and valueIds are read pairwise by index, so valueIds needs at least as many
	 * entries as valueTypes. valueTypes must not be empty, or the WHERE below is left with no
	 * condition and the IN list is empty.
	 */
	public static DbOperation getDiscountRules(boolean presetValueRules, 
			ArrayList<Integer> valueTypes, ArrayList<Integer> valueIds) {
		return getDiscountRules(presetValueRules, valueTypes, valueIds, null, null);
	}

	/**
	 * As above; ownerDistId keeps only the rules of that distributor (DS_SalesRules_Server), null
	 * keeps all; date selects the rules valid at that date, null at the current moment.
	 */
	public static DbOperation getDiscountRules(boolean presetValueRules, 
			ArrayList<Integer> valueTypes, ArrayList<Integer> valueIds, Integer ownerDistId, Date date) {
		
		// Evaluated is 1 when every condition of the rule (c1) found a counterpart among the
		// conditions tied to the given types (c2), and 0 otherwise.
		// Type picks DiscountRule (TYPE 0) in DiscountConditionMapper; group rules (flag 64) are
		// left out below.
		DbOperation op = new DbOperation(
	 		"SELECT "
			+ "    ? AS Type, "
			+ "    DS_Salesrules.ID AS ID, "
			+ "    DS_Salesrules.Comment AS Comment, "
			+ "    DS_Salesrules.Priority AS Priority, "
			+ "    DS_Salesrules.Flags AS Flags, "
			+ "    (CASE WHEN Groups.ID IS NULL THEN -1 ELSE Groups.ID END) AS GroupID, "
			+ "    (CASE WHEN Groups.Priority IS NULL THEN ds_salesrules.Priority ELSE Groups.Priority END) AS GroupPriority, "
			+ "    (CASE WHEN Groups.Flags IS NULL THEN ds_salesrules.Flags ELSE Groups.Flags END) AS GroupFlags, "
			+ "    Rules.Evaluated "
			+ "FROM DS_Salesrules "
			+ "INNER JOIN ("
			
			// Нам нужно получить группы правил и отдельные правила, которые 
			// подходят по условиям, учитывая номенклатурные справочники, в рамках
			// одной группы. Для этого выбираем счетчик условий тех правил, которые
			// удовлетворяют условиям, и сравниваем с общим количеством условий.
			
			// Считаем все условия для каждого правила...
			+ " SELECT ID, COUNT(c1.TypeID) = COUNT(c2.TypeID) AS Evaluated from DS_SalesRules "
			+ "LEFT JOIN DS_SalesRulesConditions AS c1 "
			+ "ON DS_SalesRules.ID = c1.RuleID "
			, 0);
		// ...и выбираем данные, которые обладают условиями
		op.addText("LEFT JOIN (");
		op.addText(" SELECT * from DS_SalesRulesConditions srd WHERE ");
		// Учитываем все условия типов с одним и разными значениями параметров,
		// отсюда непонятности с синтаксисом выборки
		
		for (int i = 0; i < valueTypes.size();++i) {
			// Each pair becomes one bracketed condition, and OR goes only between pairs. Two pairs
			// give "(..) OR (..)".
			op.addText("(srd.TypeID = ? AND srd.ObjID = ?)", valueTypes.get(i), valueIds.get(i));
			if (i != valueTypes.size() - 1)
				op.addText(" OR ");
			
		}
			
		// Only conditions of Type 0 without flag bit 1 set are matched here. The same two values
		// are bound again in the next join.
		op.addText(// Учитываем правила, подходящие всем условиям
			") AS c3 ON c1.RuleID = c3.RuleID "
			+ "AND c1.typeID = c3.typeID "
			+ "AND c1.Type = c3.Type AND c1.Type = ? "
			+ "AND c1.Flags = c3.Flags "
			+ "AND c1.Flags & ? = 0 "
			, 0, 1
		);
		
		op.addText(// Учитываем все условия для всех типов
			"LEFT JOIN DS_SalesRulesConditions AS c2 "
			+ "ON DS_SalesRules.ID = c2.RuleID "
			+ "AND c1.Type = c2.Type AND c1.Type = ? "
			+ "AND c1.Flags = c2.Flags "
			+ "AND c1.Flags & ? = 0 "
			, 0, 1
		);

		// c2 is limited to the supplied types. This is why a rule with a condition on some other
		// type ends up with fewer c2 than c1 rows.
		op.addIn("AND c2.TypeID ", valueTypes);
			
		// A rule qualifies when every c2 condition matched a supplied value (c2 = c3 counts).
		// Rules of type 40000071 with flag 64 set are skipped. presetValueRules switches between
		// ValueTypeID = 3 and <> 3.
		op.addText(
			"WHERE DS_SalesRules.TypeID = ? "
			+ "AND (DS_SalesRules.Flags & ? = 0) "
			+ "AND DS_SalesRules.ValueTypeID "
			+ (presetValueRules ? " = ? " : " <> ? ")
			, 40000071, 64, 3);
		// Правило должно быть действительным
		if (date == null)
			op.addText("AND DS_SalesRules.BeginDate <= julianday() "
			+ "AND DS_SalesRules.EndDate > julianday() ");
		else
			op.addText("AND DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ? ", date, date);
		if (ownerDistId != null)
			op.addText("AND DS_SalesRules.ID IN (SELECT srID FROM DS_SalesRules_Server WHERE OwnerDistId = ?) ", ownerDistId);
		op.addText(
			// Группируем правила друг под другом
			"GROUP BY  DS_Salesrules.ID "
			// Пропускаем все условия, кроме тех, к которым проверяем
			+ "HAVING COUNT(c2.TypeID) == COUNT(c3.TypeID) "
			// c порядке следования добавляем правила, не имеющие условий
			+ "AND COUNT(c1.TypeID) >= COUNT(c2.TypeID) "
			// Закрываем внутреннюю скобку
			+ ") "
			// Выбираем нужные данные для правил И групп правил 
			+ "as Rules "
			// Соединяем по столбцу id
			+ "ON DS_Salesrules.id = Rules.id "
			+ "LEFT JOIN DS_SalesRules AS Groups "
			+ "ON Groups.ID = DS_SalesRules.FatherSrID "
			+ "ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC");
		
		return op;
	}
	
	public static DbOperation getRuleConditions(int ruleId) {
		// av is joined only when flag bit 1 marks the condition's ObjID as an attribute value.
		// Otherwise AttrID comes back null.
		DbOperation op = new DbOperation(
			"SELECT "
			+ "src.Type, " 	//0 тип условия
			+ "src.TypeID, " 	//1 ID справочника
			+ "src.Flags, " 	//2 флаги условия
			+ "av.AttrID, " 	//3 ID справочника атрибутов, если поле является атрибутом объекта
			+ "src.ObjID, " 	//4 ID параметра (товар или атрибут)
			+ "src.Value, " 	//5 значение константа
			+ "src.HistoryType, " //6 Тип условия на периоде
			+ "src.HistoryValue, " //7 Количество периодов
			+ "sr.BeginDate as RuleStartDate " //8 дата начала действия правила
			
			+ "FROM DS_SalesRulesConditions src "
			// Выбираем тип значения условия ...
			+ "LEFT JOIN DS_AttributesValues av "
			// ... если это атрибут
			+ "ON (src.Flags & ?) <> 0 "
			+ "AND av.AttrValueID = src.ObjID "
			+ "LEFT JOIN DS_SalesRules sr "
			+ "ON sr.ID = src.RuleID "
			+ "WHERE src.RuleID = ? "
			+ "ORDER BY src.Type, src.TypeID"
		,1 
		,ruleId 
		);	
		
		return op;
	}
	
	public static DbOperation getDiscountValues(int ruleId) {
		DbOperation op = new DbOperation(
				"SELECT " +
					"\tDS_SalesRules.ValueTypeID AS ValueTypeID, " +
					"\tDS_SalesRules.Flags AS Flags, " +
					"\tDS_SalesRulesObjects.ObjDictID, " +
					"\tDS_SalesRulesObjects.ObjID, " +
					"\tDS_SalesRulesObjects.ValueMin, " +
					"\tDS_SalesRulesObjects.ValueMax, " +
					"\tDS_SalesRulesObjects.ValueDefault " +
					"FROM DS_SalesRulesObjects " +
					"INNER JOIN DS_SalesRules " +
					"ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
					"WHERE DS_SalesRulesObjects.RuleID = ? "
				, ruleId
		);
				
		
		return op;
	}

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
        return getProductVisualAttributes(IGroupEqAttrID, fid, Attributes.ID.ATTR_COLOR_ATTRIBUTE_VALUES);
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

	static public DbOperation getTradeConditions(int salesRuleType) {

		// now() is bound twice, once per placeholder. A rule is active on the half-open range
		// [BeginDate, EndDate). Higher Priority comes first.
		return new DbOperation(
			"SELECT 	DS_SalesRules.ID, 	DS_SalesRules.Comment, 	DS_SalesRules.Priority, " +
			" DS_SalesRules.Flags" +
			" FROM DS_SalesRules" +
			" WHERE TypeID = ? AND BeginDate <= ? AND EndDate > ?" +
			" ORDER BY Priority DESC", salesRuleType, DateUtils.now(), DateUtils.now()
		);
	}

	static public DbOperation getPrintFormTypesFor(int printFormTypeDictId, int salesRuleId) {
		return new DbOperation(
		"SELECT " +
			" ObjDictID, " +
			" ObjID, " +
			" ValueMin, " +
			" ValueMax, " +
			" ValueDefault, " +
			" DS_Attributes.AttrShortName AS PropertyName" +
		" FROM DS_SalesRulesObjects INNER JOIN DS_Attributes ON DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID" +
		" WHERE RuleID = ? AND ObjDictID = ?", salesRuleId, printFormTypeDictId
		);
	}

	static public DbOperation getPrintFormPropertiesFor(int printFormValueDictId, int printFormTypeDictId, int salesRuleId) {
		return new DbOperation(
				"SELECT " +
				" ObjDictID, " +
				" ObjID, " +
				" ValueMin, " +
				" ValueMax, " +
				" ValueDefault, " +
				" CASE ObjDictID " +
				"  WHEN " + printFormValueDictId + " THEN DS_AttributesValues.AttrValueShortName " +
				"  WHEN " + printFormTypeDictId +  " THEN DS_Attributes.AttrShortName " +
				" END AS PropertyName" +
				" FROM DS_SalesRulesObjects" +
				" LEFT JOIN ( " +
				"	SELECT " +
				"		RuleID AS srID, " +
				"		ObjID AS ID " +
				"	FROM DS_SalesRulesObjects " +
				"	INNER JOIN DS_Attributes ON DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID " +
				"	WHERE RuleId = ? AND ObjDictId = ? " +
				") AS PrintFormType ON PrintFormType.srID = RuleID" +
				" LEFT JOIN DS_AttributesValues ON " +
				"	DS_AttributesValues.AttrID = PrintFormType.ID AND " +
				"	DS_AttributesValues.AttrValueID = DS_SalesRulesObjects.ObjID" +
				" LEFT JOIN DS_Attributes ON " +
				"	DS_Attributes.AttrID = DS_SalesRulesObjects.ObjID" +
				" WHERE RuleID = ?" +
				" ORDER BY ObjDictID DESC"
				, salesRuleId, printFormTypeDictId, salesRuleId );
	}
	/**
	 * Получить шаблон печатной формы
	 * @param printFormTypeId вид печатной формы (AttrID)
	 * @param printFormKindId подвид печатной формы (AttrValueID)
	 * @return Операция чтения
	 */
	static public DbOperation getPrintFormTemplate(int printFormTypeId, int printFormKindId) {
		return new DbOperation(	"SELECT FormTemplate FROM DS_PrintForms WHERE AttrId = ? AND AttrValueID = ?",
				printFormTypeId, printFormKindId);
	}

	/**
	 * Получить доступные печатные формы для заказа или торгового действия
	 *
	 * @param printFormTypeDictId id справочника видов печатных фрм
	 * @param printFormKindDictId id справочника подвидов печатных фрм
	 * @param salesRuleTypeId id типа заказа
	 * @return Операция чтения
	 *
	 */
	static public DbOperation getAvailablePrintForms(int printFormTypeDictId,
										  int printFormKindDictId,
										  int salesRuleTypeId) {
		return new DbOperation(
				"SELECT " +
				" DS_AttributesValues.AttrID, " +
				" DS_Attributes.AttrShortName, " +
				" DS_AttributesValues.AttrValueID, " +
				" DS_AttributesValues.AttrValueShortName, " +
				" count(sr.id)" +
				" FROM DS_AttributesValues" +
				" INNER JOIN DS_PrintForms ON " +
				" DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
				" DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID" +
				" left join ds_salesrulesobjects as sro10 on sro10.objdictid = ? and sro10.objid = DS_AttributesValues.AttrID" +
				" left join ds_salesrulesobjects as sro5 on sro5.objdictid = ? and sro5.objid = DS_AttributesValues.AttrValueID and sro5.ruleid = sro10.ruleid" +
				" left join ds_salesrules as sr on sr.id = sro5.ruleid and sr.typeid = ?" +
				" INNER JOIN DS_Attributes ON DS_AttributesValues.AttrID = DS_Attributes.AttrID" +
				" WHERE DS_AttributesValues.SystemFlag = 0" +
				" group by DS_AttributesValues.AttrID," +
						" DS_Attributes.AttrShortName," +
						" DS_AttributesValues.AttrValueID," +
						" DS_AttributesValues.AttrValueShortName" +
				" having count(sr.id) = 0 ",
				printFormTypeDictId, printFormKindDictId, salesRuleTypeId);
	}

	/**
	 * Получить платеж для заказа
	 *
	 * @param salesRuleId id торгового действия
	 * @param documentId MasterFID документа
	 * @return Операция чтения
	 *
	 */
	static public DbOperation getPaymentFor(int salesRuleId, int documentId) {
		// Only orders of the bound ordType, in one of the three listed states, that point back to
		// this rule and document are returned.
		return new DbOperation(
				"SELECT orID, MasterFID FROM DS_Orders " +
				"WHERE ordType = ? AND MasterOrderID = ? AND MasterDocMasterFID = ? AND fState IN (?, ?, ?)",
				56,
				salesRuleId,
				documentId,
				7,
				5,
				15
		);
	}
	
	/**
	 * Получить список загруженных печатных форм
	 * @return Операция чтения
	 */
	static public DbOperation getLoadedPrintForms() {
		return new DbOperation(
			"SELECT DS_PrintForms.AttrID, DS_Attributes.AttrShortName, DS_PrintForms.AttrValueID, DS_AttributesValues.AttrValueShortName " +
			"FROM DS_PrintForms " +
			"INNER JOIN DS_Attributes ON " +
			" DS_PrintForms.AttrID = DS_Attributes.AttrID " +
			"INNER JOIN DS_AttributesValues ON " +
			" DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
			" DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
			"WHERE DS_AttributesValues.SystemFlag = 0 "
		);
	}
	
	/**
	 * Получить подвиды печатных форм для вида печатной формы
	 * @param printFormAttrValDictId
	 * 			Вид печатной формы (DictID)
	 * @param printFormKindAttrId
	 * 			Подвид печатной формы (AttrID)
	 * @return Операция чтения
	 */
	static public DbOperation getPrintFormKindsForType(
			int printFormAttrValDictId, int printFormKindAttrId) {
		
		return new DbOperation(
			"SELECT DS_PrintForms.AttrValueID AS ObjID, " + printFormAttrValDictId + " AS ObjDictID, DS_AttributesValues.AttrValueShortName AS PropertyName, 0.0 AS ValueMin, 0.0 AS ValueMax, 0.0 AS ValueDefault " +
			"FROM DS_PrintForms " +
			"INNER JOIN DS_Attributes ON " +
			" DS_PrintForms.AttrID = DS_Attributes.AttrID " +
			"INNER JOIN DS_AttributesValues ON " +
			" DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
			" DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
			"WHERE DS_PrintForms.AttrID = ? AND DS_AttributesValues.SystemFlag = 0 ", printFormKindAttrId);
	}

	/** 
	 * Получить объёмы продаж клиента по позиции фирмы по датам предыдущих посещений.
	 *
	 * @param fid 				   	Внутренний код клиента 								
	 * @param masterFID 		  	Внутренний код фирмы
	 * @param iid 			     	Идентификатор позиции
	 * @param maxcount 			  	Количество посещений
	 * @param needOrder 		 	Сортировка по возрастанию даты (true) или по убыванию (false)
	 * @param checkLoadStatus	  	Если true, записи за текущую дату не учитываются
	 *
	 * @return - кортеж, <sales.vDate=[sales.Amount]>
	 */		
	static public DbOperation getLastOrderAmounts(int fid, int masterFID, int iid, int maxcount, boolean needOrder, boolean checkLoadStatus) {
		String query = 
			" SELECT "+
			"Visits.vDate, " +
			"SUM(DS_Orders_Items.Amount) AS Amount, "+
			"count(DS_Orders.orId) AS OrderCount "+
			" FROM "+
			"(SELECT vDate, fid, masterfid FROM DS_merPointsVisits WHERE "+
			"  DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? AND (CAST((vDate - ? ) AS INT) <> 0)  ORDER BY DS_merPointsVisits.vDate DESC LIMIT " + maxcount + " ) AS Visits "+
			"LEFT JOIN DS_Orders ON " +
			" DS_Orders.fid2 = Visits.fid AND DS_Orders.masterfid = Visits.masterfid AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?, ?) AND CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 "+
			" LEFT JOIN DS_Orders_Items ON " +
			" DS_Orders.orId = DS_Orders_Items.orId AND DS_Orders.masterFId = DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ? " +
			" GROUP BY Visits.vDate ORDER BY Visits.vDate "	+ (needOrder?"ASC":"DESC");
		
		// Arguments must follow placeholder order: the visit filter (fid, masterFID, date), then
		// the order join (ordType, three excluded states), then iid for the item join. A visit
		// with no matching order still returns one row, with Amount null and OrderCount 0.
		return new DbOperation(query, 
				fid, masterFID, checkLoadStatus? DateUtils.nowDate(): 0, 0,
				8, 2, 13, iid);		
	}
	
	/**
	 * Получить объёмы продаж клиента по позиции фирмы по датам предыдущих посещений.
	 * Чтение из документов за период.
	 *
	 * @param fid 				   	Внутренний код клиента 								
	 * @param masterFID 		  	Внутренний код фирмы
	 * @param iid 			     	Идентификатор позиции
	 * @param maxcount 			  	Количество документов
	 * @param needOrder 		 	Сортировка по возрастанию даты (true) или по убыванию (false)
	 * @param checkLoadStatus	  	Если true, документы за текущую дату не учитываются
	 *
	 * @return - кортеж, <sales.orDate=[sales.Amount]>
	 */		
	static public DbOperation getLastOrderAmountsDoc(int fid, int masterFID, int iid, int maxcount, boolean needOrder, boolean checkLoadStatus) {
		String query = 
			"SELECT DS_Orders.orID, " +
			"SUM(DS_Orders_Items.Amount) AS Amount " +
			"FROM DS_Orders " +
			"LEFT JOIN DS_Orders_Items ON DS_Orders.orId = DS_Orders_Items.orId " +
			"AND DS_Orders.masterFID = DS_Orders_Items.masterFID " +
			"WHERE DS_Orders.fid2 = ? AND DS_Orders.masterFID = ? " +
			"AND DS_Orders_Items.iID = ? " +
			"AND (CAST((DS_Orders.orDate - ?) AS INT) <> 0) " +
			"AND DS_Orders.ordType = ? " +
			"AND DS_Orders.fState NOT IN (?, ?, ?) " +
			"GROUP BY DS_Orders.orID " +
			"ORDER BY DS_Orders.orDate " + (needOrder?"ASC":"DESC") + " LIMIT ?;";

		// Here LIMIT is a bound parameter, so maxcount goes last. The item join is also forced by
		// the WHERE on iID, so documents without this item are left out instead of returning null
		// amounts.
		return new DbOperation(query,
				fid,
				masterFID,
				iid,
				checkLoadStatus? DateUtils.nowDate(): 0,
				0,
				8,
				2,
				13,
				maxcount);
	}

	/**
	 * 
	 * Получение информации о доступном количестве товара сгруппированной по дням
	 * за предыдущие посещения торговой точки для клиента и конкретной фирмы конкретного вида.
	 * Предоставление информации о загруженности учёта остатков и сбор остатков
	 * 
	 * @param fid      			- клиент
	 * @param masterFID 		- поставщик
	 * @param iid 				- идентификатор позиции
	 * @param maxcount			- количество посещений
	 * @param needOrder			- сортировка по возрастанию даты (true) или по убыванию (false)
	 * @param checkLoadStatus	- если true, записи за текущую дату не учитываются
	 * 
	 * @return - Значение количества, значение доступности, количество документов
	 */
	static public DbOperation getDistAmounts(int fid, int masterFID, int iid, int amAttrValID, int avAttrValID, int avAttrID, int maxcount, boolean needOrder, boolean checkLoadStatus){
		String query = 
			" SELECT vDate, "+
			"Amount.AttrText AS Amount, "+
			"Availability.AttrText AS Availability , "+
			"count(DS_Orders.orId) AS OrderCount, " +
			"AttrValues.SystemFlag AS Enumerable " +
			" FROM " +
			" (SELECT vDate, fid, masterfid "+
			" FROM DS_merPointsVisits "+
			" WHERE DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? "+
			" AND (CAST((vDate - ?) AS INT) <> 0)  ORDER BY DS_merPointsVisits.vDate DESC LIMIT " + maxcount + " ) AS Visits "+
			" LEFT JOIN DS_Orders "+
			" ON DS_Orders.fid2 = Visits.fid AND "+
			" DS_Orders.masterfid = Visits.masterfid AND "+
			" DS_Orders.ordType = ? AND "+
			" DS_Orders.fState NOT IN (?, ?) AND "+
			" CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 "+
			" LEFT JOIN DS_Orders_Objects_Attributes AS Amount ON "+
			" Amount.orID = DS_Orders.orID AND "+
			" Amount.masterFID = DS_Orders.masterFID AND "+
			" Amount.DictID = ? AND "+
			" Amount.ID = ? AND "+
			" Amount.AttrID = ? "+
			" LEFT JOIN DS_Orders_Objects_Attributes AS Availability ON "+
			" Availability.orID = DS_Orders.orID AND "+
			" Availability.masterFID = DS_Orders.masterFID AND "+
			" Availability.DictID = ? AND "+
			" Availability.ID =  ? AND "+
			" Availability.AttrID = ? "+
			" LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable "+
			" ON  Enumerable.orID = DS_Orders.orID "+
			" AND  Enumerable.masterFID = DS_Orders.masterFID AND  Enumerable.DictID = ? "+
			" AND  Enumerable.ID =  ? AND  Enumerable.AttrID = ? " +
			" LEFT JOIN DS_AttributesValues AttrValues ON AttrValues.AttrID = Enumerable.AttrID " +
			" AND AttrValues.AttrValueID = Enumerable.AttrValueID " +
			" GROUP BY vDate " +					
			" ORDER BY vDate " + (needOrder?"ASC":"DESC");
		
		// The order of values mirrors the SQL: visit filter, order join (ordType plus two excluded
		// states), then three (DictID, ID, AttrID) triples for Amount, Availability and
		// Enumerable. All three triples use DictID 1 and the same iid. Only the AttrID differs.
		return new DbOperation(query,
			fid,
			masterFID,
			checkLoadStatus? DateUtils.nowDate(): 0,
			201,
			14,
			13,
			1,	// + Amount
			iid,
			amAttrValID,
			1,	// + Availability
			iid,
			avAttrValID,
			1,	// + Enumerable
			iid,
			avAttrID
		);
	}

	/**
	 * 
	 * Получение информации о доступном количестве товара сгруппированной по дням
	 * за предыдущие посещения торговой точки для клиента и конкретной фирмы конкретного вида.
	 * Предоставление информации о загруженности учёта остатков и сбор остатков.
	 * Чтение из документов за период.
	 * 
	 * @param fid      			- клиент
	 * @param masterFID 		- поставщик
	 * @param iid 				- идентификатор позиции
	 * @param maxCount			- количество документов
	 * @param needOrder			- сортировка по возрастанию даты (true) или по убыванию (false)
	 * @param checkLoadStatus	- если true, документы за текущую дату не учитываются
	 * 
	 * @return - Значение количества, значение доступности, количество документов
	 */
	static public DbOperation getDistAmountsDoc(int fid, int masterFID, int iid, int amAttrValID, int avAttrValID, int avAttrID, int maxCount,
										 boolean needOrder, boolean checkLoadStatus) {
		String query =
			"SELECT DS_Orders.orID, Amount.AttrText AS Amount, Availability.AttrText AS Availability,"
					+ " AttrValues.SystemFlag AS Enumerable"
					+ " FROM DS_Orders LEFT JOIN DS_Orders_Objects_Attributes AS Amount ON Amount.orID = DS_Orders.orID AND"
					+ " Amount.masterFID = DS_Orders.masterFID AND Amount.DictID = ? AND Amount.ID = ? AND Amount.AttrID = ?"
					+ " LEFT JOIN DS_Orders_Objects_Attributes AS Availability ON Availability.orID = DS_Orders.orID AND"
					+ " Availability.masterFID = DS_Orders.masterFID AND Availability.DictID = ? AND Availability.ID = ? AND"
					+ " Availability.AttrID = ?"
					+ " LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable ON  Enumerable.orID = DS_Orders.orID AND "
					+ " Enumerable.masterFID = DS_Orders.masterFID AND  Enumerable.DictID = ? AND  Enumerable.ID = ?"
					+ " AND Enumerable.AttrID = ? LEFT JOIN DS_AttributesValues AttrValues ON AttrValues.AttrID = Enumerable.AttrID"
					+ " AND AttrValues.AttrValueID = Enumerable.AttrValueID WHERE (CAST((orDate - ?) AS INT) <> 0) AND"
					+ " DS_Orders.fid2 = ? AND DS_Orders.masterFID = ? AND DS_Orders.ordType = ? AND"
					+ " DS_Orders.fState NOT IN (?, ?) GROUP BY DS_Orders.orID ORDER BY DS_Orders.orDate"
					+ (needOrder ? " ASC" : " DESC") + " LIMIT ?;";

		// The join placeholders come before the WHERE ones here, so the three attribute triples
		// are bound first and the filter values after them. Moving any block in the SQL means
		// reordering these arguments to match.
		return new DbOperation(query,
				1,    // + Amount
				iid,
				amAttrValID,
				1,    // + Availability
				iid,
				avAttrValID,
				1,    // + Enumerable
				iid,
				avAttrID,
				checkLoadStatus ? DateUtils.nowDate() : 0,
				fid,
				masterFID,
				201,
				14,
				13,
				maxCount);
	}

	/**
	 * Выбор списочного состава для рекомендованного товара 1,5
	 */
	static public DbOperation getItemsForRecommendedOneAndAHalf(int masterFid, int client, String attrs) {
		String query = "SELECT "
					 + " DS_FacesItems.dictID AS DictID, "
					 + " DS_FacesItems.ID AS ID, "
					 + " DS_FacesItems.iAmount AS Amount, "
					 + " DS_FacesItems.ParaText AS Text, "
					 + " DS_FacesItems.iPrice AS Price, "
					 + " Results.Value AS Stock"
					 + " FROM DS_FacesItems "
					 + " LEFT JOIN ("
					 + "   SELECT "
					 + "     docs.fid2 AS ClientID,"
					 + "     items.DictId AS DictID,"
					 + "     items.Id AS ItemID,"
					 + "     SUM(CAST(items.AttrText AS REAL)) AS Value" 
					 + "     FROM DS_Orders AS docs"
					 + "   INNER JOIN DS_Orders_Objects_Attributes AS items" 
					 + "      ON docs.masterFID = items.MasterFID"
					 + "      AND docs.masterFID = ?"
					 + "      AND docs.orId = items.orID"
					 + "      AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1 "	// 1 день
					 + "      AND docs.fID2 = ?"
					 + "      AND items.AttrId IN( " + attrs + ")" 
					 + "      AND docs.fState NOT IN (?, ?) GROUP BY Id"
					 + " ) AS Results ON DS_FacesItems.fID = Results.ClientID" 
					 + " AND DS_FacesItems.DictID = Results.DictID"
					 + " AND DS_FacesItems.ID = Results.ItemID"
					 + " WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?" 
					 + " ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ";
		
		// client is bound twice: once for the document filter inside the subquery and once for
		// DS_FacesItems.fID outside. Rows with no matching documents keep a null Stock.
		return new DbOperation(query,
				masterFid,
				DateUtils.nowDate(),
				client,
				14,
				13,
				client,
				1
		);
	}

	static public DbOperation getDocumentItems(int docType, int dictValue, int attr, Integer[] items) {
		DbOperation op = new DbOperation("SELECT DS_ObjectsAttributes.DictID, DS_ObjectsAttributes.ID" +
				" FROM DS_ObjectsAttributes" +
				" INNER JOIN DS_merObjects ON DS_merObjects.DictID = DS_ObjectsAttributes.DictID and DS_merObjects.ID = DS_ObjectsAttributes.ID" +
				" WHERE DS_merObjects.merTypeID = ? AND AttrID = ?", docType, attr);
		// The IN clause and the state filter are appended after the WHERE, so each fragment starts
		// with AND. Their order has to follow the order of the placeholders already bound.
		op.addIn("AND AttrValueID", items);
		op.addText("AND State NOT IN (?, ?) ", 14, 13);
		return op;
	}

	static public DbOperation getAmountsForMoneyback(int salesRuleId, int regionDocId, int currentOrderId, int currentMasterFId) {
		DbOperation op = new DbOperation("SELECT DS_Orders_Items.iID, SUM(DS_Orders_Items.Amount)" +
				" FROM DS_Orders_Items" +
				" INNER JOIN DS_Orders ON DS_Orders_Items.orID = DS_Orders.orID AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID" +
				" WHERE DS_Orders.OrdType = ? AND DS_Orders.fState IN (?, ?, ?) AND DS_Orders.MasterOrderID = ? AND DS_Orders.MasterDocMasterfID = ? ",
				12, 5, 15, 7, salesRuleId,
				regionDocId);
		// A currentOrderId of 0 means there is no current order to exclude. Otherwise that order's
		// own amounts are left out of the sums.
		if(currentOrderId !=0)
			op.addText("AND NOT (DS_Orders.orID = ? AND DS_Orders.MasterFID = ?) ", currentOrderId, currentMasterFId);
		// GROUP BY is appended last, because the optional filter has to stay inside the WHERE.
		op.addText("GROUP BY DS_Orders_Items.iID");
		return op;
	}

	static public DbOperation getMerchReqObjectsAttributesValues(int id) {
		return new DbOperation(
				"SELECT AttrText FROM DS_ObjectsAttributes WHERE AttrID = ? AND DictID = ? AND ID = ?",
				1128, 9, id);
	}

	static public DbOperation getAttrIdByAttrValueId(int attrValueId) {
		return new DbOperation(
				"SELECT AttrID FROM DS_AttributesValues WHERE AttrValueID=?",
				attrValueId);
	}

	public static DbOperation getDuplicatesProducts() {
		// Returns ids that occur more than once in tree 1, with their occurrence count.
		return new DbOperation(" SELECT id, count(id) AS cnt " +
				" FROM ds_forest WHERE treeid = 1 " +
				" GROUP BY id " +
				" HAVING cnt > 1 ");
	}

	public static DbOperation getModules() {
		return new DbOperation(
				" SELECT AttrValueId as Mask, AttrValueName as Name " +
				" FROM ds_attributesvalues " +
				" WHERE AttrId = ? ORDER BY SystemFlag ASC", 1367);
	}
	
	public static DbOperation getMerchAttributesForDocType(int docType) {
		return new DbOperation(
				" SELECT DS_Attributes.AttrID, DS_Attributes.AttrName, "
				+ "DS_Attributes.AttrTypeID FROM DS_Attributes "
				+ "INNER JOIN DS_DocTypesAttributes ON "
				+ "DS_DocTypesAttributes.AttrID = "
				+ "DS_Attributes.attrID WHERE DS_DocTypesAttributes.DocTypeID = "
				+ "? AND DS_Attributes.AttrSystemFlag & ? ORDER BY DS_Attributes.Sort, "
				+ "DS_Attributes.attrName", docType, 
				65536);
	}
	
	public static DbOperation getObjectsAttributes(int facesFId, int itemFId, int dictValueID, int facesDictId) {
		return new DbOperation(
				"SELECT DS_Orders.orID, DS_Orders.orDate, DS_Orders_Objects_Attributes.dictID," +
				" DS_Orders_Objects_Attributes.id, DS_Orders_Objects_Attributes.attrID, DS_Orders_Objects_Attributes.AttrText" +
				" FROM DS_Orders_Objects_Attributes" +
				" INNER JOIN DS_Attributes ON DS_Orders_Objects_Attributes.AttrID = DS_Attributes.AttrID" +
				" INNER JOIN DS_Orders ON DS_Orders_Objects_Attributes.orID = DS_Orders.orID" +
				" AND DS_Orders_Objects_Attributes.masterFID = DS_Orders.MasterFID" +
				" WHERE DS_Orders.fID2 = ? AND DS_Orders.MasterFID = ? AND DS_Orders.OrdType = ?" +
				" AND DS_Orders_Objects_Attributes.id = ? ORDER BY DS_Orders.orDate DESC",
				facesFId, itemFId, dictValueID, facesDictId);
	}

    /**
     * Builds the event list query. Parameters equal to -1 are skipped; placeholders are bound in
     * the order text is appended, so clause order must match the argument order.
     */
    public static DbOperation getEvents(Date beginDate, Date endDate,
            int clientId, int eventStatus, int altEventStatus,
            ArrayList<Integer> masterFids, int attrId, int attrValue){
        Date today = DateUtils.nowDate();
        Date todayEnd = DateUtils.dateEnd(today);
        int agentId = Persons.getAgentId();
        // EditedToday is 1 when the agent left a history comment or a file on the event today; the
        // date and state limits sit in the ON clauses, so events with no such rows still appear
        // with 0.
        DbOperation db = new DbOperation(
        		"SELECT DS_Events.*,"
                + " DS_EventsCalendar.CalendarId,"
                + " DS_EventsCalendar.InCalendarId,"
                + " (case when (h.CommentDate IS NULL AND f.FileDate IS NULL) then 0 else 1 end) AS EditedToday"
                + " FROM DS_Events"
                + " LEFT JOIN DS_EventsCalendar ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid"
                + " LEFT JOIN DS_Events_History h ON h.AuthorId = DS_Events.AuthorId "
                + " AND h.EventId = DS_Events.EvID "
                + " AND h.CommentDate >= ? AND h.CommentDate <= ? "
                + " AND h.State NOT IN (?, ?)"
                + " AND h.MasterFid = ?"
                + " LEFT JOIN DS_EventsFiles f ON f.EventId = DS_Events.EvID "
                + " AND f.FileDate >= ? AND f.FileDate <= ? "
                + " AND f.State NOT IN (?, ?)"
                + " AND f.Fid = ?"
                + " "
                ,
                                today, 
                                todayEnd, 
                                13, 
                                14,
                                agentId,
                                today, 
                                todayEnd, 
                                13, 
                                14,
                                agentId);
        
        
        // The attribute join must be added before WHERE; it drops events whose client lacks the
        // attribute, and attrValue narrows it further only when attrId is set.
        if (attrId != -1){
            db.addText("INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.fID = DS_Events.EvClientID "
            		+ "AND DS_FacesAttributes.AttrID = ? ",
            attrId);
            if (attrValue != -1)
	           	db.addText("AND DS_FacesAttributes.AttrValueID = ? ",
	           	attrValue);
        }
        
        db.addText(
                "WHERE DS_Events.State NOT IN (?, ?)",
                13, 14);

        // Client id 0 is turned into a filter on -1 rather than dropped; -1 means no client filter
        // at all.
        if (clientId == 0) {
            db.addText("AND EvClientID = ? ", -1);
        } else if (clientId != -1) {
            db.addText("AND EvClientID = ? ", clientId);
        }

        if (eventStatus != -1) {
            db.addText("AND EvStatus = ? ", eventStatus);
        }

        // The date filter keeps events whose span overlaps [beginDate, endDate]: begin inside, end
        // inside, or span covering the whole range. When altEventStatus is set, events with that
        // status pass regardless of dates.
        if (beginDate != null && endDate != null) {
            db.addText("AND (");

            // The extra "OR (" opened here must be closed by the matching check below, so both
            // checks have to test the same condition.
            if (altEventStatus != -1) {
                db.addText("EvStatus = ? OR (", altEventStatus);
            }

            db.addText("(EvBeginDate >= ? AND EvBeginDate <= ?) OR ",
                    beginDate, endDate);
            db.addText("(EvEndDate >= ? AND EvEndDate <= ?) OR ",
                    beginDate, endDate);
            db.addText("(EvBeginDate <= ? AND EvEndDate >= ?)",
                    beginDate, endDate);

            if (altEventStatus != -1) {
                db.addText(")");
            }
            db.addText(")");
        }

        // Events with MasterFID -1 are always kept alongside the listed ones; an empty or null
        // list adds no MasterFID filter.
        if ((masterFids != null) && !masterFids.isEmpty()){
            db.addIn("AND ( DS_Events.MasterFID ", masterFids);
            db.addText(" OR DS_Events.MasterFID = -1 " );
            db.addText(")");
        }
        // Grouping by author and event id collapses the extra rows the history and file joins can
        // produce for one event.
        db.addText(" GROUP BY DS_Events.AuthorId, DS_Events.EvId ORDER BY DS_Events.EvID");

        return db;
    }
    
    /**
     * Counts obligatory events with the given status that nobody touched on minDueDate. The period
     * argument is not used in the query.
     */
    public static DbOperation getUnmodifiedObligatoryEventsCount(DatePeriod period, int clientID, ArrayList<Integer> masterFids, Date minDueDate){
        Date dueDate = minDueDate;
        // The history and file joins only match rows dated between dueDate and the end of that
        // same day.
        Date dueDateEnd = DateUtils.dateEnd(dueDate);
        int agentId = Persons.getAgentId();
        
        DbOperation db = new DbOperation(        		
            "SELECT COUNT(*)" +
            " FROM DS_Events" +
            " LEFT JOIN DS_EventsCalendar ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid" + 
            " LEFT JOIN DS_Events_History h ON h.AuthorId = DS_Events.AuthorId " +
            " AND h.EventId = DS_Events.EvID " +
            " AND h.CommentDate >= ? AND h.CommentDate <= ? " +
            " AND h.State NOT IN (?, ?)" +
            " AND h.MasterFid = ?" +
            " LEFT JOIN DS_EventsFiles f ON f.EventId = DS_Events.EvID " +
            " AND f.FileDate >= ? AND f.FileDate <= ? " +
            " AND f.State NOT IN (?, ?)" +
            " AND f.Fid = ?" +

        " INNER JOIN DS_EventsAttributes attrs ON attrs.AuthorID = DS_Events.AuthorId " +
        " AND attrs.EvID = DS_Events.EvID" +
        " AND attrs.AttrID = ?" +
        " WHERE DS_Events.State NOT IN (?, ?) "+
        " AND CAST(attrs.AttrText as INTEGER) > 0 "+
        " AND EvStatus = ? " +
        "",          
        dueDate, 
        dueDateEnd,
        13,
        14,
        agentId,
        dueDate, 
        dueDateEnd,
        13,
        14,
        agentId,
        4096,
        13,
        14,
        269001);
        if (clientID != -1)
        	db.addText("AND EvClientID = ? ", clientID);

        // Same MasterFID rule as the event list: listed ids plus the shared -1 id.
        if ((masterFids != null) && !masterFids.isEmpty()){
            db.addIn("AND ( DS_Events.MasterFID ", masterFids);
            db.addText(" OR DS_Events.MasterFID = -1 " );
            db.addText(")");
        }
        
        // These IS NULL tests must come after all WHERE parts: they keep only events with no
        // history comment and no file from the agent dated on minDueDate, which is what makes them
        // unmodified.
        db.addText(" AND h.CommentDate IS NULL AND f.FileDate IS NULL ");
                
        return db;                 
      
    }

    /**
     * Sums payments per firm; the firm column depends on firmFilterType (0, 1 or 2). Any other
     * value leaves fieldName null, so the SELECT and GROUP BY text get the literal "null".
     */
    public static DbOperation getPersonsPaymentSums(int masterFid, boolean incomeCash,
                                                    int firmFilterType, int periodType) {
        String fieldName = null;
        switch (firmFilterType) {
            case 0:
                fieldName = "DS_Orders.fID2";
                break;
            case 1:
                fieldName = "DS_Faces.fhID";
                break;
            case 2:
                fieldName = "DS_Orders.fjpID";
                break;
        }
        DbOperation db = new DbOperation(String.format("SELECT %s AS fid, ", fieldName));
        // Orders of type 56 are subtracted and all other matched types added.
        db.addText(" SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles ELSE DS_Orders.orSumRoubles END) " +
                "FROM DS_Orders ", 56);
        // The DS_Faces join is needed only when grouping by its fhID column.
        if (firmFilterType == 1)
            db.addText(" INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ");
        // For income cash, types 0 and 15 count only when their payment type is not 0; a missing
        // payment type leaves ptType NULL and fails the test.
        if (incomeCash) {
            db.addText(" LEFT JOIN DS_PaymentTypes on DS_Orders.ptID = DS_PaymentTypes.ptID " +
                    " WHERE (DS_Orders.ordType IN (?, ?) OR (DS_Orders.ordType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
                    56, 1,
                    0, 15, 0);
        } else {
            db.addText("WHERE DS_Orders.ordType IN (?, ?) ", 56, 1);
        }
        // The period filter is added only for periodType 0, 1 or 2; other values add none.
        switch (periodType) {
            case 0:
                db.addText("AND DS_Orders.fstate = ? ", 7);
                break;
            case 1:
                db.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",
                        5, 7, 15);
                break;
            case 2:
                // Matches orders dated on the current day only: with dates stored as day counts,
                // (orDate - today + 1) truncates to 1 only when orDate is within today, e.g. today
                // 09:00 gives 1.375 -> 1, yesterday gives 0.
                db.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",
                        5, 7, 15,
                        DateUtils.nowDate());
                break;
        }
        db.addText(" AND DS_Orders.MasterFID = ? ", masterFid);
        db.addText(String.format("GROUP BY %s", fieldName));
        return db;
    }

    public static DbOperation getEventAttributeValues(int fieldId) {
        return new DbOperation(
                "SELECT AttrID, AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ?",
                fieldId);
    }

    public static DbOperation getEventResponsiblePersons() {
        return new DbOperation("SELECT  DS_FACES.fState," +
                " DS_FACES.fID," +
                " DS_FACES.fhID," +
                " DS_FACES.fActiveFlag," +
                " DS_FACES.fJPFlag," +
                " DS_FACES.fType," +
                " DS_FACES.fName," +
                " DS_FACES.fShortName," +
                " DS_FACES.fComment, " +
                " DS_FACES.fAddress," +
                " DS_FACES.fJurAddress," +
                " DS_FACES.fPhone, " +
                " DS_FACES.fEMail," +
                " DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal FROM DS_FACES" +
                " WHERE DS_Faces.fType = ? AND DS_Faces.fActiveFlag = 1",
                4);
    }

    /**
     * With null or empty txts, every object with attribute 563 is returned.
     */
    public static DbOperation getProducts(ArrayList<String> txts){

		DbOperation db = new DbOperation(
                "SELECT id" + 
                " FROM ds_objectsattributes ");
		db.addText(" WHERE attrid=? ",  563);
		if (txts != null && txts.size() > 0){
			db.addIn(" AND AttrText ", txts);
		}
		return db;
    }
    
    /**
     * Sell counts only sale types, while Reload adds types 71, 80, 74 and subtracts 72, 73, 75.
     * The 21 leading arguments fill the placeholders in SELECT then WHERE, in text order.
     */
    public static DbOperation getProductSalesReport(Date periodBegin, Date periodEnd, int masterFID, int currentItemId){

        DbOperation db = new DbOperation(
            "SELECT DS_ORDERS_ITEMS.iID,"
            + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount ELSE 0 END) AS Sell, "
            + " (CASE WHEN DS_Items_Amounts.VanAmount IS NULL THEN 0 ELSE DS_Items_Amounts.VanAmount END) AS CurrentRest, "
            + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount "
            + " WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN -DS_ORDERS_ITEMS.Amount ELSE 0 END\t) "
            + " AS Reload,"
		    + " DS_ITypes.itName, DS_ITEMS.iName, DS_ITEMS.iIDText"
            + " FROM DS_ORDERS_ITEMS "
            + " INNER JOIN DS_Items ON DS_Items.iID = DS_Orders_Items.iID"
            + " LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iID = DS_ORDERS_ITEMS.iID "
            + " LEFT JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "

		    + " LEFT JOIN DS_ITypes ON DS_ITypes.itID = DS_Items.itID"

            + " WHERE DS_ORDERS.fState NOT IN (?, ?, ?) AND "
            + " DS_ORDERS.OrdType IN (?, ?, ?, ?, ?, ?, ?, ?, ?) AND "
            + " DS_ORDERS.MasterFID = ? ",

            1, 224, 223,
            71, 80, 74,
            72, 73, 75,
            8, 13, 14,
            1, 224, 71, 80,
            74, 72, 73,
            75, 223,
            masterFID);
        
        if (currentItemId != -1)
        	db.addText(" AND DS_ORDERS_ITEMS.iID = ? ", currentItemId);
        
        if (periodBegin != null && periodEnd != null) {
            // The end bound is (periodEnd + 1) with a strict less-than, so the whole of the
            // periodEnd day is included when periodEnd is a day start.
            db.addText("AND (DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < (? + 1)) ", periodBegin, periodEnd);
        }

        db.addText(" GROUP BY DS_ORDERS_ITEMS.iID "
        		 + " ORDER BY DS_ITEMS.iName ASC ");

        return db;
    }
    
    public static DbOperation getAgentCashReport(int agent, Date Day){
        DbOperation db = new DbOperation(
        "SELECT  SUM(DS_ORDERS.orSumRoubles)"
        + " FROM DS_ORDERS"
        + " WHERE "
        + " CAST((orDate - ? + 1) AS INTEGER) = 1"
        + " AND OrdType = ? " 
        + " AND fState NOT IN (?,?,?)"
        + " AND MasterFId= ?"
        , Day, 56,
        8,
        13,
        14,
        agent); 
        return db;
    }
    
    /**
     * A unit column is filled only if every item in the category has a rate for that level;
     * otherwise it is NULL, or 0 when the category had no sales. The period is half-open,
     * [periodBegin, periodEnd).
     */
    public static DbOperation getDocCategoryReport(Date periodBegin, Date periodEnd){     
        DbOperation db = new DbOperation(
        "SELECT itypes.itname," +
        " case when count(u1.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u1.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit1," +
        " case when count(u2.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u2.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit2," +
        " case when count(u3.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u3.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit3" +
        " from DS_ITYPES as itypes" +
        " left join" +
        " ( select items.iid as iid, amount, itID" +
        " from DS_Orders as orders" +
        " inner join" +
        " DS_Orders_Items as oritems" +
        " on" +
        " orders.orID = oritems.orID and orders.MasterFID = oritems.masterfid and orDate >= ? and orDate < ?" +  
        " inner join DS_ITEMS as items on items.iID = oritems.iID" +
        " where orders.fState in (?, ?, ?) and" +
        " orders.ordType in (?, ?)" +
        ")as items" +
        " on" +
        " itypes.ItId = items.itID" +
        " left join DS_UnitsItems as U1" +
        " on U1.iID = Items.iID and U1.Level = ?"+
        " left join DS_UnitsItems as U2" +
        " on U2.iID = Items.iID and U2.Level = ?"+
        " left join DS_UnitsItems as U3" +
        " on U3.iID = Items.iID and U3.Level = ?"+
        " where itypes.itid <> -1" +
        " group by itypes.itid "
        , periodBegin, periodEnd,
        7,
        15,
        5,
        1,
        2,
        1,
        2,
        3);   
        
         return db;
    }
    
    /**
     * With either date null, all dates are included.
     */
    public static DbOperation getRegistryReportData(Date from, Date till, int masterFId) {
    	DbOperation db = new DbOperation(
    			"SELECT orID, orNumber, orDate, fName, fAddress, orSumRoubles "
    			+ " FROM ds_orders "
    			+ " JOIN ds_faces ON fid2 = fid "
    			+ " WHERE masterfid = ? AND OrdType = ? "
    			+ " AND ds_orders.fState NOT IN (?, ?) ",
    			masterFId, 56, 13, 14);
    	if (from != null && till!= null){
    		db.addText(" AND orDate >= ? AND orDate < ? ", from, till);
    	}
    	db.addText(" ORDER BY orDate ");
    	return db;
    }
    
    /**
     * Each bound is applied on its own, so a null bound leaves that side open; the end bound is
     * exclusive.
     */
    public static DbOperation getPeriodPaymentSum(Date from, Date till, int masterFId){
    	DbOperation db = new DbOperation(
    			"SELECT SUM(orSumRoubles) AS payment_sum "
    			+ " FROM DS_Orders WHERE MasterFID = ? "
    			+ " AND OrdType = ? AND DS_Orders.fState NOT IN (?, ?) ",
    			masterFId, 56, 13, 14);

    	if (from != null) db.addText(" and orDate >= ? ", from);
    	if (till != null) db.addText(" and orDate < ? ", till);
    	
    	return db;
    }
    
    /**
     * The selected column count differs with docFirm: the DocFirm text column sits before ptID
     * only when docFirm is true.
     */
    public static DbOperation getFinalReportPayments(Date periodBegin, Date periodEnd, boolean docFirm, int masterFID){

        DbOperation db = new DbOperation(
            "SELECT"
            + " case when MasterOrders.ornumber is null then '-' else MasterOrders.ornumber end, "
            + " ds_orders.ornumber,"
            + " DS_ORDERS.orDate, "
            + " DS_ORDERS.fID2,"
            + " DS_ORDERS.orSumRoubles, "
            + " sum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end) ");
        // This text must precede the FROM clause, so it cannot be moved below the joins.
        if (docFirm) {
            db.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
        }
        db.addText(", DS_ORDERS.ptID ");
        db.addText("FROM DS_ORDERS  "

            // Join the orders table with itself to get the master order number
            + " LEFT JOIN DS_ORDERS AS MasterOrders "
            + " ON DS_ORDERS.MasterOrderID = MasterOrders.orID  "
            + " AND DS_Orders.MasterDocMasterFID = MasterOrders.MasterFID "
            
            + " LEFT JOIN DS_ActionLog "
            + " ON DS_ActionLog.ActionTypeID = ? "
            + " AND DS_ORDERS.orID = DS_ActionLog.ObjectID ", 
            6);

            // Without docFirm, the payment type join only matches types whose ptType is not 0 or
            // is NULL.
            if (!docFirm) {
                db.addText(
                        "LEFT JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID "
                        + " AND ( DS_PaymentTypes.ptType <> 0 OR ( DS_PaymentTypes.ptType is NULL ) ) ");
            } else {
                db.addText("LEFT JOIN DS_DocsAttributes  as DocFirm ON DS_ORDERS.orID = DocFirm.DocID "
                        + "AND DS_ORDERS.MasterFID = DocFirm.MasterFID "
                        + "AND DocFirm.AttrID = ? ", 303);
            }


            db.addText("WHERE DS_ORDERS.ordType = ? "
                    + "AND DS_ORDERS.fState in (?, ?, ?) "
                    + "AND DS_orders.masterfid = ? ",
                    56, 7, 5, 15, masterFID);

        if (periodBegin != null) {
            db.addText("AND DS_ORDERS.orDate >= ? ", periodBegin);
        }       
        if (periodEnd != null) {
            db.addText("AND DS_ORDERS.orDate < ? ", periodEnd);
        }
        // GROUP BY holds one row per order while the sum counts its action log entries of type 6.
        db.addText(" GROUP BY "
        		+ "MasterOrders.orNumber, "
        		+ "ds_orders.orid, " 
        		+ "ds_orders.ornumber, "
        		+" DS_ORDERS.orDate, "
        		+" DS_ORDERS.fID2,"
        		+" DS_ORDERS.orSumRoubles "
        		+" ORDER BY ds_orders.orid ");
        return db;
    }

    /**
     * Lists deleted orders of type 1 (state 13 or 14) line by line, with the time of their action
     * of type 7 and the latest action of type 6.
     */
    public static DbOperation getFinalReportDel(Date periodBegin, Date periodEnd, int masterFID) {
        DbOperation db;
        db = new DbOperation("SELECT "
                + "\tDS_ORDERS.orID, "
                + "\tDS_ORDERS.orNumber, "
                + "\tDS_ORDERS.orDate, "
                + "\tDS_ORDERS.fID2, "
                + "\tDS_ORDERS.ptID, "
                + "\tDS_ORDERS_ITEMS.iID, "
                + "\tDS_ORDERS_ITEMS.SumRoubles, "
                + "\tDS_ORDERS_ITEMS.Amount, "
                + "\tmax(DS_ActionLog.LogDate), "
                + "\tDS_ORDERS_ITEMS.Cost, "
                + "\t(SELECT LogDate FROM DS_ActionLog WHERE ActionTypeID = ?"
                   + " AND DS_ORDERS.orID = DS_ActionLog.ObjectID), "
                + "   DS_ORDERS_ITEMS.plID, "
                + "\tDS_PaymentTypes.ptName, "
                + "   DS_PriceLists.plName ",
                7);

        db.addText("FROM DS_ORDERS "
            //Соединяем таблицу с документами с содержимым документа по ID и по MasterFid
            + "INNER JOIN DS_ORDERS_ITEMS "
                + "\tON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
                + "AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "

            //Присоединяем таблицу с действиями по документу; если действия нет, столбец пуст
            + "LEFT JOIN DS_ActionLog "
                    + "\tON DS_ActionLog.ActionTypeID = ? "
                    + "AND DS_ORDERS.orID = DS_ActionLog.ObjectID "

            + "LEFT JOIN DS_PaymentTypes "
                    + "   ON DS_ORDERS.ptID = DS_PaymentTypes.ptID "

            + "LEFT JOIN DS_PriceLists "
                    + "   ON DS_ORDERS_ITEMS.plID = DS_PriceLists.plID ",
                6);

        db.addText("WHERE ordType = ? "
                + "AND DS_ORDERS.fState IN (?, ?) "
                + "AND DS_Orders.masterFID = ? ",
                1, 13, 14, masterFID);

        if (periodBegin != null) {
            db.addText("AND DS_Orders.orDate >= ? ", periodBegin);
        }

        if (periodEnd != null) {
            db.addText("AND DS_Orders.orDate < ? ", periodEnd);
        }

        db.addText("GROUP BY "
                + "DS_ORDERS.orID, "
                + "DS_ORDERS.orNumber, "
                + "DS_ORDERS.orDate, "
                + "DS_ORDERS.fID2, "
                + "DS_ORDERS.ptID, "
                + " DS_ORDERS_ITEMS.iID, "
                + "DS_ORDERS_ITEMS.SumRoubles, "
                + "DS_ORDERS_ITEMS.Amount, "
                + "DS_ORDERS_ITEMS.Cost "
                + "ORDER BY DS_ORDERS.orID "
                );
        return db;
    }
    public static DbOperation getAllPaymentsFor(int orderId, int masterFid){
	 DbOperation db = new DbOperation(
	"SELECT orSumRoubles, orNumber" +
	" FROM DS_Orders WHERE OrdType = ?" +
	" AND MasterOrderID = ? "+
	" AND fState IN (?, ?, ?, ?, ?, ?)" +
	" AND MasterDocMasterFID = ?", 
	56, orderId, 5, 7,
	15, 16, 17, 
	18, masterFid);
 return db;
}
    /**
     * docFirmAttribute widens the document types from four to seven.
     */
    public static DbOperation getFinalReportWares(Date periodBegin, Date periodEnd, int masterFID, boolean docFirmAttribute){
        DbOperation db = new DbOperation(
            "SELECT "
            + "DS_ORDERS.orID, "
            + "DS_ORDERS.orNumber, "
            + "DS_ORDERS.ordType, "
            + " DS_ORDERS.orDate, "
            + "sum(DS_ORDERS_ITEMS.Amount) "
            + "FROM DS_ORDERS "

            //Соединяем с товарами таблицу с документами
            + " INNER JOIN DS_ORDERS_ITEMS "
            + "ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
            
            + "  AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "
            );

            if (!docFirmAttribute) {
                db.addText("WHERE ordType IN (?, ?, ?, ?) ",
                        71, 80, 73, 72);
            } else {
                db.addText("WHERE ordType IN (?, ?, ?, ?, ?, ?, ?) ",
                        71, 72, 73, 74,
                        75, 80,
                        81
                );
            }
            if (periodBegin != null) {
                db.addText("AND DS_ORDERS.orDate >= ? ", periodBegin);
            }
            if (periodEnd != null) {
                db.addText("AND DS_ORDERS.orDate < ? ", periodEnd);
            }
                // The masterfid condition comes after the optional date bounds, so its value is
                // bound last.
                db.addText("and ds_orders.masterfid = ? "
            + "GROUP BY "
                    + "DS_ORDERS.orID, "
                    + "DS_ORDERS.orNumber, "
                    + "DS_ORDERS.ordType, "
                    + "DS_ORDERS.orDate "
                    + " ORDER BY DS_ORDERS.orID"
                    , masterFID
                );

        return db;
    }

	/**
	 * Получения количества напечатанных документов
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @param master Контрагент, к которому относится
	 * @param orID ID документа
	 * @param postCreditEnabled расширенный список типов документов
	 * @return Документ с запросом количества напечатанных документов
	 */
	public static DbOperation getFinalReportWaresDocPrintCopies(Date fromDate, Date toDate, int master, int orID, boolean postCreditEnabled) {

		// The action type 6 is bound inside the JOIN ... ON text, so its value is first in the
		// parameter list, before the type list appended below.
		DbOperation sql 
			= new DbOperation("SELECT count(DS_ActionLog.LogDate) FROM DS_ORDERS "
						+ " INNER JOIN DS_ActionLog ON DS_ActionLog.ActionTypeID = ? " +
								" AND DS_ORDERS.orID = DS_ActionLog.ObjectID "
						, Integer.valueOf(6));

		if (!postCreditEnabled)
		{
			sql.addText("WHERE ordType IN (?, ?, ?, ?) ", Integer.valueOf(71), Integer.valueOf(80), Integer.valueOf(73), Integer.valueOf(72));
		}
		else
		{
			sql.addText("WHERE ordType IN (?, ?, ?, ?, ?, ?, ?) ", Integer.valueOf(71),
				Integer.valueOf(72), Integer.valueOf(73), Integer.valueOf(74),
				Integer.valueOf(75), Integer.valueOf(80), Integer.valueOf(81));

		}

		// Both bounds are optional; a null bound omits the clause, so passing null for both counts
		// across all dates. The range is half-open: fromDate is inclusive and toDate is exclusive.
		if (fromDate != null){
			sql.addText("AND DS_ORDERS.orDate >= ? ", fromDate);
		}
		if (toDate != null){
			sql.addText("AND DS_ORDERS.orDate < ? ", toDate);
		}
		// The leading space is there because the date clauses may be absent and this must still
		// follow the WHERE list.
		sql.addText(" AND ds_orders.masterfid = ? AND DS_ORDERS.orID = ? ", Integer.valueOf(master), Integer.valueOf(orID));
		
		return sql;
	}
	
	
	/**
	 * Получения количества посещений
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @param merchendisingId 
	 * @return Документ с запросом количества посещений
	 */
	public static DbOperation getFinalReportSummaryVisitsCount(Date fromDate, Date toDate, int merchendisingId) {

		DbOperation sql = new DbOperation(
				"SELECT count(*)" +
						" FROM DS_merPointsVisits" +
				" WHERE DS_merPointsVisits.MasterFid = ? ", Integer.valueOf(merchendisingId));
		if (fromDate != null)
			sql.addText("AND DS_merPointsVisits.datebegin >= ? ", fromDate);
		if (toDate != null)
			sql.addText("AND DS_merPointsVisits.datebegin < ? ", toDate);
		return sql;
	}

	/**
	 * Получения количества посещений завершенных оформлением заказа
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @param merchendisingId 
	 * @return Документ с запросом количества посещений
	 */
	public static DbOperation getFinalReportSummaryVisitsWithOrdersCount(Date fromDate, Date toDate, int merchendisingId) {

		DbOperation sql = new DbOperation(
				"SELECT count(*)" +
						" FROM DS_merPointsVisits" +
				" WHERE DS_merPointsVisits.MasterFid = ? ", Integer.valueOf(merchendisingId));
		if (fromDate != null)
			sql.addText("AND DS_merPointsVisits.datebegin >= ? ", fromDate);
		if (toDate != null)
			sql.addText("AND DS_merPointsVisits.datebegin < ? ", toDate);
		// Same query as the plain visit count, with an added State filter. The text has no
		// trailing space, so anything appended later must start with one.
		sql.addText("AND DS_merPointsVisits.State = ?", Integer.valueOf(666));
		return sql;
	}
	
	
	/**
	 * Получение даты последней печати и даты документа для каждого документа типа 1
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @return Документ с запросом
	 */
	public static DbOperation getFinalReportSummaryInvoiceWastedTime(Date fromDate, Date toDate) {

		// Only the type filter and action type are in WHERE, so date clauses can be appended with
		// a leading AND. Grouping by ObjectID gives one row per document, carrying its latest log
		// date.
		DbOperation sql = 
				new DbOperation("SELECT MAX(DS_ActionLog.LogDate), DS_Orders.orDate, DS_ActionLog.ObjectID " +
						"FROM DS_ActionLog JOIN DS_Orders " +
							"ON DS_ORDERS.orID = DS_ActionLog.ObjectID " +
						"WHERE DS_Orders.OrdType = ? AND DS_ActionLog.ActionTypeID = ? ",
					Integer.valueOf(1), Integer.valueOf(6));

		if (fromDate != null)
			sql.addText("AND DS_ORDERS.orDate >= ? ", fromDate);
		if (toDate != null)
			sql.addText("AND DS_ORDERS.orDate < ? ", toDate);
		sql.addText("GROUP BY DS_ActionLog.ObjectID");
		return sql;
	}
	
	
	/**
	 * Получения среднего значения по заказам
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @return Документ с запросом
	 */
	public static DbOperation getFinalReportSummaryAverageValues(Date fromDate, Date toDate) {

		// Although the join is LEFT, the WHERE on DS_Orders.OrdType drops items that have no
		// matching order. The query returns the summed item total per order next to the order's
		// own sum.
		DbOperation sql = new DbOperation(
				"SELECT DS_Orders_Items.orID, DS_Orders_Items.MasterFID, sum(DS_Orders_Items.Amount * DS_Orders_Items.Cost), " +
						"DS_Orders.orSumRoubles FROM DS_Orders_Items " +
						"LEFT JOIN DS_Orders ON DS_Orders_Items.orID = DS_Orders.orID " +
							"AND DS_Orders_items.MasterFID = DS_Orders.MasterFID " +
						"WHERE DS_Orders.OrdType = ? ", Integer.valueOf(1));
		if (fromDate != null)
			sql.addText("AND DS_ORDERS.orDate >= ? ", fromDate);
		if (toDate != null)
			sql.addText("AND DS_ORDERS.orDate < ? ", toDate);
		sql.addText("GROUP BY DS_Orders_Items.orID, DS_Orders_Items.MasterFID ORDER BY DS_Orders_Items.orID");
		return sql;
	}

	
	
	
	/**
	 * Получение строк проданных документов за период
	 * @param fromDate Дата начала (включительно), null, если не ограничено
	 * @param toDate Дата конца (исключительно), null, если не ограничено
	 * @param masterID - Контрагент
	 * @param postCreditEnabled - добавлять ли реквизит фирмы документа
	 * @return Документ с запросом продаж
	 */
	public static DbOperation getFinalReportSales(Date fromDate, Date toDate, int masterID, boolean postCreditEnabled) {
		// Column order is positional, so readers of this result depend on it. The optional firm
		// column is appended last, so every earlier index stays the same when postCreditEnabled is
		// on.
		DbOperation sql =
				new DbOperation(
						"SELECT\t"
								+ "DS_ORDERS.orID, \t"
								+ "DS_ORDERS.orNumber, \t"
								+ "DS_ORDERS.orDate, \t"
								+ "DS_ORDERS.fID2, \t"
								+ "DS_ORDERS.ptID, \t"
								+ "DS_ORDERS_ITEMS.iID, \t"
								+ "DS_ORDERS_ITEMS.SumRoubles, \t"
								+ "sum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end), \t"
								+ "DS_ORDERS_ITEMS.Amount, \t"
								+ "case when DS_DocsAttributes.AttrText is NULL then '0' else DS_DocsAttributes.AttrText end, "
								+ "    max(DS_ActionLog.LogDate), "
								+ "    DS_ORDERS_ITEMS.Cost, "
								+ "    DS_ORDERS_ITEMS.plID, "
								+ "\tDS_ORDERS.orSumRoubles,"
								+ "    DS_PaymentTypes.ptType,"
								+ "    DS_PaymentTypes.ptName,"
								+ "    DS_PriceLists.plName "
				);
				if (postCreditEnabled)
				{
					sql.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
				}
					// Binds 6 to the ActionLog join and 300 to the attribute join. Because
					// ActionLog is LEFT-joined, the summed CASE counts log rows per item row and
					// gives 0 for documents that were never logged.
					sql.addText(" FROM DS_ORDERS "
								+ " INNER JOIN DS_ORDERS_ITEMS "
								+ "\tON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "
								+ " LEFT JOIN DS_ActionLog "
								+ "\tON DS_ActionLog.ActionTypeID = ? AND DS_ORDERS.orID = DS_ActionLog.ObjectID "
								+ " LEFT JOIN DS_DocsAttributes "
								+ "\tON DS_ORDERS.orID = DS_DocsAttributes.DocID "
								+ "      AND DS_ORDERS.MasterFID = DS_DocsAttributes.MasterFID "
								+ "      AND DS_DocsAttributes.AttrID = ? "
								+ " LEFT JOIN DS_PaymentTypes "
								+ "   ON DS_ORDERS.ptID = DS_PaymentTypes.ptID "
								+ " LEFT JOIN DS_PriceLists "
								+ "   ON DS_ORDERS_ITEMS.plID = DS_PriceLists.plID ",
												 Integer.valueOf(6), Integer.valueOf(300));
		// The aliased second join of DS_DocsAttributes must come after the main FROM/JOIN block
		// and before WHERE, so its placeholder 303 lands between 300 and the WHERE values.
		if(postCreditEnabled)
		{
			sql.addText(" LEFT JOIN DS_DocsAttributes "
					+ " as DocFirm "
					+ " ON DS_ORDERS.orID = DocFirm.DocID AND DS_ORDERS.MasterFID = DocFirm.MasterFID "
					 + "    AND DocFirm.AttrID = ? ", Integer.valueOf(303)
			);
		}
		// Binds in order: two order types, three states, then masterID; the optional date bounds
		// that follow are appended after masterID.
		sql.addText("WHERE ordType IN (?, ?) "
								+ "AND DS_ORDERS.fState IN (?, ?, ?) "
								+ "AND ds_orders.masterfid = ? ",
									Integer.valueOf(1), Integer.valueOf(2),
									Integer.valueOf(7), Integer.valueOf(5), Integer.valueOf(15), Integer.valueOf(masterID));
		if (fromDate != null)
			sql.addText("AND DS_ORDERS.orDate >= ? ", fromDate);
		if (toDate != null)
			sql.addText("AND DS_ORDERS.orDate < ? ", toDate);
		sql.addText("GROUP BY DS_ORDERS.orID, DS_ORDERS.orNumber, DS_ORDERS.orDate, "
				+ "DS_ORDERS.fID2, DS_ORDERS.ptID, DS_ORDERS_ITEMS.iID, "
				+ "DS_ORDERS_ITEMS.SumRoubles, DS_ORDERS_ITEMS.Amount, DS_DocsAttributes.AttrText, "
				+ "DS_ORDERS_ITEMS.Cost "
				+ "ORDER BY DS_ORDERS.orID"
				);
		return sql;
	}

	/**
	 * Метод возвращающий список реквизитов маркетингового документа,
	 * доступные для данного типа документов
	 * @param docTypeID - ID типа документа
	 * @return Документ с правилами
	 */
	public static DbOperation getMerchendisingFieldsAccess(int docTypeID) {
		return new DbOperation("SELECT DictID, ID, "
				 + "DS_MerObjAttributes.AttrID "
				 + " FROM DS_MerObjAttributes "
				 + " INNER JOIN DS_DocTypesAttributes ON DS_DocTypesAttributes.AttrID = DS_MerObjAttributes.AttrID "
				 + " AND DS_DocTypesAttributes.DocTypeID = ? ", Integer.valueOf(docTypeID));
	}
	/**
	 * Метод возвращает список прайс-листов соответствующих виду платежа
	 * @param paymentType - id вида оплаты
	 * @return Документ с правилами
	 */
	public static DbOperation getPriceLists(int paymentType) {
		// paymentType is passed as a raw int, unlike the other arguments, which are boxed
		// explicitly.
		return new DbOperation(
				"SELECT id FROM DS_Objects_PTypes JOIN ds_pricelists on id = plid WHERE ptid = ? and dictid = ?"
				 ,paymentType, Integer.valueOf(12));
	}

	
	/**
	 * Метод возвращающий название основного склада
	 * @return Документ с запросом
	 */
	public static DbOperation getMainStore(){
		return new DbOperation("SELECT fName FROM DS_Faces WHERE fType = ? "
							 + "AND fhID = ?",
				Integer.valueOf(6), Integer.valueOf(0));
		
	}

	/**
	 * Метод возвращающий нужные типы документов
	 * @param attrID ID реквизита типа документа
	 * @param clientID ID клиента
	 * @param agentID ID агента
	 * @return Документ с правилами
	 */
	public static DbOperation getAvailableMerchDocTypes(int attrID, int clientID, int agentID) {

		// WHERE precedence: AND binds tighter than OR, so the type filter (flag mask or listed
		// IDs) applies only to rows without a doc-type attribute; any row whose attribute value
		// matches the client, or the agent when the client has none, passes regardless of type.
		return new DbOperation("SELECT distinct DocTypes.DocTypeID AS DocTypeID "  +
				"FROM DocTypes " +
				"LEFT JOIN DS_ObjectsAttributes as doctype_attrs " +
					"ON doctype_attrs.AttrID = ? " +
					"AND doctype_attrs.DictID = ? " +
					"AND DocTypes.DocTypeID = doctype_attrs.ID " +
					"AND doctype_attrs.State NOT IN (?, ?) " +
				"LEFT JOIN DS_FacesAttributes as agent_attrs " +
					"ON agent_attrs.fid = ? " +
					"AND agent_attrs.AttrID = doctype_attrs.AttrID " +
					"AND agent_attrs.attrState NOT IN (?, ?) " +
				"LEFT JOIN DS_FacesAttributes as client_attrs " +
					"ON client_attrs.fid = ? " +
					"AND client_attrs.AttrID = doctype_attrs.AttrID " +
					"AND client_attrs.attrState NOT IN (?, ?) " +
				"WHERE (((DocTypes.DocAttrFlag & ?) <> 0) OR (DocTypes.DocTypeID IN (?,?,?,?))) " +
				"and doctype_attrs.AttrId is null " +
				"or (doctype_attrs.AttrId is not null " +
				"and ( doctype_attrs.AttrValueId = client_attrs.AttrValueId " +
				"or (client_attrs.AttrValueId is null and doctype_attrs.AttrValueId = agent_attrs.AttrValueId)));",
							Integer.valueOf(attrID), Integer.valueOf(9),
							Integer.valueOf(14), Integer.valueOf(13),
							Integer.valueOf(agentID),
							Integer.valueOf(14), Integer.valueOf(13),
							Integer.valueOf(clientID),
							Integer.valueOf(14), Integer.valueOf(13),
							Integer.valueOf(6291504), Integer.valueOf(0), Integer.valueOf(15), Integer.valueOf(56), Integer.valueOf(1));
	}

	/**
	 * Метод получает данные о продажах выбранного товара
	 * @param selectedItemId - ID выбранного товара
	 * @param docTypeIndex - тип документа
	 * @param clientIndex - ID клиента, по которому необходимо фильтровать данные
	 * @return Документ с результатом
	 */
	public static DbOperation getSales(int selectedItemId, int docTypeIndex, int clientIndex) {
		DbOperation sql = new DbOperation("SELECT DS_Orders.orNumber, " +
										  "DocTypes.DocTypeShortName, " +
										  "DS_Orders_Items.Amount, " +
										  "IFNULL(DS_UnitsItems.Rate, 1) AS Rate, " +
										  "DS_Orders.orDate, " +
										  "DS_Faces.fid as ClientId, " +
										  " (CASE WHEN DS_Faces.fShortName IS NULL THEN '' ELSE DS_Faces.fShortName END) AS ClientName, " +
										  "DS_Units.UnitSign " +
										  " FROM DS_Orders_Items " +
										  " INNER JOIN DS_Orders " +
										  "ON DS_Orders_Items.masterFID = DS_Orders.MasterFID " +
										  "AND DS_Orders.orID = DS_Orders_Items.orID " +
										  "AND DS_Orders.orDate >= julianday('now', '-30 day') " +
										  " INNER JOIN DocTypes " +
										  "ON DS_Orders.ordType = DocTypes.DocTypeID " +
										  " LEFT JOIN DS_Units ON DS_Orders_Items.iUnitID = DS_Units.UnitID " +
										  " LEFT JOIN DS_UnitsItems " +
										  "ON DS_Orders_Items.iUnitID = DS_UnitsItems.UnitID " +
										  "AND DS_Orders_Items.IID = DS_UnitsItems.IID " +
										  " LEFT JOIN DS_Faces ON DS_Faces.fID = DS_Orders.fID2 " +
										  " WHERE DS_Orders_Items.iID = ? AND DS_Orders.fState NOT IN(?, ?, ?)",
						Integer.valueOf(selectedItemId), Integer.valueOf(8),
						Integer.valueOf(13), Integer.valueOf(14));
  
		//если клиент выбран конкретно,  
		//то исключаем выборку резерва/докреза/обязательства/отказа,
		//т.к. эти документы продажами не являются
		if (clientIndex > -1 
				&& docTypeIndex != 71
				&& docTypeIndex != 74
				&& docTypeIndex != 75
				&& docTypeIndex != 80
				&& docTypeIndex != 81) {
			sql.addText("AND DS_Orders.fID2 = ? ", Integer.valueOf(clientIndex));
		}

		// A negative docTypeIndex selects the fixed list of sales document types. This list should
		// stay the same as the one in getDocumentTypesSales.
		if (docTypeIndex > -1) {
			sql.addText(" AND DocTypes.DocTypeID = ? ", Integer.valueOf(docTypeIndex));
		} else {
			sql.addText(" AND DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
					Integer.valueOf(0),
					Integer.valueOf(1),
					Integer.valueOf(10),
					Integer.valueOf(2),
					Integer.valueOf(72),
					Integer.valueOf(73),
					Integer.valueOf(74),
					Integer.valueOf(75),
					Integer.valueOf(80),
					Integer.valueOf(81),
					Integer.valueOf(224),
					Integer.valueOf(71),
					Integer.valueOf(15));
		}

		sql.addText("ORDER BY DS_Orders.orDate DESC, ClientName");
		
		return sql;
	}
	
	/**
	 * Метод получающий виды документов из таблицы типов документов,
	 * которые учитываются в продажах
	 */
	public static DbOperation getDocumentTypesSales()
	{
		return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID "
							+  "FROM DocTypes WHERE DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							   Integer.valueOf(0),
							   Integer.valueOf(1),
							   Integer.valueOf(10),
							   Integer.valueOf(2),
							   Integer.valueOf(72),
							   Integer.valueOf(73),
							   Integer.valueOf(74), Integer.valueOf(75),
							   Integer.valueOf(80), Integer.valueOf(81),
							   Integer.valueOf(224), Integer.valueOf(71),
							   Integer.valueOf(15));
	}
	
	/**
	 * Количества товаров по документам заданных типов за текущий день
	 */
	public static DbOperation getRemainderReportOrderAmounts(int orderTypeId, int invoiceTypeId, int retOrderTypeId, int masterFid) {
		return new DbOperation(
			  " SELECT ds_orders_items.iid, Sum(ds_orders_items.amount) "
			+ " FROM DS_ORDERS "
			+ " INNER JOIN ds_orders_items ON "
			+ " ds_orders_items.orId = ds_orders.orid "
			+ " AND ds_orders_items.masterfid = ds_orders.masterfid "
			+ " WHERE ds_orders.ordtype in (?, ?, ?) "
			+ "AND ds_orders.fState in (?, ?, ?) "
			+ "AND CAST((ds_orders.orDate - julianday(date('now')) + 1) AS INTEGER) = 1 "
			+ " AND ds_orders.masterfid = ? "
			+ " GROUP BY ds_orders_items.iid ",
			orderTypeId, invoiceTypeId, retOrderTypeId,
			Integer.valueOf(7), Integer.valueOf(5), Integer.valueOf(15),
			Integer.valueOf(masterFid));

	}
	
	/**
	 * Получение суммы числовых значений реквизита товаров из DS_Items_Amounts.<br>
	 * @param attrCode - код реквизита
	 * @return результат запроса.
	 */
	public static DbOperation getTtnReportProductsAttr(int attrCode) {
		// Rows with a NULL AttrText count as 0. A non-numeric text is converted by the CAST to
		// REAL instead of raising an error.
		return new DbOperation(" SELECT SUM(CASE WHEN oa.AttrText IS null THEN 0 ELSE CAST(oa.AttrText as REAL) END) "
				+ " FROM DS_ObjectsAttributes AS oa "
				+ " INNER JOIN DS_Items_Amounts as ia "
				+ " ON oa.id = ia.iid WHERE oa.AttrID = ? AND oa.DictID = ? ", attrCode, Integer.valueOf(1));
	}
	
	/**
	 * Получение правил стандартов выкладки
	 * @param docTypeID - Тип документа
	 * @return Документ стандартных условий
	 */
	public static DbOperation getLayoutStandardConditions(int docTypeID) {
	    // One timestamp is bound to both date checks, so a rule counts as active when BeginDate <=
	    // now < EndDate.
	    Date now = DateUtils.nowDate();
	    return new DbOperation(
	            "SELECT"
	            + "  DS_SalesRules.ID AS ID,"
	            + "  DS_SalesRules.Priority AS Priority,"
	            + "  DS_SalesRules.Comment AS Comment,"
	            + "  DocAttrCondition.ObjID AS AttrID"
	            + " FROM DS_SalesRules"
	            + " INNER JOIN DS_SalesRulesConditions AS DocTypeCondition"
	            + " ON DS_SalesRules.ID = DocTypeCondition.RuleID AND DocTypeCondition.TypeID = ? AND DocTypeCondition.ObjID = ?"
	            + " INNER JOIN DS_SalesRulesConditions AS DocAttrCondition"
	            + " ON DS_SalesRules.ID = DocAttrCondition.RuleID AND DocAttrCondition.TypeID = ?"
                + " INNER JOIN DS_doctypesattributes"
                + " ON  DS_doctypesattributes.docTypeID = DocTypeCondition.ObjID"
                + " AND  ds_doctypesattributes.attrID = DocAttrCondition.ObjID"
	            +  " WHERE DS_SalesRules.TypeID = ? AND DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ?" +
	            " ORDER BY DS_SalesRules.Priority DESC",
	            Integer.valueOf(2830013), Integer.valueOf(docTypeID),
	            Integer.valueOf(2830012),
	            Integer.valueOf(40000113), now, now
	    );
	}

	/**
	 * Получение условий правила стандарта выкладки
	 * @param standardConditionRuleId - ID правила
	 * @return Документ условий
	 */
	public static DbOperation getConditionsForLayoutStandard(int standardConditionRuleId) {
        // The DS_AttributesValues join fills AttrID only when flag bit 1 is set. Otherwise
        // av.AttrID is NULL, and the LEFT JOIN keeps the condition row anyway.
        return new DbOperation("SELECT"
                + " src.Type,"
                + " src.TypeID,"
                + " src.Flags,"
                + " av.AttrID,"
                + " src.ObjID,"
                + " src.Value,"
                + " src.HistoryType,"
                + " src.HistoryValue,"
                + " sr.BeginDate as RuleStartDate"
                + " FROM DS_SalesRulesConditions src "
                + " LEFT JOIN DS_SalesRules sr ON sr.Id = src.RuleId"
                + " LEFT JOIN DS_AttributesValues av ON (src.Flags & ?) <> 0 AND av.AttrValueID = src.ObjID"
                + " WHERE src.RuleID = ? AND src.TypeID NOT IN (?, ?)"
                + " ORDER BY src.Type, src.TypeID ",
                Integer.valueOf(1), Integer.valueOf(standardConditionRuleId),
                Integer.valueOf(2830013), Integer.valueOf(2830012));
    }

	/**
     * Получение значений по правилу стандарта выкладки
     * @param standardConditionRuleId - ID правила
     * @return Документ со значениями для правила
     */
	public static DbOperation getLayoutStandardValues(int standardConditionRuleId){
		return new DbOperation("SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault" 
				+ " FROM DS_SalesRulesObjects"
				+ " WHERE RuleID = ?", Integer.valueOf(standardConditionRuleId));
	}

	/**
     * Получение правил промо-акций
     * @return Документ с правилами
     */
	public static DbOperation getPromoConditions() {

        // Promo rules are the trade conditions of rule type 40000075.
        return getTradeConditions(40000075);
	}
	
	/**
	 * Получения количеств товаров по промо акции
	 * @param ruleID ID правила
	 * @return Документ с правилами
	 */
	public static DbOperation getPromoProductsAmounts(int ruleID) {

		return new DbOperation("SELECT"
								+ "  DS_SalesRulesObjects.ObjID,"
								+ "  DS_SalesRulesObjects.ValueMin,"
								+ "  DS_SalesRulesObjects.ValueMax,"
								+ "  DS_SalesRulesObjects.ValueDefault"
								+ " FROM DS_SalesRulesObjects"
								+ " INNER JOIN DS_SalesRules ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID "
								+ "AND DS_SalesRules.ID = ? "
								+ "AND DS_SalesRulesObjects.ObjDictID = ? ",
								Integer.valueOf(ruleID), Integer.valueOf(1));

	}

	/**
	 * Запрос на получение действующих на текущую дату правил ограничения видов оплаты.
	 * Выбираются правила, у которых есть условие с одним из заданных значений,
	 * а также правила без условий. Результат упорядочен по убыванию приоритета.
	 * @param historyTypeValue
	 * 		код значения реквизита для истории продаж
	 * @param agent
	 * 		код торгового агента документа
	 * @param adt 
	 * 		код мобильной единицы документа
	 * @param outlet 
	 * 		код точки продаж документа
	 */	
	public static DbOperation getPaymentTypeRestrictionRules(int historyTypeValue,
			int agent, int adt, int outlet) {
		
		Date now = DateUtils.nowDate();
		
		// Parameter order matters: the IN list is bound as outlet, historyTypeValue, agent, adt,
		// which differs from the method's argument order. Both UNION branches need their own
		// TypeID and date pair, so "now" is passed twice for each.
		return new DbOperation(
				"SELECT \tDS_SalesRules.ID AS ID, "
				+ "\tDS_SalesRules.Priority AS Priority "
				+ "FROM DS_SalesRules "
				+ "INNER JOIN DS_SalesRulesConditions AS Conditions "
				+ "\tON DS_SalesRules.ID = Conditions.RuleID AND Conditions.ObjID IN (?, ?, ?, ?) "
				+ "WHERE DS_SalesRules.TypeID = ? AND DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ? "
				+ "UNION "
				+ "SELECT \tDS_SalesRules.ID AS ID, "
				+ "\tDS_SalesRules.Priority AS Priority "
				+ "FROM DS_SalesRules "
				+ "LEFT JOIN DS_SalesRulesConditions AS AllConditions "
				+ "ON DS_SalesRules.ID = AllConditions.RuleID "
				+ "WHERE DS_SalesRules.TypeID = ? AND DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ? "
				+ "GROUP BY DS_SalesRules.ID "
				+ "HAVING COUNT(AllConditions.RuleID) = 0 "
				+ "ORDER BY DS_SalesRules.Priority DESC "
				,	Integer.valueOf(outlet), Integer.valueOf(historyTypeValue),
					Integer.valueOf(agent), Integer.valueOf(adt),
					Integer.valueOf(40000076),
					now, now,
					Integer.valueOf(40000076),
					now, now);
	}
	
	/**
	 * Выберет условия правила ограничения видов оплаты,
	 * исключая условия тех типов, в которых встречается
	 * одно из заданных значений.
	 */
	public static DbOperation getPaymentTypeRestrictionRuleConditions(int ruleID,
			int specVidopl, int agent, int adt, int outlet) {

		// The subquery removes every condition type that has at least one row matching any of the
		// given values, so a rule with such a match keeps only the conditions of other types.
		// ruleID and the three excluded TypeIDs are bound twice, once for each query level.
		return new DbOperation(
				"SELECT src.Type, "
				+ "src.TypeID, "
				+ "src.Flags, "
				+ "src.ObjID, "
				+ "src.Value, "
				+ "src.HistoryType, "
				+ "src.HistoryValue, "
				+ "sr.BeginDate as RuleStartDate "
				+ "FROM DS_SalesRulesConditions src "
				+ "LEFT JOIN DS_SalesRules sr ON sr.Id = src.RuleId "
				+ "WHERE src.RuleID = ? "
				+ "AND src.TypeID NOT IN (?, ?, ?) "
				+ " AND src.TypeID NOT IN ( " +
								"SELECT DISTINCT TypeID FROM DS_SalesRulesConditions "
						+		" WHERE RuleID = ? AND TypeID NOT IN (?, ?, ?) "
						+		" AND ObjID IN (?, ?, ?, ?))"
						+		" ORDER BY src.Type ",
					Integer.valueOf(ruleID),
					Integer.valueOf(2830009), Integer.valueOf(2830010), Integer.valueOf(2830011),
					Integer.valueOf(ruleID),
					Integer.valueOf(2830009), Integer.valueOf(2830010), Integer.valueOf(2830011),
					Integer.valueOf(specVidopl), Integer.valueOf(agent), Integer.valueOf(adt), Integer.valueOf(outlet)
		);
	}
	
	/**
	 * Получить список видов оплаты для правила.
	 */
	public static DbOperation getPaymentTypesForRestrictionRule(int ruleID) {
		
		return new DbOperation(
				"SELECT ptID, ptName, ptType "
				+ "FROM DS_SalesRulesObjects "
				+ "INNER JOIN DS_SalesRules ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID "
				+ "AND DS_SalesRules.ID = ? AND DS_SalesRulesObjects.ObjDictID = ? "
				+ "INNER JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_SalesRulesObjects.ObjID "
				, Integer.valueOf(ruleID), Integer.valueOf(13));
	}
	
	/**
	 * Получить условия правила.
	 */
	public static DbOperation getNodesForRestrictionRule(int ruleID) {
		
		// Maps each of the three condition TypeIDs to a dictionary number (3, 4, 1). Because of
		// the IN filter the CASE always finds a match, so DictID is never NULL here.
		return new DbOperation(
				"SELECT CASE "
				+ "WHEN TypeID = ? THEN 3 "
				+ "ELSE CASE WHEN TypeID = ? THEN 4 "
				+ "ELSE CASE WHEN TypeID = ? THEN 1 "
				+ "END END END AS DictID, ObjID "
				+ "FROM DS_SalesRulesConditions "
				+ "WHERE RuleID = ? AND TypeID IN (?, ?, ?)",
				Integer.valueOf(2830009), Integer.valueOf(2830010), Integer.valueOf(2830011),
				Integer.valueOf(ruleID), Integer.valueOf(2830009), Integer.valueOf(2830010), Integer.valueOf(2830011));		
	}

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
        return getSaleActionRules(40000073, facesAgent, facesRental, null, null);
    }

    /**
     * Действующие акции типа typeId; ownerDistId - только правила этого дистрибьютора
     * (DS_SalesRules_Server), null - все; date - на эту дату, null - на текущий момент.
     */
    public static DbOperation getSaleActionRules(int typeId, int facesAgent, int facesRental,
            Integer ownerDistId, Date date) {
        // One timestamp is bound to both date bounds so they test the same instant.
        Date curDate = date != null ? date : DateUtils.nowDate();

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

        // Parameters bind in placeholder order: -1, facesAgent and facesRental fill the two
        // ClientCount conditions plus the first New condition, then -1 fills New.fID, then type,
        // value type, the flag mask and the date twice. Reordering the joins or the WHERE terms
        // without reordering these arguments silently binds the wrong values.
        DbOperation op = new DbOperation(sb.toString(), -1, facesAgent, facesRental, -1,
                typeId, 3,
                64, curDate, curDate);
        if (ownerDistId != null)
            op.addText(" AND DS_SalesRules.ID IN (SELECT srID FROM DS_SalesRules_Server WHERE OwnerDistId = ?) ", ownerDistId);
        // Rules are ordered by group priority first, then GroupID keeps each group's members
        // together, then rule priority decides within the group.
        op.addText(" ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC ");
        return op;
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
    
    /**
     * Target templates (flag bit 32), in the column layout of getTargetsList.
     */
    public static DbOperation getTemplates()
    {
        return new DbOperation(""
                        + "SELECT "
                        + "DS_Targets.TargetID, "
                        + "DS_Targets.TypeID, "
                        + "attrs.AttrValueName AS TypeName, "
                        + "DS_Targets.Comment, "
                        + "DS_Targets.DateBegin, "
                        + "DS_Targets.DateEnd, "
                        + "DS_Targets.Value, "
                        + "DS_Targets.Bonus, "
                        + "DS_Targets.Flags, "
                        + "DS_Targets.FatherID, "
                        + "DS_Targets.BonusType, "
                        + "DS_Targets.Shortfall, "
                        + "DS_Targets.AssociateTargetID, "
                        + "-1 AS DetailObjID, "
                        + "0 AS DetailsCount, "
                        + "-1 AS DictID "
                        + "FROM DS_Targets "
                        + "LEFT JOIN DS_AttributesValues attrs ON DS_Targets.TypeID = attrs.AttrValueId "
                        + "AND attrs.AttrID = ? "
                        + "WHERE (DS_Targets.Flags & ?) <> 0 "
                        + "ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
                951, 32);
    }

    /**
     * Paths of the photos still registered for recognition, newest first.
     */
    public static DbOperation getLastSkynetProcessPhotos(int photosAmount)
    {
        return new DbOperation(
                "SELECT Path FROM SkynetProcessPhotos ORDER BY Date DESC LIMIT ? ",
                photosAmount);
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
        return new DbOperation(sql, orID);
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
        return new DbOperation(sql, orID);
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
        final int maxCount = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_UNIQUE_SEQUENCE);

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
	/**
	 * Последние документы клиента с количеством связанных накладных и суммой по заданному товару.
	 * @param clientId
	 * @param agentId
	 * @param itemId
	 * @param limit
	 * @param ascending порядок сортировки по дате документа
	 * @param excludeToday исключить документы за сегодня
	 * @return
	 */
	public static DbOperation getLastInvoicesDoc(int clientId, int agentId, int itemId, int limit,
			boolean ascending, boolean excludeToday)
	{
		// The three joins are LEFT so a document with no linked invoices still returns a row with
		// OrderCount 0 and a null Amount; the item filter sits in the join condition, not in
		// WHERE, for the same reason.
		return new DbOperation("SELECT Orders.orID, SUM(DS_Orders_Items.Amount) AS Amount, count(Invoices.orId) AS OrderCount"
				+ " FROM DS_Orders AS Orders"
				+ " LEFT JOIN DS_Orders as Invoices ON Orders.orID = Invoices.MasterOrderId AND Invoices.OrdType in (?, ?)"
				+ " LEFT JOIN DS_Orders_Items ON Invoices.orId = DS_Orders_Items.orId AND Invoices.masterFId = DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ?"
				+ " WHERE Orders.ordType = ? AND Orders.fState NOT IN (?, ?, ?, ?) AND Orders.fid2 = ? AND Orders.masterFID = ?"
				+ " AND (CAST((Orders.orDate - ?) AS INT) <> 0)"
				+ " GROUP BY Orders.orID ORDER BY Orders.orDate "
				+ (ascending ? "ASC" : "DESC") + " LIMIT ?;",
				1, 2,
				itemId,
				0,
				8, 2, 5, 13,
				clientId,
				agentId,
				excludeToday ? DateUtils.nowDate() : 0,
				limit);
	}

	public static DbOperation getDocumentByNumber(String number)
	{
		// The CASE takes the number of the linked master document and falls back to the debt
		// document number when no master row is found.
		DbOperation documents = new DbOperation("SELECT" + "  DS_Orders.orID," + "  DS_Orders.MasterFid,"
				+ "  DS_Orders.orNumber," + "  DS_Orders.orDate," + "  DS_Orders.orSumRoubles,"
				+ "  DS_Orders.fState," + "  DocTypes.DocTypeName," + "  Client.fShortName,"
				+ "  Client.fAddress," + "  Agent.fShortName," + "  DS_Orders.OrdType,"
				+ "  DS_Orders.orShippingDate,"
				+ "  CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END,"
				+ "  DS_Orders.orShippingDateEnd,  -1,"
				+ "  sr.Id AS PromotionId,"
				+ "  sr.Comment AS PromotionName "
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
				+ "  DocTypes.DocTypeID = ? " +
				" WHERE DS_ORDERS.fState NOT IN (?,?) AND " +
				" DS_ORDERS.OrdType NOT IN (?, ?, ?, ?) AND " +
				" (DocTypes.DocAttrFlag & ?)=0 AND replace(DS_Orders.orNumber, '/', '')=?",
				0, 0,
				56,
				13,
				14,
				9, 105, 104, 234,
				512,
				number);
		// ORDER BY is appended after the WHERE so it always comes last in the statement.
		documents.addText("ORDER BY DS_ORDERS.orDate");
		return documents;
	}

	public static DbOperation getShipment(int masterOrderId)
	{
		DbOperation deliveries = new DbOperation("SELECT" + "  DS_Orders.orID," + "  DS_Orders.MasterFid,"
				+ "  DS_Orders.orNumber," + "  DS_Orders.orDate," + "  DS_Orders.orSumRoubles,"
				+ "  DS_Orders.fState," + "  DocTypes.DocTypeName," + "  Client.fShortName,"
				+ "  Client.fAddress," + "  Agent.fShortName," + "  DS_Orders.OrdType,"
				+ "  DS_Orders.orShippingDate,"
				+ "  CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END,"
				+ "  DS_Orders.orShippingDate,"
				+ "  -1,"
				+ "  sr.Id AS PromotionId,"
				+ "  sr.Comment AS PromotionName "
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
				+ "  DocTypes.DocTypeID = ? " +
				" WHERE DS_ORDERS.fState NOT IN (?,?) AND " +
				" DS_ORDERS.OrdType IN (?) AND " +
				" (DocTypes.DocAttrFlag & ?)=0 AND DS_Orders.MasterOrderID=?", 
				0,0,
				56,
				13,
				14,
				374,
				512,
				masterOrderId);
		// Appended last, after all conditions, so the clause stays at the end of the statement.
		deliveries.addText("ORDER BY DS_ORDERS.orDate");
		return deliveries;
	}
	/**
	 * 
	* <p>Title: getActionsItems</p>
	* <p>Description: возвращает список iid
	* для переданного списка акций</p> 
	* @param attrIds
	* @return
	 */
	public static DbOperation getActionsItems (List<Integer> attrIds) {
		// The SQL ends in "where" and is completed by addIn, so addIn must follow before the
		// operation is run.
		DbOperation dbParts = new DbOperation (
				" select items.iid, objects.attrvalueid from ds_items as items " +
				" inner join ds_objectsattributes as objects on items.iid = objects.id where ");

		// attrIds supplies the IN list that finishes the WHERE clause started above.
		dbParts.addIn(" attrvalueid ",attrIds);
		return dbParts;
	}
	
	/**
	 * 
	* <p>Title: getActionsParts</p>
	* <p>Description: возвращает список partId
	* для переданного списка акций</p> 
	* @param attrIds
	* @return
	 */
	public static DbOperation getActionsParts (List<Integer> attrIds) {
		DbOperation dbParts = new DbOperation (
				" select parts.partid, objects.attrvalueid from ds_parts as parts" +
				" inner join ds_objectsattributes as objects on parts.partid = objects.id where ");

		// attrIds supplies the IN list that finishes the WHERE clause started above.
		dbParts.addIn(" attrvalueid ",attrIds);
		return dbParts;
	}

	/**
	 * 
	* <p>Title: getActions</p>
	* <p>Description: по идентификатору клиента 
	* извлекает список акций, на которые клиент подписан</p> 
	* @param fId
	* @return
	 */
	public static DbOperation getActions (int fId) {
		DbOperation dbActions = new DbOperation (

				"select client_attributes_actions.attrvalueid" +
				" from DS_FacesAttributes as client_attributes" +
				" inner join DS_AttributesValues" +
				" on client_attributes.AttrId = DS_AttributesValues.AttrId" +
				" and  client_attributes.AttrValueId = DS_AttributesValues.AttrValueId" +// связываем акции и назначенных клиенту акций
				" and  client_attributes.fId=?" +
				" inner join DS_ObjectsAttributes as client_attributes_actions" +
				" on client_attributes_actions.DictId=?" + //в справочнике в которых лежат акции
				" and client_attributes_actions.Id = DS_AttributesValues.AttrValueId" +
				" and client_attributes_actions.AttrId=? ",
				fId, 5, 2013);
		return dbActions;
	}

	public static DbOperation getActionsIcons (List<Integer> actionId) {
		// The text ends in "and" so the IN condition added next joins the fixed attribute filter.
		DbOperation dbActionsIcons = new DbOperation (

				" SELECT ID, AttrText " + 
				 " FROM ds_objectsattributes " +
				 " WHERE attrid=?" +
				 " and ",
				 1135);
		dbActionsIcons.addIn(" ID ", actionId);
		return dbActionsIcons;
	}

	// акции по конкретному товару
	public static DbOperation getActionsForItem (int item, List<Integer> actionsId, int block) {
		// The join condition ends in "AND" and is finished by addIn; the remaining joins must be
		// appended only after it, so the order of these two calls matters.
		DbOperation dbActions = new DbOperation (
				" SELECT parts.partid, objattrs.attrvalueid, " +
				" CASE WHEN Attributes.AttrTypeId <> ? THEN objattrs.AttrText ELSE AttributesValues.AttrValueName END AS attrtext " +
				" FROM ds_parts as parts " + 
				" INNER JOIN ds_objectsattributes as objattrs ON parts.partid = objattrs.id AND objattrs.attrid=? AND parts.iid=? AND ",
				1, 2013, item);
				
		
		dbActions.addIn(" objattrs.attrvalueid ", actionsId);
		// block is bound here, after the IN values, so its position follows the ? marks added by
		// addIn.
		dbActions.addText(
				" INNER JOIN ds_objectsattributes as limitation on objattrs.id = limitation.id and limitation.attrvalueid=? " +
				" INNER JOIN ds_Attributes AS Attributes ON objattrs.AttrId = Attributes.AttrId " +
				" INNER JOIN DS_AttributesValues AS AttributesValues ON objattrs.AttrId = AttributesValues.AttrId AND AttributesValues.AttrValueId = objattrs.AttrValueId ",block);
		return dbActions;
	}

    /**
     * detailAttrID and beginWeekDate are accepted but not bound; the attribute id in the query is
     * fixed.
     */
    public static DbOperation getLastDocumentsByTypeForOOS(int ordType,
            int detailAttrID, int agentID, Date beginWeekDate) {
        // The first branch returns documents with no matching attribute row at all (HAVING COUNT =
        // 0), the second those whose attribute text is 0; UNION joins both and removes duplicates.
        DbOperation op = new DbOperation(
                " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders"
                        + "\t LEFT JOIN DS_DocsAttributes as DocAttr"
                        + "  ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                        + " GROUP BY orID "
                        + " HAVING COUNT (DocAttr.DocID) = 0 "

                        + " UNION "
                        + " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders"
                        + "\t INNER JOIN DS_DocsAttributes as DocAttr"
                        + "  ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) AND DocAttr.AttrText = 0 ",

                1471, agentID, ordType,

                14, 13,

                1471,
                agentID,
                ordType,
                14,
                13);

        return op;
    }
    /**
     * detailAttrID and beginWeekDate are accepted but not bound, as in the method above.
     */
    public static DbOperation getLastDocumentsByTypeAndAttrForOOS(int ordType,
            int detailAttrID, int agentID, Date beginWeekDate, int[] detailAttrIds) {
        // Joins the ids with commas, e.g. {3, 7, 9} gives "3,7,9"; they are concatenated into IN
        // (...), not bound, because the count varies.
        StringBuffer docIds = new StringBuffer();
        for (int docid : detailAttrIds) {
            if (docIds.length() > 0)
                docIds.append(",");
            docIds.append(docid);
        }
        String strDocIds = docIds.toString();
        // An empty detailAttrIds array leaves "IN ()" in both branches of the query.
        DbOperation op = new DbOperation(
                "SELECT orID, MasterFID, orDate "
                + " FROM ( SELECT orID, MasterFID, MAX(orDate) as orDate, "
                        + "CASE WHEN AttrText IS NULL THEN 0 ELSE AttrText END AS AttrText "
                        + "FROM ( SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr, DocAttr.AttrText as AttrText "
                        + "FROM DS_Orders "
                        + "LEFT JOIN DS_DocsAttributes as DocAttr ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + "JOIN DS_DocsAttributes as PZPValue "
                        + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + strDocIds + ") "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                    + "UNION "
                        + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr , DocAttr.AttrText as AttrText "
                        + "FROM DS_Orders\t "
                        + "LEFT JOIN DS_DocsAttributes as DocAttr "
                        + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
                        + "JOIN DS_DocsAttributes as PZPValue "
                        + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + strDocIds + ") "
                        + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
                        + "ORDER BY orID DESC "
                        + ") GROUP BY Attr "
                        + ") where AttrText = 0 ",

                1471,
                agentID,
                ordType,
                14, 13,

                1471,
                agentID,
                ordType,
                14,
                13
        );
        return op;
    }

    /**
     *
     * <p>Title: getItemsInPZP</p>
     * <p>Description: return document item id, item id in PZP</p>
     * @param documentID - id of the PZP document
     * @param storeId
     * @return
     */
    public static DbOperation getItemsInPZP(Document.ID documentID, int storeId) {
        // Rows come only for items in stock (Amount > 0) in the given store, ordered by the
        // numeric value of attribute 1472, largest first.
        return new DbOperation(
                " SELECT doc_items.ID, items.iID" +
                        "  FROM DS_ITEMS as items" +
                        "  INNER JOIN DS_ObjectsAttributes as attr550" +
                        "    ON attr550.AttrID = 550" +
                        "    and attr550.DictId = ?" +
                        "    and items.iID = attr550.ID" +
                        "  INNER JOIN DS_Orders_Objects_Attributes AS doc_items" +
                        "    on doc_items.MasterFID = ?" +
                        "    and doc_items.orId = ?" +
                        "    and doc_items.DictId = ?" +
                        "    and doc_items.id = attr550.AttrValueId" +
                        "    and doc_items.AttrId = ?" +
                    "  INNER JOIN DS_ObjectsAttributes as attr1472" +
                        "    on attr1472.AttrID = ?" +
                        "    and attr1472.DictId = ?" +
                        "    and items.iID = attr1472.ID" +
                    "  INNER JOIN DS_StoresAmounts as stores_amounts" +
                        "    ON stores_amounts.StoreID = ?" +
                        "    and items.iID = stores_amounts.ItemID" +
                        "    and stores_amounts.DictId = ?" +
                        "    AND stores_amounts.Amount > 0" +
                    "  ORDER BY (CAST(attr1472.AttrText AS Integer)) DESC",

                1,
                documentID.agentId(),
                documentID.id(),
                5,
                939,
                1472,
                1,
                storeId,
                1
        );
    }

    public static DbOperation getMessageLastId() {
        // Returns the smallest of the negative message ids and the stored id of the given type;
        // the outer min ignores a branch that yields null, and the result is null when both are
        // empty.
        return new DbOperation(" SELECT min(id) from (" +
                "  SELECT min(ID) as id FROM DS_Messages WHERE ID < 0" +
                " UNION " +
                "SELECT min(Id) as id FROM DS_IDs WHERE Type = ?)",
                3);
    }

    public static DbOperation addClientVersion(String fileName, int version, int build) {
        // INSERT OR REPLACE overwrites the row for a file name already present instead of failing,
        // provided FileName is a unique key.
        return new DbOperation( "INSERT OR REPLACE INTO DS_ClientFileVersions(FileName, Version, Build, fState) VALUES (?, ?, ?, ?) ",
                fileName,
                version,
                build,
                2);
    }

    public static DbOperation getClientVersion(String fileName) {
        return new DbOperation(" SELECT Version, Build FROM DS_ClientFileVersions " +
                " WHERE FileName = ?", fileName);
    }

    public static DbOperation getTodayDocuments(int ordType) {
        // Counts documents whose date truncates to the same whole day as now, i.e. today's
        // documents of that type.
        return new DbOperation(" SELECT count(*) FROM DS_Orders" +
                " WHERE ordType=?" +
                " AND CAST(ordate - ? AS INTEGER ) = 0 ",
                ordType, DateUtils.nowDate());
    }

    /**
     * 
     * <p>Title: getLastExtensionDocumentItems</p>
     * <p>Description: возвращает идентификаторы элементов последнего расширения мерчандайзинга по заданному клиенту</p> 
     * @param fId
     * @return
     */
    public static DbOperation getLastExtensionDocumentItems (int fId){
    	DbOperation op = new DbOperation(
    			"select i.id from " +
				"( select orid from ds_orders as o where ordtype=? and fid2=? order by ordate desc limit 1) as o " +
				" inner join ds_orders_objects_attributes as i on i.orid=o.orid ", 
				105, fId);
    	return op;
    }
    
    /**
     * 
     * <p>Title: getTargetActive</p>
     * 
     * @param superId
     * @param agentId
     * @return
     */
    // targetId,exId,typeId,comment,dateStart,dateFinish,amount,rate,
    // flags, resultObjectType, dbFather,bonusType, shortfall, associateTargetId, objectId, 0, -1
    static public DbOperation getTargetActive  (int superId, int agentId){
    	
    	// Column order must match the list above, ending with the constants 0 and -1; only the
    	// earliest ending active target, then the largest value, is returned.
    	DbOperation qActiveTarget = 
    	new DbOperation(
    		" SELECT t.TargetId" + 
			", t.ExId" + 
			", t.TypeId" + 
			", t.Comment" + 
			", t.DateBegin" + 
			", t.DateEnd" + 
			", d.Value" + 
			", t.Bonus" + 
			", t.Flags" + 
			", t.ResultObjectTypeId" + 
			", t.FatherId" + 
			", t.BonusType" + 
			", t.shortfall" + 
			", t.associateTargetid" + 
			", d.ObjectID" +
			", 0" +
			", -1 " +
    		" FROM ds_targetsdetails as d " +
    		" JOIN ds_targets as t on t.targetid=d.targetid " +
    		" and t.fatherid=? and d.objectid=? " +
    		" and julianday() < t.DateEnd" +
    		" and julianday() > t.DateBegin" +
    		" ORDER BY t.DateEnd, d.Value DESC LIMIT 1 ",
    		superId, agentId);
    	return qActiveTarget;
    }


    /**
     * 
     * <p>Title: getTargetActiveAgent</p>
     * <p>Description: активное задание на текущего агента</p>
     * 
     * @param superId
     * @param agentId
     * _____________Нужные данные_______________
     * 0 targetId
     * 1 typeId
     * 2 comment
     * 3 dateStart
     * 4 dateFinish
     * 5 amount
     * 6 rate
     * 7 flags
     * 8 resultType
     * 9 fatherId
     * 10 bonusType
     * 11 shortfall
     * 12 associateTargetId
     * _____________ Последние должны быть такими_______________
     * 13 targetType=-1 что это задание на агента
     * 14 completed=0
     * 15  autoIncrement=-1
     * @return
     */
    static public DbOperation getTargetActiveAgent  (int superId, int agentId){
    	
    	// The leading ? is bound to -1 so the row carries targetType -1 as its fourteenth column;
    	// the current agent from Persons is bound for the objects join, while agentId is bound
    	// only for the details join.
    	DbOperation qActiveTarget = 
    	new DbOperation( "SELECT t.TargetId" + 
			", t.TypeId" + 
			", t.Comment" + 
			", t.DateBegin" + 
			", t.DateEnd" + 
			", t.Value" +
			", t.Bonus" +
			", t.Flags" +
			", t.ResultObjectTypeId" +
			", t.FatherId" +
			", t.BonusType" + 
			", t.shortfall" + 
			", t.associateTargetid" + 
			", ?, 0, -1 " +
			" FROM ds_targets as t " +
			" JOIN ds_targetsobjects as o on t.targetid=o.targetid " +
			" and julianday() < t.DateEnd" +
			" and julianday() > t.DateBegin" +
			" and t.fatherid=? " + " and  o.objectid=? and o.ObjectTypeId=? " +
			" JOIN ds_targetsdetails as d on t.targetid=d.targetid " +
			" and d.objectid=? " +
			" ORDER by t.value DESC limit 1 ",
			-1, 
			superId, Persons.getAgent().id(), 2830003,
			agentId);
    	return qActiveTarget;
    }    

    /**
     * Запрос для получения условий для применения заданной скидки (рулы)
     * в качестве входного параметра - RuleId
     */
    static public DbOperation getDiscountConditions(int ruleId){
    	// Conditions of the type bound as 0 are kept only when flag bit 1 is set; the same bit
    	// decides whether the attribute value join can match.
    	return new DbOperation("SELECT " +
    			"src.Type, " +
    			"src.TypeID, " + 
    			"src.Flags, " + 
    			"av.AttrID, " +
    			"src.ObjID, " + 
    			"src.Value, " +
    			"src.HistoryType, " + 
    			"src.HistoryValue, " + 
    			"sr.BeginDate as RuleStartDate " +
    			" FROM DS_SalesRulesConditions src " +
    			" LEFT JOIN DS_AttributesValues av ON (src.Flags & ?) <> 0 AND av.AttrValueID = src.ObjID " +
    			" LEFT JOIN DS_SalesRules sr ON src.RuleId = sr.Id " +
    			" WHERE src.RuleID = ? AND (src.Type <> ? OR (src.Flags & ?) <> 0) " +
    			" ORDER BY src.Type, src.TypeID",
    			1,
    			ruleId, 
    			0, 
    			1);
    }
    public static DbOperation getAutoSaveDocuments (){
    	return new DbOperation(
    			"SELECT orID, MasterFID, orNumber, orDate, OrdType, fID2, client.fShortName AS fShortName" +
				" FROM temp_DS_Orders " +
				"LEFT JOIN DS_Faces AS client ON client.fID = fID2 " +
				"ORDER BY orDate");
    }
    
    /**
     * 
     * <p>Title: getOneMileageInRoutes</p>
     * <p>Description: возвращает пробег первого/последнего визита за дату</p> 
     * @param date
     * @param max последний визит
     * @return
     */
    public static DbOperation getOneMileageInRoutes(Date date,
    		boolean max)
    {
		// Returns -1 when no visit on that date has a mileage value, instead of null; MAX or MIN
		// is concatenated because a function name cannot be bound.
		return new DbOperation(
				"SELECT " +
				"CASE WHEN " + (max? "MAX" : "MIN") + "(DopField1) IS NULL THEN -1 ELSE "+(max? "MAX" : "MIN")+"(DopField1) END " +
				"FROM DS_merPointsVisits " +
				"WHERE vDate = ?",
				date);
    }

    public static DbOperation getSalesByPaymentTypes(Date beginDate,
                                                      Date endDate)
    {
        DbOperation query = new DbOperation(
                " SELECT ptname, " +
                        "CAST( sum(i.orderedAmount) AS Integer), " +
                        "sum(i.costSum) " +
                        " FROM ds_paymenttypes as pt " +
                        " LEFT JOIN ds_orders AS o ON o.ptid=pt.ptid" +
                        " AND o.ordtype in (?, ?, ?) AND " +
                        "o.fState NOT IN (?, ?, ?)" ,
                        1, 224,
                        223, 8,
                        13, 14);
        // The date range is applied only when both dates are given; with either null all documents
        // count.
        if (beginDate != null && endDate != null)
        {
            // The condition is appended into the orders join, before the items join, so it limits
            // matched orders without dropping payment types; adding 1 to the end date makes the
            // whole last day inclusive.
            query.addText(" AND (o.ordate >= ? AND o.ordate < (? + 1))",
                    beginDate, endDate);
        }
        query.addText(
                " LEFT JOIN ds_orders_items AS i" +
                " ON o.orid = i.orid " +
                " GROUP BY ptname " +
                " ORDER BY ptname ");
        return query;
    }

    /** 
     * Список обязательных полей в документе мерчандайзинга
     * @param docTypeId
     * @return
     */
    public static DbOperation getRequiredMerchandisingFields (int docTypeId){
    	// Only attributes with min equal to max equal to 1 and the system flag bit set are
    	// returned, ordered by id.
    	return new DbOperation(
    		"SELECT DS_DocTypesAttributes.AttrID" +
			" FROM DS_DocTypesAttributes" +
			" INNER JOIN DS_Attributes " +
			" ON DS_Attributes.attrID = DS_DocTypesAttributes.AttrID " +
			" AND DS_attributes.attrMin = DS_Attributes.attrMax " +
			" AND DS_attributes.attrMin = 1" +
			" WHERE DS_DocTypesAttributes.DocTypeID = ?" +
			" AND (DS_Attributes.AttrSystemFlag & ?) <> 0" +
			" ORDER BY DS_DocTypesAttributes.AttrID ",
    		docTypeId, 65536);
    }
    
    public static DbOperation getPassDocumentsByType(int ordType){
		DbOperation merch = new DbOperation("SELECT orID, MasterFID FROM DS_Orders WHERE ordType = ? ORDER BY orDate DESC ",
				ordType);
		return merch;
    }
    
     /**
     * 
     * <p>Title: getCourseMaterials</p>
     * <p>Description: возвращает материалы (вложенные файлы) 
     * по запрошенному курсу</p> 
     * @param courseCode
     * @return
     */
    public static DbOperation getCourseMaterials (int courseCode){
    	// The two image joins are LEFT so a material without its file or explanation still appears
    	// with null file names; the Title column is always an empty literal.
    	DbOperation course= new DbOperation(
 		   "SELECT "+
		   "attr.AttrID AS AttrID, "+
		   "file.Comment AS Comment, " +
		   "\"\" AS Title, "+ // заголовок страницы
		   "file.ObjectImageFileName AS ObjectImageFileName, "+
		   "alt.ObjectImageFileName AS AltTextFileName "+
		   "FROM DS_Attributes attr "+
		   "JOIN DS_ObjectsAttributes role "+
		   "ON role.ID = attr.AttrID "+
		   "AND role.DictID = ? "+
				"AND role.AttrID = ? "+
				"AND role.AttrValueID = ? "+
		   "JOIN DS_ObjectsAttributes rel "+
		   "ON rel.AttrID = attr.AttrID "+
		   "LEFT JOIN DS_ObjectsImages file " +
		   "ON file.DictID = ? "+
				"AND file.ID = attr.AttrID "+ 
				"AND file.AttrID = ? "+
				"AND file.RecordID = ? "+ // файл материала
		   "LEFT JOIN DS_ObjectsImages alt " +
		   "ON alt.DictID = ? "+
				"AND alt.ID = attr.AttrID "+
				"AND alt.AttrID = ? "+
				"AND alt.RecordID = ? "+ // файл с текстом, поясняющим материал
		   "WHERE rel.ID = ? "+
				"AND rel.DictID = ? "+
		   "ORDER BY rel.Sort ",
		   10, 1639, 40000295,
		   10,
		   1598,
		   1,
		   10, 1598, 2,
		   courseCode,
		   9);		   						
		   return course;
    }


	/** Getting the order of the right answers. */
	static public DbOperation getAnswersCorrect(int id) {
		// The inner query pairs answer attributes of node id with the attribute rows that describe
		// them (oa1.attrid = oa2.id). Results come back in the order of their sort column. The
		// LEFT JOIN ensures the node row is returned even when there are no answers.
		String from =
                                 " SELECT node.id as id, " +
                                      "attribute.attrid as attrid, " +
                                         "attribute.attrvalueid as attrvalueid, " +
                                         "attribute.attrtext as attrtext " +
                                 " FROM ds_forest_nodes as node " +
                                 " LEFT JOIN " +
                                 " ( " +
                                     "     SELECT oa1.sort, oa1.id, oa1.attrid, oa1.attrvalueid, oa1.attrtext " +
                                     "     FROM ds_objectsattributes as oa1 " +
                                     "     JOIN ds_objectsattributes as oa2 on " +
                                         " oa1.attrid=oa2.id " +
                                         "and oa2.attrid=? and oa2.attrvalueid=? " +
                                         "and oa1.id=? " +
                                         "and oa2.dictid=? " +
                                     "     LEFT JOIN ds_attributes ON oa1.attrid=ds_attributes.attrid " +
                                 " ) as attribute " +
                                 " ON node.id=attribute.id " +
                                 " WHERE node.id=? " +
                                 " ORDER BY attribute.sort " ;
		
		// Bind order follows the "?" marks: oa2.attrid, oa2.attrvalueid, oa1.id, oa2.dictid, then
		// node.id. The id argument is bound twice.
		DbOperation result = new DbOperation(from,
                                                1639,
                                                40000294, id,
                                                10, id);
		return result;
	}
	
	/** Getting the text of the right answer. */
	static public DbOperation getTextAnswerCorrect(int id) {
		// A LEFT JOIN keeps the node row when it has no attribute 1628. In that case the attribute
		// columns come back NULL.
		String from =
                                 " SELECT node.id as id, " +
                                     "attribute.attrid as attrid, " +
                                     "attribute.attrvalueid as attrvalueid, " +
                                     "attribute.attrtext as attrtext " +
                                 "FROM ds_forest_nodes as node " +
                                 "LEFT JOIN ds_objectsattributes attribute " +
                                     "on attribute.id=node.id " +
                                     "AND attribute.AttrID = ? " +
                                 "WHERE node.id=? ";
		
		DbOperation result = new DbOperation(from,
                                                1628,
                                                id);
		return result;
	}
	
	/** Getting questions. */
	static public DbOperation getQuestions(int id) {
		String questions =
                                 "SELECT DictId, Id " +
                                 "FROM ds_doctypesquestions " +
                                 "WHERE doctypeid=? " +
                                 "ORDER BY Sort";
		return new DbOperation(questions, id);
	}
	
	/** Getting a list of materials. */
	static public DbOperation getQuestionMaterials(int id) {
		String from =
                                 "SELECT AttrID, ObjectImageFileName, RecordID, Comment " +
                                 "FROM DS_ObjectsImages " +
                                 "WHERE id=? and dictid=? " +
                                 "and attrid=?";
		return new DbOperation(from,
                                       id,
                                       7,
                                       1598);
	}
	
	/** Getting the question type. */
	static public DbOperation getQuestionTypeId(int id) {
		String from = "SELECT attrvalueid FROM ds_objectsattributes "
                                 + "WHERE attrId=? AND id=?";
		return new DbOperation(from, 1596, id);
	}
	
	/** Getting question attributes. */
	static public DbOperation getQuestionAttributes(int id) {
		String from = 
                                 "SELECT attrid as attrid, " +
                                     "attrvalueid as attrvalueid, " +
                                     "attrtext as attrtext " +
                                 "FROM DS_DocTypesQuestions_Attributes " +
                                 "WHERE id=?";
		return new DbOperation(from, id);
	}
	
	/** Getting question attributes. */
	static public DbOperation getQuestionObjectsAttributes(int id) {
		String from =
                                 "SELECT attrid as attrid, " +
                                     "attrvalueid as attrvalueid, " +
                                     "attrtext as attrtext " +
                                 "FROM DS_ObjectsAttributes " +
                                 "WHERE id=?";
		return new DbOperation(from, id);
	}

	/**
	 * Looks up the GUID of node forestID in tree 231, DictID 2. Its children are then listed with
	 * the getWorkerListOfTradePoint query.
	 */
	static public DbOperation getTradePointGUIDBeforeLoadWorkerList(int forestID) {
	    String query =
            " SELECT F.GUID FROM DS_Forest AS F " +
            " WHERE F.TreeID=? AND F.DictID=? AND F.ID=? " ;
	    return new DbOperation(query,
                231,
                2,
                forestID );
	}

    /**
     * Lists the active faces that are children of the node whose GUID is passed in. The parameter
     * is matched against Father, not against an id.
     */
    static public DbOperation getWorkerListOfTradePoint(int GUID) {
        String query =
            " SELECT F.ID AS ID, Faces.fShortName AS Value FROM DS_Forest AS F " +
            " INNER JOIN DS_Faces AS Faces ON Faces.FID = F.ID AND (Faces.fActiveFlag > 0) " +
            " WHERE F.TreeID=? AND F.DictID=? AND F.Father=? " ;
        return new DbOperation(query,
                231,
                2,
                GUID );
    }

    /**
     * Goes from a worker's face up to the parent node in the same tree and dictionary, and returns
     * it only if the parent is also an active face.
     */
    static public DbOperation getTradePointFIDByWorker(int faceId) {
        String query =
            " SELECT forest2.ID FROM DS_Forest AS forest " +
            " INNER JOIN DS_Faces AS faces ON faces.FID = forest.ID AND (faces.fActiveFlag > 0) " +
            " INNER JOIN DS_Forest AS forest2 ON forest2.GUID = forest.father " +
                    " INNER JOIN DS_Faces AS faces2 ON faces2.FID = forest2.ID AND (faces2.fActiveFlag > 0) " +
            " WHERE  faces.fID = ? AND  forest.TreeID=? AND forest.DictID=? AND  forest2.TreeID=? AND forest2.DictID=? " ;
        return new DbOperation(query,
                faceId,
                231,
                2,
                231,
                2);
    }

    /**
     * Get document ID for all attempt
     */
    public static DbOperation getTestAttemptsDocumentIDs(int workerID, int doctypeID) {

        // Newest first, so the first row is the latest attempt.
        String q =
            " SELECT Ord.orID FROM DS_Orders AS Ord " +
            " WHERE Ord.fID2=? AND Ord.OrdType = ? " +
            " ORDER BY Ord.orDate DESC ";

        return new DbOperation(q, workerID, doctypeID);
    }

    /**
     * Get result of the attempt test
     */
    public static DbOperation getResultOfTest(int attemptID) {

        String q =
            " SELECT OA.AttrValueID FROM DS_DocsAttributes AS OA " +
            " WHERE OA.DocID = ? AND OA.attrID = ? ";

        return new DbOperation(q, attemptID, 1630);
    }

    /**
     * Get all educational material.
     */
    public static DbOperation getAllEducMaterials() {
        // Labels each material as "ShortName [attribute text]". Only the three listed education
        // types are included, sorted by name and then by type.
        String query =
            " SELECT " +
              " DT.DocTypeID AS ID, " +
              "(DT.DocTypeShortName || ' [' || OA.AttrText || ']') AS Value " +
            " FROM DocTypes AS DT " +
            " INNER JOIN DS_ObjectsAttributes AS OA " +
              " ON OA.Id = DT.DocTypeID " +
              " AND OA.DictId = ? " +
              " AND OA.AttrID = ? " +
              " AND OA.AttrValueID IN (?, ?, ?) " +
            " ORDER BY DT.DocTypeShortName, OA.AttrValueID" ;

        return new DbOperation(query,
                9,
                1629,
                40000281,
                40000283,
                40000285);
    }

    /**
     * Get a list of the educational resources assigned to the site or its children or the selected worker
     */
    public static DbOperation getEducationItemsAssignedTo(final int docId, final int eduMatId,
                                final List<Integer> eduTypeIds, final EducationItem.AssignedTo[] assignedToList) {
        final DbOperation dbOp = new DbOperation("SELECT Educ.DocTypeID, Educ.DocTypeName, Educ.DocTypeShortName, Educ.StartedDate, " +
                "Educ.FinishedDate, Educ.AssignedTo, Educ.fId, Educ.fName, Educ.fShortName, Educ.EducType, " +
                "SUM(Attempt.TimeOfTest), ResultOfTest.AttrValueID, SUM(Attempt.Passed), SUM(Attempt.NotPassed), " +
                "SUM(Attempt.Repeat),  SUM(Attempt.PercentOfTest) / (NULLIF(COUNT(Attempt.PercentOfTest), 0)), " +
                "Ord.orDate, COUNT(TestAttempts.orID),  TestType.AttrValueID, TestKind.AttrValueID, " +
                "TestNormTime.AttrText, TestDelay.AttrText " +
                " FROM (");

        // Each entry in assignedToList adds one SELECT branch to the derived table Educ, and
        // branches after the first are joined with " UNION". An empty array leaves "FROM ( ) AS
        // Educ", which is not valid SQL. Every branch must produce ten columns in the same order,
        // because UNION matches columns by position.
        for (int i = 0; i < assignedToList.length; ++i) {
            final EducationItem.AssignedTo assignedTo = assignedToList[i];

            if (i > 0)
                dbOp.addText(" UNION");

            // Placeholders are bound in the order addText is called. Within each branch, the
            // parameter lists must stay in step with the "?" marks as they are appended. Any case
            // not listed reaches default and adds nothing, but it still writes " UNION" when it is
            // not the first entry. That leaves a dangling UNION in the SQL.
            switch (assignedTo) {

                case Agent:
                case Client:
                case Worker:
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, F.fId, F.fName, F.fShortName, OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), 9,
                            1629, 40000281,
                            40000283, 40000285);

                    // The assignment source is built with a UNION. Rows are taken directly from
                    // DS_DocTypesAssignments. Each assignment whose DocTypeID is a node in tree
                    // 230 is also copied onto every child node of that node in the same tree. This
                    // means a test beneath an assigned node also counts as assigned.
                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA ON " +
                            " DTA.DocTypeId = DT.DocTypeID" +
                            " AND DTA.DictId = ?", 2);

                    // Worker rows link an assigned face to its parent node in tree 231. The parent
                    // must itself be an active face of fType 7. When docId > 0, only workers under
                    // that parent are kept.
                    if (assignedTo == EducationItem.AssignedTo.Worker) {
                        dbOp.addText(" INNER JOIN DS_Forest AS Child ON DTA.ID = Child.ID"
                                + " INNER JOIN DS_Faces AS Faces ON Faces.FID = Child.ID AND (Faces.fActiveFlag > 0)"
                                + " INNER JOIN DS_Forest AS Parent"
                                + " ON Parent.TreeID = ? AND Parent.DictID = ? "
                                + " AND Parent.GUID = Child.Father"
                                + " AND Parent.TreeID = Child.TreeID"
                                + " AND Parent.DictID = Child.DictID",
                                231, 2);

                        dbOp.addText(" INNER JOIN DS_Faces AS CP"
                                + " ON CP.fID = Parent.ID AND CP.fActiveFlag = 1 AND CP.fType = ? ",
                                7);

                        if (docId > 0)
                            dbOp.addText(" AND Parent.ID = ? ", docId);
                    } else {
                        // For Agent and Client, a positive docId selects exactly one assignee.
                        // Otherwise any active face of fType 7 is accepted. These conditions are
                        // appended to the DTA join's ON clause, before the F join.
                        if (docId > 0)
                            dbOp.addText(" AND DTA.ID = ?", docId);
                        else
                            dbOp.addText(" AND DTA.ID in (select fid from DS_Faces where fActiveFlag = 1 AND fType = ? )",
                                7);
                    }
                    dbOp.addText(" INNER JOIN DS_Faces AS F"
                            + " ON F.fID = DTA.Id");

                    // -1 means no filter on the educational material. Any other value restricts
                    // the branch to that DocTypeID.
                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                case All:
                    // This branch binds -1 as the face id and empty strings as the names, so every
                    // row carries no worker. The DTA join also requires DictId = -1 and Id = -1,
                    // so only assignments stored with those values are matched.
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, ?, \"\", \"\", OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), -1, 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictId=? AND DTA.Id=?", -1, -1);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                case Attr:
                    // Attr branch. The inner query E collects materials whose assignment (DictID
                    // 5) points to an attribute value id, exposed as AVID. It is then matched to
                    // active faces of fType 7 that carry that attribute value.
                    dbOp.addText(" SELECT E.EducID, E.EducName, E.EducShortName, E.EducBeginDate, E.EducEndDate, ? AS AssignedTo, F.FID, F.fName, F.fShortName, E.EducType" +
                            " FROM (SELECT DT.DocTypeID AS EducID, DT.DocTypeName AS EducName, DT.DocTypeShortName AS EducShortName, DTA.StartedDate AS EducBeginDate, DTA.FinishedDate AS EducEndDate, OA.AttrValueID AS EducType, DTA.Id AS AVID FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA " +
                            " ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictID = ?", 5);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                    dbOp.addText(" ) AS E");

                    dbOp.addText(" LEFT JOIN ( SELECT DS_Faces.fID AS FID, DS_Faces.fName AS fName, DS_Faces.fShortName AS fShortName, AV.AttrID AS AttrID, AV.AttrValueID AS AVID, AV.AttrValueShortName AS AttrValueName" +
                            " FROM DS_Faces" +
                            " INNER JOIN DS_FacesAttributes AS FA" +
                            " ON FA.fID = DS_Faces.fID" +
                            " INNER JOIN DS_AttributesValues AS AV" +
                            " ON FA.AttrValueID = AV.AttrValueID" +
                            " AND FA.AttrID = AV.AttrID");

                    // A positive docId narrows the matching faces to one face id. Because of the
                    // final WHERE F.AVID is not null, materials with no matching face drop out,
                    // even though the join is a LEFT JOIN.
                    dbOp.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? ", 7);

                    if (docId > 0)
                        dbOp.addText(" AND DS_Faces.fID = ?", docId);

                    dbOp.addText(" ) AS F ");

                    dbOp.addText(" ON E.AVID = F.AVID ");

                    dbOp.addText(" WHERE F.AVID is not null ");

                break;

                case Territory:
                    // The Territory branch returns the forest node's FullName and Name in place of
                    // a face name, and -1 as FID. Its assignments are those with DictId 7 that
                    // join to DS_Forest_Nodes.
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, ? AS FID, N.FullName AS fName, N.Name AS fShortName, OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT " +
                            " INNER JOIN DS_ObjectsAttributes AS OA " +
                            " ON OA.Id = DT.DocTypeID " +
                            " AND OA.DictId = ? " +
                            " AND OA.AttrID = ? " +
                            " AND OA.AttrValueID IN (?,?,?) ",
                            assignedTo.getId(), -1, 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA" +
                            " ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictId = ?" +
                            " INNER JOIN DS_Forest_Nodes AS N" +
                            " ON N.ID =  DTA.Id", 7);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                default:
                break;

            }
        }
        // The outer query then attaches test attributes to each Educ row. It finds the test node
        // in tree 230 that belongs to the material, then aggregates attempts.
        dbOp.addText(" ) AS Educ ");

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestType ON TestType.DictID = ? AND TestType.ID = Educ.DocTypeID AND TestType.AttrID = ?",
                                                        9, 1611);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestKind ON TestKind.DictID = ? AND TestKind.ID = Educ.DocTypeID AND TestKind.AttrID = ?",
                                                        9, 1612);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestNormTime ON TestNormTime.DictID = ? AND TestNormTime.ID = Educ.DocTypeID AND TestNormTime.AttrID = ?",
                                                        9, 1613);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestDelay ON TestDelay.DictID = ? AND TestDelay.ID = Educ.DocTypeID AND TestDelay.AttrID = ?",
                9, 1622);

        // Program is the material's node in tree 226 or 230. CCourse covers only tree-226
        // programs, and PCourse maps a course id into tree 230. In the Test join, the test is
        // taken from whichever path exists: a child of PCourse, a child of Program, or a root node
        // whose own id is the material.
        dbOp.addText(" LEFT JOIN DS_Forest AS Program "
                                     + "ON Program.ID = Educ.DocTypeID AND Program.DictID = ? "
                                     + "AND (Program.TreeID = ? OR Program.TreeID = ?)",
                                     9, 226, 230);


        dbOp.addText(" LEFT JOIN DS_Forest AS CCourse "
                    + "ON CCourse.Father = Program.GUID AND CCourse.DictID = ? AND CCourse.TreeID = ? AND Program.TreeID = ?",
                    9, 226, 226);


        dbOp.addText(" LEFT JOIN DS_Forest AS PCourse "
                     + "ON PCourse.ID = CCourse.ID AND PCourse.DictID = ? AND PCourse.TreeId = ?",
                     9, 230);


        dbOp.addText(" LEFT JOIN DS_Forest AS Test "
                     + "ON Test.DictID = ? AND Test.TreeID = ?", 9, 230);

        // This condition continues the ON clause of the Test join above it. Splitting it into a
        // separate WHERE would turn the LEFT JOIN into an inner join and drop materials that have
        // no test.
        dbOp.addText(" AND ((PCourse.GUID IS NOT NULL AND Test.Father = PCourse.GUID) "
                            + "OR "
                            + "(Program.GUID IS NOT NULL AND Test.Father = Program.GUID) "
                            + "OR "
                            + "(Test.Father = 0 AND Test.ID = Educ.DocTypeID))");

        // get the sum of all attempt's results for each educational material and the respective ID of a document


        dbOp.addText(" LEFT JOIN (SELECT orID, OrdType, fID2, TimeOfTest.AttrValueID AS TimeOfTest, ResultOfTest.AttrValueID AS ResultOfTest, CAST(PercentOfTest.AttrText AS decimal) AS PercentOfTest,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS Passed,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS NotPassed,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS Repeat FROM DS_Orders AS Attempts"
                                 , 40000292
                                 , 40000293
                                 , 40000357);

        // get time of test for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS TimeOfTest ON TimeOfTest.DocID = orID AND TimeOfTest.AttrID = ?", 1624);

        // get test result for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = orID and ResultOfTest.AttrID = ?", 1630);

        // get percent of test for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS PercentOfTest ON PercentOfTest.DocID = orID AND PercentOfTest.AttrID = ?", 1631);

        // keep one attempt per test and worker, preferring passed ones, then the latest
        dbOp.addText(" WHERE orID IN ( "
                                        + "SELECT Filter.orID FROM DS_Orders AS Filter "
                                        + "LEFT JOIN DS_DocsAttributes AS PercentOfTest ON PercentOfTest.DocID = Filter.orID AND PercentOfTest.AttrID = ? "
                                        + "LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = Filter.orID AND ResultOfTest.AttrID = ? "
                                        + "WHERE Attempts.OrdType = Filter.OrdType AND Attempts.fID2 = Filter.fID2 "
                                        + "ORDER BY CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END DESC, Filter.orDate DESC LIMIT 1"
                                    + ")"
                                    + ") AS Attempt ON Attempt.fID2 = Educ.fID AND (Attempt.OrdType = Test.ID OR Attempt.OrdType = Educ.DocTypeID)",

        1631, 1630, 40000292);

        // искомые данные
        dbOp.addText(" LEFT JOIN DS_Orders AS Ord ON Ord.fID2 = Educ.fID AND Ord.OrdType = Educ.DocTypeID");

        // Вспомогательное соединение, чтобы отбросить все результаты, кроме последнего
        dbOp.addText(" LEFT JOIN DS_Orders AS OrdExclude ON OrdExclude.fID2 = Educ.fID AND OrdExclude.OrdType = Educ.DocTypeID AND (Ord.orDate < OrdExclude.orDate OR Ord.orDate = OrdExclude.orDate AND Ord.orID < OrdExclude.orID)");

        // Соединение для получения количества попыток для материала
        dbOp.addText(" LEFT JOIN DS_Orders AS TestAttempts ON TestAttempts.fID2 = Educ.fID AND TestAttempts.OrdType = Educ.DocTypeID");

        // get test result of the last attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = Ord.orID and ResultOfTest.AttrID = ?", 1630);

        // This filter must follow all joins, since it tests the OrdExclude anti-join. Any later
        // conditions are appended with AND.
        dbOp.addText(" WHERE OrdExclude.orID IS NULL");

        // addIn restricts the rows to the given education types. How an empty or null list is
        // rendered depends on addIn.
        dbOp.addIn(" AND Educ.EducType ", eduTypeIds);

        // The grouping covers every non-aggregate column in the SELECT list, so each
        // material/assignee pair yields one row together with its latest-attempt result.
        dbOp.addText(" GROUP BY Educ.DocTypeID, Educ.DocTypeName, Educ.DocTypeShortName, Educ.StartedDate, " +
                "Educ.FinishedDate, Educ.AssignedTo, Educ.fId, Educ.fName, Educ.fShortName, Educ.EducType, " +
                "ResultOfTest.AttrValueID, Ord.orDate, TestType.AttrValueID, TestKind.AttrValueID, " +
                "TestNormTime.AttrText, TestDelay.AttrText");
        return dbOp;
    }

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
	// *** Historical Target

	/**
	 * Возвращает операцию для расчета исторической суммы заказа по
	 * номенклатурной группе, классу или конкретному товару.
	 */
	public static DbOperation calcHistoryAmountByObject(int docType, int faceId,
			List<Integer> ignoredDocList, Date fromDate, int priceType,
			int groupId, int classId, int goodId, boolean use725) {
		// The amount is divided by the unit rate at the price-type level, so the sum is in that
		// unit. When an item has no unit row at that level, IFNULL keeps the rate at 1.0 and the
		// amount counts unchanged.
		DbOperation mQuery = new DbOperation(
				"SELECT SUM(items.Amount / IFNULL(unit.Rate, 1.0)) "
						+ "FROM DS_Orders_Items items "
						+ "LEFT JOIN DS_Orders ord ON items.MasterFID = ord.MasterFID AND items.orID = ord.orID "
						+ "JOIN DS_Items i ON i.iID = items.iID "
						+ "LEFT JOIN DS_UnitsItems unit ON items.iId = unit.iid AND unit.level = ? ",
				priceType);

		// In attribute mode the filter is read from oa.AttrValueID. The matching join has to be
		// added before the WHERE text, because text is appended in order.
		if (use725) {
			if (groupId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.itID ",
						1);
			}
			if (classId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.it2ID ",
						1);
			}
			if (goodId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.iID ",
						1);
			}
		}

		// The placeholders bind left to right: document type, start date, three allowed states,
		// then the face.
		mQuery.addText("WHERE ord.OrdType = ? AND ord.orDate >=? AND ord.fState IN (?, ?, ?) AND ord.fid2 = ? ",
				docType, fromDate, 5,
				7, 15,
				faceId);

		// Each id of -1 means no filter on that level. When all three are -1, every item of the
		// matching orders counts.
		if (groupId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.itID = ? ", groupId);
		}
		if (classId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.it2ID = ? ", classId);
		}
		if (goodId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.iID = ? ", goodId);
		}

		// When ignoredDocList is given, orders whose id is in it are left out. The prefix ends in
		// NOT, so addIn must add the IN part after it.
		mQuery.addIn(" AND ord.orId NOT ", ignoredDocList);

		return mQuery;
	}

	/**
	 * Возвращает операцию для расчета исторической суммы заказа по нужной
	 * выкладке, которая задается в виде ИД аттрибута.
	 */
	public static DbOperation calcHistoryMerchAmount(int docType, int faceId,
			List<Integer> ignoredDocList, Date fromDate, int merchAttrId) {
		// AttrText is summed as a number, so every row counts with the numeric value of its text.
		final String sampleCommon = "SUM(ooa.AttrText) "
				+ "FROM DS_Orders_Objects_Attributes ooa "
				+ "LEFT JOIN DS_Orders ord ON ooa.MasterFID = ord.MasterFID AND ooa.orID = ord.orID "
				+ "WHERE ooa.AttrID = ? AND ord.OrdType = ? AND ord.orDate >=? AND ord.fState IN (?, ?, ?) "
				+ "AND ord.fid2 = ? ";

		DbOperation mQuery = new DbOperation("SELECT " + sampleCommon,
				merchAttrId, docType, fromDate, 5,
				7, 15,
				faceId);

		mQuery.addIn(" AND ord.orId NOT ", ignoredDocList);

		return mQuery;
	}

	/**
	 * Возвращает операцию для расчета исторического количества позиций
	 * документов по номенклатурной группе, классу или конкретному товару.
	 */
	public static DbOperation calcHistoryCountDocument(int docType, int faceId,
			List<Integer> ignoredDocList, Date fromDate, int groupId,
			int classId, int goodId, boolean use725) {
		// COUNT(items.iID) counts order lines, not distinct goods, so a good on two orders counts
		// twice.
		DbOperation mQuery = new DbOperation(
				"SELECT COUNT(items.iID) FROM DS_Orders_Items items "
						+ "LEFT JOIN DS_Orders ord ON items.MasterFID = ord.MasterFID AND items.orID = ord.orID "
						+ "JOIN DS_Items i ON i.iID = items.iID ");

		// The join has to come before the WHERE text, which is appended next.
		if (use725) {
			if (groupId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.itID ",
						1);
			}
			if (classId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.it2ID ",
						1);
			}
			if (goodId != -1) {
				mQuery.addText(
						" LEFT JOIN DS_ObjectsAttributes oa on oa.DictID = ? AND oa.ID = i.iID ",
						1);
			}
		}

		mQuery.addText("WHERE ord.OrdType = ? AND ord.orDate >=? AND ord.fState IN (?, ?, ?) AND ord.fid2 = ? ",
				docType, fromDate, 5,
				7, 15,
				faceId);

		if (groupId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.itID = ? ", groupId);
		}
		if (classId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.it2ID = ? ", classId);
		}
		if (goodId != -1) {
			mQuery.addText(
					use725 ? " AND oa.AttrValueID = ? "
							: " AND i.iID = ? ", goodId);
		}

		// Orders listed in ignoredDocList are left out of the count.
		mQuery.addIn(" AND ord.orId NOT ", ignoredDocList);

		return mQuery;
	}

	/**
	 * Возвращает операцию для расчета исторического количества по нужной
	 * выкладке, которая задается в виде ИД аттрибута.
	 */
	public static DbOperation calcHistoryMerchCount(int docType, int faceId,
			List<Integer> ignoredDocList, Date fromDate, int merchAttrId) {
		final String sampleCommon = "COUNT(ooa.AttrText) "
				+ "FROM DS_Orders_Objects_Attributes ooa "
				+ "LEFT JOIN DS_Orders ord ON ooa.MasterFID = ord.MasterFID AND ooa.orID = ord.orID "
				+ "WHERE ooa.AttrID = ? AND ord.OrdType = ? AND ord.orDate >=? AND ord.fState IN (?, ?, ?) "
				+ "AND ord.fid2 = ? ";

		DbOperation mQuery = new DbOperation("SELECT " + sampleCommon,
				merchAttrId, docType, fromDate, 5,
				7, 15,
				faceId);

		mQuery.addIn(" AND ord.orId NOT ", ignoredDocList);

		return mQuery;
	}

	// **** List Item Restriction

	/**
	 * Возвращает операцию для формирования списка объектов с колонками с
	 * кодом(ид) справочника, ИД и номера типа ограничения для каждого
	 * объекта(товара)(по его ид) из справочника
	 */
	public static DbOperation getAllRestrictonItems() {
		return new DbOperation(
				"SELECT dictId, id, AttrText FROM DS_ObjectsAttributes where AttrID = ?",
				1831);
	}

	// **** Persons

	/**
	 * Возвращает операцию для формирования списка лиц заданного типа.
	 */
	public static DbOperation getPersons(int faceType) {
		return new DbOperation("SELECT  fState, fID, fhID, fActiveFlag, fJPFlag, fType, fName, fShortName, fComment, "
				+ " fAddress, fJurAddress, fPhone, fEMail, fVIP, ExId, fEmailReal  FROM DS_Faces  WHERE fType = ?",
				faceType);
	}

	/**
	 * Возвращает операцию для формирования списка клиентов агента (при -1 -
	 * клиентов всех агентов).
	 */
	public static DbOperation getClientsByAgent(int agentId) {
		// With -1 no agent filter is added, so clients of all agents are returned. DISTINCT lists
		// a client once even when several agents serve it.
		final String sampleCommon = "SELECT DISTINCT  fState,  f.fID, fhID, fActiveFlag, fJPFlag, fType, "
				+ "fName, fShortName, fComment, "
				+ " fAddress, fJurAddress, fPhone, fEMail, fVIP, ExId, fEmailReal"
				+ "  FROM DS_Faces as f "
				+ " INNER JOIN Ds_MobFaces as mf ON f.fid=mf.fid AND ( fType = ? OR (f.fhid=f.fid AND fType = ?)) ";

		// The two face types are bound in the order of the placeholders in the join condition.
		DbOperation mQuery = new DbOperation(sampleCommon,
				1, 7);

		if (agentId != -1)
			mQuery.addText(" AND mf.masterFid = ? ", agentId);

		return mQuery;
	}

	/**
	 * Возвращает операцию для формирования списка агентов клиента (при -1 -
	 * всех агентов, у которых есть клиенты).
	 */
	public static DbOperation getAgentsForClient(int clientId) {
		// DISTINCT lists an agent once even when it has many clients.
		final String sampleCommon = "SELECT DISTINCT  f.fState, f.fID, f.fhID, f.fActiveFlag, "
				+ "f.fJPFlag, f.fType, f.fName, f.fShortName, f.fComment, "
				+ " f.fAddress, f.fJurAddress, f.fPhone, f.fEMail, f.fVIP, f.ExId, f.fEmailReal "
				+ " FROM DS_Faces f "
				+ "INNER JOIN Ds_MobFaces mf "
				+ "ON mf.MasterFid = f.fID "
				+ " WHERE f.fType = ? ";

		DbOperation mQuery = new DbOperation(sampleCommon,
				4);

		if (clientId != -1)
			mQuery.addText(" AND mf.fID = ? ", clientId);

		return mQuery;
	}

	// *** Agent Operation

	// **** Operation Inconsistency

	/**
	 * Возвращает операцию для формирования списка изменений территорий с
	 * ошибками их обработки
	 */
	public static DbOperation getTerritoryChangeErrors() {
		// Changes without errors are still listed, with null error text. Rows come in the order
		// the changes were added.
		return new DbOperation(" SELECT change.agentId, change.clientId, change.action, change.sessionId, "
				+ "error.text, agent.fShortName, client.fShortName "
				+ " FROM TerritoryChanges AS change "
				+ " LEFT JOIN TerritoryChangeErrors AS error "
				+ "ON change.agentId = error.agentId AND change.clientId = error.clientId AND change.action = error.action "
				+ " LEFT JOIN ds_faces AS agent ON change.agentId = agent.fid "
				+ " LEFT JOIN ds_faces as client ON change.clientId = client.fid "
				+ " ORDER BY change.id ASC ");
	}

	/**
	 * Возвращает операцию для формирования списка назначений: клиент, агент,
	 * от которого он уходит, и агент, к которому он переходит
	 */
	public static DbOperation getTerritoryChanges() {
		// The first branch pairs each removal (action 0) with an addition in the same session for
		// a different agent. When there is none, toAgent is -1. The second branch lists additions
		// with no other-agent row in that session, with fromAgent -1. UNION also drops duplicate
		// rows.
		return new DbOperation(
				"SELECT tcf.sessionId as sessionId, tcf.clientId as clientId, "
						+ "IFNULL(tcf.agentId, -1) as fromAgent, IFNULL(tct.agentId, -1) as toAgent "
						+ "FROM TerritoryChanges tcf LEFT JOIN TerritoryChanges tct ON tcf.SessionId = tct.SessionId "
						+ "AND tcf.agentId <> tct.agentId WHERE tcf.action = 0 "
						+ "UNION "
						+ "SELECT tc.sessionId, tc.clientId, -1 as fromAgent, "
						+ "IFNULL(tc.agentId, -1) as toAgent "
						+ "FROM TerritoryChanges tc LEFT JOIN TerritoryChanges tcf "
						+ "on tcf.SessionId = tc.SessionId AND tcf.agentId <> tc.agentId "
						+ "WHERE tc.action = 1 AND tcf.id is null ");
	}

	/**
	 * Возвращает операцию получения максимального ИД сессии из таблицы
	 * TerritoryChanges
	 */
	public static DbOperation getMaxTerritoryChangesSessionId() {
		// Returns 0 when the table is empty, so the caller gets no null.
		return new DbOperation(
				"SELECT ifNull(Max(sessionId), 0) FROM TerritoryChanges");
	}

	public static DbOperation getTerritoryChangesCount() {
		return new DbOperation("SELECT count(*) FROM TerritoryChanges");
	}

	public static DbOperation getTerritoryChangeErrorsCount() {
		return new DbOperation("SELECT count(*) FROM TerritoryChangeErrors");
	}

	public static DbOperation getRouteServices(int masterFid, int clientfid,
			Date endDate) {
		// Rows from the permanent matrix are used only when no temporary row has the same SMID.
		// Every temporary row is always included, so local edits take the place of the stored
		// values.
		DbOperation mQuery = new DbOperation("SELECT matrix.*,"
				+ " err.errMessage AS ErrorMessage FROM ("
				+ " SELECT csm.SMID AS SMID, csm.ServiceId AS ServiceID, csm.MasterFid AS MasterFid,"
				+ " csm.fID as fID, csm.StartDate as StartDate, csm.EndDate as EndDate,"
				+ " csm.Period as Period, csm.ReqTimeBegin as ReqTimeBegin, csm.ReqTimeEnd as ReqTimeEnd,"
				+ " csm.ActiveFlag as ActiveFlag"
				+ " FROM ClientServiceMatrix csm"
				+ " LEFT JOIN temp_ClientServiceMatrix tmp"
				+ " on csm.SMID = tmp.SMID"
				+ " WHERE tmp.ServiceId is null"
				+ " UNION"
				+ " SELECT SMID, ServiceId, MasterFid, fID, StartDate, EndDate,"
				+ " Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag"
				+ " FROM temp_ClientServiceMatrix "
				+ " ) AS matrix "
				+ " LEFT JOIN ClientServiceMatrixError err"
				+ " on err.ServiceID = matrix.ServiceID"
				+ " WHERE ActiveFlag = 1 ");

		// Each of the filters below applies only when its argument is not -1 or null.
		if (masterFid != -1) {
			mQuery.addText(" AND MasterFid = ? ", masterFid);
		}

		if (clientfid != -1) {
			mQuery.addText(" AND fid = ? ", clientfid);
		}

		if (endDate != null) {
			mQuery.addText(" AND EndDate >= ? ", endDate);
		}

		// The sort order is appended last, after all optional filters.
		mQuery.addText(" ORDER BY StartDate, EndDate");

		return mQuery;
	}

	// минимальный ИД услуги во временной таблице услуг
	public static DbOperation getRouteServicesMinId() {
		// Returns 0 when the temporary table is empty.
		return new DbOperation(
				"SELECT IFNULL(MIN(ServiceId), 0) FROM temp_ClientServiceMatrix ");
	}

	public static DbOperation getCountRouteServiceErrors() {
		return new DbOperation(
				"SELECT IFNULL(COUNT(ServiceId), 0) FROM ClientServiceMatrixError ");
	}

	public static DbOperation getCountRouteServiceChanges() {
		return new DbOperation(
				"SELECT IFNULL(COUNT(ServiceId), 0) FROM temp_ClientServiceMatrix ");
	}

	public static DbOperation getCountRouteHeadersChanges() {
		return new DbOperation(
				"SELECT IFNULL(COUNT(RouteId), 0) FROM temp_DS_RouteHeaders ");
	}

	public static DbOperation getCountExpiredRouteHeadersChanges(Date date) {
		return new DbOperation(
				"SELECT IFNULL(COUNT(RouteId), 0) FROM temp_DS_RouteHeaders WHERE RouteDate < ? ",
				date);
	}

	// минимальный ИД маршрута среди постоянных и временных маршрутов
	public static DbOperation getRouteMinId() {
		// UNION merges permanent and temporary ids. The result is 0 when both tables are empty.
		return new DbOperation(
				"SELECT IFNULL(MIN(RouteID), 0) FROM ("
						+ "SELECT RouteID FROM DS_RouteHeaders "
						+ "UNION "
						+ "SELECT RouteID FROM temp_DS_RouteHeaders"
						+ ") ");
	}

	public static DbOperation getPlannedRouteServices(int masterfid, Date date) {
		// Here permanent rows are replaced by temporary rows matched on ServiceId rather than
		// SMID.
		DbOperation mQuery = new DbOperation(
				"SELECT matrix.*, err.ErrMessage AS ErrorMessage "
						+ "FROM ( "
						+ "SELECT csm.SMID, csm.ServiceId AS ServiceID, csm.MasterFid AS MasterFid,"
						+ " csm.fID as fID, csm.StartDate as StartDate, csm.EndDate as EndDate,"
						+ " csm.Period as Period, csm.ReqTimeBegin as ReqTimeBegin, csm.ReqTimeEnd as ReqTimeEnd,"
						+ " csm.ActiveFlag as ActiveFlag "
						+ "FROM ClientServiceMatrix csm "
						+ "LEFT JOIN temp_ClientServiceMatrix tmp on csm.ServiceId = tmp.ServiceId "
						+ "WHERE tmp.ServiceId is null "
						+ "UNION "
						+ "SELECT SMID, ServiceId, MasterFid, fID, StartDate, EndDate, "
						+ "Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag "
						+ "FROM temp_ClientServiceMatrix "
						+ " ) as matrix "
						+ "LEFT JOIN ClientServiceMatrixError err on err.ServiceID = matrix.serviceID "
						+ "WHERE ActiveFlag = 1 ");

		if (masterfid != -1) {
			mQuery.addText(" AND MasterFid = ? ", masterfid);
		}
		if (date != null) {
			// The date is bound three times because each placeholder takes its own value, in
			// order. A service falls on the date only when the days since StartDate divide evenly
			// by Period: StartDate day 10 and Period 7 match days 10, 17, 24 and so on.
			mQuery.addText(" AND StartDate <= ? AND EndDate >= ? "
					+ "AND (? - StartDate)%Period = 0 ", date, date, date);
		}

		return mQuery;
	}

	/**
	 * Возвращает точки постоянных и временных маршрутов на заданную дату.
	 */
	public static DbOperation getTempRoutes(int masterfid, Date date) {
		// Permanent and temporary route tables are merged with UNION. The point rows are grouped
		// by RouteID, PointId and Fid so that a point stored in both tables appears once.
		DbOperation mQuery = new DbOperation(
				"SELECT"
						+ " header.RouteID AS RouteId, point.PointId AS PointId, object.id AS MasterFid,"
						+ " point.fid AS fID, header.RouteDate AS RouteDate, point.Start AS VisitTime,"
						+ " point.Duration AS Duration, point.ServiceID AS ServiceId, point.State AS State"
						+ " FROM"
						+ " (SELECT * FROM DS_RouteHeaders UNION SELECT * FROM temp_DS_RouteHeaders) AS header"
						+ " INNER JOIN"
						+ " (SELECT * FROM DS_RouteObjects UNION SELECT * FROM temp_DS_RouteObjects) AS object"
						+ " ON header.RouteID = object.RouteID"
						+ " INNER JOIN"
						+ " (SELECT * FROM (select * from DS_RoutePoints UNION SELECT * from temp_DS_RoutePoints)"
						+ " GROUP BY RouteID, PointId, Fid"
						+ ") AS point on"
						+ " header.RouteID = point.RouteID"
						+ " WHERE"
						+ " header.RouteDate = ? ",
				DateUtils.dateOnly(date));

		if (masterfid != -1) {
			mQuery.addText(" AND object.id = ? ", masterfid);
		}

		return mQuery;
	}

	/**
	 * получим все фид клиентов которые присутствуют в будущих маршрутах(будущих
	 * датах), и услугах.
	 */
	public static DbOperation getClientsExistsInFutureRoutes(int masterfid,
			Date currentDate) {
		// Three SELECTs are joined by UNION: future route points, permanent services, and
		// temporary services. Each part takes its own optional agent filter right after its WHERE,
		// before the next UNION.
		DbOperation mQuery = new DbOperation(
				// маршруты после текущей даты
				"SELECT "
						+ "point.fid "
						+ "FROM ("
						+ "SELECT * "
						+ "FROM DS_RouteHeaders "
						+ "UNION "
						+ "SELECT * "
						+ "FROM temp_DS_RouteHeaders"
						+ ") AS header "
						+ "LEFT JOIN ("
						+ "SELECT * "
						+ "FROM DS_RouteObjects "
						+ "UNION "
						+ "SELECT * "
						+ "FROM temp_DS_RouteObjects"
						+ ") AS object ON header.RouteID = object.RouteID "
						+ "LEFT JOIN ("
						+ "SELECT * "
						+ "FROM ("
						+ "select * "
						+ "from DS_RoutePoints "
						+ "UNION "
						+ "SELECT * "
						+ "from temp_DS_RoutePoints"
						+ ") "
						+ "GROUP BY RouteID, PointId, Fid"
						+ ") AS point on header.RouteID = point.RouteID "
						+ "WHERE header.RouteDate > ? ", currentDate);

		if (masterfid != -1) {
			mQuery.addText(" AND object.id = ? ", masterfid);
		}

		mQuery.addText(" UNION ");

		mQuery.addText(
				// услуги без локальных изменений
				"SELECT csm.fID "
						+ "FROM ClientServiceMatrix csm "
						+ "LEFT JOIN temp_ClientServiceMatrix tmp on csm.SMID = tmp.SMID "
						+ "WHERE tmp.ServiceId is null "
						+ "AND csm.ActiveFlag = 1 AND "

						+ "CAST ((csm.EndDate - csm.Period) as DATETIME)"
						+ " > ? ",
				currentDate);

		if (masterfid != -1) {
			mQuery.addText(" AND csm.MasterFid = ? ", masterfid);
		}

		mQuery.addText(" UNION ");

		// услуги из временной таблицы
		mQuery.addText(
				"SELECT fID "
						+ "FROM temp_ClientServiceMatrix "
						+ "WHERE ActiveFlag = 1 AND "

						+ "CAST ((EndDate - Period) as DATETIME)"
						+ " > ? ",
				currentDate);

		if (masterfid != -1) {
			mQuery.addText(" AND MasterFid = ? ", masterfid);
		}

		return mQuery;
	}

	// минимальный ид точки по маршруту
	public static DbOperation getMinPointIdForRoute(int mCurrentRouteId) {

		// Returns 0 when the route has no points in either table.
		return new DbOperation(
				"SELECT IFNULL(MIN(PointId), 0)  FROM "
						+ "( SELECT * from DS_RoutePoints "
						+ " UNION "
						+ " SELECT * from temp_DS_RoutePoints"
						+ ") as points "
						+ " WHERE points.RouteID = ? ", mCurrentRouteId);
	}

	public static DbOperation getRouteIdIncludeTemp(Date date, int masterfid) {
		return new DbOperation(
				"SELECT header.RouteID "
						+ "FROM "
						+ "(SELECT * FROM DS_RouteHeaders "
						+ "UNION "
						+ "SELECT * FROM temp_DS_RouteHeaders"
						+ ") AS header "
						+ "INNER JOIN "
						+ "(SELECT * FROM DS_RouteObjects "
						+ "UNION "
						+ "SELECT * FROM temp_DS_RouteObjects"
						+ ") AS objects "
						+ "ON objects.RouteId = header.RouteId "
						+ "AND (cast((header.RouteDate - ? +1) as int) = 1) "

						+ "AND objects.DictID = ? "

						+ "AND objects.ID = ?",
				DateUtils.dateOnly(date), 2, masterfid);
	}

	// остаток продукта: разница значений атрибута остатка между первым и
	// последним документом за период
	public static DbOperation getProductRemainsForTarget(
			ArrayList<Integer> fids, int docType, Date dFrom,
			Date dTo, int remainsId, int goodId) {
		// Remains is the attribute value on the earliest order minus the value on the latest one
		// inside the open interval (dFrom, dTo). For example, 40 at the start and 15 at the end
		// give 25.
		DbOperation mQuery = new DbOperation(
				" "
						+ "SELECT IFNULL(ooaFirst.AttrText, 0) "
						+ "- IFNULL(ooaLast.AttrText, 0) as Remains "

						+ " from ds_Orders oFirst, ds_Orders oLast "
						+ "JOIN"
						+ "( "
						+ " SELECT MIN(orDate) AS First, MAX(orDate) AS Last "
						+ " FROM ds_Orders " + " WHERE OrdType = ? "
						+ "and orDate > ? AND orDate < ? ",
				docType, dFrom, dTo);
		// The IN list goes inside the subquery before it is closed, so the first and last dates
		// come only from orders of the given faces.
		mQuery.addIn(" AND fid2 ", fids);
		// The parameter order must follow the placeholders: the first order's attribute,
		// dictionary and object, then the same three for the last order.
		mQuery.addText(") "
				+ "ON oFirst.orDate = First AND oLast.orDate = Last "

				+ " LEFT JOIN ds_orders_objects_attributes ooaFirst on "
				+ "oFirst.orId = ooaFirst.orid "

				+ " LEFT JOIN ds_orders_objects_attributes ooaLast on "
				+ "oLast.orId = ooaLast.orid "

				+ " WHERE ooaFirst.attrID = ? " + "AND ooaFirst.dictid = ? "
				+ "AND ooaFirst.Id = ? "

				+ " AND ooaLast.attrID = ? " + "AND ooaLast.dictid = ? "
				+ "AND ooaLast.Id = ? ", remainsId, 5,
				goodId, remainsId, 5, goodId);

		return mQuery;
	}

	/**
	 * В течение указанного периода возвращаются визиты, с конкретным статусом.
	 */
	public static DbOperation getVisitsReport(Date dateFrom, Date dateTo,
			int masterFid, int clientFid, boolean useFullName) {
		// The short name is used unless the full name is asked for. Sorting is always by the short
		// name.
		String clientName = "face.fShortName, ";
		if (useFullName) {
			// полное наименование клиента
			clientName = "face.fName, ";
		}

		// The result.State condition is in the WHERE clause, so visits with no matching result row
		// are dropped despite the LEFT JOIN.
		DbOperation mQuery = new DbOperation(
				"SELECT header.RouteDate, points.Start, " + clientName
						+ "face.fAddress, "
						+ "result.Accept "

						+ "FROM DS_RouteHeaders header "
						+ "JOIN DS_RouteObjects objects on header.RouteId = objects.RouteID "
						+ "JOIN DS_RoutePoints points on header.RouteId = points.RouteID "
						+ "LEFT JOIN DS_merPointsVisits result on header.RouteDate = result.vDate AND "
						+ "points.fid = result.fid " + "JOIN DS_Faces face on "
						+ "points.fid = face.fid "
						+ "WHERE header.State not in (?, ?) "
						+ "AND objects.DictId = ? "
						+

						"AND objects.Id = ? "
						+ "AND result.State = ? ", 8,
				14, 2, masterFid,
				666);

		// A null dateFrom or dateTo leaves that side of the period open.
		if (dateFrom != null) {
			mQuery.addText("AND header.RouteDate >= ? ", dateFrom);
		}

		if (dateTo != null) {
			mQuery.addText("AND header.RouteDate <= ? ", dateTo);
		}

		if (clientFid != -1) {
			mQuery.addText("AND points.fid = ? ", clientFid);
		}

		// ORDER BY is appended after all filters, so it stays the last clause.
		mQuery.addText("ORDER BY header.RouteDate, face.fShortName");

		return mQuery;
	}

	/** Возвращает операцию для получения количества всех модулей **/
	public static DbOperation getCountInModules() {
		// COUNT never returns null, so IFNULL here leaves the result unchanged.
		return new DbOperation("SELECT IFNULL(COUNT(*), 0) from Modules");
	}

	/** Возвращает все модули с режимом работы в порядке сортировки. **/
	public static DbOperation getActiveModules() {
		return new DbOperation(
				"SELECT ModuleId, Name, Mode, Sort FROM Modules ORDER BY Sort");
	}

	/**
	 * определение максимального количества детальных разбивок она же
	 * спецификация
	 */
	public static DbOperation getProductPartsCount() {
		// Counts the forest nodes for each part row, then takes the largest count. Returns 0 when
		// nothing matches.
		return new DbOperation(
				"SELECT IFNULL(MAX(count), 0) from ( SELECT COUNT(DS_Forest.GUID) AS count "
						+ "FROM DS_Parts INNER JOIN DS_Forest ON "
						+ "DS_Forest.DictID = 1 " + "AND DS_Parts.iID = DS_Forest.ID "
						+ "WHERE DS_Forest.TreeID = 1)");
	}

	public static DbOperation getObjectImages(ObjId objId, int[] attrIds) {
		DbOperation mQuery = new DbOperation(
				"SELECT oi.AttrID, oi.Comment, oi.RecordID, oi.ObjectImageFileName "
						+ "FROM DS_ObjectsImages oi " + "LEFT JOIN DS_Attributes a "
						+ "ON oi.AttrID = a.AttrID " + "WHERE  oi.DictId = ? "
						+ "AND oi.Id = ? ", objId.getDictId(), objId.getId());

		// Only the attributes listed in attrIds are returned. Results follow the attribute sort,
		// then the image sort.
		mQuery.addIn(" AND oi.AttrID ", attrIds);

		mQuery.addText(" ORDER BY a.Sort, oi.Sort");

		return mQuery;
	}

	/**
	 * Возвращает операцию для получения фотографий объектов, которые задаются
	 * переданным кодом справочника и <br>
	 * ИД объектов
	 */
	public static DbOperation getObjectImages(int dictId, int[] ids) {
		DbOperation mQuery = new DbOperation(
				"SELECT oi.AttrID, oi.Comment, oi.RecordID, oi.ObjectImageFileName "
						+ "FROM DS_ObjectsImages oi " + "LEFT JOIN DS_Attributes a "
						+ "ON oi.AttrID = a.AttrID " + "WHERE  oi.DictId = ? ",
				dictId);

		// Images for all the listed ids of one dictionary, in the same order as above.
		mQuery.addIn(" AND oi.Id ", ids);

		mQuery.addText(" ORDER BY a.Sort, oi.Sort");

		return mQuery;
	}

	/** Возвращает операцию на получение значений атрибута AttrId для объектов */
	public static DbOperation getObjectsAttributeValues(int attrId) {
		return new DbOperation(
				"SELECT DictId, Id, AttrValueId, AttrText " + "FROM"
						+ " DS_ObjectsAttributes " + "WHERE AttrId = ?", attrId);
	}
	public static DbOperation getObjectsAttributeValues(int[] attributesIds)
	{
		StringBuilder select = new StringBuilder();

		select.append("SELECT AttrId, DictId, Id, AttrValueId, AttrText ");
		select.append("FROM DS_ObjectsAttributes ");
		select.append("WHERE ");

		DbOperation operation = new DbOperation(select.toString());
		operation.addIn(" AttrId ", attributesIds);

		return operation;
	}

	/**
	 * @param clientId
	 * @param date
	 * @param ruleType
	 * @return DbOperation
	 */
	public static DbOperation getClientSaleRuleList(int clientId, Date date, int ruleType)
	{
		StringBuilder select = new StringBuilder();

		select.append("SELECT     rules.ID AS ID,     rules.Comment AS Comment,     rules.BeginDate AS BeginDate,");
		select.append("     rules.EndDate AS EndDate,");
		select.append("     rules.Priority AS Priority,");
		select.append("     rules.Flags AS Flags ");
		select.append("FROM DS_SalesRules rules ");
		select.append("LEFT JOIN DS_SalesRulesConditions conditions on rules.ID = conditions.RuleId ");
		select.append("WHERE rules.TypeId = ? AND ");
		select.append("conditions.TypeID = ? AND ");
		select.append("rules.BeginDate <= ?  AND rules.EndDate >= ? AND ");
		select.append("(  ");
		// A rule matches the client either directly (Flags = 0, ObjId is the client) or by
		// attributes (Flags = 1), where every distinct attribute named by the rule's conditions
		// must be held by the client. Equal counts of distinct attrIds stand in for "all of them";
		// a client holding one of two required attributes gives 1 against 2 and the rule is
		// dropped.
		select.append("(conditions.Flags = 0 AND conditions.ObjId = ?) ");
		select.append(" OR (conditions.Flags = 1 AND  ");
		select.append("(select COUNT(DISTINCT attrId) ");
		select.append("from DS_AttributesValues av ");
		select.append("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		select.append("WHERE RuleId = rules.ID AND TypeId = ? AND Flags = 1) ");
		select.append(" == ");
		select.append("(select COUNT(DISTINCT av.attrId) ");
		select.append("from DS_AttributesValues av ");
		select.append("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		select.append("join DS_FacesAttributes fa on av.AttrValueID = fa.AttrValueID ");
		select.append("where RuleId = rules.ID AND TypeId = ? AND Flags = 1 AND fa.fid = ? ) ");
		select.append(") ");
		select.append(") ");
		// The LEFT JOIN on conditions can return one row per condition, so grouping by rule id
		// keeps each rule once.
		select.append("GROUP by rules.id ");
		select.append("ORDER BY rules.Comment");


		DbOperation operation;
		// Arguments bind in placeholder order: ruleType, condition type, date twice (begin and end
		// bounds), clientId for the direct condition, the condition type for each of the two
		// subqueries, then clientId as fa.fid. Reordering the SQL text means reordering this list.
		operation = new DbOperation(select.toString(), ruleType, 2830001,
				date, date, clientId, 2830001, 2830001, clientId);

		return operation;
	}

	public static DbOperation getPromotionsList(int agentId, int clientId, Date from, Date until, int ruleType)
	{
		StringBuilder select = new StringBuilder();
		select.append("SELECT     rules.ID AS ID,     rules.Comment AS Comment,     rules.BeginDate AS BeginDate,     rules.EndDate AS EndDate,     rules.Priority AS Priority,     rules.Flags AS Flags, ");
		select.append("    IFNULL(sro.ObjID, -1) AS DocTypeId, ");
		select.append("    (IFNULL(Attributes.hasBinary, 0) > 0) as hasBinary, ");
		// hasDocuments is true when at least one non-excluded order of this agent and client is
		// linked to the rule. This relies on the GROUP BY rules.id added at the end.
		select.append("     COUNT(doc.orID) > 0 as hasDocuments ");
		select.append("FROM DS_SalesRules rules ");
		select.append("LEFT JOIN DS_SalesRulesConditions conditions on rules.ID = conditions.RuleId ");
		select.append("LEFT JOIN DS_SalesRulesObjects sro on rules.ID = sro.RuleId ");
		select.append("LEFT JOIN DS_SalesRulesDocuments srd on rules.ID = srd.RuleId AND srd.MasterFid = ? ");
		select.append("LEFT JOIN DS_Orders doc on doc.Masterfid = srd.MasterFid AND doc.orId = srd.orId and doc.fid2 = ?  AND doc.fState NOT IN (?, ?)  ");
		select.append("LEFT JOIN (  ");
		 select.append("select type.DocTypeId, 1 as hasBinary   ");
		  select.append("from DocTypes type  ");
		  select.append("LEFT JOIN DS_DocTypesAttributes da ON type.DocTypeId = da.DocTypeID  ");
		  select.append("LEFT JOIN DS_Attributes attr ON attr.AttrId = da.AttrID  ");
		  select.append("WHERE attr.AttrTypeID = ?  OR type.DocAttrFlag & ? > 0  ");
		  select.append("GROUP BY type.DocTypeID  ");
		select.append(") AS Attributes ON Attributes.DocTypeId = sro.ObjId ");
		select.append("WHERE sro.ObjDictId = ? AND ");
		select.append("rules.TypeId = ? AND ");
		select.append("conditions.TypeID = ? ");

		// Binding follows placeholder order in the text built so far: agentId (srd.MasterFid),
		// clientId (doc.fid2), 13 and 14 (excluded fState), 14 and 32 (attribute type and
		// DocAttrFlag mask in the Attributes subquery), 9 (sro.ObjDictId), ruleType, then the
		// condition type. The optional date filters and the attribute clause below append their
		// own values after these.
		DbOperation operation = new DbOperation(select.toString(), agentId, clientId, 13, 14, 14, 32, 9, ruleType,
				2830001);

		// A null bound leaves that side of the period open. When set, the rule must begin on or
		// before "from" and end on or after "until", so it covers the whole period.
		if (from != null)
		{
			operation.addText(" AND cast((rules.BeginDate - ?) as int) <= 0 ", from);
		}
		if (until != null)
		{
			operation.addText(" AND cast((rules.EndDate - ?) as int) >= 0 ", until);
		}

		// The attribute clause is appended after the optional date filters so that its bound
		// values follow theirs in the parameter list.
		operation.addText("AND (  ");
		operation.addText("(conditions.Flags = 0 AND conditions.ObjId = ?) ", clientId);
		operation.addText(" OR (conditions.Flags = 1 ");
		operation.addText("AND  ");
		operation.addText("(select COUNT(DISTINCT attrId) ");
		operation.addText("from DS_AttributesValues av ");
		operation.addText("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		operation.addText("WHERE RuleId = rules.ID AND TypeId = ? AND Flags = 1) ",
			2830001);
		operation.addText(" == ");
		operation.addText("(select COUNT(DISTINCT av.attrId) ");
		operation.addText("from DS_AttributesValues av ");
		operation.addText("join DS_SalesRulesConditions src on av.AttrValueID = src.ObjId ");
		operation.addText("join DS_FacesAttributes fa on av.AttrValueID = fa.AttrValueID ");
		operation.addText("where RuleId = rules.ID AND TypeId = ? AND Flags = 1 AND fa.fid = ? ) ",
			2830001, clientId);
		operation.addText(") ");
		operation.addText(") ");
		operation.addText("GROUP by rules.id ");
		operation.addText("ORDER BY rules.Comment");

		return operation;
	}

	public static DbOperation getObjectsForPromotion(int promotionId)
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT ObjDictId as DictID, ObjId as ID ");
		query.append("FROM DS_SalesRulesObjects where RuleId = ? ");
		DbOperation operation = new DbOperation(query.toString(), promotionId);
		// Only objects from dictionaries 1, 3, 4 and 5 are returned; rows with any other ObjDictId
		// are left out.
		operation.addIn(" AND ObjDictId ", new int[]
				{
				1, 3, 4, 5
				});

		return operation;
	}

	public static DbOperation getRelatedPromotionForDoc(Document.ID documentId)
	{
		StringBuilder query = new StringBuilder();
		// IFNULL only changes a NULL RuleId. When no row matches, the result is empty, not -1.
		query.append("SELECT IFNULL(RuleId, -1) ");
		query.append("FROM DS_SalesRulesDocuments ");
		query.append("where MasterFid = ? ");
		query.append("AND OrId = ?");

		return new DbOperation(query.toString(), documentId.agentId(), documentId.id());
	}

	/**
	 * Возвращает логотип
	 * из настроечной таблицы
	 */
	public static DbOperation getSysProfileLogo(){
		StringBuilder query;
		query = new StringBuilder();
		query.append("SELECT Logo ");
		query.append("FROM DS_SysProfile ");
		query.append("LIMIT 1");
		return new DbOperation(query.toString());
	}

    /**
     * Lists non-excluded documents of the client that are linked to a promotion. A null
     * masterFIds, a ruleId of zero or less, and a null from or until each drop that filter.
     */
    public static DbOperation getDocumentsByPromotion(int ruleId, ArrayList<Integer> masterFIds,
                                                      int clientId, Date from, Date until)
    {
        boolean isShowFullName = Person.isShowFullName();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" DS_Orders.orID, ");
        query.append(" DS_Orders.MasterFid, ");
        query.append(" DS_Orders.orNumber, ");
        query.append(" DS_Orders.orDate, ");
        query.append(" DS_Orders.orSumRoubles, ");
        query.append(" DS_Orders.fState, ");
        query.append(" DocTypes.DocTypeName, ");
        // The name column switches with the Person display setting, but its position stays the
        // same, so readers that use the index still work.
        if (isShowFullName)
        {
            query.append(" Client.fName, ");
        } else
        {
            query.append(" Client.fShortName, ");
        }
        query.append(" Client.fAddress, ");
        if (isShowFullName)
        {
            query.append(" Agent.fName, ");
        } else
        {
            query.append(" Agent.fShortName, ");
        }
        query.append(" DS_Orders.OrdType, ");
        query.append(" DS_Orders.orShippingDate, ");
        // The constant -1 columns keep the result's column positions fixed for the reader that
        // consumes them by index.
        query.append(" -1, ");
        query.append(" DS_Orders.orShippingDateEnd, ");
        query.append(" -1, ");
        query.append(" sr.Id AS PromotionId, ");
        query.append(" sr.Comment AS PromotionName ");



        query.append(" FROM DS_Orders ");
        query.append(" INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid ");
        query.append(" INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 ");
        query.append(" INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType ");
        query.append(" INNER JOIN DS_SalesRulesDocuments srd ON ");
        query.append("  srd.MasterFID = DS_Orders.MasterFID AND ");
        query.append("  srd.orID =  DS_Orders.orID ");
        query.append(" LEFT JOIN DS_SalesRules sr ON sr.ID = srd.RuleId ");

        // Two placeholders, bound to 13 and 14 in the constructor; any condition added here must
        // come after them.
        query.append(" WHERE DS_Orders.fid2 = ? AND DS_ORDERS.fState NOT IN (?,?) ");

        DbOperation operation = new DbOperation(query.toString(), clientId, 13, 14);
        if (masterFIds != null)
        {
            operation.addIn(" AND DS_Orders.MasterFID ", masterFIds);
        }

        if (ruleId > 0)
        {
            operation.addText(" AND srd.RuleId = ? ", ruleId);
        }

        if (from != null)
        {
            // The cast of the date difference compares whole day units in both directions, so
            // "from" and "until" are both inclusive.
            operation.addText(" AND cast((DS_ORDERS.orDate - ?) as int) >= 0 ", from);
        }

        if (until != null)
        {
            operation.addText(" AND cast((DS_ORDERS.orDate - ?) as int) <= 0 ", until);
        }

        return operation;
    }
	
	/**
	 * Returns up to five active clients ranked by the rounded sum of positive-amount orders of
	 * type 1 or 2 for this agent in the inclusive period. Ties sort by lowercase name, matching
	 * the display setting.
	 */
	public static DbOperation getTopClients(int masterFid, Date from, Date until)
	{
		DbOperation operation = new DbOperation(
			"SELECT orders.fID2 AS ClientID, " +
			"       persons.fShortName AS ClientShortName, " +
			"       persons.fName AS ClientName, " +
			"       persons.fAddress AS ClientAddress, " +
			"       round(sum(orders.orSumRoubles), 2) AS ClientProfit " +
			"FROM DS_Orders AS orders " +
			"INNER JOIN DS_Faces AS persons " +
			"        ON persons.fID = orders.fID2 " +
			"           AND persons.fActiveFlag <> 0 " +
			"WHERE orders.MasterFID = ? ", masterFid);
		
		// fState values 8, 13 and 14 are excluded here. The promotion queries above exclude only
		// 13 and 14.
		operation.addText(
			"      AND orders.fState NOT IN (?, ?, ?) ", 8,
			13, 14);
		
		operation.addText("      AND orders.OrdType IN (?, ?) ",
			1, 2);
		operation.addText("      AND orders.orSumRoubles > 0 ");
		
		operation.addText("      AND orders.orDate >= ? ", from);
		operation.addText("      AND orders.orDate <= ? ", until);
		
		operation.addText("GROUP BY orders.fID2 ");
		operation.addText("ORDER BY ClientProfit DESC, ");
		if (Person.isShowFullName())
		{
			operation.addText("         lower(ClientName) ");
		}
		else
		{
			operation.addText("         lower(ClientShortName) ");
		}
		
		operation.addText("LIMIT 5 ");
		
		return operation;
	}
	
	public static DbOperation getClientsProfitSummary(int masterFid, Date from, Date until)
	{
		return getClientsProfitSummary(masterFid, from, until, null);
	}
	
	/**
	 * With null or empty ids the sum covers every active client of the agent; otherwise only the
	 * listed clients count. The three-argument overload passes null.
	 */
	public static DbOperation getClientsProfitSummary(int masterFid, Date from, Date until,
	                                                  int... ids)
	{
		DbOperation operation = new DbOperation(
			"SELECT sum(orders.orSumRoubles) AS ProfitSummary " +
			"FROM DS_Orders AS orders " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = orders.fID2 " +
			"           AND Persons.fActiveFlag <> 0 " +
			"WHERE orders.MasterFID = ? ", masterFid);
		
		operation.addText(
			"      AND orders.fState NOT IN (?, ?, ?) ", 8,
			13, 14);
		
		operation.addText("      AND orders.OrdType IN (?, ?) ",
			1, 2);
		operation.addText("      AND orders.orSumRoubles > 0 ");
		
		operation.addText("      AND orders.orDate >= ? ", from);
		operation.addText("      AND orders.orDate <= ? ", until);
		
		if (ids != null && ids.length > 0)
		{
			operation.addIn("    AND orders.fID2 ", ids);
		}
		
		return operation;
	}
	
	
	/**
	 * byProfit chooses the ranking key: the rounded cost total, or the total quantity. Ties sort
	 * by lowercase product name, matching the product display setting.
	 */
	public static DbOperation getTopProducts(int masterFid, Date from, Date until,
	                                         boolean byProfit)
	{
		DbOperation operation = new DbOperation(
			"SELECT Items.iID AS ItemID, " +
			"       Products.iShortName AS ItemShortName, " +
			"       Products.iName AS ItemName, " +
			"       round(sum(Items.SumRoubles), 2) AS CostTotal, " +
			"       sum(Items.Amount) AS QuantityTotal " +
			"FROM DS_Orders_Items AS Items " +
			"INNER JOIN DS_Orders AS Orders " +
			"        ON Orders.orID = Items.orID AND " +
			"           Orders.MasterFID = ? AND ", masterFid);
		
		operation.addText(
			"           Orders.fState NOT IN (?, ?, ?) AND ", 8, 13,
			14);
		
		operation.addText(
			"           Orders.OrdType IN (?, ?) AND ", 1, 2);
		// The order filters sit in the join condition, not in WHERE, so the text fragments must
		// join up exactly. The previous fragment ends with "AND" and this one supplies the last
		// term before the next JOIN.
		operation.addText(
			"           Orders.orSumRoubles > 0 " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = Orders.fID2 AND " +
			"           Persons.fActiveFlag <> 0 ");
		
		// LEFT JOIN keeps items that have no matching row in DS_Items; for those, ItemName and
		// ItemShortName are NULL.
		operation.addText(
			"LEFT JOIN DS_Items AS Products " +
			"       ON Products.iID = Items.iID " +
			"WHERE Orders.orDate >= ? AND ", from);
		
		operation.addText("      Orders.orDate <= ? ", until);
		
		operation.addText("GROUP BY Items.iID ");
		if (byProfit)
		{
			operation.addText("ORDER BY CostTotal DESC, ");
		}
		else
		{
			operation.addText("ORDER BY QuantityTotal DESC, ");
		}
		if (ProductTreeItem.isShowFullName())
		{
			operation.addText("         lower(ItemName) ");
		}
		else
		{
			operation.addText("         lower(ItemShortName) ");
		}
		operation.addText("LIMIT 5 ");
		
		return operation;
	}
	
	public static DbOperation getRecentDocuments(int limitation)
	{
		// Only document types with any of the flag bits 16, 32 or 64 set in DocAttrFlag are
		// included. The three OR terms are split across calls so each value binds in order.
		DbOperation operation = new DbOperation(
			"SELECT Documents.orID AS DocumentID, " +
			"       Documents.orDate AS DocumentDate, " +
			"       Types.DocTypeName AS DocumentType, " +
			"       Documents.orNumber AS DocumentNumber, " +
			"       Persons.fShortName AS ClientShortName, " +
			"       Persons.fName AS ClientName, " +
			"       Documents.MasterFID AS AgentID, " +
			"       Documents.orSumRoubles AS DocumentProfit " +
			"FROM DS_Orders AS Documents " +
			"INNER JOIN DocTypes AS Types " +
			"        ON     Types.DocTypeID = Documents.OrdType " +
			"           AND (   Types.DocAttrFlag & ? <> 0 ", 16);
		
		operation.addText("                OR Types.DocAttrFlag & ? <> 0 ", 32);
		operation.addText("                OR Types.DocAttrFlag & ? <> 0 ",
			64);
		operation.addText("               ) " +
			"INNER JOIN DS_Faces AS Persons " +
			"        ON Persons.fID = Documents.fID2 ");
		
		// The newest documents come first, and limitation caps the number of rows.
		operation.addText("ORDER BY DocumentDate DESC LIMIT ? ", limitation);
		
		return operation;
	}

	public static DbOperation getWorkingDays(int filterId)
	{
		StringBuilder select = new StringBuilder();

		// Only schedule rows with ResultId 0 are returned, for the given MasterFid.
		select.append("SELECT ScheduleDate, ResultId, Type FROM DS_Schedule WHERE ResultId = 0 AND MasterFid = ?");

		DbOperation operation = new DbOperation(select.toString(), filterId);

		return operation;
	}
	
	/**
	 * Get the stored preferences of a dashboard card.
	 */
	public static DbOperation getCardPreferences(int cardId)
	{
		return new DbOperation("SELECT CardId, Key, Value FROM DashboardCardPrefs " +
			"where CardId = ?", cardId);
	}
	
	/**
	 * Agent roles (values of person attribute 521) held by the active agents, as RoleId and
	 * RoleName.
	 */
	public static DbOperation getAvailableAgentRoles()
	{
		return new DbOperation("SELECT DISTINCT av.AttrValueID AS RoleId, av.AttrValueName AS RoleName " +
			"FROM DS_FacesAttributes fa " +
			"INNER JOIN DS_Faces f ON f.fID = fa.fID AND f.fType = ? AND f.fActiveFlag = ? " +
			"INNER JOIN DS_AttributesValues av ON av.AttrID = fa.AttrID AND av.AttrValueID = fa.AttrValueID " +
			"WHERE fa.AttrID = ? ORDER BY av.AttrValueName", 4, 1, 521);
	}

	/**
	 * Last date a script was used for the client. DS_Script_Used keeps no agent column (see
	 * DbMaintainer and the ScriptUsedCommand receiver), so usage by any agent counts.
	 */
	public static DbOperation getScriptLastUsedDate(int scriptId, int clientId)
	{
		return new DbOperation("SELECT MAX(DateUsed) FROM DS_Script_Used " +
			"WHERE ScriptID = ? AND fID = ?", scriptId, clientId);
	}

	/**
	 * Colour templates: attribute values that carry a colour (attribute 1134 of dictionary 5,
	 * attribute values); the colour serves as flag and row background.
	 */
	public static DbOperation getMerchColorTemplates()
	{
		return new DbOperation("SELECT v.AttrValueID AS AttrValueId, v.AttrValueName AS AttrValueName, " +
			"v.AttrValueShortName AS AttrValueShortName, CAST(c.AttrText AS INTEGER) AS bgColor, " +
			"CAST(c.AttrText AS INTEGER) AS color FROM DS_AttributesValues v " +
			"INNER JOIN DS_ObjectsAttributes c ON c.AttrID = ? AND c.DictID = ? AND c.ID = v.AttrValueID " +
			"WHERE IFNULL(c.AttrText, '') <> ''", 1134, 5);
	}

	/**
	 * Links of product attributes to colour templates (AttrId, TemplateId, NeedClientAttr). No
	 * table or attribute of the database schema holds such links, so none are selected and
	 * products get no colour template.
	 */
	public static DbOperation getAttributeColorTemplates()
	{
		return new DbOperation("SELECT 0 AS AttrId, 0 AS TemplateId, 0 AS NeedClientAttr WHERE 0 = 1");
	}

	/**
	 * Dynamic filters of a document type (ID, Value, DefaultValue, Formula). No table or
	 * attribute of the database schema holds them, so none are selected.
	 */
	public static DbOperation getDynamicFilterItemForDocumentType(int docTypeId)
	{
		return new DbOperation("SELECT 0 AS ID, '' AS Value, 0 AS DefaultValue, '' AS Formula " +
			"WHERE 0 = 1");
	}

	/**
	 * All object images of one attribute.
	 */
	public static DbOperation getAllObjectsImages(int attrId)
	{
		return new DbOperation("SELECT AttrID, Comment, RecordID, ObjectImageFileName " +
			"FROM DS_ObjectsImages WHERE AttrID = ?", attrId);
	}

	/**
	 * The given attribute ids of a document type in the order of the type's attributes.
	 */
	public static DbOperation getMultiInputFieldsOrder(int docTypeId, List<Integer> attrIds)
	{
		DbOperation op = new DbOperation("SELECT AttrID FROM DS_DocTypesAttributes WHERE DocTypeID = ? ", docTypeId);
		op.addIn(" AND AttrID ", attrIds);
		op.addText(" ORDER BY AttrSort");
		return op;
	}

	/**
	 * Text of one object attribute in the client's newest document of the agent (distributor
	 * ownerDistId) up to the date (any date when null).
	 */
	public static DbOperation getDocumentObjectsAttributesToClient(int agentId, int clientId, int ownerDistId, Date orDate,
			int attrId, int dictId, int id)
	{
		DbOperation op = new DbOperation("SELECT Attr.AttrText FROM DS_Orders_Objects_Attributes AS Attr " +
			"INNER JOIN DS_Orders AS O ON O.orID = Attr.orID AND O.MasterFID = Attr.MasterFID " +
			"WHERE O.fID1 = ? AND O.fID2 = ? AND O.MasterFID = ? AND Attr.AttrID = ? AND Attr.DictID = ? AND Attr.Id = ? ",
			agentId, clientId, ownerDistId, attrId, dictId, id);
		if (orDate != null)
			op.addText(" AND O.orDate <= ? ", orDate);
		op.addText(" ORDER BY O.orDate DESC LIMIT 1");
		return op;
	}

	/**
	 * Number of perfect store guids the client's attribute 16000123 leads to through the document
	 * types dictionary (9), the same path as the ClientPS part of getPSReportTotalItems.
	 */
	public static DbOperation getClientHasPerfectStore(int clientId)
	{
		return new DbOperation("SELECT COUNT(DISTINCT oaDoc.AttrText) FROM DS_FacesAttributes fa " +
			"INNER JOIN DS_ObjectsAttributes oa " +
			"ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
			"INNER JOIN DS_ObjectsAttributes oaDoc " +
			"ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
			"WHERE fa.AttrId = ? AND fa.fID = ?", 9, 9, 16000118, 16000123, clientId);
	}

	public static DbOperation getDashboardPreferences()
	{
		return new DbOperation("SELECT CardId, isVisible, isFixed, SortOrder " +
			"FROM DashboardPrefs");
	}
	
	public static DbOperation getSalesSummary(Date from, Date till)
	{
		DbOperation operation = new DbOperation("SELECT o.orDate AS date, " +
			"o.orSumRoubles AS sum, o.ordType as type " +
			"FROM DS_Orders AS o " +
			"LEFT JOIN DS_Faces AS f ON f.fID = o.fID2 " +
			"WHERE (o.ordType = ? OR o.ordType = ?) " +
			"AND o.fState NOT IN (?, ?, ?) " +
			"AND f.fActiveFlag = ? ",
			2,
			11,
			8,
			13,
			14,
			1);
		// The filter applies only when both bounds are given; otherwise every matching order is
		// returned. "till + 1" makes the last day inclusive when dates carry a time of day.
		if(from != null && till != null) {
			operation.addText("AND date >= ? AND date < (? + 1) ", from, till);
		}
		operation.addText("ORDER BY date");
		return operation;
		
	}
	/**
	 * Obtain data for the list of team members and their ids.
	 */
	public static DbOperation getTeamSummaryInformation(List<Integer> ids, Date from, Date till)
	{
		// Every ids list is expanded four times: in the profit subquery, in both route subqueries
		// and in the outer WHERE. Each expansion takes its bound values at the point where it
		// appears.
		DbOperation operation = new DbOperation("SELECT Persons.fID AS Id," +
			"        Persons.fName AS Name," +
			"        ifnull(Logs.LogDate, 0) AS LastSync," +
			"        ifnull(Profits.Profit, 0) AS Profit," +
			"        ifnull(Visits.Successful, 0) AS Successful," +
			"        ifnull(Visits.Unsuccessful, 0) AS Unsuccessful," +
			"        ifnull(Visits.Planned, 0) AS Planned," +
			"        ifnull(Points.Points, 0) AS Points " +
			"FROM DS_FACES AS Persons LEFT JOIN DS_ActionLog AS Logs" +
			"        ON Logs.MasterFID = Persons.fID AND" +
			"           Logs.ActionTypeID = ? AND ", 2);
		operation.addText("          Logs.ActionID = ? ", 1);

		// Profit counts orders with fState other than 8, 13 and 14, of type 1 or 2, with a
		// positive sum, dated within from..till inclusive.
		operation.addText("LEFT JOIN (SELECT Persons.fID AS Id," +
			"                   sum(Documents.orSumRoubles) AS Profit" +
			"            FROM DS_Faces AS Persons" +
			"            INNER JOIN DS_Orders AS Documents" +
			"                   ON Documents.MasterFID = Persons.fID AND" +
			"                      Documents.fState NOT IN (?, ?, ?) AND ",
			8, 13, 14);
		operation.addText("                     Documents.OrdType IN (?, ?) AND ",
			1, 2);
		operation.addText("                     Documents.orSumRoubles > 0 AND " +
			"                     ? <= Documents.orDate AND Documents.orDate <= ? ",
			from, till);
		operation.addIn("             WHERE Persons.fID ", ids);
		operation.addText("           GROUP BY Persons.fID" +
			"           ) AS Profits" +
			"        ON Profits.Id = Persons.fID " +

			"LEFT JOIN (SELECT Routes.Id AS AgentID," +

			"                   sum(CASE WHEN Visits.State = ? THEN 1 ELSE 0 END) AS Successful, ",
			666);
		operation.addText("                  sum(CASE WHEN Visits.State IS NOT NULL AND Visits.State <> ? THEN 1 ELSE 0 END) AS Unsuccessful, ",
			666);
		operation.addText("                  sum(CASE WHEN Visits.State IS NULL THEN 1 ELSE 0 END) AS Planned" +

			"            FROM DS_RouteObjects AS Routes" +
			"            INNER JOIN DS_RouteHeaders AS Headers" +
			"                    ON Headers.RouteID = Routes.RouteID AND" +
			"                       ? <= Headers.RouteDate AND Headers.RouteDate <= ? ",
			from, till);
		operation.addText("           LEFT JOIN DS_RoutePoints AS Points" +
			"                   ON Points.RouteID = Routes.RouteID" +
			"            LEFT JOIN DS_merPointsVisits AS Visits" +
			"                   ON Visits.fID = Points.Fid AND" +
			"                      Visits.MasterFID = Routes.Id AND" +
			"                      Visits.vDate = Headers.RouteDate" +
			"            LEFT JOIN DS_Faces AS Persons" +
			"                   ON Persons.fID = Visits.MasterFID AND" +
			"                      Persons.fType = ? ", 4);
		operation.addText("           WHERE Routes.DictID = ? AND ", 2);
		operation.addIn("                   Routes.Id ", ids);
		operation.addText("           GROUP BY Routes.Id" +
			"            ORDER BY Routes.Id" +
			"           ) AS Visits" +
			"        ON Visits.AgentID = Persons.fID " +

			"LEFT JOIN (SELECT Routes.Id AS AgentID," +
			"                   count(DISTINCT Visits.fID) AS Points" +
			"            FROM DS_RouteObjects AS Routes" +
			"            INNER JOIN DS_RouteHeaders AS Headers" +
			"                    ON Headers.RouteID = Routes.RouteID AND" +
			"                       ? <= Headers.RouteDate AND Headers.RouteDate <= ? ",
			from, till);
		operation.addText("           LEFT JOIN DS_RoutePoints AS Points" +
			"                   ON Points.RouteID = Routes.RouteID" +
			"            INNER JOIN DS_merPointsVisits AS Visits" +
			"                   ON Visits.fID = Points.Fid AND" +
			"                      Visits.MasterFID = Routes.Id AND" +
			"                      Visits.vDate = Headers.RouteDate" +
			"            LEFT JOIN DS_Faces AS Persons" +
			"                   ON Persons.fID = Visits.MasterFID AND" +
			"                      Persons.fType = ? ", 4);
		operation.addText("           WHERE Routes.DictID = ? AND ", 2);
		operation.addIn("                   Routes.Id ", ids);
		operation.addText("           GROUP BY Routes.Id" +
			"            ORDER BY Routes.Id" +
			"           ) AS Points" +
			"        ON Points.AgentID = Persons.fID ");

		operation.addIn("  WHERE Persons.fID ", ids);
		operation.addText("GROUP BY Persons.fID ORDER BY Persons.fName ");

		return operation;
	}

	/**
	 * Obtain the profits of the given agents from the start of the month up to the date.
	 */
	public static DbOperation getAgentsProfit(List<Person> agents, Date date)
	{
		DbOperation operation = new DbOperation("SELECT Persons.fID               AS Id," +
			"        ifnull(Profits.Profit, 0) AS Profit " +

			"FROM DS_Faces AS Persons LEFT JOIN (SELECT Persons.fID                 AS Id," +
			"                   sum(Documents.orSumRoubles) AS Profit" +
			"            FROM DS_Faces AS Persons" +
			"            INNER JOIN DS_Orders AS Documents" +
			"                    ON Documents.MasterFID = Persons.fID AND" +
			"                       Documents.fState NOT IN (?, ?, ?) AND ",
				8, 13, 14);
		operation.addText("                      Documents.OrdType IN (?, ?) AND ",
				1, 2);
		operation.addText("                      Documents.orSumRoubles > 0 AND ");

		// The period starts at midnight on the first day of date's month and runs to date itself.
		// For example, a date of the 17th at 15:00 covers the 1st at 00:00 through the 17th at
		// 15:00.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		operation.addText("                      ? <=  Documents.orDate AND Documents.orDate <= ? ",
			DateUtils.dateOnly(calendar.getTime()), date);

		operation.addText("           GROUP BY Persons.fID" +
			"           ) AS Profits" +
			"        ON Profits.Id = Persons.fID ");

		// Agent ids are collected in list order for the IN clause. With an empty list, the result
		// depends on how addIn handles an empty set.
		List<Integer> ids = new ArrayList<Integer>(agents.size());
		for (Person agent : agents) {
			ids.add(agent.id());
		}
		operation.addIn("  WHERE Persons.fID ", ids);
		operation.addText("GROUP BY Persons.fID ORDER BY Persons.fID ");

		return operation;

	}
	
	public static DbOperation getPaymentsFor(int orID, int fID)
	{
		// Finds non-cancelled documents of type 56 that point back to the given order through
		// MasterOrderID and MasterDocMasterFID.
		DbOperation operation =
			new DbOperation("SELECT orID, " +
			                "       MasterFID " +
			                "FROM DS_Orders " +
			                "WHERE ordType = ? AND ", 56);
		operation.addText("MasterOrderID = ? AND ", orID);
		operation.addText("MasterDocMasterFID = ? AND ", fID);
		operation.addText("fState NOT IN (?, ?) ", 13,
		                  14);
		return operation;
	}
	
	/**
	 * Operation to get the latest document of the specified client and type;
	 * -1 means any client or any type.
	 */
	public static DbOperation getPreviousDocument(int clientId, int documentType)
	{
		StringBuilder operation = new StringBuilder();
		operation.append("SELECT orID, masterFID ");
		operation.append(" FROM DS_Orders ");
		operation.append(" WHERE DS_ORDERS.fState NOT IN (?,?) ");
		// Each optional filter adds one placeholder. The constructor call chosen below must pass
		// exactly the matching values, in the same order: clientId first, then documentType.
		if(clientId != -1) {
		operation.append(" AND DS_ORDERS.fID2 = ? ");}
		if(documentType != -1) {
		operation.append(" AND DS_ORDERS.OrdType = ? ");}
		operation.append(" ORDER BY DS_ORDERS.orDate DESC LIMIT 1");
		if(clientId != -1) {
			if(documentType != -1) {
				return new DbOperation(operation.toString(), 13, 
					14, clientId, documentType);
			} else {
				return new DbOperation(operation.toString(), 13, 
					14, clientId);
			}
		} else {
			if(documentType != -1) {
				return new DbOperation(operation.toString(), 13, 
					14, documentType);
			} else {
				return new DbOperation(operation.toString(), 13, 
					14);
			}
		}			
	}

	// Selects events that are not deleted or sent and whose attribute text contains the filter
	public static DbOperation getEventLikeBase(final String filter) {
		DbOperation op = new DbOperation(
			"SELECT DISTINCT DS_Events.*, DS_EventsCalendar.CalendarId, " +
				"DS_EventsCalendar.InCalendarId, 1 AS EditedToday " +
				"FROM DS_Events " +
				"LEFT JOIN DS_EventsCalendar " +
				"ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid " +
				"INNER JOIN DS_EventsAttributes " +
				"ON DS_Events.EvId = DS_EventsAttributes.EvId AND DS_Events.AuthorID = DS_EventsAttributes.AuthorID " +
				"AND DS_EventsAttributes.AttrID = ?" +
				" WHERE DS_Events.State NOT IN (?, ?)" +
				" AND DS_EventsAttributes.AttrText" +
				" LIKE ?",
				4102, 13, 14, "%" + filter + "%");
			op.addText(" ORDER BY EvID");
		return op;
	}

	public static DbOperation getEventsCompletenessReportData(Date dateFrom, Date dateTo, ArrayList<Integer> ids) {
		DbOperation op = new DbOperation(
				"SELECT f.Fid, COUNT(e.MasterFid), IFNULL(Completed.T, 0) " +
						" FROM DS_Faces f " +
						" LEFT JOIN DS_Events e ON f.Fid = e.MasterFid AND e.EvClientId = ?", -1);

		// Both bounds are required: with only one date set, the date filter is skipped and events
		// from every date are counted.
		if(dateFrom != null && dateTo != null) {
			op.addText(" AND e.EvBeginDate >= ? AND e.EvBeginDate <= ? ", dateFrom, dateTo);
		}

		// The completed count is matched on e.MasterFid, so a face with no joined event gets 0
		// through IFNULL, not a count of its own completed events.
		op.addText(" LEFT JOIN (" +
				"SELECT MasterFid, COUNT(*) AS T FROM DS_Events " +
				"WHERE EvStatus = ? GROUP BY MasterFid " +
				") as Completed " +
				" ON Completed.MasterFid = e.MasterFid ", 269002);

		// The LEFT JOIN conditions sit in ON clauses, so faces with no matching events still
		// appear with a count of 0; only the ids list limits which faces come back.
		op.addIn(" WHERE f.Fid", ids);
		op.addText(" GROUP BY f.Fid ");
		return op;
	}

	public static DbOperation getAutoSaveDocIdByType(int type, int scriptID, int scriptPos) {
		DbOperation op = new DbOperation("SELECT orID, MasterFID FROM temp_DS_Orders WHERE ordType = ? ",
				type);
		// Any value below -1 in either argument drops the script filter and matches all autosaved
		// documents of the type; -1 itself is still matched literally.
		if (scriptID >= -1 && scriptPos >= -1)
			op.addText(" AND ScriptId = ? AND ScriptPos = ?", scriptID, scriptPos);
		return op;
	}

	public static DbOperation getClientAdditionalInfoDocumentsInfo(int clientId) {
		return new DbOperation
				(
						"SELECT dt.DocTypeName, o.orDate, o.OrdType, o.OrId, o.MasterFid " +
								"FROM DS_Orders o " +
								"INNER JOIN DocTypes dt ON dt.DocTypeID = o.OrdType " +
								"INNER JOIN DS_ObjectsAttributes dta " +
								"ON dta.ID = dt.DocTypeID " +
								"AND dta.DictID = ? " +
								" AND dta.AttrID = ? " +
								"AND dta.AttrValueID = ? " +
								" INNER JOIN ( " +
								"SELECT OrdType ,fID2 ,max(orDate) AS maxdate " +
								"FROM DS_Orders GROUP BY OrdType ,fID2 " +
								") AS lastdoc " +
								"ON lastdoc.OrdType = o.OrdType " +
								"AND lastdoc.fID2 = o.fID2 " +
								"AND lastdoc.maxdate = o.orDate " +
								"WHERE o.fID2 = ? " +
								"GROUP BY o.OrdType ORDER BY o.orDate DESC ",
						9,
						1629,
						16000036,
						clientId

				);
	}

	public static DbOperation getClientAdditionalInfoDocumentContent(Document.ID docID) {
		return new DbOperation
				(
						"SELECT oa.Id, i.iName, a.AttrID, oa.AttrText " +
								"FROM DS_Orders_Objects_Attributes oa " +
								"INNER JOIN DS_Attributes a ON oa.AttrId = a.AttrId " +
								"INNER JOIN DS_Items i ON oa.Id = i.iID " +
								"WHERE oa.OrId = ? AND oa.MasterFid = ? " +
								"ORDER BY oa.Id, a.Sort, a.AttrID ",
						docID.id(), docID.agentId()
				);
	}

	//--------------------------------------------------
	// Recognition methods
	//--------------------------------------------------
	public static DbOperation getRecognitionDocumentTypes() {
		return new DbOperation(
				"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID " +
						"FROM DocTypes WHERE DocAttrFlag & ? <> 0 ",
				1048576);
	}

	/**
	 * Прайс-лист по его коду (ExID).
	 */
	public static DbOperation getPriceListId(String code) {
		return new DbOperation("SELECT plID FROM DS_PriceLists WHERE ExID = ?", code);
	}

	/**
	 * Для каждого кода SKU (атрибут товара codeAttrId): минимальная и максимальная цена товара по прайс-листам.
	 */
	public static DbOperation getRecognitionPriceRanges(int codeAttrId) {
		return new DbOperation(
				"SELECT oa.AttrText, MIN(p.CostRoubles), MAX(p.CostRoubles) " +
						"FROM DS_ObjectsAttributes oa " +
						"INNER JOIN DS_Items_Prices p ON p.iID = oa.ID " +
						"WHERE oa.AttrId = ? AND oa.DictId = ? AND p.CostRoubles > 0 " +
						"GROUP BY oa.AttrText",
				codeAttrId, 1);
	}

	//--------------------------------------------------
	// Calendar methods
	//--------------------------------------------------

	public static DbOperation getAllowedDaysOfWeek(final int clientId) {
		DbOperation op = new DbOperation(" SELECT fa.AttrValueID as id "
				+ " FROM DS_FacesAttributes AS fa "
				+ " INNER JOIN DS_Attributes AS a ON a.AttrID = fa.AttrId "
				+ " INNER JOIN DS_AttributesValues AS av ON av.AttrID = fa.AttrID AND av.AttrValueID = fa.AttrValueID "
				+ " WHERE fa.AttrId = ? AND fa.fID = ? AND fa.attrState NOT IN (?, ?) ",
				16000095, clientId,
				14, 13);

		return op;
	}

	public static DbOperation getMerchCalcNodesDocumentsCount
			(int clientID, Date nowDate, int nodeDocType, int centerUnitID) {
		// Builds a count of distinct attribute 788 texts per parent forest node for today's
		// documents by this master, client and node document type, with only seven fixed document
		// states included.
		DbOperation op = new DbOperation(
				"SELECT COUNT(DISTINCT da.AttrText), node.ID, av.AttrValueShortName" +
						" FROM DS_Orders" +
						"  INNER JOIN DS_DocsAttributes da ON da.DocID = DS_Orders.orID AND da.MasterFID = ds_orders.masterfid AND da.AttrID = ?" +
						"  INNER JOIN DS_ObjectsAttributes oa ON DS_Orders.OrdType = oa.ID AND oa.DictID = ? AND oa.AttrID = ?" +
						"  INNER JOIN DS_Forest f ON f.GUID = CAST(oa.AttrText as INTEGER) AND f.TreeID = ?" +
						"  INNER JOIN DS_Forest node ON node.GUID = f.Father AND node.TreeID = ?" +
						"  INNER JOIN DS_AttributesValues av ON av.AttrId = ? AND node.ID = av.AttrValueId" +
						" WHERE cast((DS_orders.ordate - ? + 1) as int) = 1 AND DS_Orders.fID2 = ?" +
						" AND DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?)" +
						" AND DS_Orders.MasterFID = ?" +
						" AND da.AttrText NOT NULL AND node.ID NOT NULL AND av.AttrValueId NOT NULL ",
				788, 9, 16000117, 327, 327,
				787, nowDate, clientID,
				5,
				15,
				7,
				19,
				21,
				20,
				22,
				nodeDocType
		);
		// -1 means no unit filter; any other value limits the result to that one attribute value.
		if (centerUnitID != -1) {
			op.addText(" AND av.AttrValueId = ? ", centerUnitID);
		}
		// GROUP BY must follow every WHERE condition, so the optional unit filter is appended
		// before it.
		op.addText(" GROUP BY node.ID ORDER BY av.SystemFlag ");
		return op;
	}

	/**
	 * Returns the highest numeric attribute 788 among today's documents of the given type for the
	 * node, or 0 when there are none, so a caller can take the next number by adding 1.
	 */
	public static DbOperation getCalculatedNodeMaxNumPS(int nodeID, int docType) {
		DbOperation op = new DbOperation(
				"select IFNULL(MAX(CAST(daNum.AttrText AS INTEGER)), 0) " +
						" from DS_Orders doc " +
						" INNER JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID " +
						" WHERE doc.OrdType = ? AND doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
						" AND daNum.AttrID = ?",
				docType, nodeID, DateUtils.nowDate(), 788
		);
		return op;
	}

	/**
	 * Same as getCalculatedNodeMaxNumPS, but docType is matched as a script id, so every document
	 * type that belongs to that script counts.
	 */
	public static DbOperation getCalculatedNodeMaxNumPSScript(int nodeID, int docType) {
		DbOperation op = new DbOperation(
				"select IFNULL(MAX(CAST(daNum.AttrText AS INTEGER)), 0) " +
						" from DS_Orders doc " +
						" INNER JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID " +
						" INNER JOIN DS_Scripts_Items si ON si.ScriptItemID = doc.OrdType AND si.ScriptID = ? " +
						" WHERE doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
						" AND daNum.AttrID = ?",
				docType, nodeID, DateUtils.nowDate(), 788
		);
		return op;
	}

	//--------------------------------------------------
	// Perfect Store methods
	//--------------------------------------------------
	public static DbOperation getPSCriterion(int guid) {
		DbOperation op = new DbOperation(
				"SELECT Guid, ValueIdNodeType, AttrId, AttrValueId, Dept, Father, GuidPS, Formula, MaxValue, ValuesVersionDate " +
						" FROM DS_PerfectStore_Values WHERE Guid = ? ",
				guid
		);
		return op;
	}

	public static DbOperation getPSItemsSort(int guid, int valueID) {
		DbOperation op = new DbOperation(
				"SELECT Groups.DictId, Groups.Id, " +
						" Repl.DictIdReplacement, Repl.IdReplacement, Groups.Sort " +
						" FROM DS_PerfectStore_ItemsGroups AS Groups " +
						" LEFT JOIN DS_PerfectStore_ItemsReplacement AS Repl " +
						" ON Groups.DictId = Repl.DictId AND Groups.Id = Repl.Id " +
						" AND Groups.TreeId = Repl.TreeId AND Groups.GuidCriterion = Repl.GuidCriterion " +
						" WHERE Groups.AttrValueId = ? " +
						" AND Groups.GuidCriterion = ? " +
						" AND Groups.TreeId = ? " +
						" ORDER BY Groups.Sort, Groups.DictId, Groups.Id ",
				valueID, guid, 327
		);
		return op;
	}

	/**
	 * Counts distinct Sort values, so items sharing a sort position count once.
	 */
	public static DbOperation getPSItemsSortPosCount(int guid, int valueID) {
		DbOperation op = new DbOperation(
				"SELECT COUNT(*)" +
						" FROM ( SELECT DISTINCT Groups.Sort " +
						" FROM DS_PerfectStore_ItemsGroups AS Groups " +
						" WHERE GuidCriterion = ? " +
						" AND AttrValueId = ? " +
						" AND TreeId = ? )",
				guid, valueID, 327
		);
		return op;
	}

	public static DbOperation getPSProductColorAttributes(int valueID) {
		// The inner query is opened here and closed in the appended text below, so the two strings
		// only form valid SQL together.
		DbOperation op = new DbOperation(
				"SELECT * FROM " +
						"(SELECT DISTINCT " +

						" Groups.DictID, " +
						" Groups.ID, " +
						" Visual.AttrText" +

						" FROM DS_PerfectStore_ItemsGroups AS Groups" +

						" INNER JOIN DS_ObjectsAttributes AS Visual ON " +

						" Visual.AttrID = ? AND Visual.DictID = ? AND" +
						" Visual.ID = Groups.AttrValueID " +

						" INNER JOIN DS_AttributesValues AS Vals ON " +
						" Groups.AttrValueId = Vals.AttrValueId" +
						" AND Groups.AttrID = Vals.AttrID " +

						" INNER JOIN DS_Forest f ON f.Father = ? and Groups.GuidCriterion = f.Guid " +

						" WHERE Groups.AttrId = ? " +
						" ORDER BY Vals.SystemFlag DESC ",
				1759,
				5,
				valueID,
				16000116);

		// Grouping outside the ordered subquery keeps one row per item; which color text survives
		// for an item with several is left to SQLite.
		op.addText(") GROUP BY DictID, ID ");

		return op;
	}

	/**
	 * The perfect store guids of the client (attribute 16000123 through the document types
	 * dictionary, as in getPSReportTotalItems). The guid with the agent's newest calculated values
	 * comes last; guids without values come first.
	 */
	public static DbOperation getPerfectStoreClientGuid(int agentId, int clientId) {
		return new DbOperation(
				"SELECT ClientPS.guid FROM ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) AS guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +
				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.AttrId = ? AND fa.fID = ? ) AS ClientPS " +
				" LEFT JOIN ( SELECT GuidPS, MAX(ValueDate) AS LastDate FROM DS_PerfectStore_CalculatedValues " +
				" WHERE MasterFid = ? AND mFid = ? GROUP BY GuidPS ) AS Calc ON Calc.GuidPS = ClientPS.guid " +
				" ORDER BY Calc.LastDate, ClientPS.guid ",
				9, 9, 16000118, 16000123, clientId,
				agentId, clientId);
	}

	/**
	 * Agents (id, name) that have calculated perfect store values for the client.
	 */
	public static DbOperation getPerfectResultsAgents(int clientId) {
		return new DbOperation(
				"SELECT DISTINCT Calc.MasterFid, IFNULL(Agent.fName, '') FROM DS_PerfectStore_CalculatedValues AS Calc " +
				" LEFT JOIN DS_Faces AS Agent ON Agent.fID = Calc.MasterFid " +
				" WHERE Calc.mFid = ? ORDER BY Agent.fName ",
				clientId);
	}

	/**
	 * Criteria (attribute value ids) of the client's perfect stores at the given tree depth.
	 */
	public static DbOperation getPerfectResultsCriteriasForDepth(int clientId, int depth) {
		return new DbOperation(
				"SELECT DISTINCT Formula.AttrValueId FROM DS_PerfectStore_Values AS Formula " +
				" INNER JOIN ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) AS guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +
				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.AttrId = ? AND fa.fID = ? ) AS ClientPS ON Formula.GuidPS = ClientPS.guid " +
				" WHERE Formula.TreeId = ? AND Formula.Dept = ? ",
				9, 9, 16000118, 16000123, clientId,
				327, depth);
	}

	/**
	 * Highest node number of the agent's calculated values for the client on the visit day, or
	 * null when there are none.
	 */
	public static DbOperation getVisitMaxNodeNumber(int agentId, int clientId, Date visitDate) {
		return new DbOperation(
				"SELECT MAX(NodeNumber) FROM DS_PerfectStore_CalculatedValues " +
				" WHERE MasterFid = ? AND mFid = ? AND ValueDate = ? ",
				agentId, clientId, DateUtils.dateOnly(visitDate));
	}

	/**
	 * Newest calculated value of each criterion at the given tree depth for the client, per
	 * agent: name, value, max, agent, criterion, trigger, the client's average (attribute named by
	 * 16000122 of the criterion), date and node number.
	 */
	public static DbOperation getTotalPointPS(int clientId, int depth) {
		return new DbOperation(
				"SELECT Val.AttrValueName, Calc.Value, IFNULL(Calc.MaxValue, Formula.MaxValue), Calc.MasterFid, Calc.AttrValueId, " +
				" IFNULL(Calc.TriggerValue, IFNULL(Formula.TriggerValue, 0)), " +
				" IFNULL((SELECT CAST(Face.AttrText AS REAL) FROM DS_ObjectsAttributes AS AvgAttr " +
				" INNER JOIN DS_FacesAttributes AS Face ON Face.AttrID = AvgAttr.AttrValueId AND Face.fID = Calc.mFid " +
				" WHERE AvgAttr.DictID = ? AND AvgAttr.ID = Calc.AttrValueId AND AvgAttr.AttrID = ? LIMIT 1), 0), " +
				" Calc.ValueDate, Calc.NodeNumber " +
				" FROM DS_PerfectStore_CalculatedValues AS Calc " +
				" INNER JOIN ( SELECT MasterFid, AttrValueId, MAX(ValueDate) AS LastDate FROM DS_PerfectStore_CalculatedValues " +
				" WHERE mFid = ? AND Dept = ? GROUP BY MasterFid, AttrValueId ) AS Last " +
				" ON Last.MasterFid = Calc.MasterFid AND Last.AttrValueId = Calc.AttrValueId AND Last.LastDate = Calc.ValueDate " +
				" INNER JOIN DS_AttributesValues AS Val ON Val.AttrId = Calc.AttrId AND Val.AttrValueId = Calc.AttrValueId " +
				" LEFT JOIN DS_PerfectStore_Values AS Formula ON Formula.TreeId = Calc.TreeId AND Formula.Guid = Calc.Guid " +
				" AND Formula.AttrId = Calc.AttrId AND Formula.AttrValueId = Calc.AttrValueId " +
				" WHERE Calc.mFid = ? AND Calc.Dept = ? " +
				" ORDER BY Formula.Sort, Val.AttrValueName, Calc.NodeNumber DESC ",
				5, 16000122,
				clientId, depth,
				clientId, depth);
	}

	/**
	 * Perfect store results, one row per criterion value of a tree node: name, max, value,
	 * description, points format (none here, the screen falls back to the agent's), guid, parent
	 * guid, trigger (-1 for none), plan and criterion id; the table view adds bold (nodes with
	 * children), image, color (attribute 1759 of the criterion), unit (none) and the client's
	 * average. A row's guid is "node guid_criterion" and its parent is the same criterion of the
	 * father node. While the document is edited the rows come from
	 * tmp_DS_PerfectStore_CalculatedValues, which the screen has just filled for its session;
	 * otherwise from the stored values of the perfect store guidPS, limited, unless nodeGuid is
	 * -1, to that node, its children and, for the table, its parent and grandparent. A node number
	 * other than -1 keeps that node number and node 1.
	 */
	public static DbOperation getPerfectStoreResult(int guidPS, int nodeGuid, int clientId, boolean isTable,
			int nodeNumber, boolean isEditing, int agentId, Date visitDate) {
		final String select =
				"SELECT Val.AttrValueName, IFNULL(Formula.MaxValue, Calc.MaxValue), Calc.Value, Formula.Comment, NULL, " +
				" Calc.Guid || '_' || Calc.AttrValueId, Calc.Father || '_' || Calc.AttrValueId, " +
				" IFNULL(Calc.TriggerValue, IFNULL(Formula.TriggerValue, -1)), Calc.MaxValue, Calc.AttrValueId ";
		final String from =
				" FROM " + (isEditing ? "tmp_DS_PerfectStore_CalculatedValues" : "DS_PerfectStore_CalculatedValues") + " AS Calc " +
				" INNER JOIN DS_AttributesValues AS Val ON Val.AttrId = Calc.AttrId AND Val.AttrValueId = Calc.AttrValueId " +
				" LEFT JOIN DS_PerfectStore_Values AS Formula ON Formula.TreeId = Calc.TreeId AND Formula.Guid = Calc.Guid " +
				" AND Formula.AttrId = Calc.AttrId AND Formula.AttrValueId = Calc.AttrValueId ";
		final DbOperation op;
		if (isTable) {
			op = new DbOperation(select +
					", EXISTS (SELECT 1 FROM DS_Forest AS Child WHERE Child.TreeID = Calc.TreeId AND Child.Father = Calc.Guid), " +
					" IFNULL((SELECT Image.ObjectImageFileName FROM DS_ObjectsImages AS Image " +
					" WHERE Image.DictID = ? AND Image.ID = Calc.AttrValueId AND Image.AttrID = ? ORDER BY Image.Sort LIMIT 1), ''), " +
					" (SELECT CAST(Color.AttrText AS INTEGER) FROM DS_ObjectsAttributes AS Color " +
					" WHERE Color.DictID = ? AND Color.ID = Calc.AttrValueId AND Color.AttrID = ? LIMIT 1), " +
					" NULL, " +
					" IFNULL((SELECT CAST(Face.AttrText AS REAL) FROM DS_ObjectsAttributes AS AvgAttr " +
					" INNER JOIN DS_FacesAttributes AS Face ON Face.AttrID = AvgAttr.AttrValueId AND Face.fID = Calc.mFid " +
					" WHERE AvgAttr.DictID = ? AND AvgAttr.ID = Calc.AttrValueId AND AvgAttr.AttrID = ? LIMIT 1), 0) " +
					from,
					5, 822,
					5, 1759,
					5, 16000122);
		} else {
			op = new DbOperation(select + from);
		}
		op.addText(" WHERE Calc.MasterFid = ? AND Calc.mFid = ? AND Calc.ValueDate = ? ",
				agentId, clientId, DateUtils.dateOnly(visitDate));
		if (nodeNumber != -1) {
			op.addText(" AND Calc.NodeNumber IN (?, ?) ", nodeNumber, 1);
		}
		if (!isEditing) {
			op.addText(" AND Calc.GuidPS = ? ", guidPS);
			if (nodeGuid != -1) {
				op.addText(" AND (Calc.Guid = ? OR Calc.Father = ? ", nodeGuid, nodeGuid);
				if (isTable) {
					op.addText(" OR Calc.Guid IN (SELECT Node.Father FROM DS_Forest AS Node WHERE Node.TreeID = ? AND Node.GUID = ?) " +
							" OR Calc.Guid IN (SELECT Parent.Father FROM DS_Forest AS Node INNER JOIN DS_Forest AS Parent " +
							" ON Parent.TreeID = Node.TreeID AND Parent.GUID = Node.Father WHERE Node.TreeID = ? AND Node.GUID = ?) ",
							327, nodeGuid, 327, nodeGuid);
				}
				op.addText(") ");
			}
		}
		op.addText(" ORDER BY Calc.Dept, Formula.Sort, Val.AttrValueName ");
		return op;
	}

	public static DbOperation getMerchObligatoryFields() {
		DbOperation op = new DbOperation(
				"SELECT DISTINCT " +
						"\tDS_Attributes.AttrID AS AttrID, " +
						"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +
						"\tDS_Attributes.AttrName AS AttrName, " +
						"\tDS_Attributes.AttrShortName AS AttrShortName, " +
						"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
						"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +
						"\tDS_Attributes.Sort AS Sort " +
						"FROM DS_Attributes " +
						"INNER JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.ID = DS_Attributes.AttrID " +
						"WHERE DS_ObjectsAttributes.AttrId = ? " +
						"AND DS_ObjectsAttributes.DictID = ? " +
						"AND DS_ObjectsAttributes.AttrText = '1' " +
						"AND DS_Attributes.AttrTypeID <> ? ",
				1433,
				10,
				3);

		return op;
	}

	/**
	 * Each row holds a criterion value that is a child of the client's perfect store guid, plus
	 * that guid and up to two of its ancestors; the LEFT joins give null where a level is missing.
	 */
	public static DbOperation getPokGuidsByClient(int clientID) {
		return new DbOperation(
				"select v1.AttrValueId, v2.AttrValueId, v3.AttrValueId, v4.AttrValueId " +
						"FROM ( " +
						"select CAST(oaDoc.AttrText AS INTEGER) as guid " +
						"FROM DS_FacesAttributes fa " +
						"INNER JOIN DS_ObjectsAttributes oa " +
						" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
						"INNER JOIN DS_ObjectsAttributes oaDoc " +
						" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
						"WHERE fa.Fid = ? AND fa.AttrId = ? ) Doc " +
						"INNER JOIN DS_PerfectStore_Values v1 " +
						" ON v1.Father = Doc.guid " +
						"LEFT join DS_PerfectStore_Values v2 " +
						" ON v2.guid = Doc.guid " +
						"LEFT join DS_PerfectStore_Values v3 " +
						" ON v3.guid = v2.Father " +
						"LEFT join DS_PerfectStore_Values v4 " +
						" ON v4.guid = v3.Father ",

				9, 9,
				16000117, clientID, 16000123);
	}

	/**
	 * valuesIds must not be null here, unlike getPSReportDetailedItems, since size() is called on
	 * it directly.
	 */
	public static DbOperation getPSReportTotalItems(int agentID, int clientID,
			int visitsCount, ArrayList<Integer> valuesIds) {

		// Arguments follow the placeholders in text order; adding or moving a join means
		// reordering this list to match.
		DbOperation op = new DbOperation(
				"SELECT Val.AttrValueId, Visit.StartDate, " +
				"SUM(Calc.Value), COUNT(*), CAST(Face.AttrText AS INT), " +
				" Formula.MaxValue, Last.Visit " +
				" FROM DS_AttributesValues AS Val " +
				" LEFT JOIN ( " +
				" SELECT vDate AS StartDate, vDate + 1 AS EndDate FROM DS_MerPointsVisits " +
				" WHERE Fid = ? ORDER BY vDate DESC " +
				" LIMIT ? " +
				" ) as Visit " +
				" LEFT JOIN DS_ObjectsAttributes AS OA ON OA.DictId = ? AND OA.Id = Val.AttrValueId " +
				" AND OA.AttrId = ? " +
				" LEFT JOIN DS_ObjectsAttributes AS OAHide ON OAHide.DictId = ? AND OAHide.Id = Val.AttrValueId " +
				" AND OAHide.AttrId = ? " +
				" LEFT JOIN DS_FacesAttributes AS Face ON Face.Fid = ? " +
				" AND Face.AttrId = OA.AttrValueId " +
				" INNER JOIN DS_PerfectStore_CalculatedValues AS Calc ON " +
				"  Calc.MasterFid = ? AND Calc.mFid = ? AND " +
				" Calc.ValueDate >= Visit.StartDate AND Calc.ValueDate < Visit.EndDate " +
				" AND Calc.AttrId = Val.AttrId " +
				" AND Calc.AttrValueId = Val.AttrValueId " +
				" AND Calc.TreeId = ? " +
				" AND Calc.GuidPS = ClientPS.guid " +
				" INNER JOIN ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) as guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +
				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.attrid = ? and fa.fid = ? ) AS ClientPS " +
				" INNER JOIN ( " +
				" SELECT DISTINCT AttrValueId, GuidPS, MAX(ValuesVersionDate) AS MaxValuesVersionDate " +
				" FROM DS_PerfectStore_CalculatedValues " +
				" WHERE MasterFid = ? AND mFid = ? " +
				" GROUP BY AttrValueId, GuidPS " +
				" ) AS FreshPS " +
				" ON FreshPS.MaxValuesVersionDate = Calc.ValuesVersionDate " +
				" AND FreshPS.GuidPS = Calc.GuidPS " +
				" AND FreshPS.AttrValueId = Calc.AttrValueId " +
							" LEFT JOIN ( " +
				" SELECT MAX(vDate) AS Visit FROM DS_MerPointsVisits " +
							" WHERE Fid = ? ) as Last " +
				" LEFT JOIN DS_PerfectStore_Values Formula" +
				" ON Formula.guid = Calc.guid " +
				" AND Formula.ValuesVersionDate = Calc.ValuesVersionDate " +
				" AND Formula.AttrValueId = Val.AttrValueId " +
				" WHERE Val.attrId = ?" +
				" AND (OAHide.AttrText IS NULL OR OAHide.AttrText <> '1') ",

				clientID, visitsCount,
				5, 16000122,
				5, 16000120,
				clientID,
				agentID,
				clientID, 327,
				9, 9,
				16000118, 16000123, clientID,
				agentID,
				clientID,
				clientID,
				16000115);

		// With an empty list, every value of the attribute is reported.
		if(valuesIds.size() > 0)
			op.addIn(" AND Val.AttrValueId", valuesIds);

		// The totals are grouped per value and visit, so a value appears once for each visit that
		// has calculated data.
		op.addText(" GROUP BY Val.AttrValueId, Visit.StartDate" + " ORDER BY Val.AttrValueName ");

		return op;
	}

	/**
	 * Returns one row per calculated node result per visit; the row's own MaxValue wins over the
	 * formula's when present.
	 */
	public static DbOperation getPSReportDetailedItems(int agentID, int clientID,
													 int visitsCount, ArrayList<Integer> valuesIds) {

		DbOperation op = new DbOperation(
				"SELECT Val.AttrValueId, Calc.ValueIdNodeType, Calc.NodeNumber, Visit.StartDate, " +
				"Calc.Value, ifnull(Calc.MaxValue, Formula.MaxValue) " +
				" FROM DS_AttributesValues AS Val " +
				" INNER JOIN DS_PerfectStore_Values AS Formula ON " +
				" Formula.AttrId = Val.AttrId " +
				" AND Formula.AttrValueId = Val.AttrValueId " +
				" AND Formula.TreeId = ? " +
				" AND Formula.GuidPS = ClientPS.guid " +
				" INNER JOIN ( " +
				" SELECT DISTINCT CAST(oaDoc.AttrText AS INTEGER) as guid FROM DS_FacesAttributes fa " +
				" INNER JOIN DS_ObjectsAttributes oa " +
				" ON fa.AttrId = oa.AttrId AND fa.AttrValueId = oa.AttrValueId AND oa.DictId = ? " +
				" INNER JOIN DS_ObjectsAttributes oaDoc " +

				" ON oa.ID = oaDoc.ID AND oaDoc.DictId = ? AND oaDoc.AttrId = ? " +
				" WHERE fa.attrid = ? and fa.fid = ? ) AS ClientPS " +

				" LEFT JOIN ( " +
				" SELECT vDate AS StartDate, vDate + 1 AS EndDate FROM DS_MerPointsVisits " +
				" WHERE Fid = ? ORDER BY vDate DESC " +
				" LIMIT ? " +
				" ) as Visit " +

				" LEFT JOIN DS_ObjectsAttributes AS OA ON OA.DictId = ? AND OA.Id = Val.AttrValueId " +
				" AND OA.AttrId = ? " +
				" LEFT JOIN DS_ObjectsAttributes AS OAHide ON OAHide.DictId = ? AND OAHide.Id = Val.AttrValueId " +
				" AND OAHide.AttrId = ? " +
				" INNER JOIN DS_PerfectStore_CalculatedValues AS Calc ON " +
				"  Calc.MasterFid = ? AND Calc.mFid = ? " +
				" AND Calc.ValueDate >= Visit.StartDate " +
				" AND Calc.ValueDate < Visit.EndDate " +
				" AND Calc.AttrId = Val.AttrId " +
				" AND Calc.AttrValueId = Val.AttrValueId " +
				" AND Calc.TreeId = ? " +
				" WHERE Val.attrId = ?" +
				" AND (OAHide.AttrText IS NULL OR OAHide.AttrText <> '1') ",

				327,
				9, 9,
				16000118, 16000123, clientID,
				clientID, visitsCount,
				5, 16000122,
				5, 16000120,
				agentID, clientID, 327, 16000115);

		// A null or empty list means no filter on values.
		if(valuesIds != null && valuesIds.size() > 0)
			op.addIn(" AND Val.AttrValueId", valuesIds);

		op.addText(" ORDER BY Val.AttrValueName ");

		return op;
	}

    /**
     * Selects the active clients eligible for a PS total report. A client qualifies when its
     * attribute value equals the doctype's value, or when it has no value of its own and the
     * doctype's value equals the agent's. If the doctype has no such attribute, no value check is
     * applied. Pass fid = -1 to include all clients; any other value limits the result to that one
     * face.
     */
    public static DbOperation getPSTotalReportClients(int dictPSType, Date docDate, int fid) {
        String statement =
                " SELECT DISTINCT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, "
                        + " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, "
                        + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                        + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal "
                        + " FROM DocTypes"
                        + " LEFT JOIN DS_ObjectsAttributes as doctype_attrs "
                        + " ON doctype_attrs.AttrID = ? "
                        + " AND doctype_attrs.DictID = ? "
                        + " AND DocTypes.DocTypeID = doctype_attrs.ID "
                        + " AND doctype_attrs.State NOT IN (?, ?) "
                        + " LEFT JOIN DS_FacesAttributes as agent_attrs "
                        + " ON agent_attrs.fid = ? "
                        + " AND agent_attrs.AttrID = doctype_attrs.AttrID "
                        + " AND agent_attrs.attrState NOT IN (?, ?) "
                        + " JOIN DS_FacesAttributes as client_attrs "
                        + " ON client_attrs.AttrID = doctype_attrs.AttrID "
                        + " AND client_attrs.attrState NOT IN (?, ?) "
                        + " LEFT JOIN DS_ObjectsAttributes as docTypeguid "
                        + " ON docTypeguid.AttrID = ? "
                        + " AND docTypeguid.DictID = ? "
                        + " AND DocTypes.DocTypeID = docTypeguid.ID "
                        + " LEFT JOIN DS_Faces "
                        + " ON client_attrs.fid = DS_Faces.Fid "
                        + " LEFT JOIN DS_Forest As ForestCrit "
                        + " ON CAST(docTypeguid.AttrText AS INTEGER) = ForestCrit.Father "
                        + " AND ForestCrit.TreeId = ? "
                        + " WHERE (DocTypes.DocAttrFlag & ?) <> 0 "
                        // Client's attribute value matches the doctype's one, or the agent's one if the client has none
                        + " and ( doctype_attrs.AttrId is null or "
                        + " (doctype_attrs.AttrId is not null and ( "
                        + " doctype_attrs.AttrValueId = client_attrs.AttrValueId "
                        + " or (client_attrs.AttrValueId is null "
                        + " and doctype_attrs.AttrValueId = agent_attrs.AttrValueId))) ) "
                        // Client's guid in dict PS
                        + " AND ForestCrit.Guid <> 0 "
                        // Faces types
                        + " AND (DS_Faces.fType IN (?, ?)"
                        + " OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
                        // State active
                        + " AND DS_Faces.fActiveFlag = 1 ";

        // Arguments fill the "?" placeholders strictly in the order they appear in the statement,
        // so any new join or condition placed above must have its value added at the matching
        // position. The pair 14, 13 is repeated because each "NOT IN (?, ?)" takes its own two
        // values.
        DbOperation operation = new DbOperation(statement,
                16000123,
                9, // Get attributes for DOCTYPES dictionary
                14, 13,
                dictPSType, // Look for value for the current agent (ПС)
                14, 13,
                14, 13,
                16000117, // Get value for the criteria
                9, // Get attributes for DOCTYPES dictionary
                327, // Get guid from dict PS
                48, // Flags
                1, 16, // Faces types
                7);
        // FID - optional
        if (fid != -1)
            operation.addText(" AND DS_Faces.FID = ? ", fid);
        // Client order
        operation.addText(" ORDER BY DS_Faces.fShortName ");
        return operation;
    }

    /**
     * @return Returns SQL operation that retrieves last time of making visit to coordinates point.
     */
    public static DbOperation getLastVisitDate() {
        // MAX over an empty table returns a single row holding NULL, not an empty result, so
        // callers must handle a null date.
        String statement = "SELECT MAX(vDate) FROM DS_merPointsVisits";
        return new DbOperation(statement);
    }

    /**
     * Returns documents of one type for the face mm_fid that are dated within the inclusive range
     * [possibleBeginDate, possibleEndDate] and are not in state 14 or 13. Each row also carries
     * the document's copy number and its doctype name.
     */
    public static DbOperation getDocumentsByCalcNodeNumber(int docTypeId, int mm_fid, Date possibleBeginDate, Date possibleEndDate) {
        String statement = "SELECT DS_Orders.orID, DS_Orders.MasterFID,"
                + " CAST(Attrs.AttrText AS INTEGER), DocType.DocTypeName"
                + " FROM DS_Orders "
                + " INNER JOIN DS_DocsAttributes Attrs ON "
                + " DS_Orders.OrID = Attrs.DocID AND Attrs.AttrID = ? "
                + " INNER JOIN DocTypes DocType ON "
                + " DS_Orders.OrdType = DocType.DocTypeId "
                + " WHERE DS_Orders.fID2 = ? AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?) "
                + " AND DS_Orders.orDate >= ? AND DS_Orders.orDate <= ? ";

        DbOperation operation = new DbOperation(statement
                , 788 // Copy number attribute
                , mm_fid
                , docTypeId // Get documents with this doctype
                , 14, 13
                , possibleBeginDate // Documents dated within this range
                , possibleEndDate);

        // Copy numbers are stored as text, so the sort casts them to integers; as text, "10" would
        // sort before "9". The highest copy number comes first, and within one copy number the
        // newest document comes first.
        operation.addText(" ORDER BY CAST(Attrs.AttrText AS INTEGER) DESC, DS_Orders.orDate DESC ");
        return operation;
    }

    /**
     * Finds the single document that comes just before copyNumber in the same type and date range,
     * for example the one with copy number 3 when copyNumber is 4 and copy 3 exists.
     */
    public static DbOperation getPreviousDocumentByCalcNodeNumber(int docTypeId,
                                                                  int copyNumber, int mm_fid, Date possibleBeginDate, Date possibleEndDate) {
        String statement = "SELECT DS_Orders.orID, DS_Orders.MasterFID, DS_Orders.orDate FROM DS_Orders "
                + " INNER JOIN DS_DocsAttributes Attrs ON "
                + " DS_Orders.OrID = Attrs.DocID AND Attrs.AttrID = ? "
                + " WHERE DS_Orders.fID2 = ? AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?) "
                + " AND CAST(Attrs.AttrText AS INTEGER) < ? AND DS_Orders.orDate >= ?" +
                " AND DS_Orders.orDate <= ? ";

        DbOperation operation = new DbOperation(statement
                , 788, // Copy number attribute
                mm_fid,
                docTypeId, // Get documents with this doctype
                14, 13,
                copyNumber, // Only documents with a lower copy number
                possibleBeginDate, // Documents dated within this range
                possibleEndDate);

        // LIMIT 1 keeps only the nearest earlier copy: the largest copy number below copyNumber,
        // and the latest date if several documents share it.
        operation.addText(" ORDER BY CAST(Attrs.AttrText AS INTEGER) DESC, DS_Orders.orDate DESC LIMIT 1 ");
        return operation;
    }

    /**
     * Sql for getting autosubstitution conditions for specified doctype
     *
     * @param docTypeId - document type id
     * @return Returns SQL operation that retrieves autosubstitution conditions for specified doctype
     */
    public static DbOperation getAutosubstConditionsForDocType(int docTypeId) {
        // The result is ordered by asId so that all conditions of one autosubstitution arrive next
        // to each other, which lets a caller group them in one pass.
        return new DbOperation("SELECT a.asId as asId, ac.AttrId as AttrId"
                + " FROM DS_Autosubstitution a"
                + " INNER JOIN DS_Autosubstitution_Conditions ac"
                + " ON a.asId = ac.asId"
                + " WHERE dtId = ?"
                + " ORDER BY asId", docTypeId);
    }

    /**
     * Sql for getting autosubstitution doctypes
     *
     * @param docTypeId - document type id
     * @return Returns SQL operation that retrieves ids of the doctypes for autosubstitution
     */
    public static DbOperation getAutosubstDocTypes(int docTypeId) {
        // Placeholders bind top to bottom: node attribute, PS tree, node tree, copy-PS dictionary
        // and attribute, copy-PS doctype dictionary and attribute, copy-node doctype dictionary
        // and attribute, copy-node tree, then the source doctype's dictionary, attribute and id.
        // docTypeId is bound only to the final dt_ps.ID.
        return new DbOperation(
                "select dt_copy_ps.id as dtID "  // desired doctype id
                        + " from ds_objectsattributes as dt_ps "  // doctype ps attributes
                        + " inner join ds_objectsattributes as dt_node "  // node attributes from current doctype
                        + " on dt_node.dictID = dt_ps.dictID "
                        + " and dt_node.ID = dt_ps.ID "
                        + " and dt_node.AttrID = ? "
                        + " inner join ds_forest as PS " // PS data
                        + " on PS.treeID = ? "
                        + " and PS.guid = dt_ps.AttrText "
                        + " inner join ds_forest as Node " // node data
                        + " on Node.treeID = ? "
                        + " and Node.guid = dt_node.AttrText "
                        + " inner join DS_ObjectsAttributes as copy_ps " // copy PS attributes
                        + " on copy_ps.dictID = ? "
                        + " and copy_ps.attrID = ? "
                        + " and copy_ps.id = PS.ID "
                        + " inner join DS_ObjectsAttributes as dt_copy_ps " // doctype copy PS and desired doctype attributes
                        + " on dt_copy_ps.DictID = ? "
                        + " and dt_copy_ps.attrID = ? "
                        + " and dt_copy_ps.attrtext = copy_ps.AttrText "
                        + " inner join DS_ObjectsAttributes as dt_copy_node " // doctype copy NODE and desired doctype attributes
                        + " on dt_copy_node.DictID = ? "
                        + " and dt_copy_node.attrID = ? "
                        + " and dt_copy_node.ID = dt_copy_ps.ID "
                        + " inner join ds_forest as copy_Node "
                        + " on copy_Node.treeID = ? "
                        + " and copy_Node.guid = dt_copy_node.AttrText "
                        + " and copy_Node.ID = Node.ID "
                        + " where dt_ps.dictID = ? "
                        + " and dt_ps.attrID = ? "
                        + " and dt_ps.ID = ? ",
                16000117,
                327,
                327,
                5,
                16000008,
                9,
                16000118,
                9,
                16000117,
                327,
                9,
                16000118,
                docTypeId
        );
    }

    /**
     * @param asId - id of autosubst
     * @return Returns SQL operation that retrieves autosubst objects by autosubst id
     */
    public static DbOperation getAutosubstObjects(int asId) {
        // The result is ordered by AttrId so that objects appear in a fixed, repeatable order.
        return new DbOperation("SELECT DictId, Id, AttrId"
                + " FROM DS_Autosubstitution_Objects"
                + " WHERE asId = ?"
                + " ORDER BY AttrId", asId);
    }

    /**
     * Sql for getting documents of the given types made during the customer's latest visit before now
     *
     * @param fid - customer's id
     * @param ordTypes - document types
     * @return Returns SQL operation that retrieves ids and master ids of the documents
     */
    public static DbOperation getDocumentsFromLastVisit(int fid, ArrayList<Integer> ordTypes) {
        // The subquery picks only the single most recent visit of this customer dated before now.
        // If the customer has no such visit, the subquery is empty and no documents are returned.
        DbOperation result = new DbOperation(
                "SELECT orID, MasterFid "
                        + " FROM DS_Orders, "
                        + " (SELECT DateBegin, DateEnd "
                        + " FROM "
                        + " DS_MerPointsVisits m "
                        + " WHERE m.fid = ? "
                        + " AND m.vDate < ? "
                        + " ORDER BY m.vDate DESC "
                        + " LIMIT 1) visit "
                        + " WHERE orDate between visit.DateBegin AND visit.DateEnd "
                        + " AND fID2 = ? ",
                fid,
                DateUtils.nowDate(),
                fid);
        // ordTypes is appended as an IN filter after the three fixed placeholders, so its values
        // bind after fid, now and fid.
        result.addIn(" AND ordType", ordTypes);
        return result;
    }

    /**
     * Surveys available today for the client, with today's result of each if one is saved.
     */
    public static DbOperation getAddNewSurveysList(int todayRouteId, Date nowDate, int clientId) {
        DbOperation op = new DbOperation(
                "SELECT s.OwnerDistId, s.SurveyID, s.SurveyName, s.Image, "
                        + " MAX(IFNULL(a.Is_Mandatory, 0)) AS IsMandatory, "
                        + " r.OwnerDistId AS ResultOwnerDistID, IFNULL(r.SurResGuid, '') AS ResultSurResGuid "
                        + " FROM DS_Survey s "
                        + " INNER JOIN DS_Survey_Available a ON a.OwnerDistId = s.OwnerDistId AND a.SurveyID = s.SurveyID "
                        + " AND a.fid = ? AND CAST(a.VisitDate AS INT) = CAST(? AS INT) "
                        + " LEFT JOIN DS_Survey_Results r ON r.SurveyOwnerDistId = s.OwnerDistId AND r.SurveyID = s.SurveyID "
                        + " AND r.Fid = a.fid AND r.AnswerDate >= ? AND r.AnswerDate < ? + 1 "
                        + " WHERE (s.VisitRelated IS NULL OR s.VisitRelated = 0 OR ? > 0) "
                        + " GROUP BY s.OwnerDistId, s.SurveyID "
                        + " ORDER BY s.SurveyName",
                clientId, DateUtils.dateOnly(nowDate), DateUtils.dateOnly(nowDate), DateUtils.dateOnly(nowDate), todayRouteId);
        return op;
    }

    /**
     * Saved survey results, optionally narrowed by agents (MasterFid), client and period.
     */
    public static DbOperation getSurveyResultsInfo(List<Integer> team, int clientId, Date dateFrom, Date dateTo) {
        DbOperation op = new DbOperation(
                "SELECT r.OwnerDistId, r.SurResGuid, s.SurveyName, s.Image, r.AnswerDate, "
                        + " agent.fShortName AS AgentName, client.fShortName AS ClientName, "
                        + " client.fAddress AS ClientAddress "
                        + " FROM DS_Survey_Results r "
                        + " LEFT JOIN DS_Survey s ON s.OwnerDistId = r.SurveyOwnerDistId AND s.SurveyID = r.SurveyID "
                        + " LEFT JOIN DS_Faces agent ON agent.fID = r.MasterFid "
                        + " LEFT JOIN DS_Faces client ON client.fID = r.Fid "
                        + " WHERE 1 = 1 ");
        if (team != null && !team.isEmpty()) {
            op.addIn(" AND r.MasterFid ", team);
        }
        if (clientId != -1) {
            op.addText(" AND r.Fid = ? ", clientId);
        }
        if (dateFrom != null) {
            op.addText(" AND r.AnswerDate >= ? ", DateUtils.dateOnly(dateFrom));
        }
        if (dateTo != null) {
            // Julian days turn at noon: an answer's time is compared with the next day's start.
            op.addText(" AND r.AnswerDate < ? + 1 ", DateUtils.dateOnly(dateTo));
        }
        op.addText(" ORDER BY r.AnswerDate DESC");
        return op;
    }

    /**
     * Mandatory surveys of the day; fid 0 means for any client.
     */
    public static DbOperation getMandatorySurveysList(Date nowDate, int fid) {
        DbOperation op = new DbOperation(
                "SELECT s.OwnerDistId, s.SurveyID, s.SurveyName, s.Image, 1 AS IsMandatory, "
                        + " r.OwnerDistId AS ResultOwnerDistID, IFNULL(r.SurResGuid, '') AS ResultSurResGuid "
                        + " FROM DS_Survey s "
                        + " INNER JOIN DS_Survey_Available a ON a.OwnerDistId = s.OwnerDistId AND a.SurveyID = s.SurveyID "
                        + " AND a.Is_Mandatory > 0 AND CAST(a.VisitDate AS INT) = CAST(? AS INT) "
                        + " LEFT JOIN DS_Survey_Results r ON r.SurveyOwnerDistId = s.OwnerDistId AND r.SurveyID = s.SurveyID "
                        + " AND r.Fid = a.fid AND r.AnswerDate >= ? AND r.AnswerDate < ? + 1 ",
                DateUtils.dateOnly(nowDate), DateUtils.dateOnly(nowDate), DateUtils.dateOnly(nowDate));
        if (fid != 0) {
            op.addText(" WHERE a.fid = ? ", fid);
        }
        op.addText(" GROUP BY s.OwnerDistId, s.SurveyID ORDER BY s.SurveyName");
        return op;
    }

    /**
     * Survey result kept in the autosave (temp_) table: owner and guid.
     */
    public static DbOperation getAutoSaveSurveyResultId() {
        return new DbOperation("SELECT OwnerDistId, SurResGuid FROM temp_DS_Survey_Results");
    }

    public static DbOperation getSurveySections(int ownerDistId, int surveyId) {
        return new DbOperation(
                "SELECT OwnerDistId, SurveyID, SectionID, Description, SectionName, Image "
                        + " FROM DS_Survey_Sections WHERE OwnerDistId = ? AND SurveyID = ? ORDER BY Sort",
                ownerDistId, surveyId);
    }

    public static DbOperation getSurveyQuestions(int ownerDistId, int surveyId, int sectionId) {
        return new DbOperation(
                "SELECT OwnerDistId, SurveyID, SectionID, QuestionID, QuestionName, Description, Image, "
                        + " ResultType, MinAnswerCount, MaxAnswerCount, LowLimit, HighLimit, RandomizeAnswers, FreeAnswer "
                        + " FROM DS_Survey_Questions WHERE OwnerDistId = ? AND SurveyID = ? AND SectionID = ? ORDER BY Sort",
                ownerDistId, surveyId, sectionId);
    }

    public static DbOperation getSurveyQuestionAnswers(int ownerDistId, int surveyId, int sectionId, int questionId) {
        return new DbOperation(
                "SELECT OwnerDistId, SurveyID, AnswerID, AnswerName, Description, Image "
                        + " FROM DS_Survey_Question_Answers "
                        + " WHERE OwnerDistId = ? AND SurveyID = ? AND SectionID = ? AND QuestionID = ? ORDER BY Sort",
                ownerDistId, surveyId, sectionId, questionId);
    }

    public static DbOperation getSurveySectionNavigationRules(int ownerDistId, int surveyId) {
        return new DbOperation(
                "SELECT OwnerDistId, SurveyID, SurveyRuleID, FromSection, ToSection, Condition "
                        + " FROM DS_Survey_Rules WHERE OwnerDistId = ? AND SurveyID = ? ORDER BY Sort",
                ownerDistId, surveyId);
    }

    /**
     * Section ids of a survey result in the order they were passed.
     */
    public static DbOperation getSurveyResultSections(int ownerDistId, String guid, boolean isTemp) {
        return new DbOperation(
                "SELECT SectionID FROM " + (isTemp ? "temp_" : "") + "DS_Survey_Question_Results "
                        + " WHERE OwnerDistId = ? AND SurResGuid = ? "
                        + " GROUP BY SectionNUM, SectionID ORDER BY SectionNUM",
                ownerDistId, guid);
    }

    /**
     * Section number, section and question of each attachment of a survey result.
     */
    public static DbOperation getSurveyAttachmentsIds(int ownerDistId, String guid, boolean isTemp) {
        return new DbOperation(
                "SELECT SectionNUM, SectionID, QuestionID FROM " + (isTemp ? "temp_" : "")
                        + "DS_Survey_Question_Results_Attachments "
                        + " WHERE OwnerDistId = ? AND SurResGuid = ? "
                        + " GROUP BY SectionNUM, SectionID, QuestionID ORDER BY SectionNUM",
                ownerDistId, guid);
    }

    /**
     * Attribute name and value name of an attribute value.
     */
    public static DbOperation getAttributeAndValueName(int attrValueId) {
        return new DbOperation(
                "SELECT a.AttrName, av.AttrValueName FROM DS_AttributesValues av "
                        + " INNER JOIN DS_Attributes a ON a.AttrID = av.AttrID WHERE av.AttrValueID = ?",
                attrValueId);
    }

    /**
     * Attribute and attribute value of each condition of a rule (conditions flagged as attribute values).
     */
    public static DbOperation getMerFieldAvailabilityConditions(int ruleId) {
        return new DbOperation(
                "SELECT av.AttrID, src.ObjID FROM DS_SalesRulesConditions src "
                        + " INNER JOIN DS_AttributesValues av ON (src.Flags & ?) <> 0 AND av.AttrValueID = src.ObjID "
                        + " WHERE src.RuleID = ? ORDER BY src.Type, src.TypeID",
                1, ruleId);
    }

    public static DbOperation getRuleObjectIds(int ruleId) {
        return new DbOperation("SELECT ObjID FROM DS_SalesRulesObjects WHERE RuleID = ?", ruleId);
    }

    /**
     * Attributes whose values are the objects of the rule.
     */
    public static DbOperation getRuleAttrIdsForMerchEnumerableRule(int ruleId) {
        return new DbOperation(
                "SELECT DISTINCT av.AttrID FROM DS_SalesRulesObjects o "
                        + " INNER JOIN DS_AttributesValues av ON av.AttrValueID = o.ObjID WHERE o.RuleID = ?",
                ruleId);
    }

    /**
     * Number of distinct calculated nodes (attribute 788) the agent completed at the client on the date.
     */
    public static DbOperation getCalcNodesCompletedCount(int clientId, Date date, int agentId) {
        return new DbOperation(
                "SELECT COUNT(DISTINCT daNum.AttrText) FROM DS_Orders doc "
                        + " JOIN DS_DocsAttributes daType ON doc.orID = daType.DocID "
                        + " JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID "
                        + " WHERE doc.fid2 = ? AND doc.MasterFID = ? AND CAST(julianday(date(doc.orDate)) - ? AS INT) = 0 "
                        + " AND doc.fState NOT IN (?, ?) AND daType.AttrID = ? AND daNum.AttrID = ?",
                clientId, agentId, DateUtils.dateOnly(date), 13, 14, 787, 788);
    }

    /**
     * Largest calculated node number used at the client today by the documents of the script.
     */
    public static DbOperation getCalculatedNodeMaxNumScript(int clientId, int scriptId, int attrValId) {
        return new DbOperation(
                "select IFNULL(MAX(daNum.AttrText), 0) " +
                        " from DS_Orders doc " +
                        " JOIN DS_DocsAttributes daType ON doc.orID = daType.DocID " +
                        " JOIN DS_DocsAttributes daNum ON doc.orID = daNum.DocID " +
                        " WHERE doc.OrdType IN (SELECT ScriptItemID FROM DS_Scripts_Items WHERE ScriptID = ?) " +
                        " AND doc.fid2 = ? AND CAST(julianday(date(doc.orDate)) -  ? AS INT) = 0 " +
                        " AND daType.AttrID = ? AND daType.AttrValueID = ? " +
                        " AND daNum.AttrID = ?",
                scriptId, clientId, DateUtils.nowDate(), 787, attrValId, 788);
    }

    /**
     * Currency short name, from the options.
     */
    public static DbOperation getCurrencyShortName() {
        return new DbOperation("SELECT Value FROM D_Options WHERE Name = ?", "CurrencyShortName");
    }

    /**
     * Agent's values of the attributes with the given external ids (and of attribute 366, the car
     * number): ExID, AttrID, AttrName, value text.
     */
    public static DbOperation getInventoryWayBill(List<String> exids) {
        DbOperation op = new DbOperation(
                "SELECT a.ExID, a.AttrID, a.AttrName, "
                        + " CASE WHEN fa.AttrText IS NULL OR fa.AttrText = '' THEN av.AttrValueName ELSE fa.AttrText END "
                        + " FROM DS_Attributes a "
                        + " LEFT JOIN DS_FacesAttributes fa ON fa.AttrID = a.AttrID AND fa.fID = ? "
                        + " LEFT JOIN DS_AttributesValues av ON av.AttrID = fa.AttrID AND av.AttrValueID = fa.AttrValueID "
                        + " WHERE a.AttrID = ? ",
                Persons.getAgentId(), 366);
        op.addIn(" OR a.ExID ", exids);
        return op;
    }

    /**
     * id, name, barcode (the item's text id) and VAT of the items.
     */
    public static DbOperation getWayBillItemsInfo(List<Integer> itemIds) {
        DbOperation op = new DbOperation(
                "SELECT iID, iName, IFNULL(iIDText, ''), IFNULL(iNDS, 0) FROM DS_Items WHERE 1 = 1 ");
        op.addIn(" AND iID ", itemIds);
        return op;
    }

    /**
     * Autofill formulas of a document type's attributes with the events they run on: AttrID,
     * formula, event attribute value (null when none).
     */
    public static DbOperation getMerFieldAutofillFormulas(int docTypeId) {
        return new DbOperation(
                "SELECT dta.AttrID, dta.OnChange, ev.AttrValueID FROM DS_DocTypesAttributes dta "
                        + " LEFT JOIN DS_ObjectsAttributes ev ON ev.ID = dta.AttrID AND ev.AttrValueID IN (?, ?, ?) "
                        + " WHERE dta.DocTypeID = ? AND IFNULL(dta.OnChange, '') <> '' "
                        + " ORDER BY dta.AttrSort",
                16000150, 16000151, 16000152, docTypeId);
    }

    /**
     * All attributes that have an autofill formula in some document type.
     */
    public static DbOperation getDebugAllAutofillAttrIds() {
        return new DbOperation(
                "SELECT DISTINCT a.AttrID, a.AttrTypeID, a.AttrName, a.AttrShortName, a.AttrSystemFlag, "
                        + " a.AttrSetAccess, a.Sort, a.AttrMin, a.AttrMax FROM DS_Attributes a "
                        + " INNER JOIN DS_DocTypesAttributes dta ON dta.AttrID = a.AttrID "
                        + " WHERE IFNULL(dta.OnChange, '') <> '' ORDER BY a.AttrID");
    }

    public static DbOperation getFacesItemsSales(int facesId) {
        return new DbOperation("SELECT iid FROM DS_FacesItemsSales WHERE Fid = ?", facesId);
    }

    /**
     * Stores holding POSM stock.
     */
    public static DbOperation getPosmEquipmentStores() {
        return new DbOperation(
                "SELECT DISTINCT f.fID, f.fName FROM DS_Posm_Stocks s "
                        + " INNER JOIN DS_Faces f ON f.fID = s.StoreID ORDER BY f.fName");
    }

    /**
     * Document types of the owner that carry the POSM status attribute (values 16000025..16000028).
     */
    public static DbOperation getPosmEqupmentDocumentTypeIds(int ownerId) {
        return new DbOperation(
                "SELECT DISTINCT dta.DocTypeID FROM DS_DocTypesAttributes dta "
                        + " INNER JOIN DS_AttributesValues av ON av.AttrID = dta.AttrID AND av.AttrValueID = ? "
                        + " WHERE EXISTS (SELECT 1 FROM DS_Orders o WHERE o.OrdType = dta.DocTypeID AND o.OwnerDistId = ?) "
                        + " OR NOT EXISTS (SELECT 1 FROM DS_Orders o WHERE o.OrdType = dta.DocTypeID)",
                16000025, ownerId);
    }

    /**
     * The document types of getPosmEqupmentDocumentTypeIds, as DocTypes rows.
     */
    public static DbOperation getPosmEqupmentDocumentTypes(int ownerId) {
        DbOperation ids = getPosmEqupmentDocumentTypeIds(ownerId);
        return new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption, EXID"
                + " FROM DocTypes WHERE DocTypeID IN (" + ids.sql() + ") ORDER BY DocTypeName", ids.parameters());
    }

    /**
     * POSM documents of the owner whose status is statusId: orID, MasterFID, OwnerDistId, date, client name.
     * posmFlag is the right the list is shown for; the status already narrows the documents.
     */
    public static DbOperation getPosmEquipmentDocs(int ownerId, int statusId, int posmFlag) {
        return new DbOperation(
                "SELECT o.orID, o.MasterFID, o.OwnerDistId, o.orDate, f.fShortName FROM DS_Orders o "
                        + " INNER JOIN DS_DocsAttributes da ON da.DocID = o.orID AND da.MasterFID = o.MasterFID AND da.AttrValueID = ? "
                        + " LEFT JOIN DS_Faces f ON f.fID = o.fID2 "
                        + " WHERE o.OwnerDistId = ? AND o.fState NOT IN (?, ?) ORDER BY o.orDate DESC",
                statusId, ownerId, 13, 14);
    }

	/**
	 * Selects debts from DS_DocsDebts whose payment date, with deferral, has come
	 * and which are not covered by payment documents.
	 */
	public static DbOperation getUnpaidDueDebt(int debtUseDocMode) {
		DbOperation dbo;

		dbo = new DbOperation("SELECT DISTINCT"
				+" docDebts.fID,"
				+" docDebts.DocNumber,"
				+" docDebts.DocDebt,"
				+" docDebts.DocPaymentDate,"
				+" attr.AttrText,"
				+" CASE WHEN balance.Deferdays IS null THEN 0 ELSE balance.Deferdays end AS baldeverdays"
				+" FROM DS_DocsDebts AS docDebts"
				+" LEFT JOIN DS_ORDERS ON docDebts.DocID = DS_Orders.MasterOrderID AND DS_Orders.MasterDocMasterfID != 0"
				+" AND DS_Orders.ordType = ? ", 56);

		Date today = DateUtils.nowDate();
		// учитываем настройку ограничения показа документов
		switch (debtUseDocMode) {
			case 0:
				dbo.addText(" AND DS_Orders.fstate = ? ", 7);
				break;
			case 1:
				// Mode 1 matches only orders with an empty or null DocID.
				dbo.addText(" AND DS_Orders.fstate IN (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS null) ",
								7, 5,
								15);
				break;
			case 2:
				// заказы, которые сделаны сегодня
				dbo.addText(" AND DS_Orders.fstate IN (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS integer) = 1 ",
						7, 5,
						15, today);
				break;
		}

		int attrId = 178;

		// The join to ds_balance and the attribute join come after the optional order filters
		// because those filters extend the ON clause of the DS_ORDERS join; moving them after this
		// text would put them in the WHERE clause and turn the left join into an inner one,
		// dropping debts that have no matching orders.
		dbo.addText(" LEFT JOIN ds_balance AS balance ON balance.fid = docDebts.fID "
		+" LEFT JOIN ds_facesattributes AS attr ON attrid = ? "
		+" WHERE docDebts.DocDebt > 0 "
		+" and docDebts.DocPaymentDate + "
		+"  CASE WHEN balance.Deferdays IS null THEN 0 ELSE balance.Deferdays END + attr.AttrText <=  ? "
		+" GROUP BY docDebts.fID, docDebts.DocNumber,  docDebts.DocDebt, docDebts.DocPaymentDate, docDebts.DocID "
		+" HAVING docDebts.DocDebt -  "
		+" 	SUM(CASE WHEN DS_Orders.orSumRoubles IS null THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ", attrId, today);

		// The returned operation is only the query text and its arguments; the caller is expected
		// to run it, so nothing here touches the database.
		return dbo;
	}

	public static DbOperation getPaymentDocumentsSum(int attrId, int valueId) {
		// If no orders match, the sum is 0.0 instead of null.
		DbOperation dbo = new DbOperation("SELECT CASE WHEN SUM(DS_Orders.orSumRoubles) IS NULL THEN 0.0 ELSE SUM(DS_Orders.orSumRoubles) END FROM DS_Orders "+
		" INNER JOIN DS_DocsAttributes ON DS_Orders.orId = DS_DocsAttributes.DocId AND DS_DocsAttributes.attrid = ? "+
		" AND DS_DocsAttributes.AttrValueId = ? AND DS_Orders.ordType = ?"+
		" AND DS_Orders.fState NOT IN (?,?,?) "+
		" AND CAST((DS_Orders.orDate - ? + 1) as integer) = 1 ", attrId, valueId, 56, 8, 13, 14, DateUtils.nowDate());
		return dbo;
	}

	public static DbOperation getTodayXReportSum() {
		DbOperation dbo = new DbOperation("SELECT AttrText "+
		" FROM DS_Orders As Orders LEFT JOIN DS_DocsAttributes as Attr ON Orders.orId = Attr.DocID "+
		" WHERE AttrId = ? AND Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ? ", 2004, 104, 8, 13, 14, DateUtils.nowDate());
		return dbo;
	}

	public static DbOperation setTodayReportSum(double sum, int attrId) {
		// The DocId subquery must return exactly one order of type 104 for today. If none exists,
		// DocId is null, and if several exist only the first is used. Persons.getAgent() is
		// evaluated when the operation is built.
		DbOperation dbo = new DbOperation(
		"INSERT OR REPLACE INTO DS_DocsAttributes(DocId, AttrId, AttrValueId, AttrText, MasterFid, DefaultValue) "+
		" VALUES( (SELECT Orders.orId FROM DS_Orders as Orders "+
		"  WHERE Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ?), ?, ?, ?, ?, ?) ",
		104, 8, 13, 14, DateUtils.nowDate(), attrId, 0, sum, Persons.getAgent().id(), 0);
		return dbo;
	}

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
     * Последняя синхронизация агентов: самая поздняя запись журнала синхронизации (DS_ActionLog)
     * по каждому агенту.
     */
    public static DbOperation getAgentsLastSyncDate(int[] masterFids) {
        DbOperation op = new DbOperation("SELECT MasterFID AS MasterFid, MAX(LogDate) AS LastSyncDate "
                + "FROM DS_ActionLog WHERE ActionTypeID = ? AND ActionID = ? ", 2, 1);
        op.addIn(" AND MasterFID ", masterFids);
        op.addText(" GROUP BY MasterFID");
        return op;
    }

    /**
     * Результаты агентов (DS_AgentResults) за период с fromDate по toDate включительно.
     */
    public static DbOperation getAgentResults(int[] masterFids, Date fromDate, Date toDate) {
        DbOperation op = new DbOperation("SELECT MasterFid, ValueDate, ValueID, Value FROM DS_AgentResults "
                + "WHERE ValueDate >= ? AND ValueDate < (? + 1) ", fromDate, toDate);
        op.addIn(" AND MasterFid ", masterFids);
        op.addText(" ORDER BY ValueDate");
        return op;
    }
    /**
     * Правила типа typeId, действующие на дату date (null - сейчас) для дистрибьютора ownerDistId.
     * valueTypes и valueIds - пары (справочник условия, значение): каждое условие правила по
     * одному из этих справочников должно совпасть с одной из пар. presetValueRules выбирает
     * правила с ValueTypeID = 3 или <> 3.
     */
    public static DbOperation getRules(int typeId, boolean presetValueRules, List<Integer> valueTypes,
            List<Integer> valueIds, int ownerDistId, Date date) {
        return getRules(typeId, presetValueRules, valueTypes, valueIds, ownerDistId, date, null);
    }

    /**
     * Как getRules выше; если objectIds задан, только правила, у которых есть один из этих объектов.
     */
    public static DbOperation getRules(int typeId, boolean presetValueRules, List<Integer> valueTypes,
            List<Integer> valueIds, int ownerDistId, Date date, List<Integer> objectIds) {
        DbOperation op = new DbOperation("SELECT r.ID AS ID, r.Comment AS Comment, r.Priority AS Priority, "
                + "r.Flags AS Flags FROM DS_SalesRules r "
                + "INNER JOIN DS_SalesRules_Server srv ON srv.srID = r.ID AND srv.OwnerDistId = ? "
                + "WHERE r.TypeID = ? AND r.ValueTypeID " + (presetValueRules ? "= ? " : "<> ? "),
                ownerDistId, typeId, 3);
        if (date != null)
            op.addText("AND r.BeginDate <= ? AND r.EndDate > ? ", date, date);
        else
            op.addText("AND r.BeginDate <= julianday() AND r.EndDate > julianday() ");
        if (valueTypes != null && !valueTypes.isEmpty()) {
            op.addText("AND NOT EXISTS (SELECT 1 FROM DS_SalesRulesConditions c WHERE c.RuleID = r.ID ");
            op.addIn("AND c.TypeID ", valueTypes);
            op.addText(" AND NOT (");
            for (int i = 0; i < valueTypes.size(); ++i) {
                if (i > 0)
                    op.addText(" OR ");
                op.addText("(c.TypeID = ? AND c.ObjID = ?)", valueTypes.get(i), valueIds.get(i));
            }
            op.addText(")) ");
        }
        if (objectIds != null) {
            op.addText("AND EXISTS (SELECT 1 FROM DS_SalesRulesObjects o WHERE o.RuleID = r.ID ");
            op.addIn("AND o.ObjID ", objectIds);
            op.addText(") ");
        }
        op.addText("ORDER BY r.Priority DESC");
        return op;
    }


    /**
     * exID and validity period (BeginDate, EndDate) of one sales rule.
     */
    public static DbOperation getSalesRuleHeader(int ruleId) {
        return new DbOperation("SELECT exID, BeginDate, EndDate FROM DS_SalesRules WHERE ID = ?", ruleId);
    }

    /**
     * Limits of the rules ruleIds (DS_SalesRules_Limits): srID, sr_limit, sr_limit_remain,
     * SR_limit_money, SR_limit_remain_money.
     */
    public static DbOperation getDistributorLimits(List<Integer> ruleIds) {
        DbOperation op = new DbOperation("SELECT srID, sr_limit, sr_limit_remain, SR_limit_money, "
                + "SR_limit_remain_money FROM DS_SalesRules_Limits");
        op.addIn(" WHERE srID ", ruleIds);
        return op;
    }

    /**
     * Merchandising attributes of the document type (AttrSystemFlag 65536) that have an overview
     * row source set (attribute 16000230 of the attribute, dictionary 10).
     */
    public static DbOperation getAttributesToMerchOverview(int docTypeId) {
        return new DbOperation("SELECT DISTINCT a.AttrID, a.AttrTypeID, a.AttrName, a.AttrShortName, "
                + "a.AttrSystemFlag, a.AttrSetAccess, a.Sort, a.AttrMin, a.AttrMax FROM DS_Attributes a "
                + "INNER JOIN DS_DocTypesAttributes dta ON dta.AttrID = a.AttrID AND dta.DocTypeID = ? "
                + "INNER JOIN DS_ObjectsAttributes oa ON oa.DictID = ? AND oa.ID = a.AttrID AND oa.AttrID = ? "
                + "WHERE a.AttrSystemFlag & ? <> 0 ORDER BY a.Sort, a.AttrName",
                docTypeId, 10, 16000230, 65536);
    }

    /**
     * Product attributes offered as quick filters of a document type (ID, Value). No table or
     * attribute of the database schema links quick filters to document types, so none are
     * selected.
     */
    public static DbOperation getQuickFilterItemForDocumentType(int docTypeId) {
        return new DbOperation("SELECT 0 AS ID, '' AS Value WHERE 0 = 1");
    }

    /**
     * Values of the quick filter attribute attrId (ID, Value), in the attribute's order.
     */
    public static DbOperation getQuickFilterValuesForDocumentType(int docTypeId, int attrId) {
        return new DbOperation("SELECT AttrValueID AS ID, AttrValueName AS Value FROM DS_AttributesValues "
                + "WHERE AttrID = ? ORDER BY SystemFlag, AttrValueName", attrId);
    }
}
