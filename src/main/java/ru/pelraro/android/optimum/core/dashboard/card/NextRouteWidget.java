/*
 * Dashboard card describing the next route point: client name, address, time of the next visit,
 * last visit, debt and sum, plus a footer link to the client's card. createCardContentView binds
 * one text view per field, and createCardFooterView keeps the footer built by the superclass.
 * updateCardView then fills both from the NextRouteWidgetData in _data. Each field line appears
 * only when its value is present, and the card is offered only while the Routes tab is visible.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.NextRouteWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.NextRouteWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class NextRouteWidget extends ModuleWidget
{
	public static final String KEY_SHOW_DATE_PREV_VISIT = "show_date_prev_visit";
	public static final String KEY_SHOW_RESULT_PREV_VISIT = "show_result_prev_visit";
	public static final String KEY_SHOW_DEBT = "show_debt";
	public static final String KEY_SHOW_SUM = "show_sum";
	public static final String KEY_SHOW_TIME_NEXT_VISIT = "show_time_next_visit";
	
	public static final boolean DEFAULT_SHOW_DATE_PREV_VISIT = true;
	public static final boolean DEFAULT_SHOW_RESULT_PREV_VISIT = true;
	public static final boolean DEFAULT_SHOW_DEBT = true;
	public static final boolean DEFAULT_SHOW_SUM = true;
	public static final boolean DEFAULT_SHOW_TIME_NEXT_VISIT = true;
	
	private NextRouteWidgetData _data = new NextRouteWidgetData();
	
	/**
	 * updateCardView shows each of these views only when its value in _data is non-null and sets
	 * it to GONE otherwise, so missing fields take no space in the layout.
	 */
	private TextView _name;
	private TextView _address;
	private TextView _time;
	private TextView _lastVisit;
	private TextView _debt;
	private TextView _sum;
	
	@Override
	protected View createCardContentView()
	{
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_next_route, null);
		
		_name = (TextView) v.findViewById(R.id.name);
		_address = (TextView) v.findViewById(R.id.address);
		_time = (TextView) v.findViewById(R.id.time);
		_lastVisit = (TextView) v.findViewById(R.id.last_visit);
		_debt = (TextView) v.findViewById(R.id.debt);
		_sum = (TextView) v.findViewById(R.id.sum);
		
		return v;
	}
	
	/**
	 * Kept so updateCardView can reach the "more" link; any non-empty update reads it, so the
	 * footer must exist before the first such update.
	 */
	private View _footer;
	@Override
	protected View createCardFooterView()
	{
		_footer = super.createCardFooterView();
	
		return _footer;
	}
	
	public NextRouteWidget(Context context)
	{
		super(context);
	}

	@Override
	public NextRouteWidgetData getData()
	{
		return _data;
	}
	
	@Override
	public String getTitle()
	{
		return getString(R.string.dashboard_route_next_title);
	}
	
	@Override
	public String getDescription()
	{
		return getString(R.string.dashboard_route_next_description);
	}

	@Override
	protected void updateCardView()
	{
		if (_data.isEmpty())
		{
			showEmptyView(R.string.no_data);
		}
		else
		{
			hideEmptyView();
			
			if (_data.getClientName() != null)
			{
				// The name gets a "> " prefix, so a client named Alpha shows as "> Alpha".
				_name.setText("> " + _data.getClientName());
				_name.setVisibility(View.VISIBLE);
			}
			else
				_name.setVisibility(View.GONE);
			
			if (_data.getClientAddress() != null)
			{
				_address.setText(_data.getClientAddress());
				_address.setVisibility(View.VISIBLE);
			}
			else
				_address.setVisibility(View.GONE);
			
			if (_data.getTimeOfNextVisit() != null)
			{
				// Time, last visit, debt and sum each go through their own string resource with
				// String.format, so a value's type has to suit the placeholder in that resource.
				_time.setText(String.format(
						getString(R.string.dashboard_route_next_time),
						_data.getTimeOfNextVisit()));
				_time.setVisibility(View.VISIBLE);
			}
			else
				_time.setVisibility(View.GONE);
			
			if (_data.getLastVisit() != null)
			{
				_lastVisit.setText(String.format(
						getString(R.string.dashboard_route_next_prev_visit),
						_data.getLastVisit()));
				_lastVisit.setVisibility(View.VISIBLE);
			}
			else
				_lastVisit.setVisibility(View.GONE);
			
			if (_data.getDebt() != null)
			{
				_debt.setText(String.format(
						getString(R.string.dashboard_route_next_debt),
						_data.getDebt()));
				_debt.setVisibility(View.VISIBLE);
			}
			else
				_debt.setVisibility(View.GONE);
			
			if (_data.getSum() != null)
			{
				_sum.setText(String.format(
						getString(R.string.dashboard_route_next_sum),
						_data.getSum()));
				_sum.setVisibility(View.VISIBLE);
			}
			else
				_sum.setVisibility(View.GONE);
			
			// The "more" link is shown only for a client with an id and hidden otherwise.
			if (_data.getClientId() != null)
			{
				// The listener is set again on each update and reads _data only when clicked, so a
				// click uses the client id and name current at that moment.
				TextView more = (TextView) _footer.findViewById(R.id.more);
				more.setVisibility(View.VISIBLE);
				more.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The client screen receives key_dictid, the client id and a read-only
						// flag inside one Bundle under KEY_BUNDLE, with the client name as
						// KEY_SUBTITLE.
						Bundle bundle = new Bundle();
						bundle.putInt("key_dictid", 2);
						bundle.putInt("key_id", 
								_data.getClientId());
						bundle.putBoolean("key_readonly", 
							    true);
						
						final Intent showCardIntent = new Intent(
								"cdc.intent.action.CLIENT_VIEW");
						showCardIntent.putExtra("KEY_BUNDLE", bundle);
						showCardIntent.putExtra("KEY_SUBTITLE", 
								_data.getClientName());
						showCardIntent.setPackage(getContext().getPackageName());
						getContext().startActivity(showCardIntent);
					}
				});
			}
			else
				_footer.findViewById(R.id.more).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isAvailable()
	{
		return Services.getTabsManager().isTabVisible(TabType.Routes);
	}

	@Override
	public DialogFragment getPreferenceDialog()
	{
		return NextRouteWidgetPrefDialog.newInstance();
	}

	@Override
	public int getColumns()
	{
		return 2;
	}

	@Override
	protected Intent getDetailsIntent()
	{
		// No details intent; this card's only navigation shown here is the footer link to the
		// client.
		return null;
	}

	@Override
	public int getId()
	{
		// Fixed card id, distinct from the other cards in this package.
		return 5005;
	}
}
