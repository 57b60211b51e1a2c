/*
 * Feeds a list view with documents. Each row shows type and number, the client, an amount shown
 * only when positive, and a date relative to now. The list starts empty, and setData replaces it
 * wholesale and redraws. getView reuses recycled rows, so every view it touches is reset on each
 * call.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.DocumentInfo;

public class AgentDocumentsWidgetAdapter extends BaseAdapter
{
	/**
	 * Goes between type and number in the title; number 12 yields "<type> #12".
	 */
	private static final String TITLE_DELIMITER = " #";

	private List<DocumentInfo> _documents;
	private Context _context;

	public AgentDocumentsWidgetAdapter(Context context)
	{
		_context = context;
		_documents = new ArrayList<DocumentInfo>();
	}

	@Override
	public int getCount()
	{
		return _documents.size();
	}

	@Override
	public DocumentInfo getItem(int i)
	{
		return _documents.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// Every row reports id 0, so callers must look items up by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DocumentInfo delivery = getItem(position);

		if (null == convertView)
		{
			convertView = LayoutInflater.from(_context).inflate(R.layout.card_item_docs_list, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView client = (TextView) convertView.findViewById(R.id.client);
		TextView summ = (TextView) convertView.findViewById(R.id.profit);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		title.setText(delivery.getTypeDoc() + TITLE_DELIMITER + delivery.getNumberDoc());
		client.setText(delivery.getClient());

		double summValue = delivery.getSumm();
		// Visibility is set on both branches because a recycled row may still carry the previous
		// state.
		if (summValue > 0)
		{
			summ.setVisibility(View.VISIBLE);

			DecimalFormatSymbols otherSymbols;
			// Uses the default locale's symbols with a space as the grouping separator, and keeps
			// at most two decimals: 1234567.5 shows as "1 234 567" followed by the locale's
			// decimal mark and 5.
			otherSymbols = DecimalFormatSymbols.getInstance();
			otherSymbols.setGroupingSeparator(' ');
			DecimalFormat df = new DecimalFormat("###,###.##", otherSymbols);
			summ.setText(df.format(summValue));
		}
		else
		{
			summ.setVisibility(View.GONE);
		}

		// getDate() must not return null here.
		date.setText(getRelativeTime(delivery.getDate().getTime()));
		return convertView;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setData(List<DocumentInfo> documents)
	{
		_documents = documents;
		notifyDataSetChanged();
	}

	/**
	 * Measured against the current time with minute resolution.
	 */
	private CharSequence getRelativeTime(long timestamp)
	{
		return DateUtils.getRelativeTimeSpanString(timestamp, new Date().getTime(), DateUtils.MINUTE_IN_MILLIS);
	}
}
