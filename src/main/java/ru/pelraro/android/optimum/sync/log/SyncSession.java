/*
 * Read-only record of one row of the DS_SyncSession table. Most fields map directly to columns
 * through DatabaseField. The two flag columns instead arrive as integers through annotated setter
 * methods that turn them into booleans. The nested ID pairs a database index with a session id, so
 * one session can be looked up across several databases.
 */
package ru.pelraro.android.optimum.sync.log;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.sync.common.SyncLog;

@PersistentObject(table = "DS_SyncSession")
public class SyncSession {
	
	@DatabaseField(name = "id")
	private int _id;

	@DatabaseField(name = "SyncType")
	private int _syncType;

	@DatabaseField(name = "DateEnd")
	private Date _endDate;

	/**
	 * Not a mapped field; it is filled only through setIsFull, because the column holds an integer
	 * and not a boolean.
	 */
	private boolean _isFull;

	private boolean _isAuto;

	@DatabaseField(name = "ChannelType")
	private int _channelType;

	@DatabaseField(name = "SyncResult")
	private int _syncResult;

	@DatabaseField(name = "InBytes")
	private long _inBytes;

	@DatabaseField(name = "StartDate")
	private Date _startDate;

	@DatabaseField(name = "OutBytes")
	private long _outBytes;

	/**
	 * Composite key used by SyncLogProvider.getSyncSession. It only carries the two values and
	 * defines no equals or hashCode of its own.
	 */
	public static class ID {
		private int _databaseIndex;
		private int _sessionId;

		public ID(int databaseIndex, int sessionId) {
			_databaseIndex = databaseIndex;
			_sessionId = sessionId;
		}

		public int getDatabaseIndex() {
			return _databaseIndex;
		}

		public int getSessionID() {
			return _sessionId;
		}
		
	}

	/**
	 * Called by the persistence layer with the isFull column read as an Integer. Any positive
	 * value becomes true, and zero or a negative value becomes false: 1 gives true, 0 gives false.
	 */
	@PersistentObjectMethod(column="isFull", type = Integer.class)
	public void setIsFull(int isFull) {
		this._isFull = isFull > 0;
	}
	
	/**
	 * Same conversion as setIsFull, applied to the isAuto column.
	 */
	@PersistentObjectMethod(column="isAuto",type= Integer.class)
	public void setIsAuto(int isAuto) {
		this._isAuto = isAuto > 0;
	}

	public int getId() {
		return _id;
	}
	
	public void setId(int id){
		_id = id;
	}

	public int getSyncType() {
		return _syncType;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public boolean isFull() {
		return _isFull;
	}

	public boolean isAuto() {
		return _isAuto;
	}

	public int getChannelType() {
		return _channelType;
	}

	public int getSyncResult() {
		return _syncResult;
	}

	public long getInBytes() {
		return _inBytes;
	}

	public long getOutBytes() {
		return _outBytes;
	}

	/**
	 * The stored result is compared with the enum ordinal, so the stored numbers must follow the
	 * declaration order of SyncLog.SyncResults; inserting or reordering enum constants would
	 * change which stored value counts as success.
	 */
	public boolean isSuccess() {
		return _syncResult == SyncLog.SyncResults.Success.ordinal();
	}
}
