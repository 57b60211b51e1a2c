/*
 * Scans a barcode with the HMS Scan Kit screen and returns the raw value to the caller. onCreate
 * opens the scan screen with default analyzer options. onActivityResult first records a cancelled
 * result, then replaces it with the scanned text under "key_codes" when the scan succeeded, and
 * always finishes.
 */
package ru.pelraro.android.optimum.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

class BarcodeScanActivity : Activity() {
    /**
     * Request code of the scan screen.
     */
    private var RESULT = 57563

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scanCreator = HmsScanAnalyzerOptions.Creator()
        scanCreator.create().also { options ->
            ScanUtil.startScan(this, RESULT, options)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled is set first, so each early exit reports cancellation: null data, another
        // request code, a failed scan or a null value.
        setResult(Activity.RESULT_CANCELED)
        if (data == null) {
            finish()
            return
        }
        if (requestCode == RESULT && resultCode == Activity.RESULT_OK) {
            val resultBundle = data

            //获取扫码结果
            val hmsScan = resultBundle.getParcelableExtra<HmsScan>("SCAN_RESULT")
            if (hmsScan?.originalValue != null) {
                val authentication: String = hmsScan.originalValue
                setResult(Activity.RESULT_OK, Intent().apply {
                    // The single value is wrapped in a one-item list.
                    putExtra("key_codes", arrayListOf(authentication))
                })
            }
        }
        finish()
    }
}
