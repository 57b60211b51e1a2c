/*
 * Creates a support file in the background and then hands it off for delivery. processing asks
 * SupportFileCreator for the file. postProcessing turns the result into either an error message or
 * a success message that includes the file. nextTask uploads the file over FTP when auto-upload is
 * needed, otherwise emails it when support email sending is enabled, and does nothing if creation
 * failed.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ftp.FTPHelper;
import ru.pelraro.android.optimum.core.supportfile.SupportFileCreator;
import ru.pelraro.android.optimum.logic.mail.EMailProfile;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class SupportFileCreateTask extends SettingsAsyncTaskWrapper<Boolean> {

    private final Context context;
    private final boolean zipSkynetDb;

    private String filePath;
    private File supportFile;

    public SupportFileCreateTask(Context ctx) {
        this(ctx, null, false);
    }

    public SupportFileCreateTask(Context ctx, boolean zipSkynetDb) {
        this(ctx, null, zipSkynetDb);
    }

    /**
     * A non-empty filePath is taken as relative to external storage: "logs/a.zip" becomes
     * "<external storage>/logs/a.zip". A null or empty filePath leaves the field null, and null is
     * what createFile receives.
     */
    public SupportFileCreateTask(Context ctx, String filePath, boolean zipSkynetDb) {
        super(ctx.getString(R.string.pref_support_collectdata_message));
        this.context = ctx;
        if (filePath != null && !filePath.isEmpty()) {
            this.filePath = PathManager.getExternalStorageDirectory() + "/" + filePath;
        }
        this.zipSkynetDb = zipSkynetDb;
    }

    @Override
    protected Boolean processing() {
        supportFile = SupportFileCreator.INSTANCE.createFile(context, filePath, zipSkynetDb);
        // A null file from the creator counts as failure.
        return (supportFile != null);
    }

    @Override
    protected String postProcessing(Boolean result) {
        // A null result is treated like false. On success, the File object itself is formatted
        // into the message.
        return ((result == null) || (!result)) ?
                context.getString(R.string.pref_support_result_error):
                String.format(context.getString(R.string.pref_support_result_ok), supportFile);
    }

    @Override
    protected void nextTask() {
        if (supportFile != null) {
            FTPHelper ftpHelper = FTPHelper.getInstance();
            // FTP upload takes priority; email is tried only when auto-upload is not needed.
            if (ftpHelper.isNeedAutoUploadFile(context)) {
                ftpHelper.uploadFile(context, supportFile);
            } else {
                if (EMailProfile.supportEMailSendingEnabled()) {
                    String fileName = supportFile.getAbsolutePath();
                    EMailSendAsyncTask eMailSendAsyncTask = new EMailSendAsyncTask(context, fileName,
                            () -> FileUtils.deleteFileIfExists(fileName));
                    // Runs on the thread pool executor, so it does not wait behind other
                    // AsyncTasks on the default serial executor.
                    eMailSendAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
