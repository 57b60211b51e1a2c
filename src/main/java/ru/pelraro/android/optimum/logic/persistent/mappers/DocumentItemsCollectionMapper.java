/*
 * Loads and saves the line items of a document, together with each item's detail rows through a
 * nested ItemDetailsCollectionMapper. On read, the base mapper runs the items query, fetchObject
 * turns the rows into DocumentItem objects, and get then loads details for each item. On write,
 * put wipes every item and detail row of the document and re-inserts them in collection order. The
 * item's position is stored as its GUID, so reading back by GUID returns the same order.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;

public class DocumentItemsCollectionMapper extends ReflectionMapper<DocumentItemsCollection> {

	private String _tableOrdersItems = "DS_Orders_Items";
	/**
	 * Both table names take the same prefix, and the prefix is also passed to the details mapper,
	 * so items and details always stay in tables with the same prefix. DS_Items is not prefixed.
	 */
	private String _tableOrdersItemsDetails = "DS_Orders_Items_Details";

	private final Materializer _items;
	private final ItemDetailsCollectionMapper _details;

	public DocumentItemsCollectionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		_items = new Materializer(DocumentItem.class);
		_details = new ItemDetailsCollectionMapper();
	}
	public DocumentItemsCollectionMapper(String tableNamePrefix) throws SecurityException,
		NoSuchMethodException, InvalidClassException {
		_tableOrdersItems = tableNamePrefix + _tableOrdersItems; 
		_tableOrdersItemsDetails = tableNamePrefix + _tableOrdersItemsDetails;
		_items = new Materializer(DocumentItem.class);
		_details = new ItemDetailsCollectionMapper(tableNamePrefix);
	}

	@Override
	public DocumentItemsCollection get(SQLiteDatabase db, Object parameters) {

		DocumentItemsCollection items = super.get(db, parameters);

		// A null result from the base mapper becomes an empty collection, so callers always get a
		// collection to iterate.
		if (items == null) {

			items = createInstance();
		}
		for (DocumentItem item : items) {
			// Each item's details are fetched with a key built from the document id and the item
			// itself.
			item.setDetails(_details.get(db,
					_details.new Key((Document.ID) parameters, item)));
		}
		// clearCache runs once, after every item in this document has its details.
		_details.clearCache();

		return items;
	}

	@Override
	public DocumentItemsCollection fetchObject(Cursor cursor,
			SQLiteDatabase db) {

		DocumentItemsCollection items = super.fetchObject(cursor, db);

		// do-while reads the current row before advancing, so the cursor must already sit on the
		// first row when this method is called.
		do {
			DocumentItem item = (DocumentItem) _items.materializeInstance(cursor);

			items.set(item);

		} while (cursor.moveToNext());

		return items;
	}

	@Override
	protected String getFetchQuery() {
		// Rows are filtered by orID and masterFID and sorted by GUID, which keeps the order put
		// wrote them in. itID, it2ID and iNDS come from DS_Items.
		return "SELECT " + _tableOrdersItems + ".GUID, " + _tableOrdersItems
				+ ".iID, " + _tableOrdersItems + ".Amount, "
				+ _tableOrdersItems + ".OrderedAmount, " + _tableOrdersItems
				+ ".ReservedAmount, " + _tableOrdersItems + ".plID, "
				+ _tableOrdersItems + ".Cost, "		
				+ _tableOrdersItems + ".CostRoubles, "	
				+ "DS_Items.itID, " + "DS_Items.it2ID, "
				+ _tableOrdersItems + ".iUnitID, " + "DS_Items.iNDS, " + _tableOrdersItems + ".AmountRecommended FROM "
				+ _tableOrdersItems + " INNER JOIN DS_Items ON "
				+ _tableOrdersItems + ".iID = " + "DS_Items.iID "
				+ "WHERE " + _tableOrdersItems + ".orID = ? and " + _tableOrdersItems + ".masterFID = ?  ORDER BY " + _tableOrdersItems + ".GUID ";
	}

	@Override
	protected Object[] getParameters(Object key) {
		Document.ID id = (Document.ID) key;
		return new Object[] { id.id() , id.agentId() };
	}

	@Override
	public void put(SQLiteDatabase db, DocumentItemsCollection value,
			Object key) throws SQLiteException, IOException {
		// Both deletes run before any insert, so items or details that were removed from the
		// collection do not stay in the database.
		DbHelper.execSQL(db, "DELETE FROM " + _tableOrdersItems + " WHERE orID = ? AND MasterFID = ?", getParameters(key));
		DbHelper.execSQL(db, "DELETE FROM " + _tableOrdersItemsDetails + " WHERE orID = ? AND MasterFID = ?", getParameters(key));

		Document.ID id = (Document.ID) key;
		SQLiteStatement update = db.compileStatement(getUpdateQuery());
		// The ordinal starts at 0 and goes up by one per item, becoming the GUID: the third item
		// is stored with GUID 2.
		int idx = 0;
		for (DocumentItem item : value) {
			updateItem(update, id, item, idx++);
			_details.put(db, item.details(), _details.new Key(id, item));
		}
		update.close();
	}

	protected String getUpdateQuery() {
		return "REPLACE INTO " + _tableOrdersItems
				+ " ( GUID, orID, iID, Amount, "
				+ "OrderedAmount, ReservedAmount, plID, Cost, CostRoubles, "
				+ "CostSum, SumRoubles, iUnitID, MasterFID, AmountRecommended ) VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	}

	/**
	 * Fourteen values fill the fourteen placeholders by position. Only Amount and OrderedAmount go
	 * through roundAmountToWriteToSQL, and the other doubles are written as they are. CostSum and
	 * SumRoubles are written here but are not read by the fetch query.
	 */
	protected void updateItem(SQLiteStatement update, Document.ID id, DocumentItem item,
			int ordinal) {
		update.bindLong(1, ordinal);
		update.bindLong(2, id.id());
		update.bindLong(3, item.getItemId());
		update.bindDouble(4,
				MathUtils.roundAmountToWriteToSQL(item.getAmount()));
		update.bindDouble(5, MathUtils.roundAmountToWriteToSQL(item
				.getOrderedAmount()));
		update.bindDouble(6, item.getReservedAmount());
		update.bindLong(7, item.getPriceListId());
		update.bindDouble(8, item.getCost());
		update.bindDouble(9, item.getCostRoubles());
		update.bindDouble(10, item.getSum());
		update.bindDouble(11, item.getSumRoubles());
		update.bindLong(12, item.getUnitID());
		update.bindLong(13, id.agentId());
		update.bindDouble(14, item.getRecommendedAmount());
		
		update.execute();
		// Clearing the bindings after each execute lets the one compiled statement be reused for
		// the next item.
		update.clearBindings();
	}

}
