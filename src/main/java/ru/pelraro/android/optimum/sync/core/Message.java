/*
 * Immutable report passed to the sync notification callbacks: severity, text, progress percent,
 * and optional code, record count, size and full-update flag. Only the progress can change after
 * construction. Optional numbers default to -1 and the flag to false.
 */
package ru.pelraro.android.optimum.sync.core;

public class Message {
	
	/**
	 * @return Идентификатор типа опасности сообщения,
	 * Приложение должно в соответствии с ним отображать сообщение
	 */
	public final Severity getSeverity() {
		return _severity;
	}

	/**
	 * @return Процент выполнения команды
	 */
	public final int getProgress() {
		return _progress;
	}

	/**
	 * @return Содержательное сообщение
	 */
	public final String getText() {
		return _text;
	}


	/**
	 * @param value The progres to set
	 */
	public final void setProgress(int value) {
			_progress = value;
	}
	private Severity _severity;
	private int _progress;
	private String _text;
	
	/**
	 * -1 marks "not given"; the two shorter constructors leave it at that.
	 */
	private int _code = -1;;
	private int _records = -1;
    private int _size = -1;
	private boolean _isFull = false;

	/**
	 * Тип опасности сообщения и,
	 * в случае ошибки, источник ошибки
	 */
	public enum Severity 
	{
	    /**Ошибка обработки данных*/
		LOGIC_ERROR,
		/**Ошибка связи*/
	    CONNECTION_ERROR,
	    /**Информационное сообщение*/
	    INFO, 
	    /**Сообщение, генерируемое при выполнения операции в моменты изменения прогресса*/
	    PROGRESS, 
	    /**Сообщение о завершении операции*/
	    SUCCESS,
	    /**Warning about the device's state during the operation (call, network changes)*/
	    WARN
	};
	
	/**
	 * Full form, used when a result code, record count, size or full-update flag needs to be
	 * reported.
	 */
	public Message(Severity severity, String text, int code, int records, int size, boolean isFull) {
		_severity = severity;
		_text = text;
		_code = code;
		_records = records;
        _size = size;
		_isFull = isFull;
	}
	
	/**
	 * Gives code, records and size as -1 and isFull as false.
	 */
	public Message(Severity severity, String text) {		
		this(severity, text, -1, -1, -1, false);
	}

	/**
	 * Sets only the text: severity stays null and progress 0, while code, records and size keep -1
	 * from their initializers.
	 */
	public Message(String text) {
		_text = text;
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
