/*
 * Lists a product's attachments from a ProductPhotosData object and lets the user open them, take
 * a new photo, delete one from a long-press menu, and mark a default. updateData pushes the items,
 * the default id and the read-only flag into the adapter and the button bar after loading and
 * after each change. A new photo's file name comes back under request code 47001 and is added to
 * the data. save() writes only when the data is editable.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.core.data.ProductPhotosData;
import ru.pelraro.android.optimum.core.listitems.ProductPhotosAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class ProductPhotosFragment extends ProgressFragment implements ProductPhotosAdapter.IDefaultListener {
	
	private ProductPhotosData _data;
	private ProductPhotosAdapter _adapter;
	
	private ListView _listView;
	private View _buttons;
	
	public static Fragment getInstance(Bundle args) {
		Fragment fragment = new ProductPhotosFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_product_photos);
		setHasOptionsMenu(true);
		_listView = (ListView) view.findViewById(android.R.id.list);
		_buttons = view.findViewById(R.id.buttons);
		// On first creation _data is still null here, so the buttons start hidden, and updateData
		// shows them later if the data is editable.
		_buttons.setVisibility(_data != null && !_data.isReadOnly() ? View.VISIBLE : View.GONE);
		
		Button buttonPhoto = (Button) view.findViewById(R.id.button_photo);
		buttonPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle extras = new Bundle();
				// 47001 is the request code that onActivityResult matches to receive the new
				// photo's file name.
				CameraService.startCamera(getActivity(), extras, _data.getFormat(),
												47001);
			}
		});
		
		setEmptyViewFor(_listView);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		if (_data == null) {
			_data = new ProductPhotosData();
			_adapter = new ProductPhotosAdapter(this, this);
			startLoader(getArguments());
		} else {
			// A retained instance whose data is already initialized is repainted straight from
			// _data; otherwise nothing is pushed here.
			if (_data.isInitialized())
				updateData();
		}
		
		_listView.setAdapter(_adapter);

		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ObjectImage item = _adapter.getItem(position);
				openPhoto(item);
			}
		});

		// Deletion is offered only for editable data and a non-null item. Returning false
		// otherwise leaves the long press unhandled.
		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int id, long l) {
				ObjectImage item = _adapter.getItem(id);
				if (!_data.isReadOnly() && item != null) {
					createPopupMenu(view, item);
					return true;	
				}
				
				return false;
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Bundle outBundle = (data == null) ? null : data.getBundleExtra("KEY_BUNDLE");
		switch (requestCode) {
		case 47001:
			// For the camera request, a missing Intent or bundle counts as failure, and the early
			// return also skips the super call.
			if (outBundle == null) {
				Toaster.showLongToast(getActivity(),R.string.MSG_ERROR_PHOTO);
				return;
			}
			else if (resultCode == Activity.RESULT_OK) {
				String fileName = outBundle.getString("Filename");
				if (fileName != null) {
					_data.addAttachment(fileName);
					updateData();
				}
				else
					Logger.error(getClass().getSimpleName(),"Couldn't save photo. CameraScreenActivity return filename - %s", fileName);
			} else {
				// Any result other than RESULT_OK counts as failure, and a message is shown and
				// logged only when the bundle carries one.
				String errorMsg = outBundle.getString("ErrorMsg");
				if (errorMsg != null) {
					Toaster.showLongToast(getActivity(), errorMsg);
					Logger.error(getClass().getSimpleName(), "Couldn't save photo. Error - %s", errorMsg);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The read-only flag is set on the adapter before setData, so the rows are built in the
	 * current mode. _buttons is null until onCreateView has run.
	 */
	private void updateData() {
		_adapter.setReadOnly(_data.isReadOnly());
		_adapter.setData(_data.getItems(), _data.getDefaultId());
		
		if(_buttons != null){
			_buttons.setVisibility(_data != null && !_data.isReadOnly() ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onLoadFinished() {
		updateData();
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	

	private void openPhoto(ObjectImage item){
		if (item.isImage()) {
			Intent intent = new Intent(getActivity(), GalleryActivity.class);
			Bundle extras = new Bundle();			
			// The gallery receives the whole image list, the tapped item's index in that list as
			// its start position, and the data's client and object ids.
			ArrayList<ObjectImage> items = _data.getImagesArray();
			extras.putSerializable("key_files_array", items);
			extras.putInt("key_start_position", items.indexOf(item));
			extras.putInt("key_client_id", _data.getClientId());
			extras.putSerializable("key_obj_id", _data.getObjectId());
			intent.putExtra("KEY_BUNDLE", extras);
			startActivity(intent);
		}else{
			FileOpener.openFile(getActivity(), item.getFullFileName());
		}

	}

	private void createPopupMenu(View anchor, final ObjectImage image) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		popup.inflate(R.menu.popup_attachments);
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				
				// Every menu item leads to this confirmation. Only Yes deletes the image from
				// _data and refreshes the list; No does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());			
				builder.setMessage(R.string.qst_delete_photo);
				builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						_data.delete(image);
						updateData();
					}
				});
				builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {						
					}
				});
				
				AlertDialog ad = builder.create();
				ad.show();
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Returns true without saving when there is no data or the data is read-only, so callers see
	 * both cases as success.
	 */
	public boolean save(){
		if(_data != null && !_data.isReadOnly()){
			return _data.save();
		}
		return true;
	}

	/**
	 * Implements the adapter listener by recording the new default in _data only; the list is not
	 * redrawn.
	 */
	@Override
	public void setDefaut(int id) {
		_data.setDefault(id);
	}
	

}
