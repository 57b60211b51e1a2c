/*
 * Base task that copies one database file from a source path to a destination path and turns the
 * outcome into a message. Subclasses call init, normally in preProcessing, to set the paths and
 * the success message. processing performs the copy. postProcessing picks the message.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;

/**
 * <p>
 * Класс для выполнения в потоке копирования БД
 * </p>
 */
public class CopyDatabaseTask extends SettingsAsyncTaskWrapper<Boolean> {
	/**
	 * String resource shown on success; set only through init.
	 */
	private int 		_messageID;
	private Context 	_context;
	private String 		_srcPath;
	private	String		_dstPath;

	public CopyDatabaseTask(Context context) {
		super(context.getString(R.string.pref_copy_db_progress));
		_context = context;   
	}

	protected void init(int messageID, String source, String destination) {
		_messageID = messageID;
		_srcPath = source;
		_dstPath = destination;
	}

	@Override
	protected Boolean processing() {
	    // A null destination skips the copy and counts as success.
	    if (_dstPath == null) {
	        return true;
	    }
		return FileUtils.copyFile(_srcPath, _dstPath);
	}

	@Override
    protected String postProcessing(Boolean result) {
		// The error message is the default. Both a null result and false keep it, so only
		// Boolean.TRUE selects the message passed to init.
		int messageID = R.string.pref_copy_db_error;

		if (result != null && result.booleanValue() != false) {
			messageID = _messageID;
		}
		return _context.getString(messageID);
	}
	
	protected Context getContext(){
		return _context;
	}
}
