/*
 * Builds parameterised SQL lookups for shelf-photo recognition documents, their linked child and
 * follower documents, realogram and planogram rows, correction records, attribute lookups and sync
 * logs. Each method writes a query with ? placeholders and passes it to a DbOperation together
 * with the values, in placeholder order. Some methods then extend the query through addText or
 * addIn, whose placeholders come after the ones already bound. Several methods take a flag that
 * switches some tables to their "temp_"-prefixed copies, while mapping and dictionary tables keep
 * their plain names. The class holds no fields, so calls are independent and may come in any
 * order.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Only static factories live here; the numeric ids of attributes, link types, dictionaries and
 * states are written inline at each call, so a changed id must be edited in every method that
 * binds it.
 */
public class RecognitionDbOperations {
	
	// getting user doc field mappings
	/**
	 * Barcode of a product (its text id); nothing for objects that are no products.
	 */
	public static DbOperation getProductBarcode(int dictId, int id) {
		// The dictId check is done in SQL: CAST(? AS INTEGER) = 1 is true for every row when
		// dictId is 1 and false for every row otherwise, so dictId 5 gives an empty result
		// whatever iID is.
		return new DbOperation("SELECT iIDText FROM DS_Items WHERE CAST(? AS INTEGER) = 1 AND iID = ?", dictId, id);
	}

	/**
	 * Several rows may come back, one per mapped field pair of the two document types.
	 */
	public static DbOperation getUserMappings(int sysDocTypeId, int userDocTypeId) {
		
		final String queryString = " SELECT SystemDocField, UserDocField FROM DS_UserDocsMapping " +
								   " WHERE SystemDocTypeID = ? AND UserDocTypeID = ?"; 
		
		return new DbOperation(queryString, sysDocTypeId, userDocTypeId);
	}
	
	public static DbOperation getDependentChilds(boolean temp, int objectId, Document.ID docId) {
		
		// Only the link, order and object-attribute tables take the prefix; DS_UserDocsMapping and
		// DS_MerObjects are always read from the main tables.
		String tmp = temp ? "temp_" : "";
		
		// Starts from the given document as the child of a link whose LinkType is 16000007 and
		// climbs to that link's parent. It then takes every child of the same parent under link
		// type 16000008. DS_UserDocsMapping matches each sibling's order type to the given
		// document's type and maps the sibling's attribute to a user field. Only values with
		// AutoChange = 1, on objects in the given document type's merchandising list, are kept.
		// They are sorted by sibling date and grouped into one row per dictID, id and AttrID.
		final String queryString = " select a.dictID, a.id, a.attrID, a.AttrValueId, a.AttrText FROM ( " +
			" SELECT childType.orId, val.dictID, val.id, map.userDocField as AttrID, val.AttrValueId, val.AttrText, childType.orDate " +
			" FROM "+ tmp + "DS_DocsLinks parent " + 
			" inner join " + tmp + "DS_Orders followerType on parent.ChildMasterFid = followerType.MasterFid AND parent.ChildDocID = followerType.OrId " + 
			" inner join " + tmp + "DS_DocsLinks child on  parent.ParentOwnerDistId = child.ParentOwnerDistId AND " +		
								"parent.ParentMasterFid = child.ParentMasterFid AND " +
																		" parent.ParentDocId = child.ParentDocId AND " +
																		" child.LinkType = ? " +
			" inner join " + tmp + "DS_Orders childType on child.ChildMasterFid = childType.MasterFid AND " +
			  " child.ChildDocId = childType.OrId " + 
															" inner join DS_UserDocsMapping map on followerType.OrdType = map.UserDocTypeID AND " +
																							" map.SystemDocTypeID = childType.OrdType " + 
			" inner join " + tmp + "DS_Orders_Objects_Attributes val on val.OrID = child.ChildDocId AND " +
																  " val.MasterFid = child.ChildMasterFid " +  
																															" AND val.AutoChange = ? " +
			" inner join DS_MerObjects mer ON mer.MerTypeID = followerType.ordType AND mer.dictID = val.DictID AND mer.ID = val.ID " + 
			" WHERE parent.ChildOwnerDistId = ? AND parent.ChildMasterFid = ? AND parent.ChildDocID = ? AND parent.LinkType = ? " + 
			" ORDER BY childType.orDate ASC " + 
			" ) a " +
			" GROUP BY a.dictID, a.id, a.AttrID ";
		
		// Values follow the placeholders from top to bottom: link type 16000008 and AutoChange 1
		// come from the joins, then objectId, the agent id and the document id for the parent
		// link, and 16000007 last, for parent.LinkType.
		return new DbOperation(queryString, 16000008, 1, objectId, 
				docId.agentId(), docId.id(), 16000007);
	}
	
	// getting ignored products
	public static DbOperation getIgnoredProducts(int merTypeId) {
		
		// An object is listed when it is in the merchandising list of merTypeId and its attribute
		// 16000061 text casts to a number above zero. Text "2" passes; "0", and any text that
		// casts to 0, does not.
		final String queryString = "SELECT o.DictId, o.Id FROM DS_ObjectsAttributes o INNER JOIN DS_merObjects m " +
				"ON m.MerTypeId = ? AND m.DictId = o.DictId AND m.Id = o.Id " +
				"WHERE o.AttrID = ? AND CAST(O.AttrText AS INT) > 0";
		
		return new DbOperation(queryString, merTypeId, 16000061);
	}
	
