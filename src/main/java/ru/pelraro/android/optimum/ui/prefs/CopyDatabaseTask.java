/*
 * Copies a database file in the background through SettingsAsyncTaskWrapper and turns the outcome
 * into a user message. init must set the message id and paths before processing runs.
 */
package ru.pelraro.android.optimum.ui.prefs;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.FileUtils;

/**
 * This task copies a database file from the source path to the destination path.
 */
public class CopyDatabaseTask extends SettingsAsyncTaskWrapper<Boolean> {
    private int _messageID;
    private String _srcPath;
    private String _dstPath;

    public CopyDatabaseTask()
    {
        super(OptimumApplication.app().getString(R.string.pref_copy_db_progress));
    }
    
    protected void init(int messageID, String src, String dst)
    {
        _messageID = messageID;
        _srcPath = src;
        _dstPath = dst;
    }
    
    @Override
    protected Boolean processing() {
        // A null destination counts as success without copying anything.
        if (_dstPath == null)
            return true;
        
        return FileUtils.copyFile(_srcPath, _dstPath);
    }
    
    
    @Override
    protected String postProcessing(Boolean result) {   
        // A null or false result gives the generic copy error; only success shows the caller's
        // message.
        int messageID = (result != null) && result.booleanValue() ? _messageID : R.string.pref_copy_db_error;       
        return OptimumApplication.app().getString(messageID);
    }
}
