package ru.pelraro.android.optimum.persistent;

import java.util.Date;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public class DbOperations {

	/**
	 * Returns the session fields of one document, identified by the pair of agent MasterFID and
	 * orID. Both keys are needed because orID alone is matched together with MasterFID.
	 */
	public static DbOperation getDocumentSessionID(int masterFID, int orID) {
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

	/**
	 * Lists one agent's documents of type 104, excluding states 13 and 14, newest first. Columns 6
	 * to 9, 12 and 14 are empty placeholders that keep the index layout expected by readers.
	 */
	public static DbOperation getDayResultsDocuments(int agentID) {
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

	/**
	 * Builds the overdue-debt query for a client, listing debts with a positive DocDebt and a
	 * payment date on or before date that are not yet covered by linked orders of type 56.
	 */
	public static DbOperation getDocumentsDebtsForMaster(
			int fid,
			boolean isOwnFirmLegalPerson,
			Date date,
			int documentsUsingMode
	){
		// Column positions 0 to 11 are read by index, so reordering the select list shifts every
		// reader. Orders join only when they point back to the debt through MasterOrderID and have
		// a non-zero MasterDocMasterfID. A debt with no matching order gets 0.0 in column 6
		// through the CASE.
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

		// Only modes 0, 1 and 2 narrow which orders join; any other value keeps every order of
		// type 56, whatever its state. The AND text extends the LEFT JOIN's ON clause, so it must
		// be appended before the Faces joins and the WHERE.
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
		// The alias Faces resolves the name of the UfID face for column 7, while the unaliased
		// DS_Faces join exists only to filter by the debtor face below. Both names must stay
		// distinct.
		q.addText(
				"LEFT JOIN DS_Faces AS Faces ON DS_DocsDebts.UfID = Faces.fID " +
				"INNER JOIN DS_Faces ON DS_DocsDebts.fID = DS_Faces.fID "
		);
		// For an own-firm legal person the debts of that exact face are listed. Otherwise fid is
		// matched against fhID, so debts of every face whose fhID equals fid are returned.
		if (isOwnFirmLegalPerson) {
			q.addText("WHERE DS_Faces.fID = ? ", fid);
		} else {
			q.addText("WHERE DS_Faces.fhID = ? ", fid);
		}
		// The date parameter must be bound after fid, because addText appends parameters in
		// textual order. The HAVING keeps a debt only while its amount exceeds the summed linked
		// order sums by more than 0.0001. For example a debt of 100.00 with orders of 60.00 and
		// 40.00 is dropped, but one with orders of 60.00 only stays with 40.00 outstanding.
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
		// Uses the same column layout, 0 to 11, as getDocumentsDebtsForMaster. Readers of both
		// queries may share index constants, so the two select lists must change together.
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

		// Mirrors getDocumentsDebtsForMaster. Unknown modes add no state filter, and each branch
		// must stay inside the ON clause ahead of the Faces join.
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

		// Parameters bind in order: fid for the WHERE, then date for the payment-date bound. Here
		// the filter is on the debt's own fID only, with no fhID hierarchy.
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

	/**
	 * Counts documents in state 7 or 5 that hang off master order orid of agent agentId but have a
	 * type other than typeId. The join to DocTypes drops orders whose type has no DocTypes row.
	 */
	public static DbOperation getAllreadyCreatedDocumentTypesCount(int typeId, int orid, int agentId) {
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

	/**
	 * With useBrand the focus brands are attribute values of attribute 635 flagged '1' under
	 * attribute 1331. Otherwise the focus items are those flagged directly. Both return the id in
	 * column 0, a sort key in column 1 and a short name in column 2.
	 */
	public static DbOperation getFocusObjects(boolean useBrand) {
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

	/**
	 * Sums the amount per focus item or brand per calendar day for client clientID over order
	 * types 1, 2 and 223, newest day first. The date column is a Julian day number from SQLite
	 * julianday. When maxDate is null no lower date bound is applied.
	 */
	public static DbOperation getLocalSalesData(boolean useBrand, Date maxDate, int clientID) {
		DbOperation dbo;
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
			// Keeps only orders at least one whole day after maxDate, so orders on maxDate itself
			// are excluded.
			if (maxDate != null) {
				dbo.addText(" and cast((orders.orDate - ? ) as int) >= 1 ", maxDate);
			}
			// This text closes the subquery that was opened above. The optional date filter must
			// therefore come before it, and clientID must be bound ahead of 635.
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

	/**
	 * Lists the distinct history dates strictly before now for a client, newest first. Values
	 * whose whole-day difference from now truncates to 0 are excluded.
	 */
	public static DbOperation getSalesHistoryDates(int clientID) {
		return new DbOperation(
				" select distinct vDate " +
						" from DS_Sales_History " +
						" where fID = ? and cast((vDate - ? ) as int) < 0 " +
						" order by vDate desc ",
				clientID, DateUtil.nowDate()
		);
	}

	public static DbOperation getSalesHistory(int clientID) {
		return new DbOperation(
				" SELECT sales.ID, sales.vDate, sales.Amount " +
						" FROM DS_Sales_History AS sales " +
						" WHERE sales.fID = ? AND CAST((vDate - ? ) AS int) < 0",
				clientID, DateUtil.nowDate()
		);
	}

	public static DbOperation getPrintingFont() {
		DbOperation operation = new DbOperation(
				"SELECT ObjectImageFileName, RecordID FROM DS_ObjectsImages WHERE AttrId=?",
				1333
		);
		return operation;
	}

	/**
	 * Fetches the text of attribute attrId on faces of types 12, 13 and 14. Rows are ordered by
	 * fType, so the first row is taken from the lowest type present.
	 */
	public static DbOperation getServerAttribute(int attrId) {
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
		return new DbOperation(
				"SELECT ID FROM DS_ObjectsAttributes " +
						"WHERE AttrId = ? AND DictID = ? AND AttrValueID = ?",
				952,
				1,
				attrValueId
		);
	}

	public static DbOperation getAllowableProductsParts(int attrValueId) {
		return new DbOperation(
				"SELECT ID FROM DS_ObjectsAttributes WHERE " +
						"DictID = ? AND AttrValueID = ?",
				16,
				attrValueId
		);
	}

	/**
	 * Counts one agent's documents of type docType for client fId on the same day as date and in
	 * any of the six listed states. The same-day test is the +1 = 1 cast described above.
	 */
	public static DbOperation getDocumentCount(int fId, int docType, Date date, int agentId) {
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

	/**
	 * Counts distinct orders that have object attributes, matched on both orID and masterfid, so
	 * identical orIDs belonging to other agents do not join. State 22 is accepted here in addition
	 * to the six states used by getDocumentCount.
	 */
	public static DbOperation getMerchDocumentsCount(int fId, Date date, int agentId) {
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

	/**
	 * Counts same-day orders of client fId whose document attribute 321 is '1'. The agent is
	 * matched through fID1, not through MasterFID.
	 */
	public static DbOperation getMerchSamplesExists(int fId, Date date, int agentId) {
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

	/**
	 * Top-level targets with none of the bits in 224 set. The constant columns 14 to 16 keep the
	 * shared 17-column layout.
	 */
	public static DbOperation getOnlyStandardTargets() {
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

	/**
	 * One row is produced per target and detail object. Columns 14 and 16 use -1 when no detail
	 * matches, and column 15 counts all details of the target. Value prefers the detail's own
	 * value over the target value. Templates, flag 32, are always excluded.
	 */
	public static DbOperation getHenkelTargets(boolean onlyTypical) {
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
		if (onlyTypical) {
			dbo.addText(" AND DS_Targets.FatherID <> 0 ");
		}
		// Ordering by TargetID keeps each target's rows together, and within a target, rows with a
		// real detail object come before the -1 row.
		dbo.addText(
				" ORDER BY DS_Targets.TargetID, DetailObjID DESC"
		);

		return dbo;
	}

	/**
	 * Returns every target with bit 32 set, including child targets, in the same 17-column layout.
	 */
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

	/**
	 * Keeps top-level targets that have no template bit 32 set and at least one bit of 192 set.
	 * Columns 14 to 16 are constants so that the row layout matches getHenkelTargets.
	 */
	public static DbOperation getOnlyAssociatedTargets() {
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
}
