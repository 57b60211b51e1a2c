/*
 * Key describing a sum of an expression over a table between start and end bounds. equals and
 * hashCode use all four fields. The setters change those fields, so a descriptor changed while
 * held in a hash-based collection is no longer found under its new hash.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

public class SumDescriptor {
    private String _expression = null;
    private int _tableId = 0;
    private int _start = 0;
    private int _end = 0;
    
    public SumDescriptor(String expr, int index, int start, int end) {
        _expression = expr;
        _tableId = index;
        _start = start;
        _end = end;
    }
    
    @Override
    public int hashCode() {
        // Start and end are simply added, so swapped bounds hash alike yet stay unequal; the
        // expression must be non-null here.
        return _tableId + _start + _end + _expression.hashCode();
    }
    
    @Override
    public boolean equals(Object that) {
        if (that instanceof SumDescriptor) {
            SumDescriptor desc = (SumDescriptor) that;
            // The other descriptor's expression must be non-null.
            if (desc._expression.equals(_expression) &&
                    desc._tableId == _tableId &&
                    desc._start == _start &&
                    desc._end == _end) {
                return true;
            }
        }
        return false;
    }

    public String getExpression() {
        return _expression;
    }

    public void setExpression(String expression) {
        this._expression = expression;
    }

    public int getTableId() {
        return _tableId;
    }

    public void setTableId(int tableId) {
        this._tableId = tableId;
    }

    public int getStart() {
        return _start;
    }

    public void setStart(int start) {
        this._start = start;
    }

    public int getEnd() {
        return _end;
    }

    public void setEnd(int end) {
        this._end = end;
    }    
    
}
