/*
 * Maps an attribute collection to rows that each hold one key and one value. Reading builds the
 * collection from the first row, then fills it row by row using a subclass-supplied key
 * Materializer and an AttributeValue Materializer. Writing walks the collection's entries and runs
 * a subclass-bound delete or update statement for each item. get replaces a null load with a new
 * instance and clears change state after a real load.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection.Item;

public abstract class AttributesCollectionMapper<
	T extends IAttributesCollection<K>, K extends IAttributeKey>
        extends ReflectionMapper<T> {

    /**
     * Runs as a field initializer, after the superclass constructor and before subclass fields are
     * set, so a subclass's createKeyMaterializer must not rely on that subclass's own instance
     * fields. Its checked exceptions surface through the constructor's throws clause.
     */
    private Materializer _keys = createKeyMaterializer();
    private Materializer _values = new Materializer(AttributeValue.class);

    public AttributesCollectionMapper()
            throws SecurityException, NoSuchMethodException,
            InvalidClassException
    {
        super();
    }

    protected abstract Materializer createKeyMaterializer()
            throws InvalidClassException, SecurityException, NoSuchMethodException;
    protected abstract void deleteItem(SQLiteStatement stmt, Object key,
            Item<K> item);
    protected abstract void updateItem(SQLiteStatement stmt, Object key,
            Item<K> item);
    protected abstract String getDeleteQuery();
    protected abstract String getUpdateQuery();

    @SuppressWarnings("unchecked")
    @Override
    public T get(SQLiteDatabase db, Object key) {
        T object = (T) super.get(db, key);

        // When super.get yields null, the instance from createInstance is returned in its place,
        // so callers can fill it and put it back.
        if (object == null) {
            object = (T) this.createInstance();
        }
        else {
            // If values was assigned by reflection mechanism attribute values
            // we need to reset its state.
            object.setUnchanged();
        }

        return object;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public T fetchObject(Cursor c, SQLiteDatabase db) {
        T collection = (T) super.fetchObject(c, db);

        // The cursor must start on a valid row, which serves both super.fetchObject and the first
        // key/value pair. The do-while then reads every remaining row, so one call consumes the
        // whole result; for example, three rows give one collection built from three setValue
        // calls.
        do {
            K key = (K) _keys.materializeInstance(c);
            AttributeValue value = _values.materializeInstance(c);
            collection.setValue(key, value);
        } while (c.moveToNext());

        return collection;
    }

    @Override
    public void put(SQLiteDatabase db, T object, Object id)
            throws SQLiteException, IOException
    {
        SQLiteStatement deleter = null;
        SQLiteStatement updater = null;

        // Both statements are compiled once and reused for every item; clearBindings after each
        // execute stops one item's bound values carrying over to the next.
        try {
            deleter = db.compileStatement(getDeleteQuery());
            updater = db.compileStatement(getUpdateQuery());
            
			IAttributesCollection<K> collection = object;
			Iterator<Item<K>> i = collection.entries();
            
            while (i.hasNext()) {
            	Item<K> item = i.next();
                // Items marked deleted go to the delete statement; every other item the iterator
                // yields goes through updateItem.
                if (item.isDeleted()) {
                	deleteItem(deleter, id, item);
                    deleter.execute();
                    deleter.clearBindings();
                }
                else {
                	updateItem(updater, id, item);
                    updater.execute();
                    updater.clearBindings();
                }
            }
        }
        finally {
            // The null checks cover a failure while compiling the first or second statement.
            if (deleter != null)
            	deleter.close();
            if (updater != null)
            	updater.close();
        }
    }
}
