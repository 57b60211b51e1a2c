/*
 * Supplies a print form whose template is stored in the database under the form's type and kind
 * ids, and whose copy count comes from the type.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;

public final class DbPrintForm extends PrintForm
{	
	public DbPrintForm(PrintFormType type, PrintFormKind kind)	
	{
		super(type, kind);
	}
	

	@Override
	public int copies()
	{
		return type().copies();
	}
	
	
	@Override
	public String template()
	{
		TemplateQueryMapper mapper = new TemplateQueryMapper();
		PersistentFacade.getInstance().execQuery(mapper);
		
		String result = null;		
		// A null blob, whether no record was handled or the column was NULL, returns null without
		// decoding.
		if (mapper._data == null)
			return result;
		try
		{
			// The blob is decoded as UTF-16LE; with no matching row no template is returned.
			result = new String(mapper._data, "UTF-16LE");
		}
		catch (UnsupportedEncodingException e)
		{
			// On a decoding failure the warning is logged and null is returned.
			Logger.warn("DbPrintForm", "Can't encode blob to string", e);
		}
		return result;
	}
			
	
	/**
	 * A non-static inner class, so the query can read the enclosing form's type and kind; each
	 * handled record overwrites _data with its first column.
	 */
	private class TemplateQueryMapper extends QueryMapper
	{
		byte[] _data;

		@Override
		protected DbOperation getQuery()
		{
			return DbOperations.getPrintFormTemplate(type().id(), kind().id());
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db)
		{
			_data = c.getBlob(0);
			return true;
		}		
	}
}
