/*
 * List adapter for BalanceDocument rows. Each row shows a header made of the short document type,
 * number and date, then the document sum and its balance, both money-rounded. Rows are recycled
 * through convertView with a ViewHolder kept in the tag. setData replaces the list, or clears it
 * on null, and then redraws.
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
import ru.pelraro.android.optimum.logic.BalanceDocument;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class BalanceDocumentAdapter extends BaseAdapter 
{
	private Context _context;
	private ArrayList<BalanceDocument> _items;
	private LayoutInflater _inflater;
	
	public BalanceDocumentAdapter(Context context)
	{
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<BalanceDocument>();
	}
	
	public void setData(ArrayList<BalanceDocument> data)
	{
		// Null clears the held list in place; if that list came from an earlier setData call, the
		// caller's list is emptied too.
		if (data != null)
			_items = data;
		else
			_items.clear();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return _items.size();
	}

	@Override
	public BalanceDocument getItem(int position)
	{
		return _items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		ViewHolder vh;
		// Inflation and view lookups happen only for new rows; recycled ones take their holder
		// from the tag set below.
		if (convertView == null)
		{
			vh = new ViewHolder();
			view = _inflater.inflate(R.layout.item_balance_document, null);		
			
			vh.document = (TextView)view.findViewById(R.id.balanceDocument);
			vh.docSumm = (TextView)view.findViewById(R.id.balanceSumma);
			vh.docBalance = (TextView)view.findViewById(R.id.balanceValue);
			
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();
		}
		
		BalanceDocument item = getItem(position);
		
		// Type, number and date go into one formatted header string from resources.
		String headDoc = _context.getString(R.string.item_balance_doc, 
				item.getShortNameTypeDoc(), item.getNumberDoc(), ToString.date(item.getDate()));
		vh.document.setText(headDoc);
		
		String docSumm = _context.getString(R.string.item_balance_summa, 
				RounderUtils.money(item.getSummDoc()));
		vh.docSumm.setText(docSumm);

		String docBalance = _context.getString(R.string.item_balance_value, 
				RounderUtils.money(item.getBalanceDoc()));
		vh.docBalance.setText(docBalance);
		
		return view;
	}
	
	class ViewHolder
	{
		TextView document;
		TextView docSumm;
		TextView docBalance;
	}
}
