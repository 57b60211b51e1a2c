/*
 * Builds a DocumentInfo from the current cursor row, reading columns by position rather than by
 * name. getFetchQuery and getParameters return null, so this mapper supplies no query of its own.
 * Any cursor given to fetchObject must list its 15 columns in exactly the order read here.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;
import java.util.Date;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class DocumentsInfoMapper extends ReflectionMapper<DocumentInfo>{

	public DocumentsInfoMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object parent) {
		return null;
	}
	
	@Override
	public DocumentInfo fetchObject(Cursor c, SQLiteDatabase database) {

		DocumentInfo result = new DocumentInfo();
		
		// Columns 0 and 1 form the Document.ID, as id and then agent id.
		result.setID(new Document.ID(c.getInt(0), c.getInt(1)));
				
		result.setNumberDoc(c.getString(2));
		result.setDate(DateUtil.from(c.getDouble(3)));
		// The sum goes through the same rounding that the items mapper applies to amounts before
		// writing them.
		result.setSumm(MathUtils.roundAmountToWriteToSQL(c.getDouble(4)));
		result.setStatusDoc(c.getInt(5));

		result.setTypeDoc(c.getString(6));
		
		result.setClient(c.getString(7));

		result.setAddress(c.getString(8));

		result.setAgent(c.getString(9));

		result.setDocTypeId(c.getInt(10));

		// The shipping dates in columns 11 and 13 are converted through DbHelper.valueOf, not
		// DateUtil.from as in column 3.
		result.setShippingDate((Date) DbHelper.valueOf(c, 11, Date.class));

		// A NULL master document number becomes an empty string, so DocumentInfo never receives
		// null for it.
		String masterDocNumber = c.isNull(12) ? "" : c.getString(12);
		
		result.setMasterDocNumber(masterDocNumber);
		result.setShippingDateEnd((Date) DbHelper.valueOf(c, 13, Date.class));
		result.setShippedOrder(c.getInt(14));
		return result;
	}
	
}
