/*
 * Lifecycle hook that, on each resume outside the home activity, checks storage and camera
 * permissions and, when location use is on and licensed, GPS access. It shows a non-cancelable
 * two-button dialog if any is missing. The dialog is removed on pause and shown again on the next
 * resume while something is still missing. Its result either sends the user to the launcher or
 * opens this app's system settings page, both started from the context given to the constructor.
 */
package ru.pelraro.android.optimum.core.states;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.core.HomeActivity;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;

public class PermissionsChecker extends BaseActivityExtension {

    /**
     * Request code that ties the dialog result back to onResult. Other codes go straight to the
     * superclass.
     */
    private static final int ASK_PERMISSIONS_DIALOG = 10_001;

    private Context _appContext;

    public PermissionsChecker(Context appContext) {
        _appContext = appContext;
    }

    @Override
    public void onResume(BaseActivity activity) {
        super.onResume(activity);

        if (activity instanceof HomeActivity) {
            return;
        }

        int r = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Write starts as granted and is checked only when read is granted, since a missing read
        // permission already brings up the dialog.
        int w = PackageManager.PERMISSION_GRANTED;
        if (r == PackageManager.PERMISSION_GRANTED)
        {
            w = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        int camPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        boolean gpsEnabled = true;

        // Only when GPS is wanted and licensed but not yet allowed: startGPS is tried and the flag
        // is read again. If it is still false, the dialog appears.
        if (ClientLocationManager.useGps() &&
                ClientLocationManager.isGpsLicenseAvailable() &&
                !ClientLocationManager.isGpsAllowed()) {
            Services.getDatabaseManager().startGPS();
            gpsEnabled = ClientLocationManager.isGpsAllowed();
        }

        if (r != PackageManager.PERMISSION_GRANTED ||
                w != PackageManager.PERMISSION_GRANTED ||
                camPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                !gpsEnabled) {
            showDialog(activity);
        }
    }

    @Override
    public void onPause(BaseActivity activity) {
        // commitAllowingStateLoss inside hideDialog keeps the removal from throwing when the
        // activity state is already saved.
        hideDialog(activity);

        super.onPause(activity);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ASK_PERMISSIONS_DIALOG) {
            // RESULT_OK leads to the launcher, matching the quit label on the positive button.
            // RESULT_CANCELED opens settings, matching the negative button.
            if (resultCode == Activity.RESULT_OK) {
                exit(_appContext);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showSettings(_appContext);
            }
        }

        super.onResult(requestCode, resultCode, data);
    }

    private void showDialog(AppCompatActivity activity) {
        Bundle args = new Bundle();
        args.putBoolean("cancelable", false);
        args.putInt("message_resid", R.string.msg_global_permissions_disabled);
        args.putInt("button_positive_resid", R.string.btn_quit_app);
        args.putInt("button_negative_resid", R.string.btn_setting);
        DialogsFragment.twoButtonDialog(activity, ASK_PERMISSIONS_DIALOG, args);
    }

    private void hideDialog(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // If no dialog with this tag is attached, nothing is removed.
        Fragment fragment = fragmentManager.findFragmentByTag("TwoButtonDialogFragment");
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page, where the user can grant the
        // permissions.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void exit(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the launcher start from the constructor's context, which need not be an
        // activity.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }
}
