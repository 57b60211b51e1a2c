/*
 * Presents one document attribute as an editable column over either an items document or a
 * merchandising document. The column type follows the attribute's own type unless its id is in the
 * static money-attribute set, which makes it Money and formats values for money editing. create
 * gives Field objects holding an AttributeValue with hint, error and editable state. Numeric types
 * turn on custom input, and they also turn on units when the column was built with useUnits.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.HashSet;

import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;

public class AttributeColumn implements IEditableColumn {
    Attribute attribute;

    /**
     * Флаг отображения
     */
    boolean visibility = false;

    private final ComplexDocument<?> _document;
    private final boolean _useUnits;

    /**
     * Shared by every column and set through setMoneyAttributes; null means no attribute is
     * treated as money.
     */
    private static HashSet<Integer> _moneyAttributes;

    AttributeColumn(ComplexDocument<?> document, Attribute attribute, boolean useUnits, boolean visibility){

        // Rejects any other document kind at construction instead of failing later in items().
        if (!(document instanceof ItemsDocument || document instanceof Merchandising)){
            throw new IllegalArgumentException("document must be instance of Merchandising or ItemsDocument");
        }

        this.attribute = attribute;
        this.visibility = visibility;
        _document = document;
        _useUnits = useUnits;
    }

    public static void setMoneyAttributes(String moneyAttributeList){
        // String.split drops trailing empty strings, so only text made of separators, such as
        // ";;", yields an empty array; "3;7" gives ids 3 and 7.
        String[] list = moneyAttributeList.split(";");
        if (list.length == 0){
            _moneyAttributes = null;
        } else {
            _moneyAttributes = new HashSet<Integer>(list.length);
            for (String e : list){
                _moneyAttributes.add(Convert.toInteger(e));
            }
        }
    }

    private boolean isMoneyRepresents(){

        return _moneyAttributes == null ? false : _moneyAttributes.contains(id());
    }

    @Override
    public String toString(){
        return name();
    }

    @Override
    public String format(AttributeValue value){
        String str = "";
        // A missing value prints as empty text.
        if (value == null){
            str = "";
        } else {
            IColumn.Type type = type();
            if (type == IColumn.Type.Money){
                str = ToString.moneyForEditing(value.getDouble());
            } else {
                str = type.format(value);
            }
        }
        return str;       
    }

    @Override
    public String format(double value){
        return type().format(value);
    }

    @Override
    public String name() {
        return attribute.name();
    }

    @Override
    public int id() {
        return attribute.id();
    }

    @Override
    public IColumn.Type type() {
        // Without an attribute, Null is returned before id() is reached, because id() reads the
        // attribute.
        return attribute == null ? IColumn.Type.Null : (isMoneyRepresents() ? IColumn.Type.Money : IColumn.Type.convert(attribute.getType()));
    }

    public Attribute attribute(){
        return attribute;
    }

    @Override
    public ComplexDocument<?> document(){
        return _document;
    }

    public MerchendisingItemsCollection items(){
        // The constructor allows only these two document kinds, so the cast in the else branch
        // holds.
        return _document instanceof ItemsDocument ? 
                ((ItemsDocument)_document).merch() : ((Merchandising)_document).getItems();
    }

    class Field implements IField{
        AttributeValue value;
        boolean editable;
        String hint, error;

        private Field() {}

        @Override
        public AttributeColumn column(){
            return AttributeColumn.this;
        }

        @Override
        public boolean isEditable(){
            return editable;
        }

        @Override
        public String toString(){
            return column().format(value);
        }

        @Override
        public boolean isDecimal() {
            // Only the Double type counts as decimal, so a Money column reports false.
            return column().type() == IColumn.Type.Double;
        }

        @Override
        public Double getDouble() {
            return value == null ? null : value.getDouble();
        }

        @Override
        public boolean isChecked() {
            // A missing value reads as unchecked.
            return value == null ? false : value.getBoolean();
        }

        @Override
        public String hint(){
            return hint;
        }

        @Override
        public String error() {
            return error;
        }

        @Override
        public boolean isUnitsUses(){
            // Units apply only when the column was built with useUnits and its type is numeric.
            return column()._useUnits ? column().type().isNumeric() : false;
        }
    }

    @Override
    public IField create(){
        return new Field();
    }

    @Override
    public boolean isCustomInputUses(){
        return type().isNumeric();
    }

    @Override
    public boolean isVisible() {
        return visibility;
    }
}
