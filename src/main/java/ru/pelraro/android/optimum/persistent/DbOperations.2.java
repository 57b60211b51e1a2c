package ru.pelraro.android.optimum.persistent;

import ru.pelraro.android.optimum.db.Null;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {
    // --------------------------------------------------------------
    //   Documents
    // --------------------------------------------------------------

    public static DbOperation getDocumentAttributeValue(int clientId, int attrId) {
       // face.ID is matched to clientId and Value.AttrValueID to attrId. TreeID and DictID are
       // fixed at 30 and 2 by the first two arguments below.
       String sql = "SELECT node.ID AS AttrValueID, Value.Name AS AttrValueName," + 
       			  "Value.Sort AS SystemFlag FROM DS_Forest AS face " +
       			  "INNER JOIN DS_Forest AS node ON node.GUID = face.Father " +
                   "INNER JOIN DS_Forest_Nodes AS Value ON node.ID = Value.ID " +
                   "WHERE face.TreeID = ? AND face.DictID = ? AND face.ID = ? AND Value.AttrValueID = ? " +
                   "ORDER BY Value.Sort, Value.Name";
       DbOperation o = new DbOperation(sql, 30, 2, clientId, attrId);
       
       return o;
    }
    
    /**
     * Merges two sources of document-type attributes into one sorted list. The first is real
     * attributes linked to the type. The second is rows with a negative AttrID, which are resolved
     * as -AttrID against the values of attribute 29 and shaped to look like attributes.
     */
    public static DbOperation getDocumentTypeAttributes(int docType) {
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
                "	1			 AS AttrMax, " +
                "	?			 AS Sort, " +
                "	DS_DocTypesAttributes.AttrOption AS AttrOption " +
                "FROM DS_DocTypesAttributes " +
                "INNER JOIN DS_AttributesValues " +
                "ON DS_AttributesValues.AttrID = ? AND " +
                "   DS_AttributesValues.AttrValueID = -DS_DocTypesAttributes.AttrID " +
                "WHERE DS_DocTypesAttributes.AttrID < 0 AND " +
                "   DS_DocTypesAttributes.DocTypeID = ? " +
        		"ORDER BY Sort, AttrShortName";
        // The arguments bind positionally across both halves of the UNION. docType, 943, 944, 14
        // and 32768 fill the first SELECT. Then 1 and 4 become the constant AttrTypeID and
        // AttrSetAccess, 100 the constant Sort, 29 the AttrID in DS_AttributesValues, and docType
        // again the second DocTypeID. Reordering any placeholder means reordering this list.
        DbOperation operation = new DbOperation(sql, docType, 943, 944, 14, 
        										32768, 1, 4, 
        										100, 29, docType);

        return operation;
    }
    
    /**
     * Returns the units of one item, ordered by Level.
     */
    public static DbOperation getUnits(int pID){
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
        
		// Binds DictID 1 and the product id into the LEFT JOIN, then 2048 as the system-flag mask,
		// 14 as the excluded type and 4 as the access mask. An attribute is kept if it has access
		// bit 4 or the product already has a value for it.
		DbOperation operation = new DbOperation(sql, 1,
                iid, 2048, 14, 
                4);
		
		return operation;
	}
    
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
        
        // 65536 is the system-flag mask; any nonzero AND result keeps the row.
        DbOperation operation = new DbOperation(sql, docType, 65536);
        return operation; 
    }
    
    public static DbOperation getAttributesToMerchendiseWorksheet(int docType) {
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
        		// docType is bound to DocTypeID and 336 to DS_ObjectsAttributes.AttrID, in that
        		// order.
        		DbOperation operation = new DbOperation(sql, docType,
        		        336);        
        return operation;
    }
    
    public static DbOperation getPaymentTypes(boolean onlyCash){
        // Without onlyCash, every payment type is returned, unordered.
        DbOperation sql = new DbOperation("SELECT ptID, ptName, ptType FROM DS_PaymentTypes ");
        if (onlyCash)
            sql.addText("WHERE ptType = ?", 0);
        return sql;
    }
     
    public static DbOperation getStores(int clientID) {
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
        int agentID = Persons.getAgentId();
        // The three values bind in text order: the fallback date for bDate, then differDayDebt,
        // then today's date for DaysLeft. If DS_Balance.Date and the owner's date are both null,
        // bDate falls back to today.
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
        // Must run after the SELECT list and before FROM, because it appends more select columns.
        addDebtTypeAggregation(debtType, dbo);
        dbo.addText(" FROM DS_Faces " +
                    " LEFT JOIN DS_DocsDebts ON DS_DocsDebts.fID = DS_Faces.fID " +  
                    " LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID") +
                    " LEFT JOIN DS_Balance AS Owners ON Owners.fID = DS_Faces.fhID " +
                    "AND Owners.masterFID = "+ (equalsAgent ? agentID : "Owners.fID")
            );
        
        if (attrID != -1){
            // bID is the select alias for DS_Faces.fID; the join depends on that alias staying in
            // the select list.
            dbo.addText(" INNER JOIN DS_FacesAttributes ON " +
            		" DS_FacesAttributes.fID = bID " +
            		" AND DS_FacesAttributes.AttrID = ? ", attrID);
            
            if (attrValueID != -1)
                dbo.addText(" AND DS_FacesAttributes.AttrValueID = ? ", attrValueID);
        }   
            
        // Keeps faces of types 1 and 16, plus type 7 faces that are their own head (fID = fhID).
        dbo.addText(" WHERE (DS_Faces.fType IN (?, ?) OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID))" + 
        		    " AND DS_Faces.fActiveFlag = 1 ", 1, 16, 7);
                     

        if (filter != null)
            dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", filter.getDictionaryId(), filter.id());

        dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");
        
        // Appended after GROUP BY, so whatever it adds applies to the grouped rows.
        addDebtTypeRestrictions(debtType, dbo);
  
        return dbo;
    }
    
	/**
	 * Per-owner variant: debt totals come from a subquery grouped by owner. Debts with DeferDays =
	 * -1 always count as 0.0, and a missing debt gives bDebt 0.0.
	 */
	public static DbOperation getOwnersBalanceInfo (int debtType, Entity ent, int attrID, int attrValueID, int differDayDebt, boolean equalsAgent) 
	{
		int agentID = Persons.getAgentId();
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
				
		dbo.addText(" (CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts.Value END) AS bDebt, ");
		dbo.addText(" MIN(debts.DaysLeft) as DaysLeft ");
				
		dbo.addText(" FROM DS_Faces " +
				" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID AND DS_Balance.masterFID = " + (equalsAgent ? agentID : "DS_Balance.fID"));
		
		// Type 2 sums only debts whose payment date plus deferral is before today. Bindings follow
		// text order: differDayDebt, then today for DaysLeft, then today for the date filter.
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
			// Any other debt type sums all debts with no date filter. The GROUP BY closing the
			// subquery is added on the next call, so both calls must stay together.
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
		if (attrID != -1) {
			dbo.addText(" INNER JOIN DS_FacesAttributes ON " +
					" DS_FacesAttributes.fID = bID " +
					" AND DS_FacesAttributes.AttrID = ? ", attrID);
			if (attrValueID != -1)
				dbo.addText(" AND DS_FacesAttributes.AttrValueID = ? ", attrValueID);
		}
			
		// Only active type 7 faces are listed here.
		dbo.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? ", 7);

		// With an entity given, rows are limited to that entity's DS_Balance record. Faces with no
		// matching balance row drop out.
		if (ent != null)
			dbo.addText(" AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ", ent.getDictionaryId(), ent.id());

		dbo.addText(" GROUP BY DS_Balance.Id, DS_Balance.DictId, bID, bName, bShortName, bDate, bLimit, bBalance ");
		
		addDebtTypeRestrictions(debtType, dbo);
		
		return dbo;
	}
}
