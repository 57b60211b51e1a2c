/*
 * Locates the OptimumSkynet folder under external storage and gets the installed version by
 * parsing the text of res/raw/version inside that folder with VersionInfo.parseVersionInfo.
 */
package ru.pelraro.android.optimum.sync.recognition;

import android.os.Environment;

import java.io.File;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.FileUtils;

public class SkynetUpdateFile {
	public static final String SKYNET_FILENAME = "Skynet.apk";
	public static final String SKYNET_DIRECTORY = "OptimumSkynet";
	private static final String SKYNET_VERSION_FILE = "res"+File.separator+"raw"+File.separator+"version";
	
	public static String getSkynetDirectory(){
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+
		    File.separator+SKYNET_DIRECTORY;
		return dir;
	}
	
	public static VersionInfo getCurrentVersion(){
		// For example, with external storage at /sdcard, the file read is
		// /sdcard/OptimumSkynet/res/raw/version.
		String versionStr = FileUtils.getFileContent(getSkynetDirectory() + File.separator + SKYNET_VERSION_FILE);
		return VersionInfo.parseVersionInfo(versionStr);
	}
}
