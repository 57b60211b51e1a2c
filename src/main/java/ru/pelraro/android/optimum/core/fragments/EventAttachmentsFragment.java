/*
 * Attachment list page for the current event, built on AttachmentsListFragment with
 * EventAttachmentsData as its data. The options menu starts the file explorer or the camera from
 * the host activity with REQUEST_PATH or REQUEST_CAMERA. The host routes the answer to the static
 * addChosenFile, which adds the file to the event and asks the page to reload. reload restarts the
 * loader at once when the fragment is attached; otherwise it sets _needToReload, and
 * onActivityCreated runs the load later. A long press on a file of an editable event opens a popup
 * whose choice deletes the file and reloads the list.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.core.OptimumCameraActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.AttachmentsListData;
import ru.pelraro.android.optimum.core.data.EventAttachmentsData;
import ru.pelraro.android.optimum.core.data.EventViewData;
import ru.pelraro.android.optimum.core.listitems.AttachmentsListAdapter;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/**
 * Shows attached files for the event
 */
public class EventAttachmentsFragment extends AttachmentsListFragment
{
	/**
	 * EventCommentsFragment's buttons reuse these request codes, so addChosenFile handles answers
	 * started from either page.
	 */
	public static final int REQUEST_PATH = 33001;
	public static final int REQUEST_CAMERA = 33002;
	
	public static Fragment getInstance(Bundle args) {
		EventAttachmentsFragment eventAttachmentsFragment = new EventAttachmentsFragment();
		eventAttachmentsFragment.setArguments(args);
		return eventAttachmentsFragment;
	}
	
	/**
	 * Set by reload while the fragment is not added, and cleared once onActivityCreated has
	 * started the deferred load.
	 */
	private boolean _needToReload;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (_needToReload) {
			startLoader(getFilterBundle());
			_needToReload = false;
		}
	}
	
	@Override
	protected AttachmentsListData instantiateData() {
		return new EventAttachmentsData();
	}
	
	private EventAttachmentsData getAttachmentData() {
		return (EventAttachmentsData) getData();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_event_attachments, menu);
		
		// In a read-only event both add actions are hidden, so this menu can start neither
		// request.
		if (EventViewData.isReadOnly()) {
			menu.findItem(R.id.action_add_file).setVisible(false);
			menu.findItem(R.id.action_capture).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_add_file) {
			Intent i = new Intent(getActivity(),
					FileExplorerActivity.class);
			// Started on the activity rather than the fragment, so the answer reaches the
			// activity's onActivityResult, which must forward it to addChosenFile.
			getActivity().startActivityForResult(i, REQUEST_PATH);
			return true;
		} else if (itemId == R.id.action_capture) {
			CameraService.startCamera(getActivity(), new Bundle(),
					EventAttachmentsData.getCameraFormat(), REQUEST_CAMERA);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The file explorer (REQUEST_PATH, "SELECTED_PATH") and the camera (REQUEST_CAMERA, the photo's
	 * name in "KEY_BUNDLE") answer the activity that hosts this page, which passes the answer here:
	 * the file is added to the current event (a file already there is refused with a message) and
	 * the page, if the activity has made it, shows it. Other answers are left alone.
	 */
	public static void addChosenFile(Activity activity, Fragment page, int requestCode, int resultCode, Intent data) {
		// A cancelled answer, a missing intent or an absent event manager ends the call before
		// anything changes.
		if (resultCode != Activity.RESULT_OK || data == null || Services.getEventManager() == null)
			return;
		// REQUEST_PATH reads SELECTED_PATH directly, and REQUEST_CAMERA reads KEY_FILENAME from
		// the KEY_BUNDLE bundle. Any other code, or a camera answer without that bundle, gives
		// null and returns at the next check.
		String path = requestCode == REQUEST_PATH ? data.getStringExtra("SELECTED_PATH")
				: requestCode == REQUEST_CAMERA && data.getBundleExtra("KEY_BUNDLE") != null
				? data.getBundleExtra("KEY_BUNDLE").getString(OptimumCameraActivity.KEY_FILENAME) : null;
		if (path == null || path.length() == 0)
			return;
		try {
			// The chosen path is mapped by PathManager.getLocalPath and recorded with the current
			// time and the agent id.
			Services.getEventManager().getEvent().files()
					.add(new EventFile(PathManager.getLocalPath(path), DateUtils.now(), Persons.getAgentId()));
		} catch (EventFilesCollection.DuplicateFileException e) {
			Toaster.showLongToast(activity, R.string.event_file_same_name_exception);
		}
		// The reload runs even after a duplicate was refused; a null page or a different fragment
		// type skips it.
		if (page instanceof EventAttachmentsFragment)
			((EventAttachmentsFragment) page).reload();
	}
	
	public void reload()
	{
		// A detached fragment cannot run its loader, so the load is postponed to the next
		// onActivityCreated.
		if (isAdded()) {
			startLoader(getFilterBundle());
		} else {
			_needToReload = true;
		}
	}
	
	@Override
	protected AttachmentsListAdapter.IItemLongClickListener createOnItemLongListener() {
		return new AttachmentsListAdapter.IItemLongClickListener() {
			
			@Override
			public boolean onLongClick(View v, ObjectImage file) {
				EventAttachmentsData data = getAttachmentData();
				// Returns false, with no menu, for a read-only event or a null file, so the long
				// press is left unhandled.
				if (!data.isReadOnly() && file != null) {
					createPopupMenu(v, file);
					return true;
				}
				return false;
			}
		};
	}
	
	private void createPopupMenu(final View v, final ObjectImage file) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.inflate(R.menu.popup_attachments);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The clicked item's id is not checked, so every entry of popup_attachments
				// deletes the file, and the list is then reloaded with the fragment arguments.
				getAttachmentData().delete(file);
				startLoader(getArguments());
				return true;
			}
		});
		popupMenu.show();
	}
}
