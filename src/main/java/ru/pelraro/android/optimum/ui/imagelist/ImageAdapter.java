/*
 * Adapter that lays out data items as rows, each a horizontal LinearLayout of _slotsPerRow
 * inflated slots showing an item's picture, its name and pictogram icons. Pictures load
 * asynchronously: binding a slot withdraws the slot's previous request from the shared
 * ImageLoaderPool singleton and submits a new ImageLoadingData that decodes through this adapter's
 * ImageCache. Text style, color and pictograms come from the optional
 * IGraphicalAttributesProvider. A click on a slot hands the slot's item to the ISlotClickListener.
 * onDestroy closes the cache and empties the pool, so it belongs at the end of the adapter's use.
 */
package ru.pelraro.android.optimum.ui.imagelist;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.states.IDataController;

public class ImageAdapter extends BaseAdapter
{
    public static interface ISlotClickListener
    {
        void OnClick(ProductTreeItem item);
    }
    
    
    private int _slotsPerRow = 1;
    private Activity _context = null;
    private ISlotClickListener _listener = null;
    private IDataController _data = null;
    private ImageCache _cache = null;
    private IGraphicalAttributesProvider<ProductTreeItem> _provider = null;
    
    /**
     * Resource ids of the R.array.pictograms entries, indexed by the pictogram numbers the
     * provider returns from iconsFor.
     */
    private final int[] _icons;
       
    
    
    public ImageAdapter(Activity context, IDataController data, int imageWidth, int imageHeight, int slotsPerRow,
            IGraphicalAttributesProvider<ProductTreeItem> provider)
    {
        final TypedArray pictoIds = context.getResources().obtainTypedArray(R.array.pictograms);
        _icons = new int[pictoIds.length()];
        for (int i=0; i<_icons.length; i++) 
        {
            _icons[i] = pictoIds.getResourceId(i, 0);
        }
        // The TypedArray is released once its ids have been copied into _icons; it is not read
        // again.
        pictoIds.recycle();
        
        // Opening the cache opens its database and deletes all cached bitmaps if they were stored
        // for a different width.
        _cache = new ImageCache(imageWidth, imageHeight);
        _context = context;
        _data = data;
        _slotsPerRow = slotsPerRow;
        _provider = provider;
    }
   
    public long getItemId(int position)
    {
        return (long)Math.floor(position/_slotsPerRow);
    }
    
    public Object getItem(int position)
    {
        // Items are not exposed here; clicks deliver the item through ISlotClickListener instead.
        return null;
    }
   
