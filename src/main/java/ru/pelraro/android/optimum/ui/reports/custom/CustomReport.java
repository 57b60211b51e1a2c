/*
 * Builds a table from one merchandising report document chosen through a CustomReportFilter. The
 * columns are the attributes that the document's type marks for merchandising, the rows are the
 * document's entities, and each cell is the first value stored for that attribute and entity. The
 * constructor builds the filter and then loads the data, and update reloads using the filter's
 * current choices. loadData recreates _fields, _objects and _rows together, so index i in _objects
 * and in _rows names the same entity.
 */
package ru.pelraro.android.optimum.ui.reports.custom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.MerchandisingReport;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * "Report" to print custom merchandising report information.<br>
 * 
 */
public class CustomReport extends Report {

	/**
	 * Null when the document store has no report types or no report dates; loadData then leaves
	 * every list empty, so the report has no rows.
	 */
	private CustomReportFilter _filter;	
    private List<Attribute> _fields;
	/**
	 * Parallel to _rows: the same index always refers to the same entity.
	 */
	private ArrayList<ObjId> _objects;
	private ArrayList<String> _rows;
	/**
	 * While this is null, getField returns an empty string for every cell.
	 */
	private MerchandisingReport _doc;
	
	public CustomReport() {
		// createFilter must run first because loadData reads _filter.
		createFilter();
		loadData();
	}
	
	@Override
	public int getRowCount() {
		return _rows.size();
	}

	@Override
	public int getFieldCount() {
		return _fields.size();
	}
	
	@Override
	public String getField(int rowIndex, int fieldIndex) {
		
		String field = "";
		
		if (null != _doc) {
			
			Attribute attr = _fields.get(fieldIndex);
			ObjId objId = _objects.get(rowIndex);

			// Only the first matching value is shown, even if the document's items hold several
			// for this attribute and entity.
			AttributeValue av = _doc.getItems().getFirstValue(attr.id(), objId);

			if (null == av) {
				field = "";
			} else {
				// attribute value type codes
				switch (attr.getType()) {
				case 8:
					field = ToString.amount(av.getDouble());
					break;
				case 2:
					field = Integer.toString(av.getInteger());
					break;
				case 4:
					field = ToString.date(av.getDate());
					break;
				case 5:
					field = ToString.dateShortTime(av.getDate());
					break;
				case 3:
					// A boolean prints as "*" when true and blank when false.
					field = av.getBoolean() ? "*" : "";
					break;
				default:
					// Any type code not listed above falls back to the value's text.
					field = av.getText();
					break;
				}
			}
		}
		
		return field;
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		// Out-of-range indexes give an empty header instead of throwing.
		if (0 <= fieldIndex && fieldIndex <= _fields.size() - 1) {
			return _fields.get(fieldIndex).name();
		} else {
			return "";
		}
	}

	@Override
	public String getRowCaption(int rowIndex) {
		if (0 <= rowIndex && rowIndex <= _rows.size() - 1) {
			return _rows.get(rowIndex);
		} else {
			return "";
		}
	}
	
	@Override
	public boolean isRowCaptionUsed() {
		return true;
	}

	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_CUSTOM;
	}

	@Override
	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_CUSTOM);
	}
	
	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}
	
	@Override
	public void update() {
		// Rebuilds the rows and columns from the filter's current selections, while the filter
		// itself is kept.
		loadData();

	}

	private void createFilter() {
		CustomReportFilter.Parameters p = new CustomReportFilter.Parameters();
		p.reportDateCaption = OptimumApplication.app().getString(R.string.custom_report_date_filter);
		p.reportTypeCaption = OptimumApplication.app().getString(R.string.custom_report_type_filter);
		p.noTypesCaption = OptimumApplication.app().getString(R.string.not_set);
		p.noDatesCaption = OptimumApplication.app().getString(R.string.not_set);
		p.types = Documents.getReportDocumentTypes();
		p.dates = Documents.getReportDocumentDates();
		// Without at least one type and one date there is nothing to choose, so no filter is made.
		if(p.dates == null || p.dates.isEmpty() || p.types == null || p.types.isEmpty())
			_filter = null;
		else
			_filter = new CustomReportFilter(p);
	}
	
	private void loadData() {
	
		_fields = new ArrayList<Attribute>();
		_objects = new ArrayList<ObjId>();
		_rows = new ArrayList<String>();
		
		if (null != _filter) {
			int docTypeId = _filter.getReportTypeID();
			Date date = _filter.getReportDate();
			// An id of -1 or a null date is the "not set" entry that CustomReportFilter offers, so
			// no document is looked up.
			if(docTypeId != -1 && date != null){
				_doc = Documents.getMerchandisingReport(docTypeId, date);
				if (null != _doc) {
					_fields = _doc.type().getAttributesToMerchandise();
					
					ProductsTree productTree = Products.getProductHierarchy();

					for (ObjId obj : _doc.entities()) {
						_objects.add(obj);

						ProductTreeNode node = productTree.find(obj);
						// An entity missing from the product hierarchy still gets a row, with a
						// blank caption.
						_rows.add(null == node ? "" : node.getData().name());
					}
				}
			}
		}
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return null;
	}

    // highlights rows of dictionary 1 in documents of type 651
    @Override
    public boolean isRowHighlighted(int rowIndex) {
        return (_doc.type().id() == 651 && _objects.get(rowIndex).getDictId() == 1);
    }
}
