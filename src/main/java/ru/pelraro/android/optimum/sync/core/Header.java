/*
 * Mutable header for a sync command: command and response ids (-1 until set), the device id, a
 * count, a byte total and an update mode. isRewrite is true only after setUpdateMode(1); the
 * default 0 means incremental.
 */
package ru.pelraro.android.optimum.sync.core;

public class Header {

	private int commandID = -1;

    private int responseId = -1;

    private int mobID = 0;

    private int updateMode = 0;

	private int count = 0;

	private int _bytes = 0;

    /**
     * The default updateMode of 0 equals INCREMENTAL, so isRewrite stays false until the mode is
     * set to REWRITE.
     */
    private class WriteMode
    {
        public static final int INCREMENTAL = 0;
        public static final int REWRITE = 1;
    }

	public Header(int commandID, int mobID) {
		super();
		this.commandID = commandID;
		this.mobID = mobID;
	}

	public int getCommandID() {
		return commandID;
	}

	public void setCommandID(int commandID) {
		this.commandID = commandID;
	}

	public int getMobID() {
		return mobID;
	}

	public void setMobID(int mobID) {
		this.mobID = mobID;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

    public void setUpdateMode(int mode) {
        updateMode = mode;
    }

    public boolean isRewrite() {
        return updateMode == WriteMode.REWRITE;
    }

    public final int getResponseId() {
		return responseId;
	}

	public final void setResponseId(int id) {
		this.responseId = id;
	}

	public int getBytes() {
		return _bytes;
	}

	public void setBytes(int bytes) {
		_bytes = bytes;
	}
}
