/*
 * Finds out whether a newer app version is waiting in the updates folder and, if so, can open the
 * update screen. On every activity creation it calls startUpdateActivity with the check flag set.
 * In that case the screen opens only when the agent attribute demands update files.
 * isNewVersionAvailable first requires storage read and write permission, then compares the
 * current app version and the installed recognition version against the updates path.
 */
package ru.pelraro.android.optimum.core.states;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.UpdateActivity;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class UpdateChecker extends BaseActivityExtension
{
	public static final String TAG = "UpdateChecker";

	@Override
	public void onCreate(BaseActivity activity, Bundle state)
	{
		super.onCreate(activity, state);
		startUpdateActivity(activity, true);
	}

	/**
	 * Returns true whenever a newer version exists, whether or not the screen was started. With
	 * toCheckIsRequired false, the screen opens for any update. With true, it opens only if the
	 * attribute is set, which defaults to false.
	 */
	public static boolean startUpdateActivity(Context context, boolean toCheckIsRequired)
	{
		if (isNewVersionAvailable(context))
		{
			boolean isUpdateRequireAnyway = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_REQUIRE_UPDATE_FILES, false);
			if (toCheckIsRequired && !isUpdateRequireAnyway)
				return true;

			Intent intent = new Intent(context, UpdateActivity.class);
			intent.putExtra("isUpdateRequireAnyway", isUpdateRequireAnyway);
			// The context passed in may not be an activity, and starting an activity from such a
			// context needs NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		return false;
	}


	public static boolean isNewVersionAvailable(Context context)
	{
		// Missing permissions return false instead of raising an error, so callers simply see no
		// update.
		if (!PermissionRequestRunner.arePermissionsGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			Logger.warn(TAG, "Read and write external storage permissions are denied");
			return false;
		}
		try
		{
			VersionInfo currVersion = VersionInfo.parseFromContext(context);
			VersionInfo installedRecognitionVersion = RecognitionPanorama.getVersionInfo(context.getPackageManager());
			return SyncUpdateManager.newerVersionAvailable(PathManager.getUpdatesPath(), currVersion, installedRecognitionVersion);
		}
		catch (SecurityException e)
		{
			// A SecurityException during file access is treated the same as having no update.
			Logger.warn(TAG, "Read and write external storage permissions have been revoked");
			return false;
		}
	}
}
