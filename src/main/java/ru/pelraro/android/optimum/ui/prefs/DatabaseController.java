/*
 * Keeps a registry of up to nine local databases and each one's settings in the application's
 * shared preferences. Each DatabasePrefs reads and writes keys built from a resource key string
 * plus a suffix from its ID, so database 1 uses the bare keys and database 3 appends "3". init
 * must run before the static lookups, because it fills the shared _databases list from the
 * per-database "used" flags, or from a legacy database count when no flag is set. The active
 * database ID is stored as its own preference and looked up in that list. Adding, switching and
 * deleting update both the list and the preferences.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.sync.NetworkAddress;
import ru.pelraro.android.optimum.sync.NetworkAddresses;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DatabaseController {
	
	/**
	 * Handle for one database slot, identified only by its ID. It caches no settings and goes to
	 * shared preferences on every get or set, so two handles with the same ID see the same values.
	 */
	public static class DatabasePrefs {
		private int _databaseID;
		private String _suffix;
		
		private DatabasePrefs(int databaseID) {
			_databaseID = databaseID;
			// The suffix is computed once, and every key, file name and folder below appends it;
			// e.g. ID 2 gives suffix "2" and file name "optimum2.db3", while ID 1 gives "" and
			// "optimum.db3".
			_suffix = getDatabaseSuffix(_databaseID);
		}
		
		public int getDatabaseID() {
			return _databaseID;
		}
		
		public String getDatabaseName() {
			String key = OptimumApplication.app().getString(R.string.pref_key_database_name);
			String name = DatabaseController.getStringPreference(key + _suffix, null);
			// With no stored name, the file base plus suffix is shown, e.g. "optimum" for ID 1 and
			// "optimum4" for ID 4.
			if (name == null)
				name = DATABASE_FILENAME_BASE + _suffix;
			return name; 
		}
		
		public void setDatabaseName(String name) {
			String key = OptimumApplication.app().getString(R.string.pref_key_database_name);
			DatabaseController.setStringPreference(key + _suffix, name);
		}
		
		public void clearDatabaseName() {
			String key = OptimumApplication.app().getString(R.string.pref_key_database_name);
			DatabaseController.removePreference(key + _suffix);
		}
		
		public String getDatabaseFileName() {
			return DATABASE_FILENAME_BASE + _suffix + DATABASE_FILENAME_EXT;
		}
		
		public boolean isActive() {
			// Reads the active ID from preferences on every call, so the result follows
			// setActiveDatabase without refreshing this handle.
			int activeID = DatabaseController.getActiveDatabase().getDatabaseID();
			return _databaseID == activeID;
		}
		
		public String getAttachmentsPath() {
			// Database 1 keeps its folders directly under /optimum, while any other ID gets its
			// own subfolder named from the file base and suffix, e.g. ID 3 gives
			// /optimum/optimum3/attachments; the images, fonts and event file paths below follow
			// the same rule.
			return _databaseID == 1 ? "/optimum/attachments" : 
				"/optimum/" + DATABASE_FILENAME_BASE + _suffix + "/attachments";
		}
		
		public String getImagesPath() {
			return _databaseID == 1 ? "/optimum/images" : 
				"/optimum/" + DATABASE_FILENAME_BASE + _suffix + "/images";
		}
		
		public String getFontPath() {
			return _databaseID == 1 ? "/optimum/fonts" : 
				"/optimum/" + DATABASE_FILENAME_BASE + _suffix + "/fonts";
		}
		
		public String getEventsFilesPath() {
			return _databaseID == 1 ? "/optimum/eventfiles" : 
				"/optimum/" + DATABASE_FILENAME_BASE + _suffix + "/eventfiles";
		}
		
		public boolean isUsed() {
			String key = OptimumApplication.app().getString(R.string.pref_key_database_used);
			return DatabaseController.getBooleanPreference(key + _suffix, false);
		}
		
		public ArrayList<NetworkAddress> getAvailableNetworkAddresses(boolean isHighSpeedConnection)
		{
			// Local addresses are requested when this database has VPN enabled or the caller
			// reports a high-speed connection.
			return getNetworkAddresses(isVPNEnabled() || isHighSpeedConnection);
		}
		
		public ArrayList<NetworkAddress> getNetworkAddresses() {
			// Passes null rather than true or false, so NetworkAddresses.parseAddressesString
			// makes the local-address choice.
			return getNetworkAddresses(null);
		}
		
		private ArrayList<NetworkAddress> getNetworkAddresses(Boolean tryLocalAddresses) {
			String key = OptimumApplication.app().getString(R.string.pref_key_server_addresses);
			// An unset address preference is parsed as an empty string.
			return NetworkAddresses.parseAddressesString(
					DatabaseController.getStringPreference(key + _suffix, ""),
					tryLocalAddresses);
		}

		
		public int getNetworkTimeout() {
			String key = OptimumApplication.app().getString(R.string.pref_key_sync_timeout);
			String defValue = OptimumApplication.app().getString(R.string.pref_key_sync_timeout_default);
			// The timeout is stored as a string, so both the stored value and the resource default
			// go through Convert.toInteger; setNetworkTimeout writes it back with
			// Integer.toString.
			return Convert.toInteger(DatabaseController.getStringPreference(key + _suffix, defValue));
		}
		
		public boolean isSSLEnabled() {
			String key = OptimumApplication.app().getString(R.string.pref_sync_use_ssl_key);
			return DatabaseController.getBooleanPreference(key + _suffix, false);
		}
		
		public boolean isVPNEnabled() {
			String key = OptimumApplication.app().getString(R.string.pref_key_vpn_using);
			return DatabaseController.getBooleanPreference(key + _suffix, false);
		}
		
		public String getProtectedModeCode() {
			String key = OptimumApplication.app().getString(R.string.pref_protected_mode_code);
			return DatabaseController.getStringPreference(key + _suffix, "");
		}
		
		public void setUsed(boolean used) {
			String key = OptimumApplication.app().getString(R.string.pref_key_database_used);
			DatabaseController.setBooleanPreference(key + _suffix, used);
			// Releasing a slot also removes its name and resets addresses, timeout (300), SSL, VPN
			// and access code, so a slot that addNewDataBase reuses later starts from these
			// defaults.
			if (!used) {
				clearDatabaseName();
				setNetworkAddresses("");
				setNetworkTimeout(DEFAULT_NETWORK_TIMEOUT);
				setSSLEnabled(false);
				setVPNEnabled(false);
				setAccessCode("");
			}
		}

		public void setNetworkAddresses(String addresses) {
			String key = OptimumApplication.app().getString(R.string.pref_key_server_addresses);
			DatabaseController.setStringPreference(key + _suffix, addresses);
		}
		
		public void setNetworkTimeout(int timeout) {
			String key = OptimumApplication.app().getString(R.string.pref_key_sync_timeout);
			DatabaseController.setStringPreference(key + _suffix, Integer.toString(timeout));
		}
		
		public void setSSLEnabled(boolean ssl) {
			String key = OptimumApplication.app().getString(R.string.pref_sync_use_ssl_key);
			DatabaseController.setBooleanPreference(key + _suffix, ssl);
		}
		
		public void setVPNEnabled(boolean vpn) {
			String key = OptimumApplication.app().getString(R.string.pref_key_vpn_using);
			DatabaseController.setBooleanPreference(key + _suffix, vpn);
		}
		
		public void setAccessCode(String code) {
			String key = OptimumApplication.app().getString(R.string.pref_protected_mode_code);
			DatabaseController.setStringPreference(key + _suffix, code);
		}
		
		@Override 
		public boolean equals(Object o) {
			boolean result = false;
			// Equality depends only on the database ID, not on the instance.
			if (o instanceof DatabasePrefs) {
				DatabasePrefs other = (DatabasePrefs) o;
				if (_databaseID == other._databaseID) {
					result = true;
				}
			}
			return result;
		}
		
	}

	private static final int DEFAULT_NETWORK_TIMEOUT = 300;

	/**
	 * Maximum number of databases.
	 * We use single digits for database numbers
	 */
	public static final int MAX_DATABASES_COUNT = 9;
    
	/**
	 * Registered databases in the order getDatabaseAt exposes them: init adds IDs in ascending
	 * order, and addNewDataBase appends at the end. The list is null until init runs.
	 */
	private static ArrayList<DatabasePrefs> _databases = null;

	/**
	 * Base and extension combine with the ID suffix into database file names and per-database
	 * folder names.
	 */
	private static String DATABASE_FILENAME_BASE =  "optimum"; 
	private static String DATABASE_FILENAME_EXT = ".db3";

	/**
	 * Load databases registry
	 */
	public static void init() {
		OptimumApplication app = OptimumApplication.app();
		
		_databases = new ArrayList<DatabasePrefs>();

		// check for registered databases
		int id = 1;		
		// Probes every ID from 1 to MAX_DATABASES_COUNT and keeps those whose used flag is set, so
		// IDs freed by deletion leave gaps.
		while (id <= MAX_DATABASES_COUNT) {
			DatabasePrefs dp = new DatabasePrefs(id);
			if (dp.isUsed())
				_databases.add(dp);
			
			id++;
		}		
		
		if (_databases.isEmpty()) {
	        // transfer settings from old format 

	        String key = app.getString(R.string.pref_key_database_count);
			// A missing count defaults to 1, so a first start with no flags registers database 1
			// alone; a stored count of 3 marks IDs 1, 2 and 3 as used.
			int dbCount = getIntPreference(key, 1);
			
			id = 1;		
			while (id <= dbCount) {
				DatabasePrefs dp = new DatabasePrefs(id);
				dp.setUsed(true);
				_databases.add(dp);

				id++;
			}
			
			// The count is zeroed once it has been migrated, so a later pass through this branch
			// registers nothing from it.
			setIntPreference(key, 0);
		}
	}
	
	/**
	 * Stores the database name taken from the agent attributes
	 */
	public static final void onDatabaseLoaded() {
		DatabasePrefs prefs = getActiveDatabase();
		if (prefs != null) {
			// agent attribute holding the database name
			String name = Persons.getAgentAttributeString(Attributes.ID.ATTR_MOBILE_DATABASE_NAME, null);
			// Only a non-null agent attribute overwrites the stored name; when the attribute is
			// missing, the previous name or the file-based fallback stays.
			if (name != null)
				prefs.setDatabaseName(name);
		}
	}

	public static final void onKillRegistration() {

		// clear database name
		DatabasePrefs prefs = getActiveDatabase();
		if (prefs != null) {
			// With the name removed, getDatabaseName falls back to the file-based name.
			prefs.clearDatabaseName();
		}
		
		// Clears the access codes of every registered database, not only the active one.
		resetAccessCodes();
		
	}

	/**
	 * Returns number of registered databases
	 * @return Number of registered databases
	 */
	public static final int getDatabaseCount() {
		return _databases.size();
	}

	/**
	 * Returns DatabasePrefs for specified database
	 * @param index Database index
	 * @return DatabasePrefs or null in case of error
	 */
	public static final DatabasePrefs getDatabaseAt(int index) {
		// An out-of-range index returns null instead of throwing.
		return (index >= 0 && index < _databases.size()) ? _databases.get(index) : null;
	}
	
	/**
	 * Returns database registry for specified ID
	 * @param databaseID ID of database to get
	 * @return database registry; null if the specified ID wasn't registered
	 */
	public static DatabasePrefs getDatabaseByID(int databaseID) {
		// Linear search over at most nine entries; an unregistered ID gives null.
		for (DatabasePrefs dp : _databases) {
			if (dp.getDatabaseID() == databaseID)
				return dp;
		}
		
		return null;
	}

	/**
	 * Returns database control for active database
	 * @return database control for active database
	 */
	public static DatabasePrefs getActiveDatabase() {
		// The active ID defaults to 1 when it was never set; the result is null if that ID is not
		// in _databases.
		int id = getIntPreference(OptimumApplication.app().getString(R.string.pref_key_active_database), 1);
		return getDatabaseByID(id);
	}
	
	public static boolean canSwitchDatabase() {
        // without an agent switching needs more than one database; otherwise the agent attribute decides
		
		if (Persons.getAgent() == null) {
			return getDatabaseCount() > 1;
		} else {
			return Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_MULTIPLY_DB_MODE, false);
		}
    }

	/**
     * Update active database.
     * @param databaseID ID of the database to be set as active
     * @return true if database is set; false if database cannot be switched
     */
    public static boolean setActiveDatabase(int databaseID) {
		boolean result = true;

		DatabasePrefs active = getActiveDatabase();
		// Choosing the database that is already active succeeds without touching preferences or
		// reopening anything.
		if (databaseID != active.getDatabaseID()) {
			if (!canSwitchDatabase()) {
				result = false;
			} else {			
				// store new active database and reopen it
				OptimumApplication app = OptimumApplication.app();

				String key = app.getString(R.string.pref_key_active_database);
				// The ID is written before reopenDatabase is called, so any getActiveDatabase call
				// from then on resolves to the new ID.
				setIntPreference(key, databaseID);
				app.reopenDatabase();
			}
		}
		
		return result;
    }

	public static boolean canAddNewDataBase() {
        // allowed without an agent; otherwise the agent attribute decides
		
		return (Persons.getAgent() == null) || Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_MULTIPLY_DB_MODE, false);
    }

	/**
	 * Add new database under the first free database ID
	 * @return true if database was added; false if failed to add new database (in case when given limits was reached) 
	 */
	public static boolean addNewDataBase() {
    	boolean result = false;
    	int count = _databases.size();
    	
    	// Both the nine-database limit and the agent permission must allow the addition; if either
    	// fails, the method returns false and changes nothing.
    	if (count < MAX_DATABASES_COUNT && canAddNewDataBase()) {
    		// find first missing database ID
    		
    		int newDatabaseID = 0;
    		int id = 1;		
    		// Takes the lowest unregistered ID, e.g. with 1, 2 and 4 registered the new database
    		// gets ID 3.
    		while (id <= MAX_DATABASES_COUNT) {
    			DatabasePrefs dp = getDatabaseByID(id);
    			if (dp == null) {
    				newDatabaseID = id;
    				break;
    			}

    			id++;
    		}
    		
    		// Zero means the scan found no free ID.
    		if (newDatabaseID != 0) {
				DatabasePrefs newDB = new DatabasePrefs(newDatabaseID);
				newDB.setUsed(true);
				
				_databases.add(newDB);
    			result = true;
    		}
    	}

    	return result;
    }
    
	public static boolean canDeleteDatabase(int databaseID) {
		DatabasePrefs dp = getDatabaseByID(databaseID);

        // Needs a registered, non-active database and at least one other registered database, so
        // deletion through this path cannot empty the list.
        return dp != null && !dp.isActive() && getDatabaseCount() > 1;
    }

	/**
	 * Delete specified database. Deletes the database file and config options related to the database.
	 * Cannot delete active database or last database
	 * @param databaseID Database id to delete 
	 * @return true if database was deleted completely; false if not deleted
	 */
	public static boolean deleteDatabase(int databaseID) {
		boolean result = false;
		
		DatabasePrefs dp = getDatabaseByID(databaseID);

        if (canDeleteDatabase(databaseID)) {
        	// Preferences are reset and the entry is removed before the file is touched, so the
        	// database is unregistered even when the file deletion then fails and false is
        	// returned.
        	dp.setUsed(false);
    		
    		_databases.remove(dp);
   
    		// remove database file
    		String databaseFileName = dp.getDatabaseFileName();
    		File database = OptimumApplication.app().getDatabasePath(databaseFileName);
    		// A file that does not exist counts as deleted; otherwise the result is the return
    		// value of Context.deleteDatabase.
    		result = !database.exists() ? true 
    				: OptimumApplication.app().deleteDatabase(databaseFileName); 
        }
        
        return result;
    }
	
	public static String getActiveDatabaseFileName() {
		DatabasePrefs dp = getActiveDatabase();

		// This and the following getActive… methods return an empty string when the active ID is
		// not registered.
		return dp != null ? dp.getDatabaseFileName() : "";
	}

	public static String getActiveAttachmentsPath() {
		DatabasePrefs dp = getActiveDatabase();

		return dp != null ? dp.getAttachmentsPath() : "";
	}

	public static String getActiveImagesPath() {
		DatabasePrefs dp = getActiveDatabase();

		return dp != null ? dp.getImagesPath() : "";
	}

	public static String getActiveFontPath() {
		DatabasePrefs dp = getActiveDatabase();

		return dp != null ? dp.getFontPath() : "";
	}

	public static String getActiveEventsFilesPath() {
		DatabasePrefs dp = getActiveDatabase();

		return dp != null ? dp.getEventsFilesPath() : "";
	}

	public static String getDefaultSDCardDatabaseName() {
		// Name with no suffix, the same as the file name of database 1.
		return DATABASE_FILENAME_BASE + DATABASE_FILENAME_EXT;
	}

	/**
	 * Returns database suffix for specified database ID
	 * @param databaseID Database ID
	 * @return String database suffix
	 */
	public static final String getDatabaseSuffix(int databaseID) {
		// IDs of 1 or below get no suffix, so database 1 uses the bare keys and file name; higher
		// IDs append their digits, e.g. 7 gives "7".
		return (databaseID > 1) ? Integer.toString(databaseID) : "";
	}

	public static void resetAccessCodes() {
		for (DatabasePrefs prefs : _databases) {
			prefs.setAccessCode("");
		}
	}

	public static void resetAccessCodeActive() {
		DatabasePrefs prefs = getActiveDatabase();
		// Only the active database's code is cleared.
		prefs.setAccessCode("");
	}

    private static final String getStringPreference(String key, String defValue) {
		// Every accessor goes through the application's single shared preferences object, so
		// DatabasePrefs handles and the static registry read the same values.
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		return settings.getString(key, defValue);
	}

    private static final boolean getBooleanPreference(String key, boolean defValue) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		return settings.getBoolean(key, defValue);
	}
	
    private static final int getIntPreference(String key, int defValue) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		return settings.getInt(key, defValue);
	}
	
    private static final void setStringPreference(String key, String value) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the method returns and before
		// any later reopenDatabase.
		editor.commit();
	}

    private static final void setBooleanPreference(String key, boolean value) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static final void setIntPreference(String key, int value) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(key, value);
		editor.commit();
	}

	private static final void removePreference(String key) {
		SharedPreferences settings = OptimumApplication.app().getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(key);
		editor.commit();
	}

}
