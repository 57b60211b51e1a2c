/*
 * Lists a product's units of measure. Each row carries a title built from the unit's name and
 * signature, plus a line showing the unit's rate. setData swaps or clears the list and notifies
 * the view. getView reuses recycled rows and fills them from the Unit at the position.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Unit;

public class ProductUnitsViewAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _inflater;
	private ArrayList<Unit> _items;

	public ProductUnitsViewAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<Unit>();
	}

	/**
	 * A non-null list is held by reference. Null clears the held list in place, and that list may
	 * be one the caller passed in earlier.
	 */
	public void setData(ArrayList<Unit> data) {
		if (data != null) {
			_items = data;
		} else {
			_items.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Unit getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = _inflater.inflate(R.layout.item_product_unit, null);
		}

		TextView unitTitle = (TextView) view.findViewById(R.id.unitTitle);
		TextView unitRate = (TextView) view.findViewById(R.id.unitRatio);

		final Unit item = getItem(position);
		if (item != null) {

			// A null name or signature becomes "", so the equals check below cannot throw.
			final String name = item.name() != null ? item.name() : ""; 
			final String signature = item.signature() != null ? item.signature() : "";
			// When name and signature are equal only one is shown, e.g. "kg" and "kg" give "kg".
			// Otherwise both are passed to the text_with_brackets format, in name, signature
			// order.
			final String title =  name.equals(signature) ? name : 
				String.format(_context.getString(R.string.text_with_brackets), 
										name, signature);			
			unitTitle.setText(title);
			unitRate.setText(_context.getString(R.string.unit_ratio,
					ToString.amount(item.rate())));

		}
		return view;
	}

}
