package ru.pelraro.android.optimum.sync.common;

import java.util.Date;

import ru.pelraro.android.optimum.sync.core.Message;

/**
 * Objects of this class store message information which was got during Sync process.
 *
 */

public class MessageSyncLog
{
	/**
	 * An id of -1 means the entry has not been stored yet; SessionMessageMapper.put inserts a new
	 * row and writes the generated id back through setId.
	 */
	private long _id = -1;
	private Message _message = null;
	/**
	 * Must be set to a real session id before saving, otherwise the mapper logs an error and
	 * writes nothing.
	 */
	private long _sessionId = -1;
	private Date _time = null;
	
	/**
	 * Creates an instance 
	 * @param sessionId - SessionID associated with this message
	 * @param time - Date when message was created
	 * @param message - Message
	 */
	public MessageSyncLog(long sessionId, Date time, Message message)
	{
		_sessionId = sessionId;
		_time = time;
		_message = message;		
	}

	public long getId()
	{
		return _id; 
	}
	
	public void setId(long id)
	{
		_id = id; 
	}
	
	public Message getMessage()
	{
		return _message; 
	}
	
	public long getSessionId()
	{
		return _sessionId;
	}
	
	public void setSessionId(long sessionId)
	{
		_sessionId = sessionId; 
	}
	
	public Date getTime()
	{
		return _time;
	}
	
	public void setTime(Date time)
	{
		_time = time;
	}
}
