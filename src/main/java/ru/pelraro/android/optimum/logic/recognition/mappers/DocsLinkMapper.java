/*
 * Loads and saves a single document link in the DS_DocsLinks table or a prefixed copy, addressed
 * by the link's owner id and link id string. fetchObject turns one cursor row into a DocsLink,
 * reading the columns in the order getFetchQuery selects them. put writes the link with one
 * REPLACE statement, taking its key from the link itself rather than from the id argument.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.recognition.DocsLink;

public class DocsLinkMapper extends DbMapper<DocsLink> {

	private String _tableName = "DS_DocsLinks";
	public DocsLinkMapper() {
	}

    public DocsLinkMapper(String prefixPreviousDatabase) {
        _tableName = prefixPreviousDatabase + _tableName;
    }

    @Override
    public DocsLink fetchObject(Cursor cursor, SQLiteDatabase database) {
		// Column positions follow getFetchQuery: 0 is OwnerDistId, 1 is the LinkId string, 2 to 9
		// are the parent and child ids, LinkType and State.
		return new DocsLink(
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
    }    
    
	protected String getFetchQuery() {
		return "SELECT " +
				" OwnerDistId , LinkId , ParentOwnerDistID , ParentMasterFID, ParentDocID, ChildOwnerDistID, ChildMasterFID, ChildDocID, LinkType , State " +
				" FROM " + _tableName + " WHERE OwnerDistId = ? " +
				" AND LinkId = ? ";
	}

    /**
     * The id must be a DocsLink.ID; its owner and string id fill the two WHERE placeholders in
     * that order.
     */
    protected Object[] getParameters(Object id) {
    	DocsLink.ID docsLinkId = (DocsLink.ID) id;
		return new Object[] { docsLinkId.getOwnerDistId(), 
				docsLinkId.getIdString()
		};
    }
    
	@Override
	public void put(SQLiteDatabase database, DocsLink docsLink, Object id) throws SQLiteException, IOException {
		SQLiteStatement statement = database
				.compileStatement("REPLACE INTO " + _tableName + " (OwnerDistId, LinkId, ParentOwnerDistID, ParentMasterFID, ParentDocID, " +
				" ChildOwnerDistID, ChildMasterFID, ChildDocID, LinkType, State) VALUES (?, ?, ?, ?, ?, " +
				" ?, ?, ?, ?, ?)");
		// The key is taken from the link object, so the id argument to put is not used.
		DocsLink.ID docsLinkId = docsLink.getId();
		statement.bindLong(1, docsLinkId.getOwnerDistId());
		statement.bindString(2, docsLinkId.getIdString());
		statement.bindLong(3, docsLink.getParentOwnerDistId());
		statement.bindLong(4, docsLink.getParentMasterFid());
		statement.bindLong(5, docsLink.getParentDocId());
		statement.bindLong(6, docsLink.getChildOwnerDistId());
		statement.bindLong(7, docsLink.getChildMasterFid());
		statement.bindLong(8, docsLink.getChildDocId());
		statement.bindLong(9, docsLink.getLinkType());
		statement.bindLong(10, docsLink.getState());
		
		statement.execute();
		statement.close();
	}
}
