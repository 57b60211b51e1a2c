/*
 * Holds the state every concrete navigator shares: the target app's package name and a string
 * resource for its display name. Installation checks go through PackageManager. An empty package
 * name marks a navigator that cannot be installed.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

abstract class AbstractNavigator implements Navigator {

    private final String _packageName;

    @StringRes
    private final int _nameResource;

    AbstractNavigator(@NonNull String packageName, @StringRes int nameResource) {
        _packageName = packageName;
        _nameResource = nameResource;
    }

    @Override
    @NonNull
    public String getPackageName() {
        return _packageName;
    }

    @Override
    @NonNull
    public String getName(@NonNull Context context) {
        return context.getString(_nameResource);
    }

    @Override
    public boolean canBeInstalled() {
        // Only an empty package name blocks installation; the check does not look at the device.
        return !getPackageName().isEmpty();
    }

    @Override
    public boolean isInstalled(@NonNull Context context) {
        // getPackageInfo throws NameNotFoundException when no package by that name exists, which
        // maps to false.
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof AbstractNavigator)) {
            return false;
        }

        AbstractNavigator navigator = (AbstractNavigator) object;
        return _nameResource == navigator._nameResource &&
               _packageName.equals(navigator._packageName);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal navigators share a hash code.
        return 31 * _packageName.hashCode() + _nameResource;
    }

}
