/*
 * Shows a full-screen landscape camera preview, takes one photo and saves it as a JPEG file, then
 * returns to the caller. The file path goes back under `KEY_FILENAME` with `RESULT_OK`, or an
 * error text under `KEY_ERROR_MSG` with `RESULT_CANCELED`. The camera is opened and configured in
 * `onResume` and released in `onPause`; the preview starts whenever both a camera and a valid
 * surface exist. A shot goes from the button or trackball centre to autofocus, then through the
 * `_oneShotFlag` guard to `takePicture`, `onPictureTaken` and `PhotoSaver`, whose `postProcessing`
 * sets the result and finishes. The zoom seek bar's progress is the camera zoom index; the plus
 * and minus buttons step it.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.FileUtils;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.ui.common.AsyncTaskWrapper;
import ru.pelraro.android.optimum.ui.prefs.DeviceCamera;

public class CameraScreenActivity extends Activity implements SurfaceHolder.Callback,
	Camera.PictureCallback {

	public static final String KEY_FILENAME = "Filename";
	public static final String KEY_ERROR_MSG = "ErrorMsg";
	/**
	 * Intent extra holding a serializable `IAttachmentNameFormat` that decides where the photo is
	 * written.
	 */
	public static final String KEY_NAME_FORMATTER = "attachment_name_formatter";
	
	/**
	 * Filled by `PhotoSaver` when saving fails and read by its `postProcessing`; the saver's
	 * constructor resets it to null.
	 */
	private String _errorMsg = null;
	private Camera _camera;
	/**
	 * True until the first autofocus completion starts a shot and never set back, so one activity
	 * instance takes at most one picture. While it is false, the back key is swallowed.
	 */
	private boolean _oneShotFlag = true;
	private ImageButton _shotBtn;
	private SeekBar _bar = null;
	private IAttachmentNameFormat _nameFormat = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(OptimumApplication.app().getCurrentTheme());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// `requestWindowFeature` has to be called before `setContentView`, which is why it comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_screen_activity);

		SurfaceView preview = (SurfaceView)findViewById(R.id.preview);
		
		SurfaceHolder surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are what older Android versions require for a camera preview surface; newer
		// versions set this type themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		_shotBtn = (ImageButton)findViewById(R.id.btn_shot);
		_shotBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePicture();
			}
		});
		
		Intent intent = getIntent();
		// The intent has to carry extras, but the formatter extra itself may be absent, in which
		// case the default below is used.
		_nameFormat = (IAttachmentNameFormat)intent.getExtras().getSerializable(KEY_NAME_FORMATTER);
		if (_nameFormat == null) {
			// Default name format for all attachments.
			_nameFormat = new IAttachmentNameFormat() {
				private static final long serialVersionUID = -5601002732312857192L;
	
				@Override
				public String getName() {
					String file = "";
					String filepath = OptimumApplication.app().getAttachmentsPath();

					File saveDir = new File(filepath);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
					do {
						file = String.format("%s/%d.jpg", filepath, System.currentTimeMillis());
					} while(new File(file).exists());
					
					return file;		
				}
			};
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Releases any camera still held before opening a new one; `onPause` normally leaves this
		// field null already.
		if (_camera != null) {
			_camera.release();
		}
		_camera = DeviceCamera.open();

		SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
		// The preference stores an index into the supported picture sizes as a string, and an
		// empty value means index 0. With three sizes, "2" selects the third one, while "5" fails
		// the range check and leaves the camera's own size.
		String photoSize = sp.getString(getString(R.string.pref_photo_size_key), "");

		int index = 0;
		if (photoSize != null && photoSize.length() > 0)
			index = Integer.parseInt(photoSize);
		
		Camera.Parameters parameters = _camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		
		if (index < sizes.size() && index >= 0) {
			Camera.Size size = sizes.get(index);
			parameters.setPictureSize(size.width, size.height);
		}
		// JPEG quality 95 for the captured frame; `PhotoSaver` recompresses at the same quality.
		parameters.setJpegQuality(95);
		parameters.setPictureFormat(PixelFormat.JPEG);
		_camera.setParameters(parameters);

		SurfaceHolder holder = ((SurfaceView)findViewById(R.id.preview)).getHolder();
		// When the surface is already valid, `surfaceCreated` will not be called again, so the
		// preview is started by hand. Otherwise the holder callback starts it later.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}

		_bar = (SeekBar)findViewById(R.id.seek);
		ImageButton btnPlus = (ImageButton)findViewById(R.id.plus);
		ImageButton btnMinus = (ImageButton)findViewById(R.id.minus);

		// The bar's range is set to 0..`getMaxZoom()` and its position to the current zoom before
		// the listener is attached, so this initial `setProgress` does not write back to the
		// camera.
		if (_camera.getParameters().isZoomSupported()){
			_bar.setMax(parameters.getMaxZoom());
			_bar.setProgress(parameters.getZoom());
			_bar.setOnSeekBarChangeListener(_listenerSeek);
			btnPlus.setOnClickListener(_listenerIn);
			btnMinus.setOnClickListener(_listenerOut);
		}
		else{
			_bar.setVisibility(View.GONE);
			btnPlus.setVisibility(View.GONE);
			btnMinus.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the preview and frees the camera; the null lets `onResume` and `surfaceCreated`
		// see that no camera is held.
		if(_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can appear before `onResume` has opened the camera; that case is skipped
		// here and handled by the valid-surface check in `onResume`. A failed `setPreviewDisplay`
		// is only printed, and the preview stays off.
		if(_camera != null && holder != null) {
		    try {
		        _camera.setPreviewDisplay(holder);
		        _camera.startPreview();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } 
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Do nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Do nothing.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This block is for tracking trackball clicks.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
			&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			takePicture();
		}
		/*
		 If touchscreen device disable user back action 
		 when app takes shot of an object (viewfinder is freezed).
		*/
		if (!_oneShotFlag && (keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every shot starts with autofocus; the picture is then taken in the callback whether or not
	 * focusing succeeded.
	 */
	private void takePicture() {
		_camera.autoFocus(_takeThePhoto);
	}
	
	private Camera.AutoFocusCallback _takeThePhoto = new Camera.AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Logger.info("CameraScreenActivity", "Auto focus completed");
			// To just prevent everlasting shooting.
			if (_oneShotFlag) {
				_oneShotFlag = false;			
				// Disable button to prevent reacting on actions with it 
				// while operation is in progress.
				_shotBtn.setEnabled(false);
				
				// Only the last callback, the JPEG one, is given, so `onPictureTaken` receives
				// JPEG bytes.
				_camera.takePicture(null, null, null, CameraScreenActivity.this);
			}
		}
	};
	
	public void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
		new PhotoSaver(getString(R.string.MSG_WAIT_FOR_PHOTO_SAVING), paramArrayOfByte).execute();
	}

	private SeekBar.OnSeekBarChangeListener _listenerSeek = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The progress is used directly as the zoom index, because the bar's maximum equals
			// the camera's maximum zoom.
			Camera.Parameters params = _camera.getParameters();
			int position = progress;
			params.setZoom(position);
			_camera.setParameters(params);			
		} 
	};

	private View.OnClickListener _listenerIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps the bar up by one, capped at its maximum; `setProgress` fires `_listenerSeek`,
			// which applies the zoom. With progress 3 and maximum 3, nothing happens.
			int position = _bar.getProgress();
			if (position < _bar.getMax())
				_bar.setProgress(++position);
		}
	};

	private View.OnClickListener _listenerOut = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps the bar down by one, floored at 0; the zoom change again goes through
			// `_listenerSeek`.
			int position = _bar.getProgress();
			if (position > 0)
				_bar.setProgress(--position);
		}
	};

	/**
	 * Decodes the JPEG bytes into a `Bitmap` and recompresses it at quality 95 into the file named
	 * by `_nameFormat`. It reports true only when `compress` succeeds.
	 */
	private class PhotoSaver extends AsyncTaskWrapper {

		protected PhotoSaver(String progressMsg, byte[] dataArrayOfByte) {
			super(CameraScreenActivity.this, progressMsg);
			_data = dataArrayOfByte;
			_errorMsg = null;
		}

		private byte[] _data = null;
		private String _filename = null;
		
		private class BadImageException extends Exception {
			
		}

		@Override
		protected boolean processing() {
			boolean result = false;
			
			FileOutputStream fos = null;
			Bitmap bm = null;
			try {
				try {
					// The name is taken before decoding so that `postProcessing` knows which file
					// to delete if a later step fails.
					_filename = _nameFormat.getName();
					bm = BitmapFactory.decodeByteArray(_data, 0, _data.length, null);

					// A null decode result means the bytes are not a readable image;
					// `BadImageException` routes this case to its own message.
					if(bm == null)
						throw new BadImageException();
					
					fos = new FileOutputStream(_filename);
					if(bm.compress(Bitmap.CompressFormat.JPEG, 95, fos))
						result = true;
					else
						_errorMsg = getString(R.string.MSG_CANNOT_SAVE_PHOTO);
				}
				finally {
					// Runs before the catch blocks, so the stream is closed and the bitmap
					// recycled on success and on failure alike. An `IOException` thrown by `close`
					// goes to the generic catch.
					if(fos != null)
						fos.close();

					if(bm != null)
						bm.recycle();
				}
				return result;
			} catch (BadImageException e){
				Logger.error("Camera", "Saving failed: BadImageException");
				_errorMsg = getString(R.string.MSG_ERROR_PHOTO);
			} catch (Exception e) {
				Logger.error("Camera", "Saving failed", e);
				_errorMsg = getString(R.string.MSG_CANNOT_SAVE_PHOTO);
			}

			return false;
		}

		@Override
		protected void postProcessing(Boolean result) {
			if (result) {
				Intent intent = new Intent();
				intent.putExtra(KEY_FILENAME, _filename);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// Removes a partly written file. This covers a failed `compress`, which sets
				// `_errorMsg`, and any exception thrown after the name was obtained.
				if (_errorMsg != null && _filename != null)
					FileUtils.deleteFileIfExists(_filename);

				Intent intent = new Intent();
				intent.putExtra(KEY_ERROR_MSG, _errorMsg);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
	}
}
