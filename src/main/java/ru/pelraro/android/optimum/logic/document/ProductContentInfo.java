/*
 * Collects everything shown for one product row: name, amounts, price, units, fields, history and
 * style. The constructor takes the product tree item, and setters fill in the rest. Several
 * getters depend on a setter having run first: setStyle fills the icon array, setUnitsList the
 * unit list and setHistoryInfo the history map. Style and icons are computed once, in setStyle,
 * from the given providers rather than on each read.
 */
package ru.pelraro.android.optimum.logic.document;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.ActionAttributesProvider;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class ProductContentInfo {
	
	/**
	 * When true, history for a field is offered only after that field has a value.
	 */
	private boolean _showHistoryAfterInput = false;
	
	private String _name;
	private String _amountStr = "";
	// price of unit
	private double _price = 0.0;
	private double _sum = 0;
	private double _reservedAmount = 0;

	private Unit _unit;
	/**
	 * Kept separately from _unit, and isUnitsUses needs both to be set.
	 */
	private boolean _useUnits;
	private ProductUnits _unitList;

	private double _recommendedAmount = 0;
	private int[] _icons;
	private ArrayList<IField> _fields;
	private String _comment;
	private double _limitAmount = 0;
	private double _masterAmount = 0;
	private double _posmAmount = 0;
	private ProductTreeItem _item;
	private boolean _bold, _italic;
	private Integer _color;	
	private String _actionIconPath;
	private SparseArray<AttributeValue> _historyInfo;

	private boolean _autosubstituted = false;
	
	private ArrayList<Attribute> _obligatoryAttributes = new ArrayList<Attribute>();

	public boolean isUnitsUses() {
		return _unit != null && _useUnits;
	}

	public Unit getUnit() {
		return _unit;
	}
	
	public void setUnit(Unit unit) {
		_unit = unit;
	}

	
	public void setSum(double sum) {
		_sum = sum;
	}

	
	public void setReservedAmount(double amount) {
		_reservedAmount = amount;
	}

	public void setRecommendedAmount(double amount) {
		_recommendedAmount = amount;
	}

	
	
	public double getRecommendedAmount() {
		return _recommendedAmount;
	}

	
	public void setLimitAmount(double limit) {
		_limitAmount = limit;
	}

	
	public String getStorageAmount() {
		return _amountStr;
	}
	
	public void setComment(String comment) {
		_comment = comment;
	}

	
	public void setPosmAmount(double posmAmount) {
		_posmAmount = posmAmount;
	}

	public void setPrice(double price) {
		_price = price;
	}

	public ProductContentInfo(ProductTreeItem item) {
		_item = item;
		// The display name is read once here, so later changes to the item's name are not
		// reflected.
		_name = item.visibleName();
	}

	
	public void setAmountString(String amountStr) {
		_amountStr = amountStr;
	}
	
	
	public void setMasterAmount(double amount) {
		_masterAmount = amount;
	}

	
	/**
	 * The history values are keyed by column id.
	 */
	public void setHistoryInfo(SparseArray<AttributeValue> histroyInfo, boolean showHistoryAfterInput) {
		_historyInfo = histroyInfo;
		_showHistoryAfterInput = showHistoryAfterInput;
	}

	public AttributeValue getHistoryInfoFor(IField field) {
		// history is shown only once a value has been entered
		if (_showHistoryAfterInput) {
			// A null or empty value list counts as no input, so no history is returned.
			if (field.getValues() == null || field.getValues().size() == 0) {
				return null;
			}					
		}
		
		// Looked up by the field's column id; a column with no history entry gives null.
		return _historyInfo.get(field.column().id());
	}
	
	
	public String getStringHistoryFor(IField field) {
		AttributeValue value = getHistoryInfoFor(field);
		
		if (value != null) {
			// Date columns are formatted as dates; every other type shows the stored text as it
			// is.
			if (field.column().type() == IColumn.Type.Date) {
				return ToString.date(value.getDate());
			}
			else {
				return value.getText();
			}
		}
		else {
			return null;
		}
	}

	
	public String getName() {
		return _name;
	}

	
	public String getComment() {
		return _comment;
	}

	
	public ProductTreeItem getItem() {
		return _item;
	}

	
	public void setUseUnits(boolean value) {
		_useUnits = value;
	}

	
	public void setFields(ArrayList<IField> fields) {
		_fields = fields;
	}

	
	public ArrayList<IField> getFields() {
		return _fields;
	}

	public int getIcon() {
		// The first icon in setStyle's order, or -1 when there are none; it reads the array filled
		// by setStyle.
		return _icons.length > 0 ? _icons[0] : -1;
	}

	public int[] getIcons() {
		return _icons;
	}

	
	/**
	 * Must run before getIcon or getIcons, which read the array it fills; until then the style
	 * getters report plain text and getColor gives black.
	 */
	public void setStyle(IGraphicalAttributesProvider
			<ProductTreeItem> styleProvider,ActionAttributesProvider actionsProvider) {
		_color = styleProvider.colorFor(_item);
		_bold = styleProvider.boldStyleFor(_item);
		_italic = styleProvider.italicStyleFor(_item);
		_icons = getIcons(styleProvider, actionsProvider);
	}

	private int[] getIcons(
			IGraphicalAttributesProvider
			<ProductTreeItem> styleProvider,ActionAttributesProvider actionsProvider)
	{
		// LinkedHashSet drops duplicates but keeps first-seen order: style icons {3, 5} and action
		// icons {5, 7} give [3, 5, 7].
		Set<Integer> ints = new LinkedHashSet<Integer>();
		int[] iconArray = styleProvider.iconsFor(_item);
		if (iconArray != null) {
			for(int icon:iconArray){
				ints.add(icon);
			}
		}

		// The action provider is optional; null skips the action icons.
		if (actionsProvider != null) {
			int[] iconActions = actionsProvider.iconsFor(_item);
			if (iconActions != null) {
				for(int iconAction:iconActions){
					ints.add(Integer.valueOf(iconAction));
				}
			}
		}

		// Copies the set into a primitive array in iteration order.
		int[] icons = new int[ints.size()];

		int i = 0;
		Iterator<Integer> iterator = ints.iterator();
		while (iterator.hasNext()) {
			icons[i] = iterator.next().intValue();
			i++;
		}

		return icons;
	}

	public double getReservedAmount() {
		return _reservedAmount;
	}

	public double getPrice() {
		return _price;
	}

	public double getPosmAmount() {
		return _posmAmount;
	}

	public int getId() {
		return _item.id();
	}

	public double getLimitAmount() {
		return _limitAmount;
	}

	public double getSum() {
		return _sum;
	}

	public double getMasterAmount() {
		return _masterAmount;
	}

	public int getStyle() {
		// Bold and italic together give BOLD_ITALIC; neither gives NORMAL.
		if (_bold && _italic) {
			return Typeface.BOLD_ITALIC;
		} else if (_bold) {
			return Typeface.BOLD;
		} else if (_italic) {
			return Typeface.ITALIC;
		} else {
			return Typeface.NORMAL;
		}
	}

	public int getColor() {
		// Without a color from the style provider, black is used.
		return _color != null ? _color : Color.BLACK;
	}

	public int getColor(int defaultColor) {
		return _color != null ? _color : defaultColor;
	}

	public boolean isStyleBold() {
		return _bold;
	}

	public boolean isStyleItalic() {
		return _italic;
	}

	public String getActionIconPath() {
		return _actionIconPath;
	}

	public void setUnitsList(ProductUnits units) {
		_unitList = units;
	}

	public String[] getUnitsList() {
		// Requires setUnitsList first; signatures, rates and the current position all come from
		// the same ProductUnits.
		return _unitList.getUnitSignatures();
	}

	public double[] getUnitsRates() {
		return _unitList.getUnitRates();
	}

	public int getCurrentUnitPosition() {
		// Index of the current unit within the list given to setUnitsList.
		return _unitList.getUnitIndex(_unit);
	}

	public void setObligatoryAttributes(ArrayList<Attribute> oblAttributes) {
		_obligatoryAttributes = oblAttributes;
	}

	public ArrayList<Attribute> getObligatoryAttributes()
	{
		return _obligatoryAttributes;
	}

	public void setAutosubstituted(boolean autosubstituted) {
		_autosubstituted = autosubstituted;
	}

	public boolean isAutosubstituted() {
		return _autosubstituted;
	}
}
