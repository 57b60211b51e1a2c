/*
 * Headless retained fragment that runs one permission request for a target fragment and reports
 * the outcome back to it. onActivityCreated either shows a rationale dialog, whose closing
 * triggers the request, or requests at once. onRequestPermissionsResult splits the answers into
 * _granted and _denied and, on the first pass, may offer the app settings page. Dialog and
 * settings results return through onActivityResult, and the last step is an optional
 * battery-optimization dialog. removeSelfFromStack ends the flow by sending the arguments and both
 * lists to the target and removing the fragment. _isRationaleShown is shared by the rationale and
 * denied dialogs, so at most one of them appears per instance.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.core.R;

/**
 * Фрагмент генерирующий запрос разрешений.
 * Позволяет управлять разрешениями из фрагмены/активности.
 *
 */

public class PermissionRequestRunnerFragment extends Fragment {

    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_MSG_RATIONALE = "msg_rationale";
    public static final String KEY_MSG_DISABLED = "msg_disabled";
    public static final String KEY_SHOULD_DISABLE_BATTERY_OPTIMIZATION = "should_disable_battery_optimization";
    public static final String KEY_MSG_DISABLE_BATTERY_OPTIMIZATION = "key_msg_disable_battery_optimization";
    /**
     * REQUEST_* codes and DIALOG_* ids share values (3 appears twice). Permission codes come back
     * through onRequestPermissionsResult and dialog ids through onActivityResult, so they never
     * meet in one switch.
     */
    private static final int REQUEST_PERMISSION = 3;
    private static final int REQUEST_PERMISSION_RATIONALE = 4;
    private static final int REQUEST_PERMISSION_SETTINGS = 5;
    private static final int DIALOG_RATIONALE_MSG = 1;
    private static final int DIALOG_ENABLE_PERMISSION_MSG = 2;
    private static final int DIALOG_DISABLE_BATTERY_OPTIMIZATION = 3;
    /**
     * Вызвали ли показ сообщения обоснование разрешений.
     */
    private boolean _isRationaleShown = false;

    /**
     * Read from the arguments in onActivityCreated; when true, the battery dialog runs before the
     * fragment finishes instead of it finishing directly.
     */
    private boolean requestDisableBatteryOptimization = false;

    /**
     * Выданые разрешения.
     */
    private String[] _granted = new String[0];
    /**
     * Отклонёные разрешения.
     */
    private String[] _denied = new String[0];

    public PermissionRequestRunnerFragment() {
        // Retained so the flags and results survive configuration changes while a dialog, the
        // prompt or the settings page is open.
        setRetainInstance(true);
    }

    public static PermissionRequestRunnerFragment getInstance(Bundle b) {
        PermissionRequestRunnerFragment ff = new PermissionRequestRunnerFragment();

        ff.setArguments(b);

        return ff;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Arguments must be present, as getInstance sets them; PermissionRequestRunner fills them
        // with the permissions, messages and battery flag.
        String[] perms = getArguments().getStringArray(KEY_PERMISSIONS);
        requestDisableBatteryOptimization = getArguments().getBoolean(KEY_SHOULD_DISABLE_BATTERY_OPTIMIZATION);
        // With no permissions to ask, only the battery dialog can run; if that flag is false, the
        // method returns without requesting anything.
        if (perms == null || perms.length <= 0) {
            if (requestDisableBatteryOptimization)
                showBatteryDialog();

            return;
        }

        // Example: perms [A, B], with a rationale needed only for B. B triggers the dialog and the
        // method returns without a request, which instead comes from onActivityResult once the
        // dialog closes. If the rationale was already shown, it also returns without requesting.
        for (String permission : perms) {
            if (shouldShowRequestPermissionRationale(permission)) {
                if (!_isRationaleShown) {
                    showPermissionRationale();
                    _isRationaleShown = true;
                }
                return;
            }
        }

        requestPermissions(perms, REQUEST_PERMISSION);
    }

    /**
     * Диалог с обоснованием запрашиваемых разрешений
     */
    private void showPermissionRationale() {
        Bundle bundle = new Bundle();
        bundle.putString("message", getArguments().getString(KEY_MSG_RATIONALE));
        DialogsFragment.oneButtonDialog(this, DIALOG_RATIONALE_MSG, bundle);
    }

