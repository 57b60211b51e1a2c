/*
 * Plain holder for the fields of a sync command or response header: command and response ids,
 * mobile id, row count, byte count and update mode.
 */
package ru.pelraro.android.optimum.sync;

class Header {
	private class WriteMode {
		public static final int INCREMENTAL = 0x00000000; // Incremental write
															// mode
		public static final int REWRITE = 0x00000001; // REWRITE write mode
	};

	/**
	 * Both ids start at -1 until set.
	 */
	private int commandID = -1;
	private int responseId = -1;

	private int mobID = 0;
	private int updateMode = 0;
	private int count = 0;
	private int _bytes = 0;

	public Header(int commandID, int mobID) {
		this.commandID = commandID;
		this.mobID = mobID;
	}

	public int getCommandID() {
		return this.commandID;
	}

	public void setCommandID(int commandID) {
		this.commandID = commandID;
	}

	public int getMobID() {
		return this.mobID;
	}

	public void setMobID(int mobID) {
		this.mobID = mobID;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	/**
	 * True only when the update mode equals REWRITE, which is 1; any other value, including the
	 * default 0, reads as incremental.
	 */
	public boolean isRewrite() {
		return this.updateMode == WriteMode.REWRITE;
	}

	public final int getResponseId() {
		return this.responseId;
	}

	public final void setResponseId(int value) {
		this.responseId = value;
	}

	public int getBytes() {
		return this._bytes;
	}

	public void setBytes(int value) {
		this._bytes = value;
	}
}
