/*
 * Fetches one Target through the reflection mapper, keyed by a Target.ID made of a target id and a
 * detail id. The query combines the DS_Targets row with its type name, the detail value for the
 * requested object and the number of details per target, so one row describes the target as seen
 * for one detail object.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetMapper extends ReflectionMapper<Target> {

	public TargetMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object params) {
		// params must be a Target.ID. The three values fill, in order, the attribute id in the
		// type-name join, then TargetID and the detail object id in WHERE.
		Target.ID id = (Target.ID) params;

		// 951 is the attribute holding target type names
		return new Object[] { 951,
				id.getTargetId(), id.getDetailId() };
	}

	@Override
	protected String getFetchQuery() {
		// Value prefers the detail's value over the target's own. DetailObjID and DictID are -1
		// when no detail matched, so binding a detail id of -1 selects the target-level row.
		// DetailsCount is 0 for targets without details. CAST makes the bound detail id compare as
		// an integer. A detail joins only if its object appears in DS_TargetsResults for that
		// target.
		return "SELECT "
				+ "DS_Targets.TargetID, "
				+ "DS_Targets.TypeID, "
				+ "attrs.AttrValueName AS TypeName, "
				+ "DS_Targets.Comment, "
				+ "DS_Targets.DateBegin, "
				+ "DS_Targets.DateEnd, "
				+ "CASE WHEN Details.Value IS NOT NULL THEN Details.Value ELSE DS_Targets.Value END as Value, "
				+ "DS_Targets.Bonus, "
				+ "DS_Targets.Flags, "
				+ "DS_Targets.FatherID, "
				+ "DS_Targets.BonusType, "
				+ "DS_Targets.Shortfall, "
				+ "DS_Targets.AssociateTargetID, "
				+ "CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE Details.ObjectID END  AS DetailObjID, "
				+ "CASE WHEN DetailsCount.Value IS NULL THEN 0 ELSE DetailsCount.Value END AS DetailsCount, "
				+ "CASE WHEN Details.ObjectID IS NULL THEN -1 ELSE Details.DictID END  AS DictID "
				+ "FROM DS_Targets "
				+ "LEFT JOIN DS_AttributesValues attrs ON DS_Targets.TypeID = attrs.AttrValueId AND attrs.AttrID = ? "
				+ "LEFT JOIN DS_TargetsResults ON DS_Targets.TargetID = DS_TargetsResults.TargetID "
				+ "LEFT JOIN DS_TargetsDetails As Details ON DS_Targets.TargetID = Details.TargetID AND DS_TargetsResults.ObjectID = Details.ObjectID "
				+ " LEFT JOIN ("
				+ "\tSELECT DS_TargetsDetails.TargetID, COUNT(DS_TargetsDetails.TargetID) AS Value "
				+ "\tFROM DS_TargetsDetails "
				+ "\tGROUP BY DS_TargetsDetails.TargetID) AS DetailsCount ON DS_Targets.TargetID = DetailsCount.TargetID  "
				+ "WHERE DS_Targets.TargetID =  ? AND DetailObjID = CAST(? as int) ";
	}
}
