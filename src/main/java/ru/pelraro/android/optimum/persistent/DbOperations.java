/*
 * Builds the SQL for the app's local SQLite database, using julianday, IFNULL, INSERT OR REPLACE
 * and COLLATE NOCASE, and wraps each statement with its bound values in a DbOperation. Each public
 * method is a static factory that returns a new DbOperation. The constructor's text and values
 * come first, and every later addText or addIn call appends more text and values, so calls must
 * follow the order of the clauses: joins, then WHERE, GROUP BY, HAVING and ORDER BY. Parameters
 * are positional, so each list of values must match the ? placeholders one for one. Apart from the
 * current agent read from Persons and the clock read from DateUtil, the factories share no state.
 */
package ru.pelraro.android.optimum.persistent;

import java.util.Date;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.common.ObjId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import android.util.Pair;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Declares no fields, so the factories are independent and can be called in any order; each call
 * builds a separate DbOperation that the caller owns and runs. Many queries compare dates with the
 * expression cast(column - date + 1) as int. Because the cast truncates toward zero, that
 * expression equals 1 only when column - date is in [0, 1). For example, with date at day N, a row
 * at N + 0.4 gives 1.4, which truncates to 1 and matches; a row at N - 0.3 gives 0.7, which
 * truncates to 0 and does not.
 */
public class DbOperations {

	/**
	 * Lists the values of attribute 157 except value 666. Both ids are fixed literals bound as
	 * parameters, so the result depends only on the contents of DS_AttributesValues, and no order
	 * is requested.
	 */
	public static DbOperation getRejectReasons() {
		DbOperation op = new DbOperation(
				"SELECT AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ? AND AttrValueID <> ?",
				157,
				666);
		
		return op;
	}


	/**
	 * Sorts by SystemFlag first, so a value with a lower flag comes before any value with a higher
	 * flag whatever its name; values with the same flag are ordered by AttrValueName.
	 */
	public static DbOperation getAttributeValues(int attrId) {
		return new DbOperation("SELECT AttrValueID, AttrValueName, SystemFlag " +
							   "FROM DS_AttributesValues WHERE AttrID = ? " +
							   "ORDER BY SystemFlag, AttrValueName ",
				               attrId);
	}
	
	/** Returns active firms of type 5 linked to the given agent */
	public static DbOperation getOwnFirms(int agentId) {
		// The inner join on DS_MobFaces keeps only faces linked to agentId through MasterFID, so a
		// face with no link row is dropped. The query has no DISTINCT, so a face linked to the
		// same master by two rows would be returned twice.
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
		// Starts with SELECT and FROM only, so the optional attribute join can be inserted before
		// the WHERE clause. The order of the addText calls below also fixes the order in which
		// their values are bound.
		DbOperation operation = new DbOperation(
			"SELECT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " 
+" DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " 
+" DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " 
+" DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId"
+" FROM DS_FACES ");
		
		// attrId -1 turns off the attribute filter entirely; valueId is then ignored even when it
		// is set.
		if ( attrId != -1 ) {
			operation.addText(
				"INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.fID = DS_FACES.fID AND DS_FacesAttributes.AttrID = ? ",
				attrId);

			// With an attribute but valueId -1, any face that has any value of that attribute
			// passes, because the inner join still needs a matching DS_FacesAttributes row. With a
			// valueId, the extra AND goes into the same ON clause.
			if ( valueId != -1 ) {
				operation.addText("AND DS_FacesAttributes.AttrValueID = ? "
						, valueId);
			}
		}

		// Admits faces of type 1 or 16, and faces of type 7 only when their fhID equals their own
		// fID. For example, a type 7 face with fID 10 and fhID 3 is excluded, and one with fID 10
		// and fhID 10 is kept. The three values are bound after any attribute values appended
		// above.
		operation.addText("WHERE (DS_Faces.fType IN (?, ?) OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
				+ "AND DS_Faces.fActiveFlag = 1 ORDER BY DS_Faces.fShortName", 
				1, 
				16, 
				7); 
	
		return operation;
	}		
	
	/** Returns the attribute with specified id */
	public static DbOperation getAttribute(int id) {
		// Returns the same columns in the same order as getClientsFilterAttributes, though
		// unaliased, so a reader that reads by position can handle both queries. The tabs inside
		// the string are only whitespace.
		DbOperation operation = new DbOperation(
			"SELECT \tAttrID, \tAttrTypeID, \tAttrName, \tAttrShortName, \tAttrSystemFlag, \tAttrSetAccess,\tSort"
			+" FROM DS_Attributes WHERE AttrID = ?", 
			/* DS_Attributes.AttrID */ id
		);
				
		return operation;
	}		
	
	/** Return firm's filter attributes  */
	public static DbOperation getClientsFilterAttributes() {
		// DISTINCT is needed because the inner join to DS_FacesAttributes gives one row for each
		// face that holds the attribute, which would repeat the attribute once per face. Only
		// attribute types 1, 10 and 11 pass, and only if AttrSystemFlag has bit 64 set: a flag of
		// 65 passes (65 & 64 = 64), a flag of 63 does not.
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
		// The LEFT JOIN carries the face id and the attrState filter in its ON clause, so
		// attributes the face lacks are kept with a NULL right side rather than being removed. The
		// last WHERE term keeps a row if the face has the attribute, or if the attribute is of
		// type 9, or if AttrSetAccess shares a bit with access. Ids 731, 730 and 809 and type 14
		// are always dropped. For example, an unset attribute of type 3 with AttrSetAccess 2
		// appears only when access has bit 2 set.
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
		// Uses the same joins, filters and parameter order as getClientsAttributes, adds AttrMin >
		// 0, returns only AttrID and applies no ordering. Keep the two queries in step when
		// changing either one.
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
		
		// Matches the face onwerId itself when its type is 7, and each face of type 8 whose fhID
		// is onwerId. Both kinds must have fJPFlag 1 and be active. onwerId is bound twice, once
		// for each branch of the OR.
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
		
		// The base SELECT binds 17 values in the order of its placeholders. Each optional clause
		// below appends its own values after these, so clauses must be added in the order they
		// appear in the SQL. The child column is -1 for documents whose type is neither 0 nor 15;
		// otherwise it is 1 when a document of type 1 or 2 names this one as its master, and 0
		// when none does. DISTINCT collapses the extra rows produced when several such child
		// documents exist. The reference number is taken from the master document, or from
		// DS_DocsDebts when there is no master; the debts join applies only to documents of type
		// 56.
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
		
		// A clientId of -1 leaves documents of every client in the list; any other value is
		// matched against fID2.
		if ( clientId != -1 ) {
			o.addText(" AND DS_ORDERS.fID2 = ? ", clientId);
		}
	
		// Opens a CASE that is left unfinished here and is closed by the END appended after the
		// branch below. Type 673 documents pass when either their shipping date or their shipping
		// end date is on or after the bound. For example, with the bound at day N, orShippingDate
		// N + 0.3 gives cast(1.3) = 1 and passes, while N - 0.5 gives cast(0.5) = 0 and fails.
		if ( date != null ) {
			// lower bound on the date
			o.addText(" AND (CASE WHEN DS_Orders.ordType = ? THEN "
							+ "cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1 OR "
							+ "cast((DS_ORDERS.orShippingDateEnd - ? + 1) as int) >= 1 " 
							+ "ELSE ",
					673, 
					date, 
					date);

			// With loadOrdersByShippingDate set, the ELSE branch accepts a document whose order
			// date or shipping date is on or after the bound. The two addText calls together form
			// one parenthesised OR, and each binds the date once.
			if (loadOrdersByShippingDate) {
				o.addText(" (cast((DS_ORDERS.orDate - ? + 1) as int) >= 1 ", date); 
				o.addText(" OR cast((DS_ORDERS.orShippingDate - ? + 1) as int) >= 1) ", date);
			} else {
				o.addText(" cast((DS_ORDERS.orDate - ? + 1) AS INT) >= 1 ", date); 
			}
			
			// Closes the CASE opened above. Without it the statement would not parse.
			o.addText(" END) ");
		}
	
		// The upper bound mirrors the lower one: cast(x - dateEnd + 1) <= 1 holds for anything
		// before the start of the day after dateEnd. For example, x = dateEnd + 0.9 gives 1.9,
		// which truncates to 1 and passes; dateEnd + 1.2 gives 2.2, which truncates to 2 and
		// fails. The CASE is again closed after the branch below.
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
	
		if ( type != -1 ) {
			// 0 and 1 select whole groups of document types
			if ( type == 0 ) {
				// addIn restricts OrdType to the group of types returned by DocumentTypes. Any
				// type other than 0 and 1 is matched exactly in the last branch.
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
				// Any status other than 5 or 21 is matched exactly; 5 and 21 both expand to the
				// same two-value IN list.
				o.addText(" AND DS_ORDERS.fState = ? ", status);
			}
		}
	
		// Only 0 and 1 add a filter. Any other value that is not -1 falls through the switch and
		// leaves the list unfiltered. Both filters test the child value computed in the SELECT, so
		// documents whose type is neither 0 nor 15, which have child -1, are dropped whichever
		// filter is chosen.
		if ( shipped != -1 ) {
			switch ( shipped ) {
			case 0:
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
	
		// Negative type ids are left out. The six columns match, in order, the other DocTypes
		// queries in this file, so one row reader can parse all of them.
		DbOperation dbo = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes WHERE DocTypeID > -1");

		return dbo;
	}

	
	/**	Return logic document types for manual creating */
	public static DbOperation getDocumentTypes() {
	
		// Returns eleven fixed type ids, plus any type whose DocAttrFlag shares a bit with 48,
		// that is bit 16 or bit 32. For example, DocAttrFlag 16 or 33 qualifies (33 & 48 = 32) and
		// 8 does not. The count of placeholders in the IN list must stay equal to the number of
		// ids passed.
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
	
		// Same as getDocumentTypes with types 2 and 374 added to the list. The IN list now has 13
		// placeholders, split across two string pieces, followed by the flag value 48.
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
		
		// Returns only those of the seven listed states that actually occur in DS_Orders. DISTINCT
		// collapses the repeats, and no order is requested.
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
	
		// A fixed list of four type ids. Types missing from DocTypes are simply absent from the
		// result.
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
	
		// Always asks for types 0, 1 and 15. The result depends only on which of them exist in
		// DocTypes, and no order is requested.
		DbOperation o = new DbOperation(
			"SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption"
			+" FROM DocTypes WHERE DocTypeID IN (?,?,?)", 
			/* DocTypeID */ 0, 1, 15
		);
		
		return o;
	}
	
	/** Return recommended loading amounts  */
	public static DbOperation getRecommendedOrderLoadingAmounts(int clientId) {
	
		// The innermost subquery ranks each client's type 0 orders (state not 13 or 14) from
		// newest to oldest: Num counts the orders of the same fid2 dated on or after the current
		// one, and Num <= 3 keeps the three newest. The middle query averages orderedamount per
		// item and client over the joined lines, and the outer query sums those averages across
		// clients and subtracts the stored VanAmount, treating NULL as 0. For example, an item
		// ordered 6 and 3 in two of the last three orders averages 4.5; with VanAmount 2 the
		// result is 2.5. clientId is bound three times, each time against a MasterFID column.
		// Orders with the same date count each other in Num.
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
					+ " AND fState NOT IN (13, 14) AND Num <= 3 " 
					+ " ORDER BY Docs.ordate DESC) AS Documents "
					+ " ON DS_Orders_Items.MasterFID = ? AND DS_Orders_Items.orid = Documents.orID " 
					+ " GROUP BY DS_Orders_Items.iid, fid2) AS Items" 
					+ " GROUP BY Items.iid ", clientId, clientId, clientId
								);
		
		return o;
	}	
	
	/** Return logic document types for report creating */
	public static DbOperation getReportDocumentTypes() {
	
		// Selects types whose DocAttrFlag has bit 8 set. getReportDocumentDates uses the same
		// flag, so the two agree on which types count as report types.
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
	
		// Gives each distinct orDate among documents whose type has DocAttrFlag bit 8, oldest
		// first. A date chosen here can be passed to getReportDocumentIDs.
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
	
		// Keeps documents of the given type dated within the day that starts at date, since the
		// truncated difference must be exactly 1, and returns the newest first.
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
		
		// Document types are matched through DS_ObjectsAttributes rows of dictionary 9 whose ID is
		// the type id. Attribute 1760 with the given value picks the types, the date test keeps a
		// single day, and rows come in RecordID order.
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

		// Finds attributes attached, through dictionary 9, to document types that have DocAttrFlag
		// bit 16 or are one of types 0, 15, 56 or 1. The attribute must be of type 1, 11 or 10,
		// and its AttrSystemFlag must share a bit with 96, that is bit 32 or bit 64.
		DbOperation dbo = new DbOperation(" SELECT DISTINCT DocTypeAttrs.AttrId "
				+" FROM DocTypes "
				+" INNER JOIN DS_ObjectsAttributes AS DocTypeAttrs ON "
				+" DocTypeAttrs.id = DocTypes.DocTypeID AND "
				+" DocTypeAttrs.DictID = 9 "
				+" INNER JOIN DS_Attributes ON "
				+" DS_Attributes.AttrID = DocTypeAttrs.AttrID ");
		
		// The optional Affect join has to be appended before the WHERE clause. With exists1358
		// set, only attributes that themselves carry attribute 1358 in dictionary 10 remain.
		if ( exists1358 ) {
		 dbo.addText(" INNER JOIN DS_ObjectsAttributes AS Affect ON "
				+" Affect.id = DocTypeAttrs.AttrID AND "
				+" Affect.DictID = 10 AND "
				+" Affect.AttrID = ? ", 1358);
		}

		
		dbo.addText(" WHERE ((DocTypes.DocAttrFlag & ?) > 0 OR DocTypes.DocTypeID IN (?,?,?,?)) "
				+" AND DS_Attributes.AttrTypeID IN (?, ?, ?) "
				+" AND (DS_Attributes.AttrSystemFlag & (?)) > 0 ", 
				16, 
				0, 15, 56, 1, 
				/*  DS_Attributes.AttrTypeID */ 1, 11, 10,
				96
				);
		
		// The opposite branch: without 1358, attribute 1129 is dropped instead. This text comes
		// after the WHERE appended above.
		if (!exists1358) {
			dbo.addText("AND DS_Attributes.AttrID <> ? ", 1129);			
		}

		return dbo;
	}
    // --------------------------------------------------------------
    //   Documents
    // --------------------------------------------------------------

    public static DbOperation getDocumentAttributeValue(int clientId, int attrId) {
       // Moves one level up DS_Forest. It finds the node of tree 30, dictionary 2 and id clientId,
       // follows its Father GUID to the parent node, and takes that parent's name from
       // DS_Forest_Nodes. attrId is compared with Value.AttrValueID, and Sort is returned under
       // the SystemFlag alias, so rows have the same shape as those of getAttributeValues.
       String sql = "SELECT node.ID AS AttrValueID, Value.Name AS AttrValueName," + 
       			  "Value.Sort AS SystemFlag FROM DS_Forest AS face " +
       			  "INNER JOIN DS_Forest AS node ON node.GUID = face.Father " +
                   "INNER JOIN DS_Forest_Nodes AS Value ON node.ID = Value.ID " +
                   "WHERE face.TreeID = ? AND face.DictID = ? AND face.ID = ? AND Value.AttrValueID = ? " +
                   "ORDER BY Value.Sort, Value.Name";
       DbOperation o = new DbOperation(sql, 30, 2, clientId, attrId);
       
       return o;
    }
    
    public static DbOperation getDocumentTypeAttributes(int docType) {
        // A UNION of two kinds of rows. The first are real attributes linked to the type,
        // excluding 943, 944 and type 14, with AttrSystemFlag bit 32768 required. The second are
        // entries stored in DS_DocTypesAttributes with a negative AttrID, resolved as values of
        // attribute 29 whose AttrValueID is the negated id; for example, AttrID -5 matches value
        // 5. Those rows get the constants type 1, access 4, sort 100 and AttrMax 1. The final
        // ORDER BY sorts the combined rows.
        String sql = "SELECT " +
        		"	DS_Attributes.AttrID AS AttrID, " +
        		"	DS_Attributes.AttrTypeID AS AttrTypeID, " +
        		"	DS_Attributes.AttrSetAccess AS AttrSetAccess, " +
        		"	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +
        		"	DS_Attributes.AttrName AS AttrName, " +
        		"	DS_Attributes.AttrShortName AS AttrShortName, " +
        		"	DS_Attributes.Sort AS Sort, " +
        		"	DS_Attributes.AttrMax AS AttrMax," +
        		"	DS_DocTypesAttributes.AttrOption as AttrOption " +
        		"FROM DS_Attributes " +
        		"INNER JOIN	DS_DocTypesAttributes " +
        		"ON DS_DocTypesAttributes.AttrID = DS_Attributes.AttrID AND " +
        		"   DS_DocTypesAttributes.DocTypeID = ? AND " +
        		"   DS_Attributes.AttrID NOT IN (?, ?) AND " +
        		"   DS_Attributes.AttrTypeID <> ? AND " +
        		"   (DS_Attributes.AttrSystemFlag & ? <> 0) " +
        		"UNION " +
        		"SELECT " +
                "	DS_DocTypesAttributes.AttrID AS AttrID, " +
        		"	?			 AS AttrTypeID, " +
                "	?			 AS AttrSetAccess, " +
                "	DS_AttributesValues.SystemFlag AS AttrSystemFlag, " +
                "	DS_AttributesValues.AttrValueName AS AttrName, " +
                "	DS_AttributesValues.AttrValueShortName AS AttrShortName, " +
                "	?			 AS Sort, " +
                "	1			 AS AttrMax, " +
                "	DS_DocTypesAttributes.AttrOption AS AttrOption " +
                "FROM DS_DocTypesAttributes " +
                "INNER JOIN DS_AttributesValues " +
                "ON DS_AttributesValues.AttrID = ? AND " +
                "   DS_AttributesValues.AttrValueID = -DS_DocTypesAttributes.AttrID " +
                "WHERE DS_DocTypesAttributes.AttrID < 0 AND " +
                "   DS_DocTypesAttributes.DocTypeID = ? " +
        		"ORDER BY Sort, AttrShortName";
        // Ten values in placeholder order: docType, the two excluded ids, excluded type 14 and
        // flag 32768 for the first SELECT; then the constants 1, 4 and 100, attribute 29 and
        // docType again for the second.
        DbOperation operation = new DbOperation(sql, docType, 943, 944, 14, 
        										32768, 1, 4, 
        										100, 29, docType);

        return operation;
    }
    
    public static DbOperation getUnits(int pID){
        // Lists each unit linked to product pID together with its Rate, in ascending Level order,
        // so callers can rely on the first row being the lowest level.
        DbOperation o = new DbOperation(
            "SELECT " +
            " DS_Units.UnitID, " +
            " DS_Units.UnitName, " +
            " DS_Units.UnitSign, " +
            " DS_Units.GostName, " +
            " DS_UnitsItems.Rate, " +
            " DS_UnitsItems.Level " +
            "FROM DS_UnitsItems " +
            "INNER JOIN DS_Units " +
                "ON DS_Units.UnitID = DS_UnitsItems.UnitID " +
            "WHERE DS_UnitsItems.iID = ? " +
            "ORDER BY DS_UnitsItems.Level", 
            pID);
        return o;
    }
      
    public static DbOperation getProductAttributes(int iid) {
        // The LEFT JOIN with dictionary 1 and id iid marks the attributes this product actually
        // has. An attribute is kept when its flag has bit 2048, it is not of type 14, and it
        // either has AttrSetAccess bit 4 or is present on the product.
        String sql = "SELECT " +
				"	DS_Attributes.AttrID, " +
				"	DS_Attributes.AttrTypeID, " +
				"	DS_Attributes.AttrName, " +
				"	DS_Attributes.AttrShortName, " +
				"	DS_Attributes.AttrSetAccess, " +
				"	DS_Attributes.AttrSystemFlag, " +
				"	DS_Attributes.Sort " +
				"FROM DS_Attributes " +
				"LEFT JOIN DS_ObjectsAttributes " +
				"ON DS_ObjectsAttributes.AttrID = DS_Attributes.AttrID AND " +
				"   DS_ObjectsAttributes.DictID = ? AND " +
				"   DS_ObjectsAttributes.ID = ? " +
				"WHERE (DS_Attributes.AttrSystemFlag & ? <> 0) AND " +
                "   DS_Attributes.AttrTypeID <> ? AND " +
                "   ((DS_Attributes.AttrSetAccess & ? <> 0) OR (DS_ObjectsAttributes.ID IS NOT NULL)) " +
				"ORDER BY DS_Attributes.Sort, DS_Attributes.AttrName";
        
		DbOperation operation = new DbOperation(sql, 1,
                iid, 2048, 14, 
                4);
		
		return operation;
	}
    
    /**
     * The bare "AttrSystemFlag & ?" in WHERE relies on SQLite treating any nonzero integer as
     * true, so it behaves like testing that bit 65536 is set.
     */
    public static DbOperation getAttributesToMerchendise(int docType) {
        String sql = "SELECT " + 
        		"	DS_Attributes.attrID, " +
        		"	DS_Attributes.attrName, " +
        		"	DS_Attributes.attrShortName, " +
        		"	DS_Attributes.attrTypeId, " +
        		"	DS_Attributes.AttrSetAccess, " +
        		"	DS_Attributes.AttrSystemFlag, " +
        		"	DS_Attributes.Sort " +
        		"FROM DS_Attributes " +
        		"INNER JOIN DS_DocTypesAttributes " +
        		"ON DS_DocTypesAttributes.AttrID = DS_Attributes.attrID " +
        		"WHERE DS_DocTypesAttributes.DocTypeID = ? AND " +
        		       "DS_Attributes.AttrSystemFlag & ? " +
        		"ORDER BY DS_Attributes.Sort, DS_Attributes.AttrID";
        
        return new DbOperation(sql, docType, 65536);
    }
    
    public static DbOperation getAttributesToMerchendiseWorksheet(int docType) {
        // The returned AttrID is the AttrValueID of DS_ObjectsAttributes rows with attribute 336,
        // so each object points to another attribute through that value. That attribute must be
        // linked to the document type, and the object must be a DS_merObjects entry for the type.
        // DISTINCT collapses the one-row-per-object repeats, and the \n breaks are only
        // whitespace.
        String sql = "SELECT DISTINCT \n" + 
        		"	DS_ObjectsAttributes.AttrValueID AS AttrID, \n" +
        		"	DS_Attributes.AttrTypeID AS AttrTypeID, \n" +
        		"	DS_Attributes.AttrName AS AttrName, \n" +
        		"	DS_Attributes.AttrShortName AS AttrShortName, \n" +
        		"	DS_Attributes.AttrSetAccess, \n" +
        		"	DS_Attributes.AttrSystemFlag, \n" +
        		"	DS_Attributes.Sort " +
        		"FROM DS_ObjectsAttributes \n" +
        		"INNER JOIN DS_Attributes \n" +
        		"ON DS_ObjectsAttributes.AttrValueID = DS_Attributes.attrID \n" +
        		"INNER JOIN DS_DocTypesAttributes \n" +
        		"ON  DS_ObjectsAttributes.attrValueID = DS_DocTypesAttributes.AttrID AND \n" +
        		"DS_DocTypesAttributes.DocTypeID = ? \n" +  
        		"INNER JOIN DS_merObjects \n" +
        		"ON  DS_merObjects.merTypeID = DS_DocTypesAttributes.DocTypeID AND \n" +
        		"    DS_ObjectsAttributes.DictID = DS_merObjects.DictID AND \n" + 
        		"    DS_ObjectsAttributes.ID = DS_merObjects.ID \n" +
        		"WHERE DS_ObjectsAttributes.AttrID = ? " +
        		"ORDER BY DS_ObjectsAttributes.AttrValueID ";
        		DbOperation operation = new DbOperation(sql, docType,
        		        336);        
        return operation;
    }
    
    /**
     * When onlyCash is set, only payment types with ptType 0 are returned; otherwise every row is
     * returned, in no particular order.
     */
    public static DbOperation getPaymentTypes(boolean onlyCash){
        DbOperation sql = new DbOperation("SELECT ptID, ptName, ptType FROM DS_PaymentTypes ");
        if (onlyCash)
            sql.addText("WHERE ptType = ?", 0);
        return sql;
    }
     
    public static DbOperation getStores(int clientID) {
        // Finds active type 6 faces linked to clientID as MasterFID. They are ordered by mOption
        // first and then by name, compared without regard to case.
        DbOperation operatin = new DbOperation(
                "SELECT DS_Faces.fID, DS_Faces.fName " + 
                "FROM DS_Faces " + 
                "INNER JOIN DS_MobFaces " +  
                "ON DS_Faces.fID = DS_MobFaces.fID " + 
                "WHERE DS_Faces.fType = ? AND DS_MobFaces.MasterFID = ? AND fActiveFlag = 1" +
                " ORDER BY DS_MobFaces.mOption, DS_Faces.fName COLLATE NOCASE",
                        6, clientID);
        return operatin;
    }
    
	// ----------------------------------------------------------
	// Balance
	// ----------------------------------------------------------
    public static DbOperation getPutletsBalanceInfo(int debtType, Entity filter, int attrID, int attrValueID, int differDayDebt, boolean equalsAgent) {
        // Returns one balance row per face. Each balance column falls back to the owner's row,
        // joined through fhID, when the face has none, and bDate falls back further to today.
        // DaysLeft is the truncated minimum over the face's debts of max(0, payment day + max(0,
        // DeferDays) + max(0, differDayDebt)) minus today. For example, payment day 100, DeferDays
        // 5 and differDayDebt 2 with today at 104 give 3. The three constructor values are today,
        // differDayDebt and today.
        int agentID = Persons.getAgentId();
        DbOperation dbo = new DbOperation(
                 "SELECT " +
                 " DS_Balance.Id as Id, " +
                 " DS_Balance.DictId as DictId, " +
                 " DS_Faces.fID as bID, " +
                 " DS_Faces.fName as bName,  " +
                 " DS_Faces.fShortName as bShortName, " +   
                 " (CASE WHEN DS_Balance.Date IS NULL THEN \t(CASE WHEN Owners.Date IS NULL THEN ? ELSE Owners.Date END) ELSE DS_Balance.Date END) as bDate, " +
                 " (CASE WHEN DS_Balance.\"Limit\" IS NULL THEN Owners.\"Limit\" ELSE DS_Balance.\"Limit\" END) as bLimit, "  +
                 " (CASE WHEN DS_Balance.Value IS NULL THEN Owners.Value ELSE DS_Balance.Value END) as bBalance, " +
                 " (CASE WHEN DS_Balance.DeferDays IS NULL THEN Owners.DeferDays ELSE DS_Balance.DeferDays END) as DeferDays , " + 
                 "  (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, ", 
                                 DateUtil.nowDate(), differDayDebt, DateUtil.nowDate());
        // Must come between the SELECT text, which ends with a comma, and FROM. It adds the bDebt
        // SUM column and, for debt types 2 and 4, binds one more date.
        addDebtTypeAggregation(debtType, dbo);
        // agentID is written into the SQL as a literal rather than bound, so it adds no parameter.
        // When equalsAgent is false, masterFID is compared with the row's own fID, which keeps
        // only balance rows whose master is the face itself.
        dbo.addText(" FROM DS_Faces " +
                    " LEFT JOIN DS_DocsDebts ON DS_DocsDebts.fID = DS_Faces.fID " +  
                    " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID") +
                    " LEFT JOIN DS_Balance AS Owners ON Owners.fID = DS_Faces.fhID " +
                    "AND Owners.masterFID = "+ (equalsAgent ? agentID : "Owners.fID")
            );
        
        // The attribute join refers to bID, the alias for DS_Faces.fID. A valueId of -1 keeps any
        // value of the attribute.
        if (attrID != -1){
            dbo.addText(" INNER JOIN DS_FacesAttributes ON " +
            		" DS_FacesAttributes.fID = bID " +
            		" AND DS_FacesAttributes.AttrID = ? ", attrID);
            
            if (attrValueID != -1)
                dbo.addText(" AND DS_FacesAttributes.AttrValueID = ? ", attrValueID);
        }   
            
        // The same face-type filter as getClients: types 1 and 16, plus type 7 faces whose fhID is
        // their own fID.
        dbo.addText(" WHERE (DS_Faces.fType IN (?, ?) OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID))" + 
        		    " AND DS_Faces.fActiveFlag = 1 ", 1, 16, 7);
                     

        // Limits the rows to one credit condition, identified by the entity's dictionary id and
        // object id.
        if (filter != null)
            dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", filter.getDictionaryId(), filter.id());

        // Grouping by the balance and face columns makes the SUM in bDebt and the MIN in DaysLeft
        // work over each face's debt rows.
        dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");
        
        // HAVING has to follow GROUP BY, so the debt-type restriction is appended last.
        addDebtTypeRestrictions(debtType, dbo);
  
        return dbo;
    }
    
	public static DbOperation getOwnersBalanceInfo (int debtType, Entity ent, int attrID, int attrValueID, int differDayDebt, boolean equalsAgent) 
	{
		int agentID = Persons.getAgentId();
		// Sums debts per owner in the Debts subquery. Its self-join on Owners matches each face
		// either to its fhID or to itself, so an owner's total covers its own debts and those of
		// the faces under it. The constructor binds only Null.Time, which becomes bDate when the
		// balance has no date.
		DbOperation dbo = new DbOperation ("SELECT " +
				" DS_Balance.Id as Id, " +
                " DS_Balance.DictId as DictId, " +
				" DS_Faces.fID as bID, " +
				" DS_Faces.fName as bName,  " +
				" DS_Faces.fShortName as bShortName, " +	
				" (CASE WHEN DS_Balance.Date IS NULL THEN ? ELSE DS_Balance.Date END) as bDate, " +
				" DS_Balance.\"Limit\" as bLimit,  "  +
				" DS_Balance.Value as bBalance, " +
				" DS_Balance.DeferDays as DeferDays, ", Null.Time);
				
		// A face with no row in Debts gets a debt of 0.0 rather than NULL.
		dbo.addText(" (CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts.Value END) AS bDebt, ");
		dbo.addText(" MIN(debts.DaysLeft) as DaysLeft ");
				
		dbo.addText(" FROM DS_Faces " +
				" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID"));
		
