/*
 * Shows the event's parameters as PropertyItem rows from EventViewData, loaded through
 * ProgressFragment's loader, and offers save and cancel to the host. Tapping a row runs its action
 * with this fragment. A RESULT_OK answer writes the KEY_BUNDLE values into _data by request code,
 * rebuilds the rows and refreshes the adapter. save and cancel both lock _data. save reports each
 * failure in a one-button dialog and returns false, while cancel deletes the events temp file
 * directory.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.EventViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/**
 * Main event fragment. It has list of event parameters
 */
public class EventViewFragment extends ProgressFragment
{
	private PropertyItemAdapter _adapter;
	private EventViewData _data;
	private ListView _listView;

	public static Fragment getInstance(Bundle args) {
		EventViewFragment eventViewFragment = new EventViewFragment();
		eventViewFragment.setArguments(args);
		return eventViewFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		_listView = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		setHasOptionsMenu(true);
		
		// A retained instance keeps _data, so the loader starts only once; later calls rebind
		// already loaded items, and while loading is still running they rebind nothing.
		if (_data == null)
		{
			_data = createData();
			_adapter = new PropertyItemAdapter(this);
			getLoaderManager().restartLoader(0, getArguments(), this);
		} else if (_data.isInitialized()) {
			_adapter.setReadOnly(_data.isEventReadOnly());
			_adapter.setData(_data.getItems());
		}
		_listView.setAdapter(_adapter);
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				PropertyItem pi = _adapter.getItem(position);
				// Positions without an item are ignored.
				if (pi != null) {
					pi.action(EventViewFragment.this);
				}
			}
		});
	}
	
	protected EventViewData createData() {
		return new EventViewData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle b = data.getBundleExtra("KEY_BUNDLE");
			
			// The request code tells _data which parameter the returned bundle belongs to;
			// rebuilding the list lets dependent rows change as well.
			_data.setValue(requestCode, b);
			_data.buildItemList();
			_adapter.setData(_data.getItems());
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onLoadFinished() {
		_adapter.setReadOnly(_data.isEventReadOnly());
		_adapter.setData(_data.getItems());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	/**
	 * Request code shared by the three cannot-save messages shown by save.
	 */
	private static final int DIALOG_CANNOT_SAVE = 3;
	
	/**
	 * Saves the event
	 * @return saving was success or not
	 */
	public boolean save() {
		// Data that has not finished loading holds no edits, so the save counts as a success and
		// nothing is written.
		synchronized(_data) {
			if (!_data.isInitialized()) {
				return true;
			}
			boolean result;
			try {
				// A BusinessLogicException from canSave shows the photo-required message, false
				// shows the general cannot-save message, and an IOException while saving shows the
				// I/O message; each of these returns false.
				result = _data.canSave();
			} catch (BusinessLogicException e) {
				Bundle b = new Bundle();
				b.putInt("message_resid",
						R.string.event_photo_required_exception);
				DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE, b);
				return false;
			}
			if (result) {
				try {
					_data.save();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					b.putInt("message_resid",
							R.string.event_io_exception);
					DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE, b);
				}
			} else {
				Bundle b = new Bundle();
				b.putInt("message_resid",
						R.string.event_cannot_save);
				DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE, b);
			}
		}
		return false;
	}
	
	/**
	 * Clears temp directory with files for this event
	 * @return always true
	 */
	public boolean cancel() {
		// Uses the same lock as save, so the temp files cannot be dropped while a save on this
		// data holds it.
		synchronized (_data) {
			FileUtils.dropDir(PathManager.getEventsFilesTempPath());
			return true;
		}
	}
}
