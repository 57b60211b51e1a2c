/*
 * Names five visit attribute keys, each carrying a fixed integer code that getValue returns
 * unchanged.
 */
package com.syrodex.optimum.skynet.retail.model.in;

public enum OSEVisitAttribute {
    VisitID(13),
    VisitName(14),
    VisitAddress(15),
    UserID(16),
    UserName(17);

    private final int value;

    private OSEVisitAttribute(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
