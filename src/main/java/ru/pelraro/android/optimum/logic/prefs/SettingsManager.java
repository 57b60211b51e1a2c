/*
 * Reads and writes the app's user settings in the default SharedPreferences for the stored
 * context. Each key getter turns a string resource into its preference key, and each value getter
 * fetches the preferences and supplies a fallback when the key is absent. Some settings are stored
 * as fixed string tokens and translated here into an InputMethod or a boolean. Numeric settings
 * are stored as strings and parsed with fallbacks. Writes go through an editor and apply(). The
 * navigation settings combine the stored choice with a NavigatorsManager built on each call.
 */
package ru.pelraro.android.optimum.logic.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.navigation.Navigator;
import ru.pelraro.android.optimum.logic.navigation.NavigatorsManager;

public class SettingsManager {
	/**
	 * Passed as the fallback to Convert.toInteger in getMapDistanceRange. It is an instance field
	 * rather than static, so it can only be reached through a SettingsManager object.
	 */
	public final int DEFAULT_MAP_DISTANCE_RANGE = 1250;
	/**
	 * Used both for resource lookups and for locating the default SharedPreferences, so it must
	 * stay valid for as long as this manager is used.
	 */
	private Context _context;

	public SettingsManager(Context context) {
		_context = context;
	}
	
	private String getString(int id) {
		return _context.getString(id);
	}

