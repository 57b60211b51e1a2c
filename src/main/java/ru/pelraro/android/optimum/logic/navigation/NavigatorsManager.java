/*
 * Chooses and launches the navigation app for a coordinate, and supports the settings screen that
 * picks it. One static registry holds one instance of each navigator in a fixed order, so an index
 * from getNavigatorsNames matches getNavigator and getDefaultIndex. startNavigator reads the
 * chosen navigator from SettingsManager, checks installation, builds the intent, verifies an
 * activity can take it and starts it. It reports the outcome through an optional ResultListener.
 * installNavigator opens the store page of the chosen app.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class NavigatorsManager {

    /**
     * Shared by all manager instances. The order of the add calls below defines the indexes shown
     * to the user, with the undefined entry at index 0.
     */
    private static final HashList<Navigator> _navigators = new HashList<>();

    static {
        _navigators.add(new UndefinedNavigator());
        _navigators.add(new YandexNavigator());
        _navigators.add(new NavitelNavigator());
        _navigators.add(new WazeNavigator());
        _navigators.add(new GoogleNavigator());
        _navigators.add(new OsmAndNavigator());
    }

    private Context _context;

    public NavigatorsManager(@NonNull Context context) {
        _context = context;
    }

    public void startNavigator(double latitude, double longitude, @Nullable ResultListener listener) {
        SettingsManager settings = new SettingsManager(_context);
        Navigator navigator = settings.getNavigationApplication();
        startNavigator(navigator, latitude, longitude, listener);
    }

    /**
     * Steps stop at the first failure, and at most one listener callback is made.
     * onApplicationNotExist fires when the package is missing, onError when building or resolving
     * the intent fails, onSuccess after the activity starts. A null listener just skips the
     * callbacks.
     */
    private void startNavigator(@NonNull Navigator navigator, double latitude, double longitude, @Nullable ResultListener listener) {
        if (!navigator.isInstalled(_context)) {
            if (listener != null) {
                listener.onApplicationNotExist(navigator);
            }

            return;
        }

        Intent intent;

        try {
            intent = navigator.getIntent(_context, latitude, longitude);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }

            return;
        }

        // Checking resolution first avoids the exception startActivity would throw when no
        // activity matches the intent.
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(_context.getString(R.string.resolve_navigation_intent_error));
            }

            return;
        }

        _context.startActivity(intent);

        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void installNavigator() {
        SettingsManager settings = new SettingsManager(_context);
        Navigator navigator = settings.getNavigationApplication();

        // Navigators with an empty package name, such as the undefined entry, have nothing to
        // install, so the call does nothing.
        if (!navigator.canBeInstalled()) {
            return;
        }

        installNavigator(navigator);
    }

    private void installNavigator(@NonNull Navigator navigator) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + navigator.getPackageName()));
        _context.startActivity(i);
    }

    public String[] getNavigatorsNames() {
        int size = _navigators.size();
        String[] values = new String[size];

        for (int i = 0; i < size; i++) {
            Navigator navigator = _navigators.get(i);
            values[i] = navigator.getName(_context);
        }

        return values;
    }

    public Navigator getNavigator(int index) { return _navigators.get(index); }

    @NonNull
    public Navigator getDefaultNavigator() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        Class<? extends Navigator> clazz;

        if (preferences.getBoolean("pref_navigation_enabled_key", false)) {
            clazz = YandexNavigator.class;
        } else {
            clazz = UndefinedNavigator.class;
        }

        return _navigators.get(clazz);
    }

    public int getDefaultIndex() { return _navigators.indexOf(getDefaultNavigator()); }

    /**
     * Navigation counts as enabled for every navigator except the undefined one, judged by exact
     * class.
     */
    public boolean isNavigationEnabledFor(@NonNull Navigator navigator) { return navigator.getClass() != UndefinedNavigator.class; }

    public interface ResultListener {

        void onSuccess();

        void onError(@Nullable String errorMessage);

        void onApplicationNotExist(@NonNull Navigator navigator);

    }

}