	// getting id of completed showcase 
	public static DbOperation getCompletedShowcaseId(int fid, int docTypeId, int fid2) {
		
		// Returns the attribute 16000014 value of orders with the given master, type and fid2
		// dated on the current day. orDate minus the bound date plus one, truncated to an integer,
		// equals 1 only when 0 <= orDate - date < 1 on a day-valued scale. A gap of 0.4 gives 1.4,
		// then 1, a match; -0.3 gives 0.7, then 0; 1.2 gives 2.2, then 2.
		final String queryString = "SELECT a.AttrValueId FROM DS_Orders o " + 
				" INNER JOIN DS_DocsAttributes a ON a.DocId = o.OrId AND a.MasterFid = o.MasterFid " +
				  " AND a.AttrId = ? " + 
				" WHERE o.MasterFid = ? AND o.OrdType = ? AND o.fID2 = ? " + 
				" AND CAST((orDate - ? + 1) as INT) = 1 ";
		
		return new DbOperation(queryString, 16000014,
				fid, docTypeId, fid2, DateUtils.nowDate());
	}
	
	// getting recognition docs
	public static DbOperation getRecognitionDocs(int recognitionDocTypeId, Date periodBegin, Date periodEnd,
			int filterByFid2, List<Integer> filterByMasterFids) {
		
		// Several LEFT JOINs are paired with IS NULL tests in the WHERE clause to act as
		// anti-joins. A row survives only when no error attribute row and no child status row
		// outside the excluded values exist, while a linked child must exist. Filtering is done
		// per joined row, so an order with several 16000008 children stays listed while at least
		// one child has no such status row. The same holds for followers, where one follower in an
		// allowed state is enough. DISTINCT collapses the repeated rows that several links
		// produce.
		final String queryString = "SELECT DISTINCT orders.OrID " +
				",orders.MasterFid " +
				",client.fShortName " +
				",docTypes.DocTypeShortName " +
				",orders.orNumber " +
				",showcase.AttrValueName " +
				",orders.orDate " +
				" FROM DS_Orders orders " +
				" LEFT JOIN DS_DocsAttributes errorAttr " +
				"  ON errorAttr.MasterFid = orders.MasterFid AND errorAttr.DocID = orders.OrID " +
				"  AND errorAttr.AttrID = ? AND errorAttr.AttrText = 'ERROR' " + // Error
				" LEFT JOIN DS_DocsLinks link " +
				"  ON link.ParentMasterFID = orders.MasterFid  " +
				"  AND link.ParentDocID = orders.OrID  " +
				"  AND link.LinkType = ? " +
				" LEFT JOIN DS_DocsLinks linkFollower" +
				" ON linkFollower.ParentMasterFID = orders.MasterFid " +
				"  AND linkFollower.ParentDocID = orders.OrID " +
				"  AND linkFollower.LinkType = ? " + // Leader - Follower
				" LEFT JOIN DS_Orders followerOrder " +
				" ON linkFollower.ChildMasterFid = followerOrder.MasterFid " +
				"  AND linkFollower.ChildDocID = followerOrder.OrID " +
				" LEFT JOIN DS_DocsAttributes childAttr " +
				"  ON childAttr.MasterFid = link.ChildMasterFid AND childAttr.DocID = link.ChildDocID " +
				"  AND childAttr.AttrID = ? AND childAttr.AttrValueID NOT IN (?, ?, ?, ?)" +
				" INNER JOIN DocTypes docTypes ON docTypes.DocTypeId = orders.OrdType" +
				" AND docTypes.DocAttrFlag & ? <> 0 " +
				" LEFT JOIN DS_Faces client ON client.Fid = orders.Fid2 " +
				" LEFT JOIN DS_DocsAttributes showAttr " +
				" ON showAttr.MasterFid = orders.MasterFid AND showAttr.DocID = orders.OrID " +
				"  AND showAttr.AttrID = ? " + // ShowCase
				" LEFT JOIN DS_AttributesValues showcase " +
				" ON showcase.AttrValueId = showAttr.AttrValueID" +
				" WHERE errorAttr.AttrValueId IS NULL " +
				" AND childAttr.AttrValueId IS NULL " +
				" AND link.LinkId IS NOT NULL " +
				" AND orders.fState NOT IN (?,?,?,?,?,?,?,?,?,?)" +
				" AND showcase.AttrValueName IS NOT NULL " +
				" AND (followerOrder.fState IS NULL OR followerOrder.fState NOT IN (?,?,?,?,?,?) )";
		
		// Values must follow the placeholders exactly: 16000020 for the error attribute, 16000008
		// and 16000007 for the two link types, 16000010 with its four excluded values, flag mask
		// 1048576, 16000014 for the showcase, ten order states and six follower states. A
		// placeholder added in the middle of the string shifts every value after it.
		DbOperation dbOperation = new DbOperation(queryString,
				16000020, 16000008, 16000007,
				16000010, 0, 16000002, 16000003, 16000004,
				1048576,
				16000014,
				8, 13, 14, 5, 15, 16, 
				17, 18, 21, 20, // all states, which orders are excluded from list
				5, 15, 16, 
				17, 18, 21);
		
		// -1 means no filter, here and for filterByFid2; any other value, including 0, adds a
		// condition.
		if (recognitionDocTypeId != -1)
			dbOperation.addText(" AND orders.OrdType = ? ", recognitionDocTypeId);
		
		// The period applies only when both ends are given, as a half-open range that includes the
		// begin and excludes the end; one null end drops the date filter.
		if (periodBegin != null && periodEnd != null)
			dbOperation.addText(" AND orders.OrDate >= ? AND orders.OrDate < ? ",
					periodBegin, periodEnd);
		
		if (filterByFid2 != -1)
			dbOperation.addText(" AND orders.fid2 = ? ", filterByFid2);
		
		// The list must not be null, since size() is called on it; an empty list adds no MasterFID
		// condition.
		if(filterByMasterFids.size() > 0)
			dbOperation.addIn(" AND orders.MasterFID ", filterByMasterFids);
		
		return dbOperation;
	}
	
