/*
 * Uploads one or more local files to a remote server as a background task, over plain FTP or SFTP
 * as the connection object selects. processing walks the files the connection yields and retries
 * each up to its remaining attempt count, pausing between tries. It deletes each local file once
 * it is confirmed sent, and the first file that fails ends the whole run. The FTP path resumes a
 * partial upload from the remote file's size and checks the final remote size against the local
 * length, while the SFTP path copies the whole file through a VFS manager. postProcessing turns
 * the result into the message shown.
 */
package ru.pelraro.android.optimum.core.ftp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.SettingsAsyncTaskWrapper;

class UploadFileTask extends SettingsAsyncTaskWrapper<Boolean> {

    private static final String TAG = "UploadFileTask";
    /**
     * Pause between retries in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
     */
    private static final long TIMEOUT = 30 * 1000;

    private static final int BUFFER_SIZE = 1024;

    /**
     * Supplies the current file, the attempt counter and iteration over files; this task changes
     * its state through decrementAttempts, setNextItem and next.
     */
    private FTPConnection _params;
    private Context _context;
    /**
     * Failure text returned by postProcessing; it is set to the generic upload error at the start
     * of processing and replaced only when changing the remote directory fails.
     */
    private String _msg = "";
    /**
     * True from the start of processing until postProcessing runs, so callers can see through
     * isExecute that an upload is in progress.
     */
    private boolean _isExecute = false;

    public UploadFileTask(Context context, FTPConnection params) {
        // Progress text handed to the wrapper, chosen by protocol.
        super((context.getString(params.isSFTP() ? R.string.sftp_loading_in_process : R.string.ftp_loading_in_process)));
        _context = context;
        _params = params;
    }

    public boolean isExecute() {
        return _isExecute;
    }

    @Override
    protected Boolean processing() {
        _msg = _context.getString(_params.isSFTP()? R.string.pref_sftp_upload_error : R.string.pref_ftp_upload_error);
        _isExecute = true;
        if (!_params.isSFTP()) {
            do {
                File file = _params.getFile();
                // A null file ends the run with false; files already uploaded and deleted earlier
                // in this run stay deleted.
                if (file == null) {
                    Logger.debug(TAG, "Can't find upload file: %s", file);
                    return false;
                }
                // One client serves all attempts for this file and is disconnected only after the
                // retry loop ends.
                FTPClient ftp = new FTPClient();
                ftp.setControlEncoding("UTF-8");
                boolean sended = false;
                int transfering = 0;
                int replyCode = 0;
                String replyString = null;
                // The counter lives in _params and drops before each try, so with 3 attempts left
                // the loop runs at most three times; transfering only numbers the attempts for the
                // log.
                while (_params.getAttempts() > 0  && !sended ) {
                    _params.decrementAttempts();
                    transfering ++;
                    Logger.debug(TAG, "FTP transfering file " + file.getName() + " ...attempt = " + transfering);
                    // No wait before the first try; each later try waits 30 seconds first.
                    if (!_params.isFirstAttempt())
                        sleep();
                    /*
                        Определяем последний закачанный кусок по размеру удаленного файла на сервере
                        и продолжаем передачу с этой позиции.
                    */
                    try (InputStream in = new FileInputStream(file)) {
                        ftp.connect(_params.getHostName(), _params.getPort());
                        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(_params.getUserName(), _params.getPassword())) {
                            // A rejected greeting or login moves straight to the next attempt; the
                            // finally block still runs.
                            continue;
                        }
                        if (_params.getRemotePath() != null && !_params.getRemotePath().equals("")) {
                            if (!ftp.changeWorkingDirectory(_params.getRemotePath())) {
                                _msg = _context.getString(R.string.ftp_remote_directory_remote) + _params.getRemotePath();
                                // A missing remote directory aborts the whole run at once, with no
                                // further attempts.
                                return false;
                            }
                        }
                        ftp.setFileType(FTP.BINARY_FILE_TYPE);
                        ftp.enterLocalPassiveMode();
                        ftp.setBufferSize(BUFFER_SIZE);

                        // The resume lookup runs only when getNextItem() is false. Example: remote
                        // copy 4000 bytes and local file 10000 bytes gives restart offset 4000
                        // with 4000 local bytes skipped, so storeFile sends the remaining 6000; a
                        // remote size of 10000 or more sets no offset.
                        if (!_params.getNextItem()) {
                            FTPFile ftpFile = null;
                            for (FTPFile item : ftp.listFiles()) {
                                if (item.getName().equals(file.getName()))
                                    ftpFile = item;
                            }
                            // Try to restart
                            if (ftpFile != null) {
                                long size = ftpFile.getSize();
                                if (size < file.length()) {
                                    ftp.setRestartOffset(size);
                                    in.skip(size);
                                    Logger.debug(TAG, "FTP retransfer from position = " + size);
                                }
                                // check last sending
                                _params.resetAttemptsIfNeed(size);
                            }
                        }
                        // Stores under the local file's name in the current working directory.
                        sended = ftp.storeFile(file.getName(), in);
                        replyCode = ftp.getReplyCode();
                        replyString = ftp.getReplyString();

                        if (sended) { // Проверим размеры удаленного и локального файлов
                            FTPFile ftpFile = null;
                            // A failed listing leaves ftpFile null, which makes this attempt count
                            // as failed below.
                            try {
                                for (FTPFile item : ftp.listFiles()) {
                                    if (item.getName().equals(file.getName()))
                                        ftpFile = item;
                                }
                            } catch (IOException e) {
                            }
                            Logger.debug(TAG, "Local file size = " + file.length());
                            // Only an exact byte match counts as success; a remote size of 9999
                            // against a local 10000 clears sended, and the loop retries while
                            // attempts remain.
                            if (ftpFile == null || (ftpFile.getSize() != file.length())){
                                if (ftpFile == null)
                                    Logger.debug(TAG, "ftpFile = null");
                                else
                                    Logger.debug(TAG, "ftpFile size = " + ftpFile.getSize());
                                sended = false;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Logger.error(TAG, "FTP FileNotFoundException", e);
                    } catch (SocketException e) {
                        Logger.error(TAG, "FTP SocketException", e);
                    } catch (IOException e) {
                        Logger.error(TAG, "FTP IOException", e);
                    } catch (IllegalArgumentException e) {
                        Logger.error(TAG, "FTP IllegalArgumentException", e);
                    } finally {
                        // Runs after every attempt, whether it succeeded, failed or threw.
                        _params.setNextItem();
                    }
                }
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                }
                if (!sended) {
                    // Stays null when no reply was received; otherwise the trailing line break of
                    // the server reply is trimmed for the log.
                    String server_error = replyString!=null ? replyString.trim() : replyString;
                    Logger.debug(TAG, "Error upload file %s to server!!! Reply: \"%s\" (code %d)", file.getName(), server_error, replyCode);
                    return false;
                } else {
                    Logger.debug(TAG, "Success upload file " + file.getName() + " to server!!!");
                    // Deleting only after the size check means a later run will not resend a
                    // confirmed file.
                    file.delete(); // ToDo in AsyncTask
                }
            } while (_params.next());
        } else {
            do {
                File file = _params.getFile();
                if (file == null) {
                    Logger.debug(TAG, "Can't find upload file: %s", file);
                    return false;
                }
                boolean sended = false;
                int transfering = 0;
                // Same retry scheme as FTP, but every attempt opens a fresh SFTP session and
                // always sends the whole file.
                while (_params.getAttempts() > 0  && !sended ) {
                    _params.decrementAttempts();
                    transfering ++;
                    Logger.debug(TAG, "FTP transfering file " + file.getName() + " ...attempt = " + transfering);
                    if (!_params.isFirstAttempt())
                        sleep();
                    sended = transferFileSFTP(file);
                }
                if (!sended) {
                    Logger.debug(TAG, "Error upload file %s to server!!!", file.getName());
                    return false;
                } else {
                    Logger.debug(TAG, "Success upload file " + file.getName() + " to server!!!");
                    file.delete();
                }
            } while (_params.next());
        }
        return true;
    }

