/*
 * Holds one row of the agents evaluation report. A row carries the agent and script it belongs to,
 * a document type, average points and percent, and the span and isLast values used to lay out the
 * row.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation.items;

import java.util.Date;

public class AgentsEvaluationDataItem extends AgentsEvaluationItem
{
	public Date date = null;
	
	public int agentId;
	public String agentName;
	public int scriptId;
	public String scriptName;

	public int docTypeIndex;
	public String docTypeName;
	
	public float avgPoints;
	public int avgPercents;

	public int span = 0;
	public boolean isLast;
	public int docType;

	/**
	 * Builds a new item carrying only the date, agent and script fields. Document type, averages,
	 * docType and isLast stay at their defaults (zero, null or false), and span stays 0.
	 */
	public AgentsEvaluationDataItem copyHeader()
	{
		AgentsEvaluationDataItem copy = new AgentsEvaluationDataItem();
		copy.date = this.date;
		copy.agentId = this.agentId;
		copy.agentName = this.agentName;
		copy.scriptId = this.scriptId;
		copy.scriptName = this.scriptName;
		return copy;
	}
}