	public static DbOperation getHistoryCount(boolean historyFromTempTables, Document.ID docId,
			int dictId, ObjAttributeKey objAttributeKey, String defautlAttrValue) {
		
		String tmp = historyFromTempTables ? "temp_" : "";
		// The current moment must lie after StartDate and no later than EndDate, so it is bound
		// once for each of the two comparisons.
		final String queryString = " SELECT COUNT(*) " +
				" FROM " + tmp + "DS_Orders_Objects_Attributes_History " +
				" WHERE masterFID = ? AND orid = ? AND dictID = ? AND id = ? AND attrID = ? " +
				  "AND defaultValue = ? AND OwnerDistId = ? " + 
				" AND StartDate < ? AND ? <= EndDate AND AttrText = ? ";
		final Object now = DateUtils.to(DateUtils.now());
		
		// Values go in placeholder order: the document's agent id and id, then the key's dict id,
		// OId and attribute id, the key's getId() for defaultValue, the dictId argument for
		// OwnerDistId, the current moment twice, and the default text last.
		return new DbOperation(queryString, docId.agentId(), docId.id(), objAttributeKey.getDictId(), 
				objAttributeKey.getOId(), objAttributeKey.getAttrId(), objAttributeKey.getId(), 
				dictId, now, now, defautlAttrValue);
	}
	
	
	public static DbOperation getAttachmentsGuids(Document.ID docId) {
		
		// Each GUID comes back wrapped in single quotes, since a doubled quote inside an SQL
		// literal stands for one quote; a GUID abc is returned as 'abc'.
		final String queryString = "SELECT '''' || GUID || '''' FROM DS_DocAttachments " + 
								   "WHERE MasterFid = ? AND DocID = ? ";
		
		return new DbOperation(queryString, docId.agentId(), docId.id());
	}
	
	public static DbOperation getChildDocsCount(Document.ID docId) {
		
		// Counts every child link of type 16000008, whatever the child's state.
		final String queryString = "SELECT COUNT(*) FROM DS_DocsLinks " +
								   "WHERE ParentMasterFid = ? AND ParentDocID = ? AND LinkType = ?";
		
		return new DbOperation(queryString, docId.agentId(), docId.id(),
				16000008);
	}
	
	public static DbOperation getCompletedDocsCount(Document.ID docId, boolean historyFromTempTables) {
		
		String temp = "";
		if (historyFromTempTables)
			temp = "temp_";
		
		
		// Counts joined rows, not distinct children. A child under link 16000008 is counted once
		// for each attribute 16000010 row whose value is none of 16000002, 16000003 or 16000004,
		// and not at all if it has no such row. Unlike the recognition list query, this exclusion
		// list does not contain 0.
		final String queryString = "SELECT COUNT(*) FROM (" +
								" SELECT * FROM " + temp + "DS_DocsLinks link " +
								" INNER JOIN " + temp + "DS_DocsAttributes childAttr " +
								"  ON  childAttr.MasterFid = link.ChildMasterFid AND childAttr.DocID = link.ChildDocID " +
								"  AND childAttr.AttrID = ? AND childAttr.AttrValueID NOT IN (?, ?, ?)" +
								" WHERE link.ParentMasterFID = ?  " +
								" AND link.ParentDocID = ?  " +
								" AND link.LinkType = ? )";
		
		return new DbOperation(queryString, 16000010, 
						16000002, 16000003,
						16000004, 
						docId.agentId(), docId.id(), 16000008);	
	}
	
	public static DbOperation getFollowedDocTypes(Document.ID docId) {
		
		// The LEFT JOIN keeps a 16000007 link whose child order is missing, and that link gives a
		// row with a null ordType.
		final String queryString = 
				"SELECT o.ordType FROM DS_DocsLinks link " + 
								   "LEFT JOIN DS_Orders o ON o.MasterFid = link.ChildMasterFid AND o.OrId = link.ChildDocId " +
								   "WHERE link.ParentMasterFid = ? AND link.ParentDocId = ? AND link.LinkType = ? ";
		
		return new DbOperation(queryString, docId.agentId(), docId.id(), 16000007);
	}

	public static DbOperation getRealogramItems(int ownerDistId, Document.ID docId, 
			int fotoOwnerDistId, String fotoGuid) {
		
		// Matches all five keys of one photo in one document; the left join on DS_Items keeps
		// detections whose iID has no item, with a null iIDText.
		final String queryString = "SELECT r.OwnerDistID" +
								", r.MasterFID" +
								", r.DocID" +
								", r.FotoOwnerdistid" +
								", r.FotoGuid" +
								", r.PosX" +
								", r.PosY" +
								", r.Height" +
								", r.Width" +
								", r.iID" +
								", r.Dublicate" +
								", r.State" +
								", r.Probability" + // recognition result
								", i.iIDText " + // product name
								"FROM DS_DocRealogramm r " + 
								" LEFT JOIN DS_Items i ON r.iID = i.iID " +
								"WHERE r.OwnerDistID = ? " +
								" AND r.MasterFID = ?" +
								" AND r.DocID = ?" +
								" AND r.FotoOwnerdistid = ?" +
								" AND r.FotoGuid = ?";
		
		return new DbOperation(queryString, ownerDistId, 
				docId.agentId(), docId.id(),
				fotoOwnerDistId, fotoGuid);
	}
	