    @Override
    protected String postProcessing(Boolean result) {
        // Cleared here; a null result is treated as failure.
        _isExecute = false;
        if (result != null && result) {
            return _context.getString(_params.isSFTP() ? R.string.pref_sftp_upload_ok : R.string.pref_ftp_upload_ok);

        } else {
            // Logs the error kept by the wrapper before returning the stored failure message.
            Logger.error(TAG, "Error", getError());
            return _msg;
        }

    }

    private void sleep() {
        try {
            // An interrupt is swallowed, so the retry simply proceeds early.
            Thread.sleep(TIMEOUT);
        } catch (InterruptedException e) {
        }

    }

    private boolean transferFileSFTP(File file) {
        // try-with-resources closes the manager, and the connections it opened, after each
        // attempt.
        try (StandardFileSystemManager manager = new StandardFileSystemManager()) {
            // Initialize
            manager.init();

            // Options for the remote connection
            FileSystemOptions options = new FileSystemOptions();

            // These options are passed only when resolving the remote file, not the local one.
            SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(options, "no");
            SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
            SftpFileSystemConfigBuilder.getInstance().setDisableDetectExecChannel(options, true);

            String remote_folder_addr = _params.getFtpAddress();
            if (!remote_folder_addr.endsWith("/"))
                remote_folder_addr += "/";

            remote_folder_addr += file.getName();
            // Create local file object
            FileObject localFileShow = manager.resolveFile(file.getAbsolutePath());
            FileObject remoteFile = manager.resolveFile(remote_folder_addr, options);

            // SELECT_SELF copies just this one file and replaces the remote content as a whole,
            // with no resume.
            remoteFile.copyFrom(localFileShow, Selectors.SELECT_SELF);

            System.out.println("File upload successful");
            return true;
        } catch (FileSystemException e) {
            Logger.error(TAG, "Error upload file to server!!!", e);
            return false;
        }
    }
}
