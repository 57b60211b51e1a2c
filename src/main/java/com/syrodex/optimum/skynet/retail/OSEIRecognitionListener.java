/*
 * Callback for recognize; when an error is reported, OSERecognition passes an empty list, not
 * null.
 */
package com.syrodex.optimum.skynet.retail;

import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;

import java.util.List;

/**
 * Result of recognize, called on the main thread: one realogram per image, in image order.
 */
public interface OSEIRecognitionListener {
    void done(OSEError error, List<OSERealogram> realograms);
}
