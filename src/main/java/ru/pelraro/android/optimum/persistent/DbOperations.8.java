package ru.pelraro.android.optimum.persistent;

import java.util.Date;

/*
 * Static factory methods that build SQL report queries together with their
 * bound parameters, returned as DbOperation objects.
 */
public class DbOperations {
	/**
	 * Returns one row per item type other than -1, with amounts converted into the three unit
	 * levels. The inner join on date, fState and ordType sits inside the derived table, so item
	 * types that have no matching orders still appear through the outer left join. For those rows
	 * sum(amount) is NULL, and each unit column reports 0 instead of NULL.
	 */
	public static DbOperation getDocCategoryReport(Date tDateFrom, Date tDateTo) {

		// внутренний запрос генерирует строки по следующей схеме:
		// +---+-----+------+-------+
		// |iID|itID |amount|
		// +---+-----+------+-------+
		// |1  |1    |  100 |
		// |1  |1    |  200 |
		// |2  |2    |  200 |
		// +---+-----+------+-------+
		// на выходе получаем количество товаров по юнитам для каждой
		// товарной категории:
		// +------+------+-------+-------+
		// |U1    |U2    |U3
		// +------+------+-------+-------+
		// |600   |12    |
		// +------+------+-------+-------+
		//
		String sql = "" + "SELECT itypes.itname, " +

		// конструкция case when...then...end нужна для того, чтобы в случае
		// пустых результатов мы могли установить 0;
		// первый "when" необходим для того, чтобы вывести NULL для колонки,
		// если какой-нибудь из товаров в категории не заполнен в U1

				"case when count(u1.rate) = count(*) and sum (amount ) <> 0 then round(sum(amount/u1.rate), 2) else case when sum (amount ) is null then 0 else null end end as unit1, " +

				"case when count(u2.rate) = count(*) and sum (amount ) <> 0 then round(sum(amount/u2.rate), 2) else case when sum (amount ) is null then 0 else null end end as unit2, " +

				"case when count(u3.rate) = count(*) and sum (amount ) <> 0 then round(sum(amount/u3.rate), 2) else case when sum (amount ) is null then 0 else null end end as unit3 " +

				"from DS_ITYPES as itypes " +

				"left join " + "( " +

				"select items.iid as iid, amount, itID " + "from DS_Orders as orders "
				+ "inner join DS_Orders_Items as oritems "
				+ "on orders.orID = oritems.orID and orders.MasterFID = oritems.masterfid and orDate >= ? and orDate < ? "
				+ "inner join DS_ITEMS as items "
				+ "on items.iID = oritems.iID "
				+ "where orders.fState in (?, ?, ?) "
				+ "and orders.ordType in (?, ?)"

				+ ")" + "as items on itypes.ItId = items.itID "

				+ "left join DS_UnitsItems as U1 on U1.iID = Items.iID and U1.Level = ? "
				+ "left join DS_UnitsItems as U2 on U2.iID = Items.iID and U2.Level = ? "
				+ "left join DS_UnitsItems as U3 on U3.iID = Items.iID and U3.Level = ? "

				+ "where itypes.itid <> -1 "

				+ "group by itypes.itid ";

		// Arguments bind to the "?" placeholders in text order: the two order-date bounds, then
		// the three fState values, then the two ordType values, then the unit Level for U1, U2 and
		// U3. If a placeholder is added to the SQL above, this array has to be reordered to match,
		// or every later value shifts onto the wrong placeholder.
		Object[] args = new Object[] {
				tDateFrom,
				tDateTo,
				7,
				15,
				5,
				1,
				2,
				1,
				2,
				3,

		};

		return new DbOperation(sql, args);
	}

	/**
	 * The debt column equals the order sum when ptType > 0, and 0.0 otherwise. Orders whose fState
	 * is 13 or 14 are excluded.
	 */
	public static DbOperation getRegistryReportData(Date tDateFrom, Date tDateTo,
			int agentId) {

		String sql = ""
				+ "SELECT orID, ptType, orNumber, orDate, fName, fAddress, "
				+ "(case when ptType > 0 then orSumRoubles else 0.0 end) as debt, ptName, orSumRoubles "
				+ "from ds_orders join ds_faces on fid2 = fid join ds_paymenttypes on ds_paymenttypes.ptID = ds_orders.ptID "
				+ "where masterfid = ? "
				+ "and OrdType = ? "
				+ "and ds_orders.fState NOT IN (?, ?) "
				+ "and orDate >= ? and orDate < ? "
				+ "order by orDate;";

		Object[] args = new Object[] { agentId, 56,
				13, 14,
				tDateFrom, tDateTo };

		return new DbOperation(sql, args);
	}

