/*
 * Receives DS_DocsAttributes rows, with the row count and full-receive flag supplied by the
 * caller. It declares no columns itself.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.sync.core.TableReceive;

/**
 * Прием значений реквизитов в документах
 * 
 */
public class DocsAttributesTableReceive extends TableReceive {

	public DocsAttributesTableReceive(int rowsCount, boolean fullReceive) {
		super("DS_DocsAttributes", rowsCount, fullReceive);
	}

	/**
	 * The empty override means a full receive runs no clearing step in this class.
	 */
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
	}

}
