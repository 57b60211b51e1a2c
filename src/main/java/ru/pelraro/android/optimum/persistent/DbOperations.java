package ru.pelraro.android.optimum.persistent;

import java.util.Date;
import ru.pelraro.android.optimum.logic.DocumentTypes;

public class DbOperations {

	/**
	 * Values of attribute 157, excluding value 666.
	 */
	public static DbOperation getRejectReasons() {
		DbOperation op = new DbOperation(
				"SELECT AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ? AND AttrValueID <> ?",
				157,
				666);
		
		return op;
	}


	/**
	 * Sorted by SystemFlag first so entries with the same flag group together.
	 */
	public static DbOperation getAttributeValues(int attrId) {
		return new DbOperation("SELECT AttrValueID, AttrValueName, SystemFlag " +
							   "FROM DS_AttributesValues WHERE AttrID = ? " +
							   "ORDER BY SystemFlag, AttrValueName ",
				               attrId);
	}
	
	/** Returns active firms of type 5 linked to the given agent */
	public static DbOperation getOwnFirms(int agentId) {
		DbOperation operation = new DbOperation(
			 " SELECT    DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType,"
			+"    DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " 
			+"    DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
			+"    DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId  "
			+" FROM DS_FACES " 
			+" INNER JOIN DS_MobFaces ON DS_MobFaces.fID = DS_Faces.fID "
			+" WHERE DS_Faces.fType = ? "
			+" AND DS_Faces.fActiveFlag = 1 AND DS_MobFaces.MasterFID = ? "
			+" ORDER BY DS_Faces.fShortName ", 

			/* DS_FACES.fType */ 5, 
			/* DS_MobFaces.MasterFID */ agentId
		); 
		
		return operation;
	}		
	
	/** Returns active client firms, optionally filtered by an attribute and its value */
	public static DbOperation getClients(int attrId, int valueId) {
		DbOperation operation = new DbOperation(
			"SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " 
+" DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " 
+" DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " 
+" DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId"
+" FROM DS_FACES ");
		
		// The join is added only for a real attribute; -1 skips both it and the value filter. The
		// value condition extends the ON clause, so valueId is ignored when attrId is -1.
		if ( attrId != -1 ) {
			operation.addText(
				"INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.fID = DS_FACES.fID AND DS_FacesAttributes.AttrID = ? ",
				attrId);

			if ( valueId != -1 ) {
				operation.addText("AND DS_FacesAttributes.AttrValueID = ? "
						, valueId);
			}
		}

		// Types 1 and 16 always qualify; type 7 only when the row is its own head (fID equals
		// fhID).
		operation.addText("WHERE (DS_Faces.fType IN (?, ?) OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
				+ "AND DS_Faces.fActiveFlag = 1 ORDER BY DS_Faces.fShortName", 
				1, 
				16, 
				7); 
	
		return operation;
	}		
	
	/** Returns the attribute with specified id */
	public static DbOperation getAttribute(int id) {
		DbOperation operation = new DbOperation(
			"SELECT \tAttrID, \tAttrTypeID, \tAttrName, \tAttrShortName, \tAttrSystemFlag, \tAttrSetAccess,\tSort"
			+" FROM DS_Attributes WHERE AttrID = ?", 
			/* DS_Attributes.AttrID */ id
		);
				
		return operation;
	}		
	
	/** Return firm's filter attributes  */
	public static DbOperation getClientsFilterAttributes() {
		DbOperation operation = new DbOperation(
			"SELECT DISTINCT \tDS_Attributes.AttrID AS AttrID," 
			+" \tDS_Attributes.AttrTypeID AS AttrTypeID," 
			+" \tDS_Attributes.AttrName AS AttrName," 
			+" \tDS_Attributes.AttrShortName AS AttrShortName," 
			+" \tDS_Attributes.AttrSystemFlag AS AttrSystemFlag," 
			+" \tDS_Attributes.AttrSetAccess AS AttrSetAccess," 
			+" \tDS_Attributes.Sort AS Sort"
			+" FROM DS_Attributes"
			+" INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.AttrID = DS_Attributes.AttrID"
			+" WHERE AttrTypeID IN (?,?,?)" 
			+" AND (AttrSystemFlag & ? <> 0)" 
			+" ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName",
	
			/* DS_Attributes.AttrTypeID */ 1, 10, 11,
			/* DS_Attributes.AttrSystemFlag */ 64
		); 
	
		return operation;
	}		
	
