/*
 * Receives DS_DocsAttributes rows through the base class but overrides full receive with an empty
 * body, skipping the base full-receive step.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocsAttributesTableReceive extends TableReceive {

	public DocsAttributesTableReceive(int version, boolean useCDCSearchFirst) {
		super("DS_DocsAttributes", version, useCDCSearchFirst);
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase database) {
	}
}
