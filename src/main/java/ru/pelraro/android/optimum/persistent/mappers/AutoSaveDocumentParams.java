/*
 * Document parameters stored in temp_DS_Orders that report themselves as auto-saved.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import ru.pelraro.android.optimum.persistent.reflect.PersistentObject;

@PersistentObject(table="temp_DS_Orders")
public class AutoSaveDocumentParams extends DocumentParams {

	@Override
	public boolean isAutoSave() {
		return true;
	}

}
