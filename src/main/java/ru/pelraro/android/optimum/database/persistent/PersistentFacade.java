package ru.pelraro.android.optimum.database.persistent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.database.log.Logger;

/**
 * <h1>Класс доступа к БД</h1>
 * <p><strong>PersistentFacade</strong> - класс реализует типизированный интерфейс доступа к базе данных.</p>
 *
 */
public class PersistentFacade implements IDatabaseLoadedListener {
	
	/**
	 * Код настройки с указанием типа последнего скрипта,выполняемого при обновлении БД
	 */
	public static final String LAST_RUN_SCRIPT = "LastRunScript";   
	
	private static final String TAG = "PersistentFacade";
	private HashMap<Class<?>, IDbMapper<?>> _mappers = new HashMap<Class<?>, IDbMapper<?>>();
	private SQLiteDatabase _db;
	 
	/**
	 * Статическое поле инстанса.
	 */
	private static PersistentFacade _instance;
	
	/**
	 * Метод вовзращает инстанс.
	 * @return инстанс класса
	 */
	public static PersistentFacade getInstance() {
		if (_instance == null) {
			_instance = new PersistentFacade();
		}
        return _instance;
    }

	/**
	 * <h1>Транзакция</h1>
	 * <p><strong>Transaction</strong> - класс транзакции . позволяет открывать, подтверждать транзакцию,
	 * добавлять данные в транзакцию</p>
	 *
	 */
	
	public class Transaction
	{
		/**
		 * Each pair holds an object and its key; pairs are saved in the order they were added.
		 */
		private ArrayList<Pair<Object, Object>> _queries = new ArrayList<Pair<Object, Object>>();
		private boolean _isAutoSave = false;

		private Transaction()
		{
		}

		/**
		 * Метод добавляет данные в транзакцию
		 * @param obj - данные (task, document и т.п.)
		 * @param key - уникальный для данного класса данных ключ
		 */
		public void add( Object obj, Object key)
		{
			_queries.add( Pair.create(obj, key));
		}
		/**
		 * Метод подтверждает транзакцию
		 * @return подтверждена ли транзакция
		 */
		public boolean commit()
		{
			// An empty transaction without autosave counts as success and does not touch the
			// database, even if it is null.
			if( _queries.isEmpty() && !_isAutoSave )
				return true;
			// Locks on the facade so that OnDatabaseLoaded cannot swap _db while the batch is
			// being written.
			synchronized (PersistentFacade.this) 
			{
				if( _db == null )
				{
					// A null database gives false, and the queued objects are not saved.
					Logger.debug( TAG, "Can't save object to database, database is null" );					
				}
				else
				{
					_db.beginTransaction();
					try
					{	
						for( Pair<Object, Object> query : _queries )
						{
							putUnsafe( query.first, query.second );
						}
						
						// The auto-save move runs inside the same SQLite transaction, so a failure
						// rolls back the objects and the move together.
						if (_isAutoSave) {
							replaceDocumentsFromAutoSave();
							deleteDocumentsFromAutoSave();
						}
							
						// If this line is not reached, endTransaction in finally rolls back every
						// write of the batch.
						_db.setTransactionSuccessful();	
						
						return true;
					} 
					catch (SQLiteException e)
					{
						Logger.error( TAG, "Can't save object to database", e );
					}
					catch (IOException e)
					{
						Logger.error( TAG, "Can't save object to database", e );
					}
					finally 
					{
						// Always runs, so the SQLite transaction is never left open, whether the
						// commit succeeds or fails.
						_db.endTransaction();
					}
				}
			}
			// Reached only after an exception or when the database is null.
			return false;
		}
		
		/**
		 * Поменять состояние на "авто-сохранение документа"
		 */
		public void addAutoSave() {
			this._isAutoSave = true;
		}
	}
	
