/*
 * Adds the merchandising actions to the attachments list: camera capture, an image picker in debug
 * builds, and deleting an attachment on long-press. The camera item launches the external panorama
 * app for recognition documents when that app is installed. Otherwise it starts the built-in
 * camera service, passing either one image attribute id or the full attribute list. Panorama shots
 * come back through a broadcast receiver that is registered just before launch and released in
 * onCameraEnded or onDestroy. Picked images are re-encoded into the temporary attachments folder
 * and attached. reload() defers the data refresh through a flag while the fragment is detached,
 * and onActivityCreated runs it.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppHelper;
import ru.pelraro.android.optimum.core.data.AttachmentsListData;
import ru.pelraro.android.optimum.core.data.MerchandisingAttachmentsData;
import ru.pelraro.android.optimum.core.listitems.AttachmentsListAdapter;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.sync.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Attachments list fragment for merchandising that shows the camera menu item.
 * 
 */
public class MerchandisingAttachmentsFragment extends AttachmentsListFragment {

	/**
	 * Request code for camera launches; the panorama app is started through the activity, so its
	 * result reaches the activity's onActivityResult rather than this fragment's.
	 */
	public static final int ATTACHMENT_ACTION_CAMERA = 47001;
	private static final int CHOOSE_BINARY_ATTRIBUTE = 1;
	/**
	 * Bundle key for a single attribute id (an int), used when the document has at most one image
	 * attribute.
	 */
	public static final String KEY_BINARY_ATTRIBUTE = "key_binary_attribute";
	/**
	 * Bundle key for a serialized ArrayList of all image attributes, used when there is more than
	 * one so the preview camera can offer a choice.
	 */
	public static final String KEY_BINARY_ATTRIBUTES = "key_binary_attributes";