    public int getCount()
    {
        int dataSize = _data.getItemCount();
        // Rows needed is the item count divided by slots per row, rounded up: 7 items with 3 per
        // row gives ceil(2.33) = 3 rows, the last one partly filled; 0 items gives 0 rows.
        int countFixed = (int)Math.ceil((double)dataSize/_slotsPerRow);
        
        return countFixed;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout container = (LinearLayout)convertView;
        RelativeLayout[] slots = new RelativeLayout[_slotsPerRow];
        
        // A recycled row is reused only when it has exactly _slotsPerRow children; otherwise a
        // fresh row is built.
        if (null != container && container.getChildCount() == _slotsPerRow)
        {    
            for (int i=0; i<_slotsPerRow; i++)
            {
                slots[i] = (RelativeLayout)container.getChildAt(i);
            }
        }
        else
        {
            container = new LinearLayout(_context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            container.setPadding(0, 7, 0, 0);
            for (int i=0; i<_slotsPerRow; i++)
            {
                slots[i] = createNewSlotView(parent);

                // Every slot gets the fixed size of the cache's target image, so rows line up
                // whatever the bitmaps are.
                LinearLayout.LayoutParams params = 
                    new LinearLayout.LayoutParams(_cache.getImageWidth(), _cache.getImageHeight());

                container.addView(slots[i], params);
            }
        }
        
        // Fill in container
        for(int i=0; i<_slotsPerRow; i++)
        {
            // Flat data index of this slot: row 2, column 1, with 3 slots per row, gives 3 * 2 + 1
            // = 7.
            final int datapos  = _slotsPerRow * position + i;
            final RelativeLayout slot = slots[i];
            // The Tag was attached in createNewSlotView; on a reused slot it still holds the
            // request and item from the previous binding.
            Tag tag = (Tag)slot.getTag();
            
            ImageLoaderPool pool = ImageLoaderPool.getInstance();
            
            // Withdrawing the old request stops a running loader from writing into this reused
            // ImageView, or drops it from the queue; the placeholder then hides the stale picture
            // until the new one arrives.
            if (null != tag.data)
            {
                pool.removeTask(tag.data);
                tag.image.setImageResource(R.drawable.empty);
            }
            
            String path = null;
            ProductTreeItem item = null;            
            // Slots past the end of the data, in the last row, keep a null item and a null path.
            if (datapos < _data.getItemCount())
            {
                item = (ProductTreeItem)_data.getItem(datapos);
                ObjectImagesCollection col = item.getImages();
                // take just the first image with attribute id 822
                if (col != null)
                {
	                for (ObjectImage img : col)
	                {
	                    if (822 == img.getAttrId())
	                    {
	                        path = img.getFileName();
	                        break;
	                    }
	                }
                }
            }
            
            tag.item = item;
            // The request is always replaced, even without a path, so the next rebinding withdraws
            // this one; with a null path nothing is queued and the image keeps what the reset
            // above or the layout left.
            tag.data = new ImageLoadingData(path, tag.image, _cache);
            if (null != path)
            {
                pool.addTask(tag.data);
            }
            
            // Text
            if (item != null)
            {
                tag.text.setVisibility(View.VISIBLE); 
                tag.text.setText(item.name());
                if (_provider != null)
                {
                    if (!_provider.boldStyleFor(item))
                        tag.text.setTextAppearance(_context, R.style.PresentationButton);
                    else
                        tag.text.setTextAppearance(_context, R.style.PresentationButton_Bold);
                    
                    // The color is applied after the text appearance so the style cannot override
                    // it.
                    Integer col = _provider.colorFor(item);
                    if (col != null)
                        tag.text.setTextColor(col);
                }
            }
            else
            {
                tag.text.setVisibility(View.INVISIBLE);
            }
            
            // Pictogramms
            if (_provider != null)
            {
                // Icons are cleared on every binding because slots are reused; iconsFor is also
                // called with a null item for empty slots, and each returned id must be a valid
                // index into _icons.
                tag.icons.removeAllViews();
                int[] icons = _provider.iconsFor(item);
                if (icons != null && icons.length > 0)
                {
                    for (int id : icons)
                    {
                        ImageView icon = new ImageView(_context);
                        icon.setImageResource(_icons[id]);
                        tag.icons.addView(icon);
                    }
                }
            }
            
            slot.setTag(tag);
        }
        
        return container;
    }

    
    /**
     * Inflates one slot without a parent and caches its child views in a Tag so binding needs no
     * lookups; every slot shares one click listener.
     */
    private RelativeLayout createNewSlotView(ViewGroup parent)
    {
        RelativeLayout slot = (RelativeLayout)((LayoutInflater)_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_slot, null);
        Tag tag = new Tag(
                (ImageView)slot.findViewById(R.id.image),
                null,
                (TextView)slot.findViewById(R.id.text),
                null,
                (LinearLayout)slot.findViewById(R.id.icons));
        slot.setTag(tag);
        slot.setOnClickListener(_listenerSlotClick);
        
        return slot;
    }
    
    /**
     * Per-slot holder: fixed child views plus the currently bound item and load request, both
     * replaced on each binding.
     */
    private static class Tag
    {
        public final ImageView image;
        public ImageLoadingData data; 
        public final TextView text;
        public ProductTreeItem item;
        public LinearLayout icons;
        
        public Tag (ImageView img, ImageLoadingData d, TextView t, ProductTreeItem i, LinearLayout ic)
        {
            image = img;
            data  = d;
            text  = t;
            item  = i;
            icons = ic;
        }
    }
    
    /**
     * The item is read from the clicked view's Tag at click time, so an empty slot in the last row
     * reports a null item.
     */
    private View.OnClickListener _listenerSlotClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (null != _listener)
            {
                final Object tag = v.getTag();
                if (tag instanceof Tag)
                {
                    Tag t = (Tag)tag;
                    _listener.OnClick(t.item);
                }
            }
        }
    };
    
    public void setOnClickListener(ISlotClickListener listener)
    {
        _listener = listener;
    }
    
    /**
     * The pool is a singleton, so this cancels and drops every pending load in it, not only this
     * adapter's.
     */
    public void onDestroy()
    {
        if (null != _cache)
        {
            _cache.close();
        }
        
        ImageLoaderPool pool = ImageLoaderPool.getInstance();
        pool.clear();
    }
}