	/**
	 * Метод переносит документы из временных таблиц авто-записи в основные таблицы
	 */
	private void replaceDocumentsFromAutoSave() {
		// Reads the option through the singleton; when it is missing or not positive, the else
		// branch moves every temp row regardless of state.
		OptionValue opt = getInstance().get(OptionValue.class, LAST_RUN_SCRIPT);
		if (opt != null && opt.getInteger() > 0) {
			
			// Only temp documents in these three states are moved to the main tables; rows in
			// other states stay in the temp tables until deleteDocumentsFromAutoSave clears them.
			Object[] addParams = {RecordState.Accepted, RecordState.Saved, RecordState.Confirmed};
			
			_db.execSQL("REPLACE INTO DS_Orders SELECT * FROM temp_DS_Orders where fState in (?, ?, ?)", addParams);
			// Child rows of each moved document are deleted before the REPLACE, so children that
			// no longer exist in the temp copy do not survive in the main table.
			_db.execSQL("DELETE FROM DS_DocsAttributes WHERE DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_DocsAttributes SELECT * FROM temp_DS_DocsAttributes where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("DELETE FROM DS_Orders_Objects_Attributes WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes SELECT * FROM temp_DS_Orders_Objects_Attributes where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("DELETE FROM DS_Orders_Items WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_Orders_Items SELECT * FROM temp_DS_Orders_Items where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("DELETE FROM DS_DocAttachments WHERE DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_DocAttachments SELECT * FROM temp_DS_DocAttachments where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("DELETE FROM DS_Orders_Items_Details WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_Orders_Items_Details SELECT * FROM temp_DS_Orders_Items_Details where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			// This must run after DS_DocAttachments has been refreshed above, because it picks
			// GUIDs from the main attachments table.
			_db.execSQL("DELETE FROM DS_DocAttachmentsAttributes WHERE GUID IN (SELECT GUID FROM DS_DocAttachments where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?)))", addParams);
			_db.execSQL("REPLACE INTO DS_DocAttachmentsAttributes SELECT * FROM temp_DS_DocAttachmentsAttributes WHERE GUID IN (SELECT GUID FROM DS_DocAttachments where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?)))", addParams);
			_db.execSQL("DELETE FROM DS_DocsLinks WHERE ParentDocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_DocsLinks SELECT * FROM temp_DS_DocsLinks where ParentDocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes_History SELECT * FROM temp_DS_Orders_Objects_Attributes_History where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
			// History rows are only copied, never deleted first, so older history for the same
			// document is kept; the copied temp rows are then removed.
			_db.execSQL("DELETE FROM temp_DS_Orders_Objects_Attributes_History where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", addParams);
		}
		else {
			// Without the state filter every temp document replaces its main copy, and child
			// tables are copied whole, not only rows tied to temp_DS_Orders.
			_db.execSQL("REPLACE INTO DS_Orders SELECT * FROM temp_DS_Orders");
			_db.execSQL("DELETE FROM DS_DocsAttributes WHERE DocID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_DocsAttributes SELECT * FROM temp_DS_DocsAttributes");
			_db.execSQL("DELETE FROM DS_Orders_Objects_Attributes WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes SELECT * FROM temp_DS_Orders_Objects_Attributes");
			_db.execSQL("DELETE FROM DS_Orders_Items WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Items SELECT * FROM temp_DS_Orders_Items");
			_db.execSQL("DELETE FROM DS_DocAttachments WHERE DocID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_DocAttachments SELECT * FROM temp_DS_DocAttachments");
			_db.execSQL("DELETE FROM DS_Orders_Items_Details WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Items_Details SELECT * FROM temp_DS_Orders_Items_Details");
			// Runs after DS_DocAttachments is replaced, so it matches the attachment GUIDs that
			// have just been written.
			_db.execSQL("DELETE FROM DS_DocAttachmentsAttributes WHERE GUID IN (SELECT GUID FROM DS_DocAttachments WHERE DocID in (select orID from temp_DS_Orders))");
			_db.execSQL("REPLACE INTO DS_DocAttachmentsAttributes SELECT * FROM temp_DS_DocAttachmentsAttributes");
			_db.execSQL("DELETE FROM DS_DocsLinks WHERE ParentDocID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_DocsLinks SELECT * FROM temp_DS_DocsLinks");
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes_History SELECT * FROM temp_DS_Orders_Objects_Attributes_History");
			_db.execSQL("DELETE FROM temp_DS_Orders_Objects_Attributes_History");
		}
			
		
		
	}
	
	/**
	 * Метод удаляет документы из временных таблиц
	 */
	public void deleteDocumentsFromAutoSave() 
	{
		_db.execSQL("DELETE FROM temp_DS_Orders");
		_db.execSQL("DELETE FROM temp_DS_DocsAttributes");
		_db.execSQL("DELETE FROM temp_DS_Orders_Objects_Attributes");
		_db.execSQL("DELETE FROM temp_DS_Orders_Items");
		_db.execSQL("DELETE FROM temp_DS_DocAttachments");
		_db.execSQL("DELETE FROM temp_DS_Orders_Items_Details");
		_db.execSQL("DELETE FROM temp_DS_DocAttachmentsAttributes");
		_db.execSQL("DELETE FROM temp_DS_DocsLinks");
		_db.execSQL("DELETE FROM temp_DS_Orders_Objects_Attributes_History");
		
		// Drops realogram and planogram rows whose document no longer exists in DS_Orders.
		_db.execSQL("DELETE FROM DS_DocRealogramm WHERE DocID NOT IN (SELECT OrID FROM DS_Orders)");
		_db.execSQL("DELETE FROM DS_DocPlanogrammCompliance WHERE DocID NOT IN (SELECT OrID FROM DS_Orders)");
	}
	
	/**
	 * Удалить привязку клиента к агенту
	 * @param mergeID
	 * @param clientID
	 */
	public void deleteAgentClientLinkage(int mergeID, int clientID) 
	{
		// Deletes one link, matched on both master and client id.
		_db.execSQL("DELETE FROM DS_MobFaces WHERE MasterFid = ? AND fid = ?", new Object[]{mergeID, clientID});
	}
	/**
	 * удалить определенное изменение агент-клиент из таблицы
	 * @param agentId
	 * @param clientId
	 * @param action
	 * @param sessionNumber
	 */
	public void deleteTerritoryChange(int agentId, int clientId, int action, int sessionNumber) 
	{
		_db.execSQL("DELETE FROM TerritoryChanges WHERE agentId = ? AND clientId = ? AND action = ? AND sessionId = ?", new Object[]{agentId, clientId, action, sessionNumber});
	}
	
	/**
	 * удалить все изменения (записи в TerritoryChanges и TerritoryChangeErrors)
	 */
	public void deleteTerritoryChanges() 
	{
		_db.execSQL("DELETE FROM TerritoryChanges");
		_db.execSQL("DELETE FROM TerritoryChangeErrors");
	}
	
	/**
	 * Удаление изменений (временных таблиц) маршрутов, перенесенных с сервиса
	 */
	public void deleteRouteServiceChanges()
	{
		_db.execSQL("DELETE FROM temp_ClientServiceMatrix");
		_db.execSQL("DELETE FROM temp_DS_RouteHeaders");
		_db.execSQL("DELETE FROM temp_DS_RouteObjects");
		_db.execSQL("DELETE FROM temp_DS_RoutePoints");
	}
	
	/**
	 * Удаление устаревших изменений маршрутов, пернесенных с сервиса
	 * @param today текущая дата
	 */
	public void deleteExpiredRouteServiceChanges(Date today)
	{
		// Points and objects are deleted before headers, because their subqueries join on the
		// headers that carry RouteDate.
		DbHelper.execSQL(_db, "DELETE FROM temp_DS_RoutePoints WHERE RouteID IN (SELECT temp_DS_RoutePoints.RouteID FROM temp_DS_RoutePoints JOIN temp_DS_RouteHeaders on temp_DS_RouteHeaders.RouteID = temp_DS_RoutePoints.RouteID WHERE temp_DS_RouteHeaders.RouteDate < ?)", today);
		DbHelper.execSQL(_db, "DELETE FROM temp_DS_RouteObjects WHERE RouteID IN (SELECT temp_DS_RouteObjects.RouteID FROM temp_DS_RouteObjects JOIN temp_DS_RouteHeaders on temp_DS_RouteHeaders.RouteID = temp_DS_RouteObjects.RouteID WHERE temp_DS_RouteHeaders.RouteDate < ?)", today);
		DbHelper.execSQL(_db, "DELETE FROM temp_DS_RouteHeaders WHERE RouteDate < ? ", today);
	}
	
	/**
	 * Удаление изменений матрицы обслуживания, по которым нет ошибок
	 */
	public void removeServiceChangesWithoutErrors() 
	{
		_db.execSQL("DELETE FROM temp_ClientServiceMatrix WHERE ServiceID NOT IN (SELECT ServiceID from ClientServiceMatrixError) ");
	}
	/**
	 * Удаление закачанных маршрутов (temp)
	 */
	public void removeAllTempRoutes()
	{
		_db.execSQL("DELETE FROM temp_DS_RouteHeaders");
		_db.execSQL("DELETE FROM temp_DS_RouteObjects");
		_db.execSQL("DELETE FROM temp_DS_RoutePoints");
	}
	/**
	 * Удаление настроек для отображаемой карты
	 * @param cardId
	 */
	public void removeCardPreferences(int cardId)
	{
		_db.execSQL("DELETE FROM DashboardPrefs WHERE CardId = ? ", new Object[]{cardId});
	}
	
	/**
	 * Удаление маршрута из временных таблиц; заголовок и объекты удаляются только для отрицательного идентификатора
	 * @param routeId
	 */
	public void deleteRouteFromTemp(int routeId)
	{
		// For a non-negative id only the route points are cleared, and the header and objects
		// stay.
		if (routeId < 0)
		{
			_db.execSQL("DELETE FROM temp_DS_RouteHeaders WHERE routeId = ? ", new Object[]{routeId});
			_db.execSQL("DELETE FROM temp_DS_RouteObjects WHERE routeId = ? ", new Object[]{routeId});
		}
		
		_db.execSQL("DELETE FROM temp_DS_RoutePoints WHERE routeId = ? ", new Object[]{routeId});
	}
	
	private PersistentFacade()
	{
	}
	
	/**
	 * Создает экземпляр транзакции
	 * 
	 * @return экземпляр транзакции
	 */
	
	public Transaction beginTransaction()
	{
		return new Transaction();
	}
	/**
 	 * Регистрация слушателя событий сохранения/загрузки объектов типа <code>T</code>
	 * 
	 * @param type класс сохраняемых экземпляров
	 * @param listener слушатель событий
	 */
	public <T> void setListener(Class<T> type, IMapperListener<T> listener) throws ClassNotFoundException
	{
		// getMapper builds a reflection mapper on first use, so null here means no mapper could be
		// built for the type.
		IDbMapper<T> mapper = getMapper(type);
		if( mapper == null )
			throw new ClassNotFoundException( type.toString() );
		mapper.setListener(listener);
	}
	/**
	 * Загрузка экземпляра типа T
     * 
	 * @param type тип экземпляра
	 * @param key первичный ключ 
	 * @return загруженный экземпляр или null, если экземпляра с таким ключом нет
	 */
	public <T> T get( Class<T> type, Object key)
	{
		IDbMapper<T> mapper = getMapper(type);
		if( mapper == null )
			return null;
		// Reads _db without the lock, so a call made before OnDatabaseLoaded passes a null
		// database to the mapper.
		return mapper.get(_db, key);
	}
	/**
	 * Сохранение экземпляра типа T в одной транзакции.
	 *  
	 * <pre>
	 * Для сохранения двух и болле объектов необходимо использовать {@link #beginTransaction()}
	 * </pre>
	 * @param obj  экземпляр класса, который нужно сохранить
	 * @param key первичный ключ.
	 */
	public <T> boolean put( T obj, Object key)
	{
		Transaction tr = beginTransaction();
		tr.add( obj, key );
		// Each put is its own SQLite transaction; batching several objects needs beginTransaction.
		return tr.commit();
	}
	/**
	 * Сохранение экземпляра типа T.
     * 
     *  <b>NOTE: 
     *  На вход подается незащищенный метод - если используется 
     *  вне транзакции - это {@link Transaction}
     *  
     * @param obj экземпляр класса, который нужно сохранить
     * @param key первичный ключ
     * 
     * @see Transaction
     */
	@SuppressWarnings("unchecked")
	public <T> void putUnsafe( T obj, Object key) throws SQLiteException, IOException
	{
		// Looks up by the exact runtime class and does not create a mapper, so an object of a
		// subclass or an unregistered class is skipped with no error.
		IDbMapper<T> mapper = (IDbMapper<T>) _mappers.get(obj.getClass());
		if( mapper == null )
			return;
		mapper.put(_db, obj, key);
	}
	/**
	 * Загрузка множества экземпляров
     * 
	 * @param type тип экземпляров
     * @param operation значение, определяющее условие выборки
     * @return Множество экземпляров {@link ArrayList}
	 */
	public <T> ArrayList<T> getCollection( Class<T> type, DbOperation operation)
	{
		IDbMapper<T> mapper = getMapper(type);
		if( mapper == null )
			return null;
		return mapper.get(_db, operation);
	}
	
	/**
	 * Получение одного экземпляра объекта.
	 * 
	 * @param type класс необходимого экземпляра
	 * @param operation значение, определяющее условие выборки. Выборка должна содержать поле, по которому будет получен определеннный экземпляр класса.
	 * @return Возвращает экземпляр объекта
	 */
	public <T> T getSingle(Class<T> type, DbOperation operation)
	{
		ArrayList<T> collection = getCollection( type, operation );
		// Null when there is no mapper or no rows; otherwise only the first row is returned.
		return collection == null || collection.size() <= 0 ? null : collection.get(0);
	}

	/**
	 * Запрос количества элементов, удовлетворяющих условию
	 * @param operation запрос
	 * @return число элементов
	 */
	public int getCount( DbOperation operation )
	{
		Cursor cursor = null;
		try
		{
			cursor = DbHelper.query( _db, operation.sql(), operation.parameters() );
			return cursor.getCount();
		}
		catch (SQLiteException e) 
		{
			Logger.error( getClass().toString(), "get collection fail: ", e); 
		}
		finally
		{	
			if( cursor != null )
				cursor.close();
		}
		// A query error gives 0, the same as an empty result.
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	private <T> IDbMapper<T> getMapper( Class<T> type )
	{
		// The mapper map is not synchronized; a mapper created here is cached for later calls.
		IDbMapper<T> mapper = (IDbMapper<T>) _mappers.get(type);
		if( mapper == null )
		{
			try
			{
				mapper = new DynamicReflectionMapper<T>( type );
				_mappers.put(type, mapper);
				
			}catch (Exception e)
			{
				// A failed creation is not cached, so it is tried again on the next call.
				Logger.warn( TAG, "Can't create dynamic mapper for class " + type, e );
			}
		}
		return mapper;
	}
	
	/**
	 * Выполнение запроса, обрабатываемого {@link IQueryMapper}
	 * @param queryMapper {@link IQueryMapper}
	 */
	public void execQuery( IQueryMapper queryMapper )
	{
		queryMapper.execQuery(_db);
	}

	/**
	 * Выполнение запроса, не возвращающего данных (INSERT, DELETE, REPLACE...)
	 * @param operation запрос
	 */
	public void query( DbOperation operation )
	{
		DbHelper.execSQL( _db, operation.sql(), operation.parameters() );
	}
	
	/**
	 * Добавление нового маппера 
	 * @param type класс данных, которые нужно обрабатывать
	 * @param mapper маппер
	 */
	public void addMapper(Class<?> type, IDbMapper<?> mapper)
	{
		_mappers.put(type, mapper);
	}
	
	/**
	 * Срабатывает после полной загрузки базы данных
	 * @param database загруженная БД
	 */
	@Override
	public void OnDatabaseLoaded( SQLiteDatabase database )
	{
		synchronized (this) {
			_db = database;
		}

		// Mapper caches are cleared after every database swap, so objects from the old database
		// are not served.
		for (IDbMapper<?> mapper : _mappers.values()) {
			mapper.clearCache();
		}
	}

}
