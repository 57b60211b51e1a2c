/*
 * Loads and saves a document's attachments in DS_DocAttachments, optionally under a table-name
 * prefix that is also passed to the attributes mapper. fetchObject builds the collection through
 * the reflection base, then turns the current and all following cursor rows into
 * DocumentAttachment items, loading each item's attributes by GUID. put writes both the removed
 * and the current attachments with REPLACE statements. Before writing each one, it copies any file
 * still under the temp attachments path into the attachments path, and afterwards it saves that
 * attachment's attributes. put opens no transaction of its own.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.mappers.AttachmentAttributeCollectionMapper;

public class DocumentAttachmentsCollectionMapper extends ReflectionMapper<DocumentAttachmentsCollection>
{
    /**
     * Field initializers run before the constructor body, so the prefix constructor prepends to
     * this default; for example, prefix "X_" gives "X_DS_DocAttachments".
     */
    private String _tableDocAttachments = "DS_DocAttachments";
    /**
     * One Materializer is reused for every row that fetchObject reads.
     */
    private Materializer _items = new Materializer(DocumentAttachment.class);

    private AttachmentAttributeCollectionMapper _attributesMapper;

    public DocumentAttachmentsCollectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException
    {
        super();
        // Passes an empty prefix, matching the unprefixed table name used here.
        _attributesMapper = new AttachmentAttributeCollectionMapper("");
    }

    public DocumentAttachmentsCollectionMapper(String prefix) throws SecurityException, NoSuchMethodException, InvalidClassException
    {
        super();
        _tableDocAttachments = prefix + _tableDocAttachments;
        _attributesMapper = new AttachmentAttributeCollectionMapper(prefix);
    }

    @Override
    public DocumentAttachmentsCollection fetchObject(Cursor cursor, SQLiteDatabase db)
    {

        // The loop reads the current row before moving on, so the cursor must already sit on a
        // valid row, and every remaining row goes into this one collection.
        DocumentAttachmentsCollection attachments = super.fetchObject(cursor, db);

        do {
            DocumentAttachment da = (DocumentAttachment) _items.materializeInstance(cursor);
            attachments.set(da);
            // Attributes are looked up once per attachment, keyed by its GUID.
            da.setAttributes(_attributesMapper.get(db, da.getGuid()));
        } while (cursor.moveToNext());

        return attachments;
    }

    @Override
    protected String getFetchQuery()
    {
        // The subquery counts, for each file name, the rows whose State is not 13 across the whole
        // table, not just this document, and the left join attaches that as Count. Example: the
        // same file in two documents, both with other states, gives Count 2. A file name whose
        // rows all have State 13 gets NULL.
        return "SELECT FileID, State, a.FileName, FileDate, AttrID, b.Count, GUID "
                + "  FROM " + _tableDocAttachments + " as a " +
                "LEFT JOIN " +
                " (SELECT FileName, count(FileName) as Count" +
                " FROM " + _tableDocAttachments +
                " WHERE State <> 13" +
                " GROUP BY FileName) as b " +
                "ON a.FileName = b.FileName " +
                "WHERE DocID = ? AND MasterFID = ? ";
    }

    @Override
    protected Object[] getParameters(Object obj)
    {
        // Placeholder order is DocID then MasterFID, so the document id comes before the agent id.
        Document.ID ID = (Document.ID) obj;
        return new Object[]
        {
                ID.id(), ID.agentId(),
        };
    }

    @Override
    public void put(SQLiteDatabase db, DocumentAttachmentsCollection collection, Object obj) throws SQLiteException, IOException
    {
        // obj must be a Document.ID; the cast throws ClassCastException for anything else.
        Document.ID docID = (Document.ID) obj;

        SQLiteStatement updateItemStatement = null;
        SQLiteStatement deleteItemStatement = null;
        try
        {
            // Removed items are written with the same REPLACE query as current ones, so their rows
            // are rewritten with their own State rather than deleted from the table.
            deleteItemStatement = db.compileStatement(getUpdateQuery());

            Iterator<DocumentAttachment> itemsIterator = collection.removedItemsIterator();
            while (itemsIterator.hasNext())
            {
                DocumentAttachment da = itemsIterator.next();
                String filename = da.getFileName();
                // The file is copied before the row is written, so the stored FileName points at
                // the permanent location; an IOException from the copy stops put before this
                // item's row is written.
                String newFilename = copyFromTemp(filename);
                da.setFileName(newFilename);
                updateItem(deleteItemStatement, docID, da, da.getItemID());
                _attributesMapper.put(db, da.attributes(), da.getGuid());
            }

            updateItemStatement = db.compileStatement(getUpdateQuery());
            // Current items go through the same steps: copy the file out of temp, write the row,
            // then save the attributes.
            for (DocumentAttachment da : collection)
            {
                String filename = da.getFileName();
                String newFilename = copyFromTemp(filename);
                da.setFileName(newFilename);
                updateItem(updateItemStatement, docID, da, da.getItemID());
                _attributesMapper.put(db, da.attributes(), da.getGuid());
            }
        }
        finally
        {
            if (updateItemStatement != null)
            {
                updateItemStatement.close();
            }
            if (deleteItemStatement != null)
            {
                deleteItemStatement.close();
            }
        }
    }

    protected void updateItem(SQLiteStatement updateItemsStatement, Document.ID docInfo, DocumentAttachment da, int itemId)
    {
        // Binding order follows the column list in getUpdateQuery: the agent id goes into
        // MasterFID and the document id into DocID.
        updateItemsStatement.bindLong(1, docInfo.agentId());
        updateItemsStatement.bindLong(2, docInfo.id());
        updateItemsStatement.bindLong(3, da.getItemID());
        updateItemsStatement.bindLong(4, da.getState());
        updateItemsStatement.bindString(5, da.getFileName());
        // FileDate is stored as the double that DateUtils.to produces.
        updateItemsStatement.bindDouble(6, DateUtils.to(da.getFileDate()));
        updateItemsStatement.bindLong(7, da.getAttrID());
        // bindString rejects null, so every attachment written here needs a file name and a GUID.
        updateItemsStatement.bindString(8, da.getGuid());
        updateItemsStatement.execute();
        // Clearing the bindings after execute lets the same compiled statement be reused for the
        // next item.
        updateItemsStatement.clearBindings();
    }

    protected String getUpdateQuery()
    {
        // REPLACE inserts or overwrites according to the table's uniqueness constraints, so one
        // statement serves both new and existing attachments.
        return "REPLACE INTO " + _tableDocAttachments
                + " (" +
                " MasterFID," +
                " DocID," +
                " FileID," +
                " State," +
                " FileName," +
                " FileDate," +
                " AttrID," +
                " GUID)" +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
    }

    private String copyFromTemp(String filename) throws IOException
    {
        String attachmentsDir = PathManager.getLocalAttachmentsPath();
        String tempDir = PathManager.getLocalAttachmentsTempPath();

        // Only paths under the temp directory are moved; any other path is returned unchanged.
        // Example: with temp "att/tmp/" and attachments "att/", "att/tmp/a.jpg" becomes
        // "att/a.jpg".
        if (filename.startsWith(tempDir))
        {
            String newFilename = filename.replaceFirst(tempDir, attachmentsDir);
            // The file is copied, not moved, so the temp file stays on disk; a failed copy raises
            // an IOException with no message.
            if (FileUtils.copyFile(PathManager.getFullPath(filename), PathManager.getFullPath(newFilename)
                    ))
            {
                return newFilename;
            }
            else
            {
                throw new IOException();
            }
        }

        return filename;
    }
}
