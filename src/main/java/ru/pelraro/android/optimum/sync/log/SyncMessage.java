/*
 * Read-only record of one row of the DS_SyncLogs table, whose columns are named by the
 * DatabaseField annotations. It has no setters, so the persistence layer that reads those
 * annotations is what fills the private fields.
 */
package ru.pelraro.android.optimum.sync.log;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table="DS_SyncLogs")
public class SyncMessage {
	@DatabaseField(name = "id")
	private int _id;

	@DatabaseField(name = "sid")
	private int _sessionId;

	@DatabaseField(name = "message")
	private String _message;

	@DatabaseField(name = "severity")
	private int _severity;

	@DatabaseField(name = "command")
	private int _command;

	@DatabaseField(name = "time")
	private Date _time;
	
	public int getId() {
		return _id;
	}

	public int getSessionId() {
		return _sessionId;
	}

	public String getMessage() {
		return _message;
	}

	public int getSeverity() {
		return _severity;
	}

	public int getCommand() {
		return _command;
	}

	public Date getTime() {
		return _time;
	}
}
