/*
 * Builds a DocumentInfo summary from one cursor row by reading columns in a fixed order. The query
 * and parameter hooks return null, so this mapper does not build its own query. Any cursor passed
 * to fetchObject must list its columns in exactly the order read below.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocumentsInfoMapper extends ReflectionMapper<DocumentInfo> {

	public DocumentsInfoMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object parameters) {
		return null;
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	public DocumentInfo fetchObject(Cursor cursor, SQLiteDatabase db) {
		DocumentInfo info = new DocumentInfo();

		// Columns 0 and 1 make up the document id and its agent part.
		info.setID(new Document.ID(cursor.getInt(0), cursor.getInt(1)));
		info.setNumberDoc(cursor.getString(2));
		// The date is stored as a double and converted by DateUtils.from. The sum at column 4 is
		// rounded the same way amounts are rounded before they are written.
		info.setDate(DateUtils.from(cursor.getDouble(3)));
		info.setSumm(MathUtils.roundAmountToWriteToSQL(cursor.getDouble(4)));
		info.setStatusDoc(cursor.getInt(5));
		info.setTypeDoc(cursor.getString(6));
		info.setClient(cursor.getString(7));
		info.setAddress(cursor.getString(8));
		info.setAgent(cursor.getString(9));
		info.setDocTypeId(cursor.getInt(10));
		// Columns 11 and 13 go through DbHelper.valueOf as dates. Column 12 becomes "" when it is
		// NULL.
		info.setShippingDate((Date)DbHelper.valueOf(cursor, 11, Date.class));
		info.setMasterDocNumber((cursor.isNull(12))?"":cursor.getString(12));
		info.setShippingDateEnd((Date)DbHelper.valueOf(cursor, 13, Date.class));
		info.setShippedOrder(cursor.getInt(14));
		
		info.setPromotionId(cursor.getInt(15));
		info.setPromotionName(cursor.getString(16));
		
		return info;
	}

}
