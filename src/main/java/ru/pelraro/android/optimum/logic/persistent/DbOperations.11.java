package ru.pelraro.android.optimum.logic.persistent;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

/**
 * Static factories that build parameterized DbOperation queries; each "?" is bound in order to the
 * argument list, so text fragments and their values must be appended together and in the same
 * order.
 */
public class DbOperations {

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

	
	
}
