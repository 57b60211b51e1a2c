/*
 * Reads per-agent numeric results for a date range and offers lookups that default to zero. The
 * two getResults loaders fetch rows through DbOperations and PersistentFacade. One indexes them by
 * (MasterFid, ValueID); the other, for a single master, indexes by ValueID alone. The matching
 * getResult and getResultAsInt overloads then read from those maps, and the ID constants are the
 * ValueID keys callers pass as resultId.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentResult {
	/**
	 * Values stored in the ValueID column; lookups match them by plain int equality, so each
	 * metric needs its own distinct number here.
	 */
	public static class ID {
		public static final int PLANNED_VISIT_WORK_TIME = 16000115;
		public static final int NOT_PLANNED_VISIT_WORK_TIME = 16000116;
		public static final int VISIT_TRAVEL_TIME = 16000117;
		public static final int PROFIT = 16000118;
		public static final int PLANNED_ALL = 16000119;
		public static final int NOT_PLANNED_ALL = 16000120;
		public static final int PLANNED_SUCCESSFUL = 16000121;
		public static final int NOT_PLANNED_SUCCESSFUL = 16000122;		
		public static final int FIRST_VISIT_IN_TIME = 16000123;
		public static final int UNIQUE_TT_DAY = 16000124;
		public static final int UNIQUE_TT_WEEK = 16000125;
		public static final int UNIQUE_TT_MONTH = 16000126;
	}

	@DatabaseField(name = "MasterFid")
	private int _masterFid;
	@DatabaseField(name = "ValueDate")
	private Date _valueDate;
	@DatabaseField(name = "ValueID")
	private int _valueId;
	@DatabaseField(name = "Value")
	private double _value;

	public static Map<Pair<Integer, Integer>, AgentResult> getResults(int[] masterFids, Date fromDate, Date toDate) {
		Map<Pair<Integer, Integer>, AgentResult> result = new HashMap<Pair<Integer, Integer>, AgentResult>();

		DbOperation op = DbOperations.getAgentResults(masterFids, fromDate, toDate);
		ArrayList<AgentResult> values = PersistentFacade.getInstance().getCollection(AgentResult.class, op);
		// Each row is keyed by master and value id together; Pair compares by content, so a
		// freshly built Pair in getResult finds it. Several rows for one key, such as different
		// ValueDate values in the range, collapse to the last one returned.
		for (AgentResult value : values) {
			result.put(new Pair<Integer, Integer>(value.getMasterFid(), value.getValueId()), value);
		}

		return result;
	}

	public static double getResult(Map<Pair<Integer, Integer>, AgentResult> results, int masterFid, int resultId) {
		AgentResult value = results.get(new Pair<Integer, Integer>(masterFid, resultId));
		// A missing key yields 0 rather than null, so to the caller an absent metric and a stored
		// zero look the same.
		double result = 0;
		if (value != null) {
			result = value.getValue();
		}

		return result;
	}

	public static int getResultAsInt(Map<Pair<Integer, Integer>, AgentResult> results, int masterFid, int resultId) {
		AgentResult value = results.get(new Pair<Integer, Integer>(masterFid, resultId));
		int result = 0;
		if (value != null) {
			result = value.getValueAsInt();
		}

		return result;
	}
	
	public static Map<Integer, AgentResult> getResults(int masterFid, Date fromDate, Date toDate) {
		Map<Integer, AgentResult> result = new HashMap<Integer, AgentResult>();

		// Reuses the multi-master query with a one-element array, then keys only by value id
		// because the master is fixed.
		DbOperation op = DbOperations.getAgentResults(new int[]{masterFid}, fromDate, toDate);
		ArrayList<AgentResult> values = PersistentFacade.getInstance().getCollection(AgentResult.class, op);
		for (AgentResult value : values) {
			result.put(value.getValueId(), value);
		}

		return result;
	}

	public static double getResult(Map<Integer, AgentResult> results, int resultId) {
		AgentResult value = results.get(resultId);
		double result = 0;
		if (value != null) {
			result = value.getValue();
		}

		return result;
	}

	public static int getResultAsInt(Map<Integer, AgentResult> results, int resultId) {
		AgentResult value = results.get(resultId);
		int result = 0;
		if (value != null) {
			result = value.getValueAsInt();
		}

		return result;
	}

	public AgentResult() {
	}
	
	public AgentResult(int masterFid, Date valueDate, int resultId, double value) {
		_masterFid = masterFid;
		_valueDate = valueDate;
		_valueId = resultId;
		_value = value;
	}

	public int getMasterFid() {
		return _masterFid;
	}

	public Date getValueDate() {
		return _valueDate;
	}

	public int getValueId() {
		return _valueId;
	}

	public double getValue() {
		return _value;
	}

	/**
	 * The cast truncates toward zero: 7.9 gives 7 and -2.5 gives -2.
	 */
	public int getValueAsInt() {
		return (int) _value;
	}
	
	public void setValue(double value) {
		_value = value;
	}


}
