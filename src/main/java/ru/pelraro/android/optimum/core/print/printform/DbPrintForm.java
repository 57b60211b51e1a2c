/*
 * Supplies a print form template stored in the database as a blob, looked up by the form's type id
 * and kind id. The copy count comes from the type. template runs TemplateQueryMapper through the
 * shared PersistentFacade, then decodes the captured bytes as UTF-16LE.
 */
package ru.pelraro.android.optimum.core.print.printform;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormKind;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormType;

public final class DbPrintForm extends PrintForm {

	public DbPrintForm(IPrintFormType type, IPrintFormKind kind) {
		super(type, kind);
	}

	@Override
	public int copies() {
		return type().copies();
	}

	@Override
	public String template() {
		TemplateQueryMapper mapper = new TemplateQueryMapper();
		PersistentFacade.getInstance().execQuery(mapper);
		// handleRecord is the only writer of _data, so null here means no record was handled.
		if (mapper._data == null) {
			return null;
		}
		//мы храним unicode по умолчанию на andoid-e
		try {
			// If no record matched, _data stays null and no template is returned.
			return new String(mapper._data, "UTF-16LE");
		} catch (UnsupportedEncodingException ex) {
			Logger.warn("DbPrintForm", "Can't encode blob to string", ex);
		}
		return null;
	}

	private class TemplateQueryMapper extends QueryMapper {
		byte[] _data;

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPrintFormTemplate(type().id(), kind().id());
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Only the first column of the row is read as the template blob.
			_data = cursor.getBlob(0);
			return true;
		}
	}


}