	/**
	 * Fetched again on every call; this class keeps no reference to the preferences or to any
	 * value read from them.
	 */
	private SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(_context);
	}

	/**
	 * Every key getter returns resource text rather than a literal, so a key is renamed by editing
	 * the string resource, and the readers and writers below follow automatically.
	 */
	public String getInputMethodKey() {
		return getString(R.string.pref_key_input_method);
	}
	
	public String getNumpadTypeKey() {
		return getString(R.string.pref_key_numpad_type);
	}

	/**
	 * The fractional-part setting is keyed by the pref_key_currency_view resource, and that
	 * resource text is the key used below.
	 */
	public String getFractionalPartKey() {
		return getString(R.string.pref_key_currency_view);
	}
	
	public String getAddressVisibilityKey() {
		return getString(R.string.pref_key_docs_show_address);
	}

	public String getMainMenuIconKey() {
		return getString(R.string.pref_key_main_menu);
	}
	
	public String getCountColumnsKey() {
		return getString(R.string.pref_key_use_fixed_columns);
	}
	
	public String getBarcodeButtonKey() {
		return getString(R.string.pref_key_barcode);
	}
	
	public String getCatalogOptimizeKey() {
		return getString(R.string.pref_key_catalog_optimize);
	}

	public String getSavingFilterKey() {
		return getString(R.string.pref_key_save_filters);
	}

	public String getFilterApplyKey() {
		return getString(R.string.pref_key_apply_filter);
	}

	public String getInheritFiltersKey() {
		return getString(R.string.pref_key_inherit_filters);
	}

	public String getAutoSaveKey() {
		return getString(R.string.pref_key_auto_save);
	}
	
	public String getPhotoSizeKey() {
		return getString(R.string.pref_photo_size_key);
	}
	
	public String getActiveCalendarKey() {
		return getString(R.string.pref_calendar_key);
	}
	
	public String getBarcodeScannerTypeKey() {
		return getString(R.string.pref_barcode_scanner_type_key);
	}
	
	public String getBarcodeScannerConnectionKey() {
		return getString(R.string.pref_barcode_scanner_connection_params_key);
	}
	
	public String getPrinterTypeKey() {
		return getString(R.string.pref_printer_type_key);
	}
	
	public String getPrinterConnectionKey() {
		return getString(R.string.pref_printer_connection_type_key);
	}
	
	public String getPrinterAddressBluetoothKey() {
		return getString(R.string.pref_printer_address_bluetooth_key);
	}
	
	public String getPriceTagPrinterAddressBluetoothKey() {
		return getString(R.string.pref_price_tag_printer_address_bluetooth_key);
	}
	
	public String getPrinterAddressWifiKey() {
		return getString(R.string.pref_printer_address_wifi_key);
	}
	
	/**
	 * Backed by the pref_printer_connection_insecure_key resource, which isPrinterSecurity reads
	 * as a boolean that defaults to true.
	 */
	public String getPrinterSecurityKey() {
		return getString(R.string.pref_printer_connection_insecure_key);
	}
	
	public String getPrinterQualityKey() {
		return getString(R.string.pref_printer_quality_key);
	}
	
	public String getPrinterPaperTypeKey() {
		return getString(R.string.pref_printer_paper_type_key);
	}
	
	public String getPrinterCodepageKey() {
		return getString(R.string.pref_printer_codepage_key);
	}
	
	public String getPrinterIntervalKey() {
		return getString(R.string.pref_printer_interval_key);
	}
	
	public String getFiscalPrinterTypeKey() {
		return getString(R.string.pref_fiscal_type_key);
	}
	
	public String getFiscalPrinterConnectionKey() {
		return getString(R.string.pref_fiscal_connection_type_key);
	}
	
	public String getFiscalPrinterAddressBluetoothKey() {
		return getString(R.string.pref_fiscal_address_bluetooth_key);
	}
	
	public String getFiscalPrinterAddressWifiKey() {
		return getString(R.string.pref_fiscal_address_wifi_key);
	}
	
	public String getMapDistanceRangeKey() {
		return getString(R.string.pref_key_distant_range);
	}
	
	public String getRawGPSKey() {
		return getString(R.string.pref_rawgps_key);
	}

	/**
	 * Maps a stored token to an enum value; a missing key or an unrecognised token returns def
	 * unchanged. For example, "pref_keyboard_numpad" gives Numpad, and "abc" gives def.
	 */
	public InputMethod getInputMethod(InputMethod def) {
		InputMethod result = def;
		String value = getSharedPreferences().getString(getInputMethodKey(), null);

		if (value != null) {
			if (value.equals("pref_keyboard_one_line")) {
				result = InputMethod.Keyboard;
			} else if (value.equals("pref_keyboard_two_line")) {
				result = InputMethod.ExtendedKeyboard;
			} else if (value.equals("pref_keyboard_numpad")) {
				result = InputMethod.Numpad;
			}
		}

		return result;
	}

	/**
	 * Writes the token that getInputMethod recognises for each constant, so a round trip returns
	 * the same value. A constant not listed writes nothing, and a null method throws
	 * NullPointerException at the switch.
	 */
	public void setInputMethod(InputMethod method) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		switch (method) {
		case Keyboard:
			editor.putString(getInputMethodKey(), "pref_keyboard_one_line");
			break;
		case ExtendedKeyboard:
			editor.putString(getInputMethodKey(), "pref_keyboard_two_line");
			break;
		case Numpad:
			editor.putString(getInputMethodKey(), "pref_keyboard_numpad");
			break;
		default:
			break;
		}
		
		editor.apply();
	}
	
	public boolean isCalculatorNumpad() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getNumpadTypeKey(), false);
	}
	
	public void setCalculatorNumpad(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		editor.putBoolean(getNumpadTypeKey(), value);
		editor.apply();
	}
	
	public boolean isFractionalPartVisibile() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getFractionalPartKey(), true);
	}
	
	public void setFractionalPartVisibile(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		editor.putBoolean(getFractionalPartKey(), value);
		editor.apply();
	}
	
	public boolean isAddressVisibile() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getAddressVisibilityKey(), true);
	}
	
	public void setAddressVisibile(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		editor.putBoolean(getAddressVisibilityKey(), value);
		editor.apply();
	}
	
	/**
	 * True only for the exact token "pref_main_menu_left"; an absent key or any other text,
	 * including "pref_main_menu_top", means false.
	 */
	public boolean isMainMenuIconsOnLeft() {
		SharedPreferences pref = getSharedPreferences();
		String value = pref.getString(getMainMenuIconKey(), null);
		return value != null && value.equals("pref_main_menu_left");
	}
	
	/**
	 * Always writes one of the two tokens rather than removing the key, so the setting is explicit
	 * after the first call.
	 */
	public void setMainMenuIconsOnLeft(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		
		if (value) {
			editor.putString(getMainMenuIconKey(), "pref_main_menu_left");
		}
		else {
			editor.putString(getMainMenuIconKey(), "pref_main_menu_top");			
		}
		editor.apply();
	}
	
	/**
	 * The column count is stored as a string, so it is converted with 1 as the fallback argument
	 * passed to Convert.toInteger.
	 */
	public int getCountColumns() {
		SharedPreferences pref = getSharedPreferences();
		return Convert.toInteger(pref.getString(getCountColumnsKey(), null), 1);
	}
	
	public boolean isBarcodeButtonVisible() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getBarcodeButtonKey(), true);
	}
	
	/**
	 * True only when the stored text equals "pref_catalog_optimize"; there is no setter for this
	 * value in this class.
	 */
	public boolean isCatalogOptimized() {
		SharedPreferences pref = getSharedPreferences();
		String value = pref.getString(getCatalogOptimizeKey(), null);
		return value != null && value.equals("pref_catalog_optimize");
	}

	public boolean isDocumentFilterSaving() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getSavingFilterKey(), true);
	}

	public void setDocumentFilterSaving(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();

		editor.putBoolean(getSavingFilterKey(), value);
		editor.apply();
	}

	/**
	 * True only for the token "pref_apply_filter_button"; the setter writes
	 * "pref_apply_filter_close" for false, and an absent key also reads as false.
	 */
	public boolean isFilterApplyConfirm() {
		SharedPreferences pref = getSharedPreferences();
		String value = pref.getString(getFilterApplyKey(), null);
		return value != null && value.equals("pref_apply_filter_button");
	}

	public void setFilterApplyConfirm(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();

		if (value) {
			editor.putString(getFilterApplyKey(), "pref_apply_filter_button");
		}
		else {
			editor.putString(getFilterApplyKey(), "pref_apply_filter_close");
		}
		editor.apply();
	}

	public boolean isInheritFilters() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(getInheritFiltersKey(), true);
	}

	/**
	 * An absent key falls back to the string "60", which gives 60. Stored text that fails to parse
	 * leaves result at its initial 0, so "abc" gives 0, not 60.
	 */
	public int getAutoSavePeriod() {
		SharedPreferences pref = getSharedPreferences();
		int result = 0;

		try {
			result = Integer.parseInt(pref.getString(getAutoSaveKey(), "60"));
		} catch (NumberFormatException e) {
		}

		return result;
	}

	/**
	 * An absent key or an empty string gives 0, and so does text that is not an integer. For
	 * example, "2" gives 2 and "big" gives 0.
	 */
	public int getPhotoSizeIndex() {
		SharedPreferences pref = getSharedPreferences();
		String val = pref.getString(getPhotoSizeKey(), "");
		if (val != null && !val.isEmpty()) {
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/**
	 * -1 is the fallback for an absent key, an empty string or unparseable text, so callers can
	 * test for -1 to mean no calendar chosen.
	 */
	public int getActiveCalendarId() {
		SharedPreferences pref = getSharedPreferences();
		String val = pref.getString(getActiveCalendarKey(), "-1");
		if (val != null && !val.isEmpty()) {
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}
	
	/**
	 * These raw getters return the stored text as-is, or null when the key was never set.
	 * Interpretation and null handling are left to the caller.
	 */
	public String getBarcodeScannerType() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getBarcodeScannerTypeKey(), null);
	}
	
	public String getBarcodeScannerConnection() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getBarcodeScannerConnectionKey(), null);
	}
	
	public String getPrinterType() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterTypeKey(), null);
	}
	
	public String getPrinterConnection() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterConnectionKey(), null);
	}
	
	public String getPrinterAddressBluetooth() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterAddressBluetoothKey(), null);
	}
	
	public String getPriceTagPrinterAddressBluetooth() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPriceTagPrinterAddressBluetoothKey(), null);
	}
	
	public String getPrinterAddressWifi() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterAddressWifiKey(), null);
	}
	
	public String getFiscalPrinterConnection() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getFiscalPrinterConnectionKey(), null);
	}
	
	public String getFiscalPrinterAddressBluetooth() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getFiscalPrinterAddressBluetoothKey(), null);
	}
	
	public String getFiscalPrinterAddressWifi() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getFiscalPrinterAddressWifiKey(), null);
	}

	/**
	 * Same edit-put-apply sequence as the other setters, written as one chained expression.
	 */
	public void setPrinterAddressWifi(final String address) {
		getSharedPreferences().edit().putString(getPrinterAddressWifiKey(), address).apply();
	}
	
	public void setPrinterAddressBluetooth(final String address) {
		getSharedPreferences().edit().putString(getPrinterAddressBluetoothKey(), address).apply();
	}

	public boolean isPrinterSecurity() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getBoolean(getPrinterSecurityKey(), true);
	}
	
	
	public String getPrinterQuality() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterQualityKey(), null);
	}
	
	public String getPrinterPaperType() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterPaperTypeKey(), null);
	}
	
	public String getPrinterCodepage() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterCodepageKey(), null);
	}
	
	public String getPrinterInterval() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(getPrinterIntervalKey(), null);
	}
	
	/**
	 * Stored as a string and converted with DEFAULT_MAP_DISTANCE_RANGE as the fallback argument
	 * passed to Convert.toInteger.
	 */
	public int getMapDistanceRange() {
		SharedPreferences pref = getSharedPreferences();
		return Convert.toInteger(pref.getString(getMapDistanceRangeKey(), null), DEFAULT_MAP_DISTANCE_RANGE);
	}

	/**
	 * Defaults to false, so raw GPS stays off until the setting is written.
	 */
	public boolean isRawGPSEnabled() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getBoolean(getRawGPSKey(), false);
	}

	/**
	 * Resolves the chosen navigator first, so an absent or empty setting checks the default
	 * navigator. A new NavigatorsManager is built here and another one inside
	 * getNavigationApplication.
	 */
	public boolean isNavigationEnabled() {
		Navigator navigator = getNavigationApplication();
		NavigatorsManager nm = new NavigatorsManager(_context);

		return nm.isNavigationEnabledFor(navigator);
	}

	public String getNavigationApplicationKey() {
		return getString(R.string.pref_navigation_application_key);
	}

	/**
	 * An absent or empty value selects nm.getDefaultNavigator(). Any other value is parsed as the
	 * navigator id, so "3" gives nm.getNavigator(3). Non-numeric text throws NumberFormatException
	 * out of this method and out of isNavigationEnabled.
	 */
	public Navigator getNavigationApplication() {
		NavigatorsManager nm = new NavigatorsManager(_context);
		SharedPreferences pref = getSharedPreferences();

		String defaultVal = "";
		String value = pref.getString(getNavigationApplicationKey(), defaultVal);

		if (value.isEmpty()) return nm.getDefaultNavigator();
		return nm.getNavigator(Integer.valueOf(value));
	}

	public String getCameraApplicationKey() {
		return getString(R.string.pref_camera_application_key);
	}

	/**
	 * An absent key falls back to "0", which gives true; any other integer gives false. Unlike the
	 * getters above, unparseable text is not caught here, so a NumberFormatException reaches the
	 * caller.
	 */
	public boolean isOptimumCamera() {
		SharedPreferences pref = getSharedPreferences();
		int value = Integer.parseInt(pref.getString(getCameraApplicationKey(), "0"));

		return value == 0;
	}

}
