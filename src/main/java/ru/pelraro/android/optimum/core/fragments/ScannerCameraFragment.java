/*
 * A dialog that shows a loading message while the ZXing scanner activity runs, then passes the
 * scan result to the fragment that asked for it. startScan builds the dialog with that fragment as
 * its target and shows it; onStart launches the scanner. When the scanner finishes,
 * onActivityResult builds a list holding at most one code and sends it to the target with the
 * starting arguments, then closes the dialog.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;

/**
 * The fragment contains methods to work with the camera and the parsing of the barcodes.
 */
public class ScannerCameraFragment extends DialogFragment {

    /**
     * The request code the target fragment sees in its own onActivityResult.
     */
    public static final int REQUEST_CAMERA_SCAN_BARCODES = 57563;

    public static final String TAG =
            ScannerCameraFragment.class.getName();

    public static final String KEY_CODES = "key_codes";

    /**
     * Start a camera and recognition of barcodes.
     */
    public static void startScan(Fragment fragment, Bundle bundle, boolean singleBarcodeMode) {
        ScannerCameraFragment f = new ScannerCameraFragment();
        f.setArguments(bundle);
        f.setTargetFragment(fragment, REQUEST_CAMERA_SCAN_BARCODES);
        // The instance is kept across configuration changes, so _scanningStarted survives and the
        // scanner is not launched again.
        f.setRetainInstance(true);
        f.show(fragment.getFragmentManager(), TAG);
    }

    /**
     * Set after the first launch so that later onStart calls, for example on returning from the
     * scanner, do not scan again.
     */
    private boolean _scanningStarted = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.scanner_camera_load_dialog_title));
        return builder.create();
    }

    @Override
    public void onStart() {
        if (!_scanningStarted) {
            startScan();
            _scanningStarted = true;
        }
        super.onStart();
    }

    /**
     * Activity callback
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult gives null when the request code is not
        // IntentIntegrator.REQUEST_CODE; such results go to the base class instead.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            final ArrayList<String> results = new ArrayList<>();
            final String contents = result.getContents();
            // Contents are null when the scan is cancelled; the list then stays empty and the
            // target receives RESULT_CANCELED.
            if (contents != null) {
                results.add(contents);
                Toaster.showLongToast(getContext(),
                        getString(R.string.msg_code_retrieved, contents));
            }

            Intent res = new Intent();
            res.putExtra(KEY_CODES, results);
            //Keep the original bundle
            res.putExtra("KEY_BUNDLE", getArguments());

            // A target fragment must be set, as startScan does; it gets the target request code,
            // which is REQUEST_CAMERA_SCAN_BARCODES when opened through startScan.
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    !results.isEmpty() ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    res);

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // The dialog is closed after any result, including ones passed to the base class.
        dismiss();
    }

    private void showResult(List<String> results) {

        int count = results.size();
        Context context = getTargetFragment().getActivity();
        if (count == 0) {
            Toaster.showShortToast(context, R.string.barcode_recognition_is_return_nothing);
        } else {
            final StringBuilder sb = new StringBuilder();
            switch (count) {
                case 1:
                    sb.append(String.format("%s :: %s", context.getString(R.string.barcode_recognition_is_return), results.get(0)));
                    break;
                default:
                    sb.append('[');
                    if (count <= 5) {
                        for (int i = 0; i < count - 1; i++) {
                            sb.append(results.get(i));
                            sb.append(',');
                        }
                        sb.append(results.get(count - 1));
                    } else {
                        sb.append(results.get(0));
                        sb.append(',');
                        sb.append(results.get(1));
                        sb.append(',');
                        sb.append("...");
                        sb.append(',');
                        sb.append(results.get(count - 2));
                        sb.append(',');
                        sb.append(results.get(count - 1));
                    }
                    sb.append(']');
            }
            if (count > 1) {
                Toaster.showLongToast(context, sb.toString());
            } else {
                Toaster.showShortToast(context, sb.toString());
            }
        }
    }

    public void startScan() {
        IntentIntegrator integrator = new IntentIntegrator(getActivity());

        // With the lock off, the scanner screen can rotate with the device.
        integrator.setOrientationLocked(false);
        // The scan result comes back to this fragment (zxing 3.6.0 has forSupportFragment only for
        // support-library fragments).
        startActivityForResult(integrator.createScanIntent(), IntentIntegrator.REQUEST_CODE);
    }
}
