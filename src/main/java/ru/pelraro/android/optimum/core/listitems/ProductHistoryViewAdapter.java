/*
 * Binds a list of past sales records to list rows, each showing the document type and number, the
 * order date, the client name and the amount with its unit. setData replaces the backing list, or
 * empties it on null, and notifies the list. getView then reads the record at each position and
 * formats its fields through ToString and string resources.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.LastSales;

public class ProductHistoryViewAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _inflater;
	private ArrayList<LastSales> _items;

	public ProductHistoryViewAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<LastSales>();
	}

	/**
	 * A non-null list is kept by reference, not copied, so later changes the caller makes to it
	 * appear on the next redraw. Null clears the list currently held instead.
	 */
	public void setData(ArrayList<LastSales> data) {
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
	public LastSales getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null view is inflated, and recycled rows are reused as they are. The four text
		// fields are looked up again on every call and are all overwritten, so no value from a
		// previous item survives.
		if (view == null) {
			view = _inflater.inflate(R.layout.item_product_history, null);
		}

		TextView documentTypeNumber = (TextView) view.findViewById(R.id.docNumber);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView clientName = (TextView) view.findViewById(R.id.client);

		final LastSales item = getItem(position);
		amount.setText(_context.getString(R.string.product_amount_item,
				ToString.amount(item.getRatedAmount()),
				item.getUnitSignature()));
		clientName.setText(item.getClientName());

		documentTypeNumber.setText(_context.getString(
				R.string.document_type_num,
				item.getDocumentTypeName(), item.getOrderNumber()));
		
		date.setText(ToString.dateTimeShort(item.getOrderDate()));

		return view;
	}
}
