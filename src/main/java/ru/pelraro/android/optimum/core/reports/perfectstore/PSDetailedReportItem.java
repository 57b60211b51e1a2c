/*
 * Holds one report row: its name, each criterion's per-visit values (newest first), and each
 * criterion's max.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class PSDetailedReportItem extends ReportItem {
	public String rowName;
	public HashMap<Integer, ArrayList<Double>> valuesPok = new HashMap<Integer, ArrayList<Double>>(); 
	public HashMap<Integer, Double> valuesMax = new HashMap<Integer, Double>();
	public boolean isSummary = false;
	
	public PSDetailedReportItem() {
		
	}
	
	@Override
	public int getNumOfFields() {
		// Counts one field for the name plus one per criterion present in this row.
		return valuesPok.keySet().size() + 1;
	}
}
