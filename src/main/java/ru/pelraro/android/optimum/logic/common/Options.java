package ru.pelraro.android.optimum.logic.common;

import java.io.Serializable;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;

/**
 * Class to access to persistent options.
 *
 */
public class Options implements IOptionsManager, Serializable {
	//-----------------------------------------------
	// КЛЮЧИ ОПЦИЙ
	//-----------------------------------------------
	public static final String CLIENTS_SORT            = "ClientsSort";
	public static final String DOCUMENT_CONTENT_FILTER = "DocumentContentFilter";
	/**
	 * The trailing colon suggests this is a prefix that callers extend with a suffix.
	 */
	public static final String PRINT_COPIES            = "PrintCopies:";
	public static final String SCHEDULE_FILTER         = "ScheduleFilter";
	public static final String SCHEDULES_FILTER        = "SchedulesFilter";
	public static final String NEW_CLIENT_ID           = "NewClientID";
	public static final String ROUTE_BUILDING          = "RouteBuilding";
	public static final String NEW_ROUTE_ID            = "NewRouteID";
	public static final String LAST_PROMOTION_ID       = "LastPromotionId";
	public static final String LAST_DAY_OPENED         = "LastDayOpened";
	public static final String OWN_FIRM_DEFAULT        = "OwnFirmDefault";
	public static final String LAST_PIN_CODE_INSERTED  = "LastPinCodeInserted";
	public static final String LAST_RUN_RECOMMENDED    = "LastRunRecommended";
	public static final String LAST_RUN_SCRIPT_INDEX   = "LastRunScriptIndex";
	public static final String LAST_RUN_SCRIPT_RESULTS = "LastRunScriptResults";

	public static final String CATALOG_VISIBILITY      = "CatalogVisibility";


	/**
	 * The key contains a space; it must be kept exactly as stored.
	 */
	public static final String LAST_UNITLEVEL          = "Last UnitLevel";
	public static final String SORT_LIST               = "SortList";
	public static final String SORT_CHOOSEN            = "SortChoosen";

	/**
	 * Holds the last phone number recorded by DeviceIdentificationUtils.check.
	 */
	public static final String LAST_MSISDN = "last_msisdn";
	public static final String USD_RATE = "CashReport_UsdRate";
	//-----------------------------------------------
	//-----------------------------------------------

	/**
	 * Options class instance. 
	 */
	private static Options _instance;
	
	/**
	 * Singleton instance retrieval method.
	 * 
	 * @return Singleton instance.
	 */
	public static Options getInstance() {
		// Lazy creation is not synchronized; concurrent first calls may create two instances,
		// though all state lives in the database.
		if (_instance == null) {
			_instance = new Options();
		}
		return _instance;
	}

	// IOptionsManager implementation
	@Override
	public boolean isExists(String key) {
		// An option exists when the persistent store holds any OptionValue under the key.
		Object res = PersistentFacade.getInstance().get(OptionValue.class, key);
		return res != null;
	}

	/**
	 * Does nothing, so a stored option can be overwritten but never deleted.
	 */
	@Override
	public void remove(String key) {
		// Removing is not supported
	}

	@Override
	public OptionValue get(String key) {
		// Missing options yield OptionValue.Empty rather than null.
		return this.get(key, OptionValue.Empty);
	}

	@Override // IOptionsManager
	public void set(String key, OptionValue value) {
		PersistentFacade.getInstance().put(value, key);
	}

	/**
	 * Puts integer option to DB.
	 * @param key - option name
	 * @param value - option value 
	 */
	public void set(String key, int value) {
		OptionValue opt = new OptionValue(value);
		PersistentFacade.getInstance().put(opt, key);
	}

	/**
	 * Puts String option to DB.
	 * @param key - option name
	 * @param value - option value 
	 */
	public void set(String key, String value) {
		OptionValue opt = new OptionValue(value);
		PersistentFacade.getInstance().put(opt, key);
	}

	// IOptionsManager impltmntn
	@Override
	public OptionValue get(String key, OptionValue defaultValue) {
		// The default is returned as is, not saved, so a missing option stays missing.
		OptionValue res = PersistentFacade.getInstance().get(OptionValue.class, key);
		if (res == null)
			return defaultValue;
		return res;
	}
	
	/**
	 * Get option value from database by it's name. If value is not found
	 * method returns {@code def} parameter.
	 *
	 * @param key - option name to retrieve its value.
	 * @param def - default option value to return if DB doesn't have its own.
	 *
	 * @return Value for an option, which name was passed in case option exists in DB.
	 * Otherwise method returns {@code def} parameter.
	 */
	public int get(String key, int def) {
		// The default is wrapped in an OptionValue so stored and default values both convert
		// through getInteger.
		OptionValue value = this.get(key, new OptionValue(def));
		return value.getInteger();
	}

	/**
	 * Get option value from database by it's name. If value is not found
	 * method returns {@code def} parameter.
	 *
	 * @param key - option name to retrieve its value.
	 * @param def - default option value to return if DB doesn't have its own.
	 *
	 * @return Value for an option, which name was passed in case option exists in DB.
	 * Otherwise method returns {@code def} parameter.
	 */
	public String get(String key, String def) {
		// A null default is wrapped too, and check relies on a missing option coming back as null
		// here.
		OptionValue value = this.get(key, new OptionValue(def));
		return value.getText();
	}
}
