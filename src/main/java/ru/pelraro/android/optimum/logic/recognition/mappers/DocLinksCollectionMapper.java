/*
 * Loads and saves the full set of links whose parent is one document, stored in the DS_DocsLinks
 * table or a prefixed copy of it. Reads filter on the parent owner, master and document ids taken
 * from a Document.ID, with the parent owner always set to the current agent owner from Persons.
 * Saving replaces the whole set: it deletes the parent's existing rows, inserts every link in the
 * collection through one compiled REPLACE statement, and then hands the object to the base put.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.DocLinksCollection;
import ru.pelraro.android.optimum.logic.recognition.DocsLink;

public class DocLinksCollectionMapper extends DbMapper<DocLinksCollection> {

	private String _tableName = "DS_DocsLinks";
	public DocLinksCollectionMapper() {
	}

    /**
     * The prefix is prepended to "DS_DocsLinks", so both fetch and put work on the prefixed table.
     */
    public DocLinksCollectionMapper(String prefixPreviousDatabase) {
        _tableName = prefixPreviousDatabase + _tableName;
    }

	protected String getFetchQuery() {
		return "SELECT " +
				" OwnerDistId , LinkId , ParentOwnerDistID , ParentMasterFID, ParentDocID, ChildOwnerDistID, ChildMasterFID, ChildDocID, LinkType , State " +
				" FROM " + _tableName + " WHERE ParentOwnerDistID = ? " +
				" AND ParentMasterFID = ? " +
				" AND ParentDocID = ?";
	}

    /**
     * The first parameter comes from Persons rather than from the id, so only links whose parent
     * owner equals the current agent owner are matched.
     */
    protected Object[] getParameters(Object id) {
    	Document.ID documentId = (Document.ID) id;
		return new Object[] { Persons.getAgentOwnerDistId(), 
				documentId.agentId(), 
				documentId.id()
		};
    }
    
    @Override
    public DocLinksCollection fetchObject(Cursor cursor, SQLiteDatabase database) {
    	DocLinksCollection links = new DocLinksCollection();
    	// The do-while reads the current row before advancing, so the cursor must already be on
    	// the first row when this is called.
    	do {
    		DocsLink link = new DocsLink(
    				cursor.getInt(0),
    				cursor.getString(1), 
    				cursor.getInt(2),
    				cursor.getInt(3),
    				cursor.getInt(4),
    				cursor.getInt(5), 
    				cursor.getInt(6),
    				cursor.getInt(7),
    				cursor.getInt(8),
    				cursor.getInt(9));
				links.add(link);
    	} while (cursor.moveToNext());
    	
    	return links;				
    }    
    
	@Override
	public void put(SQLiteDatabase database, DocLinksCollection object, Object id) throws SQLiteException, IOException {
		// Deleting first means that links removed from the collection also disappear from the
		// table, not just that the listed ones are overwritten.
		DbHelper.execSQL(database, "DELETE FROM " + _tableName + " WHERE ParentOwnerDistID = ? " +
				" AND ParentMasterFID = ? " +
				" AND ParentDocID = ?", getParameters(id));
		
    	Document.ID documentId = (Document.ID) id;
		
		SQLiteStatement statement = null;
		try {
			// One statement is compiled and reused for every link, with clearBindings between
			// runs; the finally block closes it even when an insert throws.
			statement = database.compileStatement(getUpdateQuery());
	    	for (DocsLink link : object.getList()) {
	    		updateItem(statement, link, documentId);
	    		statement.execute();
	    		statement.clearBindings();
	    	}
		} finally {
			if (statement != null) {
				statement.close();
			}
		}		
		
		// The base put runs only after every link row has been written.
		super.put(database, object, id);		
	}
	
	/**
	 * Bind positions 1 to 10 follow the column list of getUpdateQuery; the link's own parent
	 * fields are written, not the documentId argument.
	 */
	private void updateItem(SQLiteStatement statement, DocsLink link, Document.ID documentId) {
 		statement.bindLong(1, link.getId().getOwnerDistId());
		statement.bindString(2, link.getId().getIdString());
		statement.bindLong(3, link.getParentOwnerDistId());
		statement.bindLong(4, link.getParentMasterFid());
		statement.bindLong(5, link.getParentDocId());
		statement.bindLong(6, link.getChildOwnerDistId());
		statement.bindLong(7, link.getChildMasterFid());
		statement.bindLong(8, link.getChildDocId());
		statement.bindLong(9, link.getLinkType());
		statement.bindLong(10, link.getState());
	}
	
    public String getUpdateQuery() {
    	return "REPLACE INTO " + _tableName + " (OwnerDistId, LinkId, ParentOwnerDistID, ParentMasterFID, ParentDocID, " +
				" ChildOwnerDistID, ChildMasterFID, ChildDocID, LinkType, State) VALUES (?, ?, ?, ?, ?, " +
				" ?, ?, ?, ?, ?)";    	
    }
}
