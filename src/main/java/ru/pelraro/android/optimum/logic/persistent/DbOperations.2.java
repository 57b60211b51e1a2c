package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DbOperations {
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
}
