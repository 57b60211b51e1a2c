/*
 * Deletes rows in two variable-value tables whose var_id no longer appears in PLAT_Variables, so
 * no values stay behind without their variable.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Очистка БД от осиротевших переменных.
 *
 */
class OrphanVariableCleaner implements DbAction {
	@Override
	public void execute(SQLiteDatabase sqLiteDatabase) {
		// If the subquery yields a NULL var_id, NOT IN is never true and no row is deleted.
		sqLiteDatabase.execSQL("DELETE FROM PLAT_Devices_Variables_Values WHERE " +
				"var_id NOT IN (SELECT var_id FROM PLAT_Variables)");
		sqLiteDatabase.execSQL("DELETE FROM PLAT_Devices_Variables_Values_STATE WHERE " +
				"var_id NOT IN (SELECT var_id FROM PLAT_Variables)");
	}
}