	public static DbOperation getRealogramItems(String fotoGuid, int faceType,
			boolean onlyDuplicates, Document.ID docId) {

		String queryString = "SELECT r.OwnerDistID" +
								", r.MasterFID" +
								", r.DocID" +
								", r.FotoOwnerdistid" +
								", r.FotoGuid" +
								", r.PosX" +
								", r.PosY" +
								", r.Height" +
								", r.Width" +
								", r.iID" +
								", r.Dublicate" +
								", r.State" +
								", r.Probability" +
								", i.iIDText " +
								"FROM DS_DocRealogramm r " +
								" LEFT JOIN DS_Items i ON r.iID = i.iID " +
								"WHERE r.FotoGuid = ?" +
								" AND r.FaceType = ?";
		// Conditions are added in the same order as their values: the duplicate filter has no
		// placeholder, and the document filter goes last, so its two values follow fotoGuid and
		// faceType.
		if (onlyDuplicates)
			queryString += " AND r.Dublicate > 0";

		// Without a document, rows of the photo from every document are returned.
		if (docId == null)
			return new DbOperation(queryString, fotoGuid, faceType);

		queryString += " AND r.MasterFID = ? AND r.DocID = ?";
		return new DbOperation(queryString, fotoGuid, faceType, docId.agentId(), docId.id());
	}

	public static DbOperation getRealogramCorrectionItems(int ownerDistId,
			String fotoGuid) {
		
		// Returns both the automatic and the manual geometry, item and price position of each
		// correction, so a caller can compare the two sets.
		final String queryString = "SELECT r.OwnerDistID" +
								", r.GUID" +
								", r.AutoPosX" +
								", r.AutoPosY" +
								", r.AutoHeight" +
								", r.AutoWidth" +
								", r.AutoIid" +
								", r.ManualPosX" +
								", r.ManualPosY" +
								", r.ManualHeight" +
								", r.ManualWidth" +
								", r.ManualIid" +
								", r.State" +
								", r.CorrectionId" +
								", r.ActiveFlag" +
								", r.AutoPricePosX, r.AutoPricePosY, r.ManualPricePosX, r.ManualPricePosY" +
								" FROM DS_OSE_Correction r" + 
								" WHERE r.OwnerDistID = ? " +
								" AND r.GUID = ?";
		
		return new DbOperation(queryString, ownerDistId, 
				fotoGuid);
	}
	
	public static DbOperation getMaxCorrectionId() {
		
		// MAX gives one row holding NULL when no correction has both automatic coordinates at
		// zero.
		final String queryString = "SELECT MAX(CorrectionId) FROM DS_OSE_Correction" +
									" WHERE AutoPosX = 0 AND AutoPosY = 0";
		
		return new DbOperation(queryString);
	}

	public static DbOperation getPlanogramItems(int ownerDistId, Document.ID docId,
			int fotoOwnerDistId, String fotoGuid) {
		// Rows come shelf by shelf, and within each shelf in product_index order.
		final String queryString = "SELECT OwnerDistID" +
				", MasterFID" +
				", DocID" +
				", FotoOwnerdistid" +
				", FotoGuid" +
				", Guid" +
				", id" +
				", PosX" +
				", PosY" +
				", Height" +
				", Width" +
				", product_index" +
				", rack_index" +
				", shelf_index" +
				", iID" +
				", Planogramm_iid" +
				", action_type" +
				", Comment" +
				", State" +
				" FROM DS_DocPlanogrammCompliance " + 
				" WHERE OwnerDistID = ? " +
				" AND MasterFID = ?" +
				" AND DocID = ?" +
				" AND FotoOwnerdistid = ?" +
				" AND FotoGuid = ? " +
				" ORDER BY shelf_index, product_index ";
		return new DbOperation(queryString, ownerDistId, 
				docId.agentId(), docId.id(),
				fotoOwnerDistId,
				fotoGuid);
	}
	
	public static DbOperation getProductItemName(int itemId) {
		
		// LIMIT 1 picks a single name if the iid appears more than once.
		final String queryString = "Select iName from ds_items where iid = ? limit 1";
		
		return new DbOperation(queryString, itemId);
	}	

	public static DbOperation getRecognitionDocShowcaseId(
			Document.ID docId) {
		
		final String queryString = "SELECT AttrValueId FROM DS_DocsAttributes " +
				"WHERE MasterFid = ? AND DocID = ? AND AttrID = ?";
		
		return new DbOperation(queryString, docId.agentId(), docId.id(), 16000014);
	}

	public static DbOperation getRecognitionDocAttachments(Document.ID docId) {
		
		final String queryString = "SELECT FileName FROM DS_DocAttachments " +
				"WHERE MasterFid = ? AND DocID = ? AND AttrID = ?";
		
		return new DbOperation(queryString, docId.agentId(), docId.id(), 823);
	}

	public static DbOperation getChildDocType(int userDocTypeId) {
		
		// Several system types may map to one user type, and every one of them is returned.
		final String queryString = "SELECT SystemDocTypeID FROM DS_UserDocsMapping " + 
				" WHERE UserDocTypeID = ? ";
		
		return new DbOperation(queryString, userDocTypeId);
	}

	public static DbOperation getChildsDocTypeId(
			Collection<Integer> userDocTypeIds) {
		
		// The base query has no WHERE, so the addIn fragment must begin with it.
		final String queryString = "SELECT SystemDocTypeID FROM DS_UserDocsMapping ";
		
		DbOperation operation = new DbOperation(queryString);
		operation.addIn("WHERE UserDocTypeID ", userDocTypeIds);
		return operation;
	}

