/*
 * The report is built once, from a bundle written by CustomSectionalFilter. loadData turns the
 * date milliseconds and a type node id into merchandising reports and flattens them into
 * CustomSectionalItem rows. Optional caption rows separate the reports when there are several. The
 * grid accessors only index into _data and _fields, so when any input is missing both lists stay
 * empty and the report shows zero rows.
 */
package ru.pelraro.android.optimum.core.reports.sectional;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.MerchandisingReport;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Sectional report of attribute values per product.
 */
public class CustomSectionalReport extends Report
{
	private List<Attribute> _fields;
	private ArrayList<CustomSectionalItem> _data;
	private ProductsTree _productTree;
	
	public CustomSectionalReport(Bundle parametes)
	{
		loadData(parametes);
	}

	/**
	 * Scans the values of attribute 1048 for the one whose id equals attrId and returns its first
	 * ATTR_SECTIONAL_REPORT value. It returns null when none matches, for example for the -1 given
	 * when the bundle has no type.
	 */
	private AttributeValue getAttributeValue(int attrId)
	{
		AttributeValue zoneValue = null;
		for (AttributeValue attribute : PersistentFacade.getInstance().get(Attribute.class, 1048).values())
		{
			if (attribute.id() == attrId)
			{
				zoneValue = attribute.attributes().getFirstValue(Attributes.ID.ATTR_SECTIONAL_REPORT);
				break;
			}
		}
		return zoneValue;
	}
	
	@Override
	public int getRowCount()
	{
		return _data.size();
	}

	@Override
	public int getFieldCount()
	{
		return _fields.size();
	}

	@Override
	public String getField(int row, int col)
	{
		// Header rows hold only column 0, so callers check isRowColspanHeader before asking for
		// col > 0.
		return _data.get(row).getData(col);
	}

	@Override
	public String getFieldHeader(int col)
	{
		return _fields.get(col).name();
	}
	
	private void loadData(Bundle parameters)
	{
		_fields = new ArrayList<Attribute>();
		_data = new ArrayList<CustomSectionalItem>();
		
		Date date = null;
		long milliSec = parameters.getLong(CustomSectionalFilter.KEY_DATE, -1);
		// Both the absent-key default -1 and a value of 0 leave date null.
		if (milliSec > 0)
			date = new Date(milliSec);
		
		int typeId = -1;
		int typeNodeId = parameters.getInt(CustomSectionalFilter.KEY_DOC_TYPE, -1);
		AttributeValue typeNode = getAttributeValue(typeNodeId);
		if (typeNode != null)
			typeId = typeNode.id();

		if (typeId != -1 && date != null)
		{
			ArrayList<MerchandisingReport> reports = Documents.getMerchandisingSectionalReport(typeId, date);
			// Every row is laid out with the first report's attributes, so the reports must all
			// have the same number of attributes. If they don't, the report stays empty. The size
			// check runs first because checkColumnsCount reads element 0.
			if (reports.size() > 0 && checkColumnsCount(reports))
			{
				_productTree = Products.getProductHierarchy();
				
				// The first report's attribute ids are also used to look up values in the later
				// reports.
				List<Attribute> attributes = reports.get(0).type().getAttributesToMerchandise();
				for (MerchandisingReport report : reports)
				{
					// Captions appear only when there are several blocks. Two reports give
					// caption, rows, caption, rows.
					if (reports.size() > 1)
						_data.add(new CustomSectionalItem(report.type().getCaption()));

					for (ObjId prodId : report.entities())
					{
						CustomSectionalItem dataItem = createCustomSectionalItem(report, prodId, attributes);
						_data.add(dataItem);
					}
				}
				// A placeholder column 0 for the product name, so the field count is the
				// attributes plus one. This matches the name-plus-values rows built in
				// createCustomSectionalItem.
				_fields.add(new Attribute(-1, 0, "", ""));
				_fields.addAll(attributes);
			}
		}
	}

	private CustomSectionalItem createCustomSectionalItem(MerchandisingReport report, ObjId prodId, List<Attribute> attributes)
	{
		ArrayList<String> dataItem = new ArrayList<String>();
		ProductTreeNode node = _productTree.find(prodId);
		// A product missing from the tree still gets a row, with an empty name cell.
		dataItem.add(node == null ? "" : node.getData().visibleName());
		
		for (Attribute attr : attributes)
		{
			AttributeValue value = report.getItems().getFirstValue(attr.id(), prodId);
			dataItem.add(getValue(attr, value));
		}
		
		// Highlighting applies only for report type id 651 and only to entities whose dictionary
		// id is 1.
		boolean isProductGroup = (report.type().id() == 651) ? prodId.getDictId() == 1 : false;  
		return new CustomSectionalItem(dataItem, isProductGroup);
	}

	private boolean checkColumnsCount(ArrayList<MerchandisingReport> reports)
	{
		int count = reports.get(0).type().getAttributesToMerchandise().size(); 
		for (MerchandisingReport report : reports)
		{
			if (report.type().getAttributesToMerchandise().size() != count)
				return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isRowHighlighted(int row)
	{
		return _data.get(row).isHighlighted();
	}

	@Override
	public boolean isRowColspanHeader(int row)
	{
		return _data.get(row).isHeader();
	}

	@Override
	public String getRowColspanHeaderTitle(int row)
	{
		return _data.get(row).getHeader();
	}
	
	private String getValue(final Attribute attribute, final AttributeValue value)
	{
		// A product with no value for an attribute shows an empty cell.
		if (null == value)
		{
			return "";
		}
			
		switch (attribute.getType())
		{
		case 2:
			return Integer.toString(value.getInteger());
		// A boolean is shown as "*" when true and as an empty cell when false; codes not listed
		// fall back to the text value.
		case 3:
			return value.getBoolean() ? "*" : "";
		case 4:
			return ToString.date(value.getDate());
		case 5:
			return ToString.dateTimeShort(value.getDate());
		case 8:
			return ToString.amount(value.getDouble());
		default:
			return value.getText();
		}
	}
	
	@Override
	public int getReportType()
	{
		return Attributes.Value.REPORT_SECTIONAL_CUSTOM;
	}
}
