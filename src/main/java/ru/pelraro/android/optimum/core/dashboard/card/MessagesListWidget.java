/*
 * Dashboard card listing messages, where tapping a row opens that message's own screen.
 * createCardContentView builds the list with a single MessagesListWidgetAdapter. updateCardView
 * hands the current MessagesListWidgetData to that adapter, or shows the no-data text when the
 * data is empty. A click reads the message back from the adapter by position, so the tapped row
 * and the opened message come from the same data. The card is offered only while the Messages tab
 * is visible.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.adapter.MessagesListWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.MessagesListWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.MessagesListWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.Message;

public class MessagesListWidget extends ModuleWidget
{
	public static final String KEY_COUNT = "key_count";
	public static final int DEFAULT_COUNT_VALUE = 3;
	
	@Override
	protected Intent getDetailsIntent()
	{
		return new Intent("cdc.intent.action.MESSAGES_LIST");
	}
	
	private MessagesListWidgetAdapter _adapter;
	private MessagesListWidgetData _data = new MessagesListWidgetData();
	
	@Override
	protected View createCardContentView()
	{
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_messages_list, null);

		ExpandableHeightListView list = 
				(ExpandableHeightListView) v.findViewById(R.id.list);
		list.setExpanded(true);
		_adapter = new MessagesListWidgetAdapter(getContext());
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
							int position, long id)
			{
				// The message screen gets both ids inside one Bundle stored under the KEY_BUNDLE
				// extra, not as separate extras.
				Message m = _adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putInt("message_id", m.id());
				bundle.putInt("master_fid", m.masterFID());
				Context context = getContext();
                final Intent showCardIntent =
                        new Intent("cdc.intent.action.MESSAGE_VIEW");
                // Setting the package makes the action resolve only to activities of this app.
                showCardIntent.setPackage(context.getPackageName());
                showCardIntent.putExtra("KEY_BUNDLE", bundle);
                context.startActivity(showCardIntent);

			}
			
		});
		
		return v;
	}
	
	public MessagesListWidget(Context context)
	{
		super(context);
	}

	@Override
	public MessagesListWidgetData getData()
	{
		return _data;
	}
	
	@Override
	public String getTitle()
	{
		return getString(R.string.dashboard_messages_list_title);
	}
	
	@Override
	public String getDescription()
	{
		return getString(R.string.dashboard_messages_list_description);
	}

	@Override
	protected void updateCardView()
	{
		// On empty data the adapter is left untouched and keeps the rows of the last non-empty
		// update.
		if (_data.isEmpty())
		{
			showEmptyView(R.string.no_data);
		}
		else
		{
			hideEmptyView();
			
			_adapter.setData(_data);
		}
	}
	
	@Override
	public boolean isAvailable()
	{
		return Services.getTabsManager().isTabVisible(TabType.Messages);
	}
	
	@Override
	public DialogFragment getPreferenceDialog()
	{
		return MessagesListWidgetPrefDialog.newInstance();
	}

	@Override
	public int getColumns()
	{
		// Two columns wide, where the pie chart cards use one and the route bar chart uses three.
		return 2;
	}

	@Override
	public int getId()
	{
		return 5008;
	}
}
