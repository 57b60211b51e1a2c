/*
 * Callback for a report; when an error is reported, OSERecognition passes a null report.
 */
package com.syrodex.optimum.skynet.retail;

import com.syrodex.optimum.skynet.retail.model.out.OSEReport;

/**
 * Result of report, called on the main thread.
 */
public interface OSEIReportListener {
    void done(OSEError error, OSEReport report);
}