	public static MerchandisingAttachmentsFragment getInstance(Bundle args) {
		MerchandisingAttachmentsFragment fragment = new MerchandisingAttachmentsFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Instantiates data for the fragment.
	 */
	@Override
	protected AttachmentsListData instantiateData() {
		return new MerchandisingAttachmentsData();
	}

	/**
	 * Returns loader data with specific type.
	 */
	@Override
	protected MerchandisingAttachmentsData getData() {
		return (MerchandisingAttachmentsData) super.getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A reload requested while the fragment was detached runs here once; clearing the flag
		// stops it from repeating on later activity creation.
		if (_needToReload) {
			startLoader(getFilterBundle());
			
			_needToReload = false;
		}
	}

	/**
	 * Defines menu for photo actions.
	 * 
	 * @param menu
	 *            options menu
	 * @param inflater
	 *            menu inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_attachments, menu);

		// Missing data counts as read-only, so both capture items stay hidden until the data is
		// loaded; picking an image is further limited to debug builds.
		boolean isReadOnly = getData() == null || getData().isReadOnly();
		menu.findItem(R.id.start_camera).setVisible(!isReadOnly);
		menu.findItem(R.id.pick_image).setVisible(AppHelper.isDebug(getContext()) && !isReadOnly);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Determines which item is selected and perform appropriate action.
	 * 
	 * @return <code>true</code> if the item was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.start_camera) {
			Intent recognitionIntent = null;

			// Recognition documents prefer the panorama app; if it does not resolve,
			// recognitionIntent stays null and the built-in camera branch below runs instead.
			if (getData().getDocument().type().isRecognition()) {
				Intent panoramaIntent = new Intent();
				panoramaIntent.setComponent(RecognitionPanorama
						.getComponentName());
				if (checkInstallApplication(panoramaIntent)) {
					// The receiver is registered before launch so that photos broadcast during
					// capture are caught, both locally and system-wide; from API 33 a system-wide
					// registration must state its export flag, and it is exported so another app
					// can deliver to it.
					_panoramaReceiver = new PanoramaCaptureReceiver();
					IntentFilter filter = new IntentFilter(
							"ru.pelraro.android.ACTION_PHOTO_CAPTURED");
					LocalBroadcastManager.getInstance(getActivity())
							.registerReceiver(_panoramaReceiver, filter);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						getActivity().registerReceiver(_panoramaReceiver, filter, Context.RECEIVER_EXPORTED);
					} else {
						getActivity().registerReceiver(_panoramaReceiver, filter);
					}
					recognitionIntent = panoramaIntent;
					// The compositing resolution comes from the recognition document's panorama
					// quality, and the UI mode mask comes from an agent attribute that defaults to
					// 0.
					panoramaIntent.putExtra(
							"ru.pelraro.android.FLOAT_COMPOSITING_RESOLUTION",
							RecognitionHelper
									.getPanoramaQuality((Recognition) getData()
											.getDocument()));

					panoramaIntent.putExtra("ru.pelraro.android.INT_UI_MODE_MASK",
							Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PANORAMA_UI_MODE_MASK,
									0));

					// The user id joins the two options with a colon, e.g. DBName "base" and
					// AgentID "17" give "base:17".
					String userID = Options.getInstance().get("DBName", "")
							+ ":"
							+ Options.getInstance()
									.get("AgentID", "");
					String appVersion = String
							.valueOf(VersionInfo.parseFromContext(getActivity()));
					panoramaIntent.putExtra("ru.pelraro.android.STRING_USER_ID",
							userID);
					panoramaIntent.putExtra(
							"ru.pelraro.android.STRING_TARGET_APP_VERSION",
							appVersion);
				}
			}

			if (recognitionIntent != null) {
				getActivity().startActivityForResult(recognitionIntent,
						ATTACHMENT_ACTION_CAMERA);

			} else {
				// select object
				if (getData().getAttributes().size() > 1) {

					// Several image attributes: all of them go to the preview camera together with
					// the document's name format.
					Bundle bundle = new Bundle();
                    ArrayList<Attribute> attributes = new ArrayList<>();

                    // The attributes are copied by position with valueAt into an ArrayList so they
                    // can be put in the bundle as a Serializable.
                    for (int j = 0; j < getData().getAttributes().size(); j++) {
                        attributes.add(getData().getAttributes().valueAt(j));
                    }

                    bundle.putSerializable(KEY_BINARY_ATTRIBUTES, attributes);

					CameraService.startPreviewCamera(getActivity(), bundle,
							getData().getFormat(), ATTACHMENT_ACTION_CAMERA);

				} else {
					// Otherwise the id of the first attribute is passed directly, with no choice
					// for the user.
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_BINARY_ATTRIBUTE,
							getData().getAttributes().valueAt(0).id());

					CameraService.startCamera(getActivity(), bundle, getData()
							.getFormat(), ATTACHMENT_ACTION_CAMERA);
				}
			}

			// The camera item is consumed here, and the base class never sees it.
			return true;
		}

		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult; there is no return, so the item also falls through to the base
		// handler.
		if (itemId == R.id.pick_image) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent,
							getString(R.string.btn_pick_attachment)),
					PICK_IMAGE_REQUEST);
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when at least one activity resolves the intent's explicit component, which
	 * means the panorama app is installed.
	 */
	private boolean checkInstallApplication(Intent intent) {
		PackageManager packageManager = getContext().getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent, 0);
		return activities.size() > 0;
	}

	@Override
	protected AttachmentsListAdapter.IItemLongClickListener createOnItemLongListener() {
		return new AttachmentsListAdapter.IItemLongClickListener() {
			
			@Override
			public boolean onLongClick(View view, final ObjectImage item) {
				// Returning false leaves the long-press unconsumed when the document is read-only
				// or there is no item.
				if (getData().isReadOnly() || item == null)
					return false;
				
				createPopupMenu(view, item);
				return true;
			}
		};
	}
	
	/**
	 * Create popup menu.
	 *
	 * @param view - which view popup menu should be bound to
	 * @param item - which item should be deleted.
	 */
	private void createPopupMenu(View view, final ObjectImage item) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		popupMenu.inflate(R.menu.popup_attachments);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The popup's only action deletes the item and then reloads with the fragment
                // arguments, not with the filter bundle used by reload().
                getData().delete(item);
				startLoader(getArguments());

