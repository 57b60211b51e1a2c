package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

/**
 * This is DbOperations class. Implements a single point for storing all
 * database operation classes.
 * 
 */
public class DbOperations {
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
}
