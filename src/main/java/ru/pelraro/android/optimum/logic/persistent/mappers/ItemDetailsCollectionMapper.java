/*
 * Reads and writes the per-item details of an order document in DS_Orders_Items_Details, whose
 * name can carry a prefix. A Key pairs the document's id (orID) and agent id (MasterFID) with one
 * DocumentItem. The first get loads every detail row of that document into a cache keyed by item
 * id. Later gets answer from that cache until clearCache drops it. put writes one row per detail
 * entry for the key's item.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.log.Logger;

public class ItemDetailsCollectionMapper extends
		DbMapper<ItemDetailsCollection>
{
	class Key
	{
		Key(Document.ID doc, DocumentItem item)
		{
			_doc = doc;
			_item = item;
		}

		int orid()
		{
			return _doc.id();
		}

		int masterfid()
		{
			return _doc.agentId();
		}

		DocumentItem item()
		{
			return _item;
		}

		private final Document.ID _doc;
		private final DocumentItem _item;
	}

	private String _tableOrdersItemsDetails = "DS_Orders_Items_Details";

	public ItemDetailsCollectionMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		super();
	}

	public ItemDetailsCollectionMapper(String authorPrefix) throws SecurityException,
			NoSuchMethodException, InvalidClassException
	{
		_tableOrdersItemsDetails = authorPrefix + _tableOrdersItemsDetails;
	}

	@Override
	public ItemDetailsCollection get(SQLiteDatabase db, Object key)
	{
		final Key k = (Key) key;

		// The cache holds no document key, so it must be cleared before reading another document,
		// or the first document's rows are returned. The result of super.get is ignored; the
		// lookup depends on fetchObject having filled _cache.
		if (_cache == null)
		{
			_cache = new SparseArray<ItemDetailsCollection>();

			super.get(db, k);
		}

		// An item with no detail rows yields null.
		return _cache.get(k.item().getItemId());
	}

	@Override
	public ItemDetailsCollection fetchObject(Cursor cursor, SQLiteDatabase db)
	{
		int orid = -1;
		ItemDetailsCollection details = null;

		// Rows arrive ordered by iID in column 0, so a new collection starts whenever the item id
		// changes; for example, rows with iID 5, 5, 8 give two collections cached under 5 and 8.
		// The cursor must already be on its first row.
		do
		{
			if (orid != cursor.getInt(0))
			{
				orid = cursor.getInt(0);

				// Since there is no information about all items that
				// have details to load,
				// never-the-less details of all items are required here. So a
				// portion of
				// the screen input is fetched into cache here. Literally, the
				// input is
				// expected to be small enough to avoid heavy redundancy of
				// the cache.
				details = new ItemDetailsCollection(2);
				_cache.put(orid, details);
			}

			final ItemDetailsCollection.DetailType type = ItemDetailsCollection.DetailType.cast(cursor.getInt(1));
			// Unknown detail types are logged and skipped instead of being stored.
			if (type != null)
			{
				details.setValue(type, cursor.getInt(2), cursor.getDouble(3));
			}
			else
			{
				Logger.warn("ItemDetailsCollectionMapper", "Unknown detail type = %d",
						cursor.getInt(1));
			}
		}
		while (cursor.moveToNext());

		// SparseArray keeps keys in ascending order, so this returns the collection with the
		// smallest item id.
		return _cache.valueAt(0);
	}

	@Override
	public void put(SQLiteDatabase db, ItemDetailsCollection details, Object key)
			throws SQLiteException, IOException
	{
		if (details == null)
		{
			return;
		}

		final Key k = (Key) key;

		final SQLiteStatement st = db.compileStatement(getUpdateQuery());
		try
		{
			// Each entry becomes one row. PartID and Amount come from the entry, CostPrice and
			// Cost take the item's cost and rouble cost, and Comment is always empty.
			for (Iterator<ItemDetailsCollection.Item> iter = details.entries(); iter.hasNext();)
			{
				final DocumentItem item = k.item();

				st.bindLong(1, k.masterfid());
				st.bindLong(2, k.orid());
				st.bindLong(3, item.getItemId());

				ItemDetailsCollection.Item type = iter.next();
				st.bindDouble(4, type.type());
				st.bindDouble(5, type.id());
				st.bindDouble(6, type.amount());
				st.bindDouble(7, item.getCost());
				st.bindDouble(8, item.getCostRoubles());
				st.bindString(9, "");

				st.execute();
				// Bindings are cleared so the next entry starts without leftover values.
				st.clearBindings();
			}
		}
		finally
		{
			st.close();
		}

		super.put(db, details, key);
	}

	@Override
	protected String getFetchQuery()
	{
		return "SELECT iID, Type, PartID, Amount, CostPrice, Cost, Comment FROM "
				+ _tableOrdersItemsDetails + " WHERE orID = ? AND MasterFID = ? ORDER BY iID";
	}

	@Override
	protected Object[] getParameters(Object key)
	{
		final Key k = (Key) key;

		return new Object[] { k.orid(), k.masterfid() };
	}

	private String getUpdateQuery()
	{
		return //
		"REPLACE INTO " + _tableOrdersItemsDetails + //
				" (  MasterFID, orID, iID, Type, PartID, Amount, CostPrice, Cost, Comment )" + //
				"  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	}

	/**
	 * Setting the cache to null makes the next get query the database again.
	 */
	@Override
	public void clearCache()
	{
		if (_cache != null)
		{
			_cache.clear();
			_cache = null;
		}
	}

	private SparseArray<ItemDetailsCollection> _cache;
}
