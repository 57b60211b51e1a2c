/*
 * Downloads and installs app updates sent by the sync server, keeping three files per update in
 * one directory: the package, a .ver file with the version being fetched, and a .ok file written
 * once the received data passes its CRC32 check. checkUpdateFileInfo runs first for each announced
 * file and chooses to skip, resume or restart it. receiveUpdateFile then writes or discards the
 * incoming chunks to match that choice. newerVersionAvailable and isUpdateFilesExists later check
 * for a full set of three files, and installNewVersion hands the package to the system installer.
 */
package ru.pelraro.android.optimum.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.recognition.SkynetUpdateFile;

public class SyncUpdateManager
{
	private static final String INSTALL_APK_FILENAME = "Optimum.apk";
	private static final String INSTALL_APK_EXT      = ".apk";
	private static final String INSTALL_VER_EXT      = ".ver";
	private static final String INSTALL_OK_EXT       = ".ok";

	public static void checkUpdateFileInfo(String updatesDirectory, SyncUpdateFileInfo syncUpdateFileInfo, VersionInfo optimumVersion, VersionInfo optimumCameraVersion)
	{
		String updateFile;
		String updateVersionFile;
		String updateOkFile;

		Logger.info("SyncUpdateManager", "Update file info checking...");
		
		new File(updatesDirectory).mkdirs();
		
		// The base name is the text before the first dot, so "a.b.apk" gives "a". A name with no
		// dot, or one starting with a dot, is kept whole.
		int pos = syncUpdateFileInfo.strFileName.indexOf('.');

		String baseName;
		if (pos > 0)
			baseName = syncUpdateFileInfo.strFileName.substring(0, pos);
		else
			baseName = syncUpdateFileInfo.strFileName;

		updateFile = updatesDirectory + File.separator + syncUpdateFileInfo.strFileName;
		updateVersionFile = updatesDirectory + File.separator + baseName + INSTALL_VER_EXT;
		updateOkFile = updatesDirectory + File.separator + baseName + INSTALL_OK_EXT;

		// The file is marked as ignored before any check, so every early return below leaves it
		// skipped.
		syncUpdateFileInfo.fileMustBeIgnored = true;
		syncUpdateFileInfo.writeToFileName = updateFile;

		syncUpdateFileInfo.existingFileLength = 0;
		syncUpdateFileInfo.existingFileCRC32 = 0;

		Logger.info("SyncUpdateManager", "Filename received: %s", syncUpdateFileInfo.strFileName);

		// Rejects empty names, names with a path separator, and "." or "..", so the joined path
		// cannot point to a subdirectory or the parent.
		if (!isPlainFileName(syncUpdateFileInfo.strFileName))
		{
			Logger.error("SyncUpdateManager", "Invalid update file name");
			return;
		}

		VersionInfo currentVersion = null;
		if (syncUpdateFileInfo.strFileName.equalsIgnoreCase(INSTALL_APK_FILENAME))
		{
			currentVersion = optimumVersion;
		}
		else
		if (syncUpdateFileInfo.strFileName.equalsIgnoreCase("optimumcamera.apk"))
		{
			currentVersion = optimumCameraVersion;
		}
		else
		if(syncUpdateFileInfo.strFileName.equalsIgnoreCase("Skynet.apk"))
		{
			currentVersion = SkynetUpdateFile.getCurrentVersion();
		}
		
		// An unrecognised name does not stop here; it is compared against a default-constructed
		// VersionInfo.
		if (currentVersion == null)
		{
			Logger.error("SyncUpdateManager", "Cannot determine current version");
			currentVersion = new VersionInfo();
		}
		
		Logger.info("SyncUpdateManager", "CurrentVersion = %s", currentVersion.toString());

		VersionInfo serverVersion = VersionInfo.parseVersionInfo(syncUpdateFileInfo.strFileVersion);

		if (serverVersion == null)
		{
			Logger.error("SyncUpdateManager", "Cannot determine update version");
			return;
		}
		
		Logger.info("SyncUpdateManager", "ServerVersion = %s", serverVersion.toString());

		VersionInfo downloadedVersion = VersionInfo.readFromFile(updateVersionFile);

		Logger.info("SyncUpdateManager", "DownloadedVersion = %s", downloadedVersion);

		// Only a server version newer than the installed one is fetched. If .ver already holds
		// that exact version, the download resumes from the existing file's length and CRC. If
		// .ver holds a newer version, the file stays ignored. Otherwise the three files are
		// deleted and the new version is written to .ver. Example: installed 1.2 and server 1.3; a
		// .ver of 1.3 resumes, and a .ver of 1.1 restarts.
		if (serverVersion.compareTo(currentVersion) > 0)
		{
			if (downloadedVersion != null && serverVersion.compareTo(downloadedVersion) <= 0)
			{
				if (serverVersion.equals(downloadedVersion))
				{
					Logger.info("SyncUpdateManager", "Continue downloading");

					File f = new File(syncUpdateFileInfo.writeToFileName);
					syncUpdateFileInfo.existingFileLength = f.length();
					syncUpdateFileInfo.existingFileCRC32 = FileUtils.getFileCRC32(syncUpdateFileInfo.writeToFileName);
					syncUpdateFileInfo.fileMustBeIgnored = false;
				}
			}
			else
			{
				// A failed delete or write returns with the file still ignored, so nothing is
				// written over a stale set.
				if (!FileUtils.deleteFileIfExists(updateOkFile))
					return;

				if (!FileUtils.deleteFileIfExists(updateVersionFile))
					return;

				if (!FileUtils.deleteFileIfExists(updateFile))
					return;
				
				if (!VersionInfo.writeToFile(updateVersionFile, serverVersion))
					return;

				syncUpdateFileInfo.fileMustBeIgnored = false;
			}
		}
	}	

