package ru.pelraro.android.optimum.logic.persistent;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Entity;

public class DbOperations {

	// ##########################################################################################################
	// Balance documents
	// ##########################################################################################################

	public static DbOperation getBalanceDocuments(int fid, Entity docType,
			boolean ownerDocuments) {
		DbOperation result = new DbOperation(
				"SELECT DISTINCT DS_BALANCE_DOC.DocID as DocId, "
						+ "DS_BALANCE_DOC.ID as Id, "
						+ "DS_BALANCE_DOC.DictID as DictId, "
						+ "DS_BALANCE_DOC.DocDate as DocDate, "
						+ "DS_BALANCE_DOC.DocValue as DocSumm, "
						+ "DS_BALANCE_DOC.DocDelta as DocBalance, "
						+ "DocTypes.DocTypeShortName as DocType, "
						+ "DS_BALANCE_DOC.DocNumber as DocNumber "
						+ "FROM DS_BALANCE_DOC "
						+ "INNER JOIN DocTypes ON DS_BALANCE_DOC.DocTypeID = DocTypes.DocTypeID ");

		// For owner documents the face filter is expressed as join conditions: a row matches when
		// the client is a child face of fid (fhID = fid) or is fid itself. The same fid binds both
		// placeholders.
		if (ownerDocuments) {
			result.addText(" INNER JOIN DS_Faces ON "
					+ "(DS_Balance_Doc.ClientID = DS_Faces.fID OR DS_Balance_Doc.ClientID = ?) "
					+ "AND DS_Faces.fhID = ? ", fid, fid);

			// WHERE is introduced here only in the owner branch, because the join above carries no
			// WHERE of its own.
			if (null != docType) {
				result.addText(" WHERE "
						+ "DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		} else {
			// The non-owner branch always opens WHERE on the client, so the optional type filter
			// below continues with AND.
			result.addText(" WHERE " + "DS_BALANCE_DOC.ClientID = ? ", fid);
			if (null != docType) {
				result.addText(" AND DS_BALANCE_DOC.DictID = ? AND DS_BALANCE_DOC.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		}

		// No leading space is needed because every fragment above ends with a space.
		result.addText("ORDER BY DS_BALANCE_DOC.DocDate, DS_BALANCE_DOC.DocID");
		return result;
	}

	// ##########################################################################################################
	// Debts
	// ##########################################################################################################
	public static DbOperation getBalanceDocumentsDebt(int fid, int debtorFid,
			Entity docType, boolean ownerDocuments) {
		DbOperation result = new DbOperation(
				"SELECT DISTINCT "
						+ "	DS_DocsDebts.DocNumber AS DocNumber, "
						+ "	DS_DocsDebts.DocShippingDate AS DocShippingDate, "
						+ "	DS_DocsDebts.DocCost AS DocCost, "
						+ "	DS_DocsDebts.DocDebt, "
						+ "	DS_DocsDebts.DocPaymentDate AS DocPaymentDate, "
						+ "	DS_DocsDebts.DocID AS DocId, "
						+ "	DS_DocsDebts.DocMasterFID, "
						+ "	DS_DocsDebts.DictID AS DictId, "
						+ "	DS_DocsDebts.ID AS Id, "
						+ "   DS_DocsDebts.DocID AS DocID, "
						+ "   DS_DocsDebts.DocMasterFID AS DocMasterFID, "
						+ "	DS_PaymentTypes.ptName AS DocPaymentTypeName, "
						// agent or contractor name
						+ "   DS_Faces.fName AS ClientName, "
						+ "   DS_DocsDebts.fID AS ClientID, "
						+ "	(CASE WHEN DocTypes.DocTypeShortName IS NULL THEN '' "
						+ "ELSE DocTypes.DocTypeShortName END) AS DocTypeShortName, "
						+ "	CASE WHEN DS_ORDERS.ptID IS NULL THEN -1 ELSE DS_ORDERS.ptID END, "
						+ "	DS_DocsDebts.DocDebt - "
						+ "(SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 "
						+ "ELSE Payment.orSumRoubles END)) "
						+ " AS Debt "
						+ "FROM DS_DocsDebts "
						+ "INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID ");
		// These AND clauses extend the ON condition of the DS_Faces inner join, so they must be
		// appended before the LEFT JOINs below.
		if (ownerDocuments) {
			// A debtorFid of -1 means no specific debtor: rows whose face is fid or whose parent
			// face (fhID) is fid are kept.
			if (debtorFid == -1) {
				result.addText("AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?) ",
						fid, fid);
			} else {
				// Faces of type 8 are matched only against debtorFid. All other faces fall back to
				// fid or its children.
				result.addText(
						"AND ((DS_Faces.fType = ? AND DS_DocsDebts.fID = ?) "
								+ "OR (DS_Faces.fType <> ? AND (DS_DocsDebts.fID = ? OR DS_Faces.fhID = ?))) ",
						8, debtorFid, 8, fid, fid);
			}

		}
		// Parameters 56, 5, 7, 15 bind in order to ordType and the three fstate placeholders of
		// the Payment join. Payments with an empty or null DocID are summed against the debt
		// document by MasterOrderID.
		result.addText("LEFT JOIN DS_Orders "
				+ "	ON DS_DocsDebts.DocID = DS_Orders.OrID "
				+ "	AND DS_Orders.MasterFID = DS_DocsDebts.DocMasterFID "
				// ordType = 56 - payment order
				// fstate IN (5,7,15)
				+ "LEFT JOIN DS_Orders AS Payment"
				+ "	ON DS_DocsDebts.DocID = Payment.MasterOrderID "
				+ "	AND Payment.ordType = ? "
				+ "	AND Payment.fstate IN (?,?,?) "
				+ "	AND (Payment.DocID = '' OR Payment.DocID IS NULL) " // no
																		// order
																		// binding
				+ "	AND Payment.MasterDocMasterfID = DS_DocsDebts.DocMasterFID "
				+ "	AND DS_DocsDebts.DocID <> 0 "
				+ "LEFT JOIN DocTypes "
				+ "	ON DS_Orders.ordType = DocTypes.DocTypeID "
				+ "LEFT JOIN DS_PaymentTypes "
				+ "	ON DS_PaymentTypes.ptID = DS_ORDERS.ptID ", 56, 5, 7, 15);

		// Non-short-circuit & evaluates both sides, which is harmless here because both operands
		// are plain booleans. This branch is taken only for non-owner queries with a document
		// type, so fid and the type filter share a single WHERE.
		if ((!ownerDocuments) & (docType != null)) {
			result.addText(
					"WHERE DS_DocsDebts.fID = ? and DS_DocsDebts.DictId = ? and DS_DocsDebts.ID = ? ",
					fid, docType.getDictionaryId(), docType.id());
		} else {
			// When ownerDocuments is true, the face filter lives in the INNER JOIN ON clause added
			// earlier, so no fid WHERE is emitted here.
			if (!ownerDocuments) {
				result.addText("WHERE DS_DocsDebts.fID = ? ", fid);
			}
			// This adds its own WHERE, so it is only valid when the branch above emitted nothing.
			// With !ownerDocuments and a docType the first branch already handled both, so here
			// either owner is true or docType is null.
			if (null != docType) {
				result.addText("WHERE DS_DocsDebts.DictId = ? AND DS_DocsDebts.ID = ? ",
						docType.getDictionaryId(), docType.id());
			}
		}

		// HAVING keeps only documents whose remaining debt, DocDebt minus summed payments, exceeds
		// 0.0001. This avoids float residue. For example, 100.00 - 99.99999 = 0.00001 is dropped
		// as settled.
		result.addText("GROUP BY "
				+ "DS_DocsDebts.fID, "
				+ "DS_DocsDebts.DocNumber, "
				+ "DS_DocsDebts.DocShippingDate, "
				+ "DS_DocsDebts.DocCost, "
				+ "DS_DocsDebts.DocDebt, "
				+ "DS_DocsDebts.DocPaymentDate, "
				+ "DS_DocsDebts.DocID, "
				+ "DS_DocsDebts.DocMasterFID "
				+ "HAVING DS_DocsDebts.DocDebt - "
				+ "SUM (CASE WHEN Payment.orSumRoubles IS NULL THEN 0 ELSE Payment.orSumRoubles END) > 0.0001 "
				+ "ORDER BY "
				+ "DS_DocsDebts.DocShippingDate, "
				+ "DS_DocsDebts.DocPaymentDate, " + "DS_DocsDebts.DocNumber");
		return result;
	}

	// ##########################################################################################################
	// Credit limits
	// ##########################################################################################################

	public static DbOperation getBalanceForTradePutlet(int fid, int masterFID,
			ObjId docType) {
		// The -1, 0 and empty-string leading columns fill the balance row shape shared by
		// getBalanceForOwner and getBalanceForLegalPerson. Debts on balances with DeferDays = -1
		// count as 0 in bDebt.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
						+ "ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays "
						+ "FROM DS_Balance "
						+ "LEFT JOIN DS_DocsDebts "
						+ "ON DS_Balance.fID = DS_DocsDebts.fID AND DS_Balance.DictID = DS_DocsDebts.DictID "
						+ "AND DS_Balance.ID = DS_DocsDebts.ID WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				masterFID, fid);

		// A DictId of -1 on the ObjId means no type filter, the same as a null docType.
		if (null != docType && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	public static DbOperation getBalanceForOwner(int acountFID, int fid,
			ObjId docType) {
		// Debts are summed in a subquery over fid's own face and every face whose parent (fhid) it
		// is, then joined back by fid. Balances with DeferDays = -1 are excluded inside the
		// subquery.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "(CASE WHEN Debts.Value IS NULL THEN 0.0 ELSE Debts.Value END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays "
						+ "FROM DS_Balance "
						+ "LEFT JOIN "
						+ " (SELECT "
						+ "	Owners.fid AS fid, "
						+ "	SUM(DS_DocsDebts.DocDebt) AS Value "
						+ " FROM DS_Faces "
						+ " INNER JOIN DS_Faces AS Owners ON (Owners.fid = DS_Faces.fhid OR Owners.fid = DS_Faces.fid) "
						+ "  LEFT JOIN DS_DocsDebts ON DS_Faces.fid = DS_DocsDebts.fid  ");
		// This extends the ON clause of the DS_DocsDebts LEFT JOIN inside the subquery, so it must
		// come before the next text closes the subquery.
		if (null != docType && docType.getDictId() != -1) {
			result.addText("AND DS_DocsDebts.DictID = ? AND DS_DocsDebts.ID = ? ",
					docType.getDictId(), docType.getId());
		}
		// acountFID binds twice, once for the subquery's Owners.fid and once for the outer
		// masterFid. fid binds the outer DS_Balance.fid.
		result.addText(" LEFT JOIN DS_Balance ON DS_Faces.fID = DS_Balance.fID "
				+ " WHERE (Owners.fid = ?) AND (DS_DocsDebts.DocDebt IS NOT NULL) AND (DS_Balance.DeferDays <> -1) "
				+ " GROUP BY Owners.fid "
				+ ") AS Debts ON Debts.fid = DS_Balance.fid "
				+ "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				acountFID, fid, acountFID);

		if (null != docType && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	public static DbOperation getBalanceForLegalPerson(int fid, int masterFID,
			ObjId docType) {
		// Unlike getBalanceForTradePutlet, debts are matched on DS_DocsDebts.ufID rather than fID.
		DbOperation result = new DbOperation(
				"SELECT -1 AS bID, "
						+ "0 as DaysLeft, "
						+ "'' AS bName, "
						+ "'' AS bShortName, "
						+ "DS_Balance.Id as Id, "
						+ "DS_Balance.DictId as DictId, "
						+ "DS_Balance.Date as bDate, "
						+ "DS_Balance.\"Limit\" as bLimit, "
						+ "DS_Balance.Value as bBalance, "
						+ "SUM(CASE WHEN DS_DocsDebts.DocDebt IS NULL THEN 0.0 ELSE (CASE WHEN DS_Balance.DeferDays = -1 THEN 0.0 "
						+ "ELSE DS_DocsDebts.DocDebt END) END) AS bDebt, "
						+ " DS_Balance.DeferDays AS DeferDays FROM DS_Balance "
						+ "LEFT JOIN DS_DocsDebts ON "
						+ "DS_Balance.fID = DS_DocsDebts.ufID AND "
						+ "DS_Balance.DictID = DS_DocsDebts.DictID "
						+ "AND DS_Balance.ID = DS_DocsDebts.ID "
						+ "WHERE DS_Balance.masterFid = ? AND DS_Balance.fid =  ? ",
				masterFID, fid);

		if (docType != null && docType.getDictId() != -1) {
			result.addText(
					"AND DS_Balance.DictID = ? AND DS_Balance.ID = ? ",
					new Object[] { docType.getDictId(), docType.getId() });
		}

		result.addText("GROUP BY DS_Balance.fid, "
				+ "DS_Balance.DictID, " + "DS_Balance.ID, "
				+ "DS_Balance.masterfid");
		return result;
	}

	// ##########################################################################################################
	// Attributes
	// ##########################################################################################################

	public static DbOperation getProductsAttributesForFilter(int agentId) {
		// AttrSystemFlag is tested with bit mask 2048, and only DictID 1 objects are included.
		DbOperation result = new DbOperation(
				"SELECT DISTINCT "
						+ "	DS_Attributes.attrID AS AttrID, "
						+ "	DS_Attributes.attrName AS AttrName, "
						+ "	DS_attributes.attrShortName AS AttrShortName, "
						+ "	DS_Attributes.attrTypeId AS AttrTypeID,	"
						+ "DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
						+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
						+ "	DS_Attributes.Sort AS Sort, "
						+ " DS_Attributes.AttrMin AS AttrMin, "
						+ " DS_Attributes.AttrMax AS AttrMax "
						+ "FROM DS_ObjectsAttributes "
						+ "INNER JOIN DS_Attributes "
						+ "ON (DS_Attributes.AttrSystemFlag & ? <> 0) "
						+ "AND DS_Attributes.AttrID = DS_ObjectsAttributes.AttrID "
						+ "WHERE DS_ObjectsAttributes.DictID = ?", 2048, 1);

		// An agentId of 0 skips the union with attributes from the agent's latest order of type
		// 105 in state 15. LIMIT 1 with orDate DESC picks that single order.
		if (agentId != 0) {
			result.addText(" UNION "
					+ "SELECT "
					+ "	DS_Attributes.attrID AS AttrID, "
					+ "	DS_Attributes.attrName AS AttrName, "
					+ "	DS_attributes.attrShortName AS AttrShortName, "
					+ "	DS_Attributes.attrTypeId AS AttrTypeID,"
					+ "	DS_Attributes.AttrSystemFlag AS AttrSystemFlag, "
					+ "	DS_Attributes.AttrSetAccess AS AttrSetAccess, "
					+ "	DS_Attributes.Sort AS Sort, "
					+ " DS_Attributes.AttrMin AS AttrMin, "
					+ " DS_Attributes.AttrMax AS AttrMax "
					+ " FROM "
					+ "( "
					+ "SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
					+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
					+ ") AS Orders "
					+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
					+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
					+ " INNER JOIN DS_Attributes "
					+ " ON DS_Attributes.attrID = Attr.attrID "
					+ " WHERE Attr.DictID = ?", 105, 15, agentId,
					1);
		}

		return result;

	}

	public static DbOperation getProductsAttributesFilterValues(int attrID,
			int attrObjType, int agentId) {

		DbOperation result = new DbOperation(
				"SELECT DictID, ID FROM DS_ObjectsAttributes WHERE AttrID = ? ",
				attrID);

		// An attrObjType of -1 means any attribute value.
		if (attrObjType != -1) {
			result.addText("AND AttrValueID = ? ", attrObjType);
		}

		if (agentId != 0) {
			result.addText(" UNION "
					+ "SELECT Attr.dictId, Attr.id  FROM "
					+ "( "
					+ "SELECT orID, MasterFID FROM DS_Orders WHERE DS_Orders.OrdType = ? AND DS_Orders.fState = ? "
					+ " AND DS_Orders.FID2 = ? ORDER BY DS_Orders.orDate DESC LIMIT 1 "
					+ ") AS Orders "
					+ " INNER JOIN DS_Orders_Objects_Attributes AS Attr "
					+ " ON Orders.orID = Attr.orid AND Orders.MasterFID = Attr.masterFID "
					+ " WHERE Attr.AttrID = ? ", 105, 15, agentId, attrID);
			// The same value filter is repeated for the union branch so that both halves restrict
			// alike.
			if (attrObjType != -1) {
				result.addText(" AND Attr.attrValueId = ? ", attrObjType);
			}
		}
		// In a UNION, ORDER BY applies to the combined result, so it is appended last.
		result.addText(" ORDER BY DictID, ID");
		return result;
	}

	public static DbOperation getAgentAttribute(int agentID, int attrID) {
		// Type 1 attributes take their name from DS_AttributesValues, and other types use the free
		// text in AttrText. A missing SystemFlag reads as 0.
		return new DbOperation(
				"SELECT  DS_FacesAttributes.AttrValueID, "
						+ " "
						+ "CASE WHEN DS_Attributes.AttrTypeId <> ? "
						+ "THEN DS_FacesAttributes.AttrText "
						+ "ELSE DS_AttributesValues.AttrValueName END AS AttrValueName, "
						+ " "
						+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL "
						+ "THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
						+ " " + "DS_Attributes.AttrTypeId AS type, "
						+ " DS_AttributesValues.ExID AS ExID "
						+ " FROM DS_FacesAttributes "
						+ " LEFT JOIN DS_AttributesValues ON "
						+ " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND "
						+ " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
						+ " LEFT JOIN DS_Attributes ON "
						+ "DS_Attributes.AttrId=DS_FacesAttributes.AttrID "
						+ " WHERE DS_FacesAttributes.fID = ? "
						+ " AND DS_FacesAttributes.AttrID = ? ", 1, agentID,
				attrID);
		// 1 - attribute type list
	}

	public static DbOperation getAgentAttributeValues(int agentID, int attrID) {
		// Unlike getAgentAttribute, list-type rows (type 1) whose value is missing from
		// DS_AttributesValues are filtered out.
		return new DbOperation(
				"SELECT  DS_FacesAttributes.AttrValueID, "
						+ " "
						+ "CASE WHEN DS_Attributes.AttrTypeId <> ? "
						+ "THEN DS_FacesAttributes.AttrText "
						+ "ELSE DS_AttributesValues.AttrValueName END AS AttrValueName, "
						+ " "
						+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL "
						+ "THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
						+ " " + "DS_Attributes.AttrTypeId AS type, "
						+ " DS_AttributesValues.ExID AS ExID "
						+ " FROM DS_FacesAttributes "
						+ " LEFT JOIN DS_AttributesValues ON "
						+ " DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID AND "
						+ " DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID "
						+ " LEFT JOIN DS_Attributes ON "
						+ "DS_Attributes.AttrId=DS_FacesAttributes.AttrID "
						+ " WHERE DS_FacesAttributes.fID = ? "
						+ " AND DS_FacesAttributes.AttrID = ? "
						+ " AND (DS_Attributes.AttrTypeId <> ? OR DS_AttributesValues.AttrValueID IS NOT NULL)",
				1, agentID, attrID, 1);
		// 1 - attribute type list
	}

	public static DbOperation getStores(String name) {
		// The union adds a pseudo-warehouse with ID -1 named by the caller, so stock rows stored
		// under StoreID -1 still get a name.
		return new DbOperation(
				"SELECT DISTINCT DS_StoresAmounts.StoreID AS fID, Warehouse.Name AS fName FROM DS_StoresAmounts "
						+ "INNER JOIN ( "
						+ "SELECT DS_Faces.fID AS ID, DS_Faces.fShortName AS Name FROM DS_Faces WHERE DS_Faces.fType = ?"
						+ " UNION SELECT ? AS ID, ? AS Name) AS Warehouse ON Warehouse.ID = DS_StoresAmounts.StoreID",
				6, // warehouse face type
				-1, // for wares in general
				name);
	}

	public static DbOperation getPriceLists() {
		// The -1 placeholders fill the item and priority columns so that rows match the shape of
		// the face-specific price list queries.
		return new DbOperation(
				"SELECT plID, plName, 0 AS plSummary, ? AS plItemDictID, ? AS plItemID, ? AS plPriority, ExID AS plExid FROM DS_PriceLists ",
				-1, -1, -1);
	}

	public static DbOperation getExpletivePriceLists(int faceID, int ownerID) {
		// fID -1 selects common price lists. Within each item, rows come with the highest Priority
		// first.
		return new DbOperation(
				"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary ,"
						+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, DS_Faces_PriceLists.ItemID AS plItemID, "
						+ "DS_Faces_PriceLists.Priority AS plPriority, DS_PriceLists.ExID AS plExid FROM DS_PriceLists "
						+ "INNER JOIN DS_Faces_PriceLists ON DS_Faces_PriceLists.plID = DS_PriceLists.plID AND DS_Faces_PriceLists.fID IN (?, ?, ?) "
						+ "GROUP BY DS_Faces_PriceLists.plID, plItemDictID, plItemID, plPriority "
						+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, DS_Faces_PriceLists.Priority DESC",
				-1, // In common
				faceID, // Concrete contractor
				ownerID); // Debtor
	}

	public static DbOperation getExcludingPriceLists(int faceID) {
		return new DbOperation(
				"SELECT DS_PriceLists.plID AS plID, DS_PriceLists.plName AS plName, 0 as plSummary, "
						+ "DS_Faces_PriceLists.ItemDictID AS plItemDictID, DS_Faces_PriceLists.ItemID AS plItemID, DS_Faces_PriceLists.Priority AS plPriority, "
						+ "DS_PriceLists.ExID AS plExid FROM DS_PriceLists INNER JOIN DS_Faces_PriceLists "
						+ "ON DS_Faces_PriceLists.plID = DS_PriceLists.plID AND DS_Faces_PriceLists.fID IN (?, ?) "
						+ "GROUP BY DS_PriceLists.plID, plItemDictID, plItemID, plPriority "
						+ "ORDER BY DS_Faces_PriceLists.ItemDictID, DS_Faces_PriceLists.ItemID, "
						+ "DS_Faces_PriceLists.Priority DESC",
				-1, // In common
				faceID); // Concrete contractor
	}

	public static DbOperation getSummaryPriceLists(int faceID, int priceGroup) {
		// 892 binds to AttrID. Three -1 values fill the item and priority columns, and the next
		// three bind the fID IN list.
		return new DbOperation(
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
						+ " WHERE DS_Faces_PriceLists.fID IN (?, ?, ?) AND DS_AttributesValues.AttrID = ?",
				-1, -1, -1,
				-1, // In common
				faceID, // Concrete contractor
				priceGroup, 892);
	}
}
