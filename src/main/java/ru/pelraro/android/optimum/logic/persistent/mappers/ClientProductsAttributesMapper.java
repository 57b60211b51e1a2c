/*
 * Reads the attributes in force for one client on one date into a ClientProductsAttributes, keyed
 * by the nested ID of client and date. get runs one joined query over DS_FacesItemsAttributes,
 * DS_Attributes and DS_AttributesValues. For each row it builds a key and a value with two
 * Materializers and adds them under the row's Iid. Attributes whose AttrMax is not 1 are also
 * registered as override attributes.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientProductsAttributes;

public class ClientProductsAttributesMapper implements IDbMapper<ClientProductsAttributes> {

	/**
	 * Lookup key passed to get as its Object id; get returns null for an id of any other type.
	 */
	public static class ID implements Serializable {

		public ID(int clientId, Date date) {
			this.clientId = clientId;
			this.date = date;
		}

		public int clientId;
		public Date date;

	}

	@Override
	public void setListener(IMapperListener<ClientProductsAttributes> listener) {
		// do nothing
	}

	@Override
	public void clearCache() {
		// do nothing
	}

	@Override
	public ClientProductsAttributes get(SQLiteDatabase dbase, Object id) {
		if (!(id instanceof ID))
			return null;

		Cursor cursor = null;
		ID idd = (ID) id;
		ClientProductsAttributes result = new ClientProductsAttributes();
		try {
			Materializer materializerKey = new Materializer(AttributeKey.class);
			Materializer materializerValue = new Materializer(
					AttributeValue.class);

			// Parameters bind in order. First, 1 is compared with AttrTypeId: rows of any other
			// type take FIA.AttrText and type 1 rows take the dictionary AttrValueName. Then the
			// client as Fid, then the date twice. The date window is half-open: with StartDate 100
			// and EndDate 200 in DateUtils.to units, date 100 matches and date 200 does not.
			cursor = dbase.rawQuery(
					"SELECT FIA.Iid, attrs.AttrMax, FIA.AttrID, "
							+ "FIA.RecordID AS DefaultValue, FIA.AttrValueID, "
							+ "("
							+ "CASE WHEN attrs.AttrTypeId <> ? "
							+ "THEN FIA.AttrText "
							+ "ELSE attrValues.AttrValueName "
							+ "END"
							+ ") AS AttrValueName, "
							+ "("
							+ "CASE WHEN attrValues.SystemFlag IS NULL "
							+ "THEN 0 "
							+ "ELSE attrValues.SystemFlag "
							+ "END"
							+ ") AS SystemFlag, "
							+ "attrs.AttrTypeId AS type, "
							+ "FIA.OwnerDistId AS OwnerDistId, "
							+ "attrValues.ExID AS ExID, "
							+ "attrValues.AttrValueShortName AS AttrValueShortName "
							+ "FROM DS_FacesItemsAttributes AS FIA "
							+ "INNER JOIN DS_Attributes AS attrs  "
							+ "USING(AttrID) "
							+ "LEFT JOIN DS_AttributesValues AS attrValues "
							+ "USING (AttrValueID, AttrID) "
							+ "WHERE FIA.Fid = ? "
							+ "AND ? >= FIA.StartDate "
							+ "AND ? < FIA.EndDate ",
					new String[] { String.valueOf(1),
							String.valueOf(idd.clientId),
							String.valueOf(DateUtils.to(idd.date)),
							String.valueOf(DateUtils.to(idd.date)) });

			// Both materializers read from the same current row. The LEFT JOIN leaves the
			// dictionary columns null when no value row matches, and SystemFlag then falls back to
			// 0 in SQL.
			while (cursor.moveToNext()) {
				int iid = cursor.getInt(0);
				// Column 1 is attrs.AttrMax: a value of exactly 1 gives false, and any other
				// value, 0 included, marks the attribute as an override.
				boolean fromMaster = cursor.getInt(1) != 1;

				AttributeKey key = (AttributeKey) materializerKey
						.materializeInstance(cursor);
				AttributeValue value = (AttributeValue) materializerValue
						.materializeInstance(cursor);
				result.add(iid, key, value);
				if (fromMaster) {
					result.addOverrideAttribute(key.getAttrId());
				}
			}
		} catch (SQLiteException e) {
			// do nothing
		} catch (InvalidClassException e) {
			// Reflection failures from the Materializers are rethrown wrapped in an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	@Override
	public ArrayList<ClientProductsAttributes> get(SQLiteDatabase dbase,
			DbOperation op) {
		return null;
	}

	public ClientProductsAttributesMapper() throws SecurityException {

	}

	@Override
	public void put(SQLiteDatabase dbase, ClientProductsAttributes obj, Object id)
			throws SQLiteException, IOException {
	}

}
