/*
 * Defines a document column of Amount type whose visibility is fixed at construction and which
 * always asks for custom input with units. create hands out Field objects holding one optional
 * number, with decimal and editable flags set directly through their package-level fields.
 */
package ru.pelraro.android.optimum.ui.data;

import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.ui.common.Column;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;

final class AmountColumn extends Column implements IEditableColumn {

    boolean visibility = false;
    private final ItemsDocument _document;

    public AmountColumn(ItemsDocument document, String name, String shortName, boolean visibility){
        super(name, shortName, IColumn.Type.Amount);
        this.visibility = visibility; 
        _document = document;
    }

    @Override
    public boolean isCustomInputUses(){
        return true;
    }

    @Override
    public boolean isVisible() {
        return visibility;
    }

    class Field implements IField {
        /**
         * Null means no amount; isChecked is true for any non-null value, 0 included.
         */
        Double value;
        boolean decimal;
        boolean editable;

        private Field() {}

        @Override
        public AmountColumn column() {
            return AmountColumn.this;
        }

        @Override
        public boolean isEditable() {
            return editable;
        }

        @Override
        public boolean isDecimal() {
            return decimal;
        }

        @Override
        public Double getDouble() {
            return value;
        }

        @Override
        public boolean isChecked() {
            return value == null ? false : true;
        }

        @Override
        public String hint() {
            return null;
        }

        @Override
        public String toString() {
            // Both null and zero print as empty text, and other values use the column's format.
            return value == null || value == 0d ? "" : column().format(value.doubleValue()); 
        }

        @Override
        public String error() {
            return null;
        }

        @Override
        public boolean isUnitsUses() {
            return true;
        }
    }

    @Override
    public Field create() {
        return new Field();
    }
    @Override
    public ItemsDocument document(){
        return _document;
    }
}
