/*
 * Receives object image records together with their file payloads and places each file on disk
 * under a name built from its key. The constructor reads the paths, the cache database name and
 * the print-form font attribute from SynchronizationConfig and registers the columns, including a
 * file column that has no index. OnFullReceive deletes the files named in existing rows before the
 * base full receive runs. OnReceiveRow either deletes the file of an inactive row or moves the
 * received temp file into the fonts or images folder and stores the new path in slot 5. Both hooks
 * delete the cache database first.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.IPathProvider;

public class ObjectsImagesTableReceive extends TableReceive 
{

	private String _pathImages;
	private String _pathFonts = null;
	private File _tempDir = null;
	private String _cacheDbName;
	private int _attrPrintFormFont;
	private Context _context;
	private SQLiteDatabase _db;
	
	public ObjectsImagesTableReceive(Context context, SQLiteDatabase db, SynchronizationConfig config, int srvDBVersion)
	{
		super("DS_ObjectsImages");
		
		IPathProvider pathProvider = config.getPathProvider();
		_pathImages = pathProvider.getImagesPath();
		_pathFonts = pathProvider.getFontPath();
		_tempDir = new File(pathProvider.getTempPath());
		_cacheDbName = config.getCacheDatabaseName();
		_attrPrintFormFont = config.getAttributeIdsProvider().getAttrPrintFormFont();
		_context = context;
		_db = db;
		
		ToReceive(ColumnValueType.R_int, 0, "AttrID");
		ToReceive(ColumnValueType.R_int, 1, "DictID");
		ToReceive(ColumnValueType.R_int, 2, "ID");
		ToReceive(ColumnValueType.R_int, 3, "RecordID");
		ToReceive(ColumnValueType.R_time, 4); // LastUpdate
		ToReceive(ColumnValueType.R_string, 5);
		// This file column gets no index; OnReceiveRow instead reads the received File from
		// position 6 of the row values.
		ToIgnore(ColumnValueType.R_file);
		ToReceive(ColumnValueType.R_int, 6);
		ToReceiveActiveFlag();
		ToWrite(7, 15);
		// Servers at version 165 or later send a string at index 8; for older ones an empty string
		// is written there.
		if (srvDBVersion >= 165)
		{
			ToReceive(ColumnValueType.R_string, 8);
		}
		else
		{
			ToWrite(8, "");
		}
	}
	
	/**
	 * Gives the base the temp directory from the path provider; OnReceiveRow later renames the
	 * received temp file out of it.
	 */
	@Override
	protected File getFileDir()
	{
		return _tempDir;
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db)
	{
		// The cache database is dropped even when no rows follow.
		_context.deleteDatabase(_cacheDbName);

		// With a zero row count the existing files and rows are kept, so an empty full receive
		// changes nothing but the cache database.
		if (getRowsCount() != 0)
		{
			Cursor cursor = null;	
			try
			{
				cursor = DbHelper.query(_db, "SELECT ObjectImageFileName FROM DS_ObjectsImages");
				
				if(cursor.moveToFirst())
				{
					do
					{
						String fileName = cursor.getString(0);
						FileUtils.deleteFileIfExists(fileName);
					}
					while(cursor.isLast() == false && cursor.moveToNext());
				}				
			}
			finally
			{
				if(cursor  != null)
					cursor.close();
			}	
			
			super.OnFullReceive(_db);
		}
	}
	
	@Override
	protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> values)
	{
		// This runs for every row, active or not.
		_context.deleteDatabase(_cacheDbName);
		
		// For an inactive row the stored file name is looked up by all four key values and that
		// file is deleted; any exception returns false.
		if (!isActive)
		{
			try
			{
				int attrId = (Integer) getValue(0);
				int dictID = (Integer) getValue(1);
				int id = (Integer) getValue(2);
				int recordId = (Integer) getValue(3);
				
				String fileName = "";				
				Cursor cursor = null;
				try
				{
					cursor = DbHelper.query(_db,
							"SELECT ObjectImageFileName FROM DS_ObjectsImages"
							+ " WHERE AttrID = ? AND DictId = ? AND Id = ? AND RecordID = ?",
							attrId, dictID, id, recordId);
					
					if (cursor.moveToFirst())
					{
						fileName = cursor.getString(0);
					}
					
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}

				FileUtils.deleteFileIfExists(fileName);
				return true;
			}
			catch(Exception ex)
			{
				Logger.error("", "Cannot extract filename from database", ex);
				return false;
			}
		}
		
		// Position 6 of the raw values holds the received file; anything else is rejected.
		Object obj = values.get(6);
		
		if (!(obj instanceof File))
		{
			Logger.error("ObjectsImagesTableReceive", "ERROR: bad data received");
			return false;
		}
		
		File file = (File)obj;
		String rename = "";
		try
		{
			// Изменяем имя файла: 
			// В зависимости от вида актива файлы могут сохраняться в разную папку
			// Шрифты печатных форм - в папку шрифтов, остальное - в папку изображений
			int attrId = (Integer) getValue(0);
			File dir;
			if (attrId == _attrPrintFormFont)
			{
				dir = new File(_pathFonts);
			}
			else
			{
				dir = new File(_pathImages);
			}
			String ImageFileExtension = (String) getValue(5);
			// The extension is taken from the string in slot 5.
			final String extens = FileUtils.getExtension(ImageFileExtension);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			// Checked again because mkdirs can fail without throwing.
			if (!dir.exists())
			{
				// если и не удалось, то вывести сообщение о неудаче 
				Logger.error("ObjectsImagesTableReceive", 
						"Cannot open or create images folder on SD-card: " + _pathImages);
				return false;
			}

			int dictId = (Integer) getValue(1);
			int id = (Integer) getValue(2);
			int recordId = (Integer) getValue(3);
			// For example, AttrID 3, DictID 7, ID 42, RecordID 1 and extension png give
			// dir/3_7_42_1.png.
			rename = String.format(Locale.getDefault(), "%s/%d_%d_%d_%d.%s", dir.getPath(), attrId, dictId, id,
					recordId, extens);
			Logger.debug("ObjectsImagesTableReceive", "Rename temporary file %s into %s",
			file.getAbsolutePath(), rename);

			// renameTo returns false instead of throwing, for instance when the target is on
			// another file system.
			if (!file.renameTo(new File(rename)))
			{
				Logger.error("ObjectsImagesTableReceive", "ERROR: cannot rename temporary file");
				return false;
			}
		}
		catch (Exception ex)
		{
			// Reached on failed casts or file errors; the four key values are logged.
			String msg = String.format("Saving failed:  AttrID: %d DictID: %d ID: %d RecordID: %d",
					getValue(0), getValue(1), getValue(2), getValue(3));
			Logger.error("ObjectsImagesTableReceive", msg, ex);
			return false; 
		}
		// The new full path replaces the incoming string in slot 5, so the row carries where the
		// file now lives.
		setValue(5, rename);
		return true;
	}
}
