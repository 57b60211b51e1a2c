/*
 * Notification with no setters that is passed to IMarkingEventListener, pairing an event type with
 * a message; each static factory fixes the type, and a scan-complete event carries an empty
 * message.
 */
package ru.pelraro.android.optimum.core.marking.logic;

public class MarkingEvent {

	public static enum MarkingEventType {
		ScanComplete, Message, Toast, SoundMessage
	}

	private MarkingEventType type;
	/**
	 * Defaults to empty so the no-argument constructor yields a non-null message; the two-argument
	 * constructor overwrites it with whatever value it is given.
	 */
	private String message = "";

	public MarkingEvent() {
		type = MarkingEventType.ScanComplete;
	}

	public MarkingEvent(MarkingEventType type, String message) {
		this.type = type;
		this.message = message;
	}
	
	public static MarkingEvent getDialogEvent(String message) {
		return new MarkingEvent(MarkingEventType.Message, message);
	}
	
	public static MarkingEvent getSoundMessageEvent(String message) {
		return new MarkingEvent(MarkingEventType.SoundMessage, message);
	}
	
	public static MarkingEvent getScanCompleteEvent() {
		return new MarkingEvent();
	}
	
	public static MarkingEvent getToastEvent(String message) {
		return new MarkingEvent(MarkingEventType.Toast, message);
	}

	public MarkingEventType getType() {
		return type;
	}
	
	public String getMessage() {
		return message;
	}
}
