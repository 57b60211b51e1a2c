/*
 * Stores the files attached to an event: each file not yet stored is copied into a per-event
 * folder, and every entry is written to DS_EventsFiles. Reading builds an EventFilesCollection
 * from the matching rows. put keeps a list of the folder and files it created, and if copying or a
 * database write fails it deletes them and rethrows.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.FileUtils;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.persistent.Materializer;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class EventFilesCollectionMapper extends ReflectionMapper<EventFilesCollection> {
	private Materializer _items;
	
	public EventFilesCollectionMapper() 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
		_items = new Materializer(EventFile.class);
	}
	
	@Override
	public EventFilesCollection fetchObject(Cursor c, SQLiteDatabase db) {
		EventFilesCollection collection = super.fetchObject(c, db);
		
		// The do-while reads the current row before advancing, so the cursor must already be on
		// the first row; a duplicate file is logged and skipped rather than ending the load.
		do {
			try {
				EventFile item = (EventFile)_items.materializeInstance(c);
				collection.add(item);
			} catch (EventFilesCollection.DuplicateFileException e) {
				Logger.warn(this.getClass().getSimpleName(), "Duplicate file");
			}
		} while (c.moveToNext());

		return collection;
	}

	@Override
	protected String getFetchQuery() {		
		// Rows with State 13 are excluded, which is the state put writes for deleted entries, so
		// those are not read back.
		return "SELECT FileID, FileName FROM DS_EventsFiles WHERE MasterFID = ? AND EventID = ? AND State <> ?";  
	}
	
	@Override
	protected Object[] getParameters(Object id) {
		Event event = (Event)id;
		return new Object []{ event.getAuthor().id(), event.id(), 13 };
	}
	
	@Override
	public void put(SQLiteDatabase db, EventFilesCollection files, Object id) 
			throws SQLiteException, IOException {
		
		Event event = (Event)id;
		// The folder is named from the author id and event id; author 7 and event 12 give "7.12"
		// under the events files path.
		File dir = new File(OptimumApplication.app().getEventsFilesPath() + File.separator + 
				event.getAuthor().id() + "." + event.id());
		
		ArrayList<File> transaction = new ArrayList<File>(files.size() + 1);
		SQLiteStatement s = null;
		
		try {
			// The folder goes into the rollback list only when this call created it, so an
			// existing folder is never removed.
			if (dir.mkdirs()) {
				transaction.add(dir);
			}
			
			s = db.compileStatement("REPLACE INTO DS_EventsFiles (MasterFID, EventID, FileID, State, FileName)"
				+ " VALUES (?, ?, ?, ?, ?)");
			
			Iterator<EventFilesCollection.Item> it = files.entries();
			int fileId = getLastFileId(files); 

			while (it.hasNext()) {
				EventFilesCollection.Item item = it.next();
				EventFile file = item.value();
				// State 7 is written only when neither the item nor its event is deleted;
				// otherwise 13.
				int state = !item.isDeleted() && !event.isDeleted()
						    ? 7
						    : 13;
				String path = file.name();				
				
				// -1 marks a file not yet copied to the events folder
				if (file.id() == -1) {
					final File dest = new File(dir + File.separator + file.toString());
					path = dest.toString();
					FileUtils.copy(file.name(), path, false);
					transaction.add(dest);
					// New files get consecutive ids above the collection's highest; with ids 3 and
					// 5 present, two new files get 6 and 7.
					file.setId(fileId++);
				}				

				s.bindLong(1, event.getAuthor().id());
				s.bindLong(2, event.id());
				s.bindLong(3, file.id());
				s.bindLong(4, state);
				s.bindString(5, path);

				s.execute();
				s.clearBindings();
			}
			
			// The temp folder is dropped only after every row has been written.
			FileUtils.dropDir(OptimumApplication.app().getEventsFilesTempPath());
		} catch (IOException e) {
			rollback(transaction);
			throw e;
		} catch (SQLiteException e) {
			rollback(transaction);
			throw e;
		} finally {
			if (s != null)
				s.close();
		}
	}
	
	/**
	 * Returns one past the highest id in the collection, or 1 when no id is positive, as when all
	 * files are new and marked -1.
	 */
	private int getLastFileId(EventFilesCollection files) {
		int id = 0;
		for (EventFile f : files) {
			if (f.id() > id)
				id = f.id();
		}
		return ++id;
	}
	
	private void rollback(ArrayList<File> transaction) {		
		// Deletes in reverse order so copied files go before the folder holding them, since
		// File.delete fails on a directory that still has files.
		for (ListIterator<File> it = transaction.listIterator(transaction.size()); it.hasPrevious(); )
			it.previous().delete();
	}
}
