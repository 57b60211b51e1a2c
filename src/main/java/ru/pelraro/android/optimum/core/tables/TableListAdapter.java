/*
 * Adapts a table data source to a ListView, with one row per data-source row. Each row view is
 * built by the table layout and filled through its row holder. The holder is stored as the view's
 * tag, so recycled views skip inflation. A shared scroll offset is passed to every row, so all
 * rows show the same window of fields, and changing the offset redraws the list.
 */
package ru.pelraro.android.optimum.core.tables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.pelraro.android.optimum.logic.common.Item;

public class TableListAdapter extends BaseAdapter
{
    public TableListAdapter(Context context, ITableDataSource dataSource, ITableLayout reportLayout)
    {
        _context = context;
        _datasource = dataSource;
        _inflater = LayoutInflater.from(context);
        _reportLayout = reportLayout;
        _scrollBase = 0;
        // The row layout id is read once here, and getView compares recycled holders against it.
        _layoutId = _reportLayout.getRowLayoutID();
    }

    @Override
    public final int getCount()
    {
        return _datasource.getRowCount();
    }
    
    @Override
    public final Item getItem(int position)
    {
        // No item objects are exposed; rows read their data from the data source by position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    protected final Context getContext()
    {
        return _context;
    }

    protected final LayoutInflater getLayoutInflater()
    {
        return _inflater;
    }

    protected final ITableDataSource getDataSource()
    {
        return _datasource;
    }
    
    public void setScrollBase(int scrollBase)
    {
        _scrollBase = scrollBase;
        
        // Notifying makes the list run its visible rows through getView again, so each row calls
        // setData with the new offset.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ITableRow rowHolder;
        if (view == null)
        {
            view = getLayoutInflater().inflate(_layoutId, null);
            rowHolder = _reportLayout.createRow(view);
            view.setTag(rowHolder);
        }
        else
        {
            rowHolder = (ITableRow)view.getTag();
            // A recycled view whose holder was built for another layout id is replaced rather than
            // reused, since its cells may not match.
            if (rowHolder.getRowLayoutId() != _layoutId)
            {
                view = getLayoutInflater().inflate(_layoutId, null);
                rowHolder = _reportLayout.createRow(view);
                view.setTag(rowHolder);
            }
        }

        // Runs for both new and recycled views, so every row is refilled from the current position
        // and offset.
        rowHolder.setData(_datasource, position, _scrollBase);
        return view;
    }

    private Context _context;
    private LayoutInflater _inflater;
    private ITableDataSource _datasource;
    private ITableLayout _reportLayout;
    
    private int _scrollBase;
    private int _layoutId;
}
