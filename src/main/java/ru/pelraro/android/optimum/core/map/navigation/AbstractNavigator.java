package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Base for navigators identified by an Android package name and a string resource for the display
 * name; equality uses both.
 */
abstract class AbstractNavigator implements Navigator {

	private final String _packageName;
	private final int _nameResource;

	AbstractNavigator(String packageName, int nameResource) {
		_packageName = packageName;
		_nameResource = nameResource;
	}

	@Override
	public String getPackageName() {
		return _packageName;
	}

	@Override
	public String getName(Context context) {
		return context.getString(_nameResource);
	}

	@Override
	public boolean canBeInstalled() {
		// An empty package name means nothing can be fetched from the market, as with the
		// undefined navigator.
		return !getPackageName().isEmpty();
	}

	@Override
	public boolean isInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// The lookup throws when the package is absent, so reaching the next line means it is
			// installed.
			pm.getPackageInfo(getPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

    @Override
    public boolean equals(Object o) {
	    if (this == o)
			return true;
	    if (!(o instanceof AbstractNavigator))
			return false;

	    AbstractNavigator other = (AbstractNavigator) o;
	    return _nameResource == other._nameResource && _packageName.equals(other._packageName);
    }

	@Override
	public int hashCode() {
		// Kept consistent with equals: both use the package name and the name resource.
		return _packageName.hashCode() * 31 + _nameResource;
	}
}
