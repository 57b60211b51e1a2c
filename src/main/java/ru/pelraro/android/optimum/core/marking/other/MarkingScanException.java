package ru.pelraro.android.optimum.core.marking.other;

/**
 * Класс исключений для обработки кодов маркировки. Используется также для обработки
 * результатов операций над кодами - в частности для выдачи звукового сигнала. 
 */
public class MarkingScanException extends Exception {

	/**
	 * Tells the UI whether to show the message as a toast and whether to play a sound.
	 */
	private boolean isToast;
	private boolean isSoundMessage;

	public MarkingScanException(String msg, boolean isToast,
			boolean isSoundMessage) {
		super(msg);
		this.isToast = isToast;
		this.isSoundMessage = isSoundMessage;
	}

	public MarkingScanException(String msg) {
		// A message-only exception shows a dialog and plays no sound.
		this(msg, false, false);
	}

	/**
	 * The argument order differs from the three-argument constructor. Here isToast is always
	 * false.
	 */
	public MarkingScanException(boolean soundMessage, String msg) {
		this(msg, false, false);
		isSoundMessage = soundMessage;
	}

	/**
	 * укороченное сообщение - нужно показать всплывающей подсказкой Toast
	 */
	public boolean isToast() {
		return isToast;
	}

	/**
	 * генерировать звуковой сигнал об ошибке
	 */
	public boolean isSoundMessage() {
		return isSoundMessage;
	}
}