                return true;
            }
        });

		popupMenu.show();
	}

	private boolean _needToReload;
	
	/**
	 * Reloads data for data binding actual photo count.
	 */
	public void reload() {
		// Loaders start only while the fragment is added; otherwise the flag postpones the reload
		// to onActivityCreated.
		if (isAdded()) {
			startLoader(getFilterBundle());
		} else {
			_needToReload = true;
		}
	}


	private int PICK_IMAGE_REQUEST = 101;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICK_IMAGE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				String photoPath = copyPickedPhoto(data.getData());

				if (photoPath != null) {
					// The default document image attribute is chosen when the document has it;
					// otherwise the first attribute is used.
					Integer attributeId = null;

					for (int i = 0; i < getData().getAttributes().size(); i++) {
						if (getData().getAttributes().valueAt(i).id() == Attributes.ID.ATTR_IMAGE_DOC_DEFAULT) {
							attributeId = Attributes.ID.ATTR_IMAGE_DOC_DEFAULT;
							break;
						}
					}

					if (attributeId == null) {
						attributeId = getData().getAttributes().valueAt(0).id();
					}

					getData().getDocument().addAttachment(photoPath, attributeId);
					RecognitionCoreHelper.sendPhotosBackground(getActivity(), getData().getSessionManager());
				}

				// The list is reloaded even when copying failed, as long as a URI was returned.
				reload();
			}
		}
	}

	private String copyPickedPhoto(Uri uri) {

		// Names are built in the temporary attachments folder, which is created if missing, as a
		// millisecond timestamp plus ".jpg", e.g. "<temp>/1700000000123.jpg"; the loop retries
		// until it finds a name not on disk.
		IAttachmentNameFormat format = new IAttachmentNameFormat() {
			private static final long serialVersionUID = -5601002732312857192L;

			@Override
			public String getName() {
				String photoPath = PathManager.getAttachmentsTempPath();
				File photoDir = new File(photoPath);

				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}

				while(true) {
					String photoName = String.format(Locale.US, "%s/%d.jpg", photoPath, System.currentTimeMillis());
					if (!new File(photoName).exists()) {
						return photoName;
					}
				}
			}
		};

		String file = null;
		// First it tries the real file path from the media DATA column; if there is no cursor, no
		// such column, or the file won't open, file stays null.
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if(idx >= 0) {
				String path = cursor.getString(idx);
				try {
					FileInputStream fis = new FileInputStream(new File(path));
					file = copyPhoto(format.getName(), fis);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		
		// Fallback: read the content through the resolver's stream for the URI itself.
		if (file == null) {
			try {
				file = copyPhoto(format.getName(), getContext().getContentResolver().openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	private String copyPhoto(String photoName, InputStream in) {
		// The image is decoded and re-encoded as JPEG at quality 100, so the copy is always JPEG
		// whatever the source format; the planned name is returned even if writing failed.
		Bitmap bmp = BitmapFactory.decodeStream(in);
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Closes the caller's input stream, so callers hand over ownership of it.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return photoName;
	}


	/**
	 * Broadcast receiver that attaches photos captured by the panorama application; a file from
	 * outside its photo folder is not attached.
	 */
	private PanoramaCaptureReceiver _panoramaReceiver = null;

	/**
	 * Reads the photo path from the "Filename" extra; a file is attached only if it lies inside
	 * the panorama folder.
	 */
	private class PanoramaCaptureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String photoName = intent.getStringExtra("Filename");
			if (photoName != null && photoName.length() > 0 && isInPanoramaFolder(photoName)) {
				ArrayList<Integer> photoIds = new ArrayList<>();
				// Added without an attribute id, unlike picked images.
				getData().getDocument().addAttachment(photoName);
				RecognitionCoreHelper.sendPhotosBackground(getActivity(),
						getData().getSessionManager());
			}
		}

		private boolean isInPanoramaFolder(String photoName) {
			try {
				// Canonical paths resolve ".." and symlinks, so "<ext>/OptimumPanorams/../x.jpg"
				// becomes "<ext>/x.jpg" and is rejected; the appended separator stops a sibling
				// such as "OptimumPanoramsX" from matching.
				String folder = new File(PathManager.getExternalStorageDirectory(), "OptimumPanorams").getCanonicalPath();
				return new File(photoName).getCanonicalPath().startsWith(folder + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}
    /**
     * Reloads the list on each broadcast it receives.
     */
    private class BackgroundChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }
    @Override
    public void onDestroy() {
        // Releases the panorama receiver before the fragment is destroyed.
        onCameraEnded();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_backgroundReceiver);
        super.onDestroy();
    }

    private BackgroundChangedReceiver _backgroundReceiver = null;

    /**
     * Called when camera activity ended.
     */
    public void onCameraEnded() {
        // The null check lets this run more than once, and nulling the field means the next camera
        // launch registers a fresh receiver; the system-wide unregister is guarded because Android
        // throws when the receiver is not registered.
        if (_panoramaReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(_panoramaReceiver);
            try {
                getActivity().unregisterReceiver(_panoramaReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            _panoramaReceiver = null;
        }
    }
}
