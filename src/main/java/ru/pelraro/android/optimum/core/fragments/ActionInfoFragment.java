/*
 * Shows the items of an ActionInfoData in a list, loaded through the ProgressFragment loader, and
 * lets the user confirm creating an action, which hands the fragment's own arguments back to the
 * calling activity as its result. The instance is retained, so _data and _adapter outlive view
 * recreation: the loader is started only on first creation, and later passes just reattach the
 * existing adapter to the new ListView.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ActionInfoData;
import ru.pelraro.android.optimum.core.listitems.ActionInfoDataAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

public class ActionInfoFragment extends ProgressFragment 
{
	public final static String TAG = "ru.pelraro.android.optimum.core.fragments.ActionInfoFragment";
	
	private ListView _listView;
	private ActionInfoData _data;
	private ActionInfoDataAdapter _adapter;
	
	public static ActionInfoFragment newInstance(Bundle args){
		ActionInfoFragment fragment = new ActionInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_list_only);

		// The list is looked up in the view returned by super, after setContentView has placed the
		// layout in the fragment.
		_listView = (ListView)view.findViewById(android.R.id.list);
		_listView.setFastScrollEnabled(true);
		this.setEmptyViewFor(_listView);
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		
		// Runs on every pass, even when data already exists, before deciding whether to start
		// loading.
		initLoader(args);
		
		if (_data == null)
		{
			_data = new ActionInfoData();
			_adapter = new ActionInfoDataAdapter(this);
			
			startLoader(args);
		}
		
		_listView.setAdapter(_adapter);		
	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		// Before the load completes no menu is inflated; onLoadFinished invalidates the menu so
		// this runs again with loaded data.
		if (_data != null && _data.isInitialized())
		{			
			inflater.inflate(R.menu.menu_action_info, menu);
			
			MenuItem createAction = menu.findItem(R.id.action_create_action);
			// The create item is shown only when the loaded data allows creating an action.
			createAction.setVisible(_data.canCreateAction());
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.action_create_action)
		{
			// return selected action on the activity
			Activity activity = getActivity();
			
			Intent res = new Intent();
			// The result bundle is the unchanged arguments the fragment was created with, under
			// the "KEY_BUNDLE" extra.
			res.putExtra("KEY_BUNDLE", getArguments());
			
			activity.setResult(Activity.RESULT_OK, res);
			activity.finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onLoadFinished()
	{
		// Hands the loaded items to the adapter once the loader reports completion.
		_adapter.setData(_data.getItems());
		
		// update menu after load
		getActivity().invalidateOptionsMenu();	
	}		

	@Override
	public InitableImpl getInitableData(){
		return _data;
	}

}
