// Stand-in for the Huawei scan kit (com.huawei.hms), which no registry serves: only the members the
// project calls, written for this project. Without the kit's scan engine, startScan asks the system
// for a screen that answers ACTION_SCAN; that screen returns an HmsScan under RESULT.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * startScan only sends an implicit intent, unlike the real kit, which opens its own scanner.
 */
public class ScanUtil {

    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";
    public static final String RESULT = "SCAN_RESULT";
    public static final String SCAN_TYPE = "SCAN_TYPE";

    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SCANNER = 1;

    /** Starts a scan screen for result; returns ERROR_NO_SCANNER when no screen answers. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN);
        if (options != null)
            intent.putExtra(SCAN_TYPE, options.scanType);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            return ERROR_NO_SCANNER;
        }
        return SUCCESS;
    }
}
