/*
 * Replaces the app's database file with a copy bundled as a raw resource, running as a settings
 * background task. preProcessing closes the database and calls shutDownGPS on the manager.
 * processing pauses for one second and then copies the resource to the path from PathManager.
 * postProcessing reopens the database, reports a SQLiteException through onDatabaseCrashed, and
 * returns a null message in every case.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class InitDatabasesTask extends SettingsAsyncTaskWrapper<Boolean> {
	
	private Context _context;
	private String _dstPath;
	private DatabaseManager _manager;
	
	public InitDatabasesTask(Context context){
		super(context.getString(R.string.init_loading));
		_context = context;
		// The manager and the destination path are resolved once, when the task is constructed.
		_manager = Services.getDatabaseManager();
		_dstPath = PathManager.getDatabasePath(_context);
	}
	
	@Override
	protected void preProcessing(){
		super.preProcessing();
		
		// Закрываем БД чтобы изменения в ней
		// вступили в силу незамедлительно
		_manager.closeDatabase();

		_manager.shutDownGPS();
    }

	@Override
	protected Boolean processing() {
		try {
			// If the sleep is interrupted, the stack trace is printed and the copy still runs.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return extractDatabase();
	}	
	
	private boolean extractDatabase(){
		int chunkSize = 16 * 1024;
		
		// Which resource is copied is decided by CoreService.getDatabaseResource().
		InputStream inputStream = _context.getResources().openRawResource(CoreService.getDatabaseResource());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		byte[] buf = new byte[chunkSize];
		int read;
		
		try {
			// The whole resource is read into memory in 16 KB chunks before anything touches the
			// old file, so the old file is only deleted after reading has finished.
			while ((read = inputStream.read(buf, 0, chunkSize)) != -1) {
				out.write(buf, 0, read);
			}
			out.flush();
			
			File dstFile = new File(_dstPath);
			// An existing file is deleted first. If the delete fails, nothing is logged, and
			// FileOutputStream then overwrites the file anyway.
			if (dstFile.exists()) {
				if (dstFile.delete()) {
					Logger.info("InitDatabasesTask", "File " + dstFile.getAbsolutePath() + " was deleted");
				}
			}
			FileOutputStream fileOutputStream = new FileOutputStream(dstFile.getPath());			
			fileOutputStream.write(out.toByteArray());
			fileOutputStream.close();
			
			return true;
			
		} catch (IOException e1) {
			// A read or write failure returns false, but postProcessing does not check the result
			// and reopens the database either way.
			return false;
		}
	}
	
	@Override
	protected String postProcessing(Boolean result){
		try{
			_manager.openDatabase();
		}
		catch(SQLiteException e){
			_manager.onDatabaseCrashed(e.getLocalizedMessage());
		}
		
		return null;
	}
	
	protected Context getContext(){
		return _context;
	}
}
