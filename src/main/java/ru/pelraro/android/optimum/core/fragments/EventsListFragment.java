/*
 * Shows a list of events loaded in the background into an EventsListData and displayed through an
 * EventsListAdapter, with list, options menu and dialogs wired around them. onActivityCreated
 * creates the data and adapter once (the instance is retained), then starts the loader.
 * onLoadFinished pushes the loaded list into the adapter and rebuilds the options menu, which only
 * appears once the data is initialized. Row taps, the add action and the "create sample" context
 * action all open the event screen through gotoEvent. When that screen returns, the list is
 * reloaded. The client for a sample is picked in a single-choice dialog whose result comes back
 * through onActivityResult, carrying the row position with it.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.EventsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.EventsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class EventsListFragment extends ProgressFragment
{
	/**
	 * Request code for the event screen; onActivityResult reloads the list for it whatever the
	 * result code, so it must not clash with the dialog codes below.
	 */
	protected static final int VIEW_EVENT = 100;
	
	/**
	 * Key under which the context-menu row position travels through the client dialog's bundle and
	 * comes back in its result.
	 */
	private static final String EVENT_POSITION = "EVENT_POSITION";
	/**
	 * Dialog request codes, dispatched in onActivityResult alongside VIEW_EVENT.
	 */
	private static final int DIALOG_CHOOSE_CLIENT = 0;
	private static final int DIALOG_CANT_DELETE = 1;
	
	private ListView _viewList;
	private EventsListData _data;
	/**
	 * Cached client list; the dialog's selected index points into this same list, so it must not
	 * be rebuilt between showing the dialog and reading its result.
	 */
	private ArrayList<Person> _clients;
	
	private EventsListAdapter _adapter;
	
	public static ProgressFragment getInstance(Bundle args)
	{
		ProgressFragment fragment = new EventsListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		setHasOptionsMenu(true);
		
		_viewList = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The retained instance keeps _data and _adapter across recreation, so the null check
		// below builds them only on first creation.
		setRetainInstance(true);
		registerForContextMenu(_viewList);
		initLoader(getArguments());
		
		if (_data == null)
		{
			_data = createData();
			_adapter = createAdapter();
		}
		
		// Runs on every onActivityCreated, so a recreated fragment reloads its list into the kept
		// adapter.
		startLoader(getArguments());
		
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}
	
	public void onDestroy()
	{
		if(_adapter != null)
		{
			_adapter.onDestroy();
		}
		
		super.onDestroy();
	}
	
	protected EventsListAdapter createAdapter()
	{
		return new EventsListAdapter(getActivity());
	}

	protected EventsListData createData()
	{
		return new EventsListData();
	}	
	
	@Override
	public void onLoadFinished()
	{
		// invalidateOptionsMenu makes onCreateOptionsMenu run again, now with initialized data, so
		// the menu appears after the first load.
		_adapter.setData(_data.getList());
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds because only the ListView is registered for a context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Event event = getItem(info.position);
		
		if(event != null)
		{
			menu.setHeaderTitle(event.getSubject());
			// Read-only data gets only the header title, with no actions.
			if(!_data.isReadOnly())
			{
				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(R.menu.context_events_list, menu);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Event selectedEvent = getItem(info.position);
		
		if (selectedEvent == null)
			return false;
		
		final int itemId = item.getItemId();
		
		if (itemId == R.id.events_create_sample)
		{
			Bundle data = new Bundle();
			data.putInt("title_resid", R.string.choose_client);
			// The whole client list is serialized into the dialog, and the row position rides
			// along so the result can find the event again.
			data.putSerializable("string_list", getClients());
			data.putInt(EVENT_POSITION, info.position);
			
			DialogsFragment.singleChoiceDialog(this, DIALOG_CHOOSE_CLIENT, data);
			return true;
		}
		else if (itemId == R.id.events_remove)
		{
			removeEvent(selectedEvent);
			return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if(_data != null && _data.isInitialized())
		{
			inflater.inflate(R.menu.menu_events_list, menu);
			// The add action is shown only when events may be created and the data is not
			// read-only.
			menu.findItem(R.id.action_add_event).setVisible(
					_data.canCreateEvent() && !_data.isReadOnly());
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add_event)
		{
			Person client = _data.getClient();
			// With no client object but a nonzero client id, the event is created for an attribute
			// value; if no attribute pair exists, nothing happens.
			if (client == null && _data.getClientId() != 0)
			{
				Pair<Integer, Integer> pair = _data.getAttrPair();
				if (pair != null)
				{
					Bundle args = new Bundle();
					args.putInt("KEY_CREATE_ATTR_ID",
							pair.first.intValue());
					args.putInt("KEY_CREATE_ATTRVALUE_ID",
							pair.second.intValue());
					args.putInt("KEY_CREATE_RESPONSIBLE_ID",
							-1);
					
					gotoEvent(args, Events.getAttrValueTitle(pair.first,
							pair.second));
				}
			}
			else
			{
				// Otherwise the client id is passed. The responsible id is -1 when a client exists
				// and 0 when none does, and the title then falls back to the collaborator string.
				Bundle args = new Bundle();
				args.putInt("KEY_CREATE_CLIENT_ID",
						_data.getClientId());
				args.putInt("KEY_CREATE_RESPONSIBLE_ID",
						(client == null) ? 0 : -1);
				
				gotoEvent(args, (client != null) ? client.name()
						: getString(R.string.collaborator));
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private ArrayList<Person> getClients()
	{
		if (_clients == null)
			_clients = Persons.getClients();
		
		return _clients;
	}
	
	private void removeEvent(Event event)
	{
		// When the data refuses the removal, the list is left as is and a one-button dialog
		// explains why.
		if (_data.removeEvent(event))
		{
			_adapter.setData(_data.getList());
		}
		else
		{
			Bundle data = new Bundle();
			data.putInt("message_resid", R.string.event_cant_delete);
			
			DialogsFragment.oneButtonDialog(this, DIALOG_CANT_DELETE, data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the event screen reloads with the current filter bundle rather than the
		// original arguments, and skips the result-code check.
		if (requestCode == VIEW_EVENT)
		{
			startLoader(getFilterBundle());
			return;
		}

		if (resultCode != Activity.RESULT_OK)
			return;

		if (requestCode == DIALOG_CHOOSE_CLIENT)
		{
			Bundle args = data.getBundleExtra("KEY_BUNDLE");
			// Missing values default to -1 and end the handling, e.g. a result without a
			// selection.
			int pos = args.getInt(EVENT_POSITION, -1);
			int idx = args.getInt("selected_position", -1);
			
			if (pos < 0 || idx < 0)
				return;
			
			// idx indexes the same cached list that was sent to the dialog.
			Person client = getClients().get(idx);
			Event item = getItem(pos);
			
			if (item != null)
			{
				Bundle sampleArgs = new Bundle();
				sampleArgs.putInt("KEY_SAMPLE_EVENT_ID", item.id());
				sampleArgs.putInt("KEY_SAMPLE_AUTHOR_ID", item.getAuthorId());
				sampleArgs.putInt("KEY_SAMPLE_CLIENT_ID", client.id());
				
				gotoEvent(sampleArgs, client.name());
			}
		}
	}
	
	/**
	 * A tap opens an existing event, titled with its client's name, or with the collaborator
	 * string when the event has no client.
	 */
	AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
		{
			Event event = getItem(pos);
			if (event != null)
			{
				Bundle args = new Bundle();
				args.putInt("KEY_EVENT_ID", event.id());
				args.putInt("KEY_AUTHOR_ID", event.getAuthorId());
				
				String title = (event.getClient() != null) ? event.getClient()
						.name() : getString(R.string.collaborator);
				
				gotoEvent(args, title);
			}
		}
	};
	
	protected void gotoEvent(Bundle eventArgs, String header)
	{
		Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
		// Limits the implicit action to this app's own package; starting for result with
		// VIEW_EVENT is what triggers the reload on return.
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("KEY_BUNDLE", eventArgs);
		intent.putExtra("KEY_SUBTITLE", header);
		startActivityForResult(intent, VIEW_EVENT);
	}
	
	public void searchQuery(String query)
	{
		_adapter.filterByQuery(query);
	}
	
	public void searchById(int id)
	{
		_adapter.filterById(id);
	}
	
	private Event getItem(int pos)
	{
		return _adapter.getItem(pos);
	}

	/**
	 * Builds the route for the given date and time and asks the client's context about open tasks;
	 * returns false when no client has the id.
	 */
	public static boolean hasUnfulfilledTasks(Date date, int time, int clientId)
	{
		Route r = Routes.makeRouteAtDate(date, time);
		Person person = Persons.getClient(clientId);
		if (person == null)
			return false;

		return ClientContext.getContext(person, r).haveUnfulfilledTasks();
	}
}
