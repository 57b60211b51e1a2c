package ru.pelraro.android.optimum.logic.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.network.NetworkAddresses;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Предоставляет доступ к различным параметрам путей и настроек девайса
 * в зависимости от базы, используемой в данный момент.
 */
public class DatabaseController {

	// Начало названий файлов БД.
	private static String DATABASE_FILENAME_BASE = "optimum";

	// Расширение файла БД
	private static String DATABASE_FILENAME_EXT = ".db3";

	/**
	 * Null until init runs; every method that reads preferences or resource strings depends on it
	 * being set first.
	 */
	private static Context _context;
	/**
	 * Holds only databases whose "used" flag is set, in the order they were found or added, not
	 * sorted by ID.
	 */
	private static ArrayList<DatabasePrefs> _databases;

	
	private static final int DEFAULT_NETWORK_TIMEOUT = 300;
	
	/**
	 * IDs run from 1 to this value; getAllDatabasesMask maps each ID to one bit, so the mask fits
	 * in the low 9 bits.
	 */
	public static final int MAX_DATABASES_COUNT = 9;
	
	/**
	 * Должен вызваться при инициализации абстракции андроида до основной
	 * инициализации.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		
		// A null context would make every later preference read fail, so it is rejected at once.
		if (context == null)
			throw new IllegalArgumentException(
					"Cannot use a null context for the initialization of DatabaseController");
		
		_context = context;
		
		// заполняем массив баз из настроек
		_databases = new ArrayList<DatabasePrefs>();
		
		// IDs 1..9 are probed in turn; only those with a stored "used" flag are kept.
		for (int i = 1; i <= MAX_DATABASES_COUNT; i++) {
			DatabasePrefs prefs = new DatabasePrefs(i);
			if (prefs.isUsed())
				_databases.add(prefs);
		}
		
		// An empty list means no per-database flags exist yet, so the old single count preference
		// is read (default 1) and IDs 1..count are marked used.
		if (_databases.isEmpty()) {
			// такой является первой загрузкой до возникновения
			// множественности баз
			
			String key = _context.getString(R.string.pref_key_database_count);
			int dbCount = getIntPreference(key, 1);
			
			for (int i = 1; i <= dbCount; i++) {
				DatabasePrefs prefs = new DatabasePrefs(i);
				prefs.setUsed(true);
				_databases.add(prefs);
			}
			
			// The old count is zeroed after the migration, and the "used" flags written above make
			// the list non-empty on later starts.
			setIntPreference(key, 0);
		}
	}
	
	/**
	 * Выполняет действия при загрузке БД (получает и сохраняет descriptor).
	 */
	public static final void onDatabaseLoaded() {
		DatabasePrefs prefs = getActiveDatabase();
		if (prefs != null) {
			// Attribute 1374 is read as the agent's descriptor; a null result leaves the stored
			// name as it was.
			String descriptor = Persons.getAgentAttributeString(Attributes.ID.ATTR_MOBILE_DATABASE_NAME, null);
			
			if (descriptor != null)
				prefs.setDatabaseName(descriptor);
		}
	}
	
	/**
	 * Вызывается при убивании регистрации.
	 */
	public static final void onKillRegistration() {
		
		// очищаем описатель базы
		
		DatabasePrefs prefs = getActiveDatabase();
		if (prefs != null)
			prefs.clearDatabaseName();
		
		// сбрасываем коды доступа на всех базах
		resetAccessCodes();
	}
	
	/**
	 * Возвращает количество используемых баз.
	 * 
	 * @return кол-во
	 */
	public static final int getDatabaseCount() {
		return _databases.size();
	}
	
	/**
	 * Возвращает настройки <i>i</i>-ой используемой базы (по порядку
	 * в настройках). Порядок баз может быть перемешан при
	 * добавлении/удалении.
	 * 
	 * @param i
	 * @return настройки базы или null
	 */
	public static final DatabasePrefs getDatabaseAt(int i) {		
		if (i >= 0 && i < _databases.size())
			return _databases.get(i);
		return null;
	}
	
	/**
	 * Получение настроек базы по её ID.
	 * 
	 * @param id ID базы, от 1 до MAX_DATABASES_COUNT.
	 * @return Настройки базы.
	 */
	public static DatabasePrefs getDatabaseByID(int id) {
		for (DatabasePrefs prefs : _databases) {
			if (prefs.getDatabaseID() == id)
				return prefs;
		}
		
		return null;
	}
	
