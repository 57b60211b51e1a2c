/*
 * Full-screen landscape camera screen that takes one photo, saves the JPEG bytes to a file and
 * returns either the file name or an error message inside a KEY_BUNDLE result. onResume opens and
 * configures the camera and onPause releases it. The preview starts in surfaceCreated, reached
 * either from the surface callback or directly from onResume. A shot flows from the button or
 * d-pad center to autofocus, then to takePicture, onPictureTaken and PhotoSaver, which finishes
 * the activity with RESULT_OK or RESULT_CANCELED. _oneShotFlag makes only the first autofocus
 * completion capture a picture.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.common.AsyncTaskWrapper;
import ru.pelraro.android.optimum.core.prefs.DeviceCamera;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

@SuppressWarnings("deprecation")
public class OptimumCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PictureCallback
{
	public static final String KEY_FILENAME = "Filename";
	public static final String KEY_ERROR_MSG = "ErrorMsg";
	/**
	 * Key inside KEY_BUNDLE under which a caller may pass a serializable IAttachmentNameFormat
	 * that chooses the output path.
	 */
	public static final String KEY_NAME_FORMATTER = "attachment_name_formatter";

	/**
	 * Set by PhotoSaver when saving fails and read in postProcessing to build the error result.
	 */
	private String _errorMsg = null;

	private Button _shotBtn;
	private Camera _camera;
	/**
	 * Stays true until the first autofocus completes. After that, further autofocus results are
	 * ignored and Back is swallowed.
	 */
	private boolean _oneShotFlag = true;
	private IAttachmentNameFormat _nameFormat = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_screen_activity2);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		surfaceHolder.addCallback(this);
		// Push buffers were needed for camera preview on old Android versions; later versions
		// ignore this deprecated setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		_shotBtn = (Button) findViewById(R.id.btn_shot);

		_shotBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					takePicture();
			}
		});

		// A missing KEY_BUNDLE extra leaves the default name format, as postProcessing also
		// tolerates a missing bundle.
		Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");
		if (extras != null)
			_nameFormat = (IAttachmentNameFormat) extras.getSerializable(KEY_NAME_FORMATTER);
		if (_nameFormat == null)
			_nameFormat = new IAttachmentNameFormat()
			{
				private static final long serialVersionUID = -5601002732312857192L;

				@Override
				public String getName()
				{
					String dir = PathManager.getAttachmentsPath();

					File directory = new File(dir);
					if (!directory.exists())
						directory.mkdirs();

					String filename = null;
					// Names the file after the current millisecond inside the attachments
					// directory. If that file already exists, the loop retries until the clock
					// yields an unused name.
					do
					{
						filename = String.format("%s/%d.jpg", dir, System.currentTimeMillis());
					}
					while ((new File(filename)).exists());

					return filename;
				}
			};
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_camera = Camera.open();

		SettingsManager sharedPref = new SettingsManager(getBaseContext());

		Camera.Parameters parameters = _camera.getParameters();

		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// An index outside the supported list leaves the camera's default picture size in place.
		int index = DeviceCamera.GoalResolution.findPictureSize(sizes, sharedPref.getPhotoSizeIndex());
		if ((index < sizes.size()) && (index >= 0))
		{
			Camera.Size size = sizes.get(index);
			parameters.setPictureSize(size.width, size.height);
		}

		_camera.setParameters(parameters);

		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
		// Covers a surface that already exists at resume, so the preview starts now instead of
		// waiting for a creation callback.
		if (holder.getSurface() != null && holder.getSurface().isValid())
			surfaceCreated(holder);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (_camera != null)
		{
			// Releasing frees the camera for other apps, and nulling it makes surfaceCreated and
			// onPause skip the released object.
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The surface can exist while no camera is open, for example before onResume or after
		// onPause.
		if (_camera == null)
			return;
		if (holder == null)
			return;

		try
		{
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getAction()
			== KeyEvent.ACTION_DOWN))
			takePicture();

		// Once a capture is under way, Back is consumed so the screen can only close through
		// postProcessing.
		if (!_oneShotFlag && keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void takePicture()
	{
		// Disabled to block a second shot; it is never re-enabled because the activity finishes
		// after saving.
		_shotBtn.setEnabled(false);
		_camera.autoFocus(_takeThePhoto);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		// Вызов из _takeThePhoto.onAutoFocus
		PhotoSaver checkCaptchaTask = new PhotoSaver(getString(
			R.string.MSG_WAIT_FOR_PHOTO_SAVING), data);
		// Saving goes through PhotoSaver, whose processing result is handed to postProcessing.
		checkCaptchaTask.execute();
	}

	private Camera.AutoFocusCallback _takeThePhoto = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			Logger.get().info("CameraScreenActivity",
				"Auto focus completed");

			if (!_oneShotFlag)
				return;

			// Cleared before capturing so that any further autofocus callback returns without
			// taking another picture.
			_oneShotFlag = false;
			if (!success)
				Logger.get().debug("Camera", "Auto-focus unsuccessful");

			// Only the fourth, JPEG callback is set, so onPictureTaken receives the compressed
			// bytes.
			_camera.takePicture(null, null, null, OptimumCameraActivity.this);
		}
	};

	private class PhotoSaver extends AsyncTaskWrapper
	{
		private byte[] _data = null;
		private String _filename = null;

		protected PhotoSaver(String waitMessage, byte[] data)
		{
			super(OptimumCameraActivity.this, waitMessage);
			_data = data;
		}

		@Override
		protected boolean processing()
		{
			Bitmap bitmap = null;
			FileOutputStream fstream = null;

			try
			{
				try
				{
					_filename = _nameFormat.getName();

					// Decoding only checks that the bytes form an image. The file receives the
					// original bytes, and the bitmap is recycled in the finally block.
					bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length, null);
					if (bitmap == null)
						throw new BadImageException();

					fstream = new FileOutputStream(_filename);

					fstream.write(_data);
				}
				finally
				{
					// Runs on every path, including BadImageException, so the stream is closed and
					// the bitmap memory is freed.
					if (fstream != null)
						fstream.close();

					if (bitmap != null)
						bitmap.recycle();
				}
			}
			catch (BadImageException e)
			{
				ru.pelraro.android.optimum.core.log.Logger.get().error("Camera", "Saving failed: BadImageException: ", e);
				_errorMsg = getContext().getString(R.string.MSG_ERROR_PHOTO);
				return false;
			}
			catch (OutOfMemoryError e)
			{
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
				// produce a result instead of crashing.
				ru.pelraro.android.optimum.core.log.Logger.get().error("Camera", "Saving failed: OutOfMemoryError: ", e);
				_errorMsg = getContext().getString(R.string.MSG_ERROR_OUM_PHOTO);
				return false;
			}
			catch (Exception e)
			{
				ru.pelraro.android.optimum.core.log.Logger.get().error("Camera", "Saving failed: ", e);
				_errorMsg = getContext().getString(R.string.MSG_CANNOT_SAVE_PHOTO);
				return false;
			}

			return true;
		}

		@Override
		protected void postProcessing(Boolean result)
		{
			// Reuses the caller's bundle, so the caller's own extras, such as the name formatter,
			// come back alongside the result keys.
			Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
			if(args == null)
				args = new Bundle();

			if (result)
			{
				Intent data = new Intent();
				args.putString(KEY_FILENAME, _filename);
				data.putExtra("KEY_BUNDLE", args);
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				// A partly written file is removed only when an error message was set. _filename
				// is still null if naming itself failed.
				if (_errorMsg != null)
				{
					if (_filename != null)
						FileUtils.deleteFileIfExists(_filename);
				}

				Intent data = new Intent();
				args.putString(KEY_ERROR_MSG, _errorMsg);
				data.putExtra("KEY_BUNDLE", args);
				setResult(RESULT_CANCELED, data);
				finish();
			}
		}

		private class BadImageException extends Exception
		{
			private static final long serialVersionUID = 1L;
		}
	}
}