	/** Return the attributes of the firm */
	public static DbOperation getClientsAttributes(int fid, int systemFlag, int access) {
		// The LEFT JOIN keeps attributes the firm has no value for; such rows pass only if their
		// type is 9 or their AttrSetAccess shares a bit with access. Rows in state 8 count as
		// absent.
		DbOperation operation = new DbOperation(
			 "SELECT \tDS_Attributes.AttrID AS AttrID, "
			+"\tDS_Attributes.AttrTypeID AS AttrTypeID, "
			+"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, "
			+"\tDS_Attributes.AttrName AS AttrName, "
			+"\tDS_Attributes.AttrShortName AS AttrShortName, "
			+"\tDS_Attributes.Sort AS Sort,"
			+"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag"
			+" FROM DS_Attributes"
			+" LEFT JOIN DS_FacesAttributes "
			+" ON DS_FacesAttributes.fID = ? AND DS_Attributes.AttrID = DS_FacesAttributes.AttrID  "
			+" AND DS_FacesAttributes.attrState <> ?"
			+" WHERE DS_Attributes.AttrID NOT IN (?,?,?)"
			+" AND (DS_Attributes.AttrSystemFlag & ? <> 0)"
			+" AND DS_Attributes.AttrTypeID <> ?"
			+" AND (DS_FacesAttributes.fID IS NOT NULL OR (DS_FacesAttributes.fID IS NULL AND DS_Attributes.AttrTypeID = ?) OR (DS_Attributes.AttrSetAccess & ? <> 0))"
			+" ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName ",
	
			
			/* DS_FacesAttributes.fID */ fid,
			/* DS_FacesAttributes.attrState */ 8,
			/* DS_Attributes.AttrID */ 731, 730, 809, 
			/* DS_Attributes.AttrSystemFlag */ systemFlag,
			/* DS_Attributes.AttrTypeID */ 14, 
			/* DS_Attributes.AttrTypeID */ 9, 
			/* DS_Attributes.AttrSetAccess */ access
		); 
		
		return operation;
	}		
	
	/**  Return firm's required attributes */
	public static DbOperation getClientsRequiredAttributes(int fid, int systemFlag, int access) {
		// Same filter as getClientsAttributes, limited to attributes with AttrMin above 0.
		DbOperation operation = new DbOperation(
		"SELECT \tDS_Attributes.AttrID AS AttrID"
		+" FROM DS_Attributes"
		+" LEFT JOIN DS_FacesAttributes "
		+" ON DS_FacesAttributes.fID = ? AND DS_Attributes.AttrID = DS_FacesAttributes.AttrID  "
		+" AND DS_FacesAttributes.attrState <> ?"
		+" WHERE DS_Attributes.AttrID NOT IN (?,?,?)"
		+" AND (DS_Attributes.AttrSystemFlag & ? <> 0)"
		+" AND DS_Attributes.AttrTypeID <> ?"
		+" AND DS_Attributes.AttrMin > 0"
		+" AND(DS_FacesAttributes.fID IS NOT NULL OR (DS_FacesAttributes.fID IS NULL AND DS_Attributes.AttrTypeID = ?) OR (DS_Attributes.AttrSetAccess & ? <> 0)) ",
	
			/* DS_FacesAttributes.fID */ fid,
			/* DS_FacesAttributes.attrState */ 8,
			/* DS_Attributes.AttrID */ 731, 730, 809, 
			/* DS_Attributes.AttrSystemFlag */ systemFlag,
			/* DS_Attributes.AttrTypeID */ 14, 
			/* DS_Attributes.AttrTypeID */ 9, 
			/* DS_Attributes.AttrSetAccess */ access
		); 
		
		return operation;
	}		
	
