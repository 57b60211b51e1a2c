/*
 * Collects diagnostic material on a background thread and packs it into one zip file in external
 * storage. The zip receives matching files from the app files directory, crash and dump files,
 * copies of three databases, .log files from a fixed log directory, a generated device-info text,
 * a preferences copy with extra appended entries and, for one recognition provider, that library's
 * log. Each part is skipped on failure, so the zip holds whatever could be gathered. After a
 * successful zip the collected files are deleted and the zip is announced to the media scanner.
 * postProcessing turns the outcome into a message, and nextTask may start e-mailing the zip.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrodex.optimum.skynet.retail.OSERecognition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.Compress;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.mail.EMailProfile;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SupportFileCreator  extends SettingsAsyncTaskWrapper<Boolean>{

    private static final String SUPPORT_FILE_CREATOR_TAG = "SupportFileCreator";
	private Context _context;
	private String _preferenceName;
	
	/**
	 * Written in processing on the worker thread and read in nextTask, which runs on the main
	 * thread after onPostExecute.
	 */
	private boolean _fileSaved = false;
	private File _zip;
	
	public SupportFileCreator(@NonNull Context context) {
		this(context, null);
	}
	
	/**
	 * A null or empty name is replaced by pref_support_filename formatted with the current
	 * date-time; either way the zip goes into the external storage directory. The preference name
	 * follows the default SharedPreferences file naming, package name plus "_preferences".
	 */
	public SupportFileCreator(@NonNull Context aContext, @Nullable String zipFileName) {
		super(aContext.getString(R.string.pref_support_collectdata_message));
		_context = aContext;
		if (zipFileName == null || zipFileName.isEmpty()) {
			zipFileName = _context.getString(R.string.pref_support_filename, ToString.getFileDateTime(DateUtils.now()));
		}
		_preferenceName = _context.getPackageName() + "_preferences";
		_zip = new File(PathManager.getExternalStorageDirectory(), zipFileName);
	}
	
	@Override
	protected Boolean processing() {
		String SD = PathManager.getExternalStorageDirectory();
		ArrayList<File> fileList = new ArrayList<File>();
		Resources res = _context.getResources();

		// Not recursive: only top-level regular files that pass checkFileName are taken.
		for (File file : _context.getFilesDir().listFiles()){
			if (file.isFile() && checkFileName(file)){
			    fileList.add(file);
			}
		}
		// listFiles returns null for a missing directory, which is then skipped.
		File[] crashFiles = new File(PathManager.getCrashPath(_context)).listFiles();
		if (crashFiles != null) {
			fileList.addAll(Arrays.asList(crashFiles));
		}
		File[] dumpFiles = new File(PathManager.getDumpPath()).listFiles();
		if (dumpFiles != null) {
			fileList.addAll(Arrays.asList(dumpFiles));
		}

		// Each database is copied into external storage under a name taken from resources and is
		// listed only if the copy succeeds, so a missing database is skipped without error.
		File dbCopy = new File(SD, 
		        res.getString(R.string.pref_support_dbfilename));
		String dbPath = PathManager.getDatabasePath(_context);
		if (FileUtils.copyFile(dbPath, dbCopy.getAbsolutePath())){
			fileList.add(dbCopy);
		}
		
		dbCopy = new File(SD, 
                res.getString(R.string.pref_support_gps_dbfilename));
        dbPath = PathManager.getGpsDatabasePath(_context);
        if (FileUtils.copyFile(dbPath, dbCopy.getAbsolutePath())){
            fileList.add(dbCopy);
        }

        dbCopy = new File(SD,
                res.getString(R.string.pref_support_sync_dbfilename));
        dbPath = PathManager.getSyncDatabasePath(_context);
        if (FileUtils.copyFile(dbPath, dbCopy.getAbsolutePath())){
            fileList.add(dbCopy);
        }
		
		
		// Fixed folder under the external storage root; only names ending in ".log" are taken.
		File logDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OptimumPanorams/logs/");		
		if(logDirectory.exists()){
		    File[] files = logDirectory.listFiles();
	        for(File file : files){
	            if(file.getName().endsWith(".log")){
	                fileList.add(file);
	            }
	        }
		}
		
		try {
			File optInfoFile = new File(SD, 
					res.getString(R.string.pref_support_info_filename));
			

			VersionInfo vi = VersionInfo.parseFromContext(_context);
			FileWriter fw = new FileWriter(optInfoFile);
			fw.write(String.format("Version: %s \r\n", vi));
			ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE); 
			fw.write(String.format("Brand: %s \r\n", Build.BRAND));
			fw.write(String.format("Device name: %s \r\n", Build.MODEL));
			// getMemoryClass is the per-application heap limit in megabytes.
			fw.write(String.format("Memory: %s Mb \r\n", String.valueOf(am.getMemoryClass())));
			fw.write(String.format("Android version: %s \r\n", android.os.Build.VERSION.RELEASE));
			fw.close();
			
			fileList.add(optInfoFile);
		}
		catch (IOException e) {
			Logger.error(SUPPORT_FILE_CREATOR_TAG, "OptimumInfoFileGeneration failed", e);
		}
		
		String attr = "";
		String folder = "";
		
		Writer writer = null;
		try {
			String settingsPath = PathManager.getSettingsPath(_context);
			String prefFileName = settingsPath + '/' + _preferenceName + ".xml";
			// The copy sits next to the original with a "_support" suffix. If copying fails, the
			// append-mode writer below still creates the file, but it is not added to the zip
			// list.
			File prefFileCopy = new File(settingsPath, _preferenceName + "_support" + ".xml");
						
			if (FileUtils.copyFile(prefFileName, prefFileCopy.getAbsolutePath())){
				fileList.add(prefFileCopy);
			}
		    
			writer = new BufferedWriter(new FileWriter(prefFileCopy, true));
			SharedPreferences sPref = _context.getSharedPreferences(_preferenceName, Context.MODE_PRIVATE);
			
			// One empty string entry per database index from 1 to dbCount (default 1), named by
			// the protected-mode code plus that index's database suffix; with dbCount 2 it writes
			// two entries, using getDatabaseSuffix(1) and getDatabaseSuffix(2).
			int dbCount = sPref.getInt(_context.getString(R.string.pref_key_database_count), 1);
			for (int i = 1; i < dbCount + 1; i++) {
			    folder = DatabaseController.getDatabaseSuffix(i);
			    attr = _context.getString(R.string.pref_protected_mode_code);
			    
			    writer.append(String.format(Locale.getDefault(), 
			            "<string name=\"%s%s\"></string>", attr, folder));
			}
			
			List<Size> pictureSizes = getSupportedPictureSizes();
	        writer.append(String.format(Locale.getDefault(),
	                "<string name=\"supported_picture_sizes\">%s</string>\n", toString(pictureSizes)));
	        
	        String pictureSizeIdStr = sPref.getString(_context.getString(R.string.pref_photo_size_key), "-1");
	        Size pictureSize = null;
	        try {
	            // The stored preference is an index into the supported-sizes list. The default
	            // "-1" or any out-of-range index throws IndexOutOfBoundsException, and a null list
	            // (no camera) throws NullPointerException; both leave "nothing selected".
	            pictureSize = pictureSizes.get(Integer.valueOf(pictureSizeIdStr));
            } catch (RuntimeException e) {
                // argument may be non-parsable integer
            }
	        
	        String pictureSizeStr = pictureSize != null ?
	                String.format(Locale.getDefault(), "%dx%d", pictureSize.width, pictureSize.height) :
                    "nothing selected";
	        writer.append(String.format(Locale.getDefault(),
	                "<string name=\"selected_picture_size\">%s</string>\n", pictureSizeStr));

			writer.flush();
		}
		catch (Exception e) {
			Logger.error(SUPPORT_FILE_CREATOR_TAG, 
					"Creating preferences file for technical support failed", e);
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {}
			}
		}

		// Only when the agent's recognition-provider attribute equals 2 does the recognition
		// library write its log into external storage; a failure is logged and the file is left
		// out.
		if (Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER) == 2) {
				File logFile = new File(SD, "skynet.log");
				try {
					OSERecognition.setApplicationContext(_context.getApplicationContext());
					OSERecognition.saveLogTo(logFile);
					fileList.add(logFile);
				}
				catch (Exception e) {
					Logger.error(getClass().getSimpleName(), "Error creating Skynet log", e);
				}
		}

		// Everything after this depends only on whether Compress.zip reports success.
		_fileSaved = Compress.zip(fileList, _zip.getAbsolutePath());
		if (_fileSaved) {
			for (File file : fileList) {
				// Names containing ".log.html" are kept. Every other listed file is deleted,
				// including the originals taken from the files, crash, dump and log directories,
				// not just the temporary copies.
				if (!file.getName().contains(".log.html")) {
					file.delete();
				}
			}
			
			// Lets the media provider index the new zip so it shows up outside the app.
			MediaScannerConnection.scanFile(_context, new String[]{_zip.toString()}, null, null);
		}
		
		return _fileSaved;
	}

    @Nullable
    private List<Size> getSupportedPictureSizes() {
	    List<Size> pictureSizes = null;

        Camera camera = DeviceCamera.open();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes == null) {
                pictureSizes = new ArrayList<>();
            }

            camera.release();
        }

        return pictureSizes;
	}

	@NonNull
	private String toString(@Nullable List<Size> pictureSizes) {
        StringBuilder sb = new StringBuilder();

        if (pictureSizes != null) {
            if (!pictureSizes.isEmpty()) {
                for (Size size : pictureSizes) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(String.format(Locale.getDefault(), "%dx%d", size.width, size.height));
                }
            } else {
                sb.append("picture sizes are not detected");
            }
        } else {
            sb.append("camera not found");
        }

	    return sb.toString();
	}

	private boolean checkFileName(File file) {
		// Matches by substring anywhere in the name, so for example "a.xml.bak" also passes.
		return (file.getName().contains(".html") ||
		        file.getName().contains(".crash") ||
		        file.getName().contains(".log") ||
		        file.getName().contains(".xml")) && 

		        // lock files are skipped
		        !file.getName().contains(".lck");
	}

	@Override
	protected String postProcessing(Boolean result) {
		if (result != null && result.booleanValue()) {
			// The File is formatted through its toString, which is its path.
			return String.format(_context.getString(R.string.pref_support_result_ok), _zip);
		}
		else {
			return _context.getString(R.string.pref_support_result_error);
		}
	}

	@Override
	protected void nextTask() {
		if(_fileSaved && EMailProfile.supportEMailSendingEnabled()) {
			String fileName = _zip.getAbsolutePath();
			
			new EMailSendAsyncTask(_context, fileName).execute();
		}
	}
}
