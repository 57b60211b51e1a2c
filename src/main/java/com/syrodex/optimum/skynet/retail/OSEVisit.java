/*
 * Holds one visit's identifier, payment type and attribute map, and stamps the creation time in
 * milliseconds at construction. The getters return the stored references as they were passed in.
 */
package com.syrodex.optimum.skynet.retail;

import com.syrodex.optimum.skynet.retail.model.in.OSEVisitAttribute;

import java.util.Map;

public class OSEVisit {
    private long creationTime = 0;
    private String guid = null;
    private OSEVisit.PaymentType paymentType;
    private Map attributes = null;


    public OSEVisit(String guid, OSEVisit.PaymentType paymentType, Map<OSEVisitAttribute, String> attributes) {
        // The default is overwritten two lines down, so a null paymentType argument leaves the
        // field null rather than UNDEFINED.
        this.paymentType = OSEVisit.PaymentType.UNDEFINED;
        this.creationTime = System.currentTimeMillis();
        this.guid = guid;
        this.paymentType = paymentType;
        this.attributes = attributes;
    }

    public Map<OSEVisitAttribute, String> getAttributes() {
        return this.attributes;
    }

    public String getGUID() {
        return this.guid;
    }

    public OSEVisit.PaymentType getPaymentType() {
        return this.paymentType;
    }

    public static enum PaymentType {
        UNDEFINED,
        BY_VISIT,
        BY_PHOTO;

        private PaymentType() {
        }
    }
}
