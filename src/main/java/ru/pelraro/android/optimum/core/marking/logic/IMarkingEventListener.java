/*
 * Callback contract through which marking logic delivers MarkingEvent notifications.
 */
package ru.pelraro.android.optimum.core.marking.logic;

public interface IMarkingEventListener {
	void onMarkingEvent(MarkingEvent msg);
}
