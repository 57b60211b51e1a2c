/*
 * Full-screen gallery activity that chooses which pager fragment to show from the launching
 * intent. When there is no KEY_BUNDLE bundle but there is a Filename extra, it wraps that single
 * file as one attachment and opens the recognition pager. Otherwise the editable flag chooses
 * between the recognition pager and GalleryPagerFragment for the given bundle. It also owns a
 * RecognitionProcess that can be started through startBackgroundRecognition.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.gallery.GalleryPagerFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.AttachmentFileItem;
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcess;
import ru.pelraro.android.optimum.core.util.PendingAttachments;
import ru.pelraro.android.optimum.logic.ObjectImage;

public class RecognitionGalleryActivity extends AppCompatActivity {

	public static final String EXTRA_FILE_ID = "extra_file_id";
	public static final String EXTRA_EDITABLE = "extra_editable";
	
	private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";
	private RecognitionProcess recognitionProcess;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		recognitionProcess = new RecognitionProcess(this, 0, 0);
		// The no-title and full-screen settings are made before super.onCreate and setContentView,
		// since window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseui_activity_base_single);
		getToolbar().setVisibility(View.GONE);

		// Fragments are added only on first creation; after recreation, the fragment manager
		// restores the one tagged CURRENT_FRAGMENT_TAG.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");
			Bundle intentExtras = getIntent().getExtras();
			if(extras == null && intentExtras.containsKey("Filename")){
				Bundle bundle = new Bundle();
				// Strips the external storage root prefix, so <root>/DCIM/a.jpg becomes
				// /DCIM/a.jpg; the Filename value is expected to start with that root.
				String path = intentExtras.getString("Filename").substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
				ObjectImage image = new ObjectImage();
				image.setFileName(path);
				// A pending replacement file id from PendingAttachments takes precedence;
				// otherwise the EXTRA_FILE_ID extra is used, or Integer.MAX_VALUE when it is
				// absent.
				Integer fileId = PendingAttachments.getReplaceFileId();
				if (fileId == null) {
					fileId = intentExtras.getInt(EXTRA_FILE_ID, Integer.MAX_VALUE);
				}
				final ArrayList<AttachmentFileItem> files = new ArrayList<AttachmentFileItem>(1);
				files.add(new AttachmentFileItem(image, fileId));
				bundle.putSerializable("key_files_array", files);
				Fragment fragment = RecognitionGalleryPagerFragment.newInstance(bundle);
				transaction.add(R.id.container, fragment, CURRENT_FRAGMENT_TAG);
			}else{
				// EXTRA_EDITABLE, false by default, decides between the recognition pager and the
				// plain GalleryPagerFragment for the KEY_BUNDLE extras.
				boolean editable = intentExtras.getBoolean(EXTRA_EDITABLE, false);
				if (editable) {
					Fragment fragment = RecognitionGalleryPagerFragment.newInstance(extras);
					transaction.add(R.id.container, fragment, CURRENT_FRAGMENT_TAG);
				} else {
					Fragment fragment = GalleryPagerFragment.newInstance(extras);
					transaction.add(R.id.container, fragment, CURRENT_FRAGMENT_TAG);
				}
			}
			transaction.commit();
		}

	}

	private Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	/**
	 * Delegates to the RecognitionProcess created in onCreate.
	 */
	public void startBackgroundRecognition(){
		recognitionProcess.startBackgroundRecognition();
	}


}
