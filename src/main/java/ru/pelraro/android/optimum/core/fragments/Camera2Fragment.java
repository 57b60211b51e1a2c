/*
 * Runs a full-screen camera preview with a shutter button built in code, and returns one JPEG to
 * the hosting activity. onResume starts a background HandlerThread and opens the back camera once
 * the TextureView's surface exists. onOpened starts a capture session feeding both the preview
 * surface and a JPEG ImageReader. A shutter tap sends one still capture to the reader, whose
 * listener writes the bytes to a file and finishes the activity with the result. onPause closes
 * the session, device and reader and stops the thread, so each resume opens the camera anew.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ru.pelraro.android.optimum.core.OptimumCameraActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;

/**
 * The program's own camera on the camera2 API: a preview of the back camera and a shutter button.
 * The JPEG goes to the file the "attachment_name_formatter" of the arguments names; the activity
 * answers like OptimumCameraActivity: the arguments with "Filename" (RESULT_OK) or "ErrorMsg"
 * (RESULT_CANCELED).
 */
public class Camera2Fragment extends Fragment {

    private static final String TAG = "Camera2Fragment";

    private TextureView _textureView;
    private ImageButton _shutter;

    /**
     * The thread and its handler exist only between onResume and onPause. Every camera callback
     * and the image listener run on this thread, not on the main thread.
     */
    private HandlerThread _thread;
    private Handler _handler;
    private CameraDevice _camera;
    private CameraCaptureSession _session;
    private ImageReader _reader;
    private Size _previewSize;
    /**
     * Set when a still capture is sent and cleared only if sending fails, so one fragment instance
     * takes a single picture.
     */
    private boolean _taken;

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        _textureView = new TextureView(context);
        root.addView(_textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _shutter = new ImageButton(context);
        _shutter.setImageResource(android.R.drawable.ic_menu_camera);
        root.addView(_shutter, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        _shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        _thread = new HandlerThread("Camera2");
        _thread.start();
        _handler = new Handler(_thread.getLooper());
        // When the surface already exists, for example on a resume with the view kept, the camera
        // opens at once; otherwise the listener opens it when the surface appears.
        if (_textureView.isAvailable()) {
            openCamera();
        } else {
            _textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread quits; quitSafely still lets messages already
        // due, such as a pending image, run first.
        closeCamera();
        if (_thread != null) {
            _thread.quitSafely();
            _thread = null;
            _handler = null;
        }
        super.onPause();
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        // The permission is only checked here, never requested; without it, the activity finishes
        // with an error.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            finishWithError(getString(R.string.take_picture_failed));
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // Takes the first camera that reports a back-facing lens; cameras that report no
            // facing are skipped.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                finishWithError(getString(R.string.take_picture_failed));
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The JPEG reader and the preview pick their sizes separately, each taking the largest
            // by pixel count.
            Size largest = largest(map.getOutputSizes(ImageFormat.JPEG));
            _previewSize = largest(map.getOutputSizes(SurfaceTexture.class));
            // The reader holds one image at a time; acquireLatestImage takes it on the handler
            // thread.
            _reader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
            _reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    savePicture(reader.acquireLatestImage());
                }
            }, _handler);
            // Remembers which reader this open call belongs to. If closeCamera ran, or a later
            // open replaced the reader before the device arrived, onOpened closes the device
            // instead of keeping it.
            final ImageReader openedReader = _reader;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    if (_reader == null || _reader != openedReader) {
                        camera.close();
                        return;
                    }
                    _camera = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect clears the device without sending a result; an error, below,
                    // also finishes the activity.
                    camera.close();
                    _camera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    _camera = null;
                    finishWithError(getString(R.string.take_picture_failed));
                }
            }, _handler);
        } catch (CameraAccessException | RuntimeException e) {
            Logger.error(TAG, "Camera cannot be opened: %s", e.toString());
            finishWithError(getString(R.string.take_picture_failed));
        }
    }

    /**
     * Compares pixel areas as long, so large sizes cannot overflow int; ties keep the earlier
     * size. For 4000x3000 against 1920x1080, the areas are 12000000 and 2073600, so 4000x3000
     * wins. The array must hold at least one size.
     */
    private static Size largest(Size[] sizes) {
        Size result = sizes[0];
        for (Size s : sizes) {
            if ((long) s.getWidth() * s.getHeight() > (long) result.getWidth() * result.getHeight())
                result = s;
        }
        return result;
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = _textureView.getSurfaceTexture();
            // The preview buffers get the chosen size rather than the view's own size.
            texture.setDefaultBufferSize(_previewSize.getWidth(), _previewSize.getHeight());
            final Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces join the session now, so a later still capture can target the reader
            // without reconfiguring.
            _camera.createCaptureSession(Arrays.asList(surface, _reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // If the device was closed while the session was being set up, the
                            // session is not kept and no preview starts.
                            if (_camera == null)
                                return;
                            _session = session;
                            try {
                                builder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // The preview repeats until the session closes; no per-frame
                                // callback is needed.
                                _session.setRepeatingRequest(builder.build(), null, _handler);
                            } catch (CameraAccessException e) {
                                Logger.error(TAG, "Preview cannot be started: %s", e.toString());
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            finishWithError(getString(R.string.take_picture_failed));
                        }
                    }, _handler);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "Preview cannot be started: %s", e.toString());
            finishWithError(getString(R.string.take_picture_failed));
        }
    }

    private void takePicture() {
        // Taps before the session is ready, or after the picture was taken, are ignored.
        if (_camera == null || _session == null || _taken)
            return;
        try {
            CaptureRequest.Builder builder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(_reader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Set before the capture so that a second tap while it runs is ignored; the catch
            // resets it so the user can try again.
            _taken = true;
            _session.capture(builder.build(), null, _handler);
        } catch (CameraAccessException e) {
            _taken = false;
            Logger.error(TAG, "Picture cannot be taken: %s", e.toString());
        }
    }

    private void savePicture(Image image) {
        if (image == null)
            return;
        Bundle args = getArguments();
        // The file name comes from the formatter in the arguments; without arguments or a
        // formatter, the image is closed and the activity finishes with an error.
        IAttachmentNameFormat format = args == null ? null
                : (IAttachmentNameFormat) args.getSerializable(OptimumCameraActivity.KEY_NAME_FORMATTER);
        if (format == null) {
            image.close();
            finishWithError(getString(R.string.take_picture_failed));
            return;
        }
        String filename = format.getName();
        File file = new File(filename);
        File dir = file.getParentFile();
        // Missing parent directories are created before writing.
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try {
            // A JPEG image has one plane whose buffer holds the whole encoded file, so it is
            // written out byte for byte.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "Picture cannot be saved: %s", e.toString());
            finishWithError(getString(R.string.MSG_CANNOT_SAVE_PHOTO));
            return;
        } finally {
            // Runs on both paths, including the error return, so the reader's only slot is freed.
            image.close();
        }
        Activity activity = getActivity();
        // This runs on the handler thread, so the fragment may already be detached; then no result
        // is set.
        if (activity == null)
            return;
        // The arguments bundle itself carries the filename back, together with whatever else the
        // caller put in it.
        args.putString(OptimumCameraActivity.KEY_FILENAME, filename);
        Intent result = new Intent();
        result.putExtra("KEY_BUNDLE", args);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    private void finishWithError(String errorMsg) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        // Works without arguments by sending a fresh bundle that holds only the error message.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putString(OptimumCameraActivity.KEY_ERROR_MSG, errorMsg);
        Intent result = new Intent();
        result.putExtra("KEY_BUNDLE", args);
        activity.setResult(Activity.RESULT_CANCELED, result);
        activity.finish();
    }

    private void closeCamera() {
        // Each resource is nulled after closing, so a second call does nothing and late callbacks
        // see the closed state.
        if (_session != null) {
            _session.close();
            _session = null;
        }
        if (_camera != null) {
            _camera.close();
            _camera = null;
        }
        if (_reader != null) {
            _reader.close();
            _reader = null;
        }
    }
}