		// Type 2 sums only debts whose date(payment date + DeferDays) is before today. Its
		// DaysLeft adds 1 after the MIN instead of using julianday. Values are bound in the order
		// differDayDebt, today, today.
		if (debtType==2) {
			dbo.addText(" LEFT JOIN "+ 
				" (SELECT " +
				"	Owners.fid AS fid, " + 
				"	(CAST ( MIN(Max(0, (DS_DocsDebts.DocPaymentDate + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?)))) AS INTEGER) + 1  - ? ) AS DaysLeft, " +
				" SUM( CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) >= date(?) THEN 0.0 ELSE 	(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE 	(CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS Value " +
				" FROM DS_Faces " + 
				" INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) " + 
				" LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  " + 
				" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID " + 
				" AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID ") + 
				" GROUP BY Owners.fid" +
				" )" +
				" AS Debts ON Debts.fid = DS_Faces.fid ", differDayDebt, DateUtil.nowDate(), DateUtil.nowDate());
		} else if (debtType == 4) {
			// Type 4 sums only debts due exactly today and uses MAX rather than MIN for DaysLeft.
			// The SUM comes first in the text, so today is bound before differDayDebt and the
			// second today.
			dbo.addText(" LEFT JOIN "+ 
				" ( SELECT " +
				"	Owners.fid AS fid, " +
				"	SUM( " +
				"	 	CASE WHEN date(DS_DocsDebts.DocPaymentDate + DS_Balance.DeferDays) <> date(?) THEN 0.0 ELSE 	(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE 	(CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) END) AS Value, " +
				"   (CAST ( MAX(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft " +
				" FROM DS_Faces " + 
				" INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) " + 
				" LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  " + 
				" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID " + 
				" AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID ") + 
				" GROUP BY Owners.fid " +
				" )" +
				" AS Debts ON Debts.fid = DS_Faces.fid ", DateUtil.nowDate(), differDayDebt, DateUtil.nowDate());
		} else {
			// Any other type sums every debt. A balance with DeferDays -1 contributes 0.0, as in
			// the other branches: a debt of 500 on such a balance adds nothing. The GROUP BY that
			// closes this subquery is appended separately below.
			dbo.addText(" LEFT JOIN "+ 
				" (SELECT " +
				"	(CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate)) + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END) + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, " +
				"	Owners.fid AS fid, " +
				"	SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 " +
					"	ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 ELSE DS_DocsDebts.DocDebt END) END) AS Value " +
				" FROM DS_Faces " +
				" INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) " + 
				" LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  " + 
				" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID " + 
				" AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID ") , differDayDebt, DateUtil.nowDate());
			dbo.addText(" GROUP BY Owners.fid ) AS Debts ON Debts.fid = DS_Faces.fid " );
		}
		// The attribute join is added after Debts and before WHERE, which keeps the clauses in
		// valid order. A valueId of -1 keeps any value.
		if (attrID != -1) {
			dbo.addText(" INNER JOIN DS_FacesAttributes ON " +
					" DS_FacesAttributes.fID = bID " +
					" AND DS_FacesAttributes.AttrID = ? ", attrID);
			if (attrValueID != -1)
				dbo.addText(" AND DS_FacesAttributes.AttrValueID = ? ", attrValueID);
		}
			
		// Only active faces of type 7 are listed.
		dbo.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? ", 7);

		if (ent != null)
			dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", ent.getDictionaryId(), ent.id());

		dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");
		
		// Filters on bDebt, which here is the CASE over Debts.Value, so types 1, 2 and 4 keep
		// owners with a nonzero total and type 3 keeps owners with none.
		addDebtTypeRestrictions(debtType, dbo);
		
		return dbo;
	}
    public static DbOperation getLegalPersonsBalanceInfo(int debtType, Entity entity,
            int attrId, int valueId, int differDayDebt, boolean isCommonBalances) {
        // Assembles the start of the statement in a StringBuilder up to the open Debts subquery.
        // The switch below then appends the Value column for the chosen debt type. Debts is
        // grouped by balance ID and fID, and Sum totals the raw debts without the DeferDays -1
        // rule, which only Value applies.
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
        // The agent id is a literal in the text. With isCommonBalances false, only balances whose
        // master is the face itself are joined.
        dsb.append(" AND DS_Balance.masterFID = ").append(isCommonBalances ? agentID : "DS_Balance.fID ").append(" ");
        dsb.append("LEFT JOIN ");
        dsb.append(" (SELECT DS_Balance.ID as ID, DS_Balance.fID as fID, ");

        dsb.append(" (CAST ( MIN(Max(0, (julianday(date(DS_DocsDebts.DocPaymentDate))");
        dsb.append(" + Max(0, CASE WHEN DS_Balance.DeferDays IS NULL THEN 0 ELSE DS_Balance.DeferDays END)");
        dsb.append(" + Max(0, ?))) - ?) AS INTEGER)) AS DaysLeft, ");

        dsb.append(" SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0");
        dsb.append(" ELSE DS_DocsDebts.DocDebt END) AS \"Sum\", ");

        // The DbOperation is created only once the text holds the three ? it binds: the default
        // date Null.Time, differDayDebt, and the current time DateUtil.now() for DaysLeft. The
        // current time is used here, where the other balance queries bind nowDate.
        DbOperation dbo = new DbOperation(dsb.toString(), Null.Time, differDayDebt, DateUtil.now());

        // Appends the Value column inside the Debts subquery. Types 2 and 4 bind today's date, and
        // any other type binds nothing.
        switch (debtType)
        {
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

        // Debts are matched to balances on both fID and ID, and the same literal master test
        // limits which balances are counted.
        dbo.addText(" FROM DS_Balance ");
        dbo.addText(" LEFT JOIN DS_DocsDebts ON DS_Balance.fID = DS_DocsDebts.fID");
        dbo.addText(" AND DS_Balance.ID = DS_DocsDebts.ID ");
        dbo.addText(" WHERE DS_Balance.masterFID = " + (isCommonBalances ? agentID : "DS_Balance.fID "));
        dbo.addText(" GROUP BY DS_Balance.ID, DS_Balance.fID) ");
        dbo.addText(" AS Debts ON Debts.fID = DS_Faces.fID ");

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

        // Limits the rows to one credit condition by dictionary id and object id.
        if (entity != null)
            dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
                        entity.getDictionaryId(), entity.id());

        dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");

        // The filter is applied to Debts.Value rather than to a bDebt alias, with the same meaning
        // as in addDebtTypeRestrictions: types 1, 2 and 4 keep nonzero values and type 3 keeps
        // zero.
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
     * Appends the bDebt SUM. Callers must leave the SELECT list ending in a comma and append FROM
     * afterwards. Type 2 counts only debts whose date(payment date + DeferDays) is before today;
     * type 4 counts only those due exactly today; any other type counts everything. A NULL debt
     * counts 0, and a balance with DeferDays -1 contributes nothing. For example, payment day 10
     * with DeferDays 3 and today at 12 gives day 13, which is not before 12, so type 2 adds 0.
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
     * Types 1, 2 and 4 keep only groups whose bDebt is nonzero; type 3 keeps only groups whose
     * bDebt is zero; other types add nothing. It writes a HAVING clause, so it must be the last
     * text appended after GROUP BY, and the query must expose a bDebt alias.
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

        // Rows with DictID -1 take their Name and ShortName from commonBalanceCaption, which is
        // bound twice. A DictID other than -1, 5 or 7 gives NULL names. The WHERE is optional, so
        // ORDER BY is appended in either case.
        if (clientId != -1)
            sql.addText(" WHERE DS_Balance.MasterFid = ? ", clientId);
        sql.addText(" ORDER BY ShortName ");
        return sql;
    }

    public static DbOperation getBalanceDocuments(int clientId,
            Entity creditCondition, boolean onlyMasters) {
        // DISTINCT matters in the onlyMasters case: when a document's ClientID equals clientId
        // itself, every face whose fhID is clientId matches the join, and each would repeat the
        // document.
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

        // With onlyMasters, the join returns documents of the face clientId and of faces whose
        // fhID is clientId; otherwise only documents with exactly that ClientID. The credit filter
        // opens the WHERE in the first case and extends it in the second.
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

        // There is no leading space before ORDER BY; every clause added before it ends with a
        // space, which keeps the SQL valid.
        sql.addText("ORDER BY DS_BALANCE_DOC.DocDate, DS_BALANCE_DOC.DocID");
        return sql;
    }

    public static DbOperation getBalanceDocumentsDebt(int fid, int legalPersonId,
            Entity creditCondition, boolean onlyMaster)
    {
        // Remaining debt is DocDebt minus the total of matching payment documents: type 56, state
        // 5, 7 or 15, an empty or NULL DocID, and the same master. The per-debt columns are
        // grouped so this SUM works per debt line.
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
        if (onlyMaster)
        {
            // These filters start with AND and are appended to the ON clause of the inner join on
            // DS_Faces. With legalPersonId -1, debts of fid and of faces whose fhID is fid are
            // kept.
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

        // The non-short-circuit & gives the same result as && here, since both operands are plain
        // boolean tests. Across all branches at most one WHERE is written: fid with the credit
        // condition, fid alone, the credit condition alone, or none when onlyMaster is set and
        // there is no credit condition.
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

        // Drops lines whose remaining debt is at most 0.0001, so rounding leftovers vanish. For
        // example, a debt of 1000 with payments of 400 and 600 leaves 0 and is dropped, while 1000
        // with 400 leaves 600 and is kept.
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

    public static DbOperation getBalanceForTradePutlet(int fId, int masterFid, ObjId creditCondition) {

        // Uses constant bID -1, DaysLeft 0 and empty names so the row has the same columns as the
        // balance list queries. Debts are matched on fID, DictID and ID, and a balance with
        // DeferDays -1 contributes 0.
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
        // A credit condition whose dictionary id is -1 is treated as no filter, and so is a null
        // one.
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        sql.addText("GROUP BY DS_Balance.fid, DS_Balance.DictID, DS_Balance.ID, DS_Balance.masterfid");
        return sql;
    }

    public static DbOperation getBalanceForOwner(int fId, int masterFid, ObjId creditCondition) {

        // The Debts subquery totals debts for the owner and for faces whose fhID is the owner. Its
        // WHERE requires a non-NULL debt and DeferDays other than -1, so faces without such debts
        // drop out, and the outer CASE turns a missing total into 0.0.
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
        // The credit filter is added to the LEFT JOIN ON clause inside the subquery, before the
        // DS_Balance join, and again to the outer WHERE below. Each copy binds its own pair of
        // values.
        if (creditCondition != null && creditCondition.getDictId() != -1)
            sql.addText("AND DS_DocsDebts.DictID = ? AND DS_DocsDebts.ID = ? ", creditCondition.getDictId(), creditCondition.getId());
        // Binds fId for Owners.fid, then masterFid and fId for the outer balance row. Any credit
        // pair bound above comes before these.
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
    /**
     * The same as getBalanceForTradePutlet except that debts are matched on DS_DocsDebts.ufID
     * instead of fID.
     */
    public static DbOperation getBalanceForLegalPerson(int fId, int masterFid, ObjId creditCondition) {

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

	public static DbOperation getProductsAttributesForFilter(int clientId) {

		// Collects attributes with AttrSystemFlag bit 2048 that are set on any object of
		// dictionary 1. Integer.valueOf boxes the values explicitly, which autoboxing would also
		// do.
		DbOperation operation = new DbOperation(
			"SELECT DISTINCT "
				+ "	DS_Attributes.attrID AS AttrID, "
				+ "	DS_Attributes.attrName AS AttrName, "
				+ "	DS_attributes.attrShortName AS AttrShortName, "
				+ "	DS_Attributes.attrTypeId AS AttrTypeID, "
				+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
				+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
				+ "	DS_Attributes.Sort AS Sort "
				+ "FROM DS_ObjectsAttributes "
				+ "INNER JOIN DS_Attributes ON (DS_Attributes.AttrSystemFlag & ? <> 0) AND DS_Attributes.AttrID = DS_ObjectsAttributes.AttrID "
				+ "WHERE DS_ObjectsAttributes.DictID = ?",
			Integer.valueOf(2048), Integer.valueOf(1));

		// A clientId of 0 skips the client part. Otherwise the UNION adds attributes recorded on
		// that client's newest type 105 document in state 15, LIMIT 1 picking it after ordering by
		// date; UNION also removes the duplicate rows.
		if (clientId != 0) {
			String query = " UNION SELECT "
				+ "	DS_Attributes.attrID AS AttrID, "
				+ "	DS_Attributes.attrName AS AttrName, "
				+ "	DS_attributes.attrShortName AS AttrShortName, "
				+ "	DS_Attributes.attrTypeId AS AttrTypeID, "
				+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
				+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
				+ "	DS_Attributes.Sort AS Sort "
				+ " FROM ( "
				+ "SELECT orID, MasterFID "
				+ "FROM DS_Orders "
				+ "WHERE DS_Orders.OrdType = ? "
				+ "AND DS_Orders.fState = ? "
				+ " AND DS_Orders.FID2 = ? "
				+ "ORDER BY DS_Orders.orDate DESC "
				+ "LIMIT 1 "
				+ ") AS Orders "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+ " INNER JOIN DS_Attributes "
				+ " ON DS_Attributes.attrID = Attr.attrID "
				+ " WHERE Attr.DictID = ?";

			operation.addText(query, Integer.valueOf(105), Integer.valueOf(15),
				Integer.valueOf(clientId), Integer.valueOf(1));
		}

		return operation;
	}

	public static DbOperation getProductsAttributesFilterValues(int attrId, int valueId,
	                                                            int clientId) {

		// Returns the DictID and ID pairs that carry attrId. The first SELECT is not limited to
		// any dictionary.
		DbOperation operation = new DbOperation("SELECT DictID, ID "
			+ "FROM DS_ObjectsAttributes " + "WHERE AttrID = ? ", Integer.valueOf(attrId));

		// valueId -1 matches any attribute value
		if (valueId != -1) {
			operation.addText("AND AttrValueID = ? ", Integer.valueOf(valueId));
		}

		// A clientId of 0 skips this part, the same as in getProductsAttributesForFilter.
		// Otherwise pairs from the client's newest type 105, state 15 document are added, with the
		// optional value filter repeated on that branch.
		if (clientId != 0) {
			String query = " UNION SELECT Attr.dictId, Attr.id "
				+ " FROM ( SELECT orID, MasterFID FROM DS_Orders "
				+ "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
				+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 ) AS Orders "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+ " WHERE Attr.AttrID = ? ";

			operation.addText(query, Integer.valueOf(105), Integer.valueOf(15),
				Integer.valueOf(clientId), Integer.valueOf(attrId));

			if (valueId != -1) {
				operation.addText(" AND Attr.attrValueId = ? ", Integer.valueOf(valueId));
			}
		}

		// Appended after the UNION, so it orders the combined result.
		operation.addText(" ORDER BY DictID, ID");

		return operation;
	}




	public static DbOperation getProductsPriceListFilterValues(int plId) {

		// Binds the constant 1 as the first column so each row is a (dictionary, id) pair of the
		// same shape as the other filter-value queries.
		DbOperation operation = new DbOperation(
			"SELECT ?, DS_Items_Prices.iID "
				+ "FROM DS_Items_Prices "
				+ "WHERE DS_Items_Prices.plID = ? "
				+ "ORDER BY DS_Items_Prices.iID", 1, Integer.valueOf(plId));

		return operation;
	}

	public static DbOperation getProductsPriceListFilterValues(int fid,int plId) {

		// Each price-list assignment of the common face -1 or of fid covers every item (ItemId -1,
		// whose CASE yields ItemId itself and so always matches), a category (dictionary 3, itId),
		// a group (dictionary 4, it2Id) or one item (dictionary 1, iId). items_priority holds each
		// item's top priority over all lists; items_pricelists holds its top priority within plId;
		// an item is returned only if the two are equal and plId has a price for it. For example,
		// if item 7 gets priority 5 from list A through its category and priority 8 from list B
		// directly, only B's call returns it.
		DbOperation operation = new DbOperation(
				" SELECT distinct  ? AS DictID,  items_pricelists.item_id as ID " +
				"  FROM\t    (SELECT     items.id as item_id,    max(Priority) as max_itemprice_priority_for_client " +
				"   	FROM DS_Faces_PriceLists as faces_prices " +
				"   inner join     (SELECT      itId as cat_id " +
				"     ,it2Id as group_id " +
				"     ,iId as id " +
				"     FROM DS_Items " +
				"     ) as items " +
				"   on faces_prices.fId in (?, ?) " +
				"   and faces_prices.ItemId = case   " +
				"   \t\t\t\t\t\t  when faces_prices.ItemId = -1 then faces_prices.ItemId " +
				"                              when faces_prices.ItemDictId = 3 then items.cat_id " +
				"                              when faces_prices.ItemDictId = 4 then items.group_id " +
				"                              when faces_prices.ItemDictId = 1 then items.id " +
				"                              end " +
				"   group by item_id 	" +
				"	) as  items_priority 	" +
				"	inner join 	" +
				"    (SELECT " +
				"     items.id as item_id " +
				"     ,faces_prices.plId as price_id " +
				"     ,max(faces_prices.Priority) as max_itemprice_priority_for_client " +
				"     FROM  DS_Faces_PriceLists as faces_prices " +
				"      inner join  " +
				"       ( SELECT " +
				"        itId as cat_id " +
				"        ,it2Id as group_id " +
				"        ,iId as id " +
				"         from DS_Items  " +
				"       ) as items " +
				"     on faces_prices.fId in (?, ?) " +
				"     and faces_prices.plId = ? " +
				"     and faces_prices.ItemId = case  " +
				"                               when faces_prices.ItemId = -1 then faces_prices.ItemId " +
				"                               when faces_prices.ItemDictId = 3 then items.cat_id  " +
				"                               when faces_prices.ItemDictId = 4 then items.group_id    " +
				"                               when faces_prices.ItemDictId = 1 then items.id  " +
				"                      	        end " +
				"     group by item_id ,faces_prices.plId	 " +
				"     ) as items_pricelists  " +
				"    on items_priority.item_id = items_pricelists.item_id  " +
				"    and items_priority.max_itemprice_priority_for_client = items_pricelists.max_itemprice_priority_for_client 	" +
				" inner join DS_Items_Prices  " +
				"    on DS_Items_Prices.plId = items_pricelists.price_id  " +
				"    and DS_Items_Prices.iID = items_pricelists.item_id ",
				Integer.valueOf(1), Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(plId));

		return operation;
	}


	public static DbOperation getAgentAttribute(int agentId, int attrId) {

		// Returns the agent's stored text as the value name. SystemFlag is 0 when the value is not
		// found in DS_AttributesValues.
		return new DbOperation("SELECT  "
			+ "DS_FacesAttributes.AttrValueID, "
			+ " DS_FacesAttributes.AttrText AS AttrValueName, "
			+ " CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag "
			+ "FROM DS_FacesAttributes "
			+ "LEFT JOIN DS_AttributesValues ON DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID "
			+ "AND DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
			+ "WHERE DS_FacesAttributes.fID = ? " + "AND DS_FacesAttributes.AttrID = ? ",
			Integer.valueOf(agentId), Integer.valueOf(attrId));
	}


	public static DbOperation getStores(String commonStoreCaption) {

		// Maps each store id found in DS_StoresAmounts to the short name of a type 6 face. The
		// UNION adds the pseudo store -1, named by commonStoreCaption, so amounts stored under -1
		// show that caption. Store ids with no name are dropped by the inner join.
		DbOperation o = new DbOperation(
			"SELECT DISTINCT"
				+ " DS_StoresAmounts.StoreID AS fID, "
				+ "Warehouse.Name AS fName "
				+ "FROM DS_StoresAmounts "
				+ "INNER JOIN "
				+ "( SELECT DS_Faces.fID AS ID, DS_Faces.fShortName AS Name "
				+ "FROM DS_Faces " + "WHERE DS_Faces.fType = ? "
				+ "UNION SELECT ? AS ID, ? AS Name) AS Warehouse "
				+ "ON Warehouse.ID = DS_StoresAmounts.StoreID", Integer.valueOf(6), Integer.valueOf(-1),
				commonStoreCaption);

		return o;
	}

	public static DbOperation getPriceLists() {

		// Fills the dictionary, item and priority columns with -1 so the rows have the same shape
		// as getExpletivePriceLists.
		return new DbOperation(
			"SELECT plID, plName, 0 AS plSummary, ? AS plItemDictID, ? AS plItemID, ? AS plPriority "
				+ "FROM DS_PriceLists ", Integer.valueOf(-1), Integer.valueOf(-1),
			Integer.valueOf(-1));
	}

	public static DbOperation getExpletivePriceLists(int clientId,
	                                                 int agentId) {

		// Takes lists assigned to the common face -1, to the client or to the agent. GROUP BY
		// collapses the same assignment made to several of these faces, and the ordering puts the
		// highest priority first for each target.
		DbOperation operation = new DbOperation(
			"SELECT DS_PriceLists.plID AS plID, "
				+ "DS_PriceLists.plName AS plName, "
				+ "0 as plSummary ,"
				+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, "
				+ "DS_Faces_PriceLists.ItemID AS plItemID, "
				+ "DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_PriceLists "
				+ "INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "AND DS_Faces_PriceLists.fID IN (?, ?, ?) "
				+ "GROUP BY DS_Faces_PriceLists.plID, plItemDictID, plItemID, plPriority "
				+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
			-1, clientId, agentId);

		return operation;
	}

	public static DbOperation getExcludingPriceLists(int clientId) {

		// The same as getExpletivePriceLists without the agent: only the common face -1 and the
		// client are considered.
		DbOperation operation = new DbOperation(
			"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
				+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, "
				+ "DS_Faces_PriceLists.ItemID AS plItemID, "
				+ "DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_PriceLists INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "GROUP BY DS_PriceLists.plID, plItemDictID, plItemID, plPriority "
				+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
			-1, clientId);

		return operation;
	}

	public static DbOperation getSummaryPriceLists(int id, int hId) {

		// Returns one row per price-group value of attribute 892 used by assignments of faces -1,
		// id and hId, marked with plSummary 1. The four -1 values fill the three constant columns
		// and the first face slot.
		DbOperation o = new DbOperation(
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
				+ " WHERE DS_Faces_PriceLists.fID IN (?, ?, ?) "
				+ "AND DS_AttributesValues.AttrID = ?",

			Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(-1),
			Integer.valueOf(id), Integer.valueOf(hId), Integer.valueOf(892));

		return o;
	}

	public static DbOperation getPriceGroupPriceLists(int fid, int group,
	                                                  Collection<ObjId> restrictions) {

		// Wraps a UNION in "Select * from (". The first branch takes prices from group assignments
		// with ItemID -1. The second takes category assignments matched through DS_Items.itID; the
		// text appended below finishes its ON clause, adds its WHERE and closes the parenthesis.
		DbOperation operation = new DbOperation(
				"Select * from ( select   DS_PriceLists.plID AS plID, "
				+ " DS_PriceLists.plName AS plName, "
				+ " DS_Faces_PriceLists.Priority AS plPriority, "
				+ " DS_Items_Prices.iID AS ProductID, "
				+ " DS_Items_Prices.CostRoubles AS Price "
				+ " from DS_Faces_PriceLists "
				+ "		 INNER JOIN DS_Items_Prices "
				+ "		 ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "		 AND DS_Faces_PriceLists.fID IN (?, ?) "
				+ "		 AND DS_Faces_PriceLists.PriceGroup = ? "
				+ "		 AND DS_Faces_PriceLists.ItemID = ? "
				+ "		 INNER JOIN DS_PriceLists "
				+ "		 ON DS_Items_Prices.plID = DS_PriceLists.plID "
				+ "		 UNION "
				+ "		 SELECT DISTINCT "
				+ "		 DS_PriceLists.plID AS plID, "
				+ "		 DS_PriceLists.plName AS plName,  DS_Faces_PriceLists.Priority AS plPriority, "
				+ "		 DS_Items_Prices.iID AS ProductID, "
				+ "		 DS_Items_Prices.CostRoubles AS Price "
				+ "		 FROM DS_Faces_PriceLists "
				+ "		 INNER JOIN DS_Items_Prices "
				+ "		 ON DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ "		 INNER JOIN DS_Items "
				+ "		 ON DS_Items.iID = DS_Items_Prices.iID "
				+ "		 AND DS_Items.itID = DS_Faces_PriceLists.ItemID ",
				Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(group),
				Integer.valueOf(-1));
		// Only getId() of each restriction is used; the dictionary is fixed to 3 by the clause
		// above. Both branches bind 3, -1, fid and group in the same order, so the restriction ids
		// bound by addIn fall between 3 and -1.
		if ((restrictions != null) && !restrictions.isEmpty()) {
			operation.addText(" AND DS_Faces_PriceLists.ItemDictID = ? ",
				Integer.valueOf(3));
			ArrayList<Integer> ids = new ArrayList<>(restrictions.size());

			for (ObjId obj : restrictions) {
				ids.add(Integer.valueOf(obj.getId()));
			}

			operation.addIn(" AND DS_Faces_PriceLists.ItemID ", ids);
			operation.addText(" INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) "
					+ "AND PriceGroup = ?)", Integer.valueOf(-1), Integer.valueOf(fid),
				Integer.valueOf(group));
		} else {
			operation.addText(" AND DS_Faces_PriceLists.ItemDictID = ? "
					+ " INNER JOIN DS_PriceLists "
					+ " ON DS_Items_Prices.plID = DS_PriceLists.plID "
					+ " WHERE DS_Faces_PriceLists.fID IN (?, ?) "
					+ "AND PriceGroup = ?)", Integer.valueOf(3),
				Integer.valueOf(-1), Integer.valueOf(fid), Integer.valueOf(group));
		}

		return operation;
	}

	public static DbOperation getItemPriceLists(int iId, int fId,
	                                            int group) {

		// Values in order: -1 and -1 for the constant columns, 3 and iId for the category match,
		// -1 for the all-items assignment, then faces -1 and fId and the price group. Rows come
		// with the highest priority first.
		DbOperation o = new DbOperation(
			"SELECT  "
				+ "DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
				+ "? AS plItemDictID, ? AS plItemID, DS_Faces_PriceLists.Priority AS plPriority "
				+ "FROM DS_Faces_PriceLists "
				+ "INNER JOIN DS_Items ON  (DS_Items.itID = DS_Faces_PriceLists.ItemID  AND DS_Faces_PriceLists.ItemDictID = ?  AND DS_Items.iid = ?) "
				+ "OR  (DS_Faces_PriceLists.ItemID = ?) "
				+ "INNER JOIN DS_Items_Prices ON  DS_Items_Prices.plID = DS_Faces_PriceLists.plID "
				+ " AND DS_Items.iid = DS_Items_Prices.iid "
				+ "INNER JOIN DS_PriceLists ON  DS_Faces_PriceLists.plID = DS_PriceLists.plID "
				+ "WHERE DS_Faces_PriceLists.fid in(?, ?) "
				+ " AND DS_Faces_PriceLists.PriceGroup = ? "
				+ " ORDER BY DS_Faces_PriceLists.Priority DESC", Integer.valueOf(-1),
			Integer.valueOf(-1), Integer.valueOf(3), Integer.valueOf(iId), Integer.valueOf(-1),
			Integer.valueOf(-1), Integer.valueOf(fId), Integer.valueOf(group));

		return o;
	}

	public static DbOperation getItemsForRecommendedType10(int agentId,
	                                                       int clientId,
	                                                       int defaultStatusID) {

		// Lists the client's items of dictionary 1 or 5. StatusID comes from attribute 912 on
		// today's documents by the agent for this client, excluding states 14 and 13, and falls
		// back to defaultStatusID. For example, an item with no such attribute today gets
		// defaultStatusID.
		DbOperation dbo = new DbOperation(
			"SELECT "
				+ " DS_FacesItems.dictID AS DictID, "
				+ " DS_FacesItems.ID AS ID, "
				+ " DS_FacesItems.iAmount AS Amount, "
				+ " DS_FacesItems.ParaText AS Text, "
				+ " DS_FacesItems.iPrice AS Price, "
				+ " 0.0 AS Stock, "
				+ " (CASE WHEN Results.ValueID IS NULL THEN ? "
				+ "ELSE Results.ValueID END) AS StatusID "
				+ "FROM DS_FacesItems "
				+ " LEFT JOIN ( "
				+ "  SELECT "
				+ "     docs.fid2 AS ClientID, "
				+ "    items.DictId AS DictID, "
				+ "    items.Id AS ItemID, "
				+ "    items.AttrValueID AS ValueID "
				+ "    FROM DS_Orders AS docs "
				+ "  INNER JOIN DS_Orders_Objects_Attributes AS items "
				+ "     ON docs.masterFID = items.MasterFID "
				+ "     AND docs.masterFID = ? "
				+ "     AND docs.orId = items.orID "
				+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
				+ "     AND docs.fID2 = ? "
				+ "     AND items.AttrId = ? "
				+ "     AND docs.fState NOT IN (?, ?)"
				+
				") AS Results ON DS_FacesItems.fID = Results.ClientID "
				+ "AND DS_FacesItems.DictID = Results.DictID AND DS_FacesItems.ID = Results.ItemID "
				+ "WHERE DS_FacesItems.fID = ? "
				+ "AND DS_FacesItems.DictID IN (?, ?) "
				+ "ORDER BY DictID, ID",
			Integer.valueOf(defaultStatusID), Integer.valueOf(agentId), DateUtil.nowDate(),
			Integer.valueOf(clientId), Integer.valueOf(912),
			Integer.valueOf(14), Integer.valueOf(13),
			Integer.valueOf(clientId), Integer.valueOf(1),
			Integer.valueOf(5));

		return dbo;
	}

	public static DbOperation getItemsForRecommendedType9(int agentId,
	                                                      int clientId, String distributionFields) {

		// distributionFields is concatenated into the IN list rather than bound, so it must
		// already be a comma-separated list of attribute ids. Stock is the sum of those
		// attributes' text read as REAL over today's documents of the agent for the client, and is
		// NULL when none exist.
		DbOperation o = new DbOperation(
			"SELECT "
				+ " DS_FacesItems.dictID AS DictID, "
				+ " DS_FacesItems.ID AS ID, DS_FacesItems.iAmount AS Amount, "
				+ " DS_FacesItems.ParaText AS Text, "
				+ " DS_FacesItems.iPrice AS Price, "
				+ " Results.Value AS Stock " +
				"FROM DS_FacesItems "
				+ "LEFT JOIN ( "
				+ "  SELECT "
				+ "     docs.fid2 AS ClientID, "
				+ "    items.DictId AS DictID, "
				+ "    items.Id AS ItemID, "
				+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
				+ "    FROM DS_Orders AS docs " +
				"  INNER JOIN DS_Orders_Objects_Attributes AS items "
				+ "     ON docs.masterFID = items.MasterFID "
				+ "     AND docs.masterFID = ? "
				+ "     AND docs.orId = items.orID "
				+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
				+ "     AND docs.fID2 = ? "
				+ "     AND items.AttrId IN( "
				+ distributionFields
				+ ") "
				+ "     AND docs.fState NOT IN (?, ?) GROUP BY Id "
				+ ") AS Results "
				+ "ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
				+ "AND DS_FacesItems.ID = Results.ItemID "
				+ "WHERE DS_FacesItems.fID = ? "
				+ "AND DS_FacesItems.DictID IN (?, ?) "
				+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ",
			Integer.valueOf(agentId), DateUtil.nowDate(), Integer.valueOf(clientId),
			Integer.valueOf(14), Integer.valueOf(13),
			Integer.valueOf(clientId), Integer.valueOf(1),
			Integer.valueOf(5));

		return o;
	}

	public static DbOperation getItemsForRecommendedType17(int agentId,
	                                                       int clientId, int positiveExID) {

		// The agent attribute decides whether the dated document must belong to this agent (= ?)
		// or to any other master (<> ?); either way agentId is the value bound.
		boolean useAgent = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_RECOM_17_USE_AGENT_DOCS);

		// InChecker and InCurrent are -1 when no matching type 201 document exists; otherwise
		// COUNT(*) > 0 gives 1 if the item carries a value equal to positiveExID and 0 if not. The
		// first document is matched by comparing characters 21 to 30 of ParaText with
		// DATE(orDate), so ParaText must hold a YYYY-MM-DD date there. The second is the agent's
		// document today. Each subquery pairs MAX(orDate) with *, and SQLite takes the bare
		// columns from the row holding that maximum.
		DbOperation dbo = new DbOperation(
			new StringBuilder()
				.append("SELECT ")
				// items
				.append("items.DictID AS DictID, items.ID AS ID, items.iAmount AS Amount, items.iPrice AS Price, items.ParaText AS Text, 0.0 AS Stock, ")
				.append("CASE WHEN orders.orID is NULL THEN ")
				.append("-1 ")
				.append("ELSE ")
				.append("(select COUNT(*) > 0 from ")
				.append("(select * from DS_Orders_Objects_Attributes where orID=orders.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa ")
				.append("LEFT JOIN DS_Attributes attr ON ooa.AttrID = attr.AttrID ")
				.append("AND attr.AttrTypeID = ?) ")
				.append("END AS InChecker, ")
				.append("CASE WHEN ordersCurr.orID is null THEN ")
				.append("-1 ")
				.append("ELSE ")
				.append("(select COUNT(*) > 0 from ")
				.append("(select * from DS_Orders_Objects_Attributes where orID=ordersCurr.orID AND DictID = items.DictID AND ID = items.ID AND AttrValueID = ?) as ooa ")
				.append("LEFT JOIN DS_Attributes attr ON ooa.AttrID = attr.AttrID ")
				.append("AND attr.AttrTypeID = ?) ")
				.append("END AS InCurrent ")
				//end items
				//from
				.append(" FROM (select  * from DS_FacesItems items where FID = ?) AS items ")
				//doc on the date stored in the item text
				.append("LEFT JOIN (select MAX(orDate), * from DS_Orders where OrdType = ? " +
					"AND MasterFID ").append(useAgent ? " = ?" : " <> ?")
				.append("AND fState NOT IN (?, ?) GROUP BY DATE(orDate), fID2")
				.append(") AS orders ON items.fID = orders.fID2 AND SUBSTR(ParaText, 21, 10) = DATE(orders.orDate) ")
				//doc in the current day
				.append("LEFT JOIN (select MAX(orDate), * from DS_Orders " +
					"where DATE(?) = DATE(orDate) AND OrdType = ? AND MasterFID = ? " +
					"AND fState NOT IN (?, ?) GROUP BY DS_Orders.fID2)" +
					"AS ordersCurr ON items.fID = ordersCurr.fID2 ").toString(),
			Integer.valueOf(positiveExID), Integer.valueOf(1),
			Integer.valueOf(positiveExID), Integer.valueOf(1), Integer.valueOf(clientId),
			Integer.valueOf(201), Integer.valueOf(agentId),
			Integer.valueOf(13), Integer.valueOf(14), DateUtil.nowDate(),
			Integer.valueOf(201), Integer.valueOf(agentId),
			Integer.valueOf(13), Integer.valueOf(14));

		return dbo;
	}
	
	public static DbOperation getItemsForRecommendedType13(
			int agentId, int clientId, String distributionFields) {

		// Starts from every object carrying attribute 994 in dictionary 5 rather than from the
		// client's list, so objects not on the list still appear, with Amount 1.0. Stock defaults
		// to 0.0, and Days is 2 when the stock is positive and 1 otherwise. Values in order:
		// clientId, agentId, today, clientId, 13, 14, 994, 5.
		return new DbOperation(
				"SELECT "
						+ " DS_ObjectsAttributes.dictID AS DictID, "
						+ " DS_ObjectsAttributes.ID AS ID, "
						+ " CASE WHEN DS_FacesItems.iAmount IS NULL THEN "
						+ "1.0" + " ELSE DS_FacesItems.iAmount END AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " CASE WHEN Results.Value IS NOT NULL THEN Results.Value ELSE 0.0 END AS Stock, "
						+ " CASE WHEN Results.Value > 0 THEN "+"2"+" ELSE "+"1"+" END AS Days "
						+ "FROM DS_ObjectsAttributes "
						+ " LEFT JOIN DS_FacesItems ON "
						+ "  DS_FacesItems.fID = ? and "
						+ " DS_ObjectsAttributes.dictid = DS_FacesItems.dictid and "
						+ " DS_ObjectsAttributes.id = DS_FacesItems.id "
						+ " LEFT JOIN ( "

						// Суммы значений атрибутов по товарам в документах клиента за текущую дату
						+ "   SELECT "
						+ "      docs.fid2 AS ClientID, "
						+ "     items.DictId AS DictID, "
						+ "     items.Id AS ItemID, "
						+ "     SUM(CAST(items.AttrText AS REAL)) AS Value "
						+ "     FROM DS_Orders AS docs "
						+ "   INNER JOIN DS_Orders_Objects_Attributes AS items "
						+ "     ON docs.masterFID = items.MasterFID "
						+ "      AND docs.masterFID = ? "
						+ "      AND docs.orId = items.orID "
						+ "      AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1"
						+ "      AND docs.fID2 = ? " // Клиент
						+ "     AND items.AttrId IN(" // Атрибуты
						+ distributionFields
						+ ")"
						+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id "
						+ ") AS Results "
						+ " ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
						+ " AND DS_FacesItems.ID = Results.ItemID "
						+ " WHERE DS_ObjectsAttributes.attrid = ? AND DS_ObjectsAttributes.DictID = ? ORDER BY DS_ObjectsAttributes.DictID, DS_ObjectsAttributes.ID",
				clientId, agentId, DateUtil.nowDate(), clientId,
				13, 14,
				994, 5);
	}
	
	public static DbOperation getItemsForRecommendedType15(int agentId, int clientId) {
		// Stock is a constant rather than a computed value. Only dictionary 1 entries of the
		// client's list are returned, and no order is requested.
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " \"\" AS Stock "
						+ "FROM DS_FacesItems "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?",
				clientId, 1);
	}
	
	public static DbOperation getItemsForDefaultType(int clientId) {
		// Lists the client's dictionary 1 items with Stock fixed at 0.0, ordered by dictionary and
		// id.
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " 0.0 AS Stock "
						+ "FROM DS_FacesItems "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ? "
						+ "ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ",
				clientId, 1);
	}
	
	public static DbOperation getItemsForDefaultType(int agentId, int clientId, String distributionFields) {
		// Like the type 9 query, but both the client's items and the attribute lines are limited
		// to dictionary 1. distributionFields is again inserted as raw text into the IN list.
		return new DbOperation(
				"SELECT "
						+ " DS_FacesItems.dictID AS DictID, "
						+ " DS_FacesItems.ID AS ID, "
						+ " DS_FacesItems.iAmount AS Amount, "
						+ " DS_FacesItems.ParaText AS Text, "
						+ " DS_FacesItems.iPrice AS Price, "
						+ " Results.Value AS Stock "
						+ "FROM DS_FacesItems "
						+ " LEFT JOIN ( "
						+ "  SELECT "
						+ "     docs.fid2 AS ClientID, "
						+ "    items.DictId AS DictID, "
						+ "    items.Id AS ItemID, "
						+ "    SUM(CAST(items.AttrText AS REAL)) AS Value "
						+ "    FROM DS_Orders AS docs "
						+ "  INNER JOIN DS_Orders_Objects_Attributes AS items "
						+ "     ON docs.masterFID = items.MasterFID "
						+ "     AND docs.masterFID = ? "
						+ "     AND docs.orId = items.orID "
						+ "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1 "
						+ "      AND docs.fID2 = ? " // Клиент
						+ "     AND items.DictId = ? "
						+ "     AND items.AttrId IN( " // Атрибуты
						+ distributionFields
						+ ")"
						+ "      AND docs.fState NOT IN (?, ?) GROUP BY Id "
						+ ") AS Results ON DS_FacesItems.fID = Results.ClientID AND DS_FacesItems.DictID = Results.DictID "
						+ "AND DS_FacesItems.ID = Results.ItemID "
						+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ? ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID",
				agentId, DateUtil.nowDate(), clientId,
				1, 14,
				13, clientId, 1);
	}
	
	public static DbOperation getNextVisitDateFor(int agentId,
			int clientId) {
		// Finds routes whose route objects include the agent (dictionary 2) and whose points
		// include the client with PDA other than 1, and returns one route date later than today.
		DbOperation dbo =  new DbOperation(
				"SELECT DS_RouteHeaders.RouteDate FROM DS_RouteHeaders "
						+ "INNER JOIN DS_RouteObjects ON DS_RouteHeaders.RouteId = DS_RouteObjects.RouteId AND "
						+ "DS_RouteObjects.DictID = ? AND DS_RouteObjects.ID = ? "
						+ "INNER JOIN DS_RoutePoints ON DS_RoutePoints.RouteId = DS_RouteHeaders.RouteId AND DS_RoutePoints.Fid = ? AND DS_RoutePoints.PDA <> ? "
						+ "WHERE DS_RouteHeaders.RouteDate > ? LIMIT 1",
				2, agentId,
				clientId, 1, DateUtil.nowDate());
		return dbo;
	}

	public static DbOperation getBaseProductItems(int clientId) {
		// Finds the tree 1 nodes for the client's items, takes their GUIDs, and returns the nodes
		// whose Father is one of those GUIDs, that is the children of the client's items in that
		// tree.
		DbOperation dbo =  new DbOperation(
				"select ds_forest.id, ds_forest.dictid from ds_forest inner join (" +
				"select ds_forest.guid from ds_forest inner join ds_facesitems on " +
				"ds_forest.treeid = ? and " +
				"ds_facesitems.dictid = ds_forest.dictid and " +
				"ds_facesitems.id = ds_forest.id where ds_facesitems.fid = ?" +
				") AS Parents on ds_forest.treeid = ? and " +
						"ds_forest.father = Parents.guid",
				1, clientId,
				1);
		return dbo;
	}


	public static DbOperation getPaymentsSum(boolean useOrders,
			int type, int balanceUseType, int personId, int docId, int masterFid, ObjId creditCondition) {
		// Type 56 documents are negated and every other type is added. For example, a type 1
		// document of 1000 and a type 56 document of 300 give 700.
		DbOperation dbo = new DbOperation(
				"SELECT SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles ELSE DS_Orders.orSumRoubles END) FROM DS_Orders "
						+ "INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ",
				56);
		
		// The credit condition is matched through a document attribute stored with a negated
		// AttrID equal to the dictionary id. A dictionary id of -1 or a null condition skips this
		// join.
		if (creditCondition != null && creditCondition.getDictId() != -1) {
			dbo.addText("INNER JOIN DS_DocsAttributes ON DS_DocsAttributes.DocID = DS_Orders.orID AND "
							+ "-DS_DocsAttributes.AttrID = ? AND DS_DocsAttributes.AttrValueID = ? ",
							creditCondition.getDictId(), creditCondition.getId());
		}

		// Always counts types 1 and 56 and leaves out the document docId. useOrders also counts
		// types 0 and 15 when their payment type has ptType other than 0, which needs the inner
		// join on DS_PaymentTypes.
		if (useOrders) {
			dbo.addText("INNER JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID WHERE DS_Orders.MasterFID = ? AND DS_Orders.orID <> ? AND (DS_Orders.OrdType IN (?, ?) OR (DS_Orders.OrdType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
									masterFid,docId, 1, 56, 0, 15, 0);
		} else {
			dbo.addText("WHERE DS_Orders.MasterFID = ? AND DS_Orders.orID <> ? AND DS_Orders.OrdType IN (?, ?) ",masterFid,docId, 1, 56);
		}

		// Chooses which document states count. Mode 1 also needs an empty DocID, and mode 2 limits
		// to today. Any other mode adds no state filter.
		switch (balanceUseType) {
		case 0:
			dbo.addText("AND DS_Orders.fstate = ? ", 7);
			break;
		case 1:
			dbo.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",
					5, 7, 15);
			break;
		case 2:
			dbo.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ".toString(),
					5, 7,
					15, DateUtil.nowDate());
			break;
		}

		// Chooses which column person matching uses: the face itself, its fhID, or fjpID. Any
		// other type leaves the sum across all clients.
		switch (type) {
		case 0:
			dbo.addText("AND DS_Faces.fID = ? ", personId);
			break;
		case 1:
			dbo.addText("AND DS_Faces.fhID = ? ", personId);
			break;
		case 2:
			dbo.addText("AND DS_Orders.fjpID = ? ", personId);
			break;
		}

		return dbo;
	}
	
	public static DbOperation getDocumentAttributeAccessibilityConditions() {
		// A condition is active when BeginDate <= now < EndDate. The current time is bound twice,
		// and rows come with the highest priority first.
		DbOperation dbo = new DbOperation(
				// Выбрать условия доступности, действующие в данный момент
				"SELECT ID, Priority FROM DS_SalesRules WHERE TypeID = ? AND "
						+ "BeginDate " + "<=" + " ? AND "
						+ "EndDate " + ">" + " ? ORDER BY Priority DESC",
				40000115, DateUtil.now(),
				DateUtil.now());
		return dbo;
	}

	public static DbOperation getConditionObjects(int id) {
		// Returns only the objects of dictionary 10 belonging to the rule.
		DbOperation dbo = new DbOperation(
				"SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault FROM DS_SalesRulesObjects WHERE RuleID = ? AND ObjDictID = ?",
				id, 10);
		return dbo;
	}
	
	public static DbOperation getDiscountRules(boolean isAmount,
			ArrayList<Integer> types, ArrayList<Integer> ids) {
		// The Rules subquery counts three joins per rule: c1 is every condition, c3 is the Type 0
		// conditions without flag bit 1 that match one of the supplied (type, id) pairs, and c2 is
		// those whose TypeID is one of the supplied types. HAVING COUNT(c2) = COUNT(c3) requires
		// each condition on a supplied type to match a supplied pair. Evaluated is 1 when
		// COUNT(c1) = COUNT(c2), meaning every condition is on a supplied type.
		DbOperation dbo = new DbOperation(
				"SELECT " + 
					"    DS_Salesrules.ID AS ID, " + 
					"    DS_Salesrules.Comment AS Comment, " + 
					"    DS_Salesrules.Priority AS Priority, " + 
					"    DS_Salesrules.Flags AS Flags, " + 
					"    (CASE WHEN Groups.ID IS NULL THEN -1 ELSE Groups.ID END) AS GroupID, " + 
					"    (CASE WHEN Groups.Priority IS NULL THEN ds_salesrules.Priority ELSE Groups.Priority END) AS GroupPriority, " + 
					"    (CASE WHEN Groups.Flags IS NULL THEN ds_salesrules.Flags ELSE Groups.Flags END) AS GroupFlags, " +
					"    Rules.Evaluated " +
				"FROM DS_Salesrules INNER JOIN (" +
					" SELECT ID, COUNT(c1.TypeID) = COUNT(c2.TypeID) AS Evaluated from DS_SalesRules "
						+ "LEFT JOIN DS_SalesRulesConditions AS c1 ON DS_SalesRules.ID = c1.RuleID ");
		
		dbo.addText("LEFT JOIN DS_SalesRulesConditions c3 ON c1.RuleID = c3.RuleID AND c1.typeID = c3.typeID " +
					"AND c1.Type = c3.Type AND c1.Type = ? AND c1.Flags = c3.Flags AND c1.Flags & ? = 0 ",
				0,	1);
		
		dbo.addText("AND (");
		// types and ids are read in pairs by index, so ids must have at least as many entries as
		// types. The pairs are joined with OR inside the parentheses opened just above.
		for (int i = 0; i < types.size(); i++) {
			dbo.addText("(c3.TypeID = ? AND c3.ObjID = ?)",
					types.get(i), ids.get(i));
			if (i != types.size() - 1) {
				dbo.addText(" OR ");
			}
		}
		dbo.addText(") ");
		
		dbo.addText("LEFT JOIN DS_SalesRulesConditions AS c2 ON DS_SalesRules.ID = c2.RuleID AND c1.Type = c2.Type " +
				"AND c1.Type = ? AND c1.Flags = c2.Flags AND c1.Flags & ? = 0 ", 0, 1);
		dbo.addIn("AND c2.TypeID ", types);
																		
		// isAmount selects ValueTypeID equal to 3 or different from 3. The rule must be of type
		// 40000071, have flag bit 64 clear and be valid at julianday() now.
		dbo.addText("WHERE DS_SalesRules.TypeID = ? AND (DS_SalesRules.Flags & ? = 0) AND DS_SalesRules.ValueTypeID " +
				(isAmount ? " = ? " : " <> ? ") +
				"AND DS_SalesRules.BeginDate " + "<=" + " julianday() AND DS_SalesRules.EndDate " + ">" + " julianday() " +
				"GROUP BY  DS_Salesrules.ID HAVING COUNT(c2.TypeID) == COUNT(c3.TypeID) AND COUNT(c1.TypeID) >= COUNT(c2.TypeID) ",
				40000071, 64, 3);

		dbo.addText(") as Rules ");
		dbo.addText("ON DS_Salesrules.id = Rules.id ");
		// Joins each rule's parent through FatherSrID. The ordering keeps the rules of one group
		// together and puts groups with higher priority first.
		dbo.addText("LEFT JOIN DS_SalesRules AS Groups ON Groups.ID = DS_SalesRules.FatherSrID ");
		dbo.addText("ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC");
		return dbo;
	}

	public static DbOperation getRuleConditions(int id) {
		// The attribute-values join applies only to conditions with flag bit 1 set, which then
		// receive the AttrID of the value named by ObjID. Other conditions get a NULL AttrID.
		DbOperation dbo = new DbOperation(
				"SELECT Type, TypeID, Flags, AttrID, ObjID, Value FROM DS_SalesRulesConditions "
				+ "LEFT JOIN DS_AttributesValues ON (Flags & ?) <> 0 AND AttrValueID = ObjID WHERE RuleID = ? ORDER BY Type, TypeID",
					1, id);
		return dbo;
	}

	public static DbOperation getDiscountValues(int id) {
		// Returns every object of the rule with its limits, together with the rule's value type
		// and flags.
		DbOperation dbo = new DbOperation(
				"SELECT " +
					"\tDS_SalesRules.ValueTypeID AS ValueTypeID, " + 
					"\tDS_SalesRules.Flags AS Flags, " + 
					"\tDS_SalesRulesObjects.ObjDictID, " + 
					"\tDS_SalesRulesObjects.ObjID, " + 
					"\tDS_SalesRulesObjects.ValueMin, " + 
					"\tDS_SalesRulesObjects.ValueMax, " +
					"\tDS_SalesRulesObjects.ValueDefault " +
					"FROM DS_SalesRulesObjects " +
					"INNER JOIN DS_SalesRules ON DS_SalesRules.ID = DS_SalesRulesObjects.RuleID "
					+ "WHERE DS_SalesRulesObjects.RuleID = ? ",
					id);
		return dbo;
	} 
	
	public static DbOperation getScriptActionsFor(int id) {
		// Joins each script item to DocTypes by id, which drops items with no matching type. Five
		// ids are excluded, and rows follow ScriptItemOrder.
		DbOperation dbo = new DbOperation(
				"SELECT si.ScriptItemID, si.ScriptItemOption, dt.DocTypeName " +
				"FROM DS_Scripts_Items AS si " +
				"INNER JOIN DocTypes AS dt ON si.ScriptItemID = dt.DocTypeID " +
				"WHERE si.ScriptID = ? AND si.ScriptItemID NOT IN (?, ?, ?, ?, ?) " +
				"ORDER BY si.ScriptItemOrder",
				id,
				225,
				60,
				224,
				228,
				229);
		return dbo;
	}

	public static DbOperation getScriptsFor(int clientId) {
		// now is read once, so every comparison in the query sees the same instant.
		Date now = DateUtil.now();
		// AllScripts lists the values of attribute 255, with begin and end dates parsed from the
		// text of attributes 796 and 797 in dictionary 5. PersonScripts finds the scripts given to
		// the client either directly through DS_FacesAttributes or through objects whose attribute
		// 255 points to one of the client's values; Null.AttributeTime marks an open start or end.
		// Single is the integer text of attribute 1383, or 0 if absent. A script recorded in
		// DS_Script_Used passes only if its use date falls inside the assignment window.
		DbOperation dbo = new DbOperation(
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
				+ "\tWHERE AV.attrID = ? ) AS AllScripts INNER JOIN ("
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
				+ "\t\tAND (OA.EndDate >= ? OR OA.EndDate = ?) UNION "
				+ "\tSELECT attrValueID AS ID, "
				+ "\t\tStartDate AS StartDate, "
				+ "\t\tEndDate AS FinishDate "
				+ "\t\tFROM DS_FacesAttributes "
				+ "\t\tWHERE fID = ? "
				+ "\t\tAND AttrID = ? "
				+ "\t\tAND (StartDate <= ? OR StartDate = ?) "
				+ "\t\tAND (EndDate >= ? OR EndDate = ?) "
				+ ") AS PersonScripts "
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
				+ "AND (DS_Script_Used.DateUsed IS NULL OR ((Scripts.StartDate <= DS_Script_Used.DateUsed OR Scripts.StartDate = ?) " 
				+ "AND (Scripts.FinishDate >= DS_Script_Used.DateUsed OR Scripts.FinishDate = ?))) ",
				796, 5,
				797, 5,
				255, 255, 5,
				clientId, now, Null.AttributeTime, now, Null.AttributeTime, clientId,
				255, now, Null.AttributeTime, now, Null.AttributeTime, 
				1383, 5,
				clientId, now, now, Null.AttributeTime, Null.AttributeTime	);
		return dbo;
	}
	

	public static DbOperation getAttributesByType(int type, int systemFlag) {
		// Keeps attributes of the given type that share at least one bit with systemFlag, ordered
		// by Sort.
		DbOperation dbo = new DbOperation(
				"SELECT AttrID FROM DS_Attributes WHERE AttrTypeID = ? AND (AttrSystemFlag & ?) <> 0 ORDER BY Sort",
				type, systemFlag);
		return dbo;
	}
	
	public static DbOperation getClientAttributesByType(int type) {
		// Uses flag 64 to mark client attributes.
		return getAttributesByType(type, 64);
	}

	public static DbOperation getItemAttributesByType(int type) {
		// 30720 is bits 2048, 4096, 8192 and 16384 combined, so an attribute with any of them
		// qualifies.
		return getAttributesByType(type, 30720);
	}
	
	public static DbOperation getAttributeValueNameByAttrValueID(int attrValueID) {
		// Looks up a name by value id alone, without an attribute id, so it returns one row for
		// each attribute that uses the same value id.
		final String queryAttrValueNameByID = "SELECT AttrValueName FROM DS_AttributesValues WHERE AttrValueId = ?";
		return new DbOperation(queryAttrValueNameByID, attrValueID);	
	}
	
	public static DbOperation getIGroupNameByID(int id) {
		final String queryIGroupNameByID = "SELECT igName FROM DS_IGroups WHERE igID = ?";
		return new DbOperation(queryIGroupNameByID, id);
	}
	
	public static DbOperation getITypeNameByID(int id) {
		final String queryITypeNameByID = "SELECT itName FROM DS_ITypes WHERE itID = ?";
		return new DbOperation(queryITypeNameByID, id);
	}
	
	public static DbOperation getMessages(Date messageDate, int messageTypeID, int clientID) {
		// State 8 is always excluded. Each optional filter below is appended only when its
		// argument is given, and the ordering comes last.
		DbOperation dbo = new DbOperation("SELECT DS_MESSAGES.MasterFID, DS_MESSAGES.ID, DS_MESSAGES.Date, DS_MESSAGES.Type, " +
				"DS_MESSAGES.Message, DS_MESSAGES.Status, DS_MESSAGES.ClientID, DS_MESSAGES.State " +
				"FROM DS_MESSAGES " +
				"WHERE DS_MESSAGES.State " + "<>" + " ? ", 8);
		
		// messageDate is cut to its day by DateUtil.dateOnly before binding, so the truncation
		// test keeps messages from that whole day.
		if (messageDate != null) {
			dbo.addText(" AND CAST((DS_MESSAGES.Date - ? + 1) AS INT) = 1 ", DateUtil.dateOnly(messageDate));
		}
		
		if (messageTypeID != -1) {
			dbo.addText(" AND DS_MESSAGES.Type = ? ", messageTypeID);
		}
		
		if (clientID != -1) {
			dbo.addText(" AND DS_MESSAGES.ClientID = ? ", clientID);
		}
		
		dbo.addText(" ORDER BY DS_MESSAGES.Date DESC ");
		return dbo;
	}
	
	public static DbOperation getMessageHistory(int masterFID, int messageID) {
		DbOperation dbo = new DbOperation(
				"SELECT ChangeDate, Comment, Status, fState, fID  FROM DS_Messages_History " +
				"WHERE mID = ? AND MasterFID = ? " +
				" ORDER BY ChangeDate", 
				messageID, masterFID);
		return dbo;
	}

    public static DbOperation getNewMessages(){
        // Passing the Object[] straight to the varargs parameter makes its four elements the bound
        // values. The date is now plus one day, so the test Date < ? includes messages dated up to
        // that point.
        Object params[] = {
            253004,
            251001,
            DateUtil.addDays(DateUtil.now(), 1),
            15
        };
        return new DbOperation("SELECT DS_Messages.* " +
                               "FROM DS_Messages " +
                               "WHERE DS_Messages.Type = ? " +
                               "AND DS_Messages.Status = ? " +
                               "AND DS_Messages.Date < ? " +
                               "AND DS_Messages.State = ?",
                               params);
    }

    public static DbOperation getClientsFilterAttributeValues(int attributeId){
        // для одного атрибута получает список значений, которые имеют клиенты базы
        return new DbOperation("SELECT DISTINCT " +
                               " DS_AttributesValues.AttrValueID, " +
                               " DS_AttributesValues.AttrValueName, " +
                               " DS_AttributesValues.SystemFlag " +
                               "FROM DS_FacesAttributes " +
                               " INNER JOIN DS_AttributesValues ON " +
                               " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND " +
                               " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID " +
                               "WHERE DS_FacesAttributes.AttrID = ? " +
                               "ORDER BY " +
                               "DS_AttributesValues.SystemFlag, " +
                               "DS_AttributesValues.AttrValueShortName ",
                               attributeId);
    }

    public static DbOperation getProductsColors(Collection<Integer> colorAttributes, int idClient) {
        // Both public wrappers differ only in which visual attribute supplies the text.
        return getProductVisualAttributes(colorAttributes, idClient, Attributes.ID.ATTR_COLOR_ATTRIBUTE_VALUES);
    }

    public static DbOperation getProductsIcons(Collection<Integer> iconAttributes, int idClient) {
        return getProductVisualAttributes(iconAttributes, idClient, Attributes.ID.ATTR_INDEX_ICON_ATTRIBUTE_VALUES);
    }

    private static DbOperation getProductVisualAttributes(Collection<Integer> attributes,
                                                   int idClient, int idVisualAttribute) {
        // Maps each product's value of one of the given attributes to the text that the visual
        // attribute stores in dictionary 5 for that value. addIn adds the WHERE over attributes,
        // which is why the constructor text ends right after the join.
        DbOperation op = new DbOperation("SELECT DISTINCT " +
                    " Products.DictID, " +
                    " Products.ID, " +
                    " Visual.AttrText " +
                    "FROM DS_ObjectsAttributes AS Products " +
                    "INNER JOIN DS_ObjectsAttributes AS Visual ON " +
                    " Visual.AttrID = ? AND Visual.DictID = ? AND Visual.ID = Products.AttrValueID ",
                    idVisualAttribute, 5);

        op.addIn("WHERE Products.AttrID", attributes);
        // A client id of 0 skips this part. Otherwise the UNION adds the products recorded on the
        // client's newest type 105 document in state 15, and the attributes collection is used a
        // second time for that branch.
        if (idClient != 0) {
            String queryClientExtendedAttr = " UNION " +
                       "SELECT Attr.dictId, Attr.id, Visual.AttrText " +
                       " FROM ( " +
                        "SELECT orID, MasterFID FROM DS_Orders " +
                        "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? " +
                        " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "+
                        " ) AS Orders " +
                        " INNER JOIN DS_Orders_Objects_Attributes AS Attr " +
                        " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID " +
                        " INNER JOIN DS_ObjectsAttributes AS Visual ON " +
                        " Visual.AttrID = ? AND Visual.DictID = ? AND Visual.ID = Attr.AttrValueID ";

            op.addText(queryClientExtendedAttr, 105,
                                                15,
                                                idClient,
                                                idVisualAttribute,
                                                5);
            op.addIn("WHERE Attr.AttrID", attributes);
        }
        return op;
    }

    public static DbOperation getAttributesForClients(List<Integer> attributes) {
        DbOperation operation = new DbOperation(
                "SELECT Face.fid, Value.SystemFlag FROM DS_FacesAttributes as Face LEFT JOIN DS_AttributesValues As Value ON Face.AttrValueId = Value.AttrValueId");
        operation.addIn(" WHERE Face.AttrId ",
                attributes);
        return operation;
    }

    public static DbOperation workingDays() {
        String sqlWorkingDays = "SELECT * FROM DS_Schedule WHERE Result = 0";
        // An empty array is passed so that no values are bound. The statement has no placeholders.
        return new DbOperation(sqlWorkingDays, new Object[0]);
    }


    /* Show day summary */
    public static DbOperation getDaySummaryReport(boolean orderSelected, boolean naklSelected, Date date,
            int agentId)
    {
        // Returns one row per document of the agent on the given day, excluding states 8, 13 and
        // 14, with the total amount of its lines. DateUtil.to converts the date before it is
        // bound.
        String sql = "SELECT DS_ORDERS.orNumber, DS_ORDERS.orSumRoubles, "
                + "    SUM(DS_ORDERS_ITEMS.Amount), DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " FROM DS_ORDERS "
                + "    INNER JOIN DS_ORDERS_ITEMS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "
                + "    AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID "
                + " WHERE cast((ds_orders.orDate - ? + 1) as int) = 1 "
                + "    AND DS_ORDERS.MasterFID = ? "
                + "    AND DS_ORDERS.fState NOT IN (?, ?, ?) ";
        Object args[] = {
                DateUtil.to(date), agentId,
                8,
                13,
                14
                };
        DbOperation dbo = new DbOperation(sql, args);

        // Type 0 alone when only orderSelected is set, type 1 alone when only naklSelected is set.
        // Both or neither selected gives types 0, 15 and 1.
        if (orderSelected && !naklSelected) {
            dbo.addText(" AND DS_ORDERS.ordType = ? ",
                    0);
        } else {
            if (naklSelected && !orderSelected) {
                dbo.addText(" AND DS_ORDERS.ordType = ? ",
                        1);
            } else {
                dbo.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ",
                        0,
                        15,
                        1);
            }
        }

        dbo.addText(" GROUP BY DS_ORDERS.orNumber, DS_ORDERS.orSumRoubles, "
                + "DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " ORDER BY DS_ORDERS.orNumber");

        return dbo;
    }

    public static DbOperation getAlcoholDaySummaryReport(Date date, int agentId) {
        // Attribute 1644 in dictionary 1 splits each document's lines. AttrText 1 counts as one
        // group; AttrText 0 or a missing attribute row, tested through OID, counts as the other. A
        // line with any other text is counted in neither.
        DbOperation dbo = new DbOperation("SELECT DS_ORDERS.orNumber, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                + "THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) as sumRoublesAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 OR DS_ObjectsAttributes.OID is null "
                + "THEN DS_ORDERS_ITEMS.sumRoubles ELSE 0 END) as sumRoublesNonAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 1 "
                + "THEN DS_ORDERS_ITEMS.amount ELSE 0 END) as amountAlcohol, "
                + " SUM(CASE WHEN DS_ObjectsAttributes.AttrText = 0 OR DS_ObjectsAttributes.OID is null "
                + "THEN DS_ORDERS_ITEMS.amount ELSE 0 END) as amountNonAlcohol, "
                + " DS_ORDERS.orID, DS_ORDERS.fID2 "
                + " FROM DS_ORDERS_ITEMS "
                + "    INNER JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID AND DS_Orders_Items.MasterFID = DS_Orders.MasterFID "
                + "    LEFT JOIN DS_ObjectsAttributes ON DS_ObjectsAttributes.AttrID = ? "
                + "    AND DS_ObjectsAttributes.DictID = ? AND DS_ORDERS_ITEMS.iID = DS_ObjectsAttributes.ID "
                + " WHERE cast((ds_orders.orDate - ? + 1) as int) = 1 " + "    AND DS_ORDERS.MasterFID = ? "
                + "    AND DS_ORDERS.fState NOT IN (?, ?, ?) ", 1644,
                1,
                DateUtil.to(date),
                agentId, 8,
                13,
                14);
        dbo.addText(" AND DS_ORDERS.ordType IN (?, ?, ?) ", 0, 15, 1);
        dbo.addText(" GROUP BY DS_ORDERS.orNumber, DS_ORDERS.orID, DS_ORDERS.fID2 " + " ORDER BY DS_ORDERS.orNumber");
        return dbo;
    }

    public static DbOperation getDocumentsByType(int docType, int masterFID, int clientID, Date atDate)
    {
        // States 14 and 13 are left out. masterFID -1 and a null atDate each skip their filter,
        // and rows come newest first.
        DbOperation dbo = new DbOperation("SELECT orID, MasterFID FROM DS_Orders "
                + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) ",
                clientID, docType,
                14, 13);

        if (masterFID != -1) {
            dbo.addText(" AND MasterFID = ? ", masterFID);
        }
        if (atDate != null) {
            dbo.addText(" AND CAST((DS_Orders.orDate - ? + 1) as INT) = 1 ", atDate);
        }
        dbo.addText(" ORDER BY orDate DESC ");
        return dbo;
    }

    public static DbOperation getPreviousDocumentsByType(int docType, int masterFID, int clientID, int beforeDocID)
    {
        DbOperation dbo = new DbOperation("SELECT orID, MasterFID, DS_Orders.orDate FROM DS_Orders "
                        + "WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) ", clientID, docType,
                        14, 13);

        if (masterFID != -1) {
            dbo.addText(" AND MasterFID = ? ", masterFID);
        }
        // The cut-off date is the earliest orDate of beforeDocID found in DS_Orders or
        // temp_DS_Orders, so a document kept only in the temporary table still works. Both lookups
        // match orID alone, and beforeDocID of 0 or less adds no bound.
        if (beforeDocID > 0)
            {
                String template = " AND DS_Orders.orDate < (select MIN(orDate) from (select orDate from DS_Orders where orID = ? UNION select orDate from temp_DS_Orders where orID = ?))";
            dbo.addText(template, beforeDocID, beforeDocID);
        }
        dbo.addText(" ORDER BY orDate DESC ");
        return dbo;
    }

    public static DbOperation getObjectsWithAttrValueID(int attrValueID){
        // Returns the dictionary and id of every object carrying this value, excluding states 14
        // and 13.
        String sql = " SELECT " +
                        "DS_ObjectsAttributes.DictID, " +
                        "DS_ObjectsAttributes.ID "+
                        " FROM DS_ObjectsAttributes "+
                        " WHERE AttrValueID = ?"+
                        " AND State NOT IN (?, ?)";

        Object args[] = {attrValueID,
                        14,
                        13};

        return new DbOperation(sql,args);
    }

    public static DbOperation getAgentVanWarehouse(int agentMasterFID) {
        // Both public methods pass an owner id through to getWarehouses. The no-argument overload
        // passes 0, which filters on fhID = 0.
        return getWarehouses(agentMasterFID);
    }

    public static DbOperation getWarehouses() {
        return getWarehouses(0);
    }

    private static DbOperation getWarehouses(int idOwner) {
        // Only an idOwner of -1 drops the fhID filter; every other value, including 0, is matched
        // exactly.
        DbOperation o = new DbOperation("SELECT " +
                " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, " +
                " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, " +
                " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, " +
                " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId " +
                "FROM DS_FACES " +
                "WHERE fType = ? AND fActiveFlag = 1",
                6);
        if(idOwner != -1)
            o.addText(" AND fhID = ? ", idOwner);
        return o;
    }

    public static DbOperation getTradeConditions(int orderType){
        // A rule is active when BeginDate <= now < EndDate. The current time is read twice, once
        // per bound.
        return new DbOperation("SELECT " +
                                "\tDS_SalesRules.ID, " +
                                "\tDS_SalesRules.Comment, " +
                                "\tDS_SalesRules.Priority, " +
                                " DS_SalesRules.Flags " +
                               "FROM DS_SalesRules " +
                               "WHERE TypeID = ? " +
                               "AND BeginDate <= ? " +
                               "AND EndDate > ? " +
                               "ORDER BY Priority DESC",
                orderType,
                DateUtil.now(),
                DateUtil.now());
    }

    public static DbOperation getPrintFormTypesFor(int reportID){
        // получаем все значения атрибутов для заданного отчета
        return new DbOperation("SELECT " +
                               " ObjDictID, " +
                               " ObjID, " +
                               " ValueMin, " +
                               " ValueMax, " +
                               " ValueDefault, " +
                               " DS_Attributes.AttrShortName AS PropertyName " +
                               "FROM DS_SalesRulesObjects " +
                               "INNER JOIN DS_Attributes ON " +
                               "DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID " +
                               "WHERE RuleID = ? " +
                               "AND ObjDictID = ?",
                reportID,
                10);
    }

    public static DbOperation getPrintFormPropertiesFor(int reportID){
        // здесь получаем все значения печатной формы
        return new DbOperation("SELECT " +
                " ObjDictID, " +
                " ObjID, " +
                " ValueMin, " +
                " ValueMax, " +
                " ValueDefault, " +
                " CASE ObjDictID " +
                "  WHEN 5 THEN DS_AttributesValues.AttrValueShortName " +
                "  WHEN 10 THEN DS_Attributes.AttrShortName " +
                " END AS PropertyName " +
                "FROM DS_SalesRulesObjects " +
                "LEFT JOIN " +
                "( " +
                "\tSELECT " +
                "\t\tRuleID AS srID, " +
                "\t\tObjID AS ID " +
                "\tFROM DS_SalesRulesObjects " +
                "\tINNER JOIN DS_Attributes ON " +
                "DS_Attributes.AttrId = DS_SalesRulesObjects.ObjID " +
                "\tWHERE RuleId = ? AND ObjDictId = ? " +
                ") AS PrintFormType ON " +
                "PrintFormType.srID = RuleID " +
                "LEFT JOIN DS_AttributesValues ON " +
                "\tDS_AttributesValues.AttrID = PrintFormType.ID AND " +
                "\tDS_AttributesValues.AttrValueID = DS_SalesRulesObjects.ObjID " +
                "LEFT JOIN DS_Attributes ON " +
                "\tDS_Attributes.AttrID = DS_SalesRulesObjects.ObjID " +
                "WHERE RuleID = ? " +
                "ORDER BY ObjDictID DESC",
                reportID,
                10,
                reportID);
    }

    public static DbOperation getPrintFormTemplate(int typeID, int idPrintFormKind){
        // Both values are bound, so the template is chosen by the exact attribute and value pair.
        return new DbOperation("SELECT FormTemplate FROM DS_PrintForms WHERE AttrId = ? AND AttrValueID = ?", typeID, idPrintFormKind);
    }

    /**
     * Список доступных печатных форм, для которых нет правила продаж заданного типа.
     */
    public static DbOperation getAvailablePrintForms(final int typeID) {
        // sro10 finds rule objects naming the form's attribute, sro5 requires the same rule to
        // also name its value, and sr requires that rule to be of typeID. HAVING count(sr.id) = 0
        // keeps forms with no such rule. Only values with SystemFlag 0 are listed.
        return new DbOperation(
        "SELECT  DS_AttributesValues.AttrID,  DS_Attributes.AttrShortName,  DS_AttributesValues.AttrValueID,  DS_AttributesValues.AttrValueShortName,  count(sr.id) FROM DS_AttributesValues INNER JOIN DS_PrintForms ON  DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND  DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID left join ds_salesrulesobjects as sro10 on sro10.objdictid = ? and sro10.objid = DS_AttributesValues.AttrID left join ds_salesrulesobjects as sro5 on sro5.objdictid = ? and sro5.objid = DS_AttributesValues.AttrValueID and sro5.ruleid = sro10.ruleid left join ds_salesrules as sr on sr.id = sro5.ruleid and sr.typeid = ? INNER JOIN DS_Attributes ON DS_AttributesValues.AttrID = DS_Attributes.AttrID WHERE DS_AttributesValues.SystemFlag = 0 group by DS_AttributesValues.AttrID, DS_Attributes.AttrShortName, DS_AttributesValues.AttrValueID, DS_AttributesValues.AttrValueShortName having count(sr.id) = 0 ", 10, 5, typeID);
    }

    public static DbOperation getPaymentFor(int nInvoiceDocID,
            int nInvoiceMasterFID) {
        // A payment is a type 56 document whose MasterOrderID and MasterDocMasterFID point at the
        // invoice and whose state is 7, 5 or 15.
        return new DbOperation(
                "SELECT orID, MasterFID FROM DS_Orders WHERE ordType = ? " +
                "AND MasterOrderID = ? " +
                "AND MasterDocMasterFID = ? " +
                "AND fState IN (?, ?, ?)",
                56, nInvoiceDocID, nInvoiceMasterFID,
                7, 5, 15);
    }

    public static DbOperation getLoadedPrintForms() {
        // Lists the print forms present in DS_PrintForms whose value has SystemFlag 0, with the
        // short names of the attribute and the value.
        return new DbOperation(
                "SELECT DS_PrintForms.AttrID, DS_Attributes.AttrShortName, DS_PrintForms.AttrValueID, " +
                        "DS_AttributesValues.AttrValueShortName " +
                        "FROM DS_PrintForms INNER JOIN DS_Attributes ON " +
                        " DS_PrintForms.AttrID = DS_Attributes.AttrID " +
                        "INNER JOIN DS_AttributesValues ON " +
                        " DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
                        " DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
                        "WHERE DS_AttributesValues.SystemFlag = 0 ");
    }

    public static DbOperation getPrintFormKindsForType(int id) {
        // The aliases match the names used by getPrintFormTypesFor, with ObjDictID fixed at 5 and
        // zero limits, but the column order differs, so readers must go by name.
        return new DbOperation(
                "SELECT DS_PrintForms.AttrValueID AS ObjID, 5 AS ObjDictID, DS_AttributesValues.AttrValueShortName AS PropertyName, " +
                        "0.0 AS ValueMin, 0.0 AS ValueMax, 0.0 AS ValueDefault " +
                        "FROM DS_PrintForms INNER JOIN DS_Attributes ON " +
                        " DS_PrintForms.AttrID = DS_Attributes.AttrID " +
                        "INNER JOIN DS_AttributesValues ON " +
                        " DS_PrintForms.AttrID = DS_AttributesValues.AttrID AND " +
                        " DS_PrintForms.AttrValueID = DS_AttributesValues.AttrValueID " +
                        "WHERE DS_PrintForms.AttrID = ? " +
                        "AND DS_AttributesValues.SystemFlag = 0 ", id);
    }

    /**
     * Количество товара itemCode в заказах клиента по последним maxRowCount посещениям агента,
     * с группировкой по дате посещения.
     */
    public static DbOperation getLastOrderAmounts(final int clientCode, final int masterFID, final int itemCode, final int maxRowCount, final boolean orderByAscending, final boolean excludeToday){
        // The Visits subquery takes the maxRowCount latest visits of the client for this master;
        // maxRowCount is written into LIMIT as text. When excludeToday is false the bound value is
        // 0, so the <> 0 test only drops visits whose vDate is within one day of zero, which for
        // dates held as day numbers drops nothing. Orders of type 0 on each visit day, in states
        // other than 8, 2 and 13, are summed for itemCode.
        DbOperation dbo = new DbOperation(
            " SELECT Visits.vDate, SUM(DS_Orders_Items.Amount) AS Amount, count(DS_Orders.orId) AS OrderCount " +
            " FROM (SELECT vDate, fid, masterfid FROM DS_merPointsVisits " +
            "WHERE   DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? AND (CAST((vDate - ? ) AS INT) <> 0) " +
            " ORDER BY DS_merPointsVisits.vDate DESC LIMIT " +
            maxRowCount +
            " ) AS Visits LEFT JOIN DS_Orders ON " +
            " DS_Orders.fid2 = Visits.fid AND DS_Orders.masterfid = Visits.masterfid AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?, ?) AND CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 " +
            " LEFT JOIN DS_Orders_Items ON " +
            " DS_Orders.orId = DS_Orders_Items.orId AND DS_Orders.masterFId = DS_Orders_Items.masterFId AND DS_Orders_Items.iid = ? " +
            " GROUP BY Visits.vDate ORDER BY Visits.vDate " +
            (orderByAscending ? "ASC" : "DESC"),
                clientCode,masterFID,excludeToday?DateUtil.nowDate():0,
                0,8, 2, 13, itemCode
                );
        return dbo;
    }

    public static DbOperation getLastOrderAmountsDoc(final int clientCode, final int masterFID, final int itemCode, final int maxRowCount, final boolean orderByAscending, final boolean excludeToday){
        // Because the WHERE tests DS_Orders_Items.iID, an order with no line for the item yields
        // no row. LIMIT is bound here rather than concatenated, and the date test uses 0 in the
        // same way when today is not excluded.
        DbOperation dbo = new DbOperation("SELECT DS_Orders.orID, SUM(DS_Orders_Items.Amount) AS Amount "
        + "FROM DS_Orders LEFT JOIN DS_Orders_Items ON DS_Orders.orId = "
        +"DS_Orders_Items.orId AND DS_Orders.masterFID = DS_Orders_Items.masterFID "
        + "WHERE DS_Orders.fid2 = ? AND DS_Orders.masterFID = ? AND DS_Orders_Items.iID = ? AND (CAST((DS_Orders.orDate - ?) AS INT) <> 0) AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?, ?) "
        + "GROUP BY DS_Orders.orID ORDER BY DS_Orders.orDate "+(orderByAscending ? "ASC" : "DESC")+" LIMIT ?;",
                clientCode,masterFID,itemCode,excludeToday?DateUtil.nowDate():0,0,8,2,13,
                maxRowCount);
        return dbo;
    }

    public static DbOperation getDistAmounts(int fid,
                                             int masterFid,
                                             int itemId,
                                             int amountAttr,
                                             int availabilityAttr,
                                             int enumerableAttr,
                                             int visitCount,
                                             boolean isAsc,
                                             boolean excludeToday) {
        // The visits subquery works as in getLastOrderAmounts. Each visit day is joined to type
        // 201 documents in states other than 14 and 13, and then to three separate attribute rows
        // for itemId in dictionary 1: amount, availability and the enumerable value. Enumerable is
        // the SystemFlag of the value chosen.
        String query = " SELECT vDate,"
                + " Amount.AttrText AS Amount, Availability.AttrText AS Availability ,"
                + " count(DS_Orders.orId) AS OrderCount,"
                + " AttrValues.SystemFlag AS Enumerable "

                + " FROM "
                + " (SELECT vDate, fid, masterfid "
                + " FROM DS_merPointsVisits "
                + " WHERE DS_merPointsVisits.fid = ? AND DS_merPointsVisits.masterFID = ? "
                + " AND (CAST((vDate - ?) AS INT) <> 0) "
                + " ORDER BY DS_merPointsVisits.vDate DESC LIMIT " + visitCount + " ) AS Visits "

                + " LEFT JOIN DS_Orders "
                + " ON DS_Orders.fid2 = Visits.fid AND "
                + " DS_Orders.masterfid = Visits.masterfid AND "
                + " DS_Orders.ordType = ? AND "
                + " DS_Orders.fState NOT IN (?, ?) AND "
                + " CAST((DS_orders.ordate - Visits.vDate + 1) AS INT) = 1 "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Amount ON "
                + " Amount.orID = DS_Orders.orID AND "
                + " Amount.masterFID = DS_Orders.masterFID AND "
                + " Amount.DictID = ? AND "
                + " Amount.ID = ? AND "
                + " Amount.AttrID = ? "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Availability ON "
                + " Availability.orID = DS_Orders.orID AND "
                + " Availability.masterFID = DS_Orders.masterFID AND "
                + " Availability.DictID = ? AND "
                + " Availability.ID =  ? AND "
                + " Availability.AttrID = ? "

                + " LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable "
                + " ON  Enumerable.orID = DS_Orders.orID "
                + " AND  Enumerable.masterFID = DS_Orders.masterFID AND  Enumerable.DictID = ? "
                + " AND  Enumerable.ID =  ? AND  Enumerable.AttrID = ? "
                + " LEFT JOIN DS_AttributesValues AttrValues ON AttrValues.AttrID = Enumerable.AttrID "
                + " AND AttrValues.AttrValueID = Enumerable.AttrValueID "

                + " GROUP BY vDate "
                + " ORDER BY vDate " + (isAsc ? "ASC" : "DESC");

        // 0 stands in for today when today is not excluded. As above, it then excludes only days
        // within one day of zero.
        Object todayDate = excludeToday ? DateUtil.nowDate() : Integer.valueOf(0);

        DbOperation operation = new DbOperation(query,
                fid,
                masterFid,
                todayDate,
                201,
                14,
                13,
                1, itemId, amountAttr,
                1, itemId, availabilityAttr,
                1, itemId, enumerableAttr);

        return operation;
    }

    public static DbOperation getDistAmountsDoc(int fid,
                                             int masterFid,
                                             int itemId,
                                             int amountAttr,
                                             int availabilityAttr,
                                             int enumerableAttr,
                                             int docCount,
                                             boolean isAsc,
                                             boolean excludeToday) {
        // The same three attribute joins as getDistAmounts, applied to documents rather than
        // visits. Values follow the text order: the nine join values first, then the date, client,
        // master, type 201, the two states and the row limit.
        String query =
                "SELECT DS_Orders.orID, "
                + "Amount.AttrText AS Amount, "
                + "Availability.AttrText AS Availability, "
                + "AttrValues.SystemFlag AS Enumerable "
                + "FROM DS_Orders "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Amount "
                + "ON Amount.orID = DS_Orders.orID AND "
                + "Amount.masterFID = DS_Orders.masterFID AND "
                + "Amount.DictID = ? AND "
                + "Amount.ID = ? AND "
                + "Amount.AttrID = ? "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Availability "
                + "ON Availability.orID = DS_Orders.orID AND "
                + "Availability.masterFID = DS_Orders.masterFID AND "
                + "Availability.DictID = ? AND "
                + "Availability.ID = ? AND "
                + "Availability.AttrID = ? "
                + "LEFT JOIN DS_Orders_Objects_Attributes AS Enumerable "
                + "ON  Enumerable.orID = DS_Orders.orID AND "
                + " Enumerable.masterFID = DS_Orders.masterFID AND "
                + " Enumerable.DictID = ? AND "
                + " Enumerable.ID = ? AND Enumerable.AttrID = ? "
                + "LEFT JOIN DS_AttributesValues AttrValues "
                + "ON AttrValues.AttrID = Enumerable.AttrID AND "
                + "AttrValues.AttrValueID = Enumerable.AttrValueID "
                + "WHERE (CAST((orDate - ?) AS INT) <> 0) AND DS_Orders.fid2 = ? "
                + "AND DS_Orders.masterFID = ? AND DS_Orders.ordType = ? "
                + "AND DS_Orders.fState NOT IN (?, ?) "
                + "GROUP BY DS_Orders.orID ORDER BY DS_Orders.orDate "
                + (isAsc ? "ASC" : "DESC")
                + " LIMIT ?;";

        Object todayDate = excludeToday ? DateUtil.nowDate() : Integer.valueOf(0);

        DbOperation operation = new DbOperation(query,
                1, itemId, amountAttr,
                1, itemId, availabilityAttr,
                1, itemId, enumerableAttr,
                todayDate,
                fid,
                masterFid,
                201,
                14,
                13,
                docCount);
        return operation;
    }

    public static DbOperation getItemsForRecommendedOneAndAHalf(int masterFid, int fid,
            String userCountDistributionLogicAttrs) {
        // Like the type 9 query, but limited to dictionary 1. userCountDistributionLogicAttrs is
        // inserted as raw text into the IN list, so it must be a ready comma-separated list of
        // ids.
        String query1 = "SELECT "
                + " DS_FacesItems.dictID AS DictID, "
                + " DS_FacesItems.ID AS ID, "
                + " DS_FacesItems.iAmount AS Amount, "
                + " DS_FacesItems.ParaText AS Text, "
                + " DS_FacesItems.iPrice AS Price, "
                + " Results.Value AS Stock"
                + " FROM DS_FacesItems "
                + " LEFT JOIN ("
                + "   SELECT"
                + "      docs.fid2 AS ClientID, "
                + "    items.DictId AS DictID, "
                + "    items.Id AS ItemID, "
                + "    SUM(CAST(items.AttrText AS REAL)) AS Value "
                + "    FROM DS_Orders AS docs "
                + "  INNER JOIN DS_Orders_Objects_Attributes AS items "
                + "     ON docs.masterFID = items.MasterFID "
                + "     AND docs.masterFID = ? "
                + "     AND docs.orId = items.orID "
                + "     AND CAST((docs.orDate - ? + 1) AS INTEGER) = 1  "
                + "     AND docs.fID2 = ? "
                + "     AND items.AttrId IN( "
                + userCountDistributionLogicAttrs + ") "
                + "     AND docs.fState NOT IN (?, ?) GROUP BY Id "
                + ") AS Results ON"
                + " DS_FacesItems.fID = Results.ClientID AND"
                + " DS_FacesItems.DictID = Results.DictID AND"
                + " DS_FacesItems.ID = Results.ItemID"
                + " WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?"
                + " ORDER BY DS_FacesItems.DictID, DS_FacesItems.ID ";

        DbOperation dbo = new DbOperation(query1,
                masterFid,
                DateUtil.nowDate(),
                fid,
                14,
                13,
                fid, 1);
        return dbo;
    }
    public static DbOperation getDocumentItems(int docTypeId, int fid, int doclayoutId, Integer[] docLayoutIds) {
        // document layout data
        DbOperation o = new DbOperation(
                "SELECT DS_ObjectsAttributes.DictID, DS_ObjectsAttributes.ID FROM DS_ObjectsAttributes " +
                        "INNER JOIN DS_merObjects ON DS_merObjects.DictID = DS_ObjectsAttributes.DictID and DS_merObjects.ID = DS_ObjectsAttributes.ID " +
                        "WHERE DS_merObjects.merTypeID = ? AND AttrID = ?",
                docTypeId, doclayoutId
        );
        o.addIn("AND AttrValueID", docLayoutIds);
        o.addText("AND State NOT IN (?, ?) ", 14, 13);

        // user document layout data
        if (fid != -1) {
            // The UNION adds every object on the client's newest type 105 document in state 15,
            // with no attribute or layout filter on that branch.
            o.addText(
                    " UNION SELECT Attr.dictId, Attr.id FROM ( " +
                            "SELECT orID, MasterFID FROM DS_Orders " +
                            "WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ?  " +
                            "AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 " +
                            ") AS Orders INNER JOIN DS_Orders_Objects_Attributes AS Attr  " +
                            "ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID",
                    105,
                    15,
                    fid);
        }
        return o;
    }
    /**
     * Возвращает суммы по товарам из документов, ссылающихся на данную расходную накладную.
     *
     * @param masterInvoiceId номер расходной накладной
     * @param masterInvoiceAgentId номер агента, к которому привязана накладная
     * @param docOrdTypeId номер редактируемого документа (0 - документ не исключается)
     * @param docMasterFid номер агента, к которому привязан редактируемый документ
     * @return операция выборки пар [товар, сумма количеств]
     */
    public static DbOperation getAmountsForMoneyback(int masterInvoiceId, int masterInvoiceAgentId,
                                                     int docOrdTypeId, int docMasterFid) {
        // Sums item amounts over type 12 documents in states 5, 15 or 7 that point at the invoice
        // through MasterOrderID and MasterDocMasterfID, grouped by item.
        DbOperation q = new DbOperation(

                "SELECT DS_Orders_Items.iID, SUM(DS_Orders_Items.Amount) " +
                        "FROM DS_Orders_Items INNER JOIN DS_Orders ON DS_Orders_Items.orID = DS_Orders.orID AND " +
                        "DS_Orders_Items.MasterFID = DS_Orders.MasterFID WHERE DS_Orders.OrdType = ? " +
                        "AND DS_Orders.fState IN (?, ?, ?) " +
                        "AND DS_Orders.MasterOrderID = ? AND DS_Orders.MasterDocMasterfID = ? ",

                12,
                5, 15, 7,
                masterInvoiceId, masterInvoiceAgentId
        );

        // A non-zero value excludes one document: docOrdTypeId is compared with orID and
        // docMasterFid with MasterFID.
        if (docOrdTypeId != 0) {
            q.addText(
                    "AND NOT (DS_Orders.orID = ? AND DS_Orders.MasterFID = ?) ",
                    docOrdTypeId, docMasterFid
            );
        }

        q.addText("GROUP BY DS_Orders_Items.iID");

        return q;
    }

    public static DbOperation getMerchReqObjectsAttributesValues(
            int docLayoutObjectTypeId) {
        // Reads the text of attribute 1128 for the layout object in dictionary 9. Zero rows means
        // the attribute is not set.
        String sql = "SELECT AttrText FROM DS_ObjectsAttributes WHERE " +
                "AttrID = ? AND DictID = ? AND ID = ?";
        Object[] args = {
                1128,
                9,
                docLayoutObjectTypeId};
        return new DbOperation(sql, args);
    }

    public static DbOperation getAttrIdByAttrValueId(int attrButtonId) {
        // Looks the attribute up from the value id alone; if several attributes share that value
        // id, each one is returned.
        return new DbOperation(
                "SELECT AttrID FROM DS_AttributesValues WHERE AttrValueID=?",
                attrButtonId);
    }

    public static DbOperation getDuplicatesProducts() {
        // Finds dictionary 1 ids that appear more than once in tree 1, using the cnt alias in
        // HAVING, together with the number of times each appears.
        String sql = " SELECT id, count(id) AS cnt "
                + " FROM ds_forest WHERE treeid = 1 AND dictid = ? "
                + " GROUP BY id "
                + " HAVING cnt > 1 ";
        Object[] args = {1};
        return new DbOperation (sql, args);
    }
    public static DbOperation getModules() {
        // Lists the values of attribute 1367, ordered by ascending SystemFlag, with AttrValueId
        // returned as Mask.
        DbOperation operation = new DbOperation(
                " SELECT AttrValueId as Mask, AttrValueName as Name "
                        + " FROM ds_attributesvalues "
                        + " WHERE AttrId = ? ORDER BY SystemFlag ASC",
                1367);

        return operation;
    }
    public static DbOperation getMerchAttributesForDocType(int docType) {

        // The bare "& ?" relies on SQLite treating any nonzero result as true, which amounts to
        // requiring flag bit 65536. Rows are sorted by Sort and then by name.
        DbOperation operation = new DbOperation(
                " SELECT DS_Attributes.AttrID, DS_Attributes.AttrName, DS_Attributes.AttrTypeID "
                        + "FROM DS_Attributes "
                        + "INNER JOIN DS_DocTypesAttributes "
                        + "ON DS_DocTypesAttributes.AttrID = DS_Attributes.attrID "
                        + "WHERE DS_DocTypesAttributes.DocTypeID = ? "
                        + "AND DS_Attributes.AttrSystemFlag & ? "
                        + "ORDER BY DS_Attributes.Sort, DS_Attributes.attrName",
                docType,
                65536);

        return operation;
    }
    public static DbOperation getObjectsAttributes (
            int agentID,
            int masterFID,
            int orderType,
            int objectID) {

        // Values bind in text order: agentID is matched against fID2, masterFID against MasterFID,
        // then the order type and the object id. Rows come newest first.
        DbOperation operation = new DbOperation(
                "SELECT DS_Orders.orID, DS_Orders.orDate, DS_Orders_Objects_Attributes.dictID, "
                        + "DS_Orders_Objects_Attributes.id, DS_Orders_Objects_Attributes.attrID, "
                        + "DS_Orders_Objects_Attributes.AttrText FROM DS_Orders_Objects_Attributes "
                        + "INNER JOIN DS_Attributes ON DS_Orders_Objects_Attributes.AttrID = DS_Attributes.AttrID "
                        + "INNER JOIN DS_Orders ON DS_Orders_Objects_Attributes.orID = DS_Orders.orID AND "
                        + "DS_Orders_Objects_Attributes.masterFID = DS_Orders.MasterFID "
                        + "WHERE DS_Orders.fID2 = ? AND DS_Orders.MasterFID = ? AND "
                        + "DS_Orders.OrdType = ? AND DS_Orders_Objects_Attributes.id = ? "
                        + "ORDER BY DS_Orders.orDate DESC",
                agentID,
                masterFID,
                orderType,
                objectID);

        return operation;
    }
    /**
     * Получение задач в указанном диапазоне дат и при первоначальной загрузке получим полный список
     * - filterBegin, filterEnd = null
     * - filterClientID = -1
     *
     * @param filterBegin начальная дата диапазона
     * @param filterEnd конечная дата диапазона
     * @param filterClientId id клиента, если не фильтруем по клиентам = -1
     * @param eventStateFilter статус задачи, если не фильтруем по статусам = -1
     */
    public static DbOperation getEvents(Date filterBegin, Date filterEnd,
                                        int filterClientId, int eventStateFilter) {
        DbOperation o = new DbOperation(
                "SELECT * FROM DS_Events "
                        + "LEFT JOIN DS_EventsCalendar ON "
                        + "DS_Events.EvId = DS_EventsCalendar.EvId AND "
                        + "DS_Events.MasterFid = DS_EventsCalendar.MasterFid "
                        + "WHERE DS_Events.State NOT IN (?, ?) ",
                13,
                14
        );

        // фильтруем по клиенту
        if (filterClientId != -1) {
            o.addText("AND EvClientID = ? ",
                    filterClientId);
        }
        // фильтруем по статусу
        if (eventStateFilter != -1) {
            o.addText("AND EvStatus = ? ",
                    eventStateFilter);
        }

        // Both dates must be given for the range to apply. An event overlaps when it starts in the
        // range, ends in the range, or starts before and ends after. For example, with the range
        // 10 to 20, an event from 5 to 25 matches only the third test, and one from 5 to 8 matches
        // none.
        if (filterBegin != null && filterEnd != null) {
            // условие выборки
            // (начало в диапазоне) или (окончание в диапазоне) или (начало меньше диапазона и окончание больше диапазона)
            o.addText("AND (");
            o.addText("(EvBeginDate >= ? AND EvBeginDate <= ?) OR ", filterBegin, filterEnd);
            o.addText("(EvEndDate >= ? AND EvEndDate <= ?) OR ", filterBegin, filterEnd);
            o.addText("(EvBeginDate <= ? AND EvEndDate >= ?)", filterBegin, filterEnd);
            o.addText(")");
        }
        return o;
    }
    /**
     * Расчет суммы платежей.<br>
     * Флаг useOrders определяет, использовать ли документы вида 0
     */
    public static DbOperation getPersonsPaymentSums(int personId, boolean useOrders,
            int aggregationType, int debtType) {
        // aggregationType chooses the grouping column: 0 the client fID2, 1 the owner fhID from
        // DS_Faces, 2 the fjpID column. The same column is used in the SELECT and in the GROUP BY.
        String field = null;
        switch (aggregationType) {
        case 0:
            field = "DS_Orders.fID2";
            break;
        case 1:
            field = "DS_Faces.fhID";
            break;
        case 2:
            field = "DS_Orders.fjpID";
            break;
        default:
            break;
        }
        DbOperation q = new DbOperation(String.format(
                "SELECT %s AS fid, ", field));
        q.addText(
                " SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles "
                        + "ELSE DS_Orders.orSumRoubles END) FROM DS_Orders ",
                56);
        // Only grouping by owner needs DS_Faces, since fhID is stored there.
        if (aggregationType == 1) {
            q.addText(" INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ");
        }
        // useOrders also counts types 0 and 15 whose payment type has ptType other than 0; the
        // LEFT JOIN keeps documents whose payment type is missing from DS_PaymentTypes. Type 56 is
        // still negated in the sum.
        if (useOrders) {
            q.addText(
                    " LEFT JOIN DS_PaymentTypes on DS_Orders.ptID = DS_PaymentTypes.ptID "
                            + " WHERE (DS_Orders.ordType IN (?, ?) OR (DS_Orders.ordType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
                    56, 1, 0,
                    15, 0);
        } else {
            q.addText("WHERE DS_Orders.ordType IN (?, ?) ", 56, 1);
        }
        // debtType uses the same state rules as getPaymentsSum, and any other value adds no state
        // filter. The master filter and the GROUP BY are appended afterwards in every case.
        switch (debtType) {
        case 0:
            q.addText("AND DS_Orders.fstate = ? ", 7);
            break;
        case 1:
            q.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' "
                            + "OR DS_Orders.DocID IS NULL) ",
                    5, 7, 15);
            break;
        case 2:
            q.addText(
                    "AND DS_Orders.fstate in (?, ?, ?) "
                            + "AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",
                    5, 7, 15, DateUtil.nowDate());
            break;
        }
        q.addText(" AND DS_Orders.MasterFID = ? ", personId);

        q.addText(String.format("GROUP BY %s", field));
        return q;
    }

    public static DbOperation getEventAttributeValues(int attrId) {
        return new DbOperation(
                "SELECT AttrID, AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ?",
                attrId);
    }
    public static DbOperation getEventResponsiblePersons() {
        // Lists active faces of type 4, with the same columns in the same order as the other
        // DS_FACES queries here.
        String query =
                "SELECT "
                        + " DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, "
                        + "DS_FACES.fJPFlag, DS_FACES.fType, DS_FACES.fName, DS_FACES.fShortName, "
                        + "DS_FACES.fComment, "
                        + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                        + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId "
                        + "FROM DS_FACES WHERE DS_Faces.fType = ? AND DS_Faces.fActiveFlag = 1";
        return new DbOperation(query, 4);
    }
    public static Object getUnfulfilledTasksCount(int clientId, int agentId) {
        // Returns a DbOperation although the declared type is Object, so callers must cast. It
        // counts events for the client whose status is not 269002 and whose MasterFID is a face of
        // type 12, 13 or 14 or the agent itself.
        String query = "SELECT COUNT(*) FROM DS_Events "
                + "WHERE evClientID = ? AND evStatus <> ? "
                + "AND MasterFID IN ( "
                + "SELECT fid FROM DS_Faces WHERE fType IN (12, 13, 14) OR Fid = ?"
                + ")";
        return new DbOperation(
                query,
                clientId, 269002, agentId
        );
    }
    /**
     * Возврат списка id продуктов
     *
     * @param barcodes список штрихкодов
     * @return операция на получение данных
     */
    public static DbOperation getProducts(ArrayList<String> barcodes) {
        DbOperation operation = new DbOperation(
                "SELECT id FROM ds_objectsattributes ");

        operation.addText(" WHERE attrid=? ", 563);

        // A null or empty list adds no barcode filter, so every object with attribute 563 is
        // returned.
        if (barcodes != null && barcodes.size() > 0) {
            operation.addIn(" AND AttrText ", barcodes);
        }

        return operation;
    }
    /**
     * Получение Guid продукта по баркоду
     *
     * @param barcodes - массив Баркодов
     */
    public static DbOperation getNodeGuidsByBarcode(ArrayList<String> barcodes) {
        DbOperation operation = new DbOperation("SELECT DS_Forest.guid "
                + "FROM ds_objectsattributes INNER JOIN ds_forest "
                + "ON DS_Forest.DictID = ds_objectsattributes.DictID "
                + "AND DS_Forest.ID = ds_objectsattributes.ID WHERE DS_Forest.TreeID = ?  "
                + "AND ds_objectsattributes.AttrID = ? ",
            1,
            563
        );
        // barcodes must not be null, since isEmpty is called on it. An empty list returns the
        // nodes of every object that has attribute 563.
        if (!barcodes.isEmpty()) {
            operation.addIn(" AND AttrText ", barcodes);
        }
        return operation;
    }

    public static DbOperation getProductSalesReport(Date begin, Date end,
            int mfid, int iid) {
        // Sell sums the amounts of types 1, 224 and 223. Reload adds the amounts of types 71, 80
        // and 74 and subtracts those of 72, 73 and 75. The range is begin <= orDate < end + 1. For
        // example, 10 units loaded by type 71 and 4 returned by type 72 give a Reload of 6.
        String sql = "SELECT DS_ORDERS_ITEMS.iID, SUM(CASE WHEN DS_ORDERS.OrdType IN "
                + "(?, ?, ?) THEN DS_ORDERS_ITEMS.Amount ELSE 0 END) AS Sell, "
                + " (CASE WHEN DS_Items_Amounts.VanAmount IS NULL THEN 0 ELSE DS_Items_Amounts.VanAmount END) AS CurrentRest, "
                + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount "
                + " WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN -DS_ORDERS_ITEMS.Amount "
                + "ELSE 0 END\t) "
                + " AS Reload, DS_ITypes.itName, DS_ITEMS.iName, DS_ITEMS.iIDText "
                + "FROM DS_ORDERS_ITEMS "
                + " INNER JOIN DS_Items ON DS_Items.iID = DS_Orders_Items.iID "
                + "LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iID = DS_ORDERS_ITEMS.iID "
                + " LEFT JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "
                + " LEFT JOIN DS_ITypes ON DS_ITypes.itID = DS_Items.itID "
                + "WHERE DS_ORDERS.fState NOT IN (?, ?, ?) AND "
                + " DS_ORDERS.OrdType IN (?, ?, ?, ?, ?, ?, ?, ?, ?) AND "
                + " DS_ORDERS.MasterFID = ? AND "
                + " (DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < (? + 1)) ";
        DbOperation dbo = new DbOperation(sql,
                1, 224, 223, // Продано
                71, 80, 74, 72, 73, 75, // Загрузка / выгрузка
                8, 13, 14, // где
                1, 224, 71, 80, 74, 72, 73, 75, 223,
                mfid,
                begin, end
        );

        if (iid != -1) {
            dbo.addText(" AND DS_ORDERS_ITEMS.iID = ? ", iid);
        }

        dbo.addText(" GROUP BY DS_ORDERS_ITEMS.iID  ORDER BY DS_ITEMS.iName ASC ");

        return dbo;
    }
    public static DbOperation getAgentCashReport(int agentId, Date date) {
        // Sums the type 56 documents of the agent on the given day, excluding states 8, 13 and 14.
        // It returns NULL when there are none.
        String sql = "SELECT  SUM(DS_ORDERS.orSumRoubles) FROM DS_ORDERS WHERE "
                + " CAST((orDate - ? + 1) AS INTEGER) = 1 AND OrdType = ?  "
                + "AND fState NOT IN (?,?,?) "
                + "AND MasterFId= ?";
        Object[] args = {
                date,
                56,
                8,
                13,
                14,
                agentId
        };

        return new DbOperation(sql, args);
    }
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

		// The range is tDateFrom inclusive to tDateTo exclusive, then three states, two types and
		// the unit levels 1, 2 and 3. For example, 100 units of an item whose level 2 rate is 12
		// contribute 8.33 to unit2.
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

	public static DbOperation getRegistryReportData(Date tDateFrom, Date tDateTo,
			int agentId) {

		// debt shows the document sum when ptType is greater than 0, and 0.0 otherwise. The inner
		// join on payment types drops documents whose ptID is missing.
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

	public static DbOperation getPeriodPaymentSum(Date tDateFrom, Date tDateTo,
			int agentId) {
		// Sums type 56 documents of the agent in the range, excluding states 13 and 14, with the
		// start inclusive and the end exclusive.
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
		DbOperation dbo = new DbOperation(
				""
						+ "SELECT case when MasterOrders.ornumber is null then '-' else MasterOrders.ornumber end,  ds_orders.ornumber, "
						+ "DS_ORDERS.orDate, "
						+ " DS_ORDERS.fID2, DS_ORDERS.orSumRoubles,  sum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end) ");

		// With showAllPayments an extra column is inserted before ptID, so ptID shifts from
		// position 6 to 7; readers must allow for both layouts.
		if (showAllPayments) {
			dbo.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
		}

		dbo.addText(", DS_ORDERS.ptID ");

		dbo.addText("FROM DS_ORDERS "
				+ "  LEFT JOIN DS_ORDERS AS MasterOrders "
				+ " ON DS_ORDERS.MasterOrderID = MasterOrders.orID "
				+ "  AND DS_Orders.MasterDocMasterFID = MasterOrders.MasterFID "
				+ " LEFT JOIN DS_ActionLog "
				+ " ON DS_ActionLog.ActionTypeID = ? "
				+ " AND DS_ORDERS.orID = DS_ActionLog.ObjectID ",
				6);

		// Adds the matching join for each mode. The DocFirm join supplies the extra column only
		// when showAllPayments is set, and each join must come before WHERE.
		if (!showAllPayments) {
			dbo.addText("LEFT JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID "
					+ " AND ( DS_PaymentTypes.ptType <> 0 OR ( DS_PaymentTypes.ptType is NULL ) ) ");
		} else {
			dbo.addText("LEFT JOIN DS_DocsAttributes "
					+ " as DocFirm ON DS_ORDERS.orID = DocFirm.DocID AND DS_ORDERS.MasterFID = DocFirm.MasterFID AND DocFirm.AttrID = ? ",
					303);
		}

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
		// The correlated subquery in the select list binds its action type 7 first, before the
		// join's 6 and the WHERE values appended below.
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

		// Keeps documents of type 1 in states 13 and 14 within the range for the agent.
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
		// Payments here are type 56 documents of the master document in any of six states, 5, 7,
		// 15, 16, 17 or 18.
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

		// extMode widens the set of types from four to seven; the rest of the filter is the same
		// in both modes.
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

		// Counts log entries of action 6 for one document, using the same type set and range as
		// getFinalReportWares.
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
		// Counts the agent's visits whose datebegin falls in the range, with the start inclusive
		// and the end exclusive.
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
		DbOperation dbo = new DbOperation(""
				+ "SELECT count(*) "
				+ "FROM DS_merPointsVisits "
				+ "WHERE DS_merPointsVisits.MasterFid = ? "
				+ "AND DS_merPointsVisits.datebegin >= ? "
				+ "AND DS_merPointsVisits.datebegin < ? ", agentID, startDate,
				afterEndDate);
		// Same as the visit count above, limited further to visits with State 666.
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
		// Takes the latest log entry of action 6 for each type 1 document dated in the range,
		// together with the document date.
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
		// Both sums are grouped per document and agent, so callers get one row per document with
		// the sum of its lines beside the stored total.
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

		// Adds the DocFirm column before FROM; its join is added after the other joins below.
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
		// Returns the object pairs whose attribute 336 value is an attribute linked to the
		// document type, together with that value.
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
		// Links price lists to a payment type through DS_Objects_PTypes rows of dictionary 12.
		DbOperation operation = new DbOperation("SELECT id FROM DS_Objects_PTypes JOIN ds_pricelists on id = plid WHERE ptid = ? and dictid = ?" , 
				paymentType, 12);
		return operation;
	}

	public static DbOperation getMainStore()
	{
		// Looks for a type 6 face whose fhID is 0 and returns only its name.
		DbOperation operation = new DbOperation("SELECT fName FROM DS_Faces WHERE fType = ? AND fhID = ?",
				6,
				0);
		return operation;
	}

	public static DbOperation getAvailableMerchDocTypes(int availabilityAttrID, int clientID, int agentID) {
		// The doc type's availability attribute value must equal the client's value, or, when the
		// client has none, the agent's. A type without the attribute is always allowed. Values:
		// the attribute, dictionary 9, the excluded states, the agent, the excluded states, the
		// client, the excluded states, flag 48 and types 0, 15, 56 and 1.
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

	/**
	 * Selects sales of given item made during the last 30 days.
	 */
	public static DbOperation getSales(int itemId, int documentType, int clientId) {

		DbOperation dbo = new DbOperation("SELECT DS_Orders.orNumber, DocTypes.DocTypeShortName, DS_Orders_Items.Amount, DS_Orders.orDate, " +
				" (CASE WHEN DS_Faces.fShortName IS NULL THEN '' ELSE DS_Faces.fShortName END) AS ClientName, DS_Orders_Items.iUnitID " +
				" FROM DS_Orders_Items " +
				" INNER JOIN DS_Orders ON DS_Orders_Items.masterFID = DS_Orders.MasterFID AND DS_Orders.orID = DS_Orders_Items.orID AND DS_Orders.orDate >= julianday('now', '-30 day')" +
				" INNER JOIN DocTypes ON DS_Orders.ordType = DocTypes.DocTypeID " +
				" LEFT JOIN DS_Faces ON DS_Faces.fID = DS_Orders.fID2 " +
				" WHERE DS_Orders_Items.iID = ? AND DS_Orders.fState NOT IN(?, ?, ?)",
				itemId, 8, 13, 14);

		// The client filter is skipped for types 71, 74, 75, 80 and 81, so for those every
		// client's sales are shown. A negative clientId also skips it.
		if (clientId > -1 && !((documentType == 71)
				|| (documentType == 74) || (documentType == 75)
				|| (documentType == 80) || (documentType == 81)))
			dbo.addText("AND DS_Orders.fID2 = ? ", clientId);

		// A documentType of -1 or less falls back to the fixed list of 13 types, which
		// getDocumentTypesSales repeats; keep the two lists in step.
		if (documentType > -1)
			dbo.addText(" AND DocTypes.DocTypeID = ? ", documentType);
		else {
			dbo.addText(" AND DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
					0, 1, 10,
					2, 72, 73,
					74, 75, 80,
					81, 224, 71,
					15);
		}

		dbo.addText("ORDER BY DS_Orders.orDate DESC, ClientName");
		return dbo;
	}

	/**
	 * Select doc types that can be shown in sales list.
	 */
	public static DbOperation getDocumentTypesSales() {
		// The same 13 types as the fallback in getSales, so the types shown in the list and the
		// types queried agree.
		DbOperation dbo = new DbOperation("SELECT DocTypeID, DocTypeName, DocTypeShortName, Direction, DocAttrFlag, DocTypeOption " +
				"FROM DocTypes WHERE DocTypes.DocTypeID IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				0, 1, 10,
				2, 72, 73,
				74, 75, 80,
				81, 224, 71,
				15);
		return dbo;
	}

	/**
	 * Selects summed amounts of items in today's orders of given types made by the agent.
	 */
	public static DbOperation getRemainderReportOrderAmounts(int doctype1,
			int doctype2, int doctype3, int agentID) {

		// Today is computed by SQLite from date('now'), which is in UTC, rather than from
		// DateUtil. The day test is the usual truncation test.
		DbOperation dbo = new DbOperation(" SELECT ds_orders_items.iid, Sum(ds_orders_items.amount)" +
				" FROM DS_ORDERS" +
				" INNER JOIN ds_orders_items ON " +
				" ds_orders_items.orId = ds_orders.orid" +
				" AND ds_orders_items.masterfid = ds_orders.masterfid" +
				" WHERE ds_orders.ordtype in (?, ?, ?) AND ds_orders.fState in (?, ?, ?)" +
				" AND CAST((ds_orders.orDate - julianday(date('now')) + 1) AS INTEGER) = 1" +
				" AND ds_orders.masterfid = ? " +
				" GROUP BY ds_orders_items.iid ",
				doctype1, doctype2, doctype3,
				7, 5,
				15, agentID);

		return dbo;
	}

	public static DbOperation getTtnReportProductsAttr(int attrID) {
		// Sums attribute attrID read as REAL over dictionary 1 objects that have a row in
		// DS_Items_Amounts. A missing text counts 0.
		DbOperation dbo = new DbOperation(" SELECT SUM(CASE WHEN oa.AttrText IS null THEN 0 ELSE CAST(oa.AttrText as REAL) END)" +
				" FROM DS_ObjectsAttributes AS oa" +
				" INNER JOIN DS_Items_Amounts as ia" +
				" ON oa.id = ia.iid WHERE oa.AttrID = ? AND oa.DictID = ? ",
				attrID, 1);
		return dbo;
	}

	/**
	 * Selects trade conditions for DS_SalesRules that attached to some document type and document attribute.
	 */
	public static DbOperation getLayoutStandardConditions(int docTypeId) {

		Date today = DateUtil.nowDate();

		// A rule qualifies when one condition of type 2830013 names the document type and another
		// of type 2830012 names an attribute linked to that type. A rule with several attribute
		// conditions gives one row each. Rules must be of type 40000113 and valid today.
		return new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DocAttrCondition.ObjID AS AttrID " +
				"FROM DS_SalesRules " +
				"INNER JOIN DS_SalesRulesConditions AS DocTypeCondition " +
				" ON DS_SalesRules.ID = DocTypeCondition.RuleID " +
				" AND DocTypeCondition.TypeID = ? " +
				" AND DocTypeCondition.ObjID = ? " +
				"INNER JOIN DS_SalesRulesConditions AS DocAttrCondition " +
				" ON DS_SalesRules.ID = DocAttrCondition.RuleID " +
				" AND DocAttrCondition.TypeID = ? " +
				"INNER JOIN DS_doctypesattributes ON " +
				" DS_doctypesattributes.docTypeID = DocTypeCondition.ObjID AND " +
				" ds_doctypesattributes.attrID = DocAttrCondition.ObjID " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"ORDER BY DS_SalesRules.Priority DESC",
				2830013, docTypeId,
				2830012,
				40000113,
				today, today);
	}

	/**
	 * Selects conditions set for given rule, except document type and document attribute ones.
	 * @param id Rule identification.
	 * @return DbOperation object
	 */
	public static DbOperation getConditionsForLayoutStandard(int id) {

		// Leaves out the two condition types already used to pick the rule. The value join applies
		// only to conditions with flag bit 1 set.
		return new DbOperation("SELECT Type, TypeID, Flags, AttrID, ObjID, Value " +
				"FROM DS_SalesRulesConditions " +
				"LEFT JOIN DS_AttributesValues " +
				"ON (Flags & ?)<>0 AND AttrValueID=ObjID " +
				"WHERE RuleID = ? AND TypeID NOT IN (?, ?) " +
				"ORDER BY Type, TypeID ",
				1, id,
				2830013, 2830012);
	}

	/**
	 * Selects conformity of quantities limits to matrix nodes (DS_SalesRulesObjects).
	 */
	public static DbOperation getLayoutStandardValues(int id) {
		// Returns all objects of the rule, with no dictionary filter.
		return new DbOperation("SELECT ObjDictID, ObjID, ValueMin, ValueMax, ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"WHERE RuleID = ?",
				id);
	}

	/**
	 * Selects discounts that attached to some discount rule.
	 */
	public static DbOperation getDiscountGroupConditions(int id) {
		// Type is a constant 0 bound as a parameter. The children are rules of type 40000071 under
		// FatherSrId that are active now, highest priority first.
		return new DbOperation("SELECT " +
				"	? AS Type, " +
				"	DS_SalesRules.ID, " +
				"	DS_SalesRules.Comment, " +
				"	DS_SalesRules.Priority " +
				"FROM DS_SalesRules " +
				"WHERE FatherSrId = ? AND TypeID = ? " +
				"AND BeginDate <= ? AND EndDate > ? " +
				"ORDER BY Priority DESC",
				0,
				id, 40000071,
				DateUtil.now(), DateUtil.now());
	}

	/**
	 * Selects promo actions.
	 */
	public static DbOperation getPromoConditions() {
		// Promo conditions are trade conditions of type 40000075, so they get the same validity
		// window and ordering.
		return getTradeConditions(40000075);
	}

	/**
	 * Returns products that could be in promo.
	 */
	public static DbOperation getPromoProducts() {
		// Returns each dictionary 1 object named by any rule of type 40000075, once, with no date
		// check.
		return new DbOperation("SELECT DISTINCT DS_SalesRulesObjects.ObjID " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? ",
				40000075, 1);
	}

	/**
	 * Amount limits of items in promo.
	 */
	public static DbOperation getPromoProductsAmounts(int id) {
		// Returns the limits for dictionary 1 objects of this one rule.
		return new DbOperation("SELECT " +
				" DS_SalesRulesObjects.ObjID, " +
				" DS_SalesRulesObjects.ValueMin, " +
				" DS_SalesRulesObjects.ValueMax, " +
				" DS_SalesRulesObjects.ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.ID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? ",
				id, 1);
	}

	/**
	 * Selects merchandises from DS_merObjects that has provided attrValue.
	 */
	public static DbOperation getProductsWithAttributeValue(int documentTypeId, int attrValueId) {
		// Keeps the document type's dictionary 1 objects that carry the given value.
		return new DbOperation("SELECT DS_merObjects.ID " +
				"FROM DS_merObjects " +
				"INNER JOIN DS_ObjectsAttributes ON " +
				"DS_ObjectsAttributes.DictID = DS_merObjects.DictID " +
				"AND DS_ObjectsAttributes.ID = DS_merObjects.ID " +
				"AND DS_ObjectsAttributes.AttrValueID = ? " +
				"WHERE DS_merObjects.merTypeID = ? " +
				"AND DS_merObjects.DictID = ? ",
				attrValueId, documentTypeId, 1);
	}

	/**
	 * Selects ids of rules with payment types restrictions.
	 */
	public static DbOperation getPaymentTypeRestrictionRules(int clientId, int ownerId,
			int jurPersonId, int agentId) {
		Date today = DateUtil.nowDate();
		// The first SELECT finds active rules of type 40000076 with a condition naming the agent,
		// client, owner or legal person. The second adds active rules with no conditions at all,
		// through COUNT = 0. UNION removes the duplicates, and the ORDER BY sorts the combined
		// result.
		return new DbOperation("SELECT " +
				"	DS_SalesRules.ID AS ID, " +
				"	DS_SalesRules.Priority AS Priority " +
				"FROM DS_SalesRules " +
				"INNER JOIN DS_SalesRulesConditions AS Conditions " +
				"	ON DS_SalesRules.ID = Conditions.RuleID " +
				"	AND Conditions.ObjID IN (?, ?, ?, ?) " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"UNION " +
				"SELECT " +
				"	DS_SalesRules.ID AS ID, " +
				"	DS_SalesRules.Priority AS Priority " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRulesConditions AS AllConditions " +
				"ON DS_SalesRules.ID = AllConditions.RuleID " +
				"WHERE DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.BeginDate <= ? " +
				"AND DS_SalesRules.EndDate > ? " +
				"GROUP BY DS_SalesRules.ID " +
				"HAVING COUNT(AllConditions.RuleID) = 0 " +
				"ORDER BY DS_SalesRules.Priority DESC ",
				agentId, clientId, ownerId, jurPersonId, 40000076,
				today, today, 40000076, today, today);
	}

	/**
	 * Selects conditions for rule used for payment types restriction.
	 */
	public static DbOperation getPaymentTypeRestrictionRuleConditions(int id,
			int clientId, int ownerId, int jurPersonId, int agentId) {
		// Leaves out the three node condition types, and every TypeID for which one of the four
		// ids already matched, so only conditions still to be checked remain. The three types and
		// the id are bound twice, once in each part.
		return new DbOperation("SELECT Type, TypeID, Flags, ObjID, Value " +
				"FROM DS_SalesRulesConditions " +
				"WHERE RuleID = ? AND TypeID NOT IN (?, ?, ?)  " +
				"AND TypeID NOT IN ( " +
				"SELECT DISTINCT TypeID FROM DS_SalesRulesConditions " +
				" WHERE RuleID = ? AND TypeID NOT IN (?, ?, ?) " +
				" AND ObjID IN (?, ?, ?, ?)) " +
				"ORDER BY Type ",
				id, 2830009,
				2830010,
				2830011,
				id, 2830009,
				2830010,
				2830011,
				clientId, ownerId, jurPersonId, agentId);
	}

	/**
	 * Selects payment types for rule that used for payment types restriction.
	 */
	public static DbOperation getPaymentTypesForRestrictionRule(int id) {
		return new DbOperation("SELECT ptID, ptName, ptType " +
				"FROM DS_SalesRulesObjects " +
				"INNER JOIN DS_SalesRules ON " +
				"DS_SalesRules.ID = DS_SalesRulesObjects.RuleID " +
				"AND DS_SalesRules.ID = ? " +
				"AND DS_SalesRulesObjects.ObjDictID = ? " +
				"INNER JOIN DS_PaymentTypes " +
				"ON DS_PaymentTypes.ptID = DS_SalesRulesObjects.ObjID ",
				id, 13);
	}

	/**
	 * Selects condition nodes (dictionary and object) of given rules.
	 */
	public static DbOperation getNodesForRestrictionRules(Collection<Integer> rulesId) {
		// The CASE turns TypeID 2830009 into dictionary 3, 2830010 into 4 and 2830011 into 1, and
		// gives NULL for any other type; the IN filter appended below prevents that. addIn
		// supplies the WHERE on the rule ids.
		DbOperation dbo = new DbOperation(
				"SELECT " +
						"CASE WHEN TypeID = ? THEN 3 ELSE " +
						"CASE WHEN TypeID = ? THEN 4 ELSE " +
						"CASE WHEN TypeID = ? THEN 1 END END " +
						"END AS DictID, ObjID " +
						"FROM DS_SalesRulesConditions ",
				2830009,
				2830010,
				2830011);

		dbo.addIn("WHERE RuleID ", rulesId);
		dbo.addText(" AND TypeID IN (?, ?, ? )",
				2830009,
				2830010,
				2830011);
		return dbo;
	}

	/**
	 * Selects condition nodes (dictionary and object) of given rule.
	 */
	public static DbOperation getNodesForRestrictionRule(int ruleId) {
		// The same mapping as getNodesForRestrictionRules for a single rule. The three types are
		// bound once for the CASE and again for the filter.
		DbOperation dbo = new DbOperation(
				"SELECT " +
						"CASE WHEN TypeID = ? THEN 3 ELSE " +
						" CASE WHEN TypeID = ? THEN 4 ELSE " +
						" CASE WHEN TypeID = ? THEN 1 END END " +
						" END AS DictID, ObjID " +
						" FROM DS_SalesRulesConditions " +
						" WHERE RuleID = ? AND TypeID IN (?, ?, ?)",
				2830009,
				2830010,
				2830011,
				ruleId,
				2830009,
				2830010,
				2830011);
		return dbo;
	}

	/**
	 * Selects all rules for Sale Actions conditions: for discount group and for products.
	 */
	public static DbOperation getSaleActionRules(int clientId, int agentId) {
		Date today = DateUtil.nowDate();
		// ClientCount reads usage rows stored with MasterFID -1 and the client. New looks for a
		// row with the agent and fID -1, and IsNew is 1 when none exists. RepeatCount 0 means no
		// limit; otherwise a rule used as many times as its RepeatCount is dropped, so RepeatCount
		// 3 with a use count of 3 is excluded.
		DbOperation dbo = new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DS_SalesRules.Flags AS Flags, " +
				" DS_SalesRules.RepeatCount AS RepeatCount, " +
				" ClientCount.UseCount AS UseCount, " +
				" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew, " +
				" (CASE WHEN Groups.ID IS NULL THEN -1" +
				" ELSE Groups.ID END) AS GroupID, " +
				" (CASE WHEN Groups.Priority IS NULL THEN" +
				" DS_SalesRules.Priority ELSE Groups.Priority END) AS GroupPriority " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRules AS Groups ON " +
				" Groups.ID = DS_SalesRules.FatherSrID " +
				"LEFT JOIN DS_SalesRulesUsed AS ClientCount ON " +
				" DS_SalesRules.ID = ClientCount.srID AND " +
				" ClientCount.MasterFID = ? AND " +
				" ClientCount.fID = ? " +
				"LEFT JOIN DS_SalesRulesUsed AS New ON " +
				" DS_SalesRules.ID = New.srID AND " +
				" New.MasterFID = ? AND " +
				"New.fID = ? " +
				"WHERE " +
				" DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.ValueTypeID = ? " +
				"AND (DS_SalesRules.Flags & ? = 0) " +
				"AND " +
				" DS_SalesRules.BeginDate <= ? AND DS_SalesRules.EndDate > ? " +
				" AND (DS_SalesRules.RepeatCount = 0 OR DS_SalesRules.RepeatCount > " +
				"IFNULL(ClientCount.UseCount, 0)) " +
				" ORDER BY GroupPriority DESC, GroupID, DS_SalesRules.Priority DESC ",
				-1, clientId,
				agentId, -1,
				40000073, 3,
				64, today, today);
		return dbo;
	}

	/**
	 * Returns rule of Sale Action type.
	 */
	public static DbOperation getSaleActionRule(int id, int clientId, int agentId) {
		// The same columns and usage joins as getSaleActionRules for one rule, without the date or
		// flag checks and without the group columns.
		return new DbOperation("SELECT " +
				" DS_SalesRules.ID AS ID, " +
				" DS_SalesRules.Priority AS Priority, " +
				" DS_SalesRules.Comment AS Comment, " +
				" DS_SalesRules.Flags AS Flags, " +
				" DS_SalesRules.RepeatCount AS RepeatCount, " +
				" ClientCount.UseCount AS UseCount, " +
				" (CASE WHEN New.srID IS NULL THEN 1 ELSE 0 END) AS IsNew " +
				"FROM DS_SalesRules " +
				"LEFT JOIN DS_SalesRulesUsed AS ClientCount ON " +
				" DS_SalesRules.ID = ClientCount.srID AND " +
				" ClientCount.MasterFID = ? AND " +
				" ClientCount.fID = ? " +
				"LEFT JOIN DS_SalesRulesUsed AS New ON " +
				" DS_SalesRules.ID = New.srID AND " +
				" New.MasterFID = ? AND " +
				"New.fID = ? " +
				"WHERE DS_SalesRules.ID = ? " +
				"AND DS_SalesRules.TypeID = ? " +
				"AND DS_SalesRules.ValueTypeID = ? ",
				-1, clientId, agentId, -1,
				id, 40000073, 3);
	}

	/**
	 * Returns objects of sale action rule with their amount limits, ordered by dictionary.
	 */
	public static DbOperation getSaleActionObjects(int id) {
		// Returns objects of dictionaries 1, 3 and 4 only, ordered by dictionary and then by id.
		return new DbOperation("SELECT ObjDictID, ObjID, ValueMin, " +
				"ValueMax, ValueDefault " +
				"FROM DS_SalesRulesObjects " +
				"WHERE RuleID = ? " +
				"AND ObjDictID IN (?, ?, ?) " +
				"ORDER BY ObjDictID, ObjID",
				id, 1,
				3, 4);
	}

	/**
	 * Selects debts from DS_DocsDebts whose payment date, with deferral, has come
	 * and which are not covered by payment documents.
	 */
	public static DbOperation getUnpaidDueDebt(int debtUseDocMode) {
		DbOperation dbo;

		// Payments of type 56 are joined through DocID. The state filter chosen below is appended
		// to this LEFT JOIN ON clause rather than to WHERE, so debts with no counted payment are
		// still kept.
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

		// Any other mode adds no state condition. Mode 2 limits payments to those dated today.
		Date today = DateUtil.nowDate();
		// учитываем настройку ограничения показа документов
		switch (debtUseDocMode) {
			case 0:
				dbo.addText(" AND DS_Orders.fstate = ? ", 7);
				break;
			case 1:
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

		// The text of attribute 178 is added to the payment date and the balance DeferDays to give
		// the due date, which must be today or earlier. Rows whose remaining debt after payments
		// is more than 0.0001 are kept.
		dbo.addText(" LEFT JOIN ds_balance AS balance ON balance.fid = docDebts.fID "
		+" LEFT JOIN ds_facesattributes AS attr ON attrid = ? "
		+" WHERE docDebts.DocDebt > 0 "
		+" and docDebts.DocPaymentDate + "
		+"  CASE WHEN balance.Deferdays IS null THEN 0 ELSE balance.Deferdays END + attr.AttrText <=  ? "
		+" GROUP BY docDebts.fID, docDebts.DocNumber,  docDebts.DocDebt, docDebts.DocPaymentDate, docDebts.DocID "
		+" HAVING docDebts.DocDebt -  "
		+" 	SUM(CASE WHEN DS_Orders.orSumRoubles IS null THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ", attrId, today);

		return dbo;
	}

	public static DbOperation getPaymentDocumentsSum(int attrId, int valueId) {
		// The CASE returns 0.0 instead of NULL when no type 56 document carrying that attribute
		// value is dated today.
		DbOperation dbo = new DbOperation("SELECT CASE WHEN SUM(DS_Orders.orSumRoubles) IS NULL THEN 0.0 ELSE SUM(DS_Orders.orSumRoubles) END FROM DS_Orders "+
		" INNER JOIN DS_DocsAttributes ON DS_Orders.orId = DS_DocsAttributes.DocId AND DS_DocsAttributes.attrid = ? "+
		" AND DS_DocsAttributes.AttrValueId = ? AND DS_Orders.ordType = ?"+
		" AND DS_Orders.fState NOT IN (?,?,?) "+
		" AND CAST((DS_Orders.orDate - ? + 1) as integer) = 1 ", attrId, valueId, 56, 8, 13, 14, DateUtil.nowDate());
		return dbo;
	}

	public static DbOperation getTodayXReportSum() {
		// Matches orDate by exact equality with today's date, not by the day range used elsewhere.
		// It reads attribute 2004 of type 104 documents.
		DbOperation dbo = new DbOperation("SELECT AttrText "+
		" FROM DS_Orders As Orders LEFT JOIN DS_DocsAttributes as Attr ON Orders.orId = Attr.DocID "+
		" WHERE AttrId = ? AND Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ? ", 2004, 104, 8, 13, 14, DateUtil.nowDate());
		return dbo;
	}

	public static DbOperation setTodayReportSum(double sum, int attrId) {
		// INSERT OR REPLACE overwrites an existing row that has the same key. DocId comes from
		// today's type 104 document matched by exact date, and is NULL if there is none. The sum
		// is stored as AttrText and the current agent as MasterFid.
		DbOperation dbo = new DbOperation(
		"INSERT OR REPLACE INTO DS_DocsAttributes(DocId, AttrId, AttrValueId, AttrText, MasterFid, DefaultValue) "+
		" VALUES( (SELECT Orders.orId FROM DS_Orders as Orders "+
		"  WHERE Orders.OrdType = ? AND Orders.fState NOT IN (?,?,?) AND Orders.orDate = ?), ?, ?, ?, ?, ?) ",
		104, 8, 13, 14, DateUtil.nowDate(), attrId, 0, sum, Persons.getAgent().id(), 0);
		return dbo;
	}

	public static DbOperation getSessionDocumentsList(String sessionId) {
		// Returns the session's documents in SessionPos order, excluding states 13 and 14 and
		// types 9, 104 and 105.
		DbOperation dbo = new DbOperation(" SELECT "+
		"   DS_Orders.orID, "+
		"   DS_Orders.MasterFid "+
		" FROM DS_Orders "+
		" WHERE "+
		"   DS_Orders.SessionID = ? AND "+
		"   DS_Orders.fState NOT IN (?,?) AND "+
		"   DS_ORDERS.OrdType NOT IN (?, ?, ?) "+
		" ORDER BY DS_ORDERS.SessionPos ",
		sessionId, 13, 14, 9, 104, 105);
		return dbo;
	}

	public static DbOperation getDocumentSessionID(int masterFID, int orID) {
		// Looks up the document by both MasterFID and orID.
		return new DbOperation(
				" SELECT " +
				"  SessionId," +
				"   SessionPos," +
				"   SessionLen " +
				" FROM DS_Orders " +
				" WHERE MasterFID = ? AND orID = ? ",
				masterFID, orID
		);
	}

	public static DbOperation getDayResultsDocuments(int agentID) {
		// The empty strings fill the columns that getDocuments takes from joins, so the row has
		// the same 15 positions and can be read the same way.
		DbOperation dbo = new DbOperation(
				"SELECT " +
				" DS_Orders.orID, " +  // 0
				" DS_Orders.MasterFid, " +  // 1
				" DS_Orders.orNumber, " +  // 2
				" DS_Orders.orDate, " +  // 3
				" DS_Orders.orSumRoubles, " +  // 4
				" DS_Orders.fState, " +  // 5
				" '', " +  // 6
				" '', " +  // 7
				" '', " +  // 8
				" '', " +  // 9
				" DS_Orders.OrdType, " + //10
				" DS_Orders.orShippingDate, " +
				" '', " +
				" DS_Orders.orShippingDateEnd, " +
				" '' " +
				" FROM DS_Orders " +
				" WHERE" +
				" DS_ORDERS.fState NOT IN (?,?) AND " +
				" DS_ORDERS.OrdType = ? AND " +
				" DS_Orders.MasterFid = ? ",
				13, 14, 104, agentID
		);

		dbo.addText(
				" ORDER BY DS_ORDERS.orDate DESC "
		);
		return dbo;
	}

	public static DbOperation getDocumentsDebtsForMaster(
			int fid,
			boolean isOwnFirmLegalPerson,
			Date date,
			int documentsUsingMode
	){
		// Payments of type 56 are joined through DocID. The state filter from the switch is
		// appended to this ON clause, so the SUM in column 6 counts only those payments.
		DbOperation q = new DbOperation(
				"SELECT DISTINCT " +
				" DS_DocsDebts.fID, " +										//0
				" DS_DocsDebts.DocNumber, " +								//1
				" DS_DocsDebts.DocDebt, " +									//2
				" DS_DocsDebts.DocShippingDate, " +							//3
				" DS_DocsDebts.DocPaymentDate, " +							//4
				" DS_DocsDebts.DocID, " +									//5
				" SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0.0 ELSE DS_Orders.orSumRoubles END), " +	//6
				" Faces.fShortName, " +										//7
				" DS_DocsDebts.DictID, " +									//8
				" DS_DocsDebts.ID, " +										//9
				" DS_DocsDebts.UfID, " +									//10
				" DS_DocsDebts.DocMasterFid " +  							// 11
				"FROM DS_DocsDebts " +
				"LEFT JOIN DS_ORDERS ON " +
				" DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND " +
				" DS_Orders.MasterDocMasterfID != 0 AND " +
				" DS_Orders.ordType = ? ",

				56
		);

		switch (documentsUsingMode) {
			default:
				break;

			case 0:
				q.addText(
						"AND DS_Orders.fstate = ? ",
						7
				);
				break;

			case 1:
				q.addText(
						"AND DS_Orders.fstate in (?, ?, ?) " +
						"AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",

						5, 7, 15
				);
				break;

			case 2:
				q.addText(
						"AND DS_Orders.fstate in (?, ?, ?) " +
						"AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",

						5, 7, 15, DateUtil.nowDate()
				);
				break;
		}
		q.addText(
				"LEFT JOIN DS_Faces AS Faces ON DS_DocsDebts.UfID = Faces.fID " +
				"INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID "
		);
		// Selects debts of the face itself or of faces whose fhID is fid.
		if (isOwnFirmLegalPerson) {
			q.addText("WHERE DS_Faces.fID = ? ", fid);
		} else {
			q.addText("WHERE DS_Faces.fhID = ? ", fid);
		}
		// Keeps positive debts whose payment date is on or before date and whose remaining amount
		// after payments is more than 0.0001.
		q.addText(
				"AND DS_DocsDebts.DocDebt > 0 AND " +
				"DS_DocsDebts.DocPaymentDate <= ? " +
				"GROUP BY DS_DocsDebts.fID, DS_DocsDebts.DocNumber, " +
				"DS_DocsDebts.DocDebt, DS_DocsDebts.DocShippingDate, " +
				"DS_DocsDebts.DocPaymentDate, DS_DocsDebts.DocID " +
				"HAVING DS_DocsDebts.DocDebt - SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ",
				date
		);

		return q;
	}

	public static DbOperation getDocumentsDebtsForTradePutlet(
			int fid,
			Date date,
			int documentsUsingMode
	){
		// The same as getDocumentsDebtsForMaster for a single face, without the inner join on
		// DS_Faces.
		DbOperation q = new DbOperation(
				"SELECT DISTINCT " +
				" DS_DocsDebts.fID, " +										//0
				" DS_DocsDebts.DocNumber, " +								//1
				" DS_DocsDebts.DocDebt, " +									//2
				" DS_DocsDebts.DocShippingDate, " +							//3
				" DS_DocsDebts.DocPaymentDate, " +							//4
				" DS_DocsDebts.DocID, " +									//5
				" SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END), " +	//6
				" Faces.fShortName, " +										//7
				" DS_DocsDebts.DictID, " +									//8
				" DS_DocsDebts.ID, " +										//9
				" DS_DocsDebts.UfID, " +									//10
				" DS_DocsDebts.DocMasterFid " +								//11
				"FROM DS_DocsDebts " +
				"LEFT JOIN DS_ORDERS ON " +
				" DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND " +
				" DS_Orders.MasterDocMasterfID != 0 AND" +
				" DS_Orders.ordType = ? ",

				56
		);

		switch (documentsUsingMode) {
			default:
				break;

			case 0:
				q.addText(
						"AND DS_Orders.fstate = ? ",
						7
				);
				break;

			case 1:
				q.addText(
						"AND DS_Orders.fstate in (?, ?, ?) " +
						"AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",

						5, 7, 15
				);
				break;

			case 2:
				q.addText(
						"AND DS_Orders.fstate in (?, ?, ?) " +
						"AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",

						5, 7, 15, DateUtil.nowDate()
				);
				break;
		}

		q.addText(
				"LEFT JOIN DS_Faces AS Faces ON DS_DocsDebts.UfID = Faces.fID " +
				"WHERE DS_DocsDebts.fID = ? " +
				"AND DS_DocsDebts.DocDebt > 0 AND " +
				"DS_DocsDebts.DocPaymentDate <= ? " +
				"GROUP BY DS_DocsDebts.fID, DS_DocsDebts.DocNumber, " +
				"DS_DocsDebts.DocDebt, DS_DocsDebts.DocShippingDate, " +
				"DS_DocsDebts.DocPaymentDate, DS_DocsDebts.DocID " +
				"HAVING DS_DocsDebts.DocDebt - SUM (CASE WHEN DS_Orders.orSumRoubles IS NULL THEN 0 ELSE DS_Orders.orSumRoubles END) > 0.0001 ",
				fid, date
		);

		return q;
	}

	public static DbOperation getAllreadyCreatedDocumentTypesCount(int typeId, int orid, int agentId) {
		// Counts documents of any type except typeId that point at the given document, in states 7
		// or 5.
		return new DbOperation(
				"SELECT COUNT(*)" +
				" FROM DS_Orders INNER JOIN DocTypes ON  DocTypes.DocTypeID = DS_Orders.ordType" +
				" WHERE  DS_Orders.MasterOrderID = ? AND" +
				"  DS_Orders.MasterDocMasterFID = ? AND" +
				"  DS_Orders.OrdType <> ? AND" +
				"  DS_Orders.fState IN (?, ?)",

				orid, agentId, typeId, 7, 5
		);
	}

	public static DbOperation getFocusObjects(boolean useBrand) {
		// useBrand lists the values of attribute 635 flagged by attribute 1331 with text '1';
		// otherwise the items flagged the same way.
		return useBrand ?
				new DbOperation(
						" SELECT DISTINCT attrValues.AttrValueID, attrValues.SystemFlag, attrValues.AttrValueShortName " +
								" FROM DS_AttributesValues AS attrValues " +
								" INNER JOIN DS_ObjectsAttributes AS objAttr " +
								" ON objAttr.ID = attrValues.AttrValueID " +
								"   AND objAttr.AttrID = ? " +
								"   AND objAttr.AttrText = '1' " +
								" WHERE attrValues.AttrID = ? " +
								" ORDER BY attrValues.SystemFlag ",

						1331, 635
				) : new DbOperation(
						" SELECT DISTINCT items.iID, items.iSort, items.iShortName " +
								" FROM DS_Items as items " +
								" INNER JOIN DS_ObjectsAttributes AS objAttr " +
								" ON objAttr.ID = items.iID " +
								"   AND objAttr.AttrID = ? " +
								"   AND objAttr.AttrText = '1' " +
								" ORDER BY items.iSort, items.iShortName ",

						1331
				);
	}

	public static DbOperation getLocalSalesData(boolean useBrand, Date maxDate, int clientID) {
		DbOperation dbo;
		// The brand branch reaches items through the forest, using each brand node's GUID as the
		// Father of item nodes. Both branches sum amounts of types 1, 2 and 223 per object and day
		// for the client.
		if (useBrand) {
			dbo = new DbOperation(
					" select distinct attrValues.AttrValueID, sum(orItems.Amount), " +
							" julianday(date(orItems.orDate)) as date, " +
							" attrValues.AttrValueShortName " +
							" from DS_AttributesValues as attrValues " +
							" inner join DS_ObjectsAttributes as objAttr on objAttr.ID = attrValues.AttrValueID and objAttr.AttrID = ? and objAttr.AttrText = '1' " +
							" left join DS_Forest as forestBrand on attrValues.AttrValueID = forestBrand.ID " +
							" left join DS_Forest as forestItems on forestBrand.GUID = forestItems.Father " +
							" inner join ( " +
							" select DS_Orders_Items.iID as orIID, " +
							" case when DS_Orders_Items.iID is not null then DS_Orders_Items.Amount else 0 end as Amount, " +
							" orders.orDate as orDate " +
							" from DS_Orders as orders " +
							" inner join DS_Orders_Items on DS_Orders_Items.orID = orders.orID " +
							" where orders.ordType in (?, ?, ?) ",
					1331, 1, 2, 223
			);
			// cast(orDate - maxDate) >= 1 keeps orders at least one full day after maxDate. For
			// example, maxDate 100 and orDate 101.2 give 1 and pass, while 100.9 gives 0 and
			// fails.
			if (maxDate != null) {
				dbo.addText(" and cast((orders.orDate - ? ) as int) >= 1 ", maxDate);
			}
			dbo.addText(" and orders.fID2 = ? " +
					"  ) as orItems on orItems.orIID = forestItems.ID " +
					" where attrValues.AttrID = ? " +
					" group by attrValues.AttrValueID, date " +
					" order by orItems.orDate desc ",
				clientID, 635
			);
		} else {
			dbo = new DbOperation(
					" select items.iID, sum(orItems.Amount), " +
							" julianday(date(orItems.orDate)) as date, " +
							"  items.iShortName " +
							" from DS_Items as items " +
							" inner join DS_ObjectsAttributes as objAttr on objAttr.ID = items.iID and objAttr.AttrID = ? and objAttr.AttrText = '1' " +
							" inner join ( " +
							" select DS_Orders_Items.iID, " +
							" case when DS_Orders_Items.iID is not null then DS_Orders_Items.Amount else 0 end as Amount, " +
							" orders.orDate as orDate " +
							" from DS_Orders as orders " +
							" inner join DS_Orders_Items on DS_Orders_Items.orID = orders.orID " +
							" where orders.ordType in (?, ?, ?) ",
					1331, 1, 2, 223
			);
			if (maxDate != null) {
				dbo.addText(" and cast((orders.orDate - ?) as int) >= 1 ", maxDate);
			}
			dbo.addText(" and orders.fID2 = ? " +
					" ) as orItems on orItems.iID = items.iID " +
					" group by items.iID, date " +
					" order by date desc ",
				clientID
			);
		}
		return dbo;
	}

	public static DbOperation getSalesHistoryDates(int clientID) {
		// cast(vDate - today) < 0 holds only from one whole day before today: vDate today - 1
		// gives -1 and passes, while today - 0.5 truncates to 0 and fails.
		return new DbOperation(
				" select distinct vDate " +
						" from DS_Sales_History " +
						" where fID = ? and cast((vDate - ? ) as int) < 0 " +
						" order by vDate desc ",
				clientID, DateUtil.nowDate()
		);
	}

	public static DbOperation getSalesHistory(int clientID) {
		// Applies the same cut-off as getSalesHistoryDates and returns each entry's id and amount.
		return new DbOperation(
				" SELECT sales.ID, sales.vDate, sales.Amount " +
						" FROM DS_Sales_History AS sales " +
						" WHERE sales.fID = ? AND CAST((vDate - ? ) AS int) < 0",
				clientID, DateUtil.nowDate()
		);
	}

	public static DbOperation getPrintingFont() {
		// Reads the font file name stored under attribute 1333.
		DbOperation operation = new DbOperation(
				"SELECT ObjectImageFileName, RecordID FROM DS_ObjectsImages WHERE AttrId=?",
				1333
		);
		return operation;
	}

	public static DbOperation getServerAttribute(int attrId) {
		// Ordering by fType puts the value held by the face of the lowest type first, so the
		// caller can take the first row.
		DbOperation operation = new DbOperation(
				"SELECT DS_FacesAttributes.AttrText FROM " +
						"DS_FacesAttributes " +
						" INNER JOIN DS_Faces ON " +
						"DS_FacesAttributes.AttrID = ? " +
						"AND DS_Faces.fID = DS_FacesAttributes.fID " +
						"AND DS_Faces.fType IN (?, ?, ?) " +
						" ORDER BY DS_Faces.fType ",
				attrId, 12, 13, 14
		);
		return operation;
	}

	public static DbOperation getPartialTradeProducts(int attrValueId) {
		// Returns dictionary 1 objects whose attribute 952 has the given value.
		return new DbOperation(
				"SELECT ID FROM DS_ObjectsAttributes " +
						"WHERE AttrId = ? AND DictID = ? AND AttrValueID = ?",
				952,
				1,
				attrValueId
		);
	}

	public static DbOperation getAllowableProductsParts(int attrValueId) {
		// Matches any attribute in dictionary 16 that has the given value.
		return new DbOperation(
				"SELECT ID FROM DS_ObjectsAttributes WHERE " +
						"DictID = ? AND AttrValueID = ?",
				16,
				attrValueId
		);
	}

	public static DbOperation getDocumentCount(int fId, int docType, Date date, int agentId) {
		// Counts the agent's documents of the given type for the client on that day, in any of the
		// six listed states.
		DbOperation dbo = new DbOperation(
				"SELECT COUNT(DS_Orders.orID) " +
				"FROM DS_Orders " +
				"WHERE " +
				"cast((DS_orders.ordate - ? + 1) as int) = 1 " +
				" AND " +
				"DS_Orders.fID2 = ?" +
				" AND " +
				"DS_Orders.fState IN (?, ?, ?, ?, ?, ?) " +
				" AND " +
				"DS_ORDERS.OrdType = ? AND DS_Orders.MasterFID = ?",
				date,
				fId,
				5,
				15,
				7,
				19,
				21,
				20,
				docType,
				agentId);
				return dbo;
	}

	public static DbOperation getMerchDocumentsCount(int fId, Date date, int agentId) {
		// Counts distinct documents that have at least one object attribute, so a document with
		// many rows counts once.
		DbOperation dbo = new DbOperation(
				"SELECT COUNT(DISTINCT DS_Orders_Objects_Attributes.orID)" +
				" FROM DS_Orders_Objects_Attributes INNER JOIN DS_Orders ON" +
				" DS_Orders_Objects_Attributes.orID = DS_Orders.orID" +
				"    AND DS_Orders_objects_attributes.masterfid = ds_orders.masterfid" +
				" WHERE " +
				"cast((DS_orders.ordate - ? + 1) as int) = 1" +
				" AND " +
				"DS_Orders.fID2 = ?" +
				" AND " +
				"DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?)" +
				" AND " +
				"DS_Orders.MasterFID = ?",
				date,
				fId,
				5,
				15,
				7,
				19,
				21,
				20,
				22,
				agentId);
				return dbo;
	}

	public static DbOperation getDocumentsWithAttachCount(int fId, Date date, int agentId) {
		// Counts distinct documents that have attachments, using the same day, client, state and
		// agent filters as getMerchDocumentsCount.
		DbOperation dbo = new DbOperation(
				"SELECT COUNT(DISTINCT DS_DocAttachments.docID) FROM DS_DocAttachments INNER JOIN DS_Orders ON DS_DocAttachments.docID = DS_Orders.orID " +
						" and ds_docattachments.masterfid = ds_orders.masterfid" +
						" WHERE " +
						"cast((DS_orders.ordate - ? + 1) as int) = 1" +
						" AND " +
						"DS_Orders.fID2 = ?" +
						" AND " +
						"DS_Orders.fState IN (?, ?, ?, ?, ?, ?, ?)" +
						" AND " +
						"DS_Orders.MasterFID = ?",
				date,
				fId,
				5,
				15,
				7,
				19,
				21,
				20,
				22,
				agentId);
		return dbo;
	}

	public static DbOperation getMerchSamplesExists(int fId, Date date, int agentId) {
		// Uses fID1 as the master column on both sides, and requires attribute 321 with text '1'
		// on a document of that day.
		DbOperation dbo = new DbOperation(
				"SELECT COUNT(*)" +
						" FROM DS_Orders INNER JOIN DS_DocsAttributes ON" +
						" DS_Orders.orID = DS_DocsAttributes.DocID" +
						" AND DS_Orders.fID1 = DS_DocsAttributes.MasterFID" +
						" AND DS_DocsAttributes.AttrID = ? WHERE" +
						" DS_Orders.fID1 = ? AND DS_Orders.fID2 = ? AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 AND DS_DocsAttributes.AttrText = '1'",

						321, agentId, fId, date);
		return dbo;
	}

	public static DbOperation getDocumentTypeEnumerableAttributes(int docTypeID) {
		// Attribute type 1 is tested inside the join condition, so only attributes of that type
		// linked to the document type are returned.
		DbOperation dbo = new DbOperation(
				"SELECT " +
						"\tDS_Attributes.AttrID AS AttrID, " +                   //0
						"\tDS_Attributes.AttrTypeID AS AttrTypeID, " +           //1
						"\tDS_Attributes.AttrSetAccess AS AttrSetAccess, " +     //2
						"\tDS_Attributes.AttrSystemFlag AS AttrSystemFlag, " +   //3
						"\tDS_Attributes.AttrName AS AttrName, " +               //4
						"\tDS_Attributes.AttrShortName AS AttrShortName, " +     //5
						"\tDS_Attributes.Sort AS Sort " +                        //6
						"FROM DS_Attributes " +
						"INNER JOIN DS_DocTypesAttributes ON " +
						"DS_Attributes.AttrTypeID = ? AND " +
						"DS_DocTypesAttributes.AttrID = DS_Attributes.attrID " +
						"WHERE " +
						"DS_DocTypesAttributes.DocTypeID = ? " +
						"ORDER BY " +
						"DS_Attributes.Sort, DS_Attributes.attrShortName ",
				1,
				docTypeID
		);

		return dbo;
	}

	public static DbOperation getOnlyStandardTargets() {
		// Keeps top-level targets, FatherID 0, whose flags have none of bits 32, 64 and 128, which
		// together make 224. The last three constants fill the positions that getHenkelTargets
		// computes.
		DbOperation dbo = new DbOperation(
				"SELECT DS_Targets.TargetID, " +                //  0
				"DS_Targets.ExID, " +                           //  1
				"DS_Targets.TypeID, " +                         //  2
				"DS_Targets.Comment, " +                        //  3
				"DS_Targets.DateBegin, " +                      //  4
				"DS_Targets.DateEnd, " +                        //  5
				"DS_Targets.Value, " +                          //  6
				"DS_Targets.Bonus, " +                          //  7
				"DS_Targets.Flags, " +                          //  8
				"DS_Targets.ResultObjectTypeID, " +             //  9
				"DS_Targets.FatherID, " +                       //  10
				"DS_Targets.BonusType, " +                      //  11
				"DS_Targets.Shortfall, " +                      //  12
				"DS_Targets.AssociateTargetID, " +              //  13
				"-1, " +                                        //  14
				"0, " +                                         //  15
				"-1 " +                                         //  16
				"FROM DS_Targets " +
				"WHERE DS_Targets.FatherID = 0 " +
				"AND (DS_Targets.Flags & ?) = 0 " + //only standard targets
				"ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
				224
		);

		return dbo;
	}

	public static DbOperation getHenkelTargets(boolean onlyTypical) {
		// Value is taken from the detail row matching a result object when one exists, otherwise
		// from the target. The detail count and dictionary default to 0 and -1. Targets with flag
		// bit 32 are left out.
		DbOperation dbo = new DbOperation(
				"SELECT " +
				"DS_Targets.TargetID, " +                			//  0
				"DS_Targets.ExID, " +                    			//  1
				"DS_Targets.TypeID, " +                  			//  2
				"DS_Targets.Comment, " +                 			//  3
				"DS_Targets.DateBegin, " +               			//  4
				"DS_Targets.DateEnd, " +                 			//  5
				"CASE WHEN Details.Value IS NOT NULL THEN " +
				"Details.Value ELSE DS_Targets.Value END as Value, " +//  6
				"DS_Targets.Bonus, " +                  			//  7
				"DS_Targets.Flags, " +                  			//  8
				"DS_Targets.ResultObjectTypeID, " +     			//  9
				"DS_Targets.FatherID, " +               			//  10
				"DS_Targets.BonusType, " + 							//  11
				"DS_Targets.Shortfall, " +                			//  12
				"DS_Targets.AssociateTargetID, " +        			//  13
				"CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE " +		//  14
				"Details.ObjectID END  AS DetailObjID, " +
				"CASE WHEN DetailsCount.Value IS NULL THEN 0 ELSE " +
				"DetailsCount.Value END, " +							//  15
				"CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE " +		//  16
				"Details.DictID END  AS DictID " +
				"FROM DS_Targets " +
				"LEFT JOIN DS_TargetsResults ON " +
				"DS_Targets.TargetID = DS_TargetsResults.TargetID " +
				"LEFT JOIN DS_TargetsDetails As Details ON " +
				"DS_Targets.TargetID = Details.TargetID AND " +
				"DS_TargetsResults.ObjectID = Details.ObjectID " +
				"LEFT JOIN (" +
					"\tSELECT DS_TargetsDetails.TargetID, " +
					"COUNT(DS_TargetsDetails.TargetID) AS Value " +
					"\tFROM DS_TargetsDetails " +
					"\tGROUP BY DS_TargetsDetails.TargetID) " +
				"AS DetailsCount ON DS_Targets.TargetID = DetailsCount.TargetID " +
				"WHERE (DS_Targets.Flags & ?) = 0 ", //not templates
				32
		);
		// Keeps only targets that have a parent.
		if (onlyTypical) {
			dbo.addText(" AND DS_Targets.FatherID <> 0 ");
		}
		dbo.addText(
				" ORDER BY DS_Targets.TargetID, DetailObjID DESC"
		);

		return dbo;
	}

	public static DbOperation getTemplates() {
		// Templates >>
		DbOperation dbo = new DbOperation(
				"SELECT DS_Targets.TargetID, " +                //  0
				"DS_Targets.ExID, " +                           //  1
				"DS_Targets.TypeID, " +                         //  2
				"DS_Targets.Comment, " +                        //  3
				"DS_Targets.DateBegin, " +                      //  4
				"DS_Targets.DateEnd, " +                        //  5
				"DS_Targets.Value, " +                    //  6
				"DS_Targets.Bonus, " +    //  7
				"DS_Targets.Flags, " +                          //  8
				"DS_Targets.ResultObjectTypeID, " +             //  9
				"DS_Targets.FatherID, " +                       //  10
				"DS_Targets.BonusType, " +                      //  11
				"DS_Targets.Shortfall, " +                      //  12
				"DS_Targets.AssociateTargetID, " +              //  13
				"-1, " +                                        //  14
				"0, " +                                         //  15
				"-1 " +                                        //  16
				"FROM DS_Targets " +
				"WHERE (DS_Targets.Flags & ?) <> 0 " + //only templates
				"ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
				32);
		// << Templates

		return dbo;
	}

	public static DbOperation getTemplateNameByID(int templateId) {
		DbOperation dbo = new DbOperation(
				"SELECT DS_Targets.Comment " +
				"FROM DS_Targets " +
				"WHERE DS_Targets.TargetID = ? ",
				templateId
		);

		return dbo;
	}

	public static DbOperation getOnlyAssociatedTargets() {
		// Keeps top-level targets with bit 32 clear and at least one of bits 64 and 128, which
		// together make 192.
		DbOperation dbo = new DbOperation(
				"SELECT DS_Targets.TargetID, " +                //  0
				"DS_Targets.ExID, " +                           //  1
				"DS_Targets.TypeID, " +                         //  2
				"DS_Targets.Comment, " +                        //  3
				"DS_Targets.DateBegin, " +                      //  4
				"DS_Targets.DateEnd, " +                        //  5
				"DS_Targets.Value, " +                          //  6
				"DS_Targets.Bonus, " +                          //  7
				"DS_Targets.Flags, " +                          //  8
				"DS_Targets.ResultObjectTypeID, " +             //  9
				"DS_Targets.FatherID, " +                       //  10
				"DS_Targets.BonusType, " +                      //  11
				"DS_Targets.Shortfall, " +                      //  12
				"DS_Targets.AssociateTargetID, " +              //  13
				"-1, " +                                        //  14
				"0, " +                                         //  15
				"-1 " +                                         //  16
				"FROM DS_Targets " +
				"WHERE DS_Targets.FatherID = 0 " +
				"AND (DS_Targets.Flags & ?) = 0 " +
				"AND (DS_Targets.Flags & ?) <> 0 " +
				"ORDER BY DS_Targets.DateBegin, DS_Targets.DateEnd ",
				32, 192);

		return dbo;
	}

    /**
     * Извлечь все справочники целей не являющиеся шаблонными.
     *
     * @return операция запроса
     */
    public static DbOperation getAllNonTemplateTargets() {
        // Keeps top-level targets with bit 32 clear and the usual constant tail of -1, 0, -1.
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
        // (Flags & 160) = 128 requires bit 128 set and bit 32 clear. For example, 128 and 192
        // pass, while 160 fails.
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
     * Извлечь результаты цели по идентификатору цели и объекта.
     *
     * @param targetID
     *            идентификатор цели
     * @param objectID
     *            идентификатор объекта для которого требуется достижение
     * @return операция запроса
     */
    public static DbOperation getTargetResults(int targetID, int objectID) {
        // A missing result and a missing calculation time both come back as 0.
        DbOperation dbo = new DbOperation(
                "SELECT  "
                        + "DS_TargetsResults.TargetID, "
                        + "CASE WHEN DS_TargetsResults.Result IS NULL THEN 0 ELSE "
                        + "DS_TargetsResults.Result END AS _Result, "
                        + "CASE WHEN DS_TargetsResults.CalcTime IS NULL THEN 0 ELSE "
                        + "DS_TargetsResults.CalcTime END AS _CalcTime, "
                        + "DS_TargetsResults.ObjectID, "
                        + "DS_TargetsResults.BonusResult"
                        + " FROM DS_TargetsResults "
                        + " WHERE DS_TargetsResults.TargetID =? "
                        + "AND DS_TargetsResults.ObjectID = ?",
                targetID, objectID);

        return dbo;
    }

    /**
     * По идентификатору цели извлечть привязанные к ней типы объектов.
     *
     * @param targetID
     *            идентификатор цели
     * @return операция запроса
     */
    public static DbOperation getTargetObjectsByTargetID(int targetID) {
        // Missing object type and object id come back as -1, and missing flags as 0.
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + " CASE WHEN DS_TargetsObjects.ObjectTypeID IS NULL THEN -1 ELSE "
                        + "DS_TargetsObjects.ObjectTypeID END AS _ObjectTypeID, "
                        + " CASE WHEN DS_TargetsObjects.ObjectID IS NULL THEN -1 ELSE "
                        + "DS_TargetsObjects.ObjectID END AS _ObjectID, "
                        + " CASE WHEN DS_TargetsObjects.Flags IS NULL THEN 0 ELSE "
                        + "DS_TargetsObjects.Flags END AS _Flags "
                        + " FROM DS_TargetsObjects "
                        + "  WHERE DS_TargetsObjects.TargetID = ? "
                        + " ORDER BY DS_TargetsObjects.ObjectTypeID ",
                targetID);

        return dbo;
    }

    /**
     * Из таблицы шкалы вознаграждений по идентификатору цели извлечь шкалу.
     *
     * @param targetID
     *            идентификатор цели
     * @return операция запроса
     */
    public static DbOperation getTargetBonusScaleByTargetID(int targetID) {
        // Returns every scale row of the target, unordered.
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + " TargetID, ScaleID, MinRange, MaxRange, MinBonus, MaxBonus "
                        + " FROM DS_TargetsBonusScale "
                        + " WHERE DS_TargetsBonusScale.TargetID = ?",
                targetID);

        return dbo;
    }

    public static DbOperation getDocsAttrText(int docId) {
        // Matches DocID only, so attributes of documents from different masters with the same
        // DocID are all returned.
        DbOperation dbo = new DbOperation(
                "SELECT Attrtext FROM DS_DocSAttributes WHERE DocID = ?", docId);
        return dbo;
    }

    public static DbOperation getOrderItemSums(int orderId) {
        // Matches orID alone. The left join keeps lines whose item is missing, with NULL VAT and
        // weight.
        DbOperation dbo = new DbOperation("SELECT "
                + "Orders_Items.sumRoubles, "
                + "Items.iNDS, "
                + "Items.Weight, "
                + "Orders_Items.Amount "
                + "FROM DS_Orders_Items AS Orders_Items "
                + "LEFT JOIN DS_Items AS Items ON "
                + "Items.iID = Orders_Items.iID "
                + "WHERE orID=?", orderId);
        return dbo;
    }

    /**
     * Возвращает операцию, выполняющую запрос на выборку коллекции
     * выгруженных документов {@link Unloaded}
     * 
     * @param date
     *            Дата, документы до которой не будут выгружены. Если null, то
     *            выбираем документы, которые готовы к выгрузке.
     * @return операция запроса к БД
     */
    public static DbOperation getUnloaded(Date date) {
        DbOperation dbo = new DbOperation("SELECT "
                + "OrID, MasterFID FROM DS_Orders AS Orders WHERE ");
        // A date selects documents dated on or after it; null selects those in states 7, 19 or 22
        // instead.
        if (date != null) {
            dbo.addText("Orders.orDate >= ?", date);
        } else {
            dbo.addText("Orders.fState in (?, ?, ?)", 7, 19, 22);
        }
        return dbo;
    }

    /**
     * Возвращает операцию, выполняющую запрос на получение id типа платежа в
     * документе с id = orderID фирмы с id=masterFirmID.
     * 
     * @param orderID
     *            id документа
     * @param masterFirmID
     *            id фирмы-поставщика документа
     * @return Операция запроса к БД
     */
    public static DbOperation getPaymentTypeForPayment(int orderID, int masterFirmID) {
        // Both ids are needed, because orID alone does not identify a document across masters.
        return new DbOperation("SELECT ptID FROM DS_Orders"
                + " WHERE MasterFid = ? AND orID = ?", masterFirmID, orderID);
    }

    public static DbOperation getDocumentsReport(int docTypeID, int clientID, Date dateStart,
            Date dateFinish, int masterFirmID) {

        // у начальной даты отбрасывается время, конечная сдвигается на день вперёд
        dateStart = DateUtil.dateOnly(dateStart);
        // After the shift, CAST(orDate - finish - 1) <= -1 means orDate <= finish. For example,
        // dateFinish 100 becomes 101, and an order at 100.9 gives -1.1, which truncates to -1 and
        // passes.
        dateFinish = DateUtil.addDays(dateFinish, 1);

        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_Orders.fState, "
                        + "DS_Orders.OrNumber, "
                        + "DS_Orders.orDate, "
                        + "DS_Orders.orSumRoubles, "
                        + "DS_Orders.fID2, "
                        + "DS_Orders.OrdType, "
                        + "DS_Orders.orID, "
                        + "DS_Faces.fShortName, "
                        + "DS_Faces.fAddress "
                        + " FROM DS_Orders"
                        + " INNER JOIN DS_Faces"
                        + " ON DS_Faces.fID = DS_Orders.fID2 "

                        + "WHERE "
                        + "(CAST(DS_Orders.orDate - ? + 1 AS INTEGER)"
                        + " >= 1 AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER)"
                        + " <= -1) "
                        + "AND DS_Orders.fState NOT IN (?,?,?) "
                        + "AND DS_Orders.MasterFID=? ",

                dateStart, dateFinish,
                8, 13, 14,
                masterFirmID);

        // -1 for the type or the client skips that filter.
        if (docTypeID != -1) {
            dbo.addText(" AND OrdType = ? ",
                    docTypeID);
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        return dbo;
    }

    public static DbOperation getDocWeightReport(int docTypeID, int clientID, Date dateStart,
            Date dateFinish, int masterFirmID, boolean byDelivDate) {

        // у начальной даты отбрасывается время, конечная сдвигается на день вперёд
        dateStart = DateUtil.dateOnly(dateStart);
        // The same date handling as getDocumentsReport. byDelivDate swaps both the selected date
        // column and the column tested.
        dateFinish = DateUtil.addDays(dateFinish, 1);

        StringBuilder str = new StringBuilder();
        str.append("SELECT ");
        str.append("DS_Orders.fState, ");
        str.append("DS_Orders.OrNumber, ");
        str.append(byDelivDate ? "DS_Orders.orShippingDate, " : "DS_Orders.orDate, ");
        str.append("DS_Orders.orSumRoubles, ");
        str.append("DS_Orders.fID2, ");
        str.append("DS_Orders.OrdType, ");
        str.append("DS_Orders.orID, ");
        str.append("DS_Faces.fShortName, ");
        str.append("DS_Faces.fAddress,  ");
        str.append("SUM( ");
        str.append("(CASE WHEN DS_Orders_Items.Amount"
                + " IS NULL THEN 0.0 ELSE DS_Orders_Items.Amount END) * ");
        str.append("(CASE WHEN DS_Items.Weight"
                + " IS NULL THEN 0.0 ELSE DS_Items.Weight END) ");
        str.append(") AS DocWeight ");
        str.append("FROM DS_Orders ");
        str.append("INNER JOIN DS_Faces ON DS_Faces.fID = DS_Orders.fID2 ");
        str.append("LEFT JOIN DS_Orders_Items ON DS_Orders.orID = DS_Orders_Items.orID ");
        str.append("LEFT JOIN DS_Items ON DS_Orders_Items.iID = DS_Items.iID ");

        // The SELECT and joins are plain text, and the date values are bound by the first addText
        // below.
        DbOperation dbo = new DbOperation(str.toString());

        String dateQuery = "";
        dateQuery += byDelivDate ?
                ("WHERE (CAST(DS_Orders.orShippingDate - ? + 1 AS INTEGER)")
                : ("WHERE (CAST(DS_Orders.orDate - ? + 1 AS INTEGER)");
        dateQuery += byDelivDate ?
                (" >= 1 AND CAST(DS_Orders.orShippingDate - ? - 1 AS INTEGER)")
                : (" >= 1 AND CAST(DS_Orders.orDate - ? - 1 AS INTEGER)");
        dateQuery += " <= -1) ";

        dbo.addText(dateQuery, dateStart, dateFinish);
        dbo.addText("AND DS_Orders.fState NOT IN (?,?,?) ",
                8, 13, 14);
        dbo.addText("AND DS_Orders.MasterFID=? ", masterFirmID);

        // Without a type, the report covers types 0, 15, 1 and 2.
        if (docTypeID != -1) {
            dbo.addText(" AND OrdType = ? ",
                    docTypeID);
        } else {
            dbo.addText(" AND OrdType IN (?,?,?,?) ",
                    0, 15, 1, 2);
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        // Grouping by document gives one weight per document. NULL amounts and weights count as 0.
        dbo.addText("GROUP BY DS_Orders.MasterFID, DS_Orders.orID ");

        return dbo;
    }

    public static DbOperation getDocumentSummaryReport(int finishDocsState, int docTypeID, int clientID,
                                                       Date dateStart, Date dateFinish,
                                                       int masterFirmID) {

        // dateFinish is not shifted here, so "- 2" makes the end test orDate <= dateFinish + 1.
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_ORDERS_ITEMS.iID, "                 //0
                        + "SUM(DS_ORDERS_ITEMS.Amount) , "        //1
                        + "SUM(DS_ORDERS_ITEMS.OrderedAmount), "  //2
                        + "SUM(DS_ORDERS_ITEMS.ReservedAmount) , " //3
                        + "MIN(DS_ORDERS_ITEMS.plID), "           //4
                        + "AVG(DS_ORDERS_ITEMS.Cost) , "          //5
                        + "AVG(DS_ORDERS_ITEMS.CostRoubles), "    //6
                        + "SUM(DS_ORDERS_ITEMS.CostSum) , "       //7
                        + "SUM(DS_ORDERS_ITEMS.SumRoubles), "     //8

                        + "DS_ITEMS.itID, "                       //9
                        + "DS_ITEMS.it2ID , "                     //10
                        + "DS_ITEMS.iName, "                      //11
                        + "DS_ITEMS.iShortName, "                 //12
                        + "MIN(DS_ORDERS_ITEMS.iUnitID), "        //13
                        + "DS_ITEMS.iNDS"                         //14

                        + " FROM DS_ORDERS"
                        + " INNER JOIN DS_ORDERS_ITEMS"
                        + " ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID"
                        + " AND DS_ORDERS.MasterFID = DS_ORDERS_ITEMS.MasterFID"
                        + " INNER JOIN DS_ITEMS"
                        + " ON DS_ORDERS_ITEMS.iID = DS_ITEMS.iID"
                        + " WHERE "
                        + "(CAST(orDate - ? + 1 AS INTEGER)"
                        + " >= 1 AND CAST(orDate - ? - 2 AS INTEGER)"
                        + " <= -1) ",
                dateStart, dateFinish);

        // отбор документов по состоянию в зависимости от режима отчёта
        switch (finishDocsState) {
            // Mode 0 excludes states 8, 13 and 14; mode 1 keeps eight finished states; mode 2
            // keeps state 2; any other mode keeps all.
            case 0:
                dbo.addText("AND fState NOT IN(?, ?, ?) ",
                        8,
                        13,
                        14);
                break;
            case 1:
                dbo.addText("AND fState IN(?, ?, ?, ?, ?, ?, ?, ?) ",
                        5,
                        7,
                        19,
                        20,
                        15,
                        16,
                        17,
                        18);
                break;
            case 2:
                dbo.addText("AND fState IN(?) ",
                        2);
                break;
            default:
                break;
        }

        if (clientID != -1) {
            dbo.addText(" AND fID2 = ? ", clientID);
        }

        // Groups per item; the aggregates MIN, AVG and SUM combine its lines across documents.
        dbo.addText("AND DS_ORDERS.MasterFID = ? "
                        + "AND OrdType = ? "

                        + "GROUP BY "
                        + "DS_ORDERS_ITEMS.iID, "

                        + "DS_ITEMS.itID, "
                        + "DS_ITEMS.iName, "
                        + "DS_ITEMS.iShortName , "
                        + "DS_ITEMS.it2ID, "
                        + "DS_ITEMS.iNDS, "
                        + "DS_Items.iSort, "
                        + "DS_ITEMS.iNDS "
                        + "ORDER BY DS_ITEMS.itID, "
                        + "DS_ITEMS.iSort, "
                        + "DS_ITEMS.iShortName ",

                masterFirmID, docTypeID);

        return dbo;
    }

    public static DbOperation getRestrictionRules(int outletId) {
        Date date = DateUtil.now();
        // A rule applies to the outlet when it has a condition of TypeID 2830013 and Type 0 with
        // flag bit 1 clear that names the outlet. It must be of RestrictionRule.TYPE_ID and active
        // now. Rows come by descending priority and then by flags.
        return new DbOperation("SELECT "
                + "DS_SalesRules.ID, "
                + "DS_SalesRules.Priority, "
                + "DS_SalesRules.Flags"
                + " FROM DS_SalesRules INNER JOIN "
                + "DS_SalesRulesConditions"
                + " ON DS_SalesRules.ID = "
                + "DS_SalesRulesConditions.RuleID AND "
                + "DS_SalesRulesConditions.TypeID = ? AND "
                + "DS_SalesRulesConditions.Type = ? AND ("
                + "DS_SalesRulesConditions.Flags & ?) = 0 AND "
                + "DS_SalesRulesConditions.ObjID = ?"
                + " WHERE DS_SalesRules.TypeID = ? AND "
                + "BeginDate <= ? AND "
                + "EndDate > ?"
                + " ORDER BY Priority DESC, "
                + "DS_SalesRules.Flags",
                2830013,
                0,
                1,
                outletId,
                RestrictionRule.TYPE_ID,
                date,
                date
        );
    }

    public static DbOperation getRestrictionRuleConditions(int ruleId) {
        // Returns every condition except the outlet condition used to select the rule. Values with
        // flag bit 1 get their AttrID.
        return new DbOperation(" SELECT "
                + "Type, "
                + "TypeID, "
                + "Flags, "
                + "AttrID, "
                + "ObjID, "
                + "Value "
                + " FROM DS_SalesRulesConditions "
                + " LEFT JOIN DS_AttributesValues ON "
                + " AttrValueID = "
                + "ObjID and ("
                + "Flags & ?) <> 0 "
                + " WHERE "
                + "RuleID = ? AND "
                + " NOT ("
                + "TypeID = ? AND "
                + "Type = ? AND ("
                + "Flags & ?) = 0) "
                + "ORDER BY "
                + "Type",
                1,
                ruleId,
                2830013,
                0,
                1);
    }

    public static DbOperation getAttributeValue(int value) {
        // Looks up by value id alone and returns the same three columns as getAttributeValues.
        return new DbOperation("SELECT "
                + "AttrValueID, "
                + "AttrValueName, "
                + "SystemFlag"
                + " FROM DS_AttributesValues WHERE "
                + "AttrValueID = ?", value);
    }

    public static DbOperation getLastPasswords() {
        // The number of passwords kept comes from an agent attribute and is bound as the LIMIT,
        // newest first.
        int lastPasswordsCount = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_UNIQUE_SEQUENCE);

        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "Password, "
                        + "StartDate, "
                        + "EndDate"

                        + " FROM DS_MobUsers "

                        + " ORDER BY StartDate DESC LIMIT ? ",
                lastPasswordsCount);

        return dbo;
    }

    public static DbOperation getUnsentPasswords() {

        // Returns passwords whose fState is 4.
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "Password, "
                        + "StartDate, "
                        + "EndDate"
                        + " FROM DS_MobUsers "
                        + " WHERE fState IN (?)",
                4);

        return dbo;
    }

    /**
     * Получить идентификатор документа POSM, созданный
     * для конкретной точки.
     *
     * @param clientID - идентификатор точки
     * @return - операция создает запрос на получение идентификатора документа POSM.
     */
    public static DbOperation getPosmMasterDocument(int clientID) {
        // Without GROUP BY, the MAX makes this a single-row aggregate. SQLite takes orID and
        // MasterFID from the row holding the latest date, and returns one row of NULLs when
        // nothing matches.
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "orID, "
                        + "MasterFID, "
                        + "MAX(orDate)"

                        + "  FROM DS_Orders "
                        + " WHERE DS_Orders.ordType = ? "
                        + " AND DS_Orders.fID2 = ? "
                        + " AND DS_Orders.fState NOT IN (?) ",
                234,
                clientID,
                14
        );

        return dbo;
    }

    /**
     * Выбор идентификаторов атрибутов на продукты,
     * которые есть либо у точки (fID2), либо у
     * обобщающей организации (MasterFID).
     *
     * @param attrID     идентификатор атрибута для фильтрации
     * @param objID2     точка
     * @param objMasrtID обобщающая организация
     * @return запрос на получение атрибутов, для исключения
     * в ассортименте.
     */
    public static DbOperation getExcludingAssortmentProducts(
            int attrID, int objID2, int objMasrtID) {
        // Returns the dictionary 1 objects sharing a value of attrID with either face.
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DS_ObjectsAttributes.ID"

                        + " FROM DS_FacesAttributes"
                        + " INNER JOIN DS_ObjectsAttributes"
                        + " ON DS_ObjectsAttributes.AttrID"
                          + " = DS_FacesAttributes.AttrID"
                        + " AND DS_ObjectsAttributes.DictID"
                          + " = ? AND "
                          + "DS_ObjectsAttributes.AttrValueID"
                          + " = DS_FacesAttributes.AttrValueID"

                        + " WHERE DS_FacesAttributes.AttrID"
                          + " = ?"
                        + " AND DS_FacesAttributes.fID"
                          + " IN (?, ?)",
                1, attrID, objID2, objMasrtID
        );
        return dbo;
    }

    /**
     * Получить типы документов, созданные сегодня и имеющие
     * специальный атрибут, который запрещает создавать
     * еще этого же типа документы если уже хотя-бы 1 был создан.
     *
     * @param clientID - идентификатор точки.
     * @param agentID  - идентификатор фирмы.
     * @return - запрос который возвращает список возможных типов документов.
     */
    public static DbOperation getTodayAlreadyExistsTypes(int clientID, int agentID) {
        // Without DISTINCT, each of today's documents gives one row, so a type can repeat.
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "DocTypes.DocTypeID"
                        + " FROM DocTypes"
                        + " INNER JOIN DS_Orders"
                        + " ON DS_Orders.ordType = "
                        + "DocTypes.DocTypeID"
                        + " WHERE "
                        + "DS_Orders.MasterFID = ? AND "
                        + "DS_Orders.fID2 = ? AND "
                        + "CAST(("
                        + "DS_Orders.orDate - ? + 1) as INT) = 1 AND ("
                        + "DocTypes.DocAttrFlag & ? <> 0)",
                agentID, clientID, DateUtil.nowDate(), 48
        );
        return dbo;
    }

    /**
     * Извлечь активный визит, который является текущим.
     *
     * @return операция запроса
     */
    public static DbOperation getActiveVisit() {
        // A visit is active when it is dated today and isStarted is 1.
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "vState, "
                        + "MasterFID, "
                        + "fID, "
                        + "DopField1, "
                        + "State, "
                        + "vDate, "
                        + "DateBegin, "
                        + "DateEnd, "
                        + "Comment, "
                        + "Accept, "
                        + "isStarted "
                        + "FROM DS_merPointsVisits "

                        + "WHERE vDate=? AND "
                        + "isStarted=?",
                DateUtil.nowDate(), 1
        );
        return dbo;
    }

    /**
     * Извлечь последние оформленные мерчендайзинги
     *
     * @param attrs      список пар идентификатор объекта - словарь
     * @param merTypeID  идентификатор типа мерчендайзинга
     * @param attrID     идентификатор атрибута мерчендайзинга
     * @param clientID   идентификатор точки
     * @param count      количество документов по которым ищется мерчендайзинг
     * @param orderField направление сортировки по словарю
     * @return операция запроса выборки результатов анкетирования
     */
    public static DbOperation getLastMerchandising(ArrayList<Pair<Integer, Integer>> attrs, int merTypeID,
                                                   int attrID, int clientID, int count, String orderField) {
        // The OR group of pairs is appended to the ON clause of the results join.
        DbOperation dbo = new DbOperation("select distinct "
                + "orders.orID, "             //0
                + "merResults.dictID, "       //1
                + "merResults.id, "           //2
                + "case when merResults.AttrText is null then '' else merResults.AttrText end" //3
                + " from DS_Orders as orders"
                + " left join DS_Orders_Objects_Attributes as merResults on "
                + "merResults.masterfID = orders.masterfID"
                + " and merResults.orID = orders.orID "
        );
        // Each pair binds its id and then its dictionary, inside the parentheses opened just
        // below.
        int countAttr = attrs.size();
        dbo.addText(" and ( ");
        for (int i = 0; i < countAttr; i++) {
            if (i > 0)
                dbo.addText(" or ");
            Pair<Integer, Integer> pair = attrs.get(i);
            dbo.addText(" merResults.id = ? and merResults.dictID = ? ",
                    pair.first, pair.second);
        }
        dbo.addText(" ) ");
        // orderField is written straight into the ORDER BY after dictID. The LIMIT is the number
        // of pairs times count, written as a literal: three pairs with count 2 allow 6 rows.
        dbo.addText(" and merResults.attrID = ?"
                + " where orders.ordType = ?"
                + " and orders.fid2 = ?"
                + " and orders.fstate in (?, ?, ?)"
                + " order by orders.orDate, merResults.dictID " + orderField
                + " LIMIT " + countAttr * count,
                attrID, merTypeID,
                clientID,
                7,
                15,
                5);

        return dbo;
    }

    /**
     * Извлечь данные последних визитов для получить отчет
     *
     * @param clientID    идентификатор точки
     * @param masterID    идентификатор поставщика
     * @param productID   идентификатор актуального продукта
     * @param count       количество последних визитов по которым осуществляется поиск
     * @param presenceASC выводить в прямом или обратном порядке
     * @param presenceATD исключать ли сегодняшний день
     * @return операция запроса выборки даты визита и сумма объемов каждого визита
     */
    public static DbOperation getLastInvoices(int clientID, int masterID, int productID,
                                              int count, boolean presenceASC, boolean presenceATD) {
        // Takes the last count visits, with count written as a literal LIMIT, and joins type 0
        // orders on each visit day. Invoices of type 1 or 2 that name the order as master supply
        // the amounts of productID.
        DbOperation dbo = new DbOperation(
                "  SELECT "
                        + "Visits.vDate, "                                     // 0
                        + "SUM(DS_Orders_Items.Amount) AS Amount, "            // 1
                        + "count(Invoices.orId) AS OrderCount"                 // 2
                        + "  FROM ("
                        + "SELECT vDate, "
                        + "fid, "
                        + "masterfid"
                        + " FROM DS_merPointsVisits"
                        + " WHERE "
                        + "  DS_merPointsVisits.fid = ?"
                        + " AND DS_merPointsVisits.masterFID = ?"
                        + " AND (CAST((vDate - ? ) AS INT) <> 0)"
                        + "  ORDER BY DS_merPointsVisits.vDate DESC"
                        + " LIMIT " + count
                        + " ) AS Visits"
                        + " LEFT JOIN DS_Orders as Orders"
                        + " ON Orders.fid2 = Visits.fid"
                        + " AND Orders.masterfid = Visits.masterfid"
                        + " AND Orders.ordType = ?"
                        + " AND Orders.fState NOT IN ( ?, ?, ?, ?)"
                        + " AND CAST((Orders.ordate - Visits.vDate + 1) AS INT) = 1 "
                        + " LEFT JOIN DS_Orders as Invoices"
                        + " ON Orders.orid = Invoices.MasterOrderId"
                        + " AND Invoices.OrdType in (?, ?)"
                        + " LEFT JOIN DS_Orders_Items"
                        + " ON Invoices.orId = DS_Orders_Items.orId"
                        + " AND Invoices.masterFId = DS_Orders_Items.masterFId"
                        + " AND DS_Orders_Items.iid = ? "
                        + " GROUP BY Visits.vDate"
                        + " ORDER BY Visits.vDate "
                        + (presenceASC ? "ASC" : "DESC"),
                clientID,
                masterID,
                presenceATD ? DateUtil.nowDate() : 0,
                0,
                8,
                2,
                5,
                13,
                1,
                2,
                productID
        );
        return dbo;
    }


    public static DbOperation getLastInvoicesDoc(int clientID, int masterID, int productID,
                                                 int count, boolean presenceASC, boolean presenceATD) {
        // Works per order rather than per visit; LIMIT is bound. Orders without invoices still
        // appear, with a NULL amount.
        DbOperation dbo = new DbOperation(
                "SELECT "
                        + "Orders.orID,"
                        + " SUM(DS_Orders_Items.Amount) AS Amount,"
                        + " count(Invoices.orId) AS OrderCount"
                        + " FROM DS_Orders AS Orders"
                        + " LEFT JOIN DS_Orders as Invoices"
                        + " ON Orders.orID = Invoices.MasterOrderId"
                        + " AND Invoices.OrdType in (?, ?)"
                        + " LEFT JOIN DS_Orders_Items"
                        + " ON Invoices.orId = DS_Orders_Items.orId"
                        + " AND Invoices.masterFId = DS_Orders_Items.masterFId"
                        + " AND DS_Orders_Items.iid = ?"
                        + " WHERE Orders.ordType = ?"
                        + " AND Orders.fState NOT IN (?, ?, ?, ?)"
                        + " AND Orders.fid2 = ?"
                        + " AND Orders.masterFID = ?"
                        + " AND (CAST((Orders.orDate - ?) AS INT) <> 0)"
                        + " GROUP BY Orders.orID"
                        + " ORDER BY Orders.orDate "
                        + (presenceASC ? "ASC" : "DESC")
                        + " LIMIT ?;",
                1,
                2,
                productID,
                0,
                8,
                2,
                5,
                13,
                clientID,
                masterID,
                presenceATD ? DateUtil.nowDate() : 0,
                count
        );

        return dbo;
    }

    public static DbOperation getEnumerableValue(int attrID) {
        // Returns the short name under the AttrValueName alias, while the sort uses the full name
        // after SystemFlag.
        DbOperation dbo = new DbOperation(
                " SELECT "
                        + "AttributesValues.AttrValueID AS AttrValueID, "
                        + "AttributesValues.AttrValueShortName AS AttrValueName, "
                        + "AttributesValues.SystemFlag "
                        + " FROM DS_AttributesValues as AttributesValues "
                        + " WHERE AttrID = ?"
                        + " ORDER BY AttributesValues.SystemFlag, " +
                        "AttributesValues.AttrValueName",
                attrID);

        return dbo;
    }

	public static DbOperation getDocumentByNumber(String number) {
		// Has the same first 14 columns as getDocuments, without the child column. The number
		// matches after '/' is removed from the stored value, so a stored "12/5" matches "125".
		DbOperation o = new DbOperation("SELECT "
				+ " DS_Orders.orID, "
				+ " DS_Orders.MasterFid, "
				+ " DS_Orders.orNumber, "
				+ " DS_Orders.orDate, "
				+ " DS_Orders.orSumRoubles, "
				+ " DS_Orders.fState, "
				+ " DocTypes.DocTypeName, "
				+ " Client.fShortName, "
				+ " Client.fAddress, "
				+ " Agent.fShortName, "
				+ " DS_Orders.OrdType, "
				+ " DS_Orders.orShippingDate, "
				+ " CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, "
				+ " DS_Orders.orShippingDateEnd "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? "
				+ " WHERE DS_ORDERS.fState NOT IN (?,?) AND "
				+ " DS_ORDERS.OrdType NOT IN (?, ?, ?, ?) AND "
				+ " (DocTypes.DocAttrFlag & ?)=0 AND replace(DS_Orders.orNumber, '/', '')=?",
				0, 0, 56, 13, 14,
				9, 105, 104, 234,
				512, number);
		o.addText("ORDER BY DS_ORDERS.orDate");
		return o;
	}
	public static DbOperation getShipment(int masterId) {
		// Selects type 374 documents that name masterId as master. The last column repeats
		// orShippingDate where getDocuments puts the end date.
		DbOperation o = new DbOperation("SELECT "
				+ " DS_Orders.orID, "
				+ " DS_Orders.MasterFid, "
				+ " DS_Orders.orNumber, "
				+ " DS_Orders.orDate, "
				+ " DS_Orders.orSumRoubles, "
				+ " DS_Orders.fState, "
				+ " DocTypes.DocTypeName, "
				+ " Client.fShortName, "
				+ " Client.fAddress, "
				+ " Agent.fShortName, "
				+ " DS_Orders.OrdType, "
				+ " DS_Orders.orShippingDate, "
				+ " CASE WHEN MasterDocs.orNumber IS NULL THEN DS_DocsDebts.DocNumber ELSE MasterDocs.orNumber END, "
				+ " DS_Orders.orShippingDate "
				+ " FROM DS_Orders "
				+ " INNER JOIN DS_FACES AS Agent ON Agent.fID = DS_Orders.MasterFid "
				+ " INNER JOIN DS_FACES AS Client ON Client.fID = DS_Orders.fID2 "
				+ " INNER JOIN DocTypes ON DocTypes.DocTypeID = DS_Orders.OrdType "
				+ " LEFT JOIN DS_Orders AS MasterDocs ON "
				+ "  MasterDocs.MasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  MasterDocs.orID =  DS_Orders.MasterOrderID "
				+ " LEFT JOIN DS_DocsDebts ON "
				+ "  DS_DocsDebts.fID = DS_Orders.fID2 AND "
				+ "  DS_DocsDebts.DocID = DS_Orders.MasterOrderID AND "
				+ "  DS_DocsDebts.DocMasterFID = DS_Orders.MasterDocMasterfID AND "
				+ "  DS_DocsDebts.DocID <> ? AND "
				+ "  DS_DocsDebts.DocMasterFID <> ? AND "
				+ "  DocTypes.DocTypeID = ? "
				+ " WHERE DS_ORDERS.fState NOT IN (?,?) AND "
				+ " DS_ORDERS.OrdType IN (?) AND "
				+ " (DocTypes.DocAttrFlag & ?)=0 AND DS_Orders.MasterOrderID=?",
				0, 0, 56, 13,
				14, 374,
				512, masterId);
		o.addText("ORDER BY DS_ORDERS.orDate");
		return o;
	}

	public static DbOperation getActionsItems(List<Integer> actions) {
		// The SQL ends with "where ", so the addIn call must supply the condition.
		DbOperation operation = new DbOperation(
				" select items.iid, objects.attrvalueid from ds_items as items "
						+ " inner join ds_objectsattributes as objects on items.iid = objects.id where "
		);
		operation.addIn(" attrvalueid ", actions);
		return operation;
	}

	public static DbOperation getActionsParts(List<Integer> actions) {
		// Same form as getActionsItems, joining parts to their attribute rows.
		DbOperation operation = new DbOperation(
				" select parts.partid, objects.attrvalueid from ds_parts as parts "
						+ "inner join ds_objectsattributes as objects on parts.partid = objects.id where "
		);
		operation.addIn(" attrvalueid ", actions);
		return operation;
	}

	public static DbOperation getActions(int fid) {
		// Goes from the face's attribute values to dictionary 5 objects carrying attribute 2013,
		// and returns those objects' values.
		DbOperation operation = new DbOperation(
				"select client_attributes_actions.attrvalueid " +
				"from DS_FacesAttributes as client_attributes " +
				"inner join DS_AttributesValues on client_attributes.AttrId = DS_AttributesValues.AttrId and " +
				" client_attributes.AttrValueId = DS_AttributesValues.AttrValueId and " +
				" client_attributes.fId=?" +
				" inner join DS_ObjectsAttributes as client_attributes_actions on client_attributes_actions.DictId=? and " +
				"client_attributes_actions.Id = DS_AttributesValues.AttrValueId " +
				"and client_attributes_actions.AttrId=? ", fid,
				5, 2013);
		return operation;
	}

	public static DbOperation getActionsIcons(List<Integer> attrValues) {
		// The SQL ends with "and ", so addIn must supply the id filter.
		DbOperation operation = new DbOperation(
				" SELECT ID, AttrText " +
				" FROM ds_objectsattributes " +
				" WHERE attrid=? and ", 1135);
		operation.addIn(" ID ", attrValues);
		return operation;
	}

	public static DbOperation getActionsForItem(int itemId, List<Integer> activeValues, int attrValueFilter) {
		// The addIn for the active values is appended inside the ON clause. A second join then
		// requires the part to also carry attrValueFilter.
		DbOperation operation = new DbOperation(
				" select parts.partid, objattrs.attrvalueid, objattrs.attrtext from ds_parts as parts "
				+" inner join ds_objectsattributes as objattrs on parts.partid = objattrs.id and objattrs.attrid=? and "
		        +" parts.iid=? and ",
				2013, itemId);
		operation.addIn(" objattrs.attrvalueid ", activeValues);
		operation.addText(" inner join ds_objectsattributes as limitation "
				+ "on objattrs.id = limitation.id and limitation.attrvalueid=? ", attrValueFilter);
		return operation;
	}

	public static DbOperation getLastDocumentsByTypeForOOS(int docTypeID,
			int masterFID, int clientID, Date date) {

		// The first half returns documents with no attribute 1471 row, by having a count of 0; the
		// second returns documents whose 1471 text is 0. Both bind the client, the type and states
		// 14 and 13.
		DbOperation dbo = new DbOperation
				(" SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders\t"
			       + " LEFT JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
			       + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?) "
				   + " GROUP BY orID "
				   + " HAVING COUNT (DocAttr.DocID) = 0 "
				   + " UNION "
				   + " SELECT \torID, DS_Orders.MasterFID as MasterFID FROM DS_Orders\t"
				   + " INNER JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ? "
				   + " WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " AND DocAttr.AttrText = 0 "
				   ,
				   1471, clientID, docTypeID, 14, 13,
				   1471, clientID, docTypeID, 14, 13
				   );
		return dbo;
	}

	public static DbOperation getLastDocumentsByTypeAndAttrForOOS(int docTypeID,
			int masterFID, int clientID, Date date, int[] attrs) {
		// Joins the ids with commas, so [3, 5] becomes "3,5", which is written into both IN lists.
		final StringBuffer sb = new StringBuffer();
		for (int i : attrs) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(i);
		}
		String attrString = sb.toString();
    
		// For each attribute in attrs, the outer grouping keeps one row with the latest orDate.
		// The outer WHERE keeps the rows whose 1471 text is 0 or missing.
		DbOperation dbo = new DbOperation
				(	"SELECT orID, MasterFID, orDate "
			       + " FROM ( SELECT orID, MasterFID, MAX(orDate) as orDate," 
			       + " CASE WHEN AttrText IS NULL THEN 0 ELSE AttrText END AS AttrText" 
			       + " FROM ("
			       + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr, DocAttr.AttrText as AttrText FROM DS_Orders"
			       + " LEFT JOIN DS_DocsAttributes as DocAttr"
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ?"
				   + " JOIN DS_DocsAttributes as PZPValue "
				   + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + attrString + ")"
			       + "  WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " UNION "
				   + " SELECT orID, DS_Orders.MasterFID as MasterFID, orDate, PZPValue.AttrID as Attr , DocAttr.AttrText as AttrText FROM DS_Orders\t"
				   + " LEFT JOIN DS_DocsAttributes as DocAttr "
				   + " ON DS_Orders.OrID = DocAttr.DocID AND DocAttr.AttrID = ?"
				   + " JOIN DS_DocsAttributes as PZPValue "
				   + " ON DS_Orders.OrID = PZPValue.DocID AND PZPValue.AttrID in (" + attrString + ")"
				   + "  WHERE fID2 = ? AND ordType = ? AND fState NOT IN (?, ?)"
				   + " ORDER BY orID DESC"
				   + " ) GROUP BY Attr )"
				   + " where AttrText = 0 "
				   ,1471, clientID, docTypeID, 14, 13,
				   1471, clientID, docTypeID, 14, 13
				   );
		return dbo;
	}

	/**
	 * Выборка товаров документа, имеющихся на заданном складе.
	 * Сортировка по значению атрибута 1472 по убыванию.
	 */
	public static DbOperation getItemsInPZP(Document.ID id, int storeID) {
		// Attribute 550 maps each item to an object of the document. That object must carry
		// attribute 939 in dictionary 5, and the store must hold a positive amount of the item.
		// Rows are sorted by attribute 1472 read as an integer, highest first.
		DbOperation operation = new DbOperation(
				" SELECT doc_items.ID, items.iID "
				+ " FROM DS_ITEMS as items "
				+ " INNER JOIN DS_ObjectsAttributes as attr550 "
				+ "   ON attr550.AttrID = 550 "
				+ "   and attr550.DictId = ? "
				+ "   and items.iID = attr550.ID "
				+ " INNER JOIN DS_Orders_Objects_Attributes AS doc_items "
				+ "   on doc_items.MasterFID = ? "
				+ "   and doc_items.orId = ? "
				+ "   and doc_items.DictId = ? "
				+ "   and doc_items.id = attr550.AttrValueId "
				+ "   and doc_items.AttrId = ? "
				+ " INNER JOIN DS_ObjectsAttributes as attr1472 "
				+ "   on attr1472.AttrID = ? "
				+ "   and attr1472.DictId = ? "
				+ "   and items.iID = attr1472.ID "
				+ " INNER JOIN DS_StoresAmounts as stores_amounts "
				+ "   ON stores_amounts.StoreID = ? "
				+ "   and items.iID = stores_amounts.ItemID "
				+ "   and stores_amounts.DictId = ? "
				+ "   AND stores_amounts.Amount > 0 "
				+ " ORDER BY (CAST(attr1472.AttrText AS Integer)) DESC",
				1, id.agentId(), id.id(),
				5, 939, 1472, 1,
				storeID, 1);
		return operation;
	}

	public static DbOperation getMessageLastId() {
		// MIN over the UNION ignores NULL parts, so the result is the smaller of the lowest
		// negative message id and the lowest DS_IDs id of type 3.
		DbOperation operation = new DbOperation(" SELECT min(id) from ( "
				+" SELECT min(ID) as id FROM DS_Messages WHERE ID < 0"
				+" UNION"
				+" SELECT min(Id) as id FROM DS_IDs WHERE Type = ?)",
				3);
		return operation;
	}

	public static DbOperation getDeleteMessage(int id) {
		// Deletes the message row only; its history is removed by getDeleteMessageHistory.
		DbOperation opeartion = new DbOperation(
				"DELETE FROM DS_Messages WHERE id=?", id);
		return opeartion;
	}

	public static DbOperation getDeleteMessageHistory(int id) {
		// Deletes every history row of the message.
		DbOperation opeartion = new DbOperation(
				"DELETE FROM DS_Messages_History WHERE mid=?",
				id);
		return opeartion;
	}

	public static DbOperation getClientVersions() {
		// Lists the files recorded with fState 2.
		DbOperation operation = new DbOperation(" SELECT FileName, Version, Build FROM DS_ClientFileVersions " +
		        " WHERE fState = ?", 2);
		return operation;
	}

	public static DbOperation addClientVersion(String name, int version, int build) {
		// INSERT OR REPLACE updates a file already recorded under the same key, always setting
		// fState 2.
		DbOperation operation = new DbOperation(
				"INSERT OR REPLACE INTO DS_ClientFileVersions(FileName, Version, Build, fState) VALUES (?, ?, ?, ?) ",
				name, version, build, 2);
		return operation;
	}

	public static DbOperation getClientVersion(String fileName) {
		// Looks up by file name alone.
		DbOperation operation = new DbOperation(
				" SELECT Version, Build FROM DS_ClientFileVersions " +
						" WHERE FileName = ?", fileName);
		return operation;
	}

	public static DbOperation getTodayDocuments(int docType) {
		// CAST(ordate - today) = 0 holds for any ordate strictly within one day either side of
		// today's value. For example, with today at 100, 99.6 gives -0.4, which truncates to 0 and
		// is counted.
		DbOperation operation = new DbOperation(
				" SELECT count(*) FROM DS_Orders WHERE ordType=? AND CAST(ordate - ? AS INTEGER ) = 0 "
               , docType, DateUtil.nowDate());
		return operation;
	}

	public static DbOperation getLastExtensionDocumentItems(int fid) {
		// Takes the client's newest type 105 document regardless of state and returns its object
		// ids.
		DbOperation operation = new DbOperation(
				"select i.id from ( select orid from ds_orders as o where ordtype=?"
				+" and fid2=? order by ordate desc limit 1) as o "
				+" inner join ds_orders_objects_attributes as i on i.orid=o.orid ",
				105, fid);
		return operation;
	}

	public static DbOperation getTargetActive(int id, int fid) {
		// Limited to active children of target id that have a detail for fid. Rows are sorted by
		// end date, then by descending value, and only the first is returned.
		DbOperation operation = new DbOperation(
				" SELECT t.TargetId, t.ExId, t.TypeId, t.Comment, t.DateBegin, t.DateEnd, d.Value, t.Bonus, t.Flags,"
				+" t.ResultObjectTypeId, t.FatherId, t.BonusType, t.shortfall, t.associateTargetid, d.ObjectID, 0, -1 "
				+" FROM ds_targetsdetails as d "
				+" JOIN ds_targets as t on t.targetid=d.targetid "
				+" and t.fatherid=? and d.objectid=? "
				+" and julianday() < t.DateEnd and julianday() > t.DateBegin ORDER BY t.DateEnd, d.Value DESC LIMIT 1 ",
				id, fid);
		return operation;
	}

	public static DbOperation getTargetActiveAgent(int id, int fid) {
		// The agent is the object of type 2830003, and fid must have a detail row. The -1 fills
		// the detail object column, and the highest target value is returned.
		DbOperation operation = new DbOperation(
				"SELECT t.TargetId, t.ExId, t.TypeId, t.Comment, t.DateBegin, t.DateEnd, t.Value, t.Bonus, t.Flags,"
				+" t.ResultObjectTypeId, t.FatherId, t.BonusType, t.shortfall, t.associateTargetid, ?, 0, -1 "
				+" FROM ds_targets as t "
				+" JOIN ds_targetsobjects as o on t.targetid=o.targetid "
				+" and julianday() < t.DateEnd and julianday() > t.DateBegin and t.fatherid=? "
				+" and  o.objectid=? and o.ObjectTypeId=? "
				+" JOIN ds_targetsdetails as d on t.targetid=d.targetid "
				+" and d.objectid=? "
				+" ORDER by t.value DESC limit 1 ",
				-1, id, Persons.getAgent().id(), 2830003, fid);
		return operation;
	}

	public static DbOperation getDiscountConditions(int id) {
		// 0x00000001 is flag bit 1. A condition is kept unless it is of Type 0 without that bit.
		return new DbOperation("SELECT Type, TypeID, Flags, AttrID, ObjID, Value "
                +"FROM DS_SalesRulesConditions LEFT JOIN DS_AttributesValues "
                +"ON (Flags & ?) <> 0 AND AttrValueID = ObjID "
				+"WHERE RuleID = ? AND (Type <> ? OR (Flags & ?) <> 0) ORDER BY Type, TypeID",
                0x00000001, id,
				0, 1);
	}

	public static DbOperation getAutoSaveDocuments() {
		// Reads from temp_DS_Orders, with the client's short name, or NULL when the client is
		// missing.
		DbOperation o = new DbOperation("SELECT orID, MasterFID, orNumber, orDate, OrdType, fID2, client.fShortName AS fShortName " +
		"FROM temp_DS_Orders LEFT JOIN DS_Faces AS client ON client.fID = fID2 ORDER BY orDate");
		return o;
	}

	/**
	 * Максимальный или минимальный километраж за день; -1, если данных нет.
	 */
	public static DbOperation getOneMileageInRoutes(Date date, boolean isMax) {
		String aggFunc = (isMax ? "MAX" : "MIN");
		// aggFunc is written into the SQL text, so it can only be MAX or MIN. The CASE turns NULL
		// into -1, and vDate must equal date exactly.
		DbOperation o = new DbOperation(
				"SELECT"
						+ " CASE WHEN " + aggFunc + "(DopField1) IS NULL"
						+ " THEN -1 ELSE " + aggFunc + "(DopField1) END "
						+ "FROM DS_merPointsVisits "
						+ "WHERE vDate = ?", date);
		return o;
	}

	public static DbOperation getSalesByPaymentTypes(Date start, Date end) {
		// Starts from payment types with left joins, so a type with no sales appears with NULL
		// sums. The range is start <= ordate < end + 1.
		DbOperation operation = new DbOperation(
				" SELECT ptname, CAST( sum(i.orderedAmount) AS Integer), sum(i.costSum) "
				+" FROM ds_paymenttypes as pt "
				+" LEFT JOIN ds_orders AS o ON o.ptid=pt.ptid AND o.ordtype in (?, ?, ?)"
				+" AND o.ordate >= ? AND o.ordate < ? + 1 AND o.fState NOT IN (?, ?, ?)"
				+" LEFT JOIN ds_orders_items AS i ON o.orid = i.orid "
				+" GROUP BY ptname "
				+" ORDER BY ptname ",
				1, 224, 223,
				start, end,
				8, 13, 14);
		return operation;
	}

	public static DbOperation getRequiredMerchandisingFields(int documentType) {
		// A field is required when its attribute has attrMin = attrMax = 1 and AttrSystemFlag bit
		// 65536.
		return new DbOperation("SELECT DS_DocTypesAttributes.AttrID "
				+"FROM DS_DocTypesAttributes INNER JOIN DS_Attributes "
				+" ON DS_Attributes.attrID = DS_DocTypesAttributes.AttrID "
				+" AND DS_attributes.attrMin = DS_Attributes.attrMax "
				+" AND DS_attributes.attrMin = 1 "
				+"WHERE DS_DocTypesAttributes.DocTypeID = ? "
				+"AND (DS_Attributes.AttrSystemFlag & ?) <> 0 "
				+"ORDER BY DS_DocTypesAttributes.AttrID ",
				documentType, 65536);
	}

	public static DbOperation getDocumentObjectsAttributesToClient(int clientId, int attrId) {
		// Reads attrId from the client's newest type 105 document in state 15.
		DbOperation operation = new DbOperation(
				" SELECT Attr.dictId, Attr.id, Attr.AttrId, Attr.AttrValueId, Attr.AttrText "
				+" FROM ("
				+"  SELECT orID, MasterFID"
				+" FROM DS_Orders"
				+" WHERE DS_Orders.OrdType = ?"
				+" AND DS_Orders.fState = ? "
		        +" AND DS_Orders.FID2 = ?"
				+" ORDER BY DS_Orders.orDate DESC LIMIT 1 "
				+" ) AS Orders "
				+" INNER JOIN DS_Orders_Objects_Attributes AS Attr "
				+" ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
				+" WHERE Attr.AttrId = ? "
				,105, 15, clientId, attrId);
		return operation;
	}

	public static DbOperation getSalesSummarySold(int clientId, Date startDate, Date endDate) {
	    // Type 2 lines are grouped by date and item. Both ends of the range are inclusive by day.
	    DbOperation operation = new DbOperation(
	    	   "SELECT oi.iid  as id, i.ishortName as name, o.ordate as date,"
	    	 	+"\tSUM(oi.amount) as ordered, SUM(oi.sumroubles) AS orderedSum"
	    	+" FROM ds_orders_items AS oi JOIN ds_orders AS o ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid"
	    	+" LEFT JOIN ds_items as i ON i.iid = oi.iid"
	    	+" WHERE o.fid2 = ? AND o.orDate >= ? AND o.orDate < (? + 1)"
	        +" GROUP BY o.ordate, oi.iid ",
	    2, clientId, startDate,endDate);
	    return operation;
	}

	public static DbOperation getSalesSummaryRefund(int clientId, Date startDate, Date endDate) {
	    // Type 11 lines are grouped by item only, with no date column.
	    DbOperation operation = new DbOperation(
	    	  "SELECT oi.iid as id, i.ishortName as name, SUM(oi.amount) AS refund, "
	                +" SUM(oi.sumroubles) AS refundSum"
	    	 +" FROM ds_orders_items AS oi JOIN ds_orders AS o ON o.orid = oi.orid AND o.ordtype = ? AND o.masterFID = oi.masterfid"
	    	 +" LEFT JOIN ds_items as i ON i.iid = oi.iid"
	    	 +" WHERE o.fid2 = ? AND o.orDate >= ? AND o.orDate < (? + 1)"
	         +" GROUP BY oi.iid ",
	    11, clientId, startDate, endDate);
	    return operation;
	}

	public static DbOperation getRouteFix(int routeId) {
	    // Returns other routes dated the same day that contain a point with the same fid as a
	    // point of routeId.
	    DbOperation operation = new DbOperation(
	    	  " SELECT point.RouteId"
	    	 +" FROM ds_routepoints AS point "
	    	 +" JOIN ds_routeheaders AS header ON point.RouteId = header.RouteId "
	    	 +" JOIN ("
	    	 +"  SELECT point.RouteId, point.Fid as Fid, header.RouteDate as RouteDate"
	    	 +" FROM ds_routepoints AS point "
	    	 +" JOIN ds_routeheaders AS header ON point.RouteId = header.RouteId"
	    	 +" WHERE point.RouteId = ?"
	    	 +"  ) AS current ON point.Fid = current.Fid AND header.RouteDate = current.RouteDate AND point.RouteId <> ?",
	    routeId, routeId);
	    return operation;
	}

	public static DbOperation getVisitLastEndDate() {
		// Uses the current agent and today's date, and returns NULL when there are no visits.
		Date date = DateUtil.nowDate();
		DbOperation operation = new DbOperation(
				  "SELECT MAX(visits.DateEnd)"
				+" FROM DS_merPointsVisits as visits"
				+" WHERE visits.vDate = ? and visits.MasterFid = ?",
                date, Persons.getAgentId());
		return operation;
	}}
