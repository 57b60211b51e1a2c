/*
 * Loads and saves the per-item detail rows of an order document in DS_Orders_Items_Details or a
 * prefixed copy of it. One fetch reads the details of every item in the document and groups them
 * by iID into a SparseArray cache. get then answers each item from that cache, so the query runs
 * only while the cache is absent. clearCache drops the cache and has to be called before details
 * of another document are read. put writes one row per detail entry of one item and then hands the
 * collection to the base mapper.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.persistent.DbMapper;

/**
 * Детализация позиции
 *
 */
public class ItemDetailsCollectionMapper extends DbMapper<ItemDetailsCollection> {
	/**
	 * The autosave constructor prefixes this name, for example "p_" gives
	 * "p_DS_Orders_Items_Details"; both queries are rebuilt from the field on each call and so
	 * follow it.
	 */
	private String _tableOrdersItemsDetails = "DS_Orders_Items_Details";
	// needed when we fetch multiple ItemDetails collections in one query
	private SparseArray<ItemDetailsCollection> _cache;


	/**
	 * Identifies the document and item being loaded or saved: the document id gives orID, its
	 * agent id gives MasterFID, and the item supplies iID and the costs stored on each row.
	 */
	class Key {
		private final Document.ID _doc;
		private final DocumentItem _item;

		Key(Document.ID id, DocumentItem di) {
			_doc = id;
			_item = di;
		}
		int orid() {
			return _doc.id();
		}
		int masterfid() {
			return _doc.agentId();
		}
		DocumentItem item() {
			return _item;
		}
	}

	public ItemDetailsCollectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	public ItemDetailsCollectionMapper(String autoSavePrefix) throws SecurityException, NoSuchMethodException, InvalidClassException {
		_tableOrdersItemsDetails = autoSavePrefix + _tableOrdersItemsDetails;
	}

	@Override
	public ItemDetailsCollection get(SQLiteDatabase db, Object id) {
		Key k = (Key) id;

		// The cache is created before super.get because fetchObject writes into it.
		if (_cache == null) {
			_cache = new SparseArray<ItemDetailsCollection>();
			// create cache
			super.get(db, k);
		}

		// An item with no detail rows gets null from the SparseArray.
		return _cache.get(k.item().getItemId());
	}

	@Override
	public ItemDetailsCollection fetchObject(Cursor c, SQLiteDatabase db) {
		int iid = -1;
		ItemDetailsCollection collection = null;

		// Rows are grouped by iID; the query orders them by iID so rows for the same item arrive
		// next to each other.
		do {
			// Starting iid at -1 makes the first row open a new collection, and each change of iID
			// opens another.
			if (iid != c.getInt(0)) {
				iid = c.getInt(0);

				collection = new ItemDetailsCollection(2);
				_cache.put(iid, collection);
			}

			ItemDetailsCollection.DetailType dt =
					ItemDetailsCollection.DetailType.cast(c.getInt(1));

			// Rows of an unknown detail type are skipped with a warning, and the item's other rows
			// are still read.
			if (dt == null) {
				Logger.warn("ItemDetailsCollectionMapper", "Unknown detail type = %d", c.getInt(1));
			} else {
				collection.setValue(dt, c.getInt(2), c.getDouble(3));
			}
		} while (c.moveToNext());

		// SparseArray keeps its keys sorted, so this is the collection with the smallest iID; get
		// reads the cache by item id instead.
		return _cache.valueAt(0);
	}

	@Override
	public void put(SQLiteDatabase db, ItemDetailsCollection collection, Object id)
			throws SQLiteException, IOException {

		if (collection != null) {
			Key k = (Key) id;
			SQLiteStatement s = db.compileStatement(getUpdateQuery());

			try {
				Iterator<ItemDetailsCollection.Item> iterator = collection.entries();
				while (iterator.hasNext()) {
					DocumentItem di = k.item();

					// Key columns are rebound for every entry, and every row of one item gets the
					// same CostPrice and Cost, taken from the item's getCost and getCostRoubles;
					// Comment is always stored empty.
					s.bindLong(1, k.masterfid());
					s.bindLong(2, k.orid());
					s.bindLong(3, di.getItemId());
					ItemDetailsCollection.Item item = iterator.next();
					s.bindDouble(4, item.type());
					s.bindDouble(5, item.id());
					s.bindDouble(6, item.amount());
					s.bindDouble(7, di.getCost());
					s.bindDouble(8, di.getCostRoubles());
					s.bindString(9, "");

					s.execute();
					// Clears the bindings so that no value from the previous row carries over.
					s.clearBindings();
				}
			} finally {
				s.close();
			}

			// The base put runs only after all detail rows were written, and the statement has
			// been closed even if a row failed.
			super.put(db, collection, id);
		}
	}

	@Override
	protected String getFetchQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT").append(" ");
		sb.append("iID, Type, PartID, Amount, CostPrice, Cost, Comment").append(" ");
		sb.append("FROM").append(" ");
		sb.append(_tableOrdersItemsDetails).append(" ");
		sb.append("WHERE").append(" ");
		sb.append("orID = ? AND MasterFID = ?").append(" ");
		sb.append("ORDER BY iID");

		return sb.toString();
	}

	@Override
	protected Object[] getParameters(Object id) {
		Key k = (Key) id;
		return new Object[] {k.orid(), k.masterfid()};
	}

	private String getUpdateQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("REPLACE INTO").append(" ");
		sb.append(_tableOrdersItemsDetails).append(" ");
		sb.append("(").append(" ");
		sb.append(" MasterFID, orID, iID, Type, PartID, ");
		sb.append("Amount, CostPrice, Cost, Comment ");
		sb.append(")").append(" ");
		sb.append(" ");
		sb.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		return sb.toString();
	}

	@Override
	public void clearCache() {
		if (_cache != null) {
			_cache.clear();
			_cache = null;
		}
	}
}
