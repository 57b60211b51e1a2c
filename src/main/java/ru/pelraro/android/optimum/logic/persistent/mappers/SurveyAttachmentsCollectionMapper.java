/*
 * Loads and saves the attachments of one survey question in
 * DS_Survey_Question_Results_Attachments, or in its temp_-prefixed copy. Fetching runs the base
 * fetch for the collection and then materializes each cursor row as a SurveyAttachment, filtered
 * by the five parts of a SurveyResults.ID. Saving first deletes the files of removed items. Then,
 * for each remaining attachment, it moves the file path from the temporary attachments folder to
 * the permanent one and writes its row with REPLACE. The container passed to put is cast to the
 * same SurveyResults.ID type that fetching uses.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.survey.SurveyAttachment;
import ru.pelraro.android.optimum.logic.survey.SurveyAttachmentsCollection;
import ru.pelraro.android.optimum.logic.survey.SurveyResults;

public class SurveyAttachmentsCollectionMapper 
	extends ReflectionMapper<SurveyAttachmentsCollection> {

	private static final String TAG = "SurveyAttachmentsCollectionMapper";
	
	private static final String TABLE = "DS_Survey_Question_Results_Attachments";

	/**
	 * One materializer for single SurveyAttachment rows, reused for every cursor row.
	 */
	private final Materializer _items;
	
	private final String _table;

    public SurveyAttachmentsCollectionMapper(boolean temp)
		throws SecurityException, NoSuchMethodException, InvalidClassException {
		_items = new Materializer(SurveyAttachment.class);

		// For example, temp=true makes every query target
		// temp_DS_Survey_Question_Results_Attachments.
		_table = temp ? ("temp_" + TABLE) : TABLE;
	}

	@Override
    public SurveyAttachmentsCollection fetchObject(Cursor c, SQLiteDatabase db) {
        SurveyAttachmentsCollection collection = super.fetchObject(c, db);

        // The do-while reads the current row before advancing, so the cursor must already sit on
        // the first row, and every row goes into the collection.
        do {
            collection.set((SurveyAttachment) _items.materializeInstance(c));
        } while (c.moveToNext());

        return collection;
    }

    @Override
	protected String getFetchQuery() {
		final StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder.append("SELECT OwnerDistId, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID, ");
		queryBuilder.append("ResultPath, ResultURL, State FROM ");
		queryBuilder.append(_table);
		queryBuilder.append(" AS a WHERE OwnerDistId = ? AND SurResGuid = ? "
				        + "AND SectionNUM = ? AND SectionID = ? AND QuestionID = ? ");
		
		return queryBuilder.toString();
	}

	@Override
    protected Object[] getParameters(Object obj) {
        // Values follow the placeholder order of getFetchQuery: owner, guid, section number,
        // section id, question id.
        SurveyResults.ID id = ((SurveyResults.ID) obj);

        return new Object[] {
                id.getResultID().getOwnerDistId(), id.getResultID().getGuid(), id.getSectionNumber(),
                id.getSectionId(), id.getQuestionId() };
    }

	@Override
    public void put(SQLiteDatabase db, SurveyAttachmentsCollection collection, Object container)
                throws SQLiteException, IOException {

		// Files of removed items are deleted from disk even when the collection ends up empty;
		// their table rows are not touched here.
		Iterator<SurveyAttachment> it = collection.removedItemsIterator();
		while (it.hasNext()) {
			deleteFile(it.next().name());
		}

		// An empty collection writes no rows.
		if (collection.size() > 0) {
            SQLiteStatement stmt = null;
            try {
                SurveyResults.ID id = (SurveyResults.ID) container;

                stmt = db.compileStatement(getUpdateQuery());

                for (SurveyAttachment a : collection) {
                    // The file is copied before its row is written, so the stored ResultPath
                    // already names the permanent location. A failed copy throws IOException,
                    // which ends the loop while the earlier rows stay written.
                    a.rename(copyFromTemp(a.name()));
                    updateItem(stmt, id, a);
                }
            } finally {
                // The statement is closed even when a copy or a bind throws.
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    private static boolean deleteFile(String filePath) {
        // A null or empty path returns false without touching the disk.
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        File file = new File(PathManager.getFullPath(filePath));

        try {
            // A file that is already missing counts as deleted, so deleting it twice is harmless.
            if (!file.exists()) {
                return true;
            }

            if (file.delete()) {
                Logger.info(TAG, "Survey attachment file " + file.getAbsolutePath()
                        + " has been deleted");
                return true;
            } else {
                Logger.warn(TAG, "Survey attachment file " + file.getAbsolutePath()
                        + " cannot be deleted");
            }
        } catch (SecurityException ex) {
            Logger.error(
                    TAG,
                    "Security Manager didn't allow to delete file " + file.getAbsolutePath());
        }

        return false;
    }

    private void updateItem(SQLiteStatement stmt, SurveyResults.ID id, SurveyAttachment a) {

        int fState = a.getState();

        // Bind positions match the column order in getUpdateQuery.
        stmt.bindLong(1, id.getResultID().getOwnerDistId());
        stmt.bindString(2, id.getResultID().getGuid());
        stmt.bindLong(3, id.getSectionNumber());
        stmt.bindLong(4, id.getSectionId());
        stmt.bindLong(5, id.getQuestionId());
        stmt.bindLong(6, a.id());
        stmt.bindString(7, a.name());
        stmt.bindString(8, a.getUrl());
        stmt.bindLong(9, fState);

        stmt.execute();
        // Clearing the bindings leaves the compiled statement ready for the next attachment.
        stmt.clearBindings();
    }

	protected String getUpdateQuery() {
		final StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("REPLACE INTO ");
		queryBuilder.append(_table);
		queryBuilder.append(" (OwnerDistId, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID,");
		queryBuilder.append(" ResultPath, ResultURL, State) ");
		queryBuilder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		
		return queryBuilder.toString();
	}
	
	private String copyFromTemp(String oldPath) throws IOException {
	    final String attachDir = PathManager.getLocalAttachmentsPath();
		final String attachTempDir = PathManager.getLocalAttachmentsTempPath();
		
		// Only paths under the temporary attachments directory are copied: the first occurrence of
		// that prefix is swapped for the permanent directory. Other paths come back unchanged, and
		// the temporary file is not deleted here.
		if (oldPath.startsWith(attachTempDir)) {
			final String newPath = oldPath.replaceFirst(attachTempDir, attachDir);
		
			if (FileUtils.copyFile(PathManager.getFullPath(oldPath), PathManager.getFullPath(newPath))) {
				return newPath;
			} else {
			    throw new IOException();
			}
		}
		return oldPath;
	}
}
