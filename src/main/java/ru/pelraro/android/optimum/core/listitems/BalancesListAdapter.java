/*
 * Searchable list of per-client BalanceInfo rows. The items live in SearchableListAdapter and are
 * reached through setList, clearData and getList. setData rebuilds the search provider after each
 * change and then redraws. Each row shows client name, balance with date, and a summary of debt,
 * limit and days left. Rows reuse convertView but look up their child views on every bind.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

@SuppressLint("InflateParams")
public class BalancesListAdapter extends SearchableListAdapter 
{
	// Search provider tag
	private static final String TAG = "BalancesListAdapter";

	private Context _context;
	private LayoutInflater _inflater;
	
	public BalancesListAdapter(Context context)
	{
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(ArrayList<BalanceInfo> data)
	{
		// Null clears the stored list through clearData instead of replacing it.
		if (data != null)
			setList(data);
		else
			clearData();
		
		// The search provider is rebuilt after the list changes, so searches run over the new
		// items.
		initSearchProvider();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return getList().size();
	}

	@Override
	public BalanceInfo getItem(int position)
	{
		// The base class stores items untyped, so each one is cast back to BalanceInfo.
		return (BalanceInfo)getList().get(position);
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
		
		BalanceInfo item = getItem(position);
		
		// No holder is kept; findViewById runs for each child on every bind.
		if (convertView == null)
		{
			view = _inflater.inflate(R.layout.item_balance, null);		
		}
		
		TextView clientName = (TextView)view.findViewById(R.id.balanceClient);
		clientName.setText(item.getClientName());
		
		TextView balanceDebt = (TextView)view.findViewById(R.id.balanceDebt);
		// Текущая дата, если дата не задана
		Date date = item.getDate().equals(Invalid.Time) ? DateUtils.nowDate() : item.getDate();
		String strDebt = _context.getString(R.string.item_balance_debt, 
				RounderUtils.money(item.getBalance()), ToString.date(date));
		balanceDebt.setText(strDebt);
		
		TextView balanceInfo = (TextView)view.findViewById(R.id.balanceInfo);
		String strInfo = _context.getString(R.string.item_balance_info, 
				RounderUtils.money(item.getDebt()), 
				RounderUtils.money(item.getLimit()),
				item.getDaysLeft());
		balanceInfo.setText(strInfo);
		int primaryTextColor = _context.getResources().getColor(R.color.black_light);
		// The item's own colour wins; a null colour falls back to black_light.
		int color = item.getColor() != null ? item.getColor() : primaryTextColor;
		balanceInfo.setTextColor(color);

		return view;
	}

	@Override
	protected String getSearchProviderTag()
	{
		return TAG;
	}
}
