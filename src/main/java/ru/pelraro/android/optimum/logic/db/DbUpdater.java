/*
 * Recomputes the VisitRelated column of every DocTypes row in one UPDATE, binding the type ids and
 * the flag masks as arguments. Rows that match neither branch are set to 0, so running it again
 * gives the same result.
 */
package ru.pelraro.android.optimum.logic.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Updates of stored data that both a database version step and the synchronisation (for servers
 * that do not send them yet) apply.
 */
public class DbUpdater {

	/**
	 * Document types that are always done in a visit (as DocumentType.isVisitRelated lists them).
	 */
	private static final int[] VISIT_RELATED_TYPES = {
			0, 1, 10, 12, 14, 56, 224, 231, 232, 233, 234, 235 };

	/** DocumentType.Mask.Merchandising | DocumentType.Mask.Photo */
	private static final int MASK_MERCHANDISING = 16 | 32;

	/** DocumentType.Mask.AgentAsClient */
	private static final int MASK_AGENT_AS_CLIENT = 32768;

	/**
	 * Fills DocTypes.VisitRelated the way DocumentType.isVisitRelated decides it: 1 for the types
	 * listed above and for merchandising (or photo) types that are not agent-related, else 0.
	 */
	public static void updateDbForDocTypesVisitRelated(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder(
				"UPDATE DocTypes SET VisitRelated = CASE WHEN DocTypeID IN (");
		// One argument per listed type plus the two masks, 14 in all for the 12 types, in the same
		// order as the placeholders.
		Object[] args = new Object[VISIT_RELATED_TYPES.length + 2];
		for (int i = 0; i < VISIT_RELATED_TYPES.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
			args[i] = VISIT_RELATED_TYPES[i];
		}
		// CASE takes the first match, so a listed type gives 1 whatever its flags. Otherwise, a
		// type with flag 32 and without 32768 gives 1, and the same type with 32768 also set gives
		// 0.
		sql.append(") THEN 1 WHEN (DocAttrFlag & ?) > 0 AND (DocAttrFlag & ?) = 0 THEN 1 ELSE 0 END");
		args[VISIT_RELATED_TYPES.length] = MASK_MERCHANDISING;
		args[VISIT_RELATED_TYPES.length + 1] = MASK_AGENT_AS_CLIENT;
		db.execSQL(sql.toString(), args);
	}
}