	public static DbOperation getPanoramaQuality(int fid, int wareId,
			List<Integer> couleurIids) {
		
		// Unions two sources of SystemFlag: the client's attribute 16000064 value, and attribute
		// 16000064 values of dictionary 9 objects that a sample row ties to wareId.
		final String queryString = "select av.SystemFlag FROM DS_FacesAttributes f " +
				" inner join DS_AttributesValues av ON av.AttrValueID = f.AttrValueID " +
				" where f.fid = ? AND f.attrid = ? " +
				" union " +
				" select av.SystemFlag " +
				" FROM DS_ObjectsAttributes a " +
				" inner join DS_ObjectsAttributes sample ON sample.AttrValueID = a.ID " +
						"AND sample.ID = ? " +
				" inner join DS_AttributesValues av ON av.AttrValueID = a.AttrValueID " +
				" WHERE a.DictID = ? AND a.AttrID = ? ";
		
		DbOperation operation = new DbOperation(queryString, fid, 16000064,
				wareId, 9, 16000064);
		
		// The ID list is appended to the end of the string, so it narrows only the second SELECT
		// of the union and never the client branch. An empty list adds no restriction.
		if (couleurIids.size() > 0)
			operation.addIn(" AND a.ID ", couleurIids);
		
		// ORDER BY and LIMIT after a union apply to the combined result, so at most one row comes
		// back, holding the highest SystemFlag of both branches.
		operation.addText(" ORDER BY SystemFlag DESC LIMIT 1");
		
		return operation;
	}

	public static DbOperation getChildsIds(Document.ID parent,
			Collection<Integer> userDocTypeIds, boolean historyDocs, int linkType, boolean onlyOne, int[] includedStates) {
		
		String tmp = historyDocs ? "temp_" : "";
		
		final String queryString = "SELECT link.ChildDocID, link.ChildMasterFID, link.ChildOwnerDistID FROM " +
				tmp + "DS_DocsLinks link " +
				" INNER JOIN " + tmp + "DS_Orders o " + 
				" ON  o.MasterFid = link.ChildMasterFID AND o.OrID = link.ChildDocID" +
				" WHERE link.ParentMasterFID = ? AND link.ParentDocID = ? ";
		
		final DbOperation operation = new DbOperation(queryString, parent.agentId(), parent.id());
		
		// A linkType of 0 or below means links of every type are taken.
		if (linkType > 0)
			operation.addText("AND link.LinkType = ? ", linkType);
		
		// Each appended fragment binds its values after those already present, so the order of
		// these blocks sets the parameter order. includedStates must not be null, and an empty
		// array allows every state.
		if (includedStates.length > 0)
			operation.addIn(" AND o.fState ", includedStates);
		
		// A null or empty collection allows every order type.
		if(userDocTypeIds != null && userDocTypeIds.size() > 0) 
			operation.addIn(" AND o.OrdType", userDocTypeIds);
		
		// LIMIT must end the statement, so it is added after every other condition.
		if(onlyOne) operation.addText(" LIMIT 1");
		
		return operation;
	}
	
	public static DbOperation getParentDocId(Document.ID docId, boolean historyDocs) {
		
		String tmp = historyDocs ? "temp_" : "";
		
		// There is no LinkType filter, so a document linked under several types gives several
		// parent rows.
		final String queryString = "SELECT ParentDocID, ParentMasterFID, ParentOwnerDistID " +
				"FROM " + tmp + "DS_DocsLinks " +
				"WHERE ChildMasterFID = ? AND ChildDocID = ? ";
		
		return new DbOperation(queryString, docId.agentId(), docId.id());
	}

	public static DbOperation getLinkedUserDocTypes(int docId,
			int masterFid, boolean history) {
		
		String tmp = history ? "temp_" : "";
		
		// The document is matched as the child of a 16000008 link, and its own order type is
		// mapped back to every user document type set up for it. DISTINCT removes the repeats
		// caused by several links.
		final String queryString = "SELECT DISTINCT m.UserDocTypeID " + 
		 		" FROM " + tmp + "DS_DocsLinks child " + 
		 		" inner join " + tmp + "ds_Orders o ON o.OrId = child.ChildDocId " + 
		 									 "AND o.MasterFid = child.ChildMasterFid " + 
		 		" inner join DS_UserDocsMapping m ON m.SystemDocTypeId = o.ordType " + 
		 		" WHERE ChildDocId = ? AND ChildMasterFid = ? " + 
		 									 "AND LinkType = ? ";
		return new DbOperation(queryString, docId, masterFid, 16000008);
	}

	public static DbOperation getLinkedChildsDocIds(int docId, int masterFid,
			List<Integer> typeIds, boolean history) {
		String tmp = history ? "temp_" : "";
		
		final String queryString = "SELECT o.OrId, o.MasterFid FROM " + tmp + "DS_DocsLinks child " +
										" inner join " + tmp + "ds_Orders o ON o.OrId = child.ChildDocId " + 
										"									 AND o.MasterFid = child.ChildMasterFid " + 
										" WHERE  ParentDocId = ? AND ParentMasterFid = ? AND LinkType = ? ";
		final DbOperation operation = new DbOperation(queryString, docId, 
															  masterFid, 16000007);
		// addIn is always applied here, unlike the checked list filters in getChildsIds.
		operation.addIn(" AND o.OrdType", typeIds);
		return operation;
	}

	public static DbOperation getAutoChangedValues(Document.ID docId,
			boolean history) {
		String tmp = history ? "temp_" : "";
		
		// The join on the attribute id keeps only auto-changed attributes that some mapping uses
		// as a user field. There is no DISTINCT, so an attribute used by several mapping rows
		// comes back once for each row.
		final String queryString = " SELECT a.DictId, a.ID, a.AttrId FROM " + tmp + "DS_Orders_Objects_Attributes a " + 
				" inner join DS_UserDocsMapping m ON  a.AttrID = m.UserDocField " + 
				" where a.AutoChange = ? AND a.orId = ? AND a.MasterFid = ? ";
		// AutoChange 1 is bound first, then the document id before the agent id, matching orId
		// before MasterFid in the string.
		return new DbOperation(queryString, 1, docId.id(), docId.agentId());
	}
	
