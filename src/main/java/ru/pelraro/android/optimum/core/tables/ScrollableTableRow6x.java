/*
 * Binds one list row of six text cells plus a caption to a table data source, showing a
 * horizontally scrolled window of fields. The constructor looks up the cells once, and setData
 * fills the first visible-count cells with fields starting at the scroll offset. getRowLayoutId
 * lets the adapter tell whether a recycled view was built for the layout it currently uses.
 */
package ru.pelraro.android.optimum.core.tables;

import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

public class ScrollableTableRow6x implements ITableRow
{
    /**
     * visibleFieldsCount must be at most six, the array size, or setData indexes past the end of
     * the cell array.
     */
    public ScrollableTableRow6x(View view, int layoutId, int visibleFieldsCount)
    {
        _layoutId = layoutId;
        _visibleFieldCount = visibleFieldsCount;
        
        _fields = new TextView[TOTAL_FIELDS];
        
        _fields[0] = (TextView)view.findViewById(R.id.field_1);
        _fields[1] = (TextView)view.findViewById(R.id.field_2);
        _fields[2] = (TextView)view.findViewById(R.id.field_3);
        _fields[3] = (TextView)view.findViewById(R.id.field_4);
        _fields[4] = (TextView)view.findViewById(R.id.field_5);
        _fields[5] = (TextView)view.findViewById(R.id.field_6);
        
        _caption = (TextView)view.findViewById(R.id.caption);       
    }
    
    @Override
    public int getRowLayoutId()
    {
        return _layoutId;
    }
    
    @Override
    public void setData(ITableDataSource datasource, int index, int scrollBase)
    {
        int totalFields = datasource.getFieldCount();
        int visibleFields = _visibleFieldCount;
        
        // Populate visible fields (from scrollBase to _visibleFieldCount)
        for (int i = 0; i < visibleFields; ++i)
        {
            // Cell i shows field scrollBase + i. With 8 fields, 4 visible cells and scrollBase 6,
            // cells 0 and 1 show fields 6 and 7, and cells 2 and 3 run past the end.
            int curField = scrollBase + i;
            if (curField < totalFields)
            {
                _fields[i].setVisibility(View.VISIBLE);
                _fields[i].setText(datasource.getField(index, curField));
            }
            else
            {
                // INVISIBLE keeps the cell's width, so columns stay aligned with full rows. Cells
                // past the visible count are set GONE below and take no space.
                _fields[i].setVisibility(View.INVISIBLE);
                _fields[i].setText("");
            }
        }
        
        // Hide remaining fields
        for (int i = _visibleFieldCount; i < TOTAL_FIELDS; ++i)
        {
            _fields[i].setVisibility(View.GONE);
            _fields[i].setText("");
        }
        
        _caption.setText(datasource.getRowCaption(index));
    }

    private int _layoutId;
    private TextView _fields[];
    private TextView _caption;
    
    private int _visibleFieldCount;
    
    private static int TOTAL_FIELDS = 6;
}
