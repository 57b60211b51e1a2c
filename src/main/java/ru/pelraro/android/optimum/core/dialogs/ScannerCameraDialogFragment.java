/*
 * Shows a short message dialog while launching the barcode scanner activity, then relays the
 * scanned codes to the fragment that asked. The static startScan sets the arguments and target and
 * shows the dialog. The first onStart launches the scanner, and the next onStart, after the
 * scanner returns, dismisses the dialog. onActivityResult reads the code list, may toast the first
 * code, and forwards the codes plus the original arguments to the target.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.core.BarcodeScanActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;

public class ScannerCameraDialogFragment extends BaseDialogFragment {

    public static final String TAG = ScannerCameraDialogFragment.class.getName();

    public static final String KEY_CODES = "key_codes";
    public static final String KEY_DISABLE_SUCCESS_TOAST = "key_disable_success_toast";


    /**
     * The same value is used for the scanner activity request and as the target request code, so
     * the target sees it too.
     */
    public static final int REQUEST_CAMERA_SCAN_BARCODES = 0xE0DB;

    /**
     * Tells the first onStart, which launches the scanner, from a later one, which closes the
     * dialog.
     */
    private boolean _scanningStarted = false;
    private boolean disableSuccessToast = false;


    public static void startScan(Fragment source, Bundle data, boolean disableSuccessToast) {
        ScannerCameraDialogFragment fragment = new ScannerCameraDialogFragment();
        // data becomes the arguments and is returned to source under "KEY_BUNDLE" along with the
        // codes.
        fragment.setArguments(data);
        fragment.setTargetFragment(source, REQUEST_CAMERA_SCAN_BARCODES);
        // The instance is retained, so the started flag and target survive activity recreation.
        fragment.setRetainInstance(true);

        fragment.show(source.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The flag can only be switched on; it is never reset to false here.
            boolean disable = args.getBoolean(KEY_DISABLE_SUCCESS_TOAST, false);
            if (disable) {
                disableSuccessToast = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.scanner_camera_load_dialog_title));
        return builder.create();
    }

    @Override
    public void onStart() {
        // The dialog only shows while the scanner runs; once back from it, close
        if (_scanningStarted) {
            dismiss();
        }
        else {
            // The scanner is launched before the flag is set; the onStart that runs when the
            // scanner activity closes takes the dismiss branch instead.
            startScan();
            _scanningStarted = true;
        }
        super.onStart();
    }

    public void startScan() {
        Context context = getContext();
        startActivityForResult(new Intent(context, BarcodeScanActivity.class), REQUEST_CAMERA_SCAN_BARCODES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no Intent forwards nothing to the target.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_SCAN_BARCODES: {

                // Any result other than RESULT_OK from the scanner is dropped without notifying
                // the target.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> codes = data.getStringArrayListExtra(KEY_CODES);
                    // A missing extra is treated as an empty list.
                    if (codes == null) {
                        codes = new ArrayList<>();
                    }

                    if (!codes.isEmpty() && !disableSuccessToast) {
                        // Only the first code is named in the toast.
                        Toaster.showShortToast(getContext(),
                                getString(R.string.msg_code_retrieved, codes.get(0)));
                    }

                    Fragment target = getTargetFragment();

                    Intent i = new Intent();
                    i.putExtra(KEY_CODES, codes);
                    i.putExtra("KEY_BUNDLE", getArguments());

                    // Example: scanner returns OK with [] and the target gets RESULT_CANCELED with
                    // an empty list; with one code it gets RESULT_OK.
                    int resultCode1 = codes.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
                    target.onActivityResult(getTargetRequestCode(), resultCode1, i);
                }
            }
            break;
        }
    }
}
