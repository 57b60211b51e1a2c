/*
 * Shows a searchable product list where each row has a name, a price, optional warehouse and van
 * stock, an icon and a title style and colour. setData stores a ProductsListData holder, hands its
 * list to the SearchableListAdapter base and rebuilds the search provider before notifying. The
 * holder also supplies the per-product price, unit, stock and graphical lookups. getView takes the
 * item at the position from the base list and everything else from the stored holder, so setData
 * must run before the first row is drawn.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ProductsListData;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class ProductsListAdapter extends SearchableListAdapter {

	private static final String TAG = ProductsListAdapter.class.getSimpleName();
	
	private Context _context;
	private LayoutInflater _inflater;
	
	// caches
	private int[] _pictograms;	
	private ProductsListData _data;

	public ProductsListAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_pictograms = ThemeResources.getPictograms(_context);		
	}
	
	public void setData(ProductsListData data) {
		_data = data;
		
		// A null list from the holder clears the base adapter's data instead of passing null on.
		if(_data.getList() != null) {
			super.setList(_data.getList());
		}
		else {
			super.clearData();
		}
		
		// Called on every setData, only after the base list has been replaced.
		initSearchProvider();
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public ProductTreeItem getItem(int position) {
		return (ProductTreeItem)getList().get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ProductTreeItem item = getItem(position);
		if(view == null) {
			view = _inflater.inflate(R.layout.item_product_list, null);
		}
		
		TextView title = (TextView)view.findViewById(R.id.title); 
		title.setText(item.visibleName());
		
		TextView price = (TextView)view.findViewById(R.id.price);
		
		// A product with no price gets an empty string, which is still placed into the
		// product_price format, so the label text remains.
		String priceText = _data.hasPriceFor(item.id()) ?
				         RounderUtils.money(_data.getPriceFor(item.id())) : 
				         "";
		price.setText(getString(R.string.product_price, priceText));		
		
		// units and ratio
		Unit unit = _data.getUnitFor(item.id());		
		// Without a unit the ratio is 1.0 and the signature is empty, so stock shows in base
		// units. Stock is divided by the unit rate, e.g. 24 in stock with rate 12 shows as 2.
		double ratio = unit == null ? 1.0 : unit.rate();
		String sign = unit == null ? "" : unit.signature();
		
		// amount in warehouse
		TextView amountWarehouse = (TextView)view.findViewById(R.id.amount_warehouse);		
		// A disabled stock line uses GONE, so it takes no space. It is made visible again when
		// enabled, because rows are recycled across items.
		if (_data.isShowWarehouseAmount()) {
			double amount = _data.getWarehouseAmountFor(item.id());
			amount /= ratio;
			
			amountWarehouse.setText(getString(R.string.product_amount_warehouse, getAmountString(amount, sign)));			
			amountWarehouse.setVisibility(View.VISIBLE);
		}
		else
			amountWarehouse.setVisibility(View.GONE);
		
		// amount in van
		TextView amountVan = (TextView)view.findViewById(R.id.amount_van);
		if (_data.isShowVanAmount()) {
			double amount = _data.getVanAmountFor(item.id());
			amount /= ratio;
			
			amountVan.setText(getString(R.string.product_amount_van, getAmountString(amount, sign)));
			amountVan.setVisibility(View.VISIBLE);
		}
		else
			amountVan.setVisibility(View.GONE);
		
		// image
		ImageView icon = (ImageView) view.findViewById(R.id.icon);		
		IGraphicalAttributesProvider<ProductTreeItem> attrProvider = _data.getGraphicalProvider();
		icon.setImageDrawable(getIcon(attrProvider.iconsFor(item)));
		
		// title style
		title.setTypeface(null, attrProvider.boldStyleFor(item) ? Typeface.BOLD : Typeface.NORMAL);
		// title color
		Integer textColor = attrProvider.colorFor(item);
		if (textColor == null) {
			// With no colour from the provider, the title falls back to black. Setting the colour
			// on every bind stops a recycled row from keeping the previous item's colour.
			textColor = _context.getResources().getColor(R.color.black);
		}
		title.setTextColor(textColor);
		
		return view;
	}

	@Override
	protected String getSearchProviderTag() {
		return TAG;
	}
	
	/**
	 * Only the first index is used, and it must be within _pictograms. A null or empty array gives
	 * a null drawable, which clears the icon.
	 */
	private Drawable getIcon(int[] i) {
		if (i == null || i.length == 0)
			return null;
		
		final int iconID = _pictograms[i[0]];		
		return _context.getResources().getDrawable(iconID);
	}
	
	/**
	 * Uses the same product_amount_item format as the sales history rows: the formatted amount
	 * followed by the unit signature.
	 */
	private String getAmountString(double amount, String units) {
		return _context.getString(R.string.product_amount_item, ToString.amount(amount), units);
	}

	private String getString(int resId, String param) {
		return _context.getString(resId, param);
	}
}