    /**
     * Диалог для запроса интентом в настройки, для отключения оптимизации
     */
    private void showBatteryDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("message", getArguments().getString(KEY_MSG_DISABLE_BATTERY_OPTIMIZATION));
        bundle.putInt("button_positive_resid", R.string.s3_cert_open_settings);
        bundle.putBoolean("cancelable", false);
        DialogsFragment.oneButtonDialog(this, DIALOG_DISABLE_BATTERY_OPTIMIZATION, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_RATIONALE_MSG:
            case REQUEST_PERMISSION_SETTINGS:
                // Both paths re-request with REQUEST_PERMISSION_RATIONALE, so
                // onRequestPermissionsResult skips the denied-dialog branch and goes straight to
                // the battery step or finish. The rationale dialog's result code is ignored.
                requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), REQUEST_PERMISSION_RATIONALE);
                break;
            case DIALOG_ENABLE_PERMISSION_MSG:
                // The positive button opens the app settings page; any other result skips to the
                // battery step or finish.
                if (resultCode == Activity.RESULT_OK) {
                    showAppSettings();
                } else {
                    if (requestDisableBatteryOptimization) {
                        showBatteryDialog();
                    } else {
                        removeSelfFromStack();
                    }
                }
                break;
            case DIALOG_DISABLE_BATTERY_OPTIMIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    showBatteryOptimizationSettings();
                }
                // Either button ends the flow; the settings page is not awaited.
                removeSelfFromStack();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        _granted = getPermissionsWithStatus(permissions, grantResults, PackageManager.PERMISSION_GRANTED);
        _denied = getPermissionsWithStatus(permissions, grantResults, PackageManager.PERMISSION_DENIED);

        // Only the plain first request, not one following the rationale or settings, can lead to
        // the denied dialog, and only if it had denials and no dialog has been shown yet.
        if (requestCode == REQUEST_PERMISSION && _denied.length > 0
                && !_isRationaleShown) {
            boolean isAllDisabled = true;
            // isAllDisabled stays true only if the system would still show a rationale for every
            // denied permission. Example: denied [A, B], with rationale true for A and false for
            // B, gives false, so the settings dialog is offered.
            for (String permission : _denied) {
                isAllDisabled = isAllDisabled & shouldShowRequestPermissionRationale(permission);
            }

            if (!isAllDisabled) {
                Bundle bundle = new Bundle();
                bundle.putString("message", getArguments().getString(KEY_MSG_DISABLED));
                DialogsFragment.twoButtonDialog(this, DIALOG_ENABLE_PERMISSION_MSG, bundle);

                // Blocks any further explanatory dialog for this instance, including the rationale
                // if onActivityCreated runs again.
                _isRationaleShown = true;
                return;
            }
        }

        if (requestDisableBatteryOptimization) {
            showBatteryDialog();
        } else {
            removeSelfFromStack();
        }

    }

    /**
     * Returns the permissions whose result equals the given status, in request order; arrays of
     * different length throw IllegalArgumentException.
     */
    private String[] getPermissionsWithStatus(@NonNull String[] permissions, @NonNull int[] grantResults, int result) {
        if(permissions.length != grantResults.length){
            throw new IllegalArgumentException();
        }

        List<String> placeholder = new ArrayList<>();

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == result) {
                placeholder.add(permissions[i]);
            }
        }

        return placeholder.toArray(new String[placeholder.size()]);
    }

    /**
     * Отправляем результаты обратно, в фрагмент-цель запроса.
     *
     */
    private void removeSelfFromStack() {
        Fragment targetFrag = getTargetFragment();
        if (targetFrag != null) {
            // Results go into this fragment's own argument bundle, so the target gets the original
            // keys plus KEY_GRANTED and KEY_DENIED inside the KEY_BUNDLE extra.
            Bundle bundle = getArguments();
            bundle.putStringArray(PermissionRequestRunner.KEY_GRANTED, _granted);
            bundle.putStringArray(PermissionRequestRunner.KEY_DENIED, _denied);
            Intent intent = new Intent();
            intent.putExtra("KEY_BUNDLE", bundle);
            // The target's onActivityResult is called directly and always with RESULT_OK; the
            // lists tell what was granted.
            targetFrag.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }

        // Without an activity the fragment cannot be removed, but the target has already been
        // answered.
        if (getActivity() == null) return;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Переходим в настройки приложения ОС.
     */
    private void showAppSettings() {
        // Opens this app's details page; returning from it arrives as REQUEST_PERMISSION_SETTINGS
        // and asks for the permissions again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
        startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
    }

    /**
     * Открывает системную страницу оптимизации использования батареи
     */
    public void showBatteryOptimizationSettings() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The battery optimization settings action exists only from API 23, so older devices get
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Started through the activity without a result, so the runner can answer its target and
        // leave while the settings page is open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The page is started only if some activity resolves the intent; an exception from the
        // start is ignored.
        if (isResolvable(activity, intent)) {
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    private static boolean isResolvable(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }

        return false;

    }

}
