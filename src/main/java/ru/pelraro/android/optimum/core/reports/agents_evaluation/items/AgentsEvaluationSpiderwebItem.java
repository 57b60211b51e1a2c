/*
 * Carries the data for one spider-web chart in the agents evaluation report: a list of named
 * values and the chart's index.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation.items;

import java.util.ArrayList;

public class AgentsEvaluationSpiderwebItem extends AgentsEvaluationItem
{
	public ArrayList<Item> items;
	public int chartIndex;
	
	/**
	 * One point of the chart, pairing a dtName with its float value.
	 */
	public static class Item
	{
		public String dtName;
		public float value;
		
		public Item(String dtName, float value)
		{
			this.dtName = dtName;
			this.value = value;
		}
	}
}
