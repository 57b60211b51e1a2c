package ru.pelraro.android.optimum.logic.persistent;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

/**
 * Builds database operations for sales rules, print forms, orders, document items and
 * related reports. Each method returns a prepared {@link DbOperation} whose SQL text and
 * bound parameters are set up here.
 */
public class DbOperations {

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
			op.addText("AND DS_Orders.orID <> ? AND DS_Orders.MasterFID = ? ", currentOrderId, currentMasterFId);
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
}
