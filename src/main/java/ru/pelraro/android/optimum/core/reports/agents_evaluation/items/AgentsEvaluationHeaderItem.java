/*
 * Marks a header row of the agents evaluation report and adds no fields of its own.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation.items;

public class AgentsEvaluationHeaderItem extends AgentsEvaluationItem
{
}