	/**
	 * This SUM returns NULL, not 0, when no order matches the filter.
	 */
	public static DbOperation getPeriodPaymentSum(Date tDateFrom, Date tDateTo,
			int agentId) {
		String sql = "" + "SELECT SUM(orSumRoubles) AS payment_sum "
				+ "FROM ds_orders "
				+ " where masterfid = ? "
				+ " and OrdType = ? "
				+ " and ds_orders.fState NOT IN (?, ?) "
				+ " and orDate >= ? and orDate < ? ";

		Object[] args = new Object[] { agentId, 56,
				13, 14,
				tDateFrom, tDateTo };

		return new DbOperation(sql, args);
	}

	public static DbOperation getFinalReportPayments(Date startDate,
			Date afterEndDate, boolean showAllPayments, int agentId) {
		// Column positions in the result depend on showAllPayments: the DocFirm text column is
		// inserted before ptID only when it is true. Readers of this cursor must choose their
		// column indexes by the same flag.
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT case when MasterOrders.ornumber is null then '-' else MasterOrders.ornumber end,  ds_orders.ornumber, "
						+ "DS_ORDERS.orDate, "
						+ " DS_ORDERS.fID2, DS_ORDERS.orSumRoubles,  sum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end) ");

		if (showAllPayments) {
			dbo.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
		}

		dbo.addText(", DS_ORDERS.ptID ");

		// The 6 binds ActionTypeID for the action-log join. Each addText appends its own arguments
		// in order, so the text fragments must be added in the same order as their placeholders
		// appear.
		dbo.addText("FROM DS_ORDERS "
				+ "  LEFT JOIN DS_ORDERS AS MasterOrders "
				+ " ON DS_ORDERS.MasterOrderID = MasterOrders.orID "
				+ "  AND DS_Orders.MasterDocMasterFID = MasterOrders.MasterFID "
				+ " LEFT JOIN DS_ActionLog "
				+ " ON DS_ActionLog.ActionTypeID = ? "
				+ " AND DS_ORDERS.orID = DS_ActionLog.ObjectID ",
				6);

		// Exactly one of the two joins is added. Only the DocFirm branch adds a placeholder (303),
		// so the argument count differs by one between the two modes.
		if (!showAllPayments) {
			dbo.addText("LEFT JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID "
					+ " AND ( DS_PaymentTypes.ptType <> 0 OR ( DS_PaymentTypes.ptType is NULL ) ) ");
		} else {
			dbo.addText("LEFT JOIN DS_DocsAttributes "
					+ " as DocFirm ON DS_ORDERS.orID = DocFirm.DocID AND DS_ORDERS.MasterFID = DocFirm.MasterFID AND DocFirm.AttrID = ? ",
					303);
		}

		// The date range is half-open: orDate >= startDate and orDate < afterEndDate. The caller
		// passes the instant just after the last day to include.
		dbo.addText("WHERE DS_ORDERS.ordType = ? "
				+ " and DS_ORDERS.fState in (? , ?, ?) "
				+ " and DS_ORDERS.orDate >= ? and DS_ORDERS.orDate < ? "
				+ " and DS_orders.masterfid = ? ",
				56,
				7,
				5,
				15,
				startDate,
				afterEndDate,
				agentId);

		dbo.addText(" GROUP BY MasterOrders.orNumber, ds_orders.orid, ds_orders.ornumber, "
				+ " DS_ORDERS.orDate, "
				+ " DS_ORDERS.fID2, DS_ORDERS.orSumRoubles "
				+ " ORDER BY ds_orders.orid ");

