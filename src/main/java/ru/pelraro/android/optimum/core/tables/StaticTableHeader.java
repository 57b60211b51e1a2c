/*
 * Header that reports a fixed visible field count and ignores data-source updates, so nothing it
 * shows changes after construction.
 */
package ru.pelraro.android.optimum.core.tables;

public class StaticTableHeader implements ITableHeader
{
    public StaticTableHeader(int fieldCount)
    {
        _visibleFieldCount = fieldCount;
    }
    
    @Override
    public void setData(ITableDataSource datasource, int index)
    {
        // Do nothing here!
    }
    
    
    @Override
    public int getVisibleFieldCount()
    {
        return _visibleFieldCount;
    }

    
    private int _visibleFieldCount;
}