	public static DbOperation getIIDBySkuId(String skuId) {
		
		// The SKU is compared with the text of the code attribute from RecognitionHelper on
		// dictionary 1 objects, whose ID is the item's iID.
		final String queryString = "SELECT iID FROM DS_Items i " +
										" INNER JOIN DS_ObjectsAttributes oa ON oa.AttrId = ? " +
										"								   AND oa.DictId = ?" +
										"								   AND oa.ID = i.iID" +
										" WHERE oa.AttrText = ? ";
		
		return new DbOperation(queryString, RecognitionHelper.getCodeAttributeId(),
				1, skuId);
	}

	public static DbOperation getAttrIdByExid(int docTypeId, String exid) {
		
		// The ExID comparison ignores case because upper is applied to both sides. The attribute
		// must belong to the document type and have flag 65536 set in AttrSystemFlag.
		final String queryString = "SELECT a.AttrId FROM DS_Attributes a " +
										" INNER JOIN DS_DocTypesAttributes dta ON dta.AttrId = a.AttrId " + 
										" WHERE dta.DocTypeID = ? AND a.AttrSystemFlag & ? <> 0 " + 
										"	AND upper(a.ExID) = upper(?) ";
		
		return new DbOperation(queryString, docTypeId, 
				65536, exid);
	}

	public static DbOperation getAttrValueByExid(String exid) {
		
		// The match is on the value's ExID, ignoring case, across all attributes; the join only
		// requires the value's attribute to exist.
		final String queryString = "SELECT av.AttrValueId, av.AttrValueName FROM DS_Attributes a " +
				" INNER JOIN DS_AttributesValues av ON av.AttrId = a.AttrId " + 
				" WHERE UPPER(av.ExID) = UPPER(?) ";
		
		return new DbOperation(queryString, exid);
	}

	public static DbOperation getPlanogramAttrValueId(int valueId) {
		
		// valueId is turned into text because it is compared with AttrText. The dictionary 5
		// object whose attribute 16000020 text equals it supplies o.id, which must be a value of
		// attribute 16000015.
		final String queryString = "select a.AttrValueId, a.AttrValueName from ds_objectsAttributes o " + 
									" inner join DS_AttributesValues a ON a.AttrId = ? AND o.id = a.AttrValueID " + 
									" where o.dictid = ? and o.attrid = ? and o.attrtext = ?";
		
		return new DbOperation(queryString, 16000015, 
				5, 
				16000020, String.valueOf(valueId));
	}

	public static DbOperation getAttrValueIdByExid(String shop) {
		final String queryString = "SELECT AttrValueID  FROM DS_AttributesValues av " +
				" WHERE upper(ExID) = upper(?) ";
		return new DbOperation(queryString, shop);
	}

    public static DbOperation getSyncLogsByCommands(List<Integer> commands) {

        // Picks the latest sync session that started before the current moment, and gives each
        // log's time as an offset from that session's start.
        final String queryString = "SELECT DS_SyncLogs.id, DS_SyncLogs.sid, DS_SyncLogs.message, DS_SyncLogs.severity, DS_SyncLogs.command, DS_SyncLogs.time - DS_SyncSession.StartDate AS time, DS_SyncLogs.size FROM DS_SyncLogs " +
                "LEFT JOIN DS_SyncSession on DS_SyncSession.id = DS_SyncLogs.sid " +
                "WHERE DS_SyncSession.id = (SELECT id FROM DS_SyncSession WHERE StartDate  < ? ORDER BY StartDate  DESC LIMIT 1) ";
        final DbOperation operation = new DbOperation(queryString, DateUtils.now());

        // A null or empty list returns the logs of every command in that session.
        if(commands != null && commands.size() > 0) {
            operation.addIn("AND DS_SyncLogs.command", commands);
        }

        return operation;
    }

    public static DbOperation getPlanograms(int shop) {
        // A planogram is listed when its id is a dictionary 5 object with an attribute value equal
        // to shop; DISTINCT is needed because a planogram has many item rows.
        final String queryString = "SELECT DISTINCT PlanogramID FROM DS_PlanogramItems pi " +
                "INNER JOIN DS_ObjectsAttributes oa ON oa.DictId = ? AND oa.ID = pi.PlanogramID AND oa.AttrValueId = ? " +
                "ORDER BY PlanogramID ";
        return new DbOperation(queryString,
                5, shop);
    }

    public static DbOperation getPlanogramContent(int merTypeId, int planogramId) {
        // The code attribute is an inner join, so items without a code are dropped. Competitor,
        // width, height and depth are left joins that default to 0 through IFNULL and are cast to
        // integer or float.
        final String queryString = "SELECT PlanogramID, pi.GUID, pi.product_index, pi.iid, pi.rack_index, pi.shelf_index, pi.facing_x, pi.facing_y, pi.ExID , i.itID, i.it2ID " +
                ", oaCode.AttrText " +
                ", CAST(IFNULL(oaCompetitor.AttrText, 0) AS INTEGER) " +
                ", CAST(IFNULL(oaWidth.AttrText, 0) AS FLOAT) " +
                ", CAST(IFNULL(oaHeight.AttrText, 0) AS FLOAT) " +
                ", CAST(IFNULL(oaDepth.AttrText, 0) AS FLOAT) " +
                "FROM DS_PlanogramItems pi INNER JOIN DS_Items i ON pi.iid = i.iid " +
                "INNER JOIN DS_ObjectsAttributes oaCode ON oaCode.AttrID = ? AND oaCode.DictId = ? AND oaCode.id = i.iid " +
                "LEFT JOIN DS_ObjectsAttributes oaCompetitor ON oaCompetitor.AttrID = ? AND oaCompetitor.DictId = ? AND oaCompetitor.id = i.iid " +
                "LEFT JOIN DS_ObjectsAttributes oaWidth ON oaWidth.AttrID = ? AND oaWidth.DictId = ? AND oaWidth.id = i.iid " +
                "LEFT JOIN DS_ObjectsAttributes oaHeight ON oaHeight.AttrID = ? AND oaHeight.DictId = ? AND oaHeight.id = i.iid " +
                "LEFT JOIN DS_ObjectsAttributes oaDepth ON oaDepth.AttrID = ? AND oaDepth.DictId = ? AND oaDepth.id = i.iid " +
                "WHERE PlanogramID = ? ORDER BY pi.product_index ";

        // Values come in attribute and dictionary pairs matching the five joins in order, all on
        // dictionary 1, followed by planogramId.
        return new DbOperation(queryString,
                RecognitionHelper.getCodeAttributeId(), 1,
                16000069, 1,
                16000018, 1,
                16000017, 1,
                16000070, 1,
                planogramId);
    }

