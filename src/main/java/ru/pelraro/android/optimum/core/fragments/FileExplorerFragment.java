/*
 * Browses the file system one directory at a time. Each navigation puts the directory path under
 * "key_path" and restarts the loader, which fills FileExplorerData. onLoadFinished then shows the
 * directory name as the subtitle and hands its files to the adapter. A tap enters a directory. A
 * long press enters a directory or, for a file that exists and is readable, passes its path to the
 * host. The host must be a FileExplorerActivity, since both onLoadFinished and the long press cast
 * to it.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.FileExplorerData;
import ru.pelraro.android.optimum.core.listitems.FileExplorerAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;

public class FileExplorerFragment extends ProgressFragment
{
	public static Fragment getInstance()
	{
		return new FileExplorerFragment();
	}

	private ListView _listView;
	private FileExplorerData _data;
	private FileExplorerAdapter _adapter;

	/**
	 * Navigation only starts a load; the list changes later, in onLoadFinished.
	 */
	private void updateAdapter(final File path)
	{
		Bundle args = new Bundle();
		args.putString("key_path", path.getPath());
		startLoader(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_list_only);
		setHasOptionsMenu(true);

		_listView = (ListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);
		initLoader(getArguments());

		// The loader is started only the first time; a recreated, retained instance reattaches the
		// existing adapter without reloading.
		if (_data == null)
		{
			_data = new FileExplorerData();
			_adapter = new FileExplorerAdapter(getActivity());

			startLoader(getArguments());
		}

		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(_listener);
		_listView.setOnItemLongClickListener(_listenerLong);
	}

	private AdapterView.OnItemLongClickListener _listenerLong = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
									   int position, long id)
		{
			// Adapter items are File objects, so the cast holds.
			File f = (File) parent.getItemAtPosition(position);
			if (f.isDirectory())
			{
				updateAdapter(f);
			}
			else
			{
				if (isFileAccessible(f))
				{
					((FileExplorerActivity)getActivity()).onPathSelected(f.getPath());
				}
			}
			// Returning true consumes the long press.
			return true;
		}

	};


	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			File f = (File) parent.getItemAtPosition(position);
			// A short tap on a plain file does nothing.
			if (f.isDirectory())
				updateAdapter(f);
		}
	};

	@Override
	protected void onLoadFinished()
	{
		((FileExplorerActivity)getActivity()).setActivitySubtitle(_data.getPath().getName());
		_adapter.setPath(_data.getPath(), _data.getFiles());
	}

	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}

	/**
	 * Shows a short toast on failure, so callers need only check the result.
	 */
	private boolean isFileAccessible(File f)
	{
		if (f.exists() && f.canRead())
			return true;
		
		Toaster.showShortToast(getContext(), getString(R.string.MSG_FILE_NOT_ACCESSABLE));
		return false;
	}
}
