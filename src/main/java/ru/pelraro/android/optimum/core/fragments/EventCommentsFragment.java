/*
 * Shows an event's history items from EventHistoryData, loaded through ProgressFragment's loader,
 * with buttons to add a file, a photo or a comment. The file and photo buttons start the explorer
 * or the camera from the host activity with EventAttachmentsFragment's request codes, so those
 * answers pass through the activity. Comments are typed in a string dialog whose answer returns to
 * onActivityResult here. Each add, edit or delete goes through _data and then reload, which
 * restarts the loader when the fragment is attached and otherwise sets _needToReload for
 * onActivityCreated. onLoadFinished rebinds the adapter and scrolls to the newest entry, and while
 * EventViewData reports the event read-only the buttons and popup do nothing.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.core.data.EventAttachmentsData;
import ru.pelraro.android.optimum.core.data.EventHistoryData;
import ru.pelraro.android.optimum.core.data.EventViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.EventHistoryAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.events.IEventHistoryItem;

/**
 * Shows list of event history items for the event.
 * Also have buttons to add files and comments to the event
 */
public class EventCommentsFragment extends ProgressFragment
{
	/**
	 * Request codes that tell onActivityResult whether a string dialog answer is a new comment or
	 * an edit of an existing one.
	 */
	public static final int REQUEST_COMMENT = 303001;
	public static final int REQUEST_COMMENT_EDIT = 303002;
	/**
	 * Bundle key that carries the edited history item through the edit dialog and back to
	 * onActivityResult.
	 */
	private static final String KEY_ITEM = "key_item";
	
	private EventHistoryData _data;
	private EventHistoryAdapter _adapter;
	private ListView _listView;
	private boolean _needToReload;
	
	/**
	 * A tap opens the item. A long press shows a popup: comments can be edited but not opened,
	 * photos and attachments can be opened but not edited, and any other type gets no menu and
	 * returns false.
	 */
	private EventHistoryAdapter.IHistoryClickListener _itemClickListener = new EventHistoryAdapter.IHistoryClickListener() {
		
		@Override
		public void onClick(IEventHistoryItem item) {
			openFile(item);
		}

		@Override
		public boolean onLongClick(View v, IEventHistoryItem item) {
			if (item == null)
				return false;
			
			boolean showed = false;
			switch (item.getType()) {
			case Comment:
				showed = true;
				createPopupMenu(v, item, true, false);
				break;
			case Photo:
			case Attachment:
				showed = true;
				createPopupMenu(v, item, false, true);
				break;
			}
			return showed;
		}
	};
	
	private void openFile(IEventHistoryItem item) {
		if (item == null) {
			return;
		}
		
		// A photo opens the gallery over all event images, an attachment is opened by FileOpener,
		// and other types are ignored.
		switch (item.getType()) {
		case Photo:
			Intent i = new Intent(getActivity(), GalleryActivity.class);
			Bundle b = new Bundle();
			ArrayList<ObjectImage> images = _data.getImagesArray();
			b.putSerializable("key_files_array", images);
			// The gallery starts at the image whose full file name matches the item, or at 0 if
			// none does; for images a, b, c and item b, startPos is 1.
			int startPos = 0;
			for (int j = 0; j < images.size(); j++) {
				if (item.getFullFileName().equals(images.get(j).getFullFileName())) {
					startPos = j;
					break;
				}
			}
			b.putInt("key_start_position", startPos);
			b.putInt("key_client_id", _data.getClientId());
			b.putSerializable("key_obj_id", _data.getObjectId());
			i.putExtra("KEY_BUNDLE", b);
			startActivity(i);
			break;
		case Attachment:
			FileOpener.openFile(getActivity(), item.getFullFileName());
		default:
			break;
		}
	}
	