    public static DbOperation getSKU(int merTypeId, int iid) {
        final String queryString = "SELECT oaCode.AttrText " +
                "FROM DS_Items i INNER JOIN DS_ObjectsAttributes oaCode ON oaCode.AttrID = ? AND oaCode.DictId = ? AND oaCode.id = i.iid " +
                "WHERE iid = ? ";
        return new DbOperation(queryString, RecognitionHelper.getCodeAttributeId(), 1, iid);
    }

    public static DbOperation getFileNameByGuid(String value) {
        // The UNION reads both the main and the temp attachments and removes duplicate names; the
        // GUID is bound once for each branch.
        final String queryString = "SELECT FileName FROM DS_DocAttachments " +
                " WHERE GUID = ? " +
                " UNION " +
                "SELECT FileName FROM temp_DS_DocAttachments " +
                " WHERE GUID = ?";
        return new DbOperation(queryString, value, value);
    }

	public static DbOperation getPlanogramComplianceHeader(Document.ID docId) {
		// The header joins the attribute name, a colon and the value rounded to two places, so
		// name Score and text 87.456 give "Score: 87.46". The document id is bound before the
		// agent id, in the same order as the join.
		final String queryString = "SELECT a.AttrName||': '||ROUND(doc.AttrText,2) AS Header FROM DS_Attributes a " + 
									"INNER JOIN DS_DocsAttributes doc on doc.AttrID = a.AttrID AND doc.DocId = ? AND doc.MasterFid = ? " + 
									"WHERE a.AttrID = ? ";
		return new DbOperation(queryString, docId.id(), docId.agentId(), 16000021);
	}

	public static DbOperation getRealogramColors(int iid, List<Integer> colorsIids) {
		
		// Walks three hops from an item attribute row. Its value id names a dictionary 5 object,
		// whose attribute of type 11 points to a color object in dictionary 5, whose attribute
		// 1134 text is returned.
		final String queryString = " SELECT DISTINCT ItemAttr.Id, color.AttrText" +
									" from DS_ObjectsAttributes ItemAttr" +
									" inner join DS_ObjectsAttributes as AttrColor " +
									" on AttrColor.dictid = ?" +
									" and AttrColor.id = ItemAttr.attrvalueid" +
									" inner join ds_attributes as ColorType" +
									" on ColorType.AttrTypeID = ?" +
									" and ColorType.attrid=AttrColor.attrid" +
									" inner join DS_ObjectsAttributes as color" +
									" on color.dictid = ?" +
									" and color.attrid = ?" +
									" and color.id = AttrColor.AttrValueId" +
									" where ItemAttr.attrid = ? and  ItemAttr.dictid = ? ";
		
		// Bound values follow the joins: 5 and 11 for the first hop, 5 and 1134 for the color,
		// then the iid argument for ItemAttr.attrid and 1 for its dictid.
		final DbOperation operation = new DbOperation(queryString, 5, 11,
				5, 1134, iid, 1);
		
		// A null list skips the ID filter, but an empty list is still passed to addIn.
		if (colorsIids != null)
			operation.addIn("and ItemAttr.Id", colorsIids);
		
		return operation;
	}

	public static DbOperation getPlanogramPhotoActions(String guid) {
		// The comment is the action name from attribute 16000019 values, a space and the item's
		// short name. Replacement comes from a left join, so it is null when Planogramm_iid has no
		// item.
		String queryString = " SELECT AttrValueName || ' ' || i.iShortName AS Comment, repl.iShortName AS Replacement, pl.Shelf_Index, pl.Product_Index " +
				" FROM DS_DocPlanogrammCompliance pl " + 
				" inner join DS_AttributesValues av ON av.AttrId = ? and pl.Action_Type = av.AttrValueId " + 
				" inner join DS_Items i ON pl.Iid = i.iid " + 
				" left join DS_Items repl ON pl.Planogramm_iid = repl.iid " + 
				" WHERE pl.Guid = ? ";
		return new DbOperation(queryString, 16000019, guid);
	}

	public static DbOperation getRealogramOrPlanogramItems(Document.ID docId, boolean realogram,
			boolean historyDocs) {
		// Only the attachments table switches to the temp copy; the recognition table is always
		// the main one.
		String recognitionTable = realogram ? "DS_DocRealogramm" : "DS_DocPlanogrammCompliance";
		String attachmentsTable = historyDocs ? "temp_" + "DS_DocAttachments" : "DS_DocAttachments";
		// The join on FotoGuid keeps only photos that have an attachment row, and they are listed
		// in attachment FileID order.
		String queryString = "SELECT DISTINCT t.FotoGuid FROM " + recognitionTable + " t " + 
									  " INNER JOIN " + attachmentsTable +" a ON t.FotoGuid = a.GUID " + 
									  " WHERE t.MasterFID= ? AND t.DocID = ? " + 
									  " ORDER BY a.FileID ";
		
		return new DbOperation(queryString, docId.agentId(), docId.id());
	}

