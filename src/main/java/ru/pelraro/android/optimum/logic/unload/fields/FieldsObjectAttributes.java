/*
 * Maps each column of an order's object-attribute rows to an SQL select expression and an optional
 * join clause, following the same pattern as the item fields. Most constants read
 * OrdersObjectsAttributes or Orders directly, and several emit empty-string columns. ExID is the
 * only constant that registers a join, through the same add-once list that the caller shares
 * across calls. schemeVersion is ignored by every constant.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.logic.unload.JoinTypes;

public class FieldsObjectAttributes implements IStorage {
	@Override
	public IField[] getFields() {
		return Fields.values();
	}
	
	enum Fields implements IField {
		MasterFid {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("Orders.MasterfID", null);
			}
			
		},
		Id {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("Orders.orId", null);
			}
			
		},
		DocId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("'' AS DocID", null);
			}
			
		},
		DictID {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.DictID", null);
			}
			
		},
		ID {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.ID", null);
			}
			
		},
		AttrId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.AttrID", null);
			}
			
		},
		AttrValueId {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.AttrValueID", null);
			}
			
		},
		AttrText {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.AttrText", null);
			}
			
		},
		DefaultValue {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("OrdersObjectsAttributes.DefaultValue", null);
			}
			
		},
		ActiveFlag {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("'' AS ActiveFlag", null);
			}
			
		},
		ExID {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				StringBuilder builder = new StringBuilder();
				builder.append(" CASE ");
				// Chooses the external id by dictionary type: DictId 1 takes Items.iIDText, 2
				// takes Faces.ExID, 5 takes AttrValues.ExID, and any other value gives ''. For
				// example, a row with DictId 2 yields its Faces.ExID.
				builder.append("WHEN OrdersObjectsAttributes.DictId = 1 THEN Items.iIDText ");
				builder.append(" WHEN OrdersObjectsAttributes.DictId = 2 THEN Faces.ExID ");
				builder.append(" WHEN OrdersObjectsAttributes.DictId = 5 THEN AttrValues.ExID ");
				builder.append(" ELSE '' ");
				builder.append(" END AS ExID");
				// Only the ItemAttrValue join is requested, so the tables named in the CASE must
				// be reachable through that join or through the base query.
				String join = join(JoinTypes.ItemAttrValue, aliases);
				return new Pair<String, String>(builder.toString(), join);
			}
			
		},
		ProdExid {
			
			@Override
			public Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases) {
				return new Pair<String, String>("'' AS ProdExid", null);
			}
			
		},
		
		;
		
		@Override
		public abstract Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases);
		
		/**
		 * Same add-once logic as the item fields: it returns the join SQL only when the type is
		 * not yet in the caller's list, and it records that type there.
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
