/*
 * Sets up receipt of DS_MerObjAttributes, which links attributes to dictionaries through the
 * AttrId, DictId and Id columns and carries an active flag.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import ru.pelraro.android.optimum.sync.TableReceive;

/**
 * Таблица с привязками между свойствами и справочниками.
 * 
 */
public class MerObjAttributes extends TableReceive
{
	public MerObjAttributes()
	{
		super("DS_MerObjAttributes");
					
		ToReceive(ColumnValueType.R_int, 0, "AttrId");
		ToReceive(ColumnValueType.R_int, 1, "DictId");
		ToReceive(ColumnValueType.R_int, 2, "Id");
		ToReceiveActiveFlag();
	}
}
