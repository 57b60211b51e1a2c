package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {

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
}
