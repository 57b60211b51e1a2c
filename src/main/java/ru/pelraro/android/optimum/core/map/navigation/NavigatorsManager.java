package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public class NavigatorsManager {

	private static final HashList<Navigator> _navigators;

	static {
		// The add order fixes the indexes stored in preferences and shown in the names list, so
		// reordering changes what saved values select.
		HashList<Navigator> navigators = new HashList<>();
		navigators.add(new UndefinedNavigator());
		navigators.add(new YandexNavigator());
		navigators.add(new NavitelNavigator());
		navigators.add(new WazeNavigator());
		navigators.add(new GoogleNavigator());
		navigators.add(new OsmAndNavigator());
		_navigators = navigators;
	}


	private Context _context;

	public NavigatorsManager(Context context) {
		_context = context;
	}

	public boolean isNavigationEnabled() {
		return isNavigationEnabledFor(getNavigationApplication());
	}

	public Navigator getNavigationApplication() {
		String selectedNavigationValue = PreferenceManager
				.getDefaultSharedPreferences(_context)
				.getString(new SettingsManager(_context).getNavigationApplicationKey(), "");

		// The saved value is an index into the list; a non-numeric value throws
		// NumberFormatException and an out-of-range one throws IndexOutOfBoundsException.
		return selectedNavigationValue.isEmpty() ? getDefaultNavigator()
												 : getNavigator(Integer.valueOf(selectedNavigationValue));
	}


	// Start navigator.
	public void startNavigator(double latitude, double longitude, ResultListener resultListener) {
		startNavigator(getNavigationApplication(), latitude, longitude, resultListener);
	}

	private void startNavigator(Navigator navigator, double latitude, double longitude,
		ResultListener resultListener) {
		// Checked first so the listener hears about a missing app rather than a failed intent.
		if (!navigator.isInstalled(_context)) {
			if (resultListener != null)
				resultListener.onApplicationNotExist(navigator);
			return;
		}

		Intent intent;
		try {
			intent = navigator.getIntent(_context, latitude, longitude);
		} catch (Exception e) {
			if (resultListener != null)
				resultListener.onError(e.getMessage());
			return;
		}

		// Guards startActivity, which would throw if no activity can handle the intent.
		if (intent.resolveActivity(_context.getPackageManager()) == null) {
			if (resultListener != null)
				resultListener.onError(_context.getString(
						R.string.resolve_navigation_intent_error));
			return;
		}

		_context.startActivity(intent);
		if (resultListener != null)
			resultListener.onSuccess();
	}

	public void installNavigator() {
		Navigator navigator = getNavigationApplication();

		// The undefined navigator has no package to look up in the market.
		if (!navigator.canBeInstalled())
			return;

		installNavigator(navigator);
	}

	private void installNavigator(Navigator navigator) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(
				Uri.parse("market://details?id=" + navigator.getPackageName()));
		_context.startActivity(marketIntent);
	}


	/*
	 * Helpers methods
	 */
	public String[] getNavigatorsNames() {
		int size = _navigators.size();
		String[] result = new String[size];
		for (int i = 0; i < size; i++)
			result[i] = _navigators.get(i).getName(_context);
		return result;
	}

	public Navigator getNavigator(int index) {
		return _navigators.get(index);
	}

	public Navigator getDefaultNavigator() {
		// With navigation switched on but no app chosen, Yandex is the default; otherwise
		// navigation stays off.
		Class<? extends Navigator> defaultNavigatorClass = PreferenceManager
				.getDefaultSharedPreferences(_context)
				.getBoolean("pref_navigation_enabled_key", false)
				? YandexNavigator.class : UndefinedNavigator.class;

		return _navigators.get(defaultNavigatorClass);
	}

	public int getDefaultIndex() {
		return _navigators.indexOf(getDefaultNavigator());
	}

	public boolean isNavigationEnabledFor(Navigator navigator) {
		// Compares exact class, so only the undefined navigator turns navigation off.
		return navigator.getClass() != UndefinedNavigator.class;
	}


	public interface ResultListener {
		void onSuccess();

		void onError(String errorMessage);

		void onApplicationNotExist(Navigator navigator);
	}
}
