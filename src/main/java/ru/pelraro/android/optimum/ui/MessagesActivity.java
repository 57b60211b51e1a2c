/*
 * Lists messages through MessagesListAdapter, backed by the activity's MessagesDataController,
 * under a header that summarises the current filter. Tapping the header opens the filter screen,
 * and tapping a row opens that message's info screen. The Add button opens a text editor, and a
 * non-blank result becomes a new message whose info screen opens at once. Both tap handlers detach
 * themselves when used, and onResume puts them back, so a second tap during navigation does
 * nothing.
 */
package ru.pelraro.android.optimum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.logic.tabs.TabsManager;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity;
import ru.pelraro.android.optimum.ui.data.MessagesDataController;
import ru.pelraro.android.optimum.ui.listitems.MessagesListAdapter;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class MessagesActivity extends OptimumActivity 
{
	private LinearLayout _filterLayout;
	
	private MessagesDataController dc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_activity);
		dc = (MessagesDataController) getDataController();
		
		final TabsManager tabsManager = OptimumApplication.app().getTabsManager();
		createActivityCaption(tabsManager.getTabTitle(TabType.Messages), 0, 0);
		_filterLayout = createFilterLayout(R.id.commonFilter, dc.getFilter());
		MessagesListAdapter adapter = new MessagesListAdapter(this, dc);
		setListAdapter(adapter);
		Button buttonAdd = (Button) findViewById(R.id.add);
		buttonAdd.setOnClickListener(_addListener);
		
		// Without a registered agent the Add button is hidden, so no new messages can be created.
		if (OptimumApplication.app().getRegisteredAgent() == null)
			buttonAdd.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() { super.onResume(); 	
	
		// Set in onResume rather than onCreate because the handler removes itself on its first
		// tap, so it has to be reattached each time the screen returns.
		_filterLayout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) 
			{
				v.setOnClickListener(null);
				dc.gotoFilter();
			}
			
		});
		getListView().setOnItemClickListener(_itemClickListener);
		
	}

	@Override
	public void notifyDataChanged()
	{
		// The filter summary is refreshed before the base class handles the data change.
		updateFilterLayout(_filterLayout, dc.getFilter());
		super.notifyDataChanged();
	}
	
	private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// Removing the listener blocks further row taps until onResume reattaches it.
			parent.setOnItemClickListener(null);
			dc.gotoMessageInfoActivity(position, false);
		}
	};
	
	private final View.OnClickListener _addListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			TextEditorActivity.ITextEditingListener okListener = new TextEditorActivity.ITextEditingListener()
			{
				public void onTextEditingResult(int callbackType, String result)
				{
					// Blank input is rejected: for example, "   " trims to length 0 and only shows
					// the error toast.
					if (result != null && result.trim().length() != 0)
					{
						Message message = Message.create(result);
						dc.addMessage(message);
						int pos = dc.getMessagePosition(message); 
						// A position of -1 means the controller has no list position for the new
						// message, so no info screen is opened.
						if (pos != -1)
							dc.gotoMessageInfoActivity(pos, true);
					}
					else
					{
						Toaster.showLongToast(MessagesActivity.this, R.string.add_message_exception);
					}
				}
			};
			TextEditorActivity.edit(MessagesActivity.this, 0, 
					getString(R.string.message_add_message_header), null,
					getString(R.string.hint_enter_message_text), okListener, false);
		}
		
	};
}
