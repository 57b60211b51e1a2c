/*
 * Binds a list of ActionInfoData.Info entries to list rows, picking a layout by entry type: a
 * separator for HEADER, and a product row for COUNT_CONDITION, MONEY_CONDITION and PROMO_OBJECT.
 * setData swaps the list and asks the list to redraw. getView builds a new row on every call and
 * does not reuse convertView. It fills the title through getInfoName and, for product rows, the
 * detail line through getInfo. The fragment given to the constructor supplies both the activity
 * used for inflating and every string resource, so it is required from construction on.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ActionInfoData;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Отображение списка элементов ActionInfoData.Info
 */
@SuppressLint("InflateParams")
public class ActionInfoDataAdapter extends BaseAdapter
{
	private Fragment _context;
	private ArrayList<ActionInfoData.Info> _data;
	
	private static final String TAG = "ActionInfoDataAdapter";
	
	public ActionInfoDataAdapter(Fragment context)
	{
		// A null fragment is logged and rejected at once, because every row build and string
		// lookup below goes through it.
		if (context == null)
		{
			Logger.error(TAG, "Cannot create adapter without context.");
			throw new NullPointerException();
		}
		_context = context;
	}
	
	public void setData(ArrayList<ActionInfoData.Info> data)
	{
		_data = data;
		
		notifyDataSetChanged();
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ActionInfoData.Info item = getItem(position);
		// The inflater comes from the fragment's activity, so rows are built against the host
		// activity rather than the fragment itself.
		LayoutInflater li = LayoutInflater.from(_context.getActivity());
		
		// A fresh holder and view are made per call; the holder is only attached as the view's tag
		// and is not read back.
		ViewHolder vh = new ViewHolder();

		View v = null;
		switch (item.getType())
		{
		case HEADER:
			v = li.inflate(R.layout.item_separator, null);
			vh.name = (TextView)v.findViewById(R.id.separator);
			break;
		case COUNT_CONDITION:
		case MONEY_CONDITION:
			v = li.inflate(R.layout.item_promo_action_product, null);
			vh.name = (TextView)v.findViewById(R.id.productName);
			vh.text = (TextView)v.findViewById(R.id.productComment);
			
			vh.done = (TextView)v.findViewById(R.id.productCommentDone);

			// Matches getInfo: a positive difference shows the detail text with the ordered value
			// and hides the done view, while zero or less does the reverse. INVISIBLE keeps both
			// views' space, so row height does not change between the two states.
			if (item.getDifference() > 0)
			{
				vh.done.setVisibility(View.INVISIBLE);
				vh.text.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.done.setVisibility(View.VISIBLE);
				vh.text.setVisibility(View.INVISIBLE);
			}
			
			break;
		case PROMO_OBJECT:
			v = li.inflate(R.layout.item_promo_action_product, null);
			vh.name = (TextView)v.findViewById(R.id.productName);
			vh.text = (TextView)v.findViewById(R.id.productComment);
			break;
		default:
			break;
		}
		
		vh.name.setText(getInfoName(item));
		
		// vh.text is set only for product rows, so HEADER rows get just the separator title and
		// getInfo is never called for them.
		if (vh.text != null)
			vh.text.setText(getInfo(item));
		
		v.setTag(vh);
		
		return v;
	}
	
	/**
	 * MONEY_CONDITION rows get a fixed label from resources in place of an item name; all other
	 * types show item.getName().
	 */
	private String getInfoName(ActionInfoData.Info item)
	{
		if (item.getType().equals(
				ActionInfoData.Info.Type.MONEY_CONDITION))
		{
			return _context.getString(R.string.promo_action_item_money);
		}
		else
		{
			// product & group names
			return item.getName(); 
		}			
	}
	
	/**
	 * Returns "border addition". The border is formatted with RounderUtils.money for money
	 * conditions and with ToString.amount for count and promo rows, followed by the unit. Because
	 * getView calls this only for product rows, one of those two branches always sets border.
	 */
	private String getInfo(ActionInfoData.Info item)
	{
		// action condition border value
		String border = null;		
		if (item.getType().equals(
				ActionInfoData.Info.Type.MONEY_CONDITION))
		{
			border = _context.getString(R.string.product_amount_item, 
					RounderUtils.money(item.getBorder().doubleValue()), item.getUnit());
		}
		else if (item.getType().equals(
				ActionInfoData.Info.Type.PROMO_OBJECT) || 
				item.getType().equals(
						ActionInfoData.Info.Type.COUNT_CONDITION))
		{
			border = _context.getString(R.string.product_amount_item, 
					ToString.amount(item.getBorder().doubleValue()), item.getUnit());
		}
		
		// additional info (value or difference)
		String addition = null;
		if (item.getType().equals(
				ActionInfoData.Info.Type.MONEY_CONDITION) 
				|| 
			item.getType().equals(
				ActionInfoData.Info.Type.COUNT_CONDITION))
		{
			// For money and count conditions, a positive difference appends the ordered value with
			// its unit, using the "ordered for" template for money and the "ordered" template for
			// counts. The value is money-rounded in both cases. Zero or less appends the done text
			// instead.
			if (item.getDifference() > 0)
			{
				int resId = 0;
				if (item.getType().equals(
						ActionInfoData.Info.Type.MONEY_CONDITION))
					resId = R.string.promo_action_ordered_for;
				else
					resId = R.string.promo_action_ordered;
				
				String value = RounderUtils.money(item.getValue().doubleValue());
				addition = _context.getString(resId, value, item.getUnit());					
			}
			else
				addition = _context.getString(R.string.promo_action_item_done);
			
		}
		
		// PROMO_OBJECT rows have no addition, so only the border is returned.
		if (addition != null)
			return String.format("%s %s", border, addition);
		else
			return String.format("%s", border);
	}

	@Override
	public int getItemViewType(int position) 
	{
		// The type ordinal is the view type; Android requires every returned value to be below
		// getViewTypeCount(), which here comes from ActionInfoData.getInfoTypeCount().
		return getItem(position).getType().ordinal();
	}

	@Override
	public int getViewTypeCount() 
	{
		return ActionInfoData.getInfoTypeCount();
	}

	@Override
	public int getCount() 
	{
		// With no data set, the count is 0, so getItem's null branch is not reached through normal
		// list calls.
		if (_data == null)
			return 0;
		
		return _data.size();
	}

	@Override
	public ActionInfoData.Info getItem(int position) 
	{
		if (_data == null)
			return null;
		
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	private class ViewHolder 
	{
		TextView name;
		TextView text;
		TextView done;
	}
}