	/**
	 * Возвращает текущую активную базу.
	 * 
	 * @return настройки текущей активной базы.
	 */
	public static DatabasePrefs getActiveDatabase() {
		String key = _context.getString(R.string.pref_key_active_database);
		// With no stored active ID the default is 1; the result is null if that ID is not in the
		// used list.
		return getDatabaseByID(getIntPreference(key, 1));
	}
	
	/**
	 * Может ли текущий агент переключать базы.
	 * 
	 * @return <code>true</code> если имеет право переключать базы, иначе
	 *         <code>false</code>
	 */
	public static boolean canSwitchDatabase() {
		Person agent = Persons.getAgent();
		
		// Before an agent is loaded, switching is allowed only when more than one database exists.
		if (agent == null)
			return (getDatabaseCount() > 1);
		
		return Persons
				.getAgentAttributeBoolean(Attributes.ID.ATTR_MULTIPLY_DB_MODE, false);
	}
	
	/**
	 * Устанавливает активную базу.
	 * 
	 * @param id базы, 0 < id <= MAX_DATABASES_COUNT.
	 * @return удалось ли установить активную базу.
	 */
	public static boolean setActiveDatabase(int id) {
		
		// Throws if the active ID is not among the used databases, because getActiveDatabase then
		// returns null.
		int currentDatabaseID = getActiveDatabase().getDatabaseID();
		if (id == currentDatabaseID)
			return true;
		
		if (!canSwitchDatabase())
			return false;
		
		// установка хранится в настройках
		String key = _context.getString(R.string.pref_key_active_database);		
		// The new ID is saved before the reopen so that reopenDatabase picks up the new file name;
		// the target ID is not checked against the used list.
		setIntPreference(key, id);
		
		// переоткрываем базу
		LogicService.reopenDatabase();
		
		return true;
	}
	
	/**
	 * Может ли текущий агент добавить базу.
	 * 
	 * @return <code>true</code> если это возможно иначе <code>false</code>
	 */
	public static boolean canAddNewDataBase() {
		Person agent = Persons.getAgent();
		// With no agent loaded, adding is always allowed; otherwise the same attribute 1340 that
		// gates switching decides.
		if (agent == null)
			return true;
		return Persons
				.getAgentAttributeBoolean(Attributes.ID.ATTR_MULTIPLY_DB_MODE, false);
	}

