/*
 * Builds the product detail screen as an ordered list of rows, and opens the screens reached from
 * it. initState reads the product id, the optional client id and the amount from the incoming
 * DataContainer, then calls buildItemList once. buildItemList fills _items, and getItemCount and
 * getItem read it. The goto methods pack the product id together with the amount, images or client
 * id into a new DataContainer, under the keys the target controller reads.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.ui.ItemInfoActivity;
import ru.pelraro.android.optimum.ui.listitems.AttributeItem;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ItemInfoDataController extends AbstractState 
	implements ItemInfoStaticItems
{
	public static final String KEY_CLIENT_ID = "client_id";
	
    private Product _p;
    /**
     * Quantity passed in by the caller. A value of -1 means there is no amount, and then the
     * amounts row is left out.
     */
    private double _amount;
    private ArrayList<PropertiesItem> _items;
    /**
     * Stays -1 when the caller gave no client, and gotoLastSales then omits it.
     */
    private int _clientId = -1;

    @Override
    protected Class<? extends Activity> activityClass(){
        return ItemInfoActivity.class;
    }
    
    @Override
    protected void initState(DataContainer data){
        int productId = data.get(Integer.class);
        _clientId = data.getInt(KEY_CLIENT_ID, -1);
        _p = Products.getProduct(productId);        
        _amount = data.get(Double.class);
                
        buildItemList();
    }

    /**
     * Valid only after initState has built _items.
     */
    public int getItemCount() {
        return _items.size();
    }

    public Item getItem(int position) {
        return _items.get(position);
    }    
    
    /**
     * Row order is: name, short name, id, external id, an optional presentation link, the editable
     * last-sales link, optional amounts, and then the attributes.
     */
    private void buildItemList() {
    	_items = new ArrayList<PropertiesItem>();
    	
    	_items.add(new SimpleItem(NAME, getString(R.string.item_name), _p.name()));
    	_items.add(new SimpleItem(SHORT_NAME, getString(R.string.item_short_name), _p.getShortName()));            
        _items.add(new SimpleItem(ID, getString(R.string.item_id), Integer.toString(_p.id())));
        _items.add(new SimpleItem(EX_ID, getString(R.string.item_ex_id), _p.exId()));	                
        
        ObjectImagesCollection ori = _p.getImages();
		if(ori != null){
			  Iterator<ObjectImage> it_img = ori.iterator();                
			  while(it_img.hasNext()){            
				  ObjectImage oi = it_img.next();
				  // 1558: attribute id of presentation images
				  if(oi.getAttrId() == 1558){
					  _items.add(new SimpleItem(PRESENTATION,
							  getString(R.string.more),
							  getString(R.string.item_presentation)));
					  // Only one presentation row is added, however many matching images exist.
					  break;
				  }
			  }
        }
        
        SimpleItem item = new SimpleItem(LAST_SALES, getString(R.string.more),
        		getString(R.string.item_last_sales_activity_header));
        item.setEditable(true);
		_items.add(item);
        
        if (_amount != -1) {
        	StringBuilder sb = new StringBuilder();
			ProductUnits units = _p.units();
			if (units == null) {
				sb.append(ToString.amount(_amount));
			} else {
				for (Unit u : units) {
					if (sb.length() != 0) {
						sb.append(getString(R.string.item_detail_amount_separator));
					}
					sb.append(ToString.amount(_amount / u.rate()));
					sb.append(" ");
					sb.append(u.signature());
				}
			}
	        _items.add(new SimpleItem(AMOUNTS, getString(R.string.item_amounts), sb.toString()));
        }
        
        _items.addAll(attributesList());        
    }    
    
    /**
     * Returns the attributes the product has, with their values and sorted, followed by every
     * other attribute defined for the product with a null value.
     */
    public ArrayList<AttributeItem> attributesList(){    	
        ArrayList<Attribute> _productAttributes = Products.getProductAttributes(_p);
        ArrayList<Integer> pa = new ArrayList<Integer>();        
    	ArrayList<AttributeItem> vector = new ArrayList<AttributeItem>();
        
        for(Map.Entry<AttributeKey, AttributeValue> kv : _p.attributes()){
        	int k = kv.getKey().getAttrId();
        	// An attribute entry that has no matching definition in _productAttributes gets no
        	// row.
        	for(Attribute a : _productAttributes)
    			if(a.id() == k){
            		AttributeItem ai = new AttributeItem(a,
            				kv.getKey(), 			
            				kv.getValue(),
            				false,
            				true);
           			vector.add(ai);
               		break;
           		}        	
        }
                
    	// Sorting happens before the unset attributes are appended, so those stay at the end in
    	// _productAttributes order.
    	Collections.sort(vector);
    	
        for(Attribute a : _productAttributes)
        	if (CollectionUtil.indexOf(vector, a.id()) == -1)
        	{
           		AttributeItem ai = new AttributeItem(a,
           				new AttributeKey(a.id()),
           				null,
           				false,
           				true);
           		vector.add(ai);
           	}
        
        return vector;
    }
    
    public void gotoItemUnitActivity(){
    	DataContainer data = new DataContainer();
		data.put(Integer.class, _p.id());
		data.put(Double.class, _amount);
    	gotoState(ItemUnitDataController.class, data);
    }
    
    public void gotoItemImageActivity(){
    	DataContainer data = new DataContainer();
		data.put(ObjectImagesCollection.class, _p.getImages());
		data.put("IMAGES_CAPTION",
				getString(R.string.item_image_activity_header));
		data.put("IMAGES_LEFT_POINTS", 2);
    	gotoState(ImagesDataController.class, data);
    }
    
    public void gotoLastSales(){
    	DataContainer data = new DataContainer();    	
    	data.put(ItemLastSalesDataController.KEY_ITEM_ID, _p.id());
    	// When the client is not set, the key is left out, so the last-sales screen falls back to
    	// its own -1 default.
    	if(_clientId != -1)    		
    		data.put(ItemLastSalesDataController.KEY_CLIENT_ID, _clientId);
    	gotoState(ItemLastSalesDataController.class, data);
    }    
    
    public Product getProduct() { return _p; }
}
