/*
 * Loads and saves a collection of attribute key/value pairs on top of the reflection mapper. get
 * turns a missing result into a new instance and marks a loaded one unchanged. fetchObject lets
 * the base class build the collection from the current cursor row, then reads one key and one
 * AttributeValue from that row and from every following row using two materializers. put walks the
 * collection's entries, running the subclass's delete statement for deleted items and its update
 * statement for the others; subclasses supply the SQL text and the parameter binding.
 */
package ru.pelraro.android.optimum.logic.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;

/**
 * Маппер коллекций аттрибутов.
 * Ключи аттрибутов загружаются материализатором ключей,
 * значения - материализатором AttributeValue.
 */
public abstract class AttributesCollectionMapper<T extends IAttributesCollection<K>, K extends IAttributeKey>
extends ReflectionMapper<T> {
    /**
     * Built by the subclass's createKeyMaterializer and read from the same cursor row as the
     * value.
     */
    private Materializer _keys;
    private Materializer _values;

    public AttributesCollectionMapper() throws SecurityException,
            NoSuchMethodException, InvalidClassException {
        // The abstract factory runs inside the base constructor, so an override must not rely on
        // the subclass's own fields, whose initializers have not run yet.
        _keys = createKeyMaterializer();
        _values = new Materializer(AttributeValue.class);
    }

    @Override
    public T get(SQLiteDatabase db, Object key) {
        @SuppressWarnings("unchecked")
        T result = super.get(db, key);

        // Callers receive a createInstance result instead of null when the base lookup finds
        // nothing.
        if (result == null) {
            result = createInstance();
        } else {
            // Only a collection read from the database is marked unchanged; a newly created one is
            // returned as createInstance made it.
            result.setUnchanged();
        }
        return result;
    }

    @Override
    public T fetchObject(Cursor c, SQLiteDatabase db) {

        T result = super.fetchObject(c, db);

        // The do-while consumes the current row first and then all remaining rows, so the cursor
        // must already be on a row and every row is taken to belong to this one collection; three
        // rows give three setValue calls.
        do {
            @SuppressWarnings("unchecked")
            K key = (K) _keys.materializeInstance(c);
            AttributeValue value = (AttributeValue) _values.materializeInstance(c);

            result.setValue(key, value);
        }
        while(c.moveToNext());

        return result;
    }

    /**
     * Создать материализатор ключей аттрибутов коллекции.
     */
    protected abstract Materializer createKeyMaterializer()
        throws InvalidClassException, SecurityException, NoSuchMethodException;
    /**
     * Получить SQL запрос для сохранения или обновления значения аттрибута.
     */
    protected abstract String getUpdateQuery();
    /**
     * Получить SQL запрос, чтобы удалить аttрибут.
     */
    protected abstract String getDeleteQuery();

    /**
     * Привязать параметры для сохранения значения неудалённого аттрибута.
     */
    protected abstract void updateItem(SQLiteStatement statement, Object value, IAttributesCollection.Item<K> item);
    /**
     * Привязать параметры для удаления значения аттрибута.
     */
    protected abstract void deleteItem(SQLiteStatement statement, Object value, IAttributesCollection.Item<K> item);

    @Override
    public void put(SQLiteDatabase db, T attributes, Object key)
            throws SQLiteException, IOException {
        // Both start as null so the finally block closes only the statements that were actually
        // compiled.
        SQLiteStatement updateStatement = null;
        SQLiteStatement deleteStatement = null;

        try
        {
            // Each statement is compiled once and reused for every item; clearBindings after each
            // execute keeps one item's parameters from carrying over into the next.
            deleteStatement = db.compileStatement(this.getDeleteQuery());
            updateStatement = db.compileStatement(this.getUpdateQuery());

            for (Iterator<IAttributesCollection.Item<K>> itemIterator = attributes.entries(); itemIterator.hasNext();)
            {
                IAttributesCollection.Item<K> item = itemIterator.next();

                if (item.isDeleted()) {
                    // The owner key is passed as the value argument, so the binding methods can
                    // tie each row to the collection's owner.
                    this.deleteItem(deleteStatement, key, item);
                    deleteStatement.execute();
                    deleteStatement.clearBindings();
                }
                else {
                    this.updateItem(updateStatement, key, item);
                    updateStatement.execute();
                    updateStatement.clearBindings();
                }
            }
        }
        finally {
            // Runs also when binding or execution throws; if compiling the delete statement fails,
            // the update statement is still null and is skipped.
            if(deleteStatement != null) {
                deleteStatement.close();
            }
            if(updateStatement != null) {
                updateStatement.close();
            }
        }
    }
}
