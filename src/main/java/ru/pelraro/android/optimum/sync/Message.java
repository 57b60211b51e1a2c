/*
 * Carries one sync notification: severity, text and optional code, record and size counts, plus a
 * mutable progress value.
 */
package ru.pelraro.android.optimum.sync;

public class Message {
	public enum Severity {LOGIC_ERROR, CONNECTION_ERROR, INFO, PROGRESS, SUCCESS}

	private Severity _severity;
	private String _text;
	private int _progress;
	/**
	 * -1 marks code, records and size as not provided; the text-only constructor also leaves
	 * severity null.
	 */
	private int _code = -1;
	private int _records = -1;
	private int _size = -1;
	private boolean _isFull = false;

	public Message(String _text) {
		this._text = _text;
	}

	public Message(Severity severity, String text, int code, int records, int size, boolean isFull) {
		_severity = severity;
		_text = text;
		_code = code;
		_records = records;
		_size = size;
		_isFull = isFull;
	}

	public Message(Severity severity, String text) {
		this(severity, text, -1, -1, -1, false);
	}

	public final Severity getSeverity(){
		return _severity;
	}
	public final int getProgress(){
		return _progress;
	}
	public final String getText(){
		return _text;
	}

	/**
	 * Progress is the only field that can change after construction.
	 */
	public final void setProgress(int p){
		_progress = p;
	}

	public int getCode() {
		return _code;
	}

	public int getRecords() {
		return _records;
	}

	public int getSize() {
		return _size;
	}

	public boolean isFull() {
		return _isFull;
	}
}
