/*
 * Column backed by a document attribute, whose display type comes from the attribute's type code
 * unless the attribute id is in the static money set. Construction accepts only an ItemsDocument,
 * Merchandising or Recognition, because items() casts to one of these to reach the item
 * collection. Fields from create() hold a list of attribute values and per-cell flags that callers
 * set directly. They format themselves through the owning column, so changing the money set alters
 * how the cells of every existing column render.
 */
package ru.pelraro.android.optimum.logic.document;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class AttributeColumn implements IEditableColumn
{
	public boolean visibility = false;

	public final boolean _useUnits;
	public final ComplexDocument<?> _document;

	public Attribute attribute;
	private String _name;

	public AttributeColumn(ComplexDocument<?> document, Attribute attr, boolean useUnits, boolean isVisible, String name)
	{
		// Only these three document kinds are accepted because items() later casts the document to
		// one of them.
		if (!(document instanceof ItemsDocument) && !(document instanceof Merchandising) && !(document instanceof Recognition))
			throw new IllegalArgumentException("document must be instance of Merchandising or ItemsDocument");

		attribute = attr;
		visibility = isVisible;
		_document = document;
		_useUnits = useUnits;
    	_name = name;
	}

    /**
     * Parses a ';'-separated id list into the shared money set, e.g. "12;40" yields {12, 40}.
     * Splitting yields no pieces only for input made of separators alone, such as ";", and that
     * case clears the set.
     */
    public static void setMoneyAttributes(String ids) {
    	String[] moneyAttributeIds = ids.split(";");
    	if (moneyAttributeIds.length == 0) {
    		_moneyAttributes = null;
    	}
    	else {
    		_moneyAttributes = new HashSet<>(moneyAttributeIds.length);
        	for (String id: moneyAttributeIds) {
        		_moneyAttributes.add(Convert.toInteger(id));
        	}
    	}
    }
    /**
     * Static and shared by all instances; it must be filled before type() is called, or money
     * columns are not recognised. Each setMoneyAttributes call replaces it wholesale.
     */
    public static HashSet<Integer> _moneyAttributes;

    private boolean isMoneyRepresents() {
    	if (_moneyAttributes == null)
    		return false;
    	return _moneyAttributes.contains(id());
    }

    /**
     * The name defaults to the attribute's name, or "" when no attribute is given.
     */
    public AttributeColumn(ComplexDocument<?> document, Attribute attr, boolean useUnits, boolean isVisible) {
    	this(document, attr, useUnits, isVisible, attr == null ? "" : attr.name());
    }

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String format(AttributeValue e) {
		if(e == null)
			return "";

		// Money values go straight to RounderUtils.money; every other type uses its own Type
		// formatter.
		Type t = type();
		if (t==Type.Money) {
			return RounderUtils.money(e.getDouble());
		}
		return t.format(e);
	}

	@Override
	public String format(double x) {
	    return type().format(x);
	}

	@Override
	public String name() {
		return _name;
	}

	@Override
	public int id() {
		// -1 marks a column that has no attribute.
		return attribute == null ? -1 : attribute.id();
	}

	@Override
	public Type type() {
		if(attribute == null)
			return Type.Null;

		// Membership in the money set overrides the attribute's own type code, which is otherwise
		// mapped by Type.convert.
		return isMoneyRepresents() ? Type.Money : Type.convert(attribute.getType());
	}

	public Attribute attribute()
	{
		return attribute;
	}

	@Override
	public ComplexDocument<?> document()
	{
		return _document;
	}

	public MerchendisingItemsCollection items()
	{
		// The recognition case is decided by the document's type rather than its class, so it is
		// checked first; otherwise the document's class picks between merch() and getItems().
		if (_document.type().isRecognition()) {
			return ((Recognition) _document).getContentAttributes();
		}

		return _document instanceof ItemsDocument ? ((ItemsDocument) _document).merch()
				: ((Merchandising) _document).getItems();
	}

	public class Field implements IField
	{
		public String hint;
		public String warning;
		public String error;
		public boolean editable;
		public boolean isRestricted;
		public BarcodeInputType barcodeInputType = BarcodeInputType.None;
		public boolean isManualInputDisabled = false;
		/**
		 * Multi-valued cell; getDouble and isChecked read only the first entry.
		 */
		public List<AttributeValue> values = new ArrayList<AttributeValue>();
		public boolean isErrorHighlight;

		private Field() {}

		@Override
		public AttributeColumn column()
		{
			return AttributeColumn.this;
		}

		@Override
		public String hint()
		{
			return hint;
		}

		@Override
		public String warning()
		{
			return warning;
		}

		@Override
		public String error()
		{
			return error;
		}

		@Override
		public boolean isUnitsUses()
		{
			// Units apply only when the column was built with units and its type is numeric.
			return _useUnits ? column().type().isNumeric() : false;
		}

		@Override
		public boolean isEditable()
		{
			return editable;
		}

		@Override
		public boolean isDecimal()
		{
			return column().type() == Type.Double;
		}

		@Override
		public Double getDouble() {
		    return values.size() > 0 ? values.get(0).getDouble() : null;
		}

		@Override
		public boolean isChecked() {
        	return values.size() > 0 ? values.get(0).getBoolean() : false;
		}

		private static final String DELIMITER = ", ";

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();

			Iterator<AttributeValue> it = values.iterator();

	    	// Joins the formatted values with DELIMITER between them: two values "A" and "B" give
	    	// "A, B", and an empty list gives "".
	    	while(it.hasNext())
	    	{
	    		AttributeValue arg = it.next();
	        	builder.append(column().format(arg));
	        	if(it.hasNext())
	        		builder.append(DELIMITER);
	    	}
			return builder.toString();
		}

		@Override
		public List<AttributeValue> getValues()
		{
			// Returns the live list, so a caller that adds to it changes this field's contents.
			return values;
		}

		@Override
		public boolean isLocked()
		{
			return isRestricted;
		}

		@Override
		public BarcodeInputType getBarcodeInputType()
		{
			return barcodeInputType;
		}

		@Override
		public boolean isManualInputDisabled() {
			return isManualInputDisabled;
		}

		@Override
		public boolean isErrorHighlight() {
			return isErrorHighlight;
		}
	}

	@Override
	public IField create()
	{
		return new Field();
	}

	@Override
	public boolean isCustomInputUses()
	{
		// Numeric types use custom input, including Money when the attribute id is in the money
		// set.
		return type().isNumeric();
	}

	@Override
	public boolean isVisible()
	{
		return visibility;
	}
}
