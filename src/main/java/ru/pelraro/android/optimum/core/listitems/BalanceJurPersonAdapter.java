/*
 * List adapter for BalanceInfo rows of a legal entity. Each row shows balance with its date, debt
 * and credit limit, all money-rounded. Rows are recycled through convertView with a ViewHolder
 * kept in the tag. setData replaces the list, or clears it on null, and then redraws. The balance
 * line turns red when debt is over the limit.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

@SuppressLint("InflateParams")
public class BalanceJurPersonAdapter extends BaseAdapter 
{
	private Context _context;
	private ArrayList<BalanceInfo> _items;
	private LayoutInflater _inflater;
	
	public BalanceJurPersonAdapter(Context context)
	{
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<BalanceInfo>();
	}
	
	public void setData(ArrayList<BalanceInfo> data)
	{
		// Null clears the held list in place, which also empties a list handed in by an earlier
		// call.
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
	public BalanceInfo getItem(int position)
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
		// Only a new row is inflated and looked up; recycled rows reuse the holder from their tag.
		if (convertView == null)
		{
			view = _inflater.inflate(R.layout.item_balance_jur_person, null);
			
			vh = new ViewHolder();
			vh.bDebt = (TextView)view.findViewById(R.id.balanceDebt);
			vh.bValue = (TextView)view.findViewById(R.id.balanceValue);
			vh.bLimit = (TextView)view.findViewById(R.id.balanceLimit);
			
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();			
		}
		
		BalanceInfo item = getItem(position);

		String balanceDebt = _context.getString(R.string.item_balance_debt, 
				RounderUtils.money(item.getBalance()), ToString.date(item.getDate()));
		vh.bDebt.setText(balanceDebt);
		
		String balanceValue = _context.getString(R.string.item_balance_arrear, 
				RounderUtils.money(item.getDebt()));
		vh.bValue.setText(balanceValue);
		
		String balanceLimit = _context.getString(R.string.item_balance_limit, 
				RounderUtils.money(item.getLimit()));
		vh.bLimit.setText(balanceLimit);
		
		Resources resources = _context.getResources();
		// Red only when debt is strictly greater than the limit, e.g. debt 1500 with limit 1000;
		// debt equal to the limit stays black_light. Only the balance line is coloured, although
		// the values compared appear in the other two lines.
		int color = item.getDebt() > item.getLimit() ? 
				resources.getColor(R.color.red) :
				resources.getColor(R.color.black_light);
				
		vh.bDebt.setTextColor(color);
		
		return view;
	}
	
	class ViewHolder
	{
		TextView bDebt;
		TextView bValue;
		TextView bLimit;
	}
}
