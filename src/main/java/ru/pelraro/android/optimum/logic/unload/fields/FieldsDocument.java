/*
 * Supplies the select columns for unloading order headers from the Orders table, plus some values
 * computed in Java. getFields exposes every Fields constant, and each getSQL returns a pair of a
 * column expression and a join clause or null. Fields on linked tables go through the join helper,
 * which records each join type in the caller's shared list and returns its SQL only on first use.
 * DocAttribute, SumWithNDS, SumWithoutNDS, DocWeight, OwnerDistId and OwnerExId instead run their
 * own queries through PersistentFacade on every call. They embed the result in the select as a
 * literal.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.unload.JoinTypes;
import ru.pelraro.android.optimum.logic.unload.model.DocumentSum;
import ru.pelraro.android.optimum.logic.unload.model.mappers.DistributorInfo;
import ru.pelraro.android.optimum.logic.unload.model.mappers.DocumentSumMapper;

/**
 * Класс, содержащий поля документа (таблицы "Orders").
 */
public class FieldsDocument implements IStorage {
	
	@Override
	public IField[] getFields() {
		return Fields.values();
	}
	
	enum Fields implements IField {
		
		//xID,
		Id() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.orID", null);
			}
		},
		
		//oIDD,
		DocIID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// 'NULL' is a quoted text literal, so DocIDD holds that text on every row rather
				// than an SQL null.
				return new Pair<String, String>("'NULL' AS DocIDD", null);
			}
		},
		
		//Number,
		Number() {

			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.OrNumber", null);
			}
		},
		
		//DocNumber,
		DocNumber() {

			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// DocNumber, orType, State, MasterDocExId, ServiceKIS, ChangeDate and NodeDoc are
				// constant empty columns. They keep the output column present without reading any
				// table.
				return new Pair<String, String>("'' AS DocNumber", null);
			}
		},
		
		//OrdType,
		OrdType() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.ordType", null);
			}
		},
		
		//Type,
		Type() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("'' AS orType", null);
			}
		},
		
		//MasterFID,
		MasterFID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.MasterFID", null);
			}
		},
		
		//RepIDD,
		RepIDD() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.Faces, joinTypesAlreadyInList);
				// The Faces join supplies Faces.exid, renamed repIDD; if another field already
				// added Faces, the join part is null.
				return new Pair<String, String>("Faces.exid AS repIDD", join);
			}
		},
	    
		//Date,
		Date() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
			    // Wraps orDate in SQL DATETIME. DateString returns the same expression under the
			    // alias orDateString, so both columns hold equal values.
			    return new Pair<String, String>("DATETIME(Orders.orDate) AS orDate", null);
			}
		},
		
		DateString() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DATETIME(Orders.orDate) AS orDateString", null);
			}
		},
		
		//ShippingDate,
		ShippingDate() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DATETIME(Orders.orShippingDate) AS orShippingDate", null);
			}
		},
		
		ShippingDateEx() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Delegates to ShippingDate, so it returns the identical expression with the alias
				// orShippingDate and adds no join.
				return ShippingDate.getSQL(sessionId, joinTypesAlreadyInList);
			}
		},
		
		//PtID,
		PtID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.ptID", null);
			}
		},
		
		//ptIDD,
		PaymentTypes() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.PaymentTypes, joinTypesAlreadyInList);
				// A null PaymentTypes.exid is turned into '', so ptIDD is never NULL in the
				// output.
				return new Pair<String, String>("CASE WHEN PaymentTypes.exid IS NULL THEN '' ELSE PaymentTypes.exid END AS ptIDD", join);
			}
		},
		
		//StoreID,
		StoreID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.StoreID", null);
			}
		},
		
		//StoreIDD,
		StoreIDD() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.StoreFaces, joinTypesAlreadyInList);
				// A StoreID of -1 yields ''; any other value takes StoreFaces.Exid. StoreExId
				// shares the StoreFaces join, so only the first of the two to be asked returns the
				// join text.
				return new Pair<String, String>("CASE WHEN Orders.Storeid=-1 THEN '' ELSE StoreFaces.Exid END AS StoreIDD", join);
			}
		},
		
		//fID2
		Fid2() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.fID2", null);
			}
		},
		
		//fID2D,
		FID2D() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.ClientFaces, joinTypesAlreadyInList);
				return new Pair<String, String>("ClientFaces.ExID AS fID2D", join);
			}
		},
		
		//PlID,
		PlID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.PlID", null);
			}
		},
		
		//PlIDD,
		PlIDD() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Needs two joins, so it checks each one itself and appends only the missing ones,
				// PriceLists before Attr892. If both are already in the list, the join part is
				// null.
				StringBuilder sb = new StringBuilder();
				if (!joinTypesAlreadyInList.contains(JoinTypes.PriceLists)) {
					joinTypesAlreadyInList.add(JoinTypes.PriceLists);
					sb.append(JoinTypes.PriceLists.getSQL());
				}
				if (!joinTypesAlreadyInList.contains(JoinTypes.Attr892)) {
					joinTypesAlreadyInList.add(JoinTypes.Attr892);
					sb.append(JoinTypes.Attr892.getSQL());
				}
				String join = sb.length() > 0 ? sb.toString() : null; 
				// A PlID of 0 or above reads PriceLists.ExId, and a negative PlID reads
				// AVal892.ExID. For example, PlID 5 uses the price list and PlID -1 uses the
				// Attr892 join.
				return new Pair<String, String>("CASE WHEN Orders.PlID>=0 THEN PriceLists.ExId ELSE AVal892.ExID END AS PlIDD", join);
			}
		},
		
		//fID1,
		OwnFirmID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.fID1 AS OwnFirmID", null);
			}
		},
		
		//фирмыaн_фID,
		OwnFirmIDD() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.OwnFaces, joinTypesAlreadyInList); 
				return new Pair<String, String>("OwnFaces.ExID AS OwnFirmIDD", join);
			}
		},
		
		//fjpID,
		ClientOwnFirmID() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.fjpID AS ClientOwnFirmID", null);
			}
		},

		//фирмыагентов_фID,
		ClientOwnFirmIDD() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.OwnFacesClients, joinTypesAlreadyInList);
				return new Pair<String, String>("OwnFacesClients.ExID AS ClientOwnFirmIDD", join);
			}
		},
		
		//OrSumRoubles,
		SumRubbles() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.orSumRoubles", null);
			}
		},
		
		//Comment,
		Comment() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.orComment", null);
			}
		},
		
		//BillNumber,
		BillNumber() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.orBillNumber", null);
			}
		},

		//FState,
		FState() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// An fstate of 13 becomes the text '0', and every other value becomes 1. A NULL
				// fstate also falls to ELSE, because NULL=13 is not true.
				return new Pair<String, String>("CASE WHEN Orders.fstate=13 THEN '0' ELSE 1 END AS fstate", null);
			}
		},
		
		//State,
		State() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("'' AS State", null);
			}
		},
		
		//moneyOrSumRoubles,
		MoneySumRoubles() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// MoneySumRoubles and TextSumRoubles both select orSumRoubles and differ only in
				// their alias.
				return new Pair<String, String>("Orders.OrSumRoubles AS moneyOrSumRoubles", null);
			}
		},
		
		//TextOrSumRoubles,
		TextSumRoubles() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.OrSumRoubles AS TextOrSumRoubles", null);
			}
		},
		
		//DocAttributes
		DocAttribute() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Loads the attribute texts for this session and writes each one followed by #.
				// For example, ["red", "big"] gives 'red#big#', and an empty collection gives an
				// empty literal.
				List<String> collection = PersistentFacade.getInstance().getCollection(String.class, DbOperations.getDocsAttrText(sessionId));
		    	StringBuilder attrs = new StringBuilder();
		    	for (String str : collection) {
		    		attrs.append(str).append("#");
		    	}
		    	// quotes are doubled so the text stays inside the SQL literal
		    	String result = "'" + attrs.toString().replace("'", "''") + "' AS DocAttributes";
		    	return new Pair<String, String>(result, null);
			}
		},

		//MasterDocExId
		MasterDocExId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("'' AS MasterDocExId", null);
			}
		},
		
		StoreExId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.StoreFaces, joinTypesAlreadyInList);
				return new Pair<String, String>("StoreFaces.Exid AS StoreExId", join);
			}
		},
		
		// Сумма
		Sum() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				return new Pair<String, String>("Orders.orSum", null);
			}
		},
		
		SumEx() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Delegates to Sum, returning Orders.orSum unchanged with no join.
				return Sum.getSQL(sessionId, joinTypesAlreadyInList);
			}
		},
		
		SumWithNDS() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Runs DocumentSumMapper for the session on each call. Every returned row carries
				// a gross sum and a rate nds, which the formula below treats as a percent.
				DocumentSumMapper mapper = new DocumentSumMapper(sessionId);
				PersistentFacade.getInstance().execQuery(mapper);
				double ndssum = 0.0;
				for (DocumentSum documentSum : mapper.getSum()) {
					final double nds = documentSum.getNds();
					final double sum = documentSum.getSum();
					// Extracts the nds share contained in a gross sum, rounding each row before
					// adding. For example, sum 118 at nds 18 gives 118*18/118 = 18.00. Per-row
					// rounding means the total can differ from rounding the grand total once.
					ndssum += RounderUtils.roundCurrency(sum * nds / (nds + 100));
				}
				// %.2f fixes two decimals, and the value is emitted as a quoted literal under
				// sumNDS rather than computed by SQL.
				String result = String.format("%.2f", ndssum);
				return new Pair<String, String>("'" + result + "' AS sumNDS", null);
			}
		},
		
		SumWithoutNDS() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				DocumentSumMapper mapper = new DocumentSumMapper(sessionId);
				PersistentFacade.getInstance().execQuery(mapper);
				double withoutndssum = 0.0;
				for (DocumentSum documentSum: mapper.getSum()) {
					final double nds = documentSum.getNds();
					final double sum = documentSum.getSum();
					double ndssum = RounderUtils.roundCurrency(sum * nds / (nds + 100));
					// Subtracts the same per-row rounded share that SumWithNDS adds, so sum 118 at
					// nds 18 contributes 100.00. For each row, the two fields together add back to
					// its gross sum.
					withoutndssum += (sum - ndssum);
				}
				String result = String.format("%.2f", withoutndssum);
				return new Pair<String, String>("'" + result + "' AS sumWithoutNDS", null);
			}
		},
		
		MasterOrderFid() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.MasterOrders, joinTypesAlreadyInList);
                // The MasterOrders join is shared with FacesKIS and MasterOrderNumber, and
                // whichever of them is asked first emits it.
                return new Pair<String, String>("MasterOrders.MasterfID AS MasterOrderId", join);
			}
		},
		
		FacesKIS() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// MasterOrders is appended before MasterFaces, so when both are missing the join
				// text lists them in that order. A join already added by another field is skipped,
				// and the join part is null when both are present.
				StringBuilder sb = new StringBuilder();
				if (!joinTypesAlreadyInList.contains(JoinTypes.MasterOrders)) {
					joinTypesAlreadyInList.add(JoinTypes.MasterOrders);
					sb.append(JoinTypes.MasterOrders.getSQL());
				}
				if (!joinTypesAlreadyInList.contains(JoinTypes.MasterFaces)) {
					joinTypesAlreadyInList.add(JoinTypes.MasterFaces);
					sb.append(JoinTypes.MasterFaces.getSQL());
				}
				String join = sb.length() > 0 ? sb.toString() : null;
				return new Pair<String, String>("FacesKIS.ExID AS KISfID", join);
			}
		},
		
		ShippingDateEnd() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.orShippingDateEnd", null);
			}
		},
		
		ShippingDateEndEx() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Delegates to ShippingDateEnd, so the column holds orShippingDateEnd.
				return ShippingDateEnd.getSQL(sessionId, joinTypesAlreadyInList);
			}
		},	
		
		SessionId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.SessionId", null);
			}
		},	
		
		SessionLen() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.SessionLen", null);
			}
		},	

		SessionPos() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.SessionPos", null);
			}
		},	
		
		ServiceId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("Orders.ServiceId", null);
			}
		},	
		
		ServiceKIS() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("'' AS ServiceKIS", null);
			}
		},	
		
		ChangeDate() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("'' AS ChangeDate", null);
			}
		},	

		NodeDoc() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("'' AS NodeDoc", null);
			}
		},
		
		OwnerDistId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Runs DistributorInfo on each call and takes the second item of its first row.
				// With no rows the value is an empty string, giving '' as OwnerDistId.
				DistributorInfo distInfo = new DistributorInfo();
				PersistentFacade.getInstance().execQuery(distInfo);
				final List<Pair<String, String>> values = distInfo.getValues();
				final String distId = values.size() > 0 ? values.get(0).second : new String();
                return new Pair<String, String>("'" + String.valueOf(distId).replace("'", "''") + "' as OwnerDistId", null);
			}
		},	
		
		OwnerExId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				DistributorInfo distInfo = new DistributorInfo();
				PersistentFacade.getInstance().execQuery(distInfo);
				final List<Pair<String, String>> values = distInfo.getValues();
				// Uses the same query as OwnerDistId but takes the first item of the first row,
				// again falling back to an empty string when no rows come back.
				final String distId = values.size() > 0 ? values.get(0).first : new String();
                return new Pair<String, String>("'" + String.valueOf(distId).replace("'", "''") + "' as OwnerExId", null);
			}
		},
		
		MasterOrderNumber() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				String join = join(JoinTypes.MasterOrders, joinTypesAlreadyInList);
                return new Pair<String, String>("MasterOrders.orNumber", join);
			}			
		},
		
		MasterOrderId() {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                // Reads Orders.MasterOrderId directly, while MasterOrderFid reads MasterfID from
                // the joined master order.
                return new Pair<String, String>("Orders.MasterOrderId", null);
			}			
		},
		
		DocWeight {
			@Override
			public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
				// Multiplies each row's amount by its weight and adds them up. For example, rows
				// (3, 0.5) and (2, 1.0) give 3.5. The number is concatenated unquoted, so
				// docWeight is a numeric literal, unlike the quoted sums.
				DocumentSumMapper mapper = new DocumentSumMapper(sessionId);
				PersistentFacade.getInstance().execQuery(mapper);
				double weight = 0;
				for (DocumentSum docSum: mapper.getSum()) {
					final double quantity = docSum.getAmount();
					final double itemWeight = docSum.getWeight();
					weight += (quantity * itemWeight);
				}
                return new Pair<String, String>("" + weight + " AS docWeight", null);
			}			
		};
        
        @Override
        public abstract Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList);

        /**
         * Same once-per-query rule as the other field sets: it records joinType and returns its
         * SQL on first use, and returns null afterwards. PlIDD and FacesKIS repeat this check
         * inline because each needs two joins combined into one string.
         */
        private static String join(JoinTypes joinType, List<JoinTypes> joinTypesAlreadyInList) {
            if (!joinTypesAlreadyInList.contains(joinType)) {
                joinTypesAlreadyInList.add(joinType);
                return joinType.getSQL();
            } else {
                return null;
            }
        }
	}
}
