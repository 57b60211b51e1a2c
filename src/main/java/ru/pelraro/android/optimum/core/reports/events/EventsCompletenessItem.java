/*
 * Holds one agent's total and completed event counts for the completeness report and derives the
 * completion percent from them.
 */
package ru.pelraro.android.optimum.core.reports.events;

import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.logic.Person;

public class EventsCompletenessItem extends ReportItem
{
	private Person _agent;
	private int _completedEvents;
	private int _totalEvents;

	public EventsCompletenessItem(Person agent, int total, int completed)
	{
		_agent = agent;
		_totalEvents = total;
		_completedEvents = completed;
	}
	
	public Person getAgent()
	{
		return _agent;
	}
	
	public int getTotalCount()
	{
		return _totalEvents;
	}
	
	public int getCompletedCount()
	{
		return _completedEvents;
	}
	
	/**
	 * Returns 0 when there are no events, which avoids dividing by zero; for example, 3 completed
	 * of 4 gives 75.0.
	 */
	public float getPercent()
	{
		return _totalEvents == 0 ? 0 : _completedEvents * 100.0f / _totalEvents;
	}
}
