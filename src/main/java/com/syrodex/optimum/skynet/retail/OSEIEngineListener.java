/*
 * Callback through which init, release and update each report their result.
 */
package com.syrodex.optimum.skynet.retail;

/**
 * Result of init, release and update, called on the main thread; null means success.
 */
public interface OSEIEngineListener {
    void done(OSEError error);
}