		return dbo;
	}

	public static DbOperation getFinalReportDel(Date startDate,
			Date afterEndDate, int agentId) {
		// The 7 binds the ActionTypeID in the correlated LogDate subquery, which sits in the
		// SELECT list and therefore comes before the FROM-clause placeholders. If that subquery
		// finds more than one log row for an order, SQLite uses the first row it meets.
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT \tDS_ORDERS.orID, "
						// order id
						+ "\tDS_ORDERS.orNumber, "
						// Order number
						+ "\tDS_ORDERS.orDate, "
						// Order date
						+ "\tDS_ORDERS.fID2, "
						+ // FaceID
						"\tDS_ORDERS.ptID, "
						// PaymentTypeID
						+ "\tDS_ORDERS_ITEMS.iID, "
						+ // ItemID
						"\tDS_ORDERS_ITEMS.SumRoubles, "
						// SumRoubles
						+ "\tDS_ORDERS_ITEMS.Amount, "
						+ // Amount
						"\tmax(case when DS_ActionLog.LogDate is NULL then 0 else DS_ActionLog.LogDate end), "
						+ // MDate

						"\tDS_ORDERS_ITEMS.Cost, "
						// Cost
						+ "\t(SELECT LogDate "
						+ // LogDate
						"FROM DS_ActionLog "
						+ "WHERE ActionTypeID = ? "
						+ "AND DS_ORDERS.orID = DS_ActionLog.ObjectID), "
						+ "   DS_ORDERS_ITEMS.plID, " + // Price List ID
						"\tDS_PaymentTypes.ptName, " + // Payment Type Name
						"   DS_PriceLists.plName ", // Price List Name
				7);

		// The 6 here is the ActionTypeID for the left join, which is separate from the 7 used by
		// the subquery above.
		dbo.addText(
				"FROM DS_ORDERS INNER JOIN DS_ORDERS_ITEMS " +

						// ORDER_ITEMS
						"\tON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
						+ "AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "
						+

						// ACTION LOG
						"LEFT JOIN DS_ActionLog " + "\tON DS_ActionLog.ActionTypeID = ? "
						+ "AND DS_ORDERS.orID = DS_ActionLog.ObjectID "
						+

						// PAYMENT TYPE
						"LEFT JOIN DS_PaymentTypes " + "   ON DS_ORDERS.ptID = DS_PaymentTypes.ptID " +

						// PRICE LIST
						"LEFT JOIN DS_PriceLists   " + " ON DS_ORDERS_ITEMS.plID = DS_PriceLists.plID ", 6);

		dbo.addText("WHERE ordType = ? AND DS_ORDERS.fState IN (?, ?) " + "AND DS_Orders.orDate >= ? and DS_Orders.orDate < ? "
				+ "AND DS_Orders.masterFID = ? ", 1, 13, 14, startDate,
				afterEndDate, agentId);

		dbo.addText(""
				+ "GROUP BY DS_ORDERS.orID, DS_ORDERS.orNumber, DS_ORDERS.orDate, DS_ORDERS.fID2, DS_ORDERS.ptID,  DS_ORDERS_ITEMS.iID, DS_ORDERS_ITEMS.SumRoubles, DS_ORDERS_ITEMS.Amount, DS_ORDERS_ITEMS.Cost "
				+ "ORDER BY DS_ORDERS.orID ");

		return dbo;
	}

	public static DbOperation getAllPaymentsFor(int masterDocId,
			int masterDocFID) {
		// Returns the payments linked to one master document, identified by the pair
		// (MasterOrderID, MasterDocMasterFID). Six fState values are accepted.
		DbOperation dbo = new DbOperation("SELECT orSumRoubles, orNumber "
				+ "FROM DS_Orders " + "WHERE OrdType = ? " + "AND MasterOrderID = ? " + " AND fState IN (?, ?, ?, ?, ?, ?) "
				+ "AND MasterDocMasterFID = ?", 56, masterDocId, 5, 7,
				15, 16, 17, 18,
				masterDocFID);

		return dbo;
	}

	public static DbOperation getFinalReportWares(Date startDate,
			Date afterEndDate, int agentId, boolean extMode) {
		DbOperation dbo = new DbOperation(
				"SELECT DS_ORDERS.orID, DS_ORDERS.orNumber, DS_ORDERS.ordType, "
						+ " DS_ORDERS.orDate, sum(DS_ORDERS_ITEMS.Amount) "
						+ "FROM DS_ORDERS "
						+ " INNER JOIN DS_ORDERS_ITEMS "
						+ "ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID  "
						+ " AND DS_Orders.MasterFID = DS_Orders_items.MasterFID ");

		// The two modes differ only in the set of ordType values. Both lists have to keep the same
		// number of "?" as the values passed with them.
		if (!extMode) {
			dbo.addText("WHERE ordType IN (?, ?, ?, ?) ", 71,
					80, 73,
					72);
		} else {
			dbo.addText("WHERE ordType IN (?, ?, ?, ?, ?, ?, ?) ", 71, 72,
					73, 74, 75, 80,
					81);
		}
		dbo.addText(" and DS_ORDERS.orDate >= ? and DS_ORDERS.orDate < ? "
				+ " and ds_orders.masterfid = ? " + "GROUP BY DS_ORDERS.orID, DS_ORDERS.orNumber, DS_ORDERS.ordType, "
				+ " DS_ORDERS.orDate " + "ORDER BY DS_ORDERS.orID", startDate, afterEndDate, agentId);

		return dbo;
	}

	public static DbOperation getFinalReportWaresDocPrintCopies(
			Date startDate, Date afterEndDate, int agentID, int orID,
			boolean extMode) {

		DbOperation dbo = new DbOperation(""
				+ "SELECT count(DS_ActionLog.LogDate) "
				+ "FROM DS_ORDERS "
				+

				// ACTION LOG
				" INNER JOIN DS_ActionLog " + "ON DS_ActionLog.ActionTypeID = ? "
				+ " AND DS_ORDERS.orID = DS_ActionLog.ObjectID ",
				6);

		if (!extMode) {
			dbo.addText("WHERE ordType IN (?, ?, ?, ?) ", 71,
					80, 73,
					72);
		} else {
			dbo.addText("WHERE ordType IN (?, ?, ?, ?, ?, ?, ?) ", 71, 72,
					73, 74, 75, 80,
					81);
		}

		dbo.addText(" and DS_ORDERS.orDate >= ? and DS_ORDERS.orDate < ? "
				+ " and ds_orders.masterfid = ? " + " and DS_ORDERS.orID = ? ",
				startDate, afterEndDate, agentID, orID);

		return dbo;
	}

	/**
	 * Количество всех визитов.
	 */
	public static DbOperation getFinalReportSummaryVisitsCount(
			Date startDate, Date afterEndDate, int agentID) {
		DbOperation dbo = new DbOperation(""
				+ "SELECT count(*) "
				+ "FROM DS_merPointsVisits "
				+ "WHERE DS_merPointsVisits.MasterFid = ? "
				+ "AND DS_merPointsVisits.datebegin >= ? "
				+ "AND DS_merPointsVisits.datebegin < ? ", agentID, startDate,
				afterEndDate);

		return dbo;
	}

	/**
	 * Количество визитов, по которым составлен заказ.
	 */
	public static DbOperation getFinalReportSummaryVisitsWithOrdersCount(
			Date startDate, Date afterEndDate, int agentID) {
		// Same filter as the all-visits count, narrowed further by the State value appended below.
		// This method adds its argument after the three already bound.
		DbOperation dbo = new DbOperation(""
				+ "SELECT count(*) "
				+ "FROM DS_merPointsVisits "
				+ "WHERE DS_merPointsVisits.MasterFid = ? "
				+ "AND DS_merPointsVisits.datebegin >= ? "
				+ "AND DS_merPointsVisits.datebegin < ? ", agentID, startDate,
				afterEndDate);
		dbo.addText(" AND DS_merPointsVisits.State = ?",
				666);
		return dbo;
	}

	/**
	 * Запрос с датами последних записей журнала действий по каждому документу
	 * за период.
	 */
	public static DbOperation getFinalReportSummaryInvoiceWastedTime(
			Date startDate, Date afterEndDate) {
		// One row per action-log ObjectID, giving the latest LogDate for that object. The join is
		// on orID only, not on MasterFID.
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT MAX(DS_ActionLog.LogDate), "
						+ "\tDS_Orders.orDate,"
						+ "\tDS_ActionLog.ObjectID "
						+ "FROM DS_ActionLog JOIN DS_Orders "
						+ "\tON DS_ORDERS.orID = DS_ActionLog.ObjectID "
						+ "WHERE DS_Orders.OrdType = ? AND DS_ActionLog.ActionTypeID = ? "
						+ "AND DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < ? "
						+ "GROUP BY DS_ActionLog.ObjectID",
				1, 6, startDate, afterEndDate);

		return dbo;
	}

	/**
	 * Запрос вида "количество товара в накладной * цену товара" и остальных
	 * данных по накладной, чтобы на последнем шаге обработки пошагово
	 * рассчитать данные по вычислению среднего чека.
	 */
	public static DbOperation getFinalReportSummaryAverageValues(
			Date startDate, Date afterEndDate) {
		// The left join is followed by a WHERE on DS_Orders.OrdType, which drops items that have
		// no matching order. In effect it behaves as an inner join.
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT \tDS_Orders_Items.orID,\tDS_Orders_Items.MasterFID, "
						+
						// Следующее поле - Amount * Cost
						"\tsum(DS_Orders_Items.Amount * DS_Orders_Items.Cost), "
						+
						// И последнее поле - сумма к оплате
						"\tDS_Orders.orSumRoubles "
						+ "FROM DS_Orders_Items LEFT JOIN DS_Orders "
						+ "\tON DS_Orders_Items.orID = DS_Orders.orID "
						+ "AND DS_Orders_items.MasterFID = DS_Orders.MasterFID "
						+ "WHERE DS_Orders.OrdType = ? "
						+ "AND DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < ? "
						+ "GROUP BY DS_Orders_Items.orID, DS_Orders_Items.MasterFID "
						+ "ORDER BY DS_Orders_Items.orID", 1,
				startDate, afterEndDate);

		return dbo;
	}

	public static DbOperation getFinalReportSales(Date startDate,
			Date afterEndDate, int agentID, boolean showAllPayments) {
		// Column order here is fixed, and callers read by index. Only when showAllPayments is true
		// is a DocFirm column appended after plName.
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT\tDS_ORDERS.orID, " // ORDER ID
						+ "\tDS_ORDERS.orNumber, " // ORDER NUMBER
						+ "\tDS_ORDERS.orDate, " // ORDER DATE
						+ "\tDS_ORDERS.fID2, " // FACE ID
						+ "\tDS_ORDERS.ptID, " // PAYMENT TYPE ID
						+ "\tDS_ORDERS_ITEMS.iID, " // ITEM ID
						+ "\tDS_ORDERS_ITEMS.SumRoubles, " // SUM ROUBLES
						+ "\tsum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end), " // ACTION LOG COUNT
						+ "\tDS_ORDERS_ITEMS.Amount, " // AMOUNT
						+ "\tcase when DS_DocsAttributes.AttrText is NULL then '0' else DS_DocsAttributes.AttrText end, " // DOC ATTRIBUTE TEXT
						+ "    max(case when DS_ActionLog.LogDate is NULL then 0 else DS_ActionLog.LogDate end), "
						+ "    DS_ORDERS_ITEMS.Cost, " // Цена позиции в заказе
						+ "    DS_ORDERS_ITEMS.plID, " + // Прайс-листа ID
						"\tDS_ORDERS.orSumRoubles, " + // Итого с учетом позиций
						"   DS_PaymentTypes.ptType, " + // Форма оплаты
						"   DS_PaymentTypes.ptName, " + // Payment Type Name
						"   DS_PriceLists.plName " // Price List Name
				);

		if (showAllPayments) {
			dbo.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
		}

		// FROM
		dbo.addText(" FROM DS_ORDERS "

						// ORDER ITEMS INNER JOIN
						+ " INNER JOIN DS_ORDERS_ITEMS "
						+ "\tON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
						+ "AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "

						// ACTION LOG LEFT JOIN
						+ " LEFT JOIN DS_ActionLog "
						+ "\tON DS_ActionLog.ActionTypeID = ? "
						+ "AND DS_ORDERS.orID = DS_ActionLog.ObjectID "

						// DOCUMENT ATTRIBUTE
						+ " LEFT JOIN DS_DocsAttributes "
						+ "\tON DS_ORDERS.orID = DS_DocsAttributes.DocID "
						+ "      AND DS_ORDERS.MasterFID = DS_DocsAttributes.MasterFID "
						+ "      AND DS_DocsAttributes.AttrID = ? "

						// PAYMENT TYPE LEFT JOIN
						+ " LEFT JOIN DS_PaymentTypes   " + " ON DS_ORDERS.ptID = DS_PaymentTypes.ptID "

						// PRICE LIST LEFT JOIN
						+ " LEFT JOIN DS_PriceLists   " + " ON DS_ORDERS_ITEMS.plID = DS_PriceLists.plID ", 6,
				300);
		
		if (showAllPayments) {
			dbo.addText(" LEFT JOIN DS_DocsAttributes "
								+ " as DocFirm "
								+ " ON DS_ORDERS.orID = DocFirm.DocID "
								+ "AND DS_ORDERS.MasterFID = DocFirm.MasterFID "
								+ "    AND DocFirm.AttrID = ? ",
								303);
		}

		// WHERE
		dbo.addText(" WHERE ordType IN (?, ?) " + "\tAND DS_ORDERS.fState IN (?, ?, ?) "
				+ "\tAND DS_ORDERS.orDate >= ? " + "\tAND DS_ORDERS.orDate < ? " + "\tAND ds_orders.masterfid = ? " +
				// GROUP BY
				" GROUP BY DS_ORDERS.orID, DS_ORDERS.orNumber, DS_ORDERS.orDate, DS_ORDERS.fID2, "
						+ "   DS_ORDERS.ptID, DS_ORDERS_ITEMS.iID, DS_ORDERS_ITEMS.SumRoubles, DS_ORDERS_ITEMS.Amount, "
						+ "   DS_DocsAttributes.AttrText, DS_ORDERS_ITEMS.Cost "
						+ " ORDER BY DS_ORDERS.orID ", 1,
				2, 7, 5, 15, startDate, afterEndDate,
				agentID);

		return dbo;
	}

	
	public static DbOperation getMerchendisingFieldsAccess(int documentType)
	{
		DbOperation dbo = new DbOperation( " SELECT DictID, ID, AttrValueID FROM DS_ObjectsAttributes " +
										   " INNER JOIN DS_DocTypesAttributes " +
										   " ON DS_DocTypesAttributes.attrID = DS_ObjectsAttributes.attrValueID " +
										   " AND DS_DocTypesAttributes.DocTypeID = ? " + 
										   " WHERE DS_ObjectsAttributes.AttrID = ? ",
										   documentType,
										   336);
		
		return dbo;
	}
	
	public static DbOperation getPriceLists(int paymentType)
	{
		DbOperation operation = new DbOperation("SELECT id FROM DS_Objects_PTypes JOIN ds_pricelists on id = plid WHERE ptid = ? and dictid = ?" , 
				paymentType, 12);
		return operation;
	}

	public static DbOperation getMainStore()
	{
		DbOperation operation = new DbOperation("SELECT fName FROM DS_Faces WHERE fType = ? AND fhID = ?",
				6,
				0);
		return operation;
	}

	public static DbOperation getAvailableMerchDocTypes(int availabilityAttrID, int clientID, int agentID) {
		// Placeholder order is: the attribute ID, dictionary 9, the excluded state pair (14, 13),
		// the agent, the excluded state pair again, the client, the excluded state pair again,
		// then the flag mask 48 and the four doc type IDs 0, 15, 56 and 1. In SQL, AND binds
		// tighter than OR. So the trailing "doctype_attrs.AttrId is null or (...)" is evaluated as
		// "(flag/type test AND AttrId is null) OR (attribute match)". A row that matches on
		// attributes is returned even when it fails the flag and type test.
		DbOperation dbo = new DbOperation(
				"SELECT distinct DocTypes.DocTypeID AS DocTypeID "
						// ТИПЫ ДОКУМЕНТОВ
						+ "FROM DocTypes "
						// АТРИБУТЫ ТИПА ДОКУМЕНТА
						+ "LEFT JOIN DS_ObjectsAttributes as doctype_attrs ON doctype_attrs.AttrID = ? AND doctype_attrs.DictID = ? AND DocTypes.DocTypeID = doctype_attrs.ID AND doctype_attrs.State NOT IN (?, ?) "
						// АТРИБУТЫ АГЕНТА
						+ "LEFT JOIN DS_FacesAttributes as agent_attrs ON agent_attrs.fid = ? AND agent_attrs.AttrID = doctype_attrs.AttrID AND agent_attrs.attrState NOT IN (?, ?) "
						// АТРИБУТЫ КЛИЕНТА
						+ "LEFT JOIN DS_FacesAttributes as client_attrs ON client_attrs.fid = ? AND client_attrs.AttrID = doctype_attrs.AttrID AND client_attrs.attrState NOT IN (?, ?) "
						// УСЛОВИЕ
						+ "WHERE (((DocTypes.DocAttrFlag & ?) <> 0) OR (DocTypes.DocTypeID IN (?,?,?,?))) " +
						// ПРОВЕРКА АТРИБУТОВ
						"and doctype_attrs.AttrId is null or (doctype_attrs.AttrId is not null and ( doctype_attrs.AttrValueId = client_attrs.AttrValueId or (client_attrs.AttrValueId is null and doctype_attrs.AttrValueId = agent_attrs.AttrValueId)));",
				availabilityAttrID, 9,
				14, 13, agentID, 14, 13, clientID,
				14, 13, 48, 0, 15,
				56, 1);

		return dbo;
	}
}
