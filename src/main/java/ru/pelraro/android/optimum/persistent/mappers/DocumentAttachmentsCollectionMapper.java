/*
 * Loads and saves the file attachments of one document, keyed by document id and agent id, in
 * DS_DocAttachments or a prefixed copy of that table. fetchObject builds the collection through
 * the base mapper, then turns every remaining cursor row into a DocumentAttachment with a
 * Materializer. put writes the removed items first and then the current items, each as a REPLACE
 * row bound by updateItem.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.Materializer;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class DocumentAttachmentsCollectionMapper extends ReflectionMapper<DocumentAttachmentsCollection> {

	/**
	 * Table name used by every query. The prefixed constructor changes it before any query is
	 * built.
	 */
	private String _tableDocAttachments = "DS_DocAttachments";
	private Materializer _items;

	public DocumentAttachmentsCollectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
		_items = new Materializer(DocumentAttachment.class);
	}

	/**
	 * Prepends the prefix to the table name. For example, "temp_" gives temp_DS_DocAttachments, so
	 * those attachments are kept in their own table.
	 */
	public DocumentAttachmentsCollectionMapper(String autoSavePrefix) throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
		_tableDocAttachments = autoSavePrefix + _tableDocAttachments;
		_items = new Materializer(DocumentAttachment.class);
	}


	@Override
	public DocumentAttachmentsCollection fetchObject(Cursor c, SQLiteDatabase db) {
		// Assumes the cursor is already on the first row. The do-while reads that row before
		// advancing, so the cursor must not be moved first, and the loop leaves it past the last
		// row.
		DocumentAttachmentsCollection collection = super.fetchObject(c,db);
		do
		{
			DocumentAttachment item = (DocumentAttachment) _items.materializeInstance(c);
			collection.set(item);
		} while (c.moveToNext());
		
		return collection;
	}	
	
	@Override
	protected String getFetchQuery() {
		// Count comes from a subquery that counts rows per FileName across the whole table,
		// excluding State 13. The LEFT JOIN keeps attachments whose name has no counted rows,
		// giving them a null Count.
		return 
				"SELECT "
			+	"FileID, "
			+	"State, "
			+	"a.FileName, "
			+	"FileDate, "
			+	"AttrID, "
			+	"b.Count "
			+	" FROM " 
			+	_tableDocAttachments + " as a LEFT JOIN " +
					" (SELECT FileName, count(FileName) as Count FROM " + _tableDocAttachments +
					" WHERE State <> 13 GROUP BY FileName) as b ON a.FileName = b.FileName "
			+	"WHERE DocID = ? AND MasterFID = ? ";
	}
	
	@Override
	protected Object[] getParameters(Object id) {
		Document.ID k = (Document.ID)id;
		// Order matches the WHERE clause: the document id goes to DocID and the agent id to
		// MasterFID.
		return new Object[] {k.id(), k.agentId()};
	}	

	@Override
	public void put(SQLiteDatabase db, DocumentAttachmentsCollection collection,
			Object id) throws SQLiteException, IOException {
		
		DocumentAttachment item;
		Document.ID k = (Document.ID)id;
		
		SQLiteStatement s = null;
		SQLiteStatement s2 = null;
		
		try
		{
			s2 = db.compileStatement(getUpdateQuery());

			// Removed items are written back with REPLACE rather than deleted, so they keep
			// whatever State they carry.
			Iterator<DocumentAttachment> removedItems = collection.removedItemsIterator();
			while (removedItems.hasNext()) {
				item = removedItems.next();
				updateItem(s2,k,item,item.getItemID());
			}
			
			s = db.compileStatement(getUpdateQuery());
			
			for (Iterator<DocumentAttachment> iterator = collection
					.iterator(); iterator.hasNext();) {
				item = iterator.next();
				updateItem(s,k,item,item.getItemID());
			}
		}
		finally
		{
			// Both statements are closed even when a write throws.
			if (s != null)
				s.close();
			if (s2 != null)
				s2.close();
		}
	}
	/**
	 * Binds in the column order of getUpdateQuery: agent, document, file id, state, file name, the
	 * date as the double from DateUtil.to, and attribute id.
	 */
	protected void updateItem(SQLiteStatement s, Document.ID k, DocumentAttachment item, int guid)
	{
		s.bindLong(1, k.agentId());
		s.bindLong(2, k.id());
		s.bindLong(3, item.getItemID());
		s.bindLong(4, item.getState());
		s.bindString(5, item.getFileName());
		s.bindDouble(6, DateUtil.to(item.getFileDate()));
		s.bindLong(7, item.getAttrID());

		s.execute();
		// Clearing after each execute lets the same compiled statement be reused for the next
		// item.
		s.clearBindings();

	}
	
	protected String getUpdateQuery()
	{
		return "REPLACE INTO " + _tableDocAttachments +
			" ( MasterFID, DocID, FileID, State, FileName, FileDate, AttrID)" +
					"VALUES (?, ?, ?, ?, ?, ?, ?) ";
	}
	
}
