/*
 * Loads and saves a document's line items together with each item's details. get runs the
 * inherited load and then fills every item's details through a nested ItemDetailsCollectionMapper.
 * It clears that mapper's cache once, after the loop. put takes a different route: it deletes all
 * item and detail rows of the document, then re-inserts each item with a running line number and
 * passes its details to the nested mapper. A prefix given to the constructor renames both tables
 * and is passed on to the details mapper. Every path casts the parent or id to Document.ID.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.persistent.Materializer;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class DocumentItemsCollectionMapper extends
		ReflectionMapper<DocumentItemsCollection> {

	/**
	 * This mapper is built with the same prefix as this one, so item rows and detail rows go to
	 * matching tables.
	 */
	private final ItemDetailsCollectionMapper _details;

	private String _tableOrdersItems = "DS_Orders_Items";
	private String _tableOrdersItemsDetails = "DS_Orders_Items_Details";

	/**
	 * It turns the current cursor row into one DocumentItem for fetchObject.
	 */
	private final Materializer _items = new Materializer(DocumentItem.class);

	public DocumentItemsCollectionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
		this._details = new ItemDetailsCollectionMapper();
	}

	public DocumentItemsCollectionMapper(String autoSavePrefix)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		super();
		this._tableOrdersItems = autoSavePrefix + this._tableOrdersItems;
		this._tableOrdersItemsDetails = autoSavePrefix + this._tableOrdersItemsDetails;
		this._details = new ItemDetailsCollectionMapper(autoSavePrefix);
	}

	@Override
	public DocumentItemsCollection get(SQLiteDatabase database, Object id) {
		// A null from the base get is replaced with createInstance(), so the loop below and the
		// caller are not handed null when a document has no item rows.
		DocumentItemsCollection result = super.get(database, id);

		if (result == null)
			result = createInstance();

		for(DocumentItem item : result)
		{
			// The details key is built from the document ID and the item itself, the same way put
			// builds it.
			item.setDetails(this._details.get(database, _details.new Key((Document.ID)id, item)));
		}

		// The cache is cleared only after the loop, so it is shared across this document's items
		// and emptied before the next get call.
		_details.clearCache();

		return result;
	}

	@Override
	public DocumentItemsCollection fetchObject(Cursor c, SQLiteDatabase database) {

		// The do-while reads the row the cursor is already on before it advances. It therefore
		// expects the cursor to be positioned on the first row; a plain while(moveToNext) would
		// skip that row.
		DocumentItemsCollection result = super.fetchObject(c, database);

		DocumentItem item;
		do {
			item = (DocumentItem) _items.materializeInstance(c);
			result.set(item);
		} while (c.moveToNext());

		return result;
	}

	@Override
	protected String getFetchQuery() {
		// The INNER JOIN drops items that have no DS_Items row and adds the itID, it2ID and iNDS
		// columns. Ordering by GUID returns items in the order put numbered them.
		return "SELECT " + _tableOrdersItems + ".GUID, " +
				_tableOrdersItems + ".iID, " +
				_tableOrdersItems + ".Amount, " +
				_tableOrdersItems + ".OrderedAmount, " +
				_tableOrdersItems + ".ReservedAmount, " +
				_tableOrdersItems + ".plID, " +
				_tableOrdersItems + ".Cost, " +
				_tableOrdersItems + ".CostRoubles, " +
				"DS_Items.itID, " +
				"DS_Items.it2ID, " +
				_tableOrdersItems + ".iUnitID, " +
				"DS_Items.iNDS, " +
				_tableOrdersItems + ".AmountRecommended " +
				"FROM " + _tableOrdersItems + " INNER JOIN DS_Items " +
				"ON " + _tableOrdersItems + ".iID = DS_Items.iID " +
				"WHERE " + _tableOrdersItems + ".orID = ? " +
				"and " + _tableOrdersItems + ".masterFID = ?  " +
				"ORDER BY " + _tableOrdersItems +
				".GUID ";
	}

	@Override
	protected Object[] getParameters(Object parent) {
		// The id fills orID and the agent id fills MasterFID; the fetch query and both deletes in
		// put share this order.
		Document.ID p = (Document.ID)parent;
		return new Object[] { p.id(), p.agentId() };
	}

	@Override
	public void put(SQLiteDatabase database, DocumentItemsCollection collection,
			Object parent) throws SQLiteException, IOException {

		// Удаляем все строки позиций заказа, а потом создаем заново
		DbHelper.execSQL(database, "DELETE FROM " + _tableOrdersItems + " WHERE orID = ? AND MasterFID = ?",
				getParameters(parent));

		// Details are deleted together with items. Otherwise the detail rows of items removed from
		// the collection would remain after the rewrite.
		DbHelper.execSQL(database, "DELETE FROM "+_tableOrdersItemsDetails+" WHERE orID = ? AND MasterFID = ?",
				getParameters(parent));

		// The counter is written as GUID. Saving three items gives GUIDs 0, 1 and 2 in iteration
		// order.
		int i = 0;
		Document.ID obj = (Document.ID)parent;
		DocumentItemsCollection orderItems = collection;

		// One compiled statement serves every item, and it is closed after the loop.
		SQLiteStatement statement = database.compileStatement(getUpdateQuery());

		for (DocumentItem item : orderItems) {
			updateItem(statement, obj, item, i++);
			_details.put(database, item.details(), _details.new Key(obj, item));
		}

		statement.close();
	}

	protected String getUpdateQuery() {
		return "REPLACE INTO " + _tableOrdersItems + " ( " +
				"GUID, " +
				"orID, " +
				"iID, " +
				"Amount, " +
				"OrderedAmount, " +
				"ReservedAmount, " +
				"plID, Cost, CostRoubles, CostSum, SumRoubles, " +
				"iUnitID, " +
				"MasterFID, " +
				"AmountRecommended " +
				") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	}

	/**
	 * lineNum goes to GUID. Amount and OrderedAmount are rounded through MathUtils, and the other
	 * numbers are bound as they are. The 14 bindings must follow the column list of
	 * getUpdateQuery.
	 */
	protected void updateItem(SQLiteStatement statement, Document.ID parent, DocumentItem item, int lineNum)
	{
		statement.bindLong(1,lineNum);

		statement.bindLong(2,parent.id());
		statement.bindLong(3,item.getItemId());

		statement.bindDouble(4,
				MathUtils.roundAmountToWriteToSQL(item.getAmount()));
		statement.bindDouble(5,
				MathUtils.roundAmountToWriteToSQL(item.getOrderedAmount()));
		statement.bindDouble(6,item.getReservedAmount());
		statement.bindLong(7,item.getPriceListId());
		statement.bindDouble(8,item.getCost());
		statement.bindDouble(9,item.getCostRoubles());
		statement.bindDouble(10,item.getSum());

		statement.bindDouble(11,item.getSumRoubles());
		statement.bindLong(12,item.getUnitID());

		statement.bindLong(13,parent.agentId());
		statement.bindDouble(14,item.getRecommendedAmount());

		// Each call runs its own insert. Clearing the bindings afterwards leaves the shared
		// statement with no values from this item.
		statement.execute();
		statement.clearBindings();
	}
}
