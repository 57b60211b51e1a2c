/*
 * Binds product rows for a list. Each getView call inflates the caller's layout or reuses a
 * recycled row, then fills the name, info line and first icon from a ProductItem. The normal and
 * bold typefaces are captured once, on the first bind, and every later row shares them.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class ProductListAdapter extends IconizedItemListAdapter
{
    /**
     * Typeface the name view had when the first row was inflated, used for rows that are not bold.
     */
    private Typeface _defaultTypeface;
    private Typeface _boldTypeface;
    /**
     * Layout given by the caller; it must hold text1, text2 and an icons image view, because
     * getView casts and uses all three.
     */
    private int _layoutResId;
    
    public ProductListAdapter(Context context, IDataSource datasource, int layoutResId) 
    {
        super(context, datasource);
        _layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null)
        {
            view = getLayoutInflater().inflate(_layoutResId, null);
            holder = new ViewHolder();
            
            holder.value = (TextView) view.findViewById(android.R.id.text1);
            holder.text = (TextView) view.findViewById(android.R.id.text2);
            holder.icons = (ImageView) view.findViewById(R.id.icons);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        ProductItem info = (ProductItem) getItem(position);
        
        // Runs only on the first bind; after that both fields are set and later rows reuse them.
        if (_defaultTypeface == null && _boldTypeface == null)
        {
            _defaultTypeface = holder.value.getTypeface();
            _boldTypeface = OptimumApplication.TYPEFACE_BOLD;
        }
        
        holder.value.setText(info.productName);
        holder.value.setTextColor(
            info.color != null ? info.color.intValue() : getDefaultTextColor());
        holder.value.setTypeface( info.isBold ? _boldTypeface : _defaultTypeface );
        
        holder.text.setText(info.productInfo);
        holder.text.setTextAppearance(getContext(), R.style.ItemsAmountStringStyle);   

        // Only the first icon is shown. Clearing the drawable otherwise stops a recycled row from
        // showing an earlier product's icon.
        if (info.icons != null && info.icons.length != 0)
        {
            holder.icons.setImageDrawable(getIcon(info.icons[0]));
        }
        else
        {
            holder.icons.setImageDrawable(null);
        }
        return view;
    }
    
    private final static class ViewHolder
    {
        TextView value;
        TextView text;
        ImageView icons;
    }


}
