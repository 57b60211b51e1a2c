/*
 * Shows a photo that was taken and lets the user retake it or return it to the caller. On a fresh
 * start it launches the camera activity chosen by CameraService at once, forwarding the intent's
 * KEY_BUNDLE. A successful camera result bundle becomes _saveArgs, and the file named by its
 * "Filename" entry is loaded into the zoomable image. _saveArgs is kept across recreation through
 * onSaveInstanceState. The save button returns _saveArgs as RESULT_OK, adding the selected binary
 * attribute id when there is one.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.core.common.TouchImageView;
import ru.pelraro.android.optimum.core.dashboard.pref.base.MultilineSpinnerAdapter;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.logic.Attribute;

public class CameraPreviewActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognize the camera activity's answer.
     */
    private static final int CODE_CAMERA = 32471;
    private static final String KEY_SAVE_BUNDLE = "key_save_bundle";

    private Bundle _args;
    /**
     * Result bundle from the camera; it stays null until a photo has been taken, and both the save
     * button and the cancel handling test for that.
     */
    private Bundle _saveArgs;
    private TouchImageView _image;
    private FloatingActionButton _btnStart;
    private FloatingActionButton _btnSave;
    private Spinner _spinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_preview);

        // Restores the last photo's bundle after recreation, for example on rotation, so the
        // preview and the pending result survive.
        if (savedInstanceState != null) {
            _saveArgs = savedInstanceState.getBundle(KEY_SAVE_BUNDLE);
        }

        _args = getIntent().getBundleExtra("KEY_BUNDLE");

        _image = (TouchImageView) findViewById(R.id.image);
        _image.setMaxZoom(5);
        _image.setScaleType(ScaleType.CENTER_INSIDE);
        _image.setUsePicassoImageFit(true);
        // With no photo yet, a placeholder image is shown.
        if (_saveArgs != null) {
            loadImage(_saveArgs.getString("Filename"));
        } else {
            loadErrorImage();
        }

        _spinner = (Spinner) findViewById(R.id.spinner);
        // The spinner appears only when the caller passed a list of binary attributes. When it is
        // hidden and has no adapter, getSelectedId yields -1.
        if (_args.containsKey("key_binary_attributes")) {
            _spinner.setVisibility(View.VISIBLE);

            final ArrayList<Attribute> list = (ArrayList<Attribute>) _args
                    .getSerializable("key_binary_attributes");

            final MultilineSpinnerAdapter adapter = new MultilineSpinnerAdapter(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, list);
            _spinner.setAdapter(adapter);
            // The first attribute is preselected, so a non-empty list gives an id on save.
            _spinner.setSelection(0);
        } else {
            _spinner.setVisibility(View.GONE);
        }

        _btnStart = (FloatingActionButton) findViewById(R.id.btn_refresh);
        _btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                goToCamera();
            }
        });
        _btnSave = (FloatingActionButton) findViewById(R.id.btn_ok);
        _btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Without a photo the activity finishes with no result set, which the caller
                // receives as RESULT_CANCELED.
                if (_saveArgs != null) {
                    final int id = getSelectedId();
                    // -1 means nothing is selected, and the attribute key is then left out of the
                    // result.
                    if (id != -1) {
                        _saveArgs.putInt("key_binary_attribute", id);
                    }

                    final Intent data = new Intent();
                    data.putExtra("KEY_BUNDLE", _saveArgs);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });

        // Only a fresh start opens the camera automatically; after recreation, no new capture is
        // started.
        if (savedInstanceState == null && _saveArgs == null) {
            goToCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_SAVE_BUNDLE, _saveArgs);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // data is null when the camera activity returns no intent.
        final Bundle b = data == null ? null : data.getBundleExtra("KEY_BUNDLE");

        if (requestCode == CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (b != null) {
                    _saveArgs = b;
                    loadImage(_saveArgs.getString("Filename"));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel that carries an "ErrorMsg" bundle is passed straight on to the caller
                // as RESULT_OK, so the caller sees the error. A cancel with no bundle closes the
                // preview only when there is no earlier photo; otherwise the old photo stays.
                if (b != null) {
                    if (b.containsKey("ErrorMsg")
                            || b.containsKey("ErrorMsg")) {
                        final Intent iResult = new Intent();
                        iResult.putExtra("KEY_BUNDLE", b);
                        setResult(RESULT_OK, iResult);
                        finish();
                    }
                } else if (_saveArgs == null) {
                    finish();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goToCamera() {
        final Intent intent = new Intent(CameraPreviewActivity.this, CameraService.getCameraActivityClass(this));
        intent.putExtra("KEY_BUNDLE", _args);
        startActivityForResult(intent, CODE_CAMERA);
    }

    private void loadImage(final String fileName) {
        // Both loads bypass Picasso's memory cache for reading and for storing, so each load
        // decodes the file afresh instead of showing a bitmap cached for the same path.
        final File file = new File(fileName);

        Picasso.get()
                .load(file)
                .fit()
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(_image, new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the file is loaded again without fit and centerInside, with
                        // the empty drawable as the error image.
                        Picasso.get()
                                .load(file)
                                .error(R.drawable.empty)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .into(_image, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // If the second load fails too, the scale type is switched
                                        // to CENTER for the error image.
                                        _image.setScaleType(ScaleType.CENTER);
                                    }
                                });
                    }
                });
    }

    private void loadErrorImage() {
        Picasso.get()
                .load(R.drawable.empty)
                .into(_image, new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // If even the placeholder fails to load, the scale type is switched to
                        // CENTER.
                        _image.setScaleType(ScaleType.CENTER);
                    }
                });
    }

    private int getSelectedId() {
        final Object obj = _spinner.getSelectedItem();
        // The selected item is an Attribute from the adapter's list, and its id() is returned.
        return obj != null ? ((Attribute) obj).id() : -1;
    }
}