	private void createPopupMenu(View v, final IEventHistoryItem item, boolean editable, boolean openable) {
		// Nothing is shown for a read-only event.
		if (EventViewData.isReadOnly()) {
			return;
		}
		
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.inflate(R.menu.popup_event_history);
		Menu menu = popupMenu.getMenu();
		menu.findItem(R.id.history_open).setVisible(openable);
		// A read-only item can only be opened, if it is openable. Otherwise the edit entry follows
		// the editable flag and delete is always offered.
		if (item.isReadOnly()) {
			menu.findItem(R.id.history_edit).setVisible(false);
			menu.findItem(R.id.history_delete).setVisible(false);
		} else {
			menu.findItem(R.id.history_edit).setVisible(editable);
			menu.findItem(R.id.history_delete).setVisible(true);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				int id = menuItem.getItemId();
				if (id == R.id.history_edit) {
					// edit comment
					Bundle b = new Bundle();
					b.putInt("title_resid", R.string.event_btn_comment);
					b.putString("string_value", item.getText());
					b.putInt("max_length", 4000);
					// The item travels inside the dialog bundle, so onActivityResult can tell
					// which comment the new text belongs to.
					b.putSerializable(KEY_ITEM, item);
					DialogsFragment.stringEditDialog(EventCommentsFragment.this, REQUEST_COMMENT_EDIT, b);
				} else if (id == R.id.history_delete) {
					remove(item);
				} else if (id == R.id.history_open) {
					openFile(item);
				}
				
				return true;
			}
		});
		popupMenu.show();
	}

	public static Fragment getInstance(Bundle args) {
		EventCommentsFragment eventCommentsFragment = new EventCommentsFragment();
		eventCommentsFragment.setArguments(args);
		return eventCommentsFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// The list layout becomes the content area that ProgressFragment shows once loading has
		// finished.
		setContentView(inflater, R.layout.fragment_list_with_attachments);
		
		_listView = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);
		
		view.findViewById(R.id.button_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EventViewData.isReadOnly()) {
					return;
				}
				Intent i = new Intent(getActivity(),
						FileExplorerActivity.class);
				// The answer goes to the host activity rather than to this fragment, so the new
				// file appears after the reload done in onResume.
				getActivity().startActivityForResult(i, EventAttachmentsFragment.REQUEST_PATH);
			}
		});
		
		view.findViewById(R.id.button_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EventViewData.isReadOnly()) {
					return;
				}
				CameraService.startCamera(getActivity(), new Bundle(),
						EventAttachmentsData.getCameraFormat(), EventAttachmentsFragment.REQUEST_CAMERA);
			}
		});
		view.findViewById(R.id.button_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EventViewData.isReadOnly()) {
					return;
				}
				Bundle b = new Bundle();
				b.putInt("title_resid", R.string.event_btn_comment);
				b.putString("string_value", "");
				b.putInt("max_length", 4000);
				// A new comment starts from empty text, with the same 4000-character limit as an
				// edit.
				DialogsFragment.stringEditDialog(EventCommentsFragment.this, REQUEST_COMMENT, b);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		// On first creation the data and the adapter are built and loader 0 is started. A retained
		// instance with loaded data instead rebinds the adapter and runs any reload postponed
		// while the fragment was detached.
		if (_data == null)
		{
			_data = createData();
			_adapter = new EventHistoryAdapter(EventCommentsFragment.this, _itemClickListener);
			getLoaderManager().restartLoader(0, getArguments(), this);
		}
		else if (_data.isInitialized()) {
			_adapter.setReadOnly(_data.isEventReadOnly());
			_adapter.setData(_data.getItems());
			if (_needToReload) {
				startLoader(getFilterBundle());
				_needToReload = false;
			}
		}
		// The adapter is set on every call because onCreateView has made a new list view.
		_listView.setAdapter(_adapter);
	}
	
	protected EventHistoryData createData() {
		return new EventHistoryData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle b = data.getBundleExtra("KEY_BUNDLE");
			
			// Answers other than the two comment dialogs only refresh the adapter from the data
			// already held.
			switch(requestCode) {
				case REQUEST_COMMENT:
					addComment(b.getString("string_value"));
					break;
				case REQUEST_COMMENT_EDIT:
					editComment((IEventHistoryItem) b.getSerializable(KEY_ITEM),
							b.getString("string_value"));
					break;
				default:
					_adapter.setData(_data.getItems());
					break;
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume, so returning from the explorer, the camera or the gallery shows
		// the current history.
		reload();
		super.onResume();
	}
	
	private void editComment(IEventHistoryItem item, String value) {
		_data.editComment(item, value);
		reload();
	}
	
	private void addComment(String value) {
		_data.addComment(value);
		reload();
	}

	private void remove(IEventHistoryItem item) {
		_data.delete(item);
		reload();
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setReadOnly(_data.isEventReadOnly());
		_adapter.setData(_data.getItems());
		// Scrolls to the last, newest entry; with an empty list the position passed is -1.
		_listView.setSelection(_adapter.getCount() - 1);
	}

	public void reload() {
		if (isAdded()) {
			startLoader(getFilterBundle());
		} else {
			_needToReload = true;
		}
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
}
