/*
 * Receives DS_DocsAttributes with a row count and full-receive flag from the caller, declaring no
 * columns of its own.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.sync.TableReceive;

public class DocsAttributesTableReceive extends TableReceive {

	public DocsAttributesTableReceive(int itemCount, boolean isFullReceive) {
		super("DS_DocsAttributes", itemCount, isFullReceive);
		
	}

	/**
	 * Does not call super, so a full receive through this class runs no local cleanup.
	 */
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		
	}

	
	
}
