/*
 * Holds the state of one sync run: its type, start and end times, outcome, full and auto flags,
 * and the database index it targets. SessionMapper reads and writes these objects, and an id of -1
 * marks a session that has not been stored yet.
 */
package ru.pelraro.android.optimum.sync.common;

import java.util.Date;

import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class Session implements Cloneable 
{
	/**
	 * Stays -1 until the session is stored. SessionMapper then writes the generated row id back
	 * here, and a later put replaces that row instead of inserting a new one.
	 */
	private long _id = -1;
	private SyncProcess.Type _type = null;
	private Date _start = null;
	private Date _end = null;
	private boolean _isSuccess = false;
	private boolean _isFull = false;
	private boolean _isAuto = false;
	private int _databaseIndex = -1;

	public Session(int databaseId, boolean isFull, SyncProcess.Type type)
	{
		_isFull = isFull;
		_type = type;
		_databaseIndex = databaseId;
	}

	public long getId()
	{
		return _id;
	}

	public void setId(long id)
	{
		_id = id;
	}

	public Date getStart()
	{
		return _start;
	}

	public void setStart(Date value)
	{
		_start = value;
	}

	public Date getEnd()
	{
		return _end;
	}

	public void setEnd(Date value)
	{
		_end = value;
	}

	public boolean isSuccess()
	{
		return _isSuccess;
	}

	public void setSuccess(boolean result)
	{
		_isSuccess = result;
	}

	public SyncProcess.Type getType()
	{
		return _type;
	}

	public void setType(SyncProcess.Type value)
	{
		_type = value;
	}

	public boolean isFull()
	{
		return _isFull;
	}

	public void setFull(boolean value)
	{
		_isFull = value;
	}

	public boolean isAuto()
	{
		return _isAuto;
	}

	public void setAuto(boolean value)
	{
		_isAuto = value;
	}

	public int getDatabaseIndex()
	{
		return _databaseIndex;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// super.clone copies the primitives and the enum reference as they are, so only the two
		// Date fields are copied below to keep the clone from sharing mutable dates with the
		// original.
		Session s = (Session)super.clone();
		
		if (_start != null)
			s.setStart((Date)_start.clone());
		if (_end != null)
			s.setEnd((Date)_end.clone());
		
		return s;
	}
}
