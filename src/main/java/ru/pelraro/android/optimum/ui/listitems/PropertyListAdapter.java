/*
 * Renders PropertiesItem entries as striped two-line rows: the value, masked for passwords and
 * optionally linkified, the name coloured by validity, and an icon. Odd rows take a themed stripe
 * background through getBackgroundResource. An optional listener, set with setListenerForBarcode,
 * receives clicks on the icon of barcode AttributeItems. Setting it does not refresh the list, so
 * rows already shown pick it up only when they are next bound.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.ui.common.StripedListAdapter;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class PropertyListAdapter extends ItemListAdapter implements StripedListAdapter
{
    private Context _context;
    private OnBarcodeClickListener _listener;
    
    public PropertyListAdapter(Context context, IDataSource datasource) 
    {
        super(context, datasource);
        _context = context;
    }

    @Override
    public int getBackgroundResource(int position)
    {
        // Even positions use the default selector and odd ones the theme's stripe; for example,
        // position 3 gives 3 % 2 = 1 and so the stripe.
        return position % 2 == 0 ? R.drawable.list_selector_background_defaut :
                ThemeResources.getResId(R.attr.listSelectorStripe);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            view = getLayoutInflater().inflate(R.layout.item_icon_row, null);
            holder.value = (TextView) view.findViewById(android.R.id.text1);
            holder.text = (TextView) view.findViewById(android.R.id.text2);
            holder.image = (ImageView) view.findViewById(R.id.icon1);
            
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        
        final PropertiesItem item = (PropertiesItem) getItem(position);
        int visible = item.isIconVisible() ? View.VISIBLE : View.GONE; 

        holder.value.setText(item.getValue());

        // The transformation is set or cleared on every bind because the view may be recycled from
        // a password row.
        if (item.isPassword())
        {
            holder.value.setTransformationMethod(new PasswordTransformationMethod());
        }
        else
        {
        	holder.value.setTransformationMethod(null);
        }

        holder.text.setText(item.name());
        if (item.isValid()) 
        {
            holder.text.setTextColor(getDefaultTextColor());
        } 
        else 
        {
            holder.text.setTextColor(ThemeResources.getColor(R.attr.redColor));
        }
        
        holder.image.setVisibility(visible);
        
        if (item.isIconVisible())
        {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(item.iconId());
            
            // Clearing the listener first keeps a recycled icon from firing for the item it showed
            // before. The icon becomes clickable again only when a barcode listener is attached,
            // since setOnClickListener also makes the view clickable.
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
            if (item instanceof AttributeItem)
            {
                AttributeItem attr = (AttributeItem) item;
                if (attr.isBarcode() && _listener != null)
                {
                    holder.image.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            _listener.onClick(item);
                        }
                    });
                }
            }
        }
        else
        {
            holder.image.setVisibility(View.GONE);
        }
        // Enabled state and background are reapplied on each bind because the row view can come
        // from another position.
        view.setEnabled(item.isEditable());
        view.setBackgroundResource(getBackgroundResource(position));
        
        // With the mask left at zero, no link types are requested, so plain values are not turned
        // into links.
        int linkMask = 0;
        if (item.isAutoLinked())
        {
            linkMask |= Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS;
        }
        
        Linkify.addLinks(holder.value, linkMask);
        
        return view;
    }
    
    public void setListenerForBarcode(OnBarcodeClickListener onClickListener)
    {
        _listener = onClickListener;
    }
    
    /**
     * Оповещает о том, что произошел клик на картинку штрих-кода
     */
    public interface OnBarcodeClickListener
    {
        /**
         * Receives the item whose barcode icon was tapped.
         */
        void onClick(PropertiesItem item);
    }
    
    private class ViewHolder
    {
        TextView value;
        TextView text;
        ImageView image;
    }

}