	public static boolean receiveUpdateFile(String updatesDirectory, SyncUpdateFileInfo syncUpdateFileInfo, InputStream is, boolean firstPart, int dataLength, int serverCRC32) throws IOException
	{
		Logger.info("SyncUpdateManager", "Receiving update file from server");
		
		byte[] buffer = new byte[100 * 1024];
		
		if (syncUpdateFileInfo.fileMustBeIgnored)
		{
			Logger.info("SyncUpdateManager", "Received file was ignored");
			
			// Ignored data is still read off the stream, so the next item starts at the right
			// position.
			for (int len = 0, count; len < dataLength; len += count)
			{
				count = is.read(buffer, 0, Math.min(buffer.length, dataLength - len));
				if (count < 0)
					return true;
			}

			return true;
		}

		RandomAccessFile raf = new RandomAccessFile(syncUpdateFileInfo.writeToFileName, "rw");

		try
		{
			// The first part truncates; later parts append at the end of the file, which is also
			// how a resumed download continues.
			if (firstPart)
			{
				raf.setLength(0);
			}
			else
			{
				int length = (int) raf.length();
				raf.seek(length);
			}
			
			for (int len = 0, count; len < dataLength; len += count)
			{
				count = is.read(buffer, 0, Math.min(buffer.length, dataLength - len));
				if (count < 0)
					return false;

				raf.write(buffer, 0, count);
			}
		}
		finally
		{
			raf.close();
		}

		// The CRC32 covers the whole file on disk after this part, not just the bytes just
		// received.
		long localCRC32 = FileUtils.getFileCRC32(syncUpdateFileInfo.writeToFileName);
		if (serverCRC32 == localCRC32)
		{
			Logger.info("SyncUpdateManager", "File received from server - CRC32 is OK");
		}
		else
		{
			Logger.warn("SyncUpdateManager", "File received from server - CRC32 ERROR");
			
			return false;
		}

		int pos = syncUpdateFileInfo.strFileName.indexOf('.');

		String baseName;
		if (pos > 0)
			baseName = syncUpdateFileInfo.strFileName.substring(0, pos);
		else
			baseName = syncUpdateFileInfo.strFileName;

		// The .ok file is rewritten after every part whose CRC matches; newerVersionAvailable
		// requires it.
		return writeOkFile(updatesDirectory, baseName, syncUpdateFileInfo.strFileVersion); 		
	}
	
	public static void installNewVersion(Context context, String installDirectory, String baseName)
	{
		installNewVersion(context, installDirectory, baseName, Intent.FLAG_ACTIVITY_NEW_TASK); 
	}

