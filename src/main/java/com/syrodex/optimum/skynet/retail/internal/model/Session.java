/*
 * Keeps one static session, changed under the class lock: open replaces any current session with
 * one for Device's company id, close drops it, and a non-null getCurrent is what OSERecognition
 * treats as initialized.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

/**
 * The engine session: open from a successful engine init until release, for the company of the
 * stored device.
 */
public final class Session {
    private static Session current;

    private final int companyId;

    private Session(int companyId) {
        this.companyId = companyId;
    }

    /**
     * Null while no session is open.
     */
    public static synchronized Session getCurrent() {
        return current;
    }

    /**
     * Needs a stored device.
     */
    public static synchronized Session open() {
        current = new Session(Device.getCompanyId());
        return current;
    }

    public static synchronized void close() {
        current = null;
    }

    public int getCompanyId() {
        return companyId;
    }
}