	/** Returns list of juridical persons associated with the given firm. */
	public static DbOperation getJuridicalPersons(int clientId, int onwerId) {
		
		DbOperation operation = new DbOperation(
			"SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " 
			+" DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " 
			+" DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " 
			+" DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId"
			+" FROM DS_FACES WHERE DS_FACES.fJPFlag = ?  " 
			+" AND ((DS_FACES.fID = ? AND DS_FACES.fType = ?) OR (DS_FACES.fhID = ? AND DS_FACES.fType = ?)) "
			+" AND DS_Faces.fActiveFlag = 1 ORDER BY fShortName", 
			/* DS_FACES.fJPFlag */ 1, 
			/* DS_FACES.fID */ onwerId, 
			/* DS_FACES.fType */ 7, 
			/* DS_FACES.fhID */ onwerId, 
			/* DS_FACES.fType */ 8
		); 

		return operation;
	}		
	
	
	/**	Return list of all kinds of documents.
	 * 
	 * @param type	Document type. -1 means any type.
	 * @param status	Document status. -1 means any status.
	 * @param shipped	"Shipped" status filter. -1 means no filter.
	 * @param clientId	Firm (trade point). -1 means any client.
	 * @param date	Date lower bound. null means no lower bound.
	 * @param dateEnd	Date upper bound. null means no upper bound.
	 * @param loadOrdersByShippingDate Also match documents whose shipping date falls in the range (see date and dateEnd).
	 * @return SQL query.
	 */
	public static DbOperation getDocuments(int type, int status, int shipped, int clientId, Date date, Date dateEnd, boolean loadOrdersByShippingDate) {
		
		// The first two placeholders feed the "child" column: -1 for types other than 0 and 15,
		// else 1 when a child document of type 1 or 2 exists. Parameters bind in placeholder
		// order, so the value list must match the text exactly.
		DbOperation o = new DbOperation(
			"SELECT  DISTINCT DS_Orders.orID,  DS_Orders.MasterFid,  " 
			+"DS_Orders.orNumber,  DS_Orders.orDate,  DS_Orders.orSumRoubles,  DS_Orders.fState,  " 
			+"DocTypes.DocTypeName,  Client.fShortName,  Client.fAddress,  Agent.fShortName,  " 
			+"DS_Orders.OrdType,  DS_Orders.orShippingDate,  " 
			+"CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END,  " 
			+"DS_Orders.orShippingDateEnd,  " 
			+"CASE WHEN (DS_Orders.OrdType NOT IN ( ?, ?) ) THEN -1 ELSE CASE WHEN ChildDocs.orID IS NULL THEN 0 ELSE 1 END END AS child  " 
			+"FROM DS_Orders  " 
			+"INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid  " 
			+"INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2  " 
			+"INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType  " 
			+"LEFT JOIN DS_Orders AS MasterDocs ON   " 
			+"MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND   " 
			+"MasterDocs.orID =  DS_Orders.MasterOrderID  " 
			+"LEFT JOIN DS_DocsDebts ON   " 
			+"DS_DocsDebts.fID = DS_Orders.fID2 AND   " 
			+"DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND   " 
			+"DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND   " 
			+"DS_DocsDebts.DocID <> ? AND   " 
			+"DS_DocsDebts.DocMasterFID <> ? AND   " 
			+"DocTypes.DocTypeID = ?  " 
			+"LEFT JOIN DS_Orders AS ChildDocs ON (ChildDocs.MasterOrderID = DS_Orders.orID AND ChildDocs.MasterDocMasterfID = DS_Orders.MasterFID) AND (DS_Orders.OrdType IN (?, ?)) " 
			+" AND (ChildDocs.OrdType IN (?, ?))  " 
			+"WHERE DS_ORDERS.fState NOT IN (?,?) AND  " 
			+"DS_ORDERS.OrdType NOT IN (?, ?, ?, ?, ?) AND " 
			+" (DocTypes.DocAttrFlag & ?)=0 ",
			/* CASE WHEN (DS_Orders.OrdType NOT IN */ 0, 15, 
			/*DS_DocsDebts.DocID*/ 0, 
			/*DS_DocsDebts.DocMasterFID*/ 0, 
			/*DocTypes.DocTypeID*/ 56, 
			/*DS_Orders.OrdType*/ 0, 15,
			/*ChildDocs.OrdType*/ 1, 2,
			/*DS_ORDERS.fState */ 13, 14, 
			/*DS_ORDERS.OrdType */ 9, 105, 
			104, 234, 374, 
			/*DocTypes.DocAttrFlag*/ 512
		);
		
		// -1 means no client filter; any other value limits to documents of that client.
		if ( clientId != -1 ) {
			o.addText(" AND DS_ORDERS.fID2 = ? ", clientId);
		}
	
		// Date bounds compare by day: (column - date + 1) cast to int is 1 on the same day, 2 the
		// next day, 0 the day before. Type 673 matches if either its shipping start or end falls
		// in range.
		if ( date != null ) {
			// lower bound on the date
			o.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
							+ "cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 OR "
							+ "cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) >= 1 " 
							+ "ELSE ",
					673, 
					date, 
					date);

			// Each branch adds the ELSE expression of the CASE opened above, so the text must stay
			// balanced with the closing " END) " below.
			if (loadOrdersByShippingDate) {
				o.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) >= 1 ", date); 
				o.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1) ", date);
			} else {
				// The parenthesis here is closed by the END) step, unlike the two-part branch,
				// which closes its own group.
				o.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) >= 1 ", date); 
			}
			
			o.addText(" END) ");
		}
	
		// Upper bound mirrors the lower bound: a value of 1 or less means on or before dateEnd's
		// day.
		if ( dateEnd != null ) {
			// upper bound on the date
			o.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN " 
					+ "cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1 OR "
					+ "cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) <= 1 " 
					+ "ELSE ", 673, dateEnd, dateEnd);

			if (loadOrdersByShippingDate) {
				o.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) <= 1 ", dateEnd); 
				o.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) <= 1) ", dateEnd);
			} else {
				o.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) <= 1 ", dateEnd); 
			}
			
			o.addText(" END) ");
		}
	
		// -1 adds no type filter; 0 and 1 expand into IN lists of several types, any other value
		// matches one type exactly.
		if ( type != -1 ) {
			// 0 and 1 select whole groups of document types
			if ( type == 0 ) {
				o.addIn(" AND DS_ORDERS.OrdType ", DocumentTypes.getOrdersWithoutMoneyback());
			} else if ( type == 1 ) {
				o.addIn(" AND DS_ORDERS.OrdType ", DocumentTypes.getInvoicesWithoutCIS());
			} else {
				o.addText(" AND DS_ORDERS.OrdType = ? ", type);
			}
		}
	
		if ( status != -1 ) {
			// statuses 5 and 21 are treated as one
			if ( status == 21 || status == 5 ) {
				o.addText(" AND DS_ORDERS.fState IN (?, ?) ", 5, 21);
			} else {
				o.addText(" AND DS_ORDERS.fState = ? ", status);
			}
		}
	
		if ( shipped != -1 ) {
			switch ( shipped ) {
			case 0:
				// Filters on the "child" alias; a non-order type yields -1 and is excluded by both
				// 0 and 1. Values other than 0 and 1 add no filter.
				o.addText(" AND child = 0 ");
				break;
			case 1:
				o.addText(" AND child = 1 ");
				break;				
			}
		}
	
		// order by document date
		o.addText(" ORDER BY DS_ORDERS.orDate");
		
		return o;
	}

	
	/**	Return all logic document types in the database */
	public static DbOperation getAllDocumentTypes() {
	
		DbOperation dbo = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes WHERE DocTypeID > -1");

		return dbo;
	}

	
	/**	Return logic document types for manual creating */
	public static DbOperation getDocumentTypes() {
	
		// A type qualifies by being listed or by sharing a bit with mask 48.
		DbOperation o = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes"
			+" WHERE DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" 
			+" OR (DocAttrFlag & ? <> 0)",
			/* DocTypeID */ 0, 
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
			/* DocTypes.DocAttrFlag */ 48
		);
	
		return o;
	}
	
	
	/** Return logic document types for report review */
	public static DbOperation getDocumentTypesReadOnly() {
	
		// Same as getDocumentTypes with types 2 and 374 added.
		DbOperation o = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes WHERE DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?" 
			+" , ?, ?, ?, ?, ?) OR (DocAttrFlag & ? <> 0)",
			/* DocTypeID */ 
			0, 
			1, 
			2, 
			56, 
			673, 
			15, 
			235,
			12,
			231,
			233,
			232,
			224,
			374,
			/* DocTypes.DocAttrFlag */ 48
		);
	
		return o;
	}

	/** Returns the statuses of documents for which the list is made */
	public static DbOperation getDocumentStatus() {
		
		DbOperation o = new DbOperation(
			"SELECT DISTINCT fState"
			+" FROM DS_Orders WHERE DS_ORDERS.fState IN (?, ?, ?, ?, ?, ?, ?) ",
			/* DS_Orders.fState */ 7, 5, 21, 
			15, 20, 
			19, 2
		);
		
		return o;
	}			

	/** Return logic document types for internal use */
	public static DbOperation getInternalDocumentTypes() {
	
		DbOperation o = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes"
			+" WHERE DocTypeID IN (?, ?, ?, ?) ",
			/* DocTypeID */ 81, 
			3, 
			73, 
			72 
		);
		
		return o;
	}

	/** Return recommended logic document types */
	public static DbOperation getRecommendedDocumentTypes(int clientId) {
	
		DbOperation o = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes WHERE DocTypeID IN (?,?,?)", 
			/* DocTypeID */ 0, 1, 15
		);
		
		return o;
	}
	
	/** Return recommended loading amounts  */
	public static DbOperation getRecommendedOrderLoadingAmounts(int clientId) {
	
		// Averages ordered amounts per item over each client's last three type 0 orders (Num
		// counts orders of that client on or after this one), then sums over clients and subtracts
		// the van amount, treating a missing one as 0. The same clientId binds all three
		// placeholders as MasterFID.
		DbOperation o = new DbOperation(
						"SELECT  1 AS DictID,  Items.iid AS ID,  " 
					+ "SUM(Items.Amount) - (CASE WHEN VanAmount IS NULL THEN 0 ELSE VanAmount END) AS Amount,  " 
					+ "'' AS Text, 0.0 AS Price" 
					+ " FROM (SELECT DS_Orders_Items.iid," 
					+ " sum(orderedamount) / COUNT(Documents.fID2) AS Amount, VanAmount"  
					+ " FROM DS_Orders_Items" 
					+ " LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iid = DS_Orders_Items.iid" 
					+ " INNER JOIN (" 
					+ " SELECT Docs.orid, Docs.fid2, "
					+ " (SELECT COUNT(Counter.orid) FROM DS_Orders AS Counter WHERE" 
					+ " Counter.MasterFID = ? AND Counter.fID2 = Docs.fid2 AND Counter.OrdType = 0 AND Counter.fState NOT IN (13, 14) " 
					+ " AND Counter.ordate >= Docs.ordate) AS Num " 
					+ " FROM DS_Orders AS Docs WHERE MasterFID = ? AND OrdType = 0"
					+ " AND fState NOT IN (13, 14) AND Num < 3 " 
					+ " ORDER BY Docs.ordate DESC) AS Documents "
					+ " ON DS_Orders_Items.MasterFID = ? AND DS_Orders_Items.orid = Documents.orID " 
					+ " GROUP BY DS_Orders_Items.iid, fid2) AS Items" 
					+ " GROUP BY Items.iid ", clientId, clientId, clientId
								);
		
		return o;
	}	
	
	/** Return logic document types for report creating */
	public static DbOperation getReportDocumentTypes() {
	
		DbOperation o = new DbOperation(
				"SELECT DocTypeID, DocTypeName, DocTypeShortName," 
				+" Direction, DocAttrFlag, DocTypeOption"
				+" FROM DocTypes"
				+" WHERE (DocAttrFlag & ? <> 0)", 
				/* DocTypes.DocAttrFlag */ 8);
		
		return o;
	}	
	
	/** Return distinct dates of report documents (from DS_orders table) */
	public static DbOperation getReportDocumentDates() {
	
		DbOperation o = new DbOperation(
			" SELECT DISTINCT orDate "
			+" FROM DS_Orders "
			+" INNER JOIN DocTypes ON DS_Orders.OrdType = DocTypes.DocTypeID "
			+" AND (DocAttrFlag & ? <> 0) "
			+" ORDER BY orDate ",
	
			/* DocTypes.DocAttrFlag */ 8
		);
		
		return o;
	}
	

	/** Return documents for report review (from DS_orders table) */
	public static DbOperation getReportDocumentIDs(int docTypeId, Date date) {
	
		// Matches documents dated on the given day, using the same day arithmetic as getDocuments.
		DbOperation o = new DbOperation(
			" SELECT orID, masterFID "
			+" FROM DS_Orders "
			+" WHERE OrdType = ?  "
			+" AND cast((orDate - ? + 1) AS INT) = 1 "
			+" ORDER BY orDate DESC",
	
			/* DS_Orders.OrdType */ docTypeId, 
			/* DS_Orders.orDate */ date
		);
		
		return o;
	}	

	
	/** Return documents for sectional report review (from DS_orders table) */
	public static DbOperation getSectionalReportDocumentIDs(int attrValueId, Date date) {
		
		// Document types are linked through objects attributes in dictionary 9 under attribute
		// 1760.
		DbOperation o = new DbOperation(
			"SELECT orID, masterFID FROM DS_Orders"
			+" JOIN DS_ObjectsAttributes on  DS_Orders.OrdType = DS_ObjectsAttributes.ID AND DS_ObjectsAttributes.DictID = ?"
			+" WHERE DS_ObjectsAttributes.AttrID = ? AND DS_ObjectsAttributes.AttrValueID = ?"
			+" AND cast((orDate - ? + 1) AS INT) = 1"
			+" ORDER BY RecordID ",		
	
			/* DS_ObjectsAttributes.DictID */ 9, 
			/* DS_ObjectsAttributes.AttrID */ 1760, 
			/* DS_ObjectsAttributes.AttrValueID */ attrValueId, 
			/* DS_Orders.orDate */ date
		);
		
		return o;
	}	
	
	
	/** List of attributes IDs whose existental restrictions should be taken into account 
	 * if the goods availability report is set to use the restrictions
	 * @param exists1358	true if the availability report is specified to be used and exists 
	 * */
	public static DbOperation getMerchDocTypesAvailabilityAttributes(boolean exists1358) {

		DbOperation dbo = new DbOperation(" SELECT DISTINCT DocTypeAttrs.AttrId "
				+" FROM DocTypes "
				+" INNER JOIN DS_ObjectsAttributes AS DocTypeAttrs ON "
				+" DocTypeAttrs.id = DocTypes.DocTypeID AND "
				+" DocTypeAttrs.DictID = 9 "
				+" INNER JOIN DS_Attributes ON "
				+" DS_Attributes.AttrID = DocTypeAttrs.AttrID ");
		
		if ( exists1358 ) {
		 dbo.addText(" INNER JOIN DS_ObjectsAttributes AS Affect ON "
				+" Affect.id = DocTypeAttrs.AttrID AND "
				+" Affect.DictID = 10 AND "
				+" Affect.AttrID = ? ", 1358);
		}

		
		// A type qualifies by bit 16 of DocAttrFlag or by being one of types 0, 15, 56 and 1; the
		// attribute needs a bit in common with 96.
		dbo.addText(" WHERE ((DocTypes.DocAttrFlag & ?) > 0 OR DocTypes.DocTypeID IN (?,?,?,?)) "
				+" AND DS_Attributes.AttrTypeID IN (?, ?, ?) "
				+" AND (DS_Attributes.AttrSystemFlag & (?)) > 0 ", 
				16, 
				0, 15, 56, 1, 
				/*  DS_Attributes.AttrTypeID */ 1, 11, 10,
				96
				);
		
		if (!exists1358) {
			dbo.addText("AND DS_Attributes.AttrID <> ? ", 1129);			
		}

		return dbo;
	}
}