	public static void installNewVersion(Context context, String installDirectory, String baseName, int flags)
	{
		String updateApkFile = "file:///" + installDirectory + File.separator + baseName + INSTALL_APK_EXT;

		Logger.info("SyncUpdateManager", "Installing %s", updateApkFile);

		Intent intent = new Intent();

		intent.setAction(android.content.Intent.ACTION_VIEW);

		// -1 means no flags are added. The shorter overload passes FLAG_ACTIVITY_NEW_TASK, which
		// startActivity needs when the context is not an Activity.
		if (flags != -1)
			intent.addFlags(flags);

		intent.setDataAndType(Uri.parse(updateApkFile), "application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	public static boolean writeOkFile(String updatesDirectory, String baseName, String strServerVersion)
	{
		VersionInfo serverVersion = VersionInfo.parseVersionInfo(strServerVersion);

		String updateOkFile = updatesDirectory + File.separator + baseName + INSTALL_OK_EXT;
		
		return VersionInfo.writeToFile(updateOkFile, serverVersion);
	}

	
	public static boolean newerVersionAvailable(String installDirectory, VersionInfo optimumVersion, VersionInfo OptimumCameraVersion)
	{
		// The main package is checked first; the camera package is checked only when the main one
		// has no update.
		if (newerVersionAvailable(installDirectory, "Optimum", optimumVersion))
			return true;
		
		return newerVersionAvailable(installDirectory, "optimumcamera", OptimumCameraVersion);
	}
	

	public static boolean newerVersionAvailable(String installDirectory, String baseName, VersionInfo currentVersion)
	{
		ru.pelraro.android.optimum.common.log.Logger.info("SyncUpdateManager", "Check if a newer version available for %s", baseName);
		
		String instalApkFile = installDirectory + File.separator + baseName + INSTALL_APK_EXT;  
		String installVerFile = installDirectory + File.separator + baseName + INSTALL_VER_EXT;
		String updateOkFile = installDirectory + File.separator + baseName + INSTALL_OK_EXT;

		if (!FileUtils.isFileExists(instalApkFile))
			return false;

		if (!FileUtils.isFileExists(installVerFile))
			return false;

		if (!FileUtils.isFileExists(updateOkFile))
			return false;

		VersionInfo downloadedVersion = VersionInfo.readFromFile(installVerFile);

		if (downloadedVersion == null)
			return false;
		
		// With a full file set and a readable .ver, an unknown installed version counts as older.
		if (currentVersion == null)
			return true;

		Logger.info("SyncUpdateManager", "DownloadedVersion = %s", downloadedVersion.toString());
		Logger.info("SyncUpdateManager", "CurrentVersion = %s", currentVersion.toString());

		// The main package uses canUpgradeTo, while other packages need only a strictly greater
		// version.
		if ("Optimum".equals(baseName))
		{
			if (currentVersion.canUpgradeTo(downloadedVersion))
				return true;
		}
		else
		{
			if (currentVersion.compareTo(downloadedVersion) < 0)
				return true;
		}
		
		return false;
	}

	public static boolean isUpdateFilesExists(String installDirectory, String baseName)
	{
		String instalApkFile = installDirectory + File.separator + getInstallApkFilename(baseName);  
		String installVerFile = installDirectory + File.separator + getInstallVerFilename(baseName);
		String updateOkFile = installDirectory + File.separator + getInstallOkFilename(baseName);
		
		
		if (!FileUtils.isFileExists(instalApkFile))
			return false;

		if (!FileUtils.isFileExists(installVerFile))
			return false;

		if (!FileUtils.isFileExists(updateOkFile))
			return false;
		
		return true;
	}

	
	public static VersionInfo getUpdateVersionInfo(String installDirectory, String baseName)
	{
		String installVerFile = installDirectory + File.separator + baseName + INSTALL_VER_EXT;
			
		return VersionInfo.readFromFile(installVerFile);
	}
	
	public static String getInstallApkFilename(String baseName)
	{
		return baseName + INSTALL_APK_EXT;
	}

	public static String getInstallVerFilename(String baseName)
	{
		return baseName + INSTALL_VER_EXT;
	}

	public static String getInstallOkFilename(String baseName)
	{
		return baseName + INSTALL_OK_EXT;
	}	

	private static boolean isPlainFileName(String name)
	{
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}
}
