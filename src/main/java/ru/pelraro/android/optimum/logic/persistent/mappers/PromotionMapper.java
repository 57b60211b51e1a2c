/*
 * Fetches one sales rule as a Promotion for a given master fid and rule id. The row includes the
 * document type linked to the rule, whether that type has binary attributes, and whether documents
 * exist for the master fid. getParameters supplies values in the order of the five placeholders in
 * getFetchQuery.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.Promotion;

public class PromotionMapper extends ReflectionMapper<Promotion> {

	public PromotionMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException 
	{
		super();
	}

	/**
	 * @param paramObj {@link Promotion.Param}
	 */
	@Override
	protected Object[] getParameters(Object paramObj) {
		
		// Any argument that is not a Promotion.Param binds -1 for both the master fid and the rule
		// id, while the fixed middle values stay the same.
		if (paramObj == null || !(paramObj instanceof Promotion.Param))
			return new Object[] {-1, 
								  14, 
								  32,
								  9,
								  -1
								  };
		
		Promotion.Param p = (Promotion.Param)paramObj;
		
		// Order matches the placeholders: srd.MasterFid, attr.AttrTypeID, the DocAttrFlag bit
		// mask, sro.ObjDictId, rules.ID.
		return new Object[]
				{
				/* masterFid = ?		*/ p.getMasterFid(),
				/* atype = ?  			*/ 14,
				/* flags & ? 			*/ 32,
				/* objdict = ?          */ 9,
				/* rule.id = ?          */ p.getPromotionId()
				};
		
	}
	
	@Override
	protected String getFetchQuery() 
	{
		// The LEFT JOINs can multiply rows per rule, so GROUP BY rules.ID collapses them to one.
		// COUNT(srd.orID) then tells whether any document matched the master fid.
		return new	StringBuilder(500)
		.append("SELECT rules.ID AS ID,")
		.append(" rules.Comment AS Comment,")
		.append(" rules.BeginDate AS BeginDate,")
		.append(" rules.EndDate AS EndDate,")
		.append(" rules.Priority AS Priority,")
		.append(" rules.Flags AS Flags,")
		.append(" sro.ObjID AS DocTypeId,")
		.append(" (IFNULL(Attributes.hasBinary, 0) > 0) as hasBinary,")
		.append(" COUNT(srd.orID) > 0 as hasDocuments ") 
		.append(" FROM DS_SalesRules rules")
		.append(" LEFT JOIN DS_SalesRulesObjects sro on rules.ID = sro.RuleId ")
		.append(" LEFT JOIN DS_SalesRulesDocuments srd on" +
			   			   " rules.ID = srd.RuleId AND srd.MasterFid = ? ")
		.append(" LEFT JOIN ( ")
		.append(" select type.DocTypeId, 1 as hasBinary  ")
		.append(" from DocTypes type ")
		.append(" LEFT JOIN DS_DocTypesAttributes da ON type.DocTypeId = da.DocTypeID ")
		.append(" LEFT JOIN DS_Attributes attr ON attr.AttrId = da.AttrID ")
		.append(" WHERE attr.AttrTypeID = ? ")
		.append(" OR type.DocAttrFlag & ? > 0 ")
		.append(" GROUP BY type.DocTypeID ")
		.append(" ) AS Attributes ON Attributes.DocTypeId = sro.ObjId ")
		.append(" WHERE sro.ObjDictId = ? AND rules.ID = ? ") 
		.append(" GROUP BY rules.ID")
		.toString();
	}
}
