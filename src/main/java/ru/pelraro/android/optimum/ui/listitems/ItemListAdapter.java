/*
 * Base list adapter that forwards count, item and id lookups to an IDataSource. It gives
 * subclasses the context, a layout inflater and a default text color, and subclasses supply only
 * getView.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

/**
 * Base adapter class for {@link ListView}.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    private final Context _context;
    private final LayoutInflater _inflater;
    private final IDataSource _dataSource;
    private final int _color;

    public ItemListAdapter(Context context, IDataSource datasource)
    {
        // The text color defaults to the theme's primary text color.
        this(context, datasource, android.R.attr.textColorPrimary);
    }

    public ItemListAdapter(Context context, IDataSource datasource, int colorAttribute)
    {
        _context = context;
        _dataSource = datasource;
        _inflater = LayoutInflater.from(context);
        // The color is resolved once, when the adapter is created.
        _color = ThemeResources.getColor(colorAttribute);
    }

    /**
     * Final, so every subclass reports exactly what the data source holds.
     */
    @Override
    public final int getCount() {
        return _dataSource.getItemCount();
    }

    @Override
    public final Item getItem(int position) {
        return _dataSource.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return _dataSource.getItemId(position);
    }

    protected final Context getContext() {
        return _context;
    }
    
    protected final LayoutInflater getLayoutInflater() {
        return _inflater;
    }

    protected IDataSource getDataSource() {
        return _dataSource;
    }
    
    public int getDefaultTextColor() {
        return _color;
    }
}
