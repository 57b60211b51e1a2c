/*
 * Common base type for the agents evaluation report rows, tying them into ReportItem without
 * adding members.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation.items;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public abstract class AgentsEvaluationItem extends ReportItem
{
}