	/**
	 * Добавляет новую пустую базу.
	 * 
	 * @return удалось ли добавить базу.
	 */
	public static boolean addNewDataBase() {

		if (_databases.size() < MAX_DATABASES_COUNT && canAddNewDataBase()) {

			// Поиск первого по порядку номера ID, которую можно использовать 
			// для новой базы (т.е. настройки для этой базы пусты)
			int id = 0;
			// Takes the lowest free ID, so after deleting ID 2 out of 1..3, the next database
			// added gets ID 2 again and its files reuse the "2" suffix.
			for (int i = 1; i <= MAX_DATABASES_COUNT; ++i) {
				DatabasePrefs prefs = getDatabaseByID(i);
				if (prefs == null) {
					id = i;
					break;
				}
			}

			// все базы используются уже
			if (id == 0)
				return false;
			
			DatabasePrefs db = new DatabasePrefs(id);
			db.setUsed(true);
			_databases.add(db);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Определяет, можно ли удалить базу.
	 * 
	 * @param id ID базы для удаления.
	 * 
	 * @return [true, если существует база с таким ID, которую можно удалить.]
	 */
	public static boolean canDeleteDatabase(int id) {
		DatabasePrefs db = getDatabaseByID(id);
		// The active database and the last remaining one can never be deleted.
		return ((db != null) && (!db.isActive() && getDatabaseCount() > 1));
	}
	
	/**
	 * Удаляет базу. База должна существовать. Активная база не может быть
	 * удалена.
	 * 
	 * @param id ID удаляемой базы.
	 * 
	 * @return [true|false показывает успешность удаления]
	 */
	public static boolean deleteDatabase(int id) {
		DatabasePrefs db = getDatabaseByID(id);
		if (canDeleteDatabase(id)) {

			// setUsed(false) also clears that ID's name, addresses, timeout, SSL, VPN and access
			// code, so a later database that reuses the ID starts empty.
			db.setUsed(false);
			_databases.remove(db);

			String dbFileName = db.getDatabaseFileName();
			// A missing file counts as a successful delete; only an existing file that cannot be
			// deleted returns false.
			File fdb = _context.getDatabasePath(dbFileName);

			// удаляем базу
			return (!fdb.exists() || _context.deleteDatabase(dbFileName));
		}

		return false;
	}
		
	/**
	 * Возвращает имя файла активной БД (optimum.db3, optimum2.db3 и т.д.).
	 * 
	 * @return имя файла
	 */
	public static String getActiveDatabaseFileName() {
		DatabasePrefs db = getActiveDatabase();
		return (db != null) ? db.getDatabaseFileName() : "";
	}
	
	/**
	 * Возвращает путь к аттачам текущей базы.
	 * 
	 * @return путь к аттачам текущей базы.
	 */
	public static String getActiveAttachmentsPath() {
		DatabasePrefs db = getActiveDatabase();
		return (db != null) ? db.getAttachmentsPath() : "";
	}
	
	/**
	 * Возвращает путь к картинкам текущей базы.
	 * 
	 * @return путь к картинкам текущей базы.
	 */
	public static String getActiveImagesPath() {
		DatabasePrefs db = getActiveDatabase();
		return (db != null) ? db.getImagesPath() : "";
	}
	
	/**
	 * Возвращает путь к шрифтам текущей базы.
	 * 
	 * @return путь к шрифтам текущей базы.
	 */
	public static String getActiveFontPath() {
		DatabasePrefs db = getActiveDatabase();
		return (db != null) ? db.getFontPath() : "";
	}
	
	/**
	 * Возвращает путь к файлам событий текущей базы.
	 * 
	 * @return путь к файлам событий текущей базы.
	 */
	public static String getActiveEventsFilesPath() {
		DatabasePrefs db = getActiveDatabase();
		return (db != null) ? db.getEventsFilesPath() : "";
	}
	
	/**
	 * Возвращает имя файла базы на носителе, который используется по умолчанию.
	 * 
	 * @return имя файла базы на носителе.
	 */
	public static String getDefaultSDCardDatabaseName() {
		return DATABASE_FILENAME_BASE + DATABASE_FILENAME_EXT;
	}

	public static final String getDatabaseSuffix(int id) {
		// ID 1 has no suffix, so its files and keys keep the unsuffixed names; ID 3 gives "3", for
		// example optimum3.db3.
		return (id > 1) ? Integer.toString(id) : "";
	}
	
	/**
	 * Сбрасывает все коды доступа.
	 */
	public static void resetAccessCodes() {
		for (DatabasePrefs db : _databases) {
			db.setAccessCode("");
		}
	}
	
	/**
	 * Возвращает битовую маску id используемых БД.
	 * 
	 * @return Маска.
	 */
	public static int getAllDatabasesMask() {
		// Example: used IDs 1, 3 and 4 give bits 0, 2 and 3, so the mask is 0b1101, which is 13.
		int mask = 0;
		int count = getDatabaseCount();
		
		for (int i = 0; i < count; ++i) {
			// Бд с id имеет соответствующий (id-1) бит.
			mask |= (1 << (getDatabaseAt(i).getDatabaseID() - 1));
		}
		return mask;
	}

	/**
	 * Данный метод сбрасывает код доступа(пароль) для активной базы.
	 */
	public static void resetAccessCodeActive() {
		// Throws if the active ID is not in the used list.
		getActiveDatabase().setAccessCode("");
	}
	
	private static final String getStringPreference(String key, String def) {
		return getSharedPreferences().getString(key, def);
	}
	
	private static final boolean getBooleanPreference(String key, boolean def) {
		return getSharedPreferences().getBoolean(key, def);
	}
	
	private static final int getIntPreference(String key, int def) {
		return getSharedPreferences().getInt(key, def);
	}
	
	private static final void setStringPreference(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		// commit writes synchronously, so each setter blocks until the value is stored.
		editor.commit();
	}
	
	private static final void setBooleanPreference(String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private static final void setIntPreference(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	private static final void removePreference(String key) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(key);
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(_context);
	}
	
	/**
	 * Класс для управления параметрами и настройками состояния базы.
	 */
	public static class DatabasePrefs {
		
		private int _databaseID;
		private String _suffix;
		
		/**
		 * Конструктор.
		 * 
		 * @param id Номер БД, от 1 до MAX_DATABASES_COUNT
		 */
		private DatabasePrefs(int id) {
			_databaseID  = id;
			_suffix = getDatabaseSuffix(_databaseID);
		}
		
		public int getDatabaseID() {
			return _databaseID;
		}
		
		/**
		 * Возвращает [настроечный] описатель БД. Если он пустой тогда возвращает
		 * имя БД без расширения.
		 * 
		 * @return  описатель БД.
		 */
		public String getDatabaseName() {
			String name = getStringPreference(
					_context.getString(R.string.pref_key_database_name) 
							+ _suffix, null);
			// Both a missing and an empty name fall back to the base name plus suffix, for example
			// "optimum2".
			return ((name == null) || (name.isEmpty()))
					? DATABASE_FILENAME_BASE + _suffix
					: name;
		}
		
		/**
		 * Устанавливает описатель БД.
		 * 
		 * @param name Название описателя.
		 */
		public void setDatabaseName(String name) {
			setStringPreference(
					_context.getString(R.string.pref_key_database_name)
							+ _suffix,
					name);
		}
		
		/**
		 * Удаляет описатель БД.
		 */
		public void clearDatabaseName() {
			removePreference(_context
					.getString(R.string.pref_key_database_name) + _suffix);
		}

		/**
		 * Возвращает имя фалов БД с обычным суффиксом.
		 * 
		 * @return имя файла
		 */
		public String getDatabaseFileName() {
			return DATABASE_FILENAME_BASE + _suffix + DATABASE_FILENAME_EXT;
		}
		
		/**
		 * Определяет, является ли база текущей активной.
		 * 
		 * @return Является ли текущей.
		 */
		public boolean isActive() {
			int id = getActiveDatabase().getDatabaseID();
			return _databaseID == id;
		}
		
		/**
		 * Возвращает путь к аттачам базы.
		 * 
		 * @return путь к аттачам
		 */
		public String getAttachmentsPath() {
			// ID 1 keeps the root folders; other IDs get their own subtree, for example
			// "/optimum2/attachments".
			return _databaseID == 1 ? "/attachments" :
					"/" + DATABASE_FILENAME_BASE + _suffix + "/attachments";
		}
		
		/**
		 * Путь к папке с картинками.
		 * 
		 * @return путь к папке
		 */
		public String getImagesPath() {
			return _databaseID == 1 ? "/images" :
					"/" + DATABASE_FILENAME_BASE + _suffix + "/images";
		}
		
		/**
		 * Путь к папке со шрифтами.
		 * 
		 * @return путь к папке
		 */
		public String getFontPath() {
			return _databaseID == 1 ? "/fonts" :
					"/" + DATABASE_FILENAME_BASE + _suffix + "/fonts";
		}
		
		/**
		 * Путь к папке с файлами событий.
		 * 
		 * @return путь к папке
		 */
		public String getEventsFilesPath() {
			return _databaseID == 1 ? "/eventfiles" :
					"/" + DATABASE_FILENAME_BASE + _suffix + "/eventfiles";
		}
		
		/**
		 * Сохранена ли БД в настройках. БД может существовать, но не хранится
		 * в настройках.
		 * 
		 * @return <code>true</code>, если запись существует, иначе
		 *         <code>false</code>
		 */
		public boolean isUsed() {
			return getBooleanPreference(_context
					.getString(R.string.pref_key_database_used)
					+ _suffix, false);
		}

		/**
		 * Возвращает записанные в настройках адреса серверов, предварительно
		 * сконвертированные в объекты.
		 * 
		 * @param useDefaultVPNAddress является ли текущее подключение VPN.
		 * 
		 * @return адреса серверов
		 */
		public ArrayList<NetworkAddress> getAvailableNetworkAddresses(boolean useDefaultVPNAddress) {
			 
			// VPN addresses are chosen when either the stored flag or the caller's request is set.
			boolean _isVPNEnabled = isVPNEnabled() || useDefaultVPNAddress;
			
			return getNetworkAddresses(_isVPNEnabled);
		}
		
		/**
		 * Возвращает записанные в настройках адреса серверов, предварительно
		 * сконвертированные в объекты.
		 * 
		 * @return адреса серверов
		 */
		public ArrayList<NetworkAddress> getNetworkAddresses() {
			// A null VPN flag is passed on to the parser unchanged, meaning no VPN filtering is
			// asked for.
			return getNetworkAddresses(null);
		}

		private ArrayList<NetworkAddress> getNetworkAddresses(Boolean useVPN) {
			String addressString = getStringPreference(
					_context.getString(R.string.pref_key_server_addresses)
							+ _suffix,
					"");
			return NetworkAddresses.parseAddressesString(addressString, useVPN);
		}

		/**
		 * Возвращает значение тайм-аута.
		 * 
		 * @return Ожидание в сек.
		 */
		public int getNetworkTimeout() {
			// The timeout is stored as a string, which is why setNetworkTimeout writes
			// Integer.toString and this method converts it back.
			return Convert
					.toInteger(getStringPreference(
							_context.getString(R.string.pref_key_sync_timeout)
									+ _suffix,
							_context.getString(R.string.pref_key_sync_timeout_default)));
		}
		
		/**
		 * Должен ли флаг быть on.
		 * 
		 * @return Использовать ли SSL.
		 */
		public boolean isSSLEnabled() {
			return getBooleanPreference(
					_context.getString(R.string.pref_sync_use_ssl_key) + _suffix,
					false);
		}

		/**
		 * Использовать ли VPN.
		 * 
		 * @return
		 */
		public boolean isVPNEnabled() {
			return getBooleanPreference(
					_context.getString(R.string.pref_key_vpn_using) + _suffix,
					false);
		}
		
		/**
		 * Возвращает код защищенного режима.
		 * 
		 * @return код.
		 */
		public String getProtectedModeCode() {
			return getStringPreference(
					_context.getString(R.string.pref_protected_mode_code) + _suffix,
					"");
		}
		
		//---- Установка
		
		/**
		 * Устанавливает используется ли сохранённая база.
		 * 
		 * @param used используется ли
		 */
		public void setUsed(boolean used) {
			setBooleanPreference(_context
					.getString(R.string.pref_key_database_used)
					+ _suffix, used);
			
			if (!used) { // если база больше не хранится
				clearDatabaseName();
				setNetworkAddresses("");
				setNetworkTimeout(DEFAULT_NETWORK_TIMEOUT);
				setSSLEnabled(false);
				setVPNEnabled(false);
				setAccessCode("");
			}
		}
	
		/**
		 * Устанавливает строку адресов серверов.
		 * 
		 * @param addresses Строка адресов серверов.
		 */
		public void setNetworkAddresses(String addresses) {
			setStringPreference(
					_context.getString(R.string.pref_key_server_addresses)
							+ _suffix,
					addresses);
		}
		
		/**
		 * Устанавливает время ожидания подключения.
		 * 
		 * @param nTimeout Время ожидания в секундах.
		 */
		public void setNetworkTimeout(int nTimeout) {
			setStringPreference(
					_context.getString(R.string.pref_key_sync_timeout)
							+ _suffix,
					Integer.toString(nTimeout));
		}
		
		/**
		 * Устанавливает какой флаг включить: SSL или TCP.
		 * 
		 * @param bSSL Включить ли использование SSL, иначе TCP
		 */
		public void setSSLEnabled(boolean bSSL) {
			setBooleanPreference(
					_context.getString(R.string.pref_sync_use_ssl_key) + _suffix,
					bSSL);
		}

		/**
		 * Нужно ли устанавливать подключение к VPN.
		 * 
		 * @param bVPNUneble
		 */
		public void setVPNEnabled(boolean bVPNUneble) {
			setBooleanPreference(
					_context.getString(R.string.pref_key_vpn_using) + _suffix,
					bVPNUneble);
		}
		
		/**
		 * Устанавливает код защищенного режима.
		 * 
		 * @param code
		 */
		public void setAccessCode(String code) {
			setStringPreference(
					_context.getString(R.string.pref_protected_mode_code) + _suffix,
					code);
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality depends only on the ID, so List.remove in deleteDatabase matches any
			// instance with the same ID; hashCode is not overridden to match.
			if (o instanceof DatabasePrefs) {
				DatabasePrefs other = (DatabasePrefs) o;
				return (_databaseID == other._databaseID);
			}
			return false;
		}
	}
}
