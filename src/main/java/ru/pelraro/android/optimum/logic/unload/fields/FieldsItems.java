/*
 * Maps each item-row column of an order to an SQL select expression, paired with the join clause
 * that expression needs (or null). getFields hands out the enum constants. The caller passes one
 * mutable list of joins already added into every getSQL call. The private join helper appends to
 * that list and returns the join SQL only the first time a join type is requested, so the clause
 * appears once no matter how many columns need it. No constant here reads schemeVersion, and the
 * two distributor columns run a database query each time they are asked for SQL.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.unload.JoinTypes;
import ru.pelraro.android.optimum.logic.unload.model.mappers.DistributorInfo;

public class FieldsItems implements IStorage {

	/**
	 * Returns every constant of Fields in declaration order.
	 */
	@Override
	public IField[] getFields() {
		return Fields.values();
	}
	
	/**
	 * Each constant returns a Pair whose first element is the select expression and whose second
	 * is join SQL, or null when the column reads OrdersItems directly or the join was already
	 * registered.
	 */
	enum Fields implements IField {
		Id {
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// Gives the same expression as IIDText, and both register the Items join through
				// the shared list.
				String join = join(JoinTypes.Items, aliases);
				return new Pair<String, String>("Items.iIDText", join);
			}
			
		},
		Amount {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.Amount", null);
			}
			
		},
		CostRub {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.costRoubles", null);
			}
			
		},
		SumRub {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.sumRoubles", null);
			}
			
		},
		CostRubEx1 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// The Ex1 and Ex2 variants delegate to the base constant, so they yield the
				// identical column, and like the base they carry a null join.
				return CostRub.getSQL(schemeVersion, aliases);
			}
			
		},		
		CostRubEx2 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return CostRub.getSQL(schemeVersion, aliases);
			}
			
		},
		SumRubEx1 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return SumRub.getSQL(schemeVersion, aliases);
			}
			
		},		
		SumRubEx2 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return SumRub.getSQL(schemeVersion, aliases);
			}
			
		},
		UnitId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.iUnitID", null);
			}
			
		},
		Cost {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.cost", null);
			}
			
		},
		CostEx1 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return Cost.getSQL(schemeVersion, aliases);
			}
			
		},
		CostEx2 {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return Cost.getSQL(schemeVersion, aliases);
			}
			
		},
		Sale {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
                // Discount percent of the list cost against the rouble cost, for example cost 200
                // and costRoubles 150 give (200-150)*100/200 = 25.00; the CASE returns 0 for cost
                // 0 so the division is never by zero.
                String selectExp = "CASE WHEN OrdersItems.cost=0 THEN 0 ELSE " +
                        "ROUND((OrdersItems.cost - OrdersItems.costRoubles)*100/OrdersItems.cost, 2) END AS sale";
				return new Pair<String, String>(selectExp, null);
			}
			
		},
		UnitExID {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// Emits a constant empty string so the column exists in the result without any
				// source data.
				return new Pair<String, String>("'' AS unitExID", null);
			}
			
		},
		Rate {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// The only column here that needs the UnitsItems join.
				String join = join(JoinTypes.UnitsItems, aliases);
				return new Pair<String, String>("UnitsItems.Rate", join);
			}
			
		},
		NDS {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				return new Pair<String, String>("Items.iNDS", join);
			}
			
		},
		SumNDS {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				// VAT contained in a VAT-inclusive sum, sum*rate/(100+rate), for example
				// SumRoubles 118 and iNDS 18 give 118*18/118 = 18.00.
				String selectExp = new StringBuilder()
					.append("ROUND(OrdersItems.SumRoubles")
					.append("*")
					.append("Items.iNDS/(100 + Items.iNDS), 2) AS sumNDS")
					.toString();
				return new Pair<String, String>(selectExp, join);
			}
			
		},
		SumWithoutNDS {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				// Subtracts exactly the rounded VAT that SumNDS produces, so sumNDS plus
				// sumWithoutNDS always equals SumRoubles, for example 118 - 18.00 = 100.00.
				String selectExp = new StringBuilder()
					.append("OrdersItems.SumRoubles")
					.append("-ROUND(OrdersItems.SumRoubles")
						.append("*")
						.append("Items.iNDS/(100 + Items.iNDS), 2)")
					.append(" AS sumWithoutNDS")
					.toString();
				return new Pair<String, String>(selectExp, join);
			}
			
		},
		SumWithSale {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				// Net-of-VAT sum divided by Amount and rounded again, for example SumRoubles 236,
				// iNDS 18 and Amount 2 give (236 - 36.00)/2 = 100.00.
				String selectExp = 
					new StringBuilder()
						.append("ROUND((OrdersItems.SumRoubles")
						.append("-ROUND(OrdersItems.SumRoubles")
							.append("*")
							.append("Items.iNDS/(100 + Items.iNDS), 2))")
						.append("/OrdersItems.Amount, 2) AS sumWithSale")
						.toString();
				return new Pair<String, String>(selectExp, join);
			}
			
		},
		OrId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.orID", null);
			}
			
		},
		MasterFid {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.MasterfID", null);
			}
			
		},
		OrderedAmount {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.OrderedAmount", null);
			}
			
		},
		ReservedAmount {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.ReservedAmount", null);
			}
			
		},
		AmountRecommended {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.AmountRecommended", null);
			}
			
		},
		PlExId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("'' AS plExID", null);
			}
			
		},
		PlId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.plID", null);
			}
			
		},
		IID {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersItems.iID", null);
			}
			
		},
		IIDText {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				return new Pair<String, String>("Items.iIDText", join);
			}
			
		},
		DistId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// Queries DistributorInfo on every call and uses the second element of the first
				// returned pair; with no rows the value stays empty and the column becomes '' AS
				// OwnerDistId.
				String distOwnerExId = new String();
				DistributorInfo distributorInfo = new DistributorInfo();
				PersistentFacade.getInstance().execQuery(distributorInfo);
				List<Pair<String, String>> values = distributorInfo.getValues();
				if (values.size() > 0) {
					distOwnerExId = values.get(0).second;
				}
				// escape quotes so the value stays inside the SQL literal
				if (distOwnerExId != null) {
					distOwnerExId = distOwnerExId.replace("'", "''");
				}
				return new Pair<String, String>("'" + distOwnerExId + "' AS OwnerDistId", null);
			}
			
		},
		DistExId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				// Mirrors DistId but takes the first element of the first pair and labels it
				// OwnerExId.
				String distOwnerId = new String();
				DistributorInfo distributorInfo = new DistributorInfo();
				PersistentFacade.getInstance().execQuery(distributorInfo);
				List<Pair<String, String>> values = distributorInfo.getValues();
				if (values.size() > 0) {
					distOwnerId = values.get(0).first;
				}
				// escape quotes so the value stays inside the SQL literal
				if (distOwnerId != null) {
					distOwnerId = distOwnerId.replace("'", "''");
				}
				return new Pair<String, String>("'" + distOwnerId + "' AS OwnerExId", null);
			}
			
		},
		Weight {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				String join = join(JoinTypes.Items, aliases);
				// Multiplies the per-item weight by the ordered Amount, for example weight 0.5 and
				// Amount 4 give 2.0.
				String selectExp = "Items.weight*OrdersItems.Amount AS weight";
				return new Pair<String, String>(selectExp, join);
			}
			
		},
		;
		
		@Override
		public abstract Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases);

		/**
		 * The first call for a join type adds it to the shared list and returns its SQL, and later
		 * calls with the same list return null, so whichever column is built first carries the
		 * clause; the list must be mutable.
		 */
		private static String join(JoinTypes join, List<JoinTypes> joins) {
			String sql = null;
			if (!joins.contains(join)) {
				joins.add(join);
				sql = join.getSQL();
			}
			return sql;
		}
		
	}
}
