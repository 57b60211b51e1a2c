/*
 * List adapter for DocumentDebt rows. Each row shows type and number, an optional payment type,
 * shipping and payment dates, document sum and outstanding debt. Rows are recycled through
 * convertView with a ViewHolder stored in the tag. The number's colour marks the item's state, and
 * a row is disabled when the item cannot be paid. setData replaces the list, or clears it on null,
 * and then redraws.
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
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

@SuppressLint("InflateParams")
public class BalanceDocDebtsAdapter extends BaseAdapter 
{
	private Context _context;
	private ArrayList<DocumentDebt> _items;
	private LayoutInflater _inflater;
	
	public BalanceDocDebtsAdapter(Context context)
	{
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<>();
	}
	
	public void setData(ArrayList<DocumentDebt> data)
	{
		// Null empties the current list in place instead of replacing it; after an earlier
		// setData(list) this clears the caller's own list.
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
	public DocumentDebt getItem(int position)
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
		// A new row is inflated only when there is nothing to recycle; recycled rows reuse the
		// holder saved in their tag, so the layout and its lookups run once per row view.
		if (convertView == null)
		{
			vh = new ViewHolder();
			view = _inflater.inflate(R.layout.item_balance_doc_debts, null);	
			
			vh.docNumber = (TextView)view.findViewById(R.id.balanceDocNum);
			vh.docTypePayment = (TextView)view.findViewById(R.id.balancePaymentType);
			vh.docShippingDate = (TextView)view.findViewById(R.id.balanceDateShipping);
			vh.docPaymentDate = (TextView)view.findViewById(R.id.balanceDatePayment);
			vh.docSumm = (TextView)view.findViewById(R.id.balanceSumma);
			vh.docArrear= (TextView)view.findViewById(R.id.balanceArrear);
			
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();
		}
		
		DocumentDebt item = getItem(position);
		
		String docNum = _context.getString(R.string.item_balance_doc_num, item.type(), item.number());
		vh.docNumber.setText(docNum);
		
		// A null or empty payment type collapses its view, so the row takes no space for it.
		if (item.paymentType() != null && !item.paymentType().isEmpty())
		{
			vh.docTypePayment.setVisibility(View.VISIBLE);
			vh.docTypePayment.setText(item.paymentType());
		}
		else
		{
			vh.docTypePayment.setVisibility(View.GONE);			
		}
		
		String docShippingDate = _context.getString(R.string.item_balance_shipping, 
				ToString.date(item.shippingDate()));
		vh.docShippingDate.setText(docShippingDate);
		
		String docPaymentDate = _context.getString(R.string.item_balance_payment, 
				ToString.date(item.paymentDate()));
		vh.docPaymentDate.setText(docPaymentDate);

		String docSumm = _context.getString(R.string.item_balance_summa, 
				RounderUtils.money(item.sum()));
		vh.docSumm.setText(docSumm);

		String docBalance = _context.getString(R.string.item_balance_arrear, 
				RounderUtils.money(item.debt()));
		vh.docArrear.setText(docBalance);
		
		// Outstanding is checked first, so a document that is both outstanding and on its
		// peremptory day shows red, not orange; otherwise black.
		if (item.isOutstanding())
			vh.docNumber.setTextColor(_context.getResources().getColor(R.color.red));
		else if (item.isPeremptoryDay())
			vh.docNumber.setTextColor(_context.getResources().getColor(R.color.orange));
		else
			vh.docNumber.setTextColor(_context.getResources().getColor(R.color.black));
		
		// Disabling the row view follows canPay(); the list reads this when handling taps only if
		// it consults the row's enabled state.
		view.setEnabled(item.canPay());
		
		return view;
	}
	
	class ViewHolder
	{
		TextView docNumber;
		TextView docTypePayment;
		TextView docShippingDate;
		TextView docPaymentDate;
		TextView docSumm;
		TextView docArrear;
	}
}
