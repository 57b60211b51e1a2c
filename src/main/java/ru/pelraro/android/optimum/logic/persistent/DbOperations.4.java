package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations
{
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
							" WHERE MasterFID = ? AND OrdType = 0 AND fState NOT IN (13, 14) AND Num < 3 " +       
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
                " 0 AS AttrMin, " +
                "\t1 AS AttrMax, " +
                "\t? AS Sort, " +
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
	
}
