/*
 * Full-screen camera barcode scanner that reads one code and returns it to the caller under
 * KEY_CODES. Both the view's decodeSingle callback and the CaptureManager report results through
 * setResult(String), which sets RESULT_OK and finishes, so the first code read ends the activity.
 * Lifecycle and saved-state events are passed on to CaptureManager, which runs the camera. A torch
 * button shows the torch state through a view tag that the torch listener callbacks keep current.
 */
package ru.pelraro.android.optimum.core.marking.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import ru.pelraro.android.optimum.core.R;

public class ScanActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    /**
     * Intent extra name under which the scanned text is returned.
     */
    public static final String KEY_CODES = "key_code";
    public static final String QR_CODE_SUPPORT = "QR_CODE_SUPPORT";

    private static final int REQUEST_CAMERA = 1;

    private CaptureManager capture;
    private ImageView switchFlashlightButton;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_qr);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // Registers a one-shot callback; possibleResultPoints is left empty because only a final
        // result matters here.
        barcodeScannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                setResult(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        barcodeScannerView.setTorchListener(this);
        // Lets the launching intent configure the scanner view before capture starts below.
        barcodeScannerView.initializeFromIntent(this.getIntent());
        switchFlashlightButton = findViewById(R.id.switch_flashlight);
        switchFlashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlashlight();
            }
        });
        // Devices without a camera flash do not get the torch button.
        if (!hasFlash()) {
            switchFlashlightButton.setVisibility(View.GONE);
        }


        // returnResult is overridden so the CaptureManager path also returns only the decoded text
        // through setResult(String).
        capture = new CaptureManager(this, barcodeScannerView) {
            @Override
            protected void returnResult(BarcodeResult rawResult) {
                setResult(rawResult.getText());
            }
        };

        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    public void onBackPressed() {
        // Back still gives RESULT_OK but with no data, so callers must check for the KEY_CODES
        // extra rather than rely on the result code.
        close();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is resumed and paused together with the activity; without this forwarding the
        // preview would not start or release.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and only keys it does not consume reach the default
        // handling.
        if (barcodeScannerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Check if the device's camera has a Flashlight.
     *
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void switchFlashlight() {

        // The tag is "on" or "off" as set by onTorchOn/onTorchOff. Before either has run it is
        // unset, so the first press turns the torch on.
        if ("on".equals(switchFlashlightButton.getTag())) {
            barcodeScannerView.setTorchOff();
        } else {
            barcodeScannerView.setTorchOn();
        }
    }

    /**
     * Overloads Activity.setResult to wrap the text in an intent and finish immediately after.
     */
    private void setResult(String rawResult) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_CODES, rawResult);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onTorchOn() {
        // Keeps the icon and tag in step with the real torch state, which switchFlashlight reads.
        switchFlashlightButton.setImageResource(R.drawable.flash_on);
        switchFlashlightButton.setTag("on");
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setImageResource(R.drawable.flash_off);
        switchFlashlightButton.setTag("off");
    }
}
