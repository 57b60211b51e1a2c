/*
 * Builds the rows and columns of a custom sectional report from merchandising documents and serves
 * them through the Report accessors. The constructor resolves the report's attribute value, then
 * creates the date filter, then loads data. loadData must follow createFilter because it reads the
 * selected date. loadData rebuilds _data, a mix of section headers and entity rows, and _fields,
 * the column list, and every accessor indexes into these two lists. update reloads every time it
 * is called.
 */
package ru.pelraro.android.optimum.ui.reports.sectional;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Custom sectional report built from merchandising documents.
 */
public class CustomSectionalReport extends Report {
	
	private AttributeValue _attrValue;
	private CustomSectionalFilter _filter;
	private ArrayList<CustomSectionalItem> _data;
	private List<Attribute> _fields;
	private ProductsTree _productTree;
	
	public CustomSectionalReport(int reportType) {
		_attrValue = getAttributeValue(reportType);
		createFilter();
		loadData();
	}
	
	/**
	 * Finds the custom report type value attached to the given report type.
	 */
	private AttributeValue getAttributeValue(int reportType) {
		// Scans the values of attribute 1048 for the one whose id equals reportType and returns
		// that value's first ATTR_SECTIONAL_REPORT entry. Returns null when no id matches.
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1048);
		for (AttributeValue value : attr.values()) {
			if (value.id() == reportType) {
				return value.attributes().getFirstValue(Attributes.ID.ATTR_SECTIONAL_REPORT);
			}
		}
		return null;
	}

	@Override
	public int getRowCount() {
		return _data.size();
	}

	@Override
	public int getFieldCount() {
		return _fields.size();
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		return _data.get(rowIndex).getData(fieldIndex);
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		return _fields.get(fieldIndex).name();
	}

	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_SECTIONAL_CUSTOM;
	}

	@Override
	public String getReportCaption() {
		return _attrValue != null ? _attrValue.name() : "";
	}

	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}

	@Override
	public void update() {
		loadData();
	}
	
	private void createFilter() {
		_filter = new CustomSectionalFilter();
	}
	
	private void loadData() {
		// Both lists are replaced first, so any early return below leaves a report with zero rows
		// and zero columns.
		_fields = new ArrayList<Attribute>();
		_data = new ArrayList<CustomSectionalItem>();
		
		int attrValueID = -1;
		if (_attrValue != null)
			attrValueID = _attrValue.id();
		Date date = _filter.getReportDate();
		
		// With no report value, or with the filter's default entry selected (no date), there is
		// nothing to show.
		if (attrValueID == -1 || date == null)
			return;
		
		ArrayList<MerchandisingReport> documents = Documents.getMerchandisingSectionalReport(attrValueID, date);
		// checkColumnsCount compares only how many attributes each document type has; the columns
		// themselves come from the first document.
		if (documents.size() <= 0 || !checkColumnsCount(documents))
			return;
		
		_productTree = Products.getProductHierarchy();
		
		List<Attribute> fields = documents.get(0).type().getAttributesToMerchandise();
		// For example, two documents with three entities each give two header rows plus six entity
		// rows, eight rows in all.
		for (MerchandisingReport doc : documents) {
			// section header per document type when there are several documents
			if (documents.size() > 1)
				_data.add(new CustomSectionalItem(doc.type().getCaption()));
			
			for (ObjId objId : doc.entities()) {
				_data.add(createCustomSectionalItem(doc, objId, fields));
			}
		}
		
		// first column holds the entity name
		_fields.add(new Attribute(-1, 0, "", ""));
		// Because column 0 is this placeholder with an empty name, field index k above 0 maps to
		// fields.get(k - 1), matching the value order built in createCustomSectionalItem.
		_fields.addAll(fields);
	}
	
	private CustomSectionalItem createCustomSectionalItem(MerchandisingReport doc, ObjId objId, List<Attribute> fields) {
		ArrayList<String> list = new ArrayList<String>();		
		ProductTreeNode node = _productTree.find(objId);
		// The first cell is the entity's full name from the product tree, or empty when the entity
		// is not in the tree.
		list.add(node == null ? "" : node.getData().fullName());
		
		for (Attribute column : fields) {
			AttributeValue av = doc.getItems().getFirstValue(column.id(), objId);
			String value = getValue(column, av);
			list.add(value);
		}
		
		boolean highlighted = doc.type().id() == 651
				&& objId.getDictId() == 1;
		
		return new CustomSectionalItem(list, highlighted);
	}
	
	/**
	 * Checks that all documents have the same number of merchandising attributes.
	 */
	private boolean checkColumnsCount(ArrayList<MerchandisingReport> documents) {
		int count = documents.get(0).type().getAttributesToMerchandise().size();
		for (MerchandisingReport doc : documents) {
			List<Attribute> items = doc.type().getAttributesToMerchandise();
			if (items.size() != count)
				return false;
		}
		return true;
	}
	
	@Override
	public boolean isRowHighlighted(int row) {
		return _data.get(row).isHighlighted();
	}
	
	@Override
	public boolean isRowColspanHeader(int row) {
		return _data.get(row).isHeader();
	}
	
	@Override
	public String getRowColspanHeaderTitle(int row) {
		return _data.get(row).getHeader();
	}
	
	/**
	 * Formats an attribute value according to the attribute type.
	 */
	private String getValue(Attribute attr, AttributeValue av) {
		String result;
		// A missing value gives an empty cell whatever the column type. Otherwise the attribute
		// type code picks the formatting, and any code not listed falls back to the value's text.
		if (av == null) {
			result = "";
		} else {
			switch(attr.getType()) {
			case 2:
				result = Integer.toString(av.getInteger());
				break;
			case 3:
				// Boolean columns show an asterisk for true and stay empty for false.
				result = av.getBoolean() ? "*" : "";
				break;
			case 4:
				result = ToString.date(av.getDate());
				break;
			case 5:
				result = ToString.dateShortTime(av.getDate());
				break;
			case 8:
				result = ToString.amount(av.getDouble());
				break;
			default:
				result = av.getText();
				break;
			}
		}
		return result;
	}

}
