package ru.pelraro.android.optimum.sync.recognition;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import ru.pelraro.android.optimum.common.VersionInfo;

/**
 * Share information about recognition application.
 *
 */
public class RecognitionPanorama
{
	/**
	 * The package and activity names must match the installed camera app, or getComponentName will
	 * point at nothing.
	 */
	public static final String PANORAMA_PACKAGE_NAME = "ru.pelraro.android.panoramcamera";
	public static final String PANORAMA_ACTIVITY_NAME = "ru.pelraro.android.panoramcamera.ui.activity.CameraScreenActivity";
	
	public static final String UPDATE_FILENAME = "optimumcamera";
	/**
	 * The update file name is the base file name plus ".apk", giving "optimumcamera.apk".
	 */
	public static final String UPDATE_APK_NAME = UPDATE_FILENAME + ".apk";
	
	// Intents
	public static final String ACTION_PHOTO_CAPTURED = "ru.pelraro.android.ACTION_PHOTO_CAPTURED";
	
	public static ComponentName getComponentName()
	{
		return new ComponentName(PANORAMA_PACKAGE_NAME, PANORAMA_ACTIVITY_NAME);
	}
	
	/**
	 * Panorama Camera input intent extras keys.
	 */
	public static final String EXTRA_RESULT_PATHS   = "ru.pelraro.android.STRINGLIST_PHOTOS_PATHS";
	/**
	 * The keys below form a shared contract with the camera app, so changing a value breaks that
	 * exchange.
	 */
	public static final String EXTRA_USER_ID        = "ru.pelraro.android.STRING_USER_ID";
	public static final String EXTRA_TARGET_PACKAGE_NAME = "ru.pelraro.android.STRING_TARGET_PACKAGE_NAME";
	public static final String EXTRA_TARGET_ACTIVITY_NAME = "ru.pelraro.android.STRING_TARGET_ACTIVITY_NAME";
	public static final String EXTRA_TARGET_PATH_EXTRA_NAME = "ru.pelraro.android.STRING_TARGET_PATH_EXTRA_NAME";   // name of extra in calling intent for store photos paths
	public static final String EXTRA_TARGET_APP_VERSION = "ru.pelraro.android.STRING_TARGET_APP_VERSION";    // version of calling app
	public static final String EXTRA_COMPOSITING_RESOLUTION = "ru.pelraro.android.FLOAT_COMPOSITING_RESOLUTION";
	public static final String EXTRA_OPEN_TARGET_ACTIVITY_AFTER_ONE_PHOTO = "ru.pelraro.android.BOOL_OPEN_TARGET_ACTIVITY_AFTER_ONE_PHOTO";
	public static final String EXTRA_UI_MODE_MASK = "ru.pelraro.android.INT_UI_MODE_MASK";

	// this data will be returned by ACTION_PHOTO_CAPTURED Intent as Intent.getDataString().
	public static final String DATA_PHOTO_PATH = "Filename";

	/**
	 * Get version info of photo recognition application, or null if it is not installed.
	 */
	public static VersionInfo getVersionInfo(PackageManager pm)
	{
		try {
			// Flags 0 asks for basic package info only, which is enough to get versionName.
			PackageInfo pi = pm.getPackageInfo(PANORAMA_PACKAGE_NAME, 0);
			return VersionInfo.parseVersionInfo(pi.versionName);
		} catch (NameNotFoundException ex) {
			// A missing package is reported as null, so callers must check for null before using
			// the version.
			return null;
		}
	}
}
