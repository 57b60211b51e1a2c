package ru.pelraro.android.optimum.core.fragments.runner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.core.log.Logger;

/**
 * Класс содержит методы для запуска компонента отвечающего за обработку разрешений.
 *
 */
public class PermissionRequestRunner {

    /**
     * Also the tag under which the runner fragment is added to the fragment manager.
     */
    private static final String TAG = PermissionRequestRunner.class.getSimpleName();

    /**
     * Данные выданных разрешений.
     * Элемент интента.
     */
    public static final String KEY_GRANTED = "granted";

    /**
     * Данные отклоннёных разрешений.
     * Элемент интента.
     */
    public static final String KEY_DENIED = "denied";

    /**
     * Минимальный интервал между запусками запроса разрешений (миллисекунды).
     */
    private static final long DELAY = 1000;

    /**
     * Time of the last accepted start, shared by all callers; read and written only inside the
     * synchronized startFragment.
     */
    private static long _lastOpen = 0;

    /**
     * Проверяет, даны ли все разрешения.
     *
     * @param context     контекст
     * @param permissions требуемые разрешения
     * @return {@code True}, если все указанные разрешения выданы
     */
    public static boolean arePermissionsGranted(Context context, String... permissions) {
        // An empty list passes the loop and yields true.
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param context контекст
     * @return {@code true}, если для приложения не отключена оптимизация расхода батареи
     */
    public static boolean shouldDisableBatteryOptimization(Context context) {
        // Battery optimization whitelisting exists only from API 23 (M), so older systems never
        // need it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If the PowerManager is unavailable, optimization is assumed to be on, so the caller
        // still asks for it to be disabled.
        boolean isOptimizationEnabled = powerManager == null ||
                !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

        return isOptimizationEnabled;
    }

    /**
     * Запрос разрешений из фрагмента.
     *
     * @param fragment     фрагмент посылающий запрос
     * @param requestCode  код, для фрагмента посылающего запрос
     * @param rationaleMsg ресурс с сообщением-обоснованием разрешений
     * @param deniedMsg    ресурс с сообщением об отклонённых разрешениях
     * @param resId        ресурс с сообщением об отключении оптимизации батареи. При {@code null} запрос не выполняется.
     * @param perms        разрешения
     */
    public static void requestPermissions(@NonNull Fragment fragment, int requestCode, @StringRes int rationaleMsg, @StringRes int deniedMsg, @StringRes Integer resId, String... perms) {
        // A null resId means no battery request: the message stays null and the private overload
        // leaves the battery flag out of the arguments.
        String disableBatteryOptimization = resId != null ? fragment.getString(resId) : null;
        requestPermissions(fragment, requestCode, fragment.getString(rationaleMsg),
                fragment.getString(deniedMsg), disableBatteryOptimization, perms);
    }

    /**
     * Запрос разрешений из фрагмента.
     *
     * @param fragment     фрагмент посылающий запрос
     * @param requestCode  код, для фрагмента посылающего запрос
     * @param rationaleMsg ресурс с сообщением-обоснованием разрешений
     * @param deniedMsg    ресурс с сообщением об отклонённых разрешениях
     * @param perms        разрешения
     */
    public static void requestPermissions(@NonNull Fragment fragment, int requestCode, @StringRes int rationaleMsg, @StringRes int deniedMsg, String... perms) {
        requestPermissions(fragment, requestCode, fragment.getString(rationaleMsg),
                fragment.getString(deniedMsg), perms);
    }

    /**
     * Запрос разрешений из фрагмента.
     *
     * @param fragment            фрагмент посылающий запрос
     * @param requestCode         код, для фрагмента посылающего запрос
     * @param rationaleMsgText    текст сообщения-обоснования
     * @param deniedMsgText       текст сообщения об отклонённых разрешениях
     * @param perms               разрешения
     */
    public static void requestPermissions(@NonNull Fragment fragment, int requestCode, String rationaleMsgText, String deniedMsgText, String... perms) {
        // Passing null for the battery message means this overload never asks about battery
        // optimization.
        requestPermissions(fragment, requestCode, rationaleMsgText, deniedMsgText, null, perms);
    }


    private static void requestPermissions(@NonNull Fragment fragment, int requestCode,
                                           String rationaleMsgText, String deniedMsgText,
                                           String disableBatteryOptimizationMsgText, String... perms) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(PermissionRequestRunnerFragment.KEY_PERMISSIONS, perms);
        bundle.putString(PermissionRequestRunnerFragment.KEY_MSG_RATIONALE, rationaleMsgText);
        bundle.putString(PermissionRequestRunnerFragment.KEY_MSG_DISABLED, deniedMsgText);
        // The flag is set only together with its message, so the runner fragment never shows a
        // battery dialog with no text.
        if (disableBatteryOptimizationMsgText != null) {
            bundle.putBoolean(PermissionRequestRunnerFragment.KEY_SHOULD_DISABLE_BATTERY_OPTIMIZATION, true);
            bundle.putString(PermissionRequestRunnerFragment.KEY_MSG_DISABLE_BATTERY_OPTIMIZATION, disableBatteryOptimizationMsgText);
        }
        startFragment(fragment, bundle, requestCode);
    }

    @SuppressWarnings("SameParameterValue")
    private synchronized static void startFragment(final Fragment targetFragment, final Bundle bundle, int requestCode) {
        // Requests within DELAY (1000 ms) of the last accepted one are dropped, so a double tap
        // does not stack two runner fragments. A negative delta, after the clock moves back, is
        // let through instead of blocking until the clock catches up.
        long curTime = System.currentTimeMillis();
        long delta = curTime - _lastOpen;
        if (delta >= 0 && delta < DELAY) {
            Logger.error(TAG, "Prevent double start PermissionRequestRunner");
            return;
        }
        _lastOpen = curTime;

        PermissionRequestRunnerFragment fragment = PermissionRequestRunnerFragment.getInstance(bundle);
        // The target fragment and requestCode are how the runner reports granted and denied lists
        // back through onActivityResult.
        fragment.setTargetFragment(targetFragment, requestCode);
        FragmentTransaction ft = targetFragment.getFragmentManager().beginTransaction();
        // Added without a container: the runner has no UI of its own and only drives dialogs and
        // system permission prompts.
        ft.add(fragment, TAG);
        ft.commit();

    }

}
