package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * A navigation app that can be found by package, shown by name and started with a destination
 * intent.
 */
public interface Navigator {

	/**
	 * Returns package of the application.
	 * {@code android.content.pm.PackageItemInfo.packageName}
	 * <span style='color: red;'><strong>Do Not</strong></span> use for
	 * representation to end-user.
	 */
	String getPackageName();

	String getName(Context context);

	/**
	 * Returns false when the navigator has no package, e.g. the undefined one.
	 */
	boolean canBeInstalled();

	boolean isInstalled(Context context);

	/**
	 * May throw when no intent can be built; callers report the message instead of starting
	 * anything.
	 */
	Intent getIntent(Context context, double latitude, double longitude) throws Exception;
}
