/*
 * Builds a grid report from one merchandising document chosen by type and date. It has one row per
 * entity in the document and one column per attribute that the document type lists for
 * merchandising. loadData reads the filter bundle, fetches the document and fills three lists.
 * _objects and _rows share row indices, and _fields gives the column indices. getField looks up
 * the first value for a column's attribute and a row's entity, then formats it by attribute type.
 * Headers and captions come straight from the lists.
 */
package ru.pelraro.android.optimum.core.reports.custom;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.MerchandisingReport;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CustomReport extends Report {

	/**
	 * Null when no document matches the filters, and getField then yields an empty string for
	 * every cell.
	 */
	private MerchandisingReport _doc;
	private List<Attribute> _fields;
	private ArrayList<ObjId> _objects;
	private ArrayList<String> _rows;
	
	/**
	 * Data is loaded at construction, so a report can be queried as soon as it exists; update
	 * reloads it with new filters.
	 */
	public CustomReport(Context context, Bundle filters) {
		
		loadData(filters);
	}
	
	public int getRowCount() {
			
		return _rows.size();
	}
	
	public int getFieldCount() {
		
		return _fields.size();
	}
	
	public String getField(int row, int columnId) {
		
		String result = "";
		if (_doc != null) {
			final Attribute attr = _fields.get(columnId);
			final ObjId objId = _objects.get(row);
			
			final AttributeValue value = _doc.getItems().getFirstValue(attr.id(), objId);
			if (value == null) {
				return result;
			}			
			
			// attribute types: 8 - double, 5 - date and time, 4 - date, 2 - integer, 3 - boolean
			switch (attr.getType()) {
				case 8:
					result = ToString.amount(value.getDouble());
					break;
				case 5:
					result = ToString.dateTimeShort(value.getDate());
					break;
				case 4:
					result = ToString.date(value.getDate());
					break;
				case 2:
					result = Integer.toString(value.getInteger());
					break;
				case 3:
					// A true value shows as an asterisk and a false value as an empty cell.
					result = value.getBoolean() ? "*" : "";
					break;
				default:
					result = value.getText();
					break;
			}
		}
		
		return result;
	}
	
	public String getFieldHeader(int columnId) {

		// Accepts indices from 0 to size minus one; with three fields, an index of 3 or -1 gives
		// an empty header.
		if (columnId >= 0 && columnId <= _fields.size()-1) {
			return _fields.get(columnId).name();
		}
		
		return "";
	}
	
	public String getRowCaption(int row) {

		if (row >= 0 && row <= _rows.size()-1) {
			return _rows.get(row);
		}
		
		return "";
	}
	
	@Override
	public int getReportType() {

		return Attributes.Value.REPORT_CUSTOM;
	}

	@Override
	public void update(Bundle filters) {
		
		loadData(filters);
	}
	
	
	private void loadData(Bundle filters) {
		
		// The lists are reset before the filters are read, so a missing type or date leaves a
		// report with zero rows and zero columns.
		_fields = new ArrayList<Attribute>();
		_objects = new ArrayList<ObjId>(); 
		_rows = new ArrayList<String>();
		
		int docType = filters.getInt(CustomReportFilter.KEY_DOC_TYPE,
				-1);
		final long timestamp = filters.getLong(CustomReportFilter.KEY_DATE, -1);
		Date date = null;
		// A missing timestamp defaults to -1, and any non-positive value leaves date null, so no
		// document is loaded.
		if (timestamp > 0) {
			date = new Date(timestamp);
		}
		
		if (docType != -1 && date != null) {	
			_doc = Documents
					.getMerchandisingReport(docType, date);
			if (_doc == null) {
				return;
			}
			_fields = _doc.type().getAttributesToMerchandise();
			
			ProductsTree tree = Products.getProductHierarchy();
			// Each entity adds one id and one caption, so index r in _objects and _rows refers to
			// the same entity. An entity not found in the product tree gets an empty caption.
			for (ObjId id : _doc.entities()) {
				_objects.add(id);
				final ProductTreeNode node = tree.find(id);
				_rows.add(node == null ? "" : node.getData()
						.visibleName());
			}
		}
	}

	@Override
	public boolean isRowHighlighted(int row) {

		return 	_doc.type().id() == 651 &&
				_objects.get(row).getDictId() == 1;
	}
}