	public static DbOperation getRealogramItemText(int iid) {
		String queryString = "SELECT iIDText FROM DS_Items WHERE iID = ?";
		
		return new DbOperation(queryString, iid);
	}

	public static DbOperation getRealogramItemBarcode(int iid) {
		// Attribute 563 is matched by ID alone, with no dictionary filter.
		String queryString = "SELECT AttrText FROM DS_ObjectsAttributes WHERE AttrID = ? AND ID = ? ";
		
		return new DbOperation(queryString, 563, iid);
	}

	public static DbOperation getRealogramPriceTagItems(int ownerDistId,
			Document.ID docId, String fotoGuid) {
		String queryString = "SELECT OwnerDistId, MasterFid, DocId, FotoOwnerDistId, FotoGuid, PosX, PosY, Height, Width, Price, FacePosX, FacePosY, State, Probability " +  
				 "FROM DS_DocRealogrammPrices " +
				 "WHERE OwnerDistId = ? AND MasterFid = ? AND DocId = ? AND FotoOwnerDistId = ? AND FotoGuid = ? ";
		return new DbOperation(queryString, ownerDistId, docId.agentId(), docId.id(), ownerDistId, fotoGuid);
	}

	public static DbOperation getRealogramCorrectionPricesItems(int ownerDistId,
			String fotoGuid) {
		// Returns the automatic and the manual box, price and face position of each price-tag
		// correction of one photo.
		final String queryString = "SELECT r.OwnerDistID" +
				", r.GUID" +
				", r.AutoPosX" +
				", r.AutoPosY" +
				", r.AutoHeight" +
				", r.AutoWidth" +
				", r.AutoPrice" +
				", r.AutoFacePosX" +
				", r.AutoFacePosY" +
				", r.CorrectionId" +
				", r.ManualPosX" +
				", r.ManualPosY" +
				", r.ManualHeight" +
				", r.ManualWidth" +
				", r.ManualPrice" +
				", r.ManualFacePosX" +
				", r.ManualFacePosY" +
				", r.ActiveFlag" +
				", r.State" +
				" FROM DS_OSE_Correction_Prices r" + 
				" WHERE r.OwnerDistID = ? " +
				" AND r.GUID = ?";

		return new DbOperation(queryString, ownerDistId, 
				fotoGuid);
	}

	public static DbOperation getMaxPriceTagCorrectionId() {
		// Works like getMaxCorrectionId on the price-tag correction table, and gives NULL when no
		// row has both automatic coordinates at zero.
		final String queryString = "SELECT MAX(CorrectionId) FROM DS_OSE_Correction_Prices" +
				" WHERE AutoPosX = 0 AND AutoPosY = 0";

		return new DbOperation(queryString);
	}

	/**
	 * Objects (DictID, ID) of the merchandising lists of the given follower document types.
	 */
	public static DbOperation getFollowersProducts(Collection<Integer> followerTypes) {
		// DISTINCT is needed because one object may be in several of the given lists; addIn
		// supplies the WHERE.
		DbOperation operation = new DbOperation("SELECT DISTINCT dictID, ID FROM DS_MerObjects ");
		operation.addIn("WHERE merTypeID ", followerTypes);
		return operation;
	}

	/**
	 * Field mappings of a user (follower) document type to the recognition document's fields.
	 */
	public static DbOperation getMergeMappings(int userDocTypeId) {
		// The left joins keep every mapping row even when an attribute or document type definition
		// is missing. In that case the type columns are null, a null ReadOnly becomes 0, and a
		// missing type counts as not a planogram.
		final String queryString = "SELECT userAttr.AttrTypeID AS UserFieldType, sysAttr.AttrTypeID AS SysFieldType, "
				+ " map.UserDocField, map.SystemDocField, map.SystemDocTypeID, map.Condition, "
				+ " map.AgregationType AS Agmetod, IFNULL(map.ReadOnly, 0) AS SpecFillID, "
				+ " CASE WHEN (IFNULL(sysType.DocAttrFlag, 0) & ?) <> 0 THEN 1 ELSE 0 END AS isPlanogram "
				+ " FROM DS_UserDocsMapping map "
				+ " LEFT JOIN DS_Attributes userAttr ON userAttr.AttrID = map.UserDocField "
				+ " LEFT JOIN DS_Attributes sysAttr ON sysAttr.AttrID = map.SystemDocField "
				+ " LEFT JOIN DocTypes sysType ON sysType.DocTypeID = map.SystemDocTypeID "
				+ " WHERE map.UserDocTypeID = ? ";
		// The planogram mask tested in the CASE is bound first, before the user document type.
		return new DbOperation(queryString, DocumentType.Mask.Planogram, userDocTypeId);
	}

	/**
	 * A row when objects of the follower type carry the aggregation flag attribute 16000234.
	 */
	public static DbOperation isUseAggregationRestriction(int followerType) {
		// LIMIT 1 turns the query into an existence test that returns one row or none.
		final String queryString = "SELECT 1 FROM DS_MerObjects doc "
				+ " INNER JOIN DS_ObjectsAttributes na ON na.DictID = doc.dictID AND na.ID = doc.ID AND na.AttrID = ? "
				+ " WHERE doc.merTypeID = ? LIMIT 1";
		return new DbOperation(queryString, 16000234, followerType);
	}
}
