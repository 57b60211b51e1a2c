/*
 * Holds one row of the perfect store total report, either a client row or a summary row. It
 * carries the row's name, id, address, segment and last visit, a list of indicator values for each
 * key, and a sparse diff map for each key. The field count is the number of valuesPok keys plus
 * one.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class PSTotalReportItem extends ReportItem {
	public String rowName;
	/**
	 * Stays -1 until a row id is assigned.
	 */
	public int rowId = -1;
	
	public String clientAddress;
	public AttributeValue clientSegment;
	public Date lastVisit;
	
	public HashMap<Integer, ArrayList<Double>> valuesPok;	
	
	public HashMap<Integer, SparseArray<Integer>> diff;
	public int clientNodesCount;
	
	public boolean isSummary;
	
	public PSTotalReportItem() {
		valuesPok = new HashMap<Integer, ArrayList<Double>>();
		diff = new HashMap<Integer, SparseArray<Integer>>();
		clientNodesCount = 0;
		isSummary = false;
	}

	@Override
	public int getNumOfFields() {
		return valuesPok.keySet().size() + 1;
	}
}
