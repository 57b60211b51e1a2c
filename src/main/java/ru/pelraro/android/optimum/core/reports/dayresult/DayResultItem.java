/*
 * Holds one row of the day-result report: the document's id, its date and its attribute texts
 * keyed by attribute id.
 */
package ru.pelraro.android.optimum.core.reports.dayresult;

import java.util.Date;
import java.util.TreeMap;

import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DayResultItem extends ReportItem {

	private Document.ID _id;
	private Date _date;
	private TreeMap<Integer, String> _attrValues;
	
	public DayResultItem(Document.ID docId, Date date, TreeMap<Integer, String> attrValues) {
		_id = docId;
		_date = date;
		_attrValues = attrValues;
	}
	

	public Date getDate() {
		return _date;
	}

	
	/**
	 * Returns null for an attribute id that has no entry in the map.
	 */
	public String getValue(int attrId) {
		return _attrValues.get(Integer.valueOf(attrId));
	}
	
	public Document.ID getDocumentID() {
		return _id;
	}

}
